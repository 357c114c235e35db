/*
 * Runs a full-screen zooming camera screen. It opens the camera through CameraController and draws
 * the preview into a GPUImageView whose filter group holds a scaling transform followed by a video
 * encoder. Photos and videos go into a shared Pictures folder that MediaPathStore tracks. Zoom
 * uses hardware zoom steps first and preview scaling beyond them; exposure, white balance, flash
 * and tap focus are set through Camera.Parameters. Accelerometer changes mark motion, and a 500 ms
 * timer starts auto focus once more than a second passes without new motion. onResume must build
 * the preview and filters before anything touches transformFilter or videoRecorder; onPause stops
 * recording, releases the camera, drops the preview and saves zoom, focus and grid preferences.
 */
package com.pelnolia.hdcamera.telescope;

import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.DrawableIds;
import app.ui.LayoutIds;
import app.ui.StringIds;
import app.ui.ViewIdRes;

import com.bumptech.glide.Glide;
import com.pelnolia.hdcamera.PhotoViewActivitynew;
import com.pelnolia.hdcamera.adhelper.Pasa_N_Ac;
import com.pelnolia.hdcamera.telescope.whiteballance.CameraGridView;
import com.pelnolia.hdcamera.telescope.widgets.StartPointSeekBar;

import i8.WhiteBalanceAdapter;
import i8.WhiteBalanceMenu;
import i8.WhiteBalanceOption;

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
import app.camera.MediaPathStore;
import app.camera.PreferenceStore;

import filters.VideoEncoder;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

/**
 * Receives its own button clicks and accelerometer events; the SeekBar callbacks are empty because
 * both seek bars report through StartPointSeekBar listeners.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {

    /**
     * Extra preview scale applied through transformFilter on top of hardware zoom; applyZoom sets
     * it to 1 while the hardware ratio range still covers zoomLevel.
     */
    private float zoomScale = 1.0f;

    /**
     * Requested total magnification, kept between 1 and 35 by adjustZoom and shown in zoomLabel
     * with one decimal, e.g. "2.5x".
     */
    private float zoomLevel = 1.0f;

    /**
     * Current one-second tick task; null when no recording timer runs, which is the guard
     * resetRecordTimer checks.
     */
    private TimerTask recordTimerTask;
    private Timer recordTimer;
    private File videoFile;
    /**
     * Elapsed recording seconds, incremented on the Timer thread and read on the UI thread to
     * build the time label.
     */
    private long recordSeconds = 0;
    private ImageView photoIcon, videoIcon;
    /**
     * True between startRecording and stopRecording; a photo taken while it is set skips the
     * autoFocus call.
     */
    private boolean recording;
    private ImageView switchCameraButton;
    private View flashOverlay;
    private View focusHintView;
    private CameraGridView gridView;
    private View photoModeButton, videoModeButton;
    private RelativeLayout previewContainer;
    private ImageView focusIndicator;
    private View recordingDot;
    /**
     * Created with no looper argument, so it binds to the thread that builds the activity, the
     * main thread, and its runnables may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Posted one second after a focus result and removed when a new tap focus begins, so an
     * earlier timeout cannot hide the new indicator.
     */
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusIndicator.setVisibility(ImageView.GONE);
        }
    };
    /**
     * When true, motion-triggered focus is active and tap-to-focus is ignored; saved under
     * "autoFocusEnabled".
     */
    private boolean autoFocusEnabled;
    private boolean hasFlash;
    private TextView exposureLabel;
    private TextView zoomLabel;
    private TextView flashLabel;
    private TextView autoFocusLabel;
    private TextView permissionText;
    private View permissionPanel;
    /**
     * Set by markUserActivity and cleared only when startAutoFocus issues an autoFocus call, so
     * the timer keeps retrying while the focus mode is neither "auto" nor "macro".
     */
    private boolean pendingAutoFocus;
    private long lastFocusTime;
    private TextView recordTimeLabel;
    /**
     * Position from 0 to 100 within the camera's exposure compensation range.
     */
    private float exposurePercent;
    private float zoomValue;
    private StartPointSeekBar zoomSeekBar, exposureSeekBar;
    /**
     * Wall-clock millis of the latest motion or tap focus; the focus timer compares it with the
     * current time.
     */
    private long lastMotionTime;

    /**
     * Previous accelerometer readings on three axes, compared with each new event to detect
     * movement.
     */
    private float lastX = 0.0f;

    private float lastY = 0.0f;

    private float lastZ = 0.0f;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * False until the first sensor event seeds lastX, lastY and lastZ, so that event produces no
     * delta.
     */
    private boolean sensorInitialized;
    private OrientationEventListener orientationListener;
    /**
     * Periodic focus check; null when stopped, which lets startFocusTimer avoid creating a second
     * timer.
     */
    private Timer focusTimer;
    /**
     * Holds 0, 90 or 270, chosen from the degree ranges in the orientation listener.
     */
    private int orientation = 0;

    private View recordingIndicator;
    /**
     * When false the grid view shows only its target; saved under "show_grid".
     */
    private boolean gridVisible = true;
    private View gridToggle;
    /**
     * Whether torch mode was last set here; turnFlashOn and turnFlashOff do nothing when it
     * already matches.
     */
    private boolean flashOn;
    private ImageView whiteBalanceButton;
    /**
     * Display size in pixels from readScreenSize, used as the video encoder's output size.
     */
    private int screenHeight, screenWidth;
    private RelativeLayout whiteBalancePanel;
    private ImageView thumbnailView;
    /**
     * Holds the Camera instance; getCameraDevice returns whatever it holds now, and several
     * callers check that result for null.
     */
    private CameraController cameraManager;
    /**
     * First filter in the group; its 4x4 matrix carries zoomScale into the rendered preview.
     */
    private GPUImageTransformFilter transformFilter;
    /**
     * Second filter in the group; started with a file path and size when recording begins and
     * stopped when it ends.
     */
    private VideoEncoder videoRecorder;
    private GPUImageView previewView;

    /**
     * Registers a saved file with MediaStore, picking the video table for names ending in ".mp4"
     * and the images table for anything else; if the insert throws, the media scanner is asked to
     * index the path instead, with an empty completion callback.
     */
    private void addToMediaStore(File videoFile, ContentValues values) {
        boolean success = false;
        try {
            getContentResolver().insert(videoFile.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            success = true;
        } catch (Exception e) {
        }
        // Fall back to a media scan when the direct insert fails
        if (!success) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{videoFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String str, Uri uri) {
                    }
                });
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Issues a one-shot autoFocus only in "auto" or "macro" focus mode; in continuous modes it
     * does nothing and pendingAutoFocus stays set. The callback swaps the indicator icon for
     * success or failure and hides it one second later.
     */
    private void startAutoFocus() {
        if (getCameraDevice() != null) {
            try {
                String focusMode = getCameraDevice().getParameters().getFocusMode();
                if (focusMode.equals("auto") || focusMode.equals("macro")) {
                    getCameraDevice().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            focusIndicator.setImageResource(success ? DrawableIds.ic_focus_success : DrawableIds.ic_focus_failed);
                            handler.postDelayed(hideFocusRunnable, 1000);
                        }
                    });
                    // Cleared right after the request, before the callback fires, so the 500 ms
                    // timer does not send another request for the same motion.
                    pendingAutoFocus = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves a photo of the filtered preview, focusing first only when not recording and the focus
     * mode is not "continuous-picture"; if reading the mode or starting focus throws, it captures
     * without focusing, so a press with a camera present still produces a capture attempt.
     */
    private void takePictureWithFocus() {
        if (getCameraDevice() != null) {
            lastFocusTime = System.currentTimeMillis();
            if (recording) {
                takePhotoCapture();
                return;
            }
            try {
                if (getCameraDevice().getParameters().getFocusMode().equals("continuous-picture")) {
                    takePhotoCapture();
                } else {
                    getCameraDevice().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            // Captures whether focusing succeeded or not.
                            takePhotoCapture();
                        }
                    });
                }
            } catch (Exception e) {
                takePhotoCapture();
            }
        }
    }

    /**
     * Loads the newest telescope media path (type 2 in MediaPathStore) into the thumbnail with
     * Glide, leaving the old image when there is none; with animate set it raises flashOverlay to
     * full opacity over 200 ms as capture feedback.
     */
    private void updateThumbnailAndFeedback(boolean animate) {
        String thumbnailPath = MediaPathStore.getInstance().getLatestTelescopePath(2);
        if (thumbnailPath != null) {
            Glide.with(getApplicationContext()).load(thumbnailPath).into(thumbnailView);
        }
        if (animate) {
            flashOverlay.animate().alpha(1.0f).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Snapping back to 0 on end leaves the overlay invisible and makes the next
                    // animation start from transparent.
                    flashOverlay.setAlpha(0.0f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            }).start();
        }
    }

    private Camera getCameraDevice() {
        return cameraManager.getCamera();
    }

    // Index of the hardware zoom ratio range that contains the current zoom level
    private int findZoomIndex(List<Integer> list) {
        // Ratios are percents. With [100, 150, 200], a zoomLevel of 1.7 lies between 1.5 and 2.0
        // and returns 1; exactly 1.5 already matches the first pair and returns 0.
        for (int i = 0; i < list.size() - 1; i++) {
            double next = (double) ((float) list.get(i + 1).intValue()) / 100.0d;
            double current = (double) ((float) list.get(i).intValue()) / 100.0d;
            float level = zoomLevel;
            if (current <= ((double) level) && ((double) level) <= next) {
                return i;
            }
        }
        // Reached when the level is above the top ratio or the list holds one entry; e.g. level
        // 3.0 with [100, 150, 200] returns 2, and applyZoom makes up the rest with preview
        // scaling.
        return list.size() - 1;
    }

    /**
     * Builds a timestamped path in the telescope folder under the public Pictures directory:
     * "IMG_...jpg" for type 1, "VID_...mp4" for type 2. It returns null for other types or when
     * the folder cannot be made, and it does not create the file. Two calls within the same second
     * get the same name.
     */
    private File createMediaFile(int type) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MediaPathStore.telescopeFolderName);
        if (!file.exists() && !file.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        } else if (type == 1) {
            return new File(file.getPath() + File.separator + "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        } else {
            if (type == 2) {
                return new File(file.getPath() + File.separator + "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
            }
            return null;
        }
    }

    /**
     * The focus timer waits for more than one second after the latest call before starting auto
     * focus.
     */
    private void markUserActivity() {
        pendingAutoFocus = true;
        lastMotionTime = new Date().getTime();
    }

    /**
     * Keys match those read back in onCreate; cameraManager stores its own state alongside.
     */
    private void savePreferences() {
        PreferenceStore.putFloat(this, "currentZoom", zoomLevel);
        PreferenceStore.putFloat(this, "currentScale", zoomScale);
        PreferenceStore.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        PreferenceStore.putBoolean(this, "show_grid", gridVisible);
        cameraManager.saveSettings(this);
    }

    /**
     * Shows exposurePercent at once, then writes the matching compensation to the camera and
     * cameraManager only when it differs from the camera's current value. With no camera,
     * getParameters throws and the outer catch only prints it.
     */
    private void updateExposureLabel() {
        exposureLabel.setText(String.format(Locale.US, "%d%%", new Object[]{Integer.valueOf((int) exposurePercent)}));
        try {
            Camera.Parameters parameters = getCameraDevice().getParameters();
            int minExposure = parameters.getMinExposureCompensation();
            int maxExposure = parameters.getMaxExposureCompensation();
            int currentExposure = parameters.getExposureCompensation();
            // Maps the 0..100 percent onto the compensation range. With min -12 and max 12, 50%
            // gives 24 * 0.5 - 12 = 0.
            int range = maxExposure - minExposure;
            // The int cast truncates toward zero: with min -12 and max 12, 30% gives 7.2 - 12 =
            // -4.8, which becomes -4.
            int value = (int) ((((float) Math.abs(range)) * (exposurePercent / 100.0f)) + ((float) minExposure));
            if (currentExposure != value) {
                parameters.setExposureCompensation(value);
                cameraManager.setExposure(value);
                try {
                    getCameraDevice().setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new filter group on every resume, transform first and encoder second, so the group
     * passes scaled frames on to the encoder.
     */
    private void setupFilters() {
        List filters = new LinkedList<>();
        transformFilter = new GPUImageTransformFilter();
        filters.add(transformFilter);
        videoRecorder = new VideoEncoder();
        filters.add(videoRecorder);
        previewView.setFilter(new GPUImageFilterGroup(filters));
        // The fresh transform filter starts without the current scale; this pushes zoomScale into
        // it.
        applyZoom();
    }

    /**
     * Acts as a toggle: a non-empty panel is cleared, otherwise a menu of the camera's supported
     * white balance modes is built and shown in the panel. Nothing is shown when the list is null
     * or empty.
     */
    private void toggleWhiteBalanceMenu() {
        if (whiteBalancePanel.getChildCount() > 0) {
            whiteBalancePanel.removeAllViews();
            whiteBalanceButton.setBackgroundColor(0);
        } else if (getCameraDevice() != null) {
            whiteBalanceButton.setBackgroundColor(-14407379);
            try {
                Camera.Parameters parameters = getCameraDevice().getParameters();
                List<String> supportedWhiteBalance = parameters.getSupportedWhiteBalance();
                String currentWhiteBalance = parameters.getWhiteBalance();
                if (supportedWhiteBalance != null && supportedWhiteBalance.size() > 0) {
                    List<WhiteBalanceOption> items = new ArrayList<>();
                    for (String name : supportedWhiteBalance) {
                        // Use a localized label when a matching string resource exists
                        int resourceId = getResources().getIdentifier(name.replace('-', '_'), "string", getPackageName());
                        if (resourceId == 0) {
                            items.add(new WhiteBalanceOption(name, name));
                        } else {
                            items.add(new WhiteBalanceOption(name, getResources().getString(resourceId)));
                        }
                    }
                    // indexOf gives -1 when the current mode is not in the list.
                    WhiteBalanceAdapter adapter = new WhiteBalanceAdapter(items, supportedWhiteBalance.indexOf(currentWhiteBalance));
                    WhiteBalanceMenu popup = new WhiteBalanceMenu();
                    popup.show(whiteBalancePanel, adapter);
                    popup.setOnOptionSelectedListener(new WhiteBalanceMenu.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(WhiteBalanceOption item) {
                            whiteBalanceButton.setBackgroundColor(0);
                            try {
                                // Writes into the Parameters object read when the menu opened, and
                                // also records the choice in cameraManager.
                                parameters.setWhiteBalance(item.getKey());
                                cameraManager.setWhiteBalance(item.getKey());
                                getCameraDevice().setParameters(parameters);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Starts only when idle and a camera exists. The mp4 path is made first; if that fails a toast
     * is shown and recording stays false. While recording, the thumbnail and camera switch buttons
     * are disabled.
     */
    private void startRecording() {
        if (!recording && getCameraDevice() != null) {
            videoFile = createMediaFile(2);
            if (videoFile == null) {
                Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
                return;
            }
            recording = true;
            // The encoder output size is the display size read in onCreate.
            videoRecorder.start(videoFile.getAbsolutePath(), screenWidth, screenHeight);
            thumbnailView.setEnabled(false);
            switchCameraButton.setEnabled(false);
            startRecordTimer();
            videoIcon.setSelected(true);
        }
    }

    // Triggers auto focus once the device has been still for a second after moving
    private void startFocusTimer() {
        // The null check keeps repeated calls from stacking timers until cancelFocusTimer clears
        // the field.
        if (focusTimer == null) {
            focusTimer = new Timer();
            focusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on a background thread; the check hops to the UI thread
                    // because startAutoFocus touches the camera and views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long nowMillis = new Date().getTime();
                            if (pendingAutoFocus) {
                                long elapsed = nowMillis - lastMotionTime;
                                if (elapsed > 1000) {
                                    startAutoFocus();
                                }
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    /**
     * Does nothing unless recording. It stops the encoder, adds the file to MediaPathStore,
     * refreshes the thumbnail now with the flash animation and again one second later without it,
     * resets the timer, re-enables the buttons and registers the video with MediaStore.
     */
    private void stopRecording() {
        if (recording) {
            recording = false;
            videoRecorder.stop();
            MediaPathStore.getInstance().addTelescopeFile(videoFile);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateThumbnailAndFeedback(false);
                }
            }, 1000);
            updateThumbnailAndFeedback(true);
            resetRecordTimer();
            thumbnailView.setEnabled(true);
            switchCameraButton.setEnabled(true);
            recordingIndicator.setVisibility(ImageView.INVISIBLE);
            ContentValues values = new ContentValues();
            values.put("description", getString(StringIds.video_description));
            values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
            // bucket_id is the hashCode of the lower-cased full path; bucket_display_name is the
            // lower-cased file name.
            values.put("bucket_id", Integer.valueOf(videoFile.toString().toLowerCase(Locale.US).hashCode()));
            values.put("bucket_display_name", videoFile.getName().toLowerCase(Locale.US));
            values.put("_data", videoFile.getAbsolutePath());
            addToMediaStore(videoFile, values);
            videoIcon.setSelected(false);
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule new tasks, so the field is cleared and
     * startFocusTimer builds a new one on the next resume.
     */
    private void cancelFocusTimer() {
        if (focusTimer != null) {
            focusTimer.cancel();
            focusTimer = null;
        }
    }

    /**
     * Saves the filtered preview at the view's current size into the telescope folder under a
     * millisecond timestamp name. When the save completes, the returned content Uri is turned into
     * a file path, recorded in MediaPathStore, shown in the thumbnail with the flash animation and
     * registered with MediaStore.
     */
    private void takePhotoCapture() {
        previewView.saveToPictures(MediaPathStore.telescopeFolderName, System.currentTimeMillis() + ".jpg", previewView.getWidth(), previewView.getHeight(), new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri result) {
                // Looks up the "_data" column for the saved item's Uri.
                String path = getRealPathFromUri(MainActivity.this, result);
                MediaPathStore.getInstance().addTelescopePath(path);
                updateThumbnailAndFeedback(true);
                ContentValues values = new ContentValues();
                values.put("title", MediaPathStore.telescopeFolderName);
                values.put("description", MediaPathStore.telescopeFolderName);
                values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                values.put("bucket_id", Integer.valueOf(new File(path).toString().toLowerCase(Locale.US).hashCode()));
                values.put("bucket_display_name", new File(path).getName().toLowerCase(Locale.US));
                values.put("_data", new File(path).getAbsolutePath());
                createMediaFile(1);
                addToMediaStore(new File(path), values);
            }
        });
    }

    private void updateFlashButton() {
        if (flashOn) {
            flashLabel.setSelected(true);
        } else {
            flashLabel.setSelected(false);
        }
    }

    private void toggleCapture() {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * Handles tap-to-focus: rect is the touch area in preview coordinates and point is the raw
     * screen position for the indicator. Focus areas are set only when the camera supports at
     * least one; any exception shows the failed icon and hides it after a second.
     */
    private void applyFocusArea(Rect rect, Point point) {
        if (getCameraDevice() != null) {
            try {
                handler.removeCallbacks(hideFocusRunnable);
                focusIndicator.setImageResource(DrawableIds.ic_focus);
                Camera.Parameters parameters = getCameraDevice().getParameters();
                if (parameters.getMaxNumFocusAreas() != 0) {
                    // Map view coordinates to the camera's -1000..1000 focus area space
                    Rect focusRect = new Rect();
                    // Example: with a 1000 px wide preview, rect.left 250 gives 250 * 2000 / 1000
                    // = 500, then 500 - 1000 = -500; values beyond the view edges are clamped to
                    // -1000 and 1000.
                    int left = (rect.left * 2000) / previewView.getWidth();
                    int top = (rect.top * 2000) / previewView.getHeight();
                    int right = (rect.right * 2000) / previewView.getWidth();
                    int bottom = (rect.bottom * 2000) / previewView.getHeight();
                    focusRect.set(Math.max(left - 1000, -1000), Math.max(top - 1000, -1000), Math.min(right - 1000, 1000), Math.min(bottom - 1000, 1000));
                    ArrayList<Camera.Area> focusAreas = new ArrayList<>();
                    focusAreas.add(new Camera.Area(focusRect, 1000));
                    // Switching to "auto" lets the timer's startAutoFocus, which acts only in
                    // "auto" or "macro", later focus on this area.
                    parameters.setFocusMode("auto");
                    parameters.setFocusAreas(focusAreas);
                    getCameraDevice().setParameters(parameters);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                    // Subtracting half the indicator's current size puts its centre on the touch
                    // point.
                    layoutParams.setMargins(point.x - (focusIndicator.getWidth() / 2), point.y - (focusIndicator.getHeight() / 2), 0, 0);
                    focusIndicator.setVisibility(ImageView.VISIBLE);
                    focusIndicator.setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
                focusIndicator.setImageResource(DrawableIds.ic_focus_failed);
                handler.postDelayed(hideFocusRunnable, 1000);
            }
            // Runs even when focus areas are unsupported or setting them failed, so the timer
            // still makes a focus pass after a second.
            markUserActivity();
        }
    }

    /**
     * flashOn changes only after setParameters succeeds, so a failed call leaves the label and
     * state as they were.
     */
    private void turnFlashOff() {
        if (flashOn) {
            try {
                Camera.Parameters parameters = getCameraDevice().getParameters();
                parameters.setFlashMode("off");
                getCameraDevice().setParameters(parameters);
                flashOn = false;
                updateFlashButton();
                flashLabel.setText("OFF");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses "torch" mode, which keeps the light on continuously for preview and recording rather
     * than firing at capture.
     */
    private void turnFlashOn() {
        if (!flashOn) {
            try {
                Camera.Parameters parameters = getCameraDevice().getParameters();
                parameters.setFlashMode("torch");
                getCameraDevice().setParameters(parameters);
                flashOn = true;
                updateFlashButton();
                flashLabel.setText("ON");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateCameraButtons() {
        whiteBalanceButton.setVisibility(cameraManager.supportsWhiteBalance() ? ImageView.VISIBLE : ImageView.GONE);
    }

    /**
     * Inverse of updateExposureLabel: with min -12 and max 12, a stored value of -4 gives 8 / 24 *
     * 100 = 33.3, shown and stored as 33. Skipped when the camera has no exposure compensation.
     */
    private void updateExposureDisplay() {
        if (cameraManager.supportsExposureCompensation()) {
            Camera.Parameters parameters = getCameraDevice().getParameters();
            int currentExposure = cameraManager.getExposure();
            int minExposure = parameters.getMinExposureCompensation();
            int maxExposure = parameters.getMaxExposureCompensation();
            int percent = (int) (((float) (currentExposure - minExposure)) / ((float) Math.abs(maxExposure - minExposure)) * 100.0f);
            exposureLabel.setText(String.format(Locale.US, "%d%%", new Object[]{Integer.valueOf(percent)}));
            exposurePercent = (float) percent;
        }
    }

    private void updateGridState() {
        gridView.setShowOnlyTarget(!gridVisible);
        gridToggle.setSelected(gridVisible);
    }

    // Uses hardware zoom where possible and scales the preview for anything beyond it
    private void applyZoom() {
        float scaleFactor;
        try {
            Camera.Parameters parameters = getCameraDevice().getParameters();
            if (parameters.isZoomSupported()) {
                List<Integer> zoomRatios = parameters.getZoomRatios();
                // A missing ratio list becomes a single 100 (1.0x) entry, so findZoomIndex returns
                // 0.
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<>();
                    zoomRatios.add(100);
                }
                int zoomIndex = findZoomIndex(zoomRatios);
                if (parameters.getZoom() != zoomIndex) {
                    parameters.setZoom(zoomIndex);
                    getCameraDevice().setParameters(parameters);
                }
                // Below the last ratio, hardware zoom alone is used. At the last one the remainder
                // is scaled: top ratio 400 and zoomLevel 10 give 10 / 4.0 = 2.5. Without zoom
                // support, or when this block throws, zoomScale keeps the value adjustZoom set,
                // equal to zoomLevel.
                if (zoomIndex < zoomRatios.size() - 1) {
                    zoomScale = 1.0f;
                } else {
                    zoomScale = zoomLevel / (((float) zoomRatios.get(zoomIndex).intValue()) / 100.0f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        scaleFactor = zoomScale;
        // Uniform scale on all three axes from the identity matrix; no translation is added.
        Matrix.scaleM(matrix, 0, scaleFactor, scaleFactor, scaleFactor);
        transformFilter.setTransform3D(matrix);
        zoomLabel.setText(String.format(Locale.US, "%.1fx", new Object[]{Float.valueOf(zoomLevel)}));
    }

    /**
     * Reads the "_data" column of the first row; getColumnIndexOrThrow raises
     * IllegalArgumentException when the provider has no such column. The cursor is closed in
     * finally on every path.
     */
    public String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = {"_data"};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates a fresh GPUImageView at child index 0 so it sits beneath the container's other
     * children, hands it to cameraManager as the render target and installs the tap handler;
     * onPause removes it again.
     */
    void setupPreview() {
        previewView = new GPUImageView(this);
        previewContainer.addView(previewView, 0, new RelativeLayout.LayoutParams(-1, -1));
        cameraManager.setPreviewRenderer(previewView);
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Action 0 is ACTION_DOWN, and taps are handled only while auto focus is off. The
                // area is the touch ellipse around the point: x 300 and touchMajor 40 give left
                // 280 and right 320. Returning false leaves the event unconsumed.
                if (motionEvent.getAction() == 0 && !autoFocusEnabled) {
                    float rawX = motionEvent.getRawX();
                    float rawY = motionEvent.getRawY();
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    float halfWidth = motionEvent.getTouchMajor() / 2.0f;
                    float halfHeight = motionEvent.getTouchMinor() / 2.0f;
                    applyFocusArea(new Rect((int) (x - halfWidth), (int) (y - halfHeight), (int) (x + halfWidth), (int) (y + halfHeight)), new Point((int) rawX, (int) rawY));
                }
                return false;
            }
        });
    }

    public void readScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Ticks every second, first one second after starting, on recordTimer's background thread;
     * each tick counts a second, then on the UI thread updates the time label and flips the
     * recording dot's visibility.
     */
    void startRecordTimer() {
        recordingIndicator.setVisibility(View.VISIBLE);
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
        }
        // Reset here too, since a tick racing the last stop can bump the counter after its reset.
        recordSeconds = 0;
        recordTimerTask = new TimerTask() {
            @Override
            public void run() {
                recordSeconds = recordSeconds + 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: 3725 seconds gives hours 1, minutes (3725 - 3600) / 60 = 2 and
                        // seconds 5, shown as "01:02:05".
                        long hours = recordSeconds / 3600;
                        long minutes = (recordSeconds - (3600 * hours)) / 60;
                        long seconds = recordSeconds - ((3600 * hours) + (60 * minutes));
                        String strMin;
                        String strSec;

                        if (minutes < 10) {
                            strMin = String.format(Locale.US, "0%d", new Object[]{Long.valueOf(minutes)});
                        } else {
                            strMin = String.valueOf(minutes);
                        }

                        if (seconds < 10) {
                            strSec = String.format(Locale.US, "0%d", new Object[]{Long.valueOf(seconds)});
                        } else {
                            strSec = String.valueOf(seconds);
                        }

                        if (hours == 0) {
                            recordTimeLabel.setText("00:" + strMin + ":" + strSec);
                        } else {
                            recordTimeLabel.setText("0" + hours + ":" + strMin + ":" + strSec);
                        }
                        recordingDot.setVisibility(recordingDot.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    }
                });
            }
        };
        // recordTimer is created once in onCreate and reused; only tasks are cancelled, so the
        // Timer itself stays usable.
        recordTimer.schedule(recordTimerTask, 1000, 1000);

    }

    /**
     * Acts only while a tick task exists.
     */
    void resetRecordTimer() {
        if (recordTimerTask != null) {
            recordSeconds = 0;
            recordTimeLabel.setText("00:00:00");
            recordingIndicator.setVisibility(View.INVISIBLE);
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
    }

    /**
     * The seek bar delta is divided by 100, so a delta of 50 adds 0.5x; the level is clamped to
     * 1..35. Setting zoomScale to the full level makes preview scaling supply everything when
     * hardware zoom is unavailable; applyZoom replaces it when hardware zoom is supported.
     */
    public void adjustZoom(float delta) {
        zoomLevel += delta / 100.0f;
        if (zoomLevel > 35.0f) {
            zoomLevel = 35.0f;
        } else if (zoomLevel < 1.0f) {
            zoomLevel = 1.0f;
        }
        zoomScale = zoomLevel;
        applyZoom();
    }

    /**
     * Hides the permission panel and opens this app's system settings page through the application
     * details settings action.
     */
    public void btnTurnOn_Click(View view) {
        permissionPanel.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Required by SensorEventListener; accuracy changes are not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onBackPressed() {
        // The first back press closes a visible permission panel; only the next one finishes the
        // activity.
        if (permissionPanel.getVisibility() == View.VISIBLE) {
            permissionPanel.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == ViewIdRes.capture_button) {
            takePictureWithFocus();
        } else if (viewId == ViewIdRes.grid_button) {
            gridVisible = !gridVisible;
            updateGridState();
        } else if (viewId == ViewIdRes.record_button) {
            toggleCapture();
        } else if (viewId == ViewIdRes.switch_camera_button) {
            if (getCameraDevice() != null) {
                if (flashOn) {
                    turnFlashOff();
                }
                // Flash is turned off first, then zoom, the white balance button and exposure
                // display are refreshed from the newly opened camera's parameters.
                cameraManager.switchCamera();
                applyZoom();
                updateCameraButtons();
                updateExposureDisplay();
            }
        } else if (viewId == ViewIdRes.auto_focus_text) {
            autoFocusEnabled = !autoFocusEnabled;
            autoFocusLabel.setSelected(autoFocusEnabled);
            autoFocusLabel.setText(autoFocusEnabled ? "ON" : "OFF");

            if (autoFocusEnabled) {
                // The hint appears after a second only if auto focus is still on, so quickly
                // toggling it back off shows nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (autoFocusEnabled) {
                            focusHintView.setVisibility(View.VISIBLE);
                        }
                    }
                }, 1000);
            } else {
                focusHintView.setVisibility(View.GONE);
            }
        } else if (viewId == ViewIdRes.thumbnail) {
            // Opens the viewer only when MediaPathStore holds at least one telescope item.
            if (MediaPathStore.getInstance().getPathCount(2) > 0) {
                Intent intent = new Intent(this, PhotoViewActivitynew.class);
                intent.putExtra("pos", 0);
                intent.putExtra("activity", "photoview");
                intent.putExtra("isNight", 2);
                startActivity(intent);
            }
        } else if (viewId == ViewIdRes.photo_mode) {
            photoModeButton.setSelected(true);
            videoModeButton.setSelected(false);
            // Continuous focus modes make startAutoFocus skip its autoFocus call until a tap focus
            // sets "auto".
            cameraManager.setContinuousPictureFocus();
            photoIcon.setVisibility(ImageView.VISIBLE);
            videoIcon.setVisibility(ImageView.INVISIBLE);
        } else if (viewId == ViewIdRes.flash_text) {
            if (!hasFlash) {
                Toast.makeText(Pasa_N_Ac.getInstance(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
            } else if (flashOn) {
                turnFlashOff();
            } else {
                turnFlashOn();
            }
        } else if (viewId == ViewIdRes.white_balance_button) {
            toggleWhiteBalanceMenu();
        } else if (viewId == ViewIdRes.video_mode) {
            videoModeButton.setSelected(true);
            photoModeButton.setSelected(false);
            cameraManager.setContinuousVideoFocus();
            photoIcon.setVisibility(ImageView.INVISIBLE);
            videoIcon.setVisibility(ImageView.VISIBLE);
        }

    }

    /**
     * Sets a full-screen layout, binds views and click handlers, creates the camera controller,
     * sensors and orientation listener, and restores saved settings. The preview itself is built
     * in onResume.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.telescope_activity_main);

        readScreenSize();

        gridView = findViewById(ViewIdRes.camera_grid);
        zoomSeekBar = findViewById(ViewIdRes.zoom_seek_bar);
        exposureSeekBar = findViewById(ViewIdRes.exposure_seek_bar);

        permissionPanel = findViewById(ViewIdRes.permission_layout);
        photoModeButton = findViewById(ViewIdRes.photo_mode);
        videoModeButton = findViewById(ViewIdRes.video_mode);
        focusHintView = findViewById(ViewIdRes.auto_focus_hint);
        autoFocusLabel = findViewById(ViewIdRes.auto_focus_text);
        recordingIndicator = findViewById(ViewIdRes.recording_layout);
        recordingDot = findViewById(ViewIdRes.recording_dot);
        exposureLabel = findViewById(ViewIdRes.exposure_text);
        permissionText = findViewById(ViewIdRes.permission_text);
        zoomLabel = findViewById(ViewIdRes.zoom_text);
        whiteBalanceButton = findViewById(ViewIdRes.white_balance_button);
        recordTimeLabel = findViewById(ViewIdRes.record_time_text);
        whiteBalancePanel = findViewById(ViewIdRes.white_balance_container);
        flashOverlay = findViewById(ViewIdRes.flash_overlay);
        previewContainer = findViewById(ViewIdRes.preview_container);
        focusIndicator = findViewById(ViewIdRes.focus_indicator);
        flashLabel = findViewById(ViewIdRes.flash_text);
        gridToggle = findViewById(ViewIdRes.grid_button);
        photoIcon = findViewById(ViewIdRes.capture_button);
        videoIcon = findViewById(ViewIdRes.record_button);
        thumbnailView = findViewById(ViewIdRes.thumbnail);

        // Align the white balance panel with its button once the button is laid out
        whiteBalanceButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing itself keeps this alignment to one run; the panel takes the button's
                // left edge and width.
                whiteBalanceButton.removeOnLayoutChangeListener(this);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) whiteBalancePanel.getLayoutParams();
                layoutParams.leftMargin = left;
                layoutParams.width = right - left;
                whiteBalancePanel.requestLayout();
            }
        });
        whiteBalanceButton.setOnClickListener(this);
        gridToggle.setOnClickListener(this);
        flashLabel.setOnClickListener(this);
        photoIcon.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        thumbnailView.setOnClickListener(this);
        photoModeButton.setOnClickListener(this);
        videoModeButton.setOnClickListener(this);
        autoFocusLabel.setOnClickListener(this);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        cameraManager = new CameraController(this);
        switchCameraButton = findViewById(ViewIdRes.switch_camera_button);
        switchCameraButton.setOnClickListener(this);

        // Devices with fewer than two cameras hide the switch button; it is stored in
        // switchCameraButton.
        if (cameraManager.cameraCount < 2) {
            switchCameraButton.setVisibility(View.INVISIBLE);
        }

        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees != -1) {
                    if (degrees < 315 && degrees >= 45) {
                        if (degrees < 45 || degrees >= 135) {
                            // Buckets: 45–134 degrees give 90, 135–224 give 0, 225–314 give 270,
                            // and 315–44 give 0; -1, the unknown orientation, leaves the value
                            // unchanged.
                            orientation = (degrees < 135 || degrees >= 225) ? (degrees < 225 || degrees >= 315) ? orientation : 270 : 0;
                        } else {
                            orientation = 90;
                        }
                    } else {
                        orientation = 0;
                    }
                }
            }
        };
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera.flash");
        photoModeButton.setSelected(true);
        // One Timer for the life of the activity, shared by every recording's tick task.
        recordTimer = new Timer();

        zoomSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnValueChangeListener() {
            @Override
            public void onValueChanged(double delta) {
                if (zoomValue >= 1.0f && zoomValue <= 35.0f) {
                    zoomValue = (float) (((double) zoomValue) + delta);
                }
                // Receives raw seek bar deltas; adjustZoom scales and clamps them.
                adjustZoom((float) delta);
            }

            @Override
            public void onValueCommitted(StartPointSeekBar startPointSeekBar, double d) {
            }
        });

        exposureSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnValueChangeListener() {
            @Override
            public void onValueChanged(double delta) {
                if (delta > 0.0d && exposurePercent < 100.0f) {
                    // Exposure moves by a tenth of the delta, so 20 adds 2 percentage points; the
                    // result is then clamped to 0..100.
                    exposurePercent = (float) (((double) exposurePercent) + (delta / 10.0d));
                }
                if (delta < 0.0d && exposurePercent > 0.0f) {
                    exposurePercent = (float) (((double) exposurePercent) - (-delta / 10.0d));
                }
                if (exposurePercent > 100.0f) {
                    exposurePercent = 100.0f;
                }
                if (exposurePercent < 0.0f) {
                    exposurePercent = 0.0f;
                }
                updateExposureLabel();
            }

            @Override
            public void onValueCommitted(StartPointSeekBar startPointSeekBar, double d) {
            }
        });

        // Restores what savePreferences wrote, defaulting to grid shown, 1x zoom and auto focus
        // on.
        gridVisible = PreferenceStore.getBoolean(this, "show_grid", true);
        zoomLevel = PreferenceStore.getFloat(this, "currentZoom", 1.0f);
        zoomScale = PreferenceStore.getFloat(this, "currentScale", 1.0f);
        autoFocusEnabled = PreferenceStore.getBoolean(this, "autoFocusEnabled", true);
        // Counterpart of cameraManager.saveSettings in savePreferences.
        cameraManager.loadSettings(this);
        autoFocusLabel.setSelected(autoFocusEnabled);
        autoFocusLabel.setText(autoFocusEnabled ? "ON" : "OFF");

        if (autoFocusEnabled) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (autoFocusEnabled) {
                        focusHintView.setVisibility(View.VISIBLE);
                    }
                }
            }, 1000);
        } else {
            focusHintView.setVisibility(View.GONE);
        }
        updateGridState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The torch is turned off while the camera is still open.
        turnFlashOff();

        // Stops the encoder directly, before the camera is released. recording stays set, so the
        // stopRecording call below still does the media store, thumbnail and timer updates.
        if (recording) {
            videoRecorder.stop();
        }

        sensorManager.unregisterListener(this);

        cancelFocusTimer();

        stopRecording();

        // Released after recording stops, so the encoder is no longer running when the camera goes
        // away.
        cameraManager.releaseCamera();

        if (previewView != null) {
            previewView.onPause();
            // Removed so that the next onResume's setupPreview adds a new view without leaving the
            // old one in the container.
            previewContainer.removeView(previewView);
        }
        orientationListener.disable();
        // Saved last, after all state changes made during pause.
        savePreferences();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
    }

    /**
     * Request code 100 retries a photo and 200 toggles recording, each one second later and only
     * if a preview exists; any denied permission shows the panel with the matching message. An
     * empty result array counts as all granted, since the loop never runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }

        switch (requestCode) {
            case 100:
                if (allGranted) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (previewView != null) {
                                takePictureWithFocus();
                            }
                        }
                    }, 1000);
                } else {
                    permissionText.setText(getString(StringIds.permission_camera_denied));
                    permissionPanel.setVisibility(View.VISIBLE);
                }
                break;
            case 200:
                if (allGranted) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (previewView != null) {
                                toggleCapture();
                            }

                        }
                    }, 1000);
                } else {
                    permissionText.setText(getString(StringIds.permission_video_denied));
                    permissionPanel.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    public void onResetClicked(View view) {
        // 50% is the middle of the compensation range: with min -12 and max 12 it writes 0.
        exposurePercent = 50.0f;
        zoomLevel = 1.0f;
        zoomScale = zoomLevel;
        applyZoom();
        updateExposureLabel();
    }

    /**
     * Order matters: setupPreview creates previewView before startPreview renders into it, and
     * setupFilters needs both the view and the camera for applyZoom. An exception at any step
     * skips all later steps without any message.
     */
    @Override
    protected void onResume() {
        super.onResume();
        focusIndicator.setVisibility(View.GONE);

        try {
            setupPreview();
            cameraManager.startPreview();
            updateCameraButtons();
            updateExposureDisplay();
            setupFilters();

            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
            startFocusTimer();
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            updateThumbnailAndFeedback(false);
            MediaPathStore.getInstance().loadTelescopePaths();
        } catch (Exception e) {

        }


    }

    /**
     * A change above 0.5 on any axis between consecutive readings marks activity while auto focus
     * is on; e.g. x moving from 0.1 to 0.8 gives 0.7 and counts. Readings arrive at the
     * SENSOR_DELAY_UI rate.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];
        if (!sensorInitialized) {
            lastX = x;
            lastY = y;
            lastZ = z;
            sensorInitialized = true;
        }
        float deltaX = Math.abs(lastX - x);
        float deltaY = Math.abs(lastY - y);
        float deltaZ = Math.abs(lastZ - z);
        if (autoFocusEnabled && (deltaX > 0.5d || deltaY > 0.5d || deltaZ > 0.5d)) {
            markUserActivity();
        }
        // Compared with the previous event, not a fixed baseline, so slow drift under 0.5 per
        // reading never counts as motion.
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
