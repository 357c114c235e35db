/*
 * Runs a camera screen that shows the live preview through a GPUImage filter chain, takes filtered
 * photos, records filtered video and registers the results with MediaStore. onCreate wires the
 * views and restores saved settings. onResume builds a fresh preview view and filter chain, starts
 * the preview through CameraController, then reapplies zoom, sliders, tint and white balance;
 * onPause tears these down and saves settings. Zoom combines the camera's hardware zoom ratios
 * with a scale on the transform filter once the hardware maximum is passed. Auto focus is driven
 * by motion: accelerometer changes set a pending flag, and a 500 ms timer starts focusing once the
 * device has been still for over a second; tap-to-focus works only when auto focus is off.
 */
package com.pelnolia.hdcamera.safwdtelescope;

import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.BoolIds;
import app.ui.DrawableIds;
import app.ui.LayoutIds;
import app.ui.StringIds;
import app.ui.ViewIdRes;

import com.bumptech.glide.Glide;
import com.pelnolia.hdcamera.PhotoViewActivitynew;
import com.pelnolia.hdcamera.adhelper.Pasa_N_Ac;
import com.pelnolia.hdcamera.utils.CompassView_sw;
import com.pelnolia.hdcamera.widgets.RollerView_sw;
import com.pelnolia.hdcamera.widgets.VerticalSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.camera.CameraController;
import app.camera.CompassSensorListener;
import app.camera.MediaPathStore;
import app.camera.PreferenceStore;

import filters.VideoEncoder;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

/**
 * Acts as the click listener for most buttons and as the accelerometer listener; its own SeekBar
 * callbacks are empty because both seek bars get separate anonymous listeners in onCreate.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {
    /**
     * Type codes accepted by createMediaFile; any other value makes it return null.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Request codes matched in onRequestPermissionsResult: 100 retries a photo capture and 200
     * retries toggling recording once permission is granted.
     */
    private static final int STILL_CAMERA_PERMISSION_REQUEST_CODE = 100;
    private static final int VIDEO_CAMERA_PERMISSION_REQUEST_CODE = 200;

    private TextView permissionText;
    /**
     * Polls every 500 ms while non-null; null means polling is stopped, which lets
     * startAutoFocusPolling create one timer per resume.
     */
    private Timer focusPollTimer;
    /**
     * Set by onMotionDetected and cleared only after startAutoFocus hands a request to the camera,
     * so it stays set while the focus mode is neither auto nor macro.
     */
    private boolean autoFocusPending;
    private long lastFocusTime;
    /**
     * X of the previous roller touch event; each move event measures its drag against it and then
     * replaces it.
     */
    private float lastTouchX;
    private int deviceOrientation;
    private CompassSensorListener compassHelper;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout previewContainer;
    private ImageView focusIndicator;
    private GPUImageView previewView;
    /**
     * Extra scale applied to the transform filter on top of hardware zoom; 1.0 means no digital
     * enlargement.
     */
    private float previewScale;
    /**
     * User zoom factor, kept within 1.0 to 45.0 by adjustZoom and persisted as currentZoom.
     */
    private float zoomLevel;
    private ImageView captureButton;
    private VideoEncoder videoRecorder;
    /**
     * True from a successful startRecording until stopRecording; it gates both, so repeated calls
     * are no-ops.
     */
    private boolean recording;
    private ImageView recordButton;
    private File videoFile;
    private ImageView flashButton;
    private boolean flashOn;
    private boolean hasFlash;
    private ImageView galleryThumb;
    private TextView zoomText;
    private boolean autoFocusEnabled;
    private ToggleButton autoFocusToggle;
    private TextView timerText;
    /**
     * Single timer created in onCreate and cancelled in onDestroy; each recording schedules a new
     * task on it rather than a new timer.
     */
    private Timer elapsedTimer;
    private TimerTask elapsedTask;
    /**
     * Counted up by the elapsed task on the timer thread and read on the UI thread to format the
     * display.
     */
    private long recordingSeconds;
    private Handler uiHandler;
    private View permissionPrompt;
    private View shutterOverlay;
    private CameraController cameraController;
    private ImageView cameraSwitchButton;
    /**
     * Wall-clock millis of the last detected motion or tap; polling waits until more than 1000 ms
     * have passed since it.
     */
    private long lastMotionTime;
    private ImageView whiteBalanceAutoButton;
    private ImageView whiteBalanceDaylightButton;
    private ImageView whiteBalanceFluorescentButton;
    private ImageView whiteBalanceIncandescentButton;
    private ImageView whiteBalanceCloudyButton;
    /**
     * 1 auto, 2 daylight, 3 fluorescent, 4 incandescent, 5 cloudy-daylight, as mapped in
     * updateWhiteBalance; other values select no button and leave the camera's white balance as it
     * was.
     */
    private int whiteBalanceIndex;
    private ImageView effectNoneButton;
    private ImageView effectOneButton;
    private ImageView effectTwoButton;
    /**
     * 0 none, 1 red, 2 green, 3 orange tint, as mapped in applyEffect and updateEffectButtons.
     */
    private int effectIndex;
    private GPUImageMonochromeFilter tintFilter;
    private ImageView effectThreeButton;
    private GPUImageTransformFilter transformFilter;
    private OrientationEventListener orientationListener;
    /**
     * False until the first accelerometer event seeds lastX/Y/Z, so that first event yields zero
     * deltas instead of a jump from 0.
     */
    private boolean sensorInitialized;
    private float lastX;
    private float lastY;
    private float lastZ;
    private GPUImageContrastFilter contrastFilter;
    private GPUImageBrightnessFilter brightnessFilter;
    private VerticalSeekBar sharpenSeekBar;
    private VerticalSeekBar contrastSeekBar;

    /**
     * new Handler() binds to the looper of the constructing thread, which is the main thread for
     * an activity, so runnables posted on uiHandler run on the UI thread.
     */
    public MainActivity() {
        previewScale = 1.0f;
        zoomLevel = 1.0f;
        recordingSeconds = 0;
        uiHandler = new Handler();
        // hideFocusRunnable is declared below without an initializer, so this assignment in the
        // constructor is not overwritten by field initialization.
        hideFocusRunnable = new Runnable() {
            @Override
            public void run() {
                focusIndicator.setVisibility(View.GONE);
            }
        };
        lastX = 0;
        lastY = 0;
        lastZ = 0;
        deviceOrientation = 0;
    }

    private Runnable hideFocusRunnable;

    /**
     * Treats progress as a 0 to 100 percentage and maps it linearly onto min..max; for example
     * progress 50 with 0..5 gives 2.5, and progress 100 with 0..2 gives 2.0.
     */
    private float mapProgress(int progress, float min, float max) {
        return (max - min) * progress / 100.0f + min;
    }

    /**
     * Keys here must match the ones read at the end of onCreate; the camera controller persists
     * its own settings alongside.
     */
    private void saveSettings() {
        PreferenceStore.putFloat(this, "currentZoom", zoomLevel);
        PreferenceStore.putFloat(this, "currentScale", previewScale);
        PreferenceStore.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        PreferenceStore.putInt(this, "currentEffect", effectIndex);
        PreferenceStore.putInt(this, "currentWhiteBalance", whiteBalanceIndex);
        cameraController.saveSettings(this);
    }

    /**
     * Builds a new chain on each resume: the transform filter applies the zoom scale first, then
     * tint, contrast and brightness, and the VideoEncoder sits last so recorded frames carry every
     * effect seen in the preview.
     */
    private void setupFilters() {
        List filterChain = new LinkedList();
        filterChain.add(transformFilter = new GPUImageTransformFilter());
        filterChain.add(tintFilter = new GPUImageMonochromeFilter());
        // Contrast 1 and brightness 0 start the filters at neutral values until applySliderValues
        // reads the seek bars.
        filterChain.add(contrastFilter = new GPUImageContrastFilter(1f));
        filterChain.add(brightnessFilter = new GPUImageBrightnessFilter(0f));
        filterChain.add(videoRecorder = new VideoEncoder());
        previewView.setFilter(new GPUImageFilterGroup(filterChain));
        // The camera is not open yet on resume, so applyZoom only sets the scale here; onResume
        // applies it again once the camera is open.
        applyZoom();
        applySliderValues();
    }

    /**
     * Intensity 1 makes the monochrome filter fully replace the image colors with the given RGBA
     * tint; the red, orange and green helpers differ only in that color.
     */
    private void setGreenTint() {
        tintFilter.setIntensity(1f);
        tintFilter.setColor(new float[]{0f, 1f, 0f, 1f});
    }

    private void setRedTint() {
        tintFilter.setIntensity(1f);
        tintFilter.setColor(new float[]{1f, 0f, 0f, 1f});
    }

    /**
     * Intensity 0 turns the tint off but keeps the last color, which is why every tint helper sets
     * both intensity and color.
     */
    private void clearTint() {
        tintFilter.setIntensity(0f);
    }

    private void setOrangeTint() {
        tintFilter.setIntensity(1f);
        tintFilter.setColor(new float[]{1f, 0.8235294f, 0f, 1f});
    }

    /**
     * Refuses while already recording or with no open camera; disables the gallery thumbnail and
     * camera switch until stopRecording re-enables them, and starts the on-screen elapsed timer.
     */
    private void startRecording() {
        if (recording || getCamera() == null) return;
        recordButton.setSelected(true);
        videoFile = createMediaFile(MEDIA_TYPE_VIDEO);
        if (videoFile == null) {
            Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
            return;
        }
        recording = true;
        // The encoder output size is the screen size read in readScreenMetrics, not the preview
        // view size.
        videoRecorder.start(videoFile.getAbsolutePath(), screenWidth, screenHeight);
        galleryThumb.setEnabled(false);
        cameraSwitchButton.setEnabled(false);
        startElapsedTimer();
    }

    /**
     * Only one timer is created; calling again while polling is a no-op.
     */
    private void startAutoFocusPolling() {
        if (focusPollTimer == null) {
            focusPollTimer = new Timer();
            focusPollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread hops to the UI thread because startAutoFocus touches the
                    // camera and the focus indicator.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long now = new Date().getTime();
                            // Example: motion at t=0 sets the flag; ticks at 500 and 1000 ms skip
                            // because the gap is not over 1000 ms, and the tick at 1500 ms starts
                            // focusing.
                            if (autoFocusPending && now - lastMotionTime > 1000) {
                                startAutoFocus();
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    /**
     * Clears the flag before stopping the encoder, then records the file in MediaPathStore so
     * updateThumbnail can find it, restores the controls and registers the video with MediaStore.
     */
    private void stopRecording() {
        if (!recording) return;
        recordButton.setSelected(false);
        recording = false;
        videoRecorder.stop();
        MediaPathStore.getInstance().addTelescopeFile(videoFile);

        // Refreshes the thumbnail now with the shutter flash, and once more 1 s later without it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateThumbnail(false);
            }
        }, 1000);
        updateThumbnail(true);

        stopElapsedTimer();
        galleryThumb.setEnabled(true);
        cameraSwitchButton.setEnabled(true);

        ContentValues values = new ContentValues();
        String folderName = MediaPathStore.telescopeFolderName;
        values.put("title", folderName);
        values.put("description", folderName);
        values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
        // bucket_id is the hash code of the lowercased full path, and the display name is the
        // lowercased file name.
        values.put("bucket_id", Integer.valueOf(videoFile.toString().toLowerCase(Locale.US).hashCode()));
        values.put("bucket_display_name", videoFile.getName().toLowerCase(Locale.US));
        values.put(MediaStore.MediaColumns.DATA, videoFile.getAbsolutePath());

        registerMedia(videoFile, values);
    }

    /**
     * Nulling the timer lets the next onResume create a fresh one, since a cancelled Timer cannot
     * take new tasks.
     */
    private void stopAutoFocusPolling() {
        if (focusPollTimer != null) {
            focusPollTimer.cancel();
            focusPollTimer = null;
        }
    }

    /**
     * Saves the filtered preview, not a raw camera frame, at the preview view's current size; the
     * listener then records the path, flashes and refreshes the thumbnail, and registers the
     * image.
     */
    private void takePicture() {
        final GPUImageView preview = previewView;

        getString(StringIds.captureName);
        long timestamp = System.currentTimeMillis();
        // The name is the current epoch millis plus .jpg, unlike createMediaFile's
        // second-resolution timestamp.
        String filename = timestamp + ".jpg";
        int width = preview.getWidth();
        int height = preview.getHeight();

        preview.saveToPictures(MediaPathStore.telescopeFolderName, filename, width, height, new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri) {
                // The saved content Uri is turned back into a file path because MediaPathStore and
                // registerMedia work with paths.
                String path = getRealPathFromUri(getApplicationContext(), uri);
                MediaPathStore.getInstance().addTelescopePath(path);
                updateThumbnail(true);

                ContentValues values = new ContentValues();
                values.put("title", getString(StringIds.photoTitle));
                values.put("description", "quch be");
                values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                values.put("bucket_id", Integer.valueOf(new File(path).toString().toLowerCase(Locale.US).hashCode()));
                values.put("bucket_display_name", new File(path).getName().toLowerCase(Locale.US));
                values.put(MediaStore.MediaColumns.DATA, new File(path).getAbsolutePath());

                MainActivity.this.registerMedia(new File(path), values);
            }
        });
    }

    /**
     * Tries a direct MediaStore insert first and falls back to a media scan only if the insert
     * throws. Videos go to the Video table, photos to the Images table.
     */
    private void registerMedia(File file, ContentValues values) {
        boolean success = false;
        try {
            getContentResolver().insert(file.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            success = true;
        } catch (Exception e) {
            success = false;
        }

        if (!success) {
            try {
                MediaScannerConnection.scanFile(this,
                    new String[]{ file.getAbsolutePath() },
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {}
                    });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The selected state drives the button's on/off look, so it must follow every change of
     * flashOn.
     */
    private void updateFlashIcon() {
        flashButton.setSelected(flashOn);
    }

    private void toggleRecording() {
        if (recording) stopRecording(); else startRecording();
    }

    /**
     * Sets a single focus area in auto mode and moves the indicator to the touch point; focusing
     * itself starts later through the polling path, because the final onMotionDetected call arms
     * autoFocusPending.
     */
    private void focusAtPoint(Rect rect, Point point) {
        if (getCamera() == null) return;
        try {
            // Cancels a pending hide from an earlier focus so it cannot hide this new indicator.
            uiHandler.removeCallbacks(hideFocusRunnable);
            focusIndicator.setImageResource(DrawableIds.focusStart);
            Camera.Parameters parameters = getCamera().getParameters();
            int maxFocusAreas = parameters.getMaxNumFocusAreas();

            // Cameras reporting zero focus areas get no area and no indicator, but the motion call
            // below still schedules an auto focus.
            if (maxFocusAreas != 0) {
                // Map view coordinates to the camera's -1000..1000 focus area space
                Rect focusRect = new Rect();
                // Example: with a 1000 px wide view, rect.left 250 gives 250*2000/1000-1000 =
                // -500; integer division truncates before the offset is subtracted.
                focusRect.set(
                    ((rect.left * 2000) / previewView.getWidth() - 1000),
                    ((rect.top * 2000) / previewView.getHeight() - 1000),
                    ((rect.right * 2000) / previewView.getWidth() - 1000),
                    ((rect.bottom * 2000) / previewView.getHeight() - 1000)
                );
                ArrayList<Camera.Area> areas = new ArrayList<Camera.Area>();
                // 1000 is the largest weight a Camera.Area accepts; with a single area the weight
                // has nothing to compete with.
                areas.add(new Camera.Area(focusRect, 1000));
                parameters.setFocusMode("auto");
                parameters.setFocusAreas(areas);
                getCamera().setParameters(parameters);
                // -2 is WRAP_CONTENT; the margins use raw screen coordinates and subtract half the
                // indicator's size so it is centered on the touch.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                layoutParams.setMargins(
                    point.x - (focusIndicator.getWidth() / 2),
                    point.y - (focusIndicator.getHeight() / 2),
                    0, 0
                );
                focusIndicator.setVisibility(View.VISIBLE);
                focusIndicator.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            // On any camera error the failure icon shows and is hidden after 1 s.
            e.printStackTrace();
            focusIndicator.setImageResource(DrawableIds.focusFailed);
            uiHandler.postDelayed(hideFocusRunnable, 1000);
        }
        onMotionDetected();
    }

    /**
     * Does nothing when the flash is already off; flashOn changes only after setParameters
     * succeeds, so a camera error leaves the flag and icon unchanged.
     */
    private void turnFlashOff() {
        if (!flashOn) return;
        try {
            Camera.Parameters parameters = getCamera().getParameters();
            parameters.setFlashMode("off");
            getCamera().setParameters(parameters);
            flashOn = false;
            updateFlashIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Torch mode keeps the light on continuously for preview and recording rather than firing only
     * at capture.
     */
    private void turnFlashOn() {
        if (flashOn) return;
        try {
            Camera.Parameters parameters = getCamera().getParameters();
            parameters.setFlashMode("torch");
            getCamera().setParameters(parameters);
            flashOn = true;
            updateFlashIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values outside 0..3 leave the current tint in place.
     */
    private void applyEffect() {
        switch (effectIndex) {
            case 0:
                clearTint();
                break;
            case 1:
                setRedTint();
                break;
            case 2:
                setGreenTint();
                break;
            case 3:
                setOrangeTint();
                break;
        }
    }

    /**
     * Re-reads both seek bars so filters rebuilt in setupFilters or after a camera switch match
     * the slider positions; brightness spans 0..5 and contrast 0..2, where contrast 1 leaves the
     * image unchanged.
     */
    private void applySliderValues() {
        float brightness = mapProgress(sharpenSeekBar.getProgress(), 0f, 5f);
        brightnessFilter.setBrightness(brightness);
        float contrast = mapProgress(contrastSeekBar.getProgress(), 0f, 2f);
        contrastFilter.setContrast(contrast);
    }

    /**
     * Clears all four and selects only the one for effectIndex, so an out-of-range index leaves
     * none selected.
     */
    private void updateEffectButtons() {
        effectNoneButton.setSelected(false);
        effectOneButton.setSelected(false);
        effectTwoButton.setSelected(false);
        effectThreeButton.setSelected(false);

        switch (effectIndex) {
            case 0:
                effectNoneButton.setSelected(true);
                break;
            case 1:
                effectOneButton.setSelected(true);
                break;
            case 2:
                effectTwoButton.setSelected(true);
                break;
            case 3:
                effectThreeButton.setSelected(true);
                break;
        }
    }

    /**
     * First syncs the five buttons, then pushes the matching mode to the camera; with no open
     * camera only the buttons change.
     */
    private void updateWhiteBalance() {
        whiteBalanceAutoButton.setSelected(false);
        whiteBalanceDaylightButton.setSelected(false);
        whiteBalanceFluorescentButton.setSelected(false);
        whiteBalanceIncandescentButton.setSelected(false);
        whiteBalanceCloudyButton.setSelected(false);

        switch (whiteBalanceIndex) {
            case 1:
                whiteBalanceAutoButton.setSelected(true);
                break;
            case 2:
                whiteBalanceDaylightButton.setSelected(true);
                break;
            case 3:
                whiteBalanceFluorescentButton.setSelected(true);
                break;
            case 4:
                whiteBalanceIncandescentButton.setSelected(true);
                break;
            case 5:
                whiteBalanceCloudyButton.setSelected(true);
                break;
        }

        try {
            if (getCamera() != null) {
                Camera.Parameters parameters = getCamera().getParameters();
                if (parameters != null) {
                    Log.e("current", "updateWhiteBalance: " + whiteBalanceIndex);
                    // Each index maps to a Camera.Parameters white balance string; if
                    // setParameters rejects the mode, the catch below swallows it and the previous
                    // mode stays.
                    switch (whiteBalanceIndex) {
                        case 1:
                            parameters.setWhiteBalance("auto");
                            Log.e("current_auto", "updateWhiteBalance: " + whiteBalanceIndex);
                            break;
                        case 2:
                            parameters.setWhiteBalance("daylight");
                            Log.e("current_daylight", "updateWhiteBalance: " + whiteBalanceIndex);
                            break;
                        case 3:
                            parameters.setWhiteBalance("fluorescent");
                            Log.e("current_floroscent", "updateWhiteBalance: " + whiteBalanceIndex);
                            break;
                        case 4:
                            parameters.setWhiteBalance("incandescent");
                            Log.e("current_incadescnt", "updateWhiteBalance: " + whiteBalanceIndex);
                            break;
                        case 5:
                            parameters.setWhiteBalance("cloudy-daylight");
                            Log.e("current_cloudy-daylight", "updateWhiteBalance: " + whiteBalanceIndex);
                            break;
                    }
                    getCamera().setParameters(parameters);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever the controller holds, which is null when no camera is open; callers that
     * need a camera either check for null or catch the resulting exception.
     */
    private Camera getCamera() {
        return cameraController.getCamera();
    }

    /**
     * Returns the lower index of the first pair of adjacent ratios that brackets zoomLevel, or the
     * last index when none does. Example: ratios 100, 150, 200 and zoom 1.7 give index 1 (1.5 to
     * 2.0); zoom 3.0 gives index 2. A one-ratio list skips the loop and yields 0.
     */
    private int findZoomIndex(List<Integer> zoomRatios) {
        for (int i = 0; i < zoomRatios.size() - 1; i++) {
            double nextZoom = zoomRatios.get(i + 1).intValue() / 100.0;
            double prevZoom = zoomRatios.get(i).intValue() / 100.0;
            if (prevZoom <= zoomLevel && zoomLevel <= nextZoom) {
                return i;
            }
        }
        return zoomRatios.size() - 1;
    }

    /**
     * Splits zoomLevel into hardware and digital parts: below the top ratio the camera zooms to
     * the lower bracketing step and the preview is unscaled; at the top step the transform filter
     * scales by the remainder. With no open camera the exception skips hardware zoom and
     * previewScale keeps its value.
     */
    private void applyZoom() {
        try {
            Camera.Parameters parameters = getCamera().getParameters();
            if (parameters.isZoomSupported()) {
                List<Integer> zoomRatios = parameters.getZoomRatios();
                // A camera that supports zoom but returns no ratio list is treated as having a
                // single 1.0x step.
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<Integer>();
                    zoomRatios.add(100);
                }
                int zoomIndex = findZoomIndex(zoomRatios);
                // setParameters is skipped when the index is unchanged, so repeated calls during a
                // roller drag leave the camera alone.
                if (parameters.getZoom() != zoomIndex) {
                    parameters.setZoom(zoomIndex);
                    getCamera().setParameters(parameters);
                }
                if (zoomIndex < zoomRatios.size() - 1) {
                    previewScale = 1.0f;
                } else {
                    // Example: a top ratio of 400 (4.0x) and zoomLevel 10 give a preview scale of
                    // 2.5 on top of the hardware zoom.
                    float newScale = zoomLevel / (zoomRatios.get(zoomIndex).intValue() / 100f);
                    previewScale = newScale;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The scale matrix goes to the transform filter in every case, including when the camera
        // call failed.
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.scaleM(matrix, 0, previewScale, previewScale, previewScale);
        transformFilter.setTransform3D(matrix);
        // Shows two decimals with a space inserted before each digit 1; for example 1.50 is
        // displayed as " 1.50".
        zoomText.setText(String.format(Locale.US, "%.2f", zoomLevel).replace("1", " 1"));
    }

    /**
     * Builds, but does not create, a file in the shared Pictures folder named by MediaPathStore;
     * null comes back when the folder can't be made or the type is unknown.
     */
    private File createMediaFile(int type) {
        File directory = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            MediaPathStore.telescopeFolderName
        );
        if (!directory.exists() && !directory.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        } else {
            // The timestamp has second resolution, so two requests within the same second name the
            // same file.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            File file;
            if (type == MEDIA_TYPE_IMAGE) {
                file = new File(directory.getPath() + File.separator + timeStamp + ".jpg");
            } else {
                if (type != MEDIA_TYPE_VIDEO) {
                    return null;
                }
                file = new File(directory.getPath() + File.separator + timeStamp + ".mp4");
            }
            return file;
        }
    }

    /**
     * Called for accelerometer motion and for taps; it only arms auto focus, which the polling
     * timer starts after a quiet second.
     */
    private void onMotionDetected() {
        autoFocusPending = true;
        lastMotionTime = new Date().getTime();
    }

    /**
     * Reads the file path from the DATA column of the first row the Uri resolves to; the cursor is
     * closed whenever it was opened.
     */
    public String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates a new GPUImageView on each resume at index 0 of the container so the controls stay
     * drawn above it, and hands it to the controller as the preview target.
     */
    void setupPreview() {
        previewView = new GPUImageView(this);
        previewContainer.addView(previewView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        cameraController.setPreviewRenderer(previewView);

        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Action 0 is ACTION_DOWN; tap-to-focus is active only while auto focus is off.
                if (event.getAction() == 0 && !autoFocusEnabled) {
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    float x = event.getX();
                    float y = event.getY();
                    float touchMajor = event.getTouchMajor();
                    float touchMinor = event.getTouchMinor();
                    // The focus rectangle is centered on the touch and sized by the touch ellipse
                    // axes, so a wider finger contact gives a larger area.
                    Rect focusRect = new Rect(
                        (int) (x - touchMajor / 2.0f),
                        (int) (y - touchMinor / 2.0f),
                        (int) (x + touchMajor / 2.0f),
                        (int) (y + touchMinor / 2.0f)
                    );
                    // Raw screen coordinates place the indicator, while view coordinates define
                    // the focus area.
                    focusAtPoint(focusRect, new Point((int) rawX, (int) rawY));
                }
                // Returning false leaves the event unconsumed for other handlers.
                return false;
            }
        });
    }

    /**
     * Screen size in pixels, later used as the video encoder's output size.
     */
    public void readScreenMetrics() {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
    }

    /**
     * Cancels any earlier task, resets the counter and schedules a tick every second starting one
     * second from now; the counter increments on the timer thread and the text updates on the UI
     * thread.
     */
    void startElapsedTimer() {
        if (elapsedTask != null) elapsedTask.cancel();
        // Reset here too, since a tick racing the last stop can bump the counter after its reset.
        recordingSeconds = 0L;
        elapsedTask = new TimerTask() {
            @Override
            public void run() {
                recordingSeconds++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: 3725 s gives hours 1, remaining 125, minutes 2 and seconds 5,
                        // shown as "01:02:05".
                        long hours = recordingSeconds / 3600L;
                        long remainingSeconds = recordingSeconds - 3600L * hours;
                        long minutes = remainingSeconds / 60L;
                        long seconds = recordingSeconds - (3600L * hours + 60L * minutes);
                        String minuteStr = (minutes < 10L) ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                        String secondStr = (seconds < 10L) ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
                        if (hours == 0L) {
                            timerText.setText("00:" + minuteStr + ":" + secondStr);
                        } else {
                            timerText.setText("0" + hours + ":" + minuteStr + ":" + secondStr);
                        }
                    }
                });
            }
        };
        elapsedTimer.schedule(elapsedTask, 1000L, 1000L);
    }

    /**
     * Acts only while a task is scheduled; resets the counter and display before cancelling.
     */
    void stopElapsedTimer() {
        if (elapsedTask != null) {
            recordingSeconds = 0L;
            timerText.setText("00:00:00");
            elapsedTask.cancel();
            elapsedTask = null;
        }
    }

    /**
     * delta is a drag distance in pixels, so 50 px adds 0.5 to the zoom, clamped to 1.0..45.0.
     * previewScale is set to the zoom first, so it stays the scale whenever applyZoom cannot use
     * hardware zoom.
     */
    public void adjustZoom(float delta) {
        zoomLevel += delta / 100.0f;
        if (zoomLevel > 45.0f) zoomLevel = 45.0f;
        else if (zoomLevel < 1.0f) zoomLevel = 1.0f;
        previewScale = zoomLevel;
        applyZoom();
    }

    /**
     * Hides the permission prompt and opens the system settings page for this app's package, where
     * permissions can be granted by hand.
     */
    public void btnTurnOn_Click(View view) {
        permissionPrompt.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Back first dismisses the permission prompt; only a press with the prompt hidden leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (permissionPrompt.getVisibility() == View.VISIBLE) {
            permissionPrompt.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Branches that return skip the tag check at the end; capture, the auto-focus toggle, the
     * gallery with nothing saved, daylight, incandescent, flash when present, record, camera
     * switch and effects two and three all fall through to it.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == ViewIdRes.capture) {
            // captureWithFocus then skips its own autoFocus call whenever the camera reports
            // continuous-picture mode.
            cameraController.setContinuousPictureFocus();
            captureWithFocus();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Pasa_N_Ac.showAd is posted 500 ms after the capture request.
                    Pasa_N_Ac.showAd(MainActivity.this);
                }
            }, 500);
        } else if (id == ViewIdRes.autoFocusToggle) {
            autoFocusEnabled = !autoFocusEnabled;
            autoFocusToggle.setChecked(autoFocusEnabled);
        } else if (id == ViewIdRes.galleryThumb) {
            // With no saved items the click falls through to the tag check at the end.
            if (MediaPathStore.getInstance().getPathCount(2) > 0) {
                Intent intent = new Intent(this, PhotoViewActivitynew.class);
                intent.putExtra("pos", 0);
                intent.putExtra("isNight", 2);
                intent.putExtra("activity", "photoview");
                startActivity(intent);
                return;
            }
        }

        if (id == ViewIdRes.whiteBalanceFluorescent) {
            whiteBalanceIndex = 3;
            updateWhiteBalance();
            return;
        } else if (id == ViewIdRes.whiteBalanceCloudy) {
            whiteBalanceIndex = 5;
            updateWhiteBalance();
            return;
        } else if (id == ViewIdRes.whiteBalanceIncandescent) {
            whiteBalanceIndex = 4;
            updateWhiteBalance();
        } else if (id == ViewIdRes.whiteBalanceDaylight) {
            whiteBalanceIndex = 2;
            updateWhiteBalance();
        } else if (id == ViewIdRes.whiteBalanceAuto) {
            // The auto button has its own listener; only the tag below applies here
        } else if (id == ViewIdRes.flash) {
            // Without a flash feature the toast is shown and the tag check is skipped.
            if (!hasFlash) {
                Toast.makeText(Pasa_N_Ac.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!flashOn) {
                turnFlashOn();
            } else {
                turnFlashOff();
            }
        } else {
            if (id == ViewIdRes.effectTwo) {
                effectIndex = 2;
                applyEffect();
                effectOneButton.setSelected(false);
                effectNoneButton.setSelected(false);
                effectThreeButton.setSelected(false);
                view.setSelected(true);
            } else if (id == ViewIdRes.effectNone) {
                effectIndex = 0;
                effectOneButton.setSelected(false);
                effectTwoButton.setSelected(false);
                effectThreeButton.setSelected(false);
                view.setSelected(true);
                applyEffect();
                return;
            } else if (id == ViewIdRes.effectOne) {
                effectIndex = 1;
                effectTwoButton.setSelected(false);
                effectNoneButton.setSelected(false);
                effectThreeButton.setSelected(false);
                view.setSelected(true);
                applyEffect();
                return;
            } else if (id == ViewIdRes.record) {
                cameraController.setContinuousVideoFocus();
                toggleRecording();
            } else {
                if (id == ViewIdRes.cameraSwitch) {
                    if (getCamera() != null) {
                        // The flash is turned off while the old camera is still open, so flashOn
                        // is false for the new one; zoom and sliders are then reapplied to the
                        // newly opened camera.
                        if (flashOn) {
                            turnFlashOff();
                        }
                        cameraController.switchCamera();
                        applyZoom();
                        applySliderValues();
                    }
                } else if (id == ViewIdRes.effectThree) {
                    effectIndex = 3;
                    applyEffect();
                    effectNoneButton.setSelected(false);
                    effectOneButton.setSelected(false);
                    effectTwoButton.setSelected(false);
                    view.setSelected(true);
                }
            }
        }
        // Any clicked view whose tag parses as an integer sets the white balance index; a missing
        // tag becomes the string "null", which fails parsing and is ignored.
        try {
            String tag = String.valueOf(view.getTag());
            whiteBalanceIndex = Integer.parseInt(tag);
            updateWhiteBalance();
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Wires views and listeners, prepares sensors, the camera controller and the zoom roller, and
     * finally restores saved settings; opening the preview is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(BoolIds.forceLandscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // 1 is Window.FEATURE_NO_TITLE and 1024 is FLAG_FULLSCREEN; requestWindowFeature has to
        // run before setContentView.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView(LayoutIds.activityMain);

        readScreenMetrics();

        CompassView_sw compassView = (CompassView_sw) findViewById(ViewIdRes.compass);
        compassView.setDegrees(0f);
        compassView.setBackgroundColor(Color.parseColor("#232323"));
        compassView.setLineColor(Color.WHITE);
        compassView.setTextColor(Color.WHITE);
        compassView.setShowMarker(false);
        // The compass is drawn over a 270 degree span with no center marker; CompassSensorListener
        // updates it and its text view between onResume and onPause.
        compassView.setRangeDegrees(270f);

        compassHelper = new CompassSensorListener(this);
        compassHelper.setCompassView(compassView);
        compassHelper.setTextView((TextView) findViewById(ViewIdRes.compassText), true);

        permissionPrompt = findViewById(ViewIdRes.permissionPrompt);
        permissionText = (TextView) findViewById(ViewIdRes.permissionText);

        zoomText = (TextView) findViewById(ViewIdRes.zoomText);
        Typeface digitalFont = Typeface.createFromAsset(getAssets(), "fonts/digital.ttf");
        zoomText.setTypeface(digitalFont);

        autoFocusToggle = (ToggleButton) findViewById(ViewIdRes.autoFocusToggle);

        timerText = (TextView) findViewById(ViewIdRes.timerText);
        Typeface timerFont = Typeface.createFromAsset(getAssets(), "fonts/digital.ttf");
        timerText.setTypeface(timerFont);

        shutterOverlay = findViewById(ViewIdRes.shutterOverlay);
        previewContainer = (RelativeLayout) findViewById(ViewIdRes.previewContainer);

        focusIndicator = (ImageView) findViewById(ViewIdRes.focusIndicator);
        flashButton = (ImageView) findViewById(ViewIdRes.flash);
        captureButton = (ImageView) findViewById(ViewIdRes.capture);
        recordButton = (ImageView) findViewById(ViewIdRes.record);
        galleryThumb = (ImageView) findViewById(ViewIdRes.galleryThumb);

        effectNoneButton = (ImageView) findViewById(ViewIdRes.effectNone);
        effectOneButton = (ImageView) findViewById(ViewIdRes.effectOne);
        effectTwoButton = (ImageView) findViewById(ViewIdRes.effectTwo);
        effectThreeButton = (ImageView) findViewById(ViewIdRes.effectThree);

        whiteBalanceAutoButton = (ImageView) findViewById(ViewIdRes.whiteBalanceAuto);
        whiteBalanceDaylightButton = (ImageView) findViewById(ViewIdRes.whiteBalanceDaylight);
        whiteBalanceFluorescentButton = (ImageView) findViewById(ViewIdRes.whiteBalanceFluorescent);
        whiteBalanceIncandescentButton = (ImageView) findViewById(ViewIdRes.whiteBalanceIncandescent);
        whiteBalanceCloudyButton = (ImageView) findViewById(ViewIdRes.whiteBalanceCloudy);

        // Auto white balance has its own listener, so its clicks never reach onClick or its tag
        // check.
        whiteBalanceAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whiteBalanceIndex = 1;
                updateWhiteBalance();
            }
        });

        whiteBalanceDaylightButton.setOnClickListener(this);
        whiteBalanceFluorescentButton.setOnClickListener(this);
        whiteBalanceIncandescentButton.setOnClickListener(this);
        whiteBalanceCloudyButton.setOnClickListener(this);

        effectNoneButton.setOnClickListener(this);
        effectOneButton.setOnClickListener(this);
        effectTwoButton.setOnClickListener(this);
        effectThreeButton.setOnClickListener(this);

        autoFocusToggle.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        galleryThumb.setOnClickListener(this);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        cameraController = new CameraController(this);
        cameraSwitchButton = (ImageView) findViewById(ViewIdRes.cameraSwitch);
        cameraSwitchButton.setOnClickListener(this);
        // With fewer than two cameras the switch button is made INVISIBLE (4), which keeps its
        // layout space.
        if (cameraController.cameraCount < 2) {
            cameraSwitchButton.setVisibility(4);
        }

        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degrees) {
                // -1 is ORIENTATION_UNKNOWN, reported when the device lies flat.
                if (degrees == -1) return;
                if (degrees < 315 && degrees >= 45) {
                    if (degrees >= 45 && degrees < 135) {
                        deviceOrientation = 90;
                    } else if (degrees >= 135 && degrees < 225) {
                        deviceOrientation = 0;
                    } else if (degrees >= 225 && degrees < 315) {
                        deviceOrientation = 270;
                    }
                }
                deviceOrientation = 0;
            }
        };

        // Flash support is read from the system feature list once; the flash button checks it on
        // each click.
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera.flash");
        elapsedTimer = new Timer();

        final RollerView_sw rollerView = (RollerView_sw) findViewById(ViewIdRes.zoomRoller);

        rollerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Actions 0 and 2 are ACTION_DOWN and ACTION_MOVE; each move zooms by the
                    // horizontal distance since the previous event.
                    if (event.getAction() == 0) {
                        lastTouchX = event.getX();
                    } else if (event.getAction() == 2) {
                        float deltaX = event.getX() - lastTouchX;
                        lastTouchX = event.getX();
                        // Sub-pixel moves are ignored and return false.
                        if (Math.abs(deltaX) < 1.0f) return false;
                        adjustZoom(deltaX);
                        // The roller animates only while the zoom is strictly inside its limits,
                        // so it stops turning once a clamp is reached.
                        if (zoomLevel > 1.0f && zoomLevel < 45.0f) {
                            rollerView.setStep(deltaX);
                            rollerView.invalidate();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        sharpenSeekBar = (VerticalSeekBar) findViewById(ViewIdRes.sharpenSeekBar);
        sharpenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar named sharpenSeekBar sets brightness, over the same 0..5 range as
                // applySliderValues.
                brightnessFilter.setBrightness(mapProgress(progress, 0f, 5f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        contrastSeekBar = (VerticalSeekBar) findViewById(ViewIdRes.contrastSeekBar);
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                contrastFilter.setContrast(mapProgress(progress, 0f, 2f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Keys and defaults mirror saveSettings; with nothing saved, zoom and scale start at 1,
        // auto focus on, no effect and auto white balance.
        zoomLevel = PreferenceStore.getFloat(this, "currentZoom", 1.0f);
        previewScale = PreferenceStore.getFloat(this, "currentScale", 1.0f);
        autoFocusEnabled = PreferenceStore.getBoolean(this, "autoFocusEnabled", true);
        effectIndex = PreferenceStore.getInt(this, "currentEffect", 0);
        whiteBalanceIndex = PreferenceStore.getInt(this, "currentWhiteBalance", 1);

        cameraController.loadSettings(this);
        // setChecked shows the restored state without going through onClick, so autoFocusEnabled
        // is not flipped.
        autoFocusToggle.setChecked(autoFocusEnabled);
    }

    /**
     * Takes a picture at once while recording or in continuous-picture mode; otherwise runs one
     * autoFocus and captures in its callback whether focus succeeded or not. If anything throws,
     * it captures without focusing.
     */
    private void captureWithFocus() {
        if (getCamera() == null) return;
        lastFocusTime = System.currentTimeMillis();
        if (recording) {
            takePicture();
            return;
        }
        try {
            if (getCamera().getParameters().getFocusMode().equals("continuous-picture")) {
                takePicture();
                return;
            }
            getCamera().autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    takePicture();
                }
            });
        } catch (Exception e) {
            takePicture();
        }
    }

    /**
     * Only auto and macro modes get an autoFocus call; in other modes it returns with
     * autoFocusPending still set, so the timer retries every 500 ms.
     */
    private void startAutoFocus() {
        if (getCamera() == null) return;
        try {
            String focusMode = getCamera().getParameters().getFocusMode();
            if (!focusMode.equals("auto") && !focusMode.equals("macro")) return;
            getCamera().autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // The success or failure icon stays for one second before hideFocusRunnable
                    // hides it.
                    focusIndicator.setImageResource(success ? DrawableIds.focusSuccess : DrawableIds.focusFailed);
                    uiHandler.postDelayed(hideFocusRunnable, 1000L);
                }
            });
            // Cleared only after autoFocus was accepted; if the call throws, the flag stays set
            // and polling tries again.
            autoFocusPending = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a placeholder when no item exists. Glide is skipped once destroyed, because loading
     * into a destroyed activity throws. Passing animate=true plays a 200 ms white flash that snaps
     * back to transparent.
     */
    private void updateThumbnail(boolean animate) {
        String path = MediaPathStore.getInstance().getLatestTelescopePath(2);
        if (path == null) {
            galleryThumb.setImageResource(DrawableIds.galleryPlaceholder);
        } else if (!isDestroyed()) {
            Glide.with(this).load(path).into(galleryThumb);
        }
        if (animate) {
            shutterOverlay.animate().alpha(1.0f).setDuration(200L)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {}
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        shutterOverlay.setAlpha(0f);
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                    @Override
                    public void onAnimationStart(Animator animation) {}
                })
                .start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the shared elapsed timer, ending its background thread.
        elapsedTimer.cancel();
    }

    /**
     * The flash is turned off before releaseCamera because it needs the open camera; recording is
     * stopped so the file is finished and registered; the preview view is removed so onResume can
     * add a new one, and settings are saved last.
     */
    @Override
    protected void onPause() {
        super.onPause();
        compassHelper.stop();
        turnFlashOff();
        sensorManager.unregisterListener(this);
        stopAutoFocusPolling();
        stopRecording();
        cameraController.releaseCamera();

        if (previewView != null) {
            previewView.onPause();
            previewContainer.removeView(previewView);
        }

        orientationListener.disable();
        saveSettings();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results are treated as a denial and show the permission prompt.
        if (grantResults.length == 0) {
            permissionText.setText(getString(StringIds.permissionDenied));
            permissionPrompt.setVisibility(View.VISIBLE);
            return;
        }

        // Every result must be granted; a granted still-capture request captures after 1 s, a
        // granted video request toggles recording after 1 s, any denial shows the prompt, and
        // unknown request codes are ignored.
        boolean granted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        if (requestCode == STILL_CAMERA_PERMISSION_REQUEST_CODE) {
            if (granted) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed task checks previewView because the preview may not have
                        // been set up yet.
                        if (previewView != null) {
                            captureWithFocus();
                        }
                    }
                }, 1000L);
                return;
            }
        } else if (requestCode == VIDEO_CAMERA_PERMISSION_REQUEST_CODE) {
            if (granted) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (previewView != null) {
                            toggleRecording();
                        }
                    }
                }, 1000L);
                return;
            }
        } else {
            return;
        }

        permissionText.setText(getString(StringIds.permissionDenied));
        permissionPrompt.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters: the controller's settings load first, the preview view and filter chain are
     * built before startPreview, and zoom, sliders, tint and white balance are reapplied once the
     * camera is open. Any exception is logged and skips the remaining steps, including focus
     * polling and sensor registration.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cameraController.loadSettings(this);
        focusIndicator.setVisibility(View.GONE);
        compassHelper.start();
        try {
            setupPreview();
            setupFilters();
            updateEffectButtons();
            cameraController.startPreview();
            applyZoom();
            applySliderValues();
            applyEffect();
            updateWhiteBalance();

            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }

            startAutoFocusPolling();
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            // The thumbnail reads the store before loadTelescopePaths below refreshes it.
            updateThumbnail(false);
            MediaPathStore.getInstance().loadTelescopePaths();
        } catch (Exception e) {
            Log.e("camera", "" + e.getMessage());
        }
    }

    /**
     * Compares each accelerometer reading with the previous one; a change above 0.5 on any axis
     * counts as motion while auto focus is on. Example: x moving from 0.1 to 0.7 gives a delta of
     * 0.6 and arms auto focus.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        if (!sensorInitialized) {
            lastX = x;
            lastY = y;
            lastZ = z;
            sensorInitialized = true;
        }

        float deltaX = Math.abs(lastX - x);
        float deltaY = Math.abs(lastY - y);
        float deltaZ = Math.abs(lastZ - z);

        if (autoFocusEnabled && (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5)) {
            onMotionDetected();
        }

        // The previous values update on every event, so slow drift that stays under 0.5 per event
        // never counts as motion.
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
