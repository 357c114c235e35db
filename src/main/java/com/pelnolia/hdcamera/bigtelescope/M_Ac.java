/*
 * Runs a full-screen camera screen whose live preview passes through a GPUImage filter chain: a
 * scale transform, brightness, contrast, an optional monochrome tint, and a video encoder as the
 * last stage, so saved photos and recordings hold the filtered image. Requested zoom is split
 * between the camera's hardware zoom ratios and a software scale, and the exposure and saturation
 * sliders map to filter values. Taps, accelerometer motion and a 500 ms polling timer drive
 * autofocus. onResume builds the preview, starts the camera, rebuilds the filter chain and starts
 * polling and sensing; onPause undoes all of this and writes settings to PreferenceStore, which
 * onCreate reads back. Captured files are registered with MediaPathStore and the media store, the
 * newest is shown as a thumbnail, and press-and-hold buttons adjust zoom and an overlay circle's
 * size and opacity.
 */
package com.pelnolia.hdcamera.bigtelescope;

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
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnolia.hdcamera.R;

import com.bumptech.glide.Glide;
import com.pelnolia.hdcamera.PhotoViewActivitynew;
import com.pelnolia.hdcamera.adhelper.Pasa_N_Ac;
import com.pelnolia.hdcamera.widgets.Mobiapps_My_ProgressBar;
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
import app.camera.DensityUtils;
import app.camera.MediaPathStore;
import app.camera.PreferenceStore;

import fonts.FontLoader;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;
import filters.VideoEncoder;

/**
 * Acts as the click listener for most buttons and as the accelerometer listener. Its own SeekBar
 * callbacks are empty; the two sliders use their own anonymous listeners.
 */
public class M_Ac extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {

    /**
     * Passed to createOutputFile to pick an "IMG_" .jpg name; MEDIA_TYPE_VIDEO picks a "VID_" .mp4
     * name.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Request codes that onRequestPermissionsResult matches: this one leads to capturePhoto,
     * PERMISSION_VIDEO_BUTTON to toggleRecording, each after a one-second delay.
     */
    private static final int PERMISSION_CAPTURE_BUTTON = 100;

    private static final int PERMISSION_VIDEO_BUTTON = 200;
    /**
     * The three filter fields are replaced every time applyEffect rebuilds the chain, so they
     * always point at filters in the current group. They stay null until the first applyEffect in
     * onResume, which the slider listeners check for.
     */
    private GPUImageContrastFilter saturationFilter;
    private GPUImageBrightnessFilter exposureFilter;
    private GPUImageTransformFilter scaleFilter;
    private CameraController cameraManager;
    private GPUImageView previewView;
    /**
     * Clamped to [-2, 5] by applyExposure and stored under "currentExp".
     */
    private float exposure = 0.0f;
    /**
     * Holds the contrast value sent to the contrast filter, clamped to [0, 2].
     */
    private float saturation = 0.0f;
    /**
     * Software magnification left over after hardware zoom; it is 1 whenever the hardware zoom
     * step can still be changed.
     */
    private float scale = 1.0f;
    /**
     * Overall requested magnification, clamped to [1, 45] by setZoom.
     */
    private float zoom = 1.0f;
    /**
     * When true, motion triggers focusing and taps on the preview are ignored; when false, taps
     * focus on the touched area.
     */
    private boolean autoFocusOn;
    private boolean flashOn;
    private boolean compassOn;
    /**
     * Chooses whether the shutter icon shown is the photo or the movie one; see updateVideoModeUi.
     */
    private boolean videoMode;
    private boolean eclipseEnabled;
    private boolean recording;
    /**
     * Set when a camera switch starts and cleared after it runs, so repeated taps cannot queue
     * several switches.
     */
    private boolean switchingCamera;
    /**
     * Set by beginFocusHold and cleared only once an autofocus cycle has been started, which tells
     * the polling timer a focus is pending.
     */
    private boolean autoFocusing;
    /**
     * Incremented on the Timer thread and read on the UI thread to format the record clock; reset
     * to 0 by stopRecordTimer.
     */
    private long elapsedSeconds = 0;
    /**
     * Step for the press-and-hold buttons. It starts at 0.01 on each press and grows by 0.1 per
     * repeat, so holding a button speeds up the change.
     */
    private float zoomStep = 0.1f;
    /**
     * Alpha of the overlay circle, kept within [0, 1] by handleZoomButton.
     */
    private float eclipseOpacity = 1.0f;
    /**
     * Circle diameter as a percentage of screenWidth, kept within [0, 100].
     */
    private float eclipseSize = 50.0f;
    /**
     * Both come from the display metrics in setupLayout; they size the overlay circle and give the
     * video encoder its frame size.
     */
    private int screenWidth;
    private int previewHeight;
    private Handler uiHandler = new Handler();
    /**
     * Posted with a one-second delay once a focus attempt finishes. focusAt removes any pending
     * copy first, so an older hide cannot remove a ring the user has just placed.
     */
    private Runnable hideFocusRunnable = new Runnable() {
        public void run() {
            focusRingImage.setVisibility(View.GONE);
        }
    };
    /**
     * Focuses on a tap only while autoFocusOn is false. The touch ellipse's axes give the tap
     * rectangle in view coordinates, and the raw screen point places the ring. For example, a
     * touch at (300, 400) with major 40 and minor 20 gives the rectangle (280, 390, 320, 410).
     * Returning false lets other listeners still receive the event.
     */
    private View.OnTouchListener focusTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && !autoFocusOn) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                float x = event.getX();
                float y = event.getY();
                float w = event.getTouchMajor() / 2;
                float h = event.getTouchMinor() / 2;
                Rect tapRect = new Rect((int) (x - w), (int) (y - h), (int) (x + w), (int) (y + h));
                Point tapPoint = new Point((int) rawX, (int) rawY);
                focusAt(tapRect, tapPoint);
            }
            return false; /* dont consume touch */
        }
    };
    /**
     * Runs repeatRunnable on the main thread while a zoom or overlay button is held.
     */
    private final Handler repeatHandler = new Handler();
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; repeatRunnable stops rescheduling
     * once it is false.
     */
    private boolean zoomRepeating = false;
    private Button eclipseButton;
    private Button compassButton;
    private ToggleButton autoFocusToggle;
    private ToggleButton photoModeToggle;
    private ToggleButton videoToggle;
    private View focusIndicator;
    private View compassView;
    private View eclipseOverlay;
    private View eclipseCircle;
    private View eclipseHandle;
    private View effectButton;
    private ImageView captureButton;
    private ImageView flashIcon;
    private ImageView photoModeIcon;
    private ImageView videoModeIcon;
    private ImageView thumbnailView;
    private ImageView recordIndicator;
    private ImageView focusRingImage;
    /**
     * Indexed like effectIndex: 0 none, 1 red, 2 green, 3 yellow (set in onCreate). effectIconsOff
     * and effectIconsOn hold the matching drawables.
     */
    private ImageView[] effectIcons = new ImageView[4];
    private TextView titleLabel;
    private TextView zoomLabel;
    private TextView clockLabel;
    private TextView dateLabel;
    private TextView recordTimeLabel;
    private TextView hintLabel;
    private TextView infoLabel;
    private VerticalSeekBar exposureBar;
    private VerticalSeekBar saturationBar;
    private View shutterFlash;
    private RelativeLayout previewContainer;
    /**
     * Read once in onCreate from the package manager's camera-flash feature; the flash button only
     * shows a toast when it is false.
     */
    private boolean hasFlash;
    /**
     * Target of the current recording, kept so stopRecording can register and insert the same
     * file.
     */
    private File videoFile;
    /**
     * False until the first accelerometer sample, which seeds the last readings so the first delta
     * is zero and does not count as motion.
     */
    private boolean sensorReady;
    private float lastAccelX = 0.0f;
    private float lastAccelY = 0.0f;
    private float lastAccelZ = 0.0f;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Non-null only while focus polling runs, which makes startFocusPolling and cancelFocusPolling
     * safe to call more than once.
     */
    private Timer focusTimer;
    private Mobiapps_My_ProgressBar busyIndicator;
    private long lastCaptureTime;
    /**
     * Time of the latest beginFocusHold; the poller starts autofocus only after more than one
     * second without new motion.
     */
    private long lastMotionTime;
    /**
     * Created once in onCreate and cancelled for good in onDestroy; each recording schedules its
     * own recordTask on it.
     */
    private Timer recordTimer;
    private TimerTask recordTask;
    /**
     * Always the final filter of the current chain, replaced by each rebuild, so start and stop go
     * to the encoder that is receiving frames.
     */
    private VideoEncoder videoRecorder;
    private int effectIndex;
    private int[] effectIconsOff = new int[4];
    private int[] effectIconsOn = new int[4];
    private OrientationEventListener orientationListener;
    private int orientationDegrees = 0;
    /**
     * While visible, the back key hides it instead of leaving the activity.
     */
    private View settingsBanner;

    /**
     * Requires exposureFilter to exist, so applyEffect must have run. Out-of-range input is
     * clamped before it is stored and applied, e.g. 6.3 becomes 5.0 and -4 becomes -2.0.
     */
    public void applyExposure(float brightness) {
        exposure = brightness;
        if (brightness > 5.0f) {
            exposure = 5.0f;
        } else if (brightness < -2.0f) {
            exposure = -2.0f;
        }
        exposureFilter.setBrightness(exposure);
    }

    /**
     * Chooses a hardware zoom step with findZoomIndex, and uses a software scale only when the
     * hardware sits at its last ratio. Example: with ratios ending at 400 (4x) and zoom 10, the
     * last index is chosen and scale = 10 / 4 = 2.5. With zoom 2.5 between 200 and 300, index 1 is
     * chosen and scale is 1. If zoom is unsupported or a call throws, scale keeps the value
     * setZoom gave it (the full zoom), so all magnification happens in software.
     */
    private void applyZoom() {
        try {
            /* get zoom factors from camera */
            Camera.Parameters params = getCamera().getParameters();
            if (params.isZoomSupported()) {
                List<Integer> zoomRatios = params.getZoomRatios();
                // A null or empty ratio list is replaced by a single 1x entry, so index 0 is
                // chosen and scale becomes zoom / 1.
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<Integer>();
                    zoomRatios.add(100);
                }
                /* figure out an appropriate hw zoom levels */
                int index = findZoomIndex(zoomRatios);
                /* apply in hardware */
                if (params.getZoom() != index) {
                    // Parameters are written only when the step changes, which avoids a camera
                    // parameter round trip on every repeat tick.
                    params.setZoom(index);
                    getCamera().setParameters(params);
                }
                /* apply any remaining zoom in software */
                if (index < zoomRatios.size() - 1) {
                    /* use hardware zoom fully if not at limit */
                    scale = 1.0f;
                } else {
                    /* hw at max so sw scale remaining */
                    float zoomf = ((float) zoomRatios.get(index)) / 100.0f;
                    scale = zoom / zoomf;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        /* apply scale */
        float[] matrix = new float[16];
        // Builds a uniform scale matrix; the transform filter applies it to every preview frame,
        // and so to saved photos and video.
        Matrix.setIdentityM(matrix, 0);
        Matrix.scaleM(matrix, 0, scale, scale, scale);
        scaleFilter.setTransform3D(matrix);
        /* update UI */
        if (zoom < 10.0f) {
            // The leading space pads values below 10 so the label keeps the width of two-digit
            // values: " 2.5 X ZOOM" against "12.5 X ZOOM".
            zoomLabel.setText(String.format(Locale.US, " %.1f X ZOOM", zoom));
        } else {
            zoomLabel.setText(String.format(Locale.US, "%.1f X ZOOM", zoom));
        }
    }

    /**
     * Needs saturationFilter from applyEffect. Values are clamped to [0, 2] before being sent to
     * the contrast filter, where 1.0 leaves the image unchanged.
     */
    public void applySaturation(float contrast) {
        saturation = contrast;
        if (contrast > 2.0f) {
            saturation = 2.0f;
        } else if (contrast < 0.0f) {
            saturation = 0.0f;
        }
        saturationFilter.setContrast(saturation);
    }

    /**
     * Rebuilds the preview filter chain for effectIndex; a value outside 0..3 leaves the current
     * chain in place.
     */
    private void applyEffect() {
        switch (effectIndex) {
            case 0:
                applyNoFilter();
                break;
            case 1:
                applyRedFilter();
                break;
            case 2:
                applyGreenFilter();
                break;
            case 3:
                applyYellowFilter();
                break;
        }
    }

    /**
     * Creates new filter instances, points the fields at them and installs the group on the
     * preview. New filters start at defaults, so the stored zoom, exposure and saturation are then
     * applied again. The encoder is added last so it records frames after every other stage.
     */
    private void applyNoFilter() {
        List filterList = new LinkedList();
        filterList.add(scaleFilter = new GPUImageTransformFilter());
        filterList.add(exposureFilter = new GPUImageBrightnessFilter(0.0f));
        filterList.add(saturationFilter = new GPUImageContrastFilter(1.0f));
        filterList.add(videoRecorder = new VideoEncoder());
        previewView.setFilter(new GPUImageFilterGroup(filterList));
        setZoom(zoom);
        applyExposure(exposure);
        applySaturation(saturation);
    }

    /**
     * Same chain as applyNoFilter, with a full-intensity monochrome tint between the contrast
     * filter and the encoder.
     */
    private void applyYellowFilter() {
        List filterList = new LinkedList();
        filterList.add(scaleFilter = new GPUImageTransformFilter());
        filterList.add(exposureFilter = new GPUImageBrightnessFilter(0.0f));
        filterList.add(saturationFilter = new GPUImageContrastFilter(1.0f));
        filterList.add(new GPUImageMonochromeFilter(1.0f, new float[]{1.0f, 0.8235294f, 0.0f, 1.0f}));
        filterList.add(videoRecorder = new VideoEncoder());
        previewView.setFilter(new GPUImageFilterGroup(filterList));
        setZoom(zoom);
        applyExposure(exposure);
        applySaturation(saturation);
    }

    /**
     * Same chain as applyNoFilter, with a full-intensity monochrome tint placed before the
     * encoder.
     */
    private void applyGreenFilter() {
        List filterList = new LinkedList();
        filterList.add(scaleFilter = new GPUImageTransformFilter());
        filterList.add(exposureFilter = new GPUImageBrightnessFilter(0.0f));
        filterList.add(saturationFilter = new GPUImageContrastFilter(1.0f));
        filterList.add(new GPUImageMonochromeFilter(1.0f, new float[]{0.39607844f, 1.0f, 0.0f, 1.0f}));
        filterList.add(videoRecorder = new VideoEncoder());
        previewView.setFilter(new GPUImageFilterGroup(filterList));
        setZoom(zoom);
        applyExposure(exposure);
        applySaturation(saturation);
    }

    /**
     * Same chain as applyNoFilter, with a full-intensity monochrome tint placed before the
     * encoder.
     */
    private void applyRedFilter() {
        List filterList = new LinkedList();
        filterList.add(scaleFilter = new GPUImageTransformFilter());
        filterList.add(exposureFilter = new GPUImageBrightnessFilter(0.0f));
        filterList.add(saturationFilter = new GPUImageContrastFilter(1.0f));
        filterList.add(new GPUImageMonochromeFilter(1.0f, new float[]{1.0f, 0.0f, 0.0f, 1.0f}));
        filterList.add(videoRecorder = new VideoEncoder());
        previewView.setFilter(new GPUImageFilterGroup(filterList));
        setZoom(zoom);
        applyExposure(exposure);
        applySaturation(saturation);
    }

    /**
     * Sets a single focus area and auto focus mode on the camera and places the ring at the tap.
     * The autofocus call itself happens later, when the polling timer sees the pending hold
     * started in the finally block. That block runs even on the early return for cameras without
     * focus areas, but not when there is no camera.
     */
    private void focusAt(Rect touchRect, Point touchPoint) {
        if (getCamera() == null) {
            /* no camera set */
            return;
        }
        try {
            // Stop previous runnable if any
            uiHandler.removeCallbacks(hideFocusRunnable);
            focusRingImage.setImageResource(R.drawable.focus_ring);
            Camera.Parameters params = getCamera().getParameters();
            /* check focus areas supported */
            if (params.getMaxNumFocusAreas() == 0) {
                /* bail if not supported */
                return;
            }
            /* convert to camera coords */
            Rect cameraRect = new Rect();
            // Maps view pixels to the camera's -1000..1000 area space. Example: view width 1000
            // and left 280 give 280 * 2000 / 1000 - 1000 = -440. Multiplication happens before
            // integer division, which keeps precision.
            cameraRect.set(
                    (touchRect.left * 2000 / previewView.getWidth()) - 1000,
                    (touchRect.top * 2000 / previewView.getHeight()) - 1000,
                    (touchRect.right * 2000 / previewView.getWidth()) - 1000,
                    (touchRect.bottom * 2000 / previewView.getHeight()) - 1000
            );
            List<Camera.Area> focusArea = new ArrayList<Camera.Area>();
            // 1000 is the weight given to the single area.
            focusArea.add(new Camera.Area(cameraRect, 1000));
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            params.setFocusAreas(focusArea);
            getCamera().setParameters(params);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Margins are offset by half the ring's current size so the ring is centred on the raw
            // touch point.
            lp.setMargins(touchPoint.x - focusRingImage.getWidth() / 2, touchPoint.y - focusRingImage.getHeight() / 2, 0, 0);
            focusRingImage.setVisibility(View.VISIBLE);
            focusRingImage.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
            /* log result */
            focusRingImage.setImageResource(R.drawable.focus_ring_error);
            /* hide and remove focus ring after delay */
            uiHandler.postDelayed(hideFocusRunnable, 1000);
        } finally {
            /* start polling focus mode */
            beginFocusHold();
        }
    }

    /**
     * Returns the first i where ratios[i] / 100 <= zoom <= ratios[i + 1] / 100, otherwise the last
     * index. Example: with [100, 200, 300], zoom 2.5 gives 1 and zoom 4 gives 2. A one-entry list
     * skips the loop and gives 0.
     */
    private int findZoomIndex(List<Integer> ratios) {
        for (int i = 0; i < ratios.size() - 1; i++) {
            double next = ratios.get(i + 1) / 100.0;
            if (ratios.get(i) / 100.0 <= zoom && zoom <= next) {
                return i;
            }
        }
        return ratios.size() - 1;
    }

    private void toggleRecording() {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * Only marks a focus as pending and shows the spinner. Each call pushes lastMotionTime
     * forward, so while the phone keeps moving, the poller keeps waiting.
     */
    private void beginFocusHold() {
        /* mark ourselves as waiting to focus */
        autoFocusing = true;
        /* start progress spinner */
        focusIndicator.setVisibility(View.VISIBLE);
        busyIndicator.start();
        lastMotionTime = new Date().getTime();
    }

    /**
     * Called from onPause. It hides the spinner only if polling was running.
     */
    private void cancelFocusPolling() {
        if (focusTimer != null) {
            /* stop polling */
            focusTimer.cancel();
            focusTimer = null;
            /* release focus indicator */
            focusIndicator.setVisibility(View.INVISIBLE);
            busyIndicator.stop();
        }
    }

    /**
     * Checks every 500 ms, starting at once. The check hops to the UI thread because it touches
     * the camera and views, which the activity uses from that thread.
     */
    private void startFocusPolling() {
        if (focusTimer == null) {
            /* schedule polling for auto focus */
            focusTimer = new Timer();
            focusTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long now = new Date().getTime();
                            if (autoFocusing && (now - lastMotionTime) > 1000) {
                                startAutoFocus();
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    /**
     * Starts a cycle only in "auto" or "macro" focus mode and then clears autoFocusing, so the
     * poller waits for the next beginFocusHold. In other modes the spinner is hidden but
     * autoFocusing stays set, so the poller calls again on later ticks.
     */
    private void startAutoFocus() {
        /* make sure we have a camera to focus */
        if (getCamera() == null) {
            return;
        }
        try {
            /* start a new af cycle */
            String fMode = getCamera().getParameters().getFocusMode();
            if (fMode.equals("auto") || fMode.equals("macro")) {
                getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // Runs when the camera reports a result: it swaps the ring to the success
                        // or error image and schedules the hide.
                        focusIndicator.setVisibility(View.INVISIBLE);
                        busyIndicator.stop();
                        /* log result */
                        focusRingImage.setImageResource(success ? R.drawable.focus_ring : R.drawable.focus_ring_error);
                        /* hide and remove focus ring after delay */
                        uiHandler.postDelayed(hideFocusRunnable, 1000);
                    }
                });
                autoFocusing = false;
            } else {
                focusIndicator.setVisibility(View.INVISIBLE);
                busyIndicator.stop();
            }
        } catch (Exception err) {
            focusIndicator.setVisibility(View.INVISIBLE);
            busyIndicator.stop();
            err.printStackTrace();
        }
    }

    /**
     * First tick comes after one second, then one per second. The counter is incremented on the
     * Timer thread and formatted on the UI thread. Example: 3725 s gives hours 1, minutes 2,
     * seconds 5, shown as "01:02:05". Each tick flips the indicator's visibility, so the red dot
     * blinks.
     */
    void startRecordTimer() {
        /* stop any earlier run away timers */
        if (recordTask != null) {
            // Cancelling the old task keeps two tasks from both incrementing elapsedSeconds.
            recordTask.cancel();
        }
        /* start a new timer */
        recordTask = new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds = elapsedSeconds + 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Format seconds into hours, minutes and seconds
                        long hours = elapsedSeconds / 3600;
                        long minutes = (elapsedSeconds - (hours * 3600)) / 60;
                        long seconds = elapsedSeconds - ((hours * 3600) + (minutes * 60));
                        String minutesPart = minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                        String secondsPart = seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
                        if (hours == 0) {
                            recordTimeLabel.setText("00:" + minutesPart + ":" + secondsPart);
                        } else {
                            recordTimeLabel.setText("0" + hours + ":" + minutesPart + ":" + secondsPart);
                        }
                        if (recordIndicator.getVisibility() != View.VISIBLE) {
                            recordIndicator.setVisibility(View.VISIBLE);
                        } else {
                            recordIndicator.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        // Uses the shared recordTimer, which stays alive between recordings.
        recordTimer.schedule(recordTask, 1000, 1000);
    }

    /**
     * Returns early when already recording, when there is no camera, or when no file can be
     * allocated. The encoder records frames at screen width by screen height.
     */
    private void startRecording() {
        if (recording) {
            return;
        }
        if (getCamera() == null) {
            return;
        }
        /* get a target filename for video recording */
        videoFile = createOutputFile(MEDIA_TYPE_VIDEO, 0);
        /* make sure we can allocate it */
        if (videoFile == null) {
            Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
            return;
        }
        recording = true;
        videoRecorder.start(videoFile.getAbsolutePath(), screenWidth, previewHeight);
        /* don't allow picture capture whilst recording */
        thumbnailView.setEnabled(false);
        // captureButton is the camera-switch control (see onClick), so this also blocks switching
        // cameras while recording.
        captureButton.setEnabled(false);
        /* start record timer */
        startRecordTimer();
    }

    /**
     * Does nothing when no task is scheduled. It resets the counter and label; stopRecording hides
     * the indicator right after.
     */
    void stopRecordTimer() {
        /* stop timer if running */
        if (recordTask != null) {
            /* and dispose */
            recordTask.cancel();
            recordTask = null;
            elapsedSeconds = 0;
            /* and update UI */
            recordTimeLabel.setText("00:00:00");
            recordIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns when not recording; onPause calls it unconditionally. The file is registered, the
     * thumbnail is refreshed at once with the shutter flash and again one second later without it,
     * and then the video is inserted into the media store.
     */
    private void stopRecording() {
        if (!recording) {
            /* just in case */
            return;
        }
        /* we're no longer recording */
        recording = false;
        videoRecorder.stop();
        MediaPathStore.getInstance().addTelescopeFile(videoFile);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                refreshThumbnail(false);
            }
        }, 1000 /*delay 1 second*/);
        refreshThumbnail(true);
        /* stop elapsed timer */
        stopRecordTimer();
        /* and reenable UI */
        thumbnailView.setEnabled(true);
        captureButton.setEnabled(true);
        /* hide recording indicator */
        recordIndicator.setVisibility(View.INVISIBLE);
        /* save video to mediastore */
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, MediaPathStore.telescopeFolderName);
        values.put(MediaStore.Video.Media.DESCRIPTION, MediaPathStore.telescopeFolderName);
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        // The bucket id is the hash of the lowercased full path, and the display name is the
        // lowercased file name.
        values.put(MediaStore.Video.Media.BUCKET_ID, videoFile.toString().toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, videoFile.getName().toLowerCase(Locale.US));
        values.put("_data", videoFile.getAbsolutePath());
        insertIntoMediaStore(videoFile, values);
    }

    /**
     * Names ending in ".mp4" go to the video table and all others to the image table. If the
     * insert throws, the file is handed to a media scan instead, whose result is ignored.
     */
    private void insertIntoMediaStore(final File toAdd, ContentValues contentValues) {
        try {
            getContentResolver().insert(toAdd.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } catch (Exception ex) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{toAdd.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Creates a new GPUImageView on each resume and inserts it at index 0 so it sits beneath the
     * overlay views. onPause removes it. It must run before applyEffect, which installs filters on
     * this view.
     */
    void setupPreview() {
        previewView = new GPUImageView(this);
        previewContainer.addView(previewView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        cameraManager.setPreviewRenderer(previewView);
        /* add focus on touch listener */
        previewView.setOnTouchListener(focusTouchListener);
    }

    /**
     * Returns without a camera. During recording it shoots at once, without an autofocus pass.
     * Otherwise it runs one autofocus unless the mode is continuous-picture, and takePicture runs
     * whether focusing succeeded or failed. If reading the mode throws, it shoots directly.
     */
    private void capturePhoto() {
        /* make sure we have a camera to use */
        if (getCamera() == null) {
            return;
        }
        lastCaptureTime = System.currentTimeMillis();
        /* are we recording video? */
        if (recording) {
            /* just shoot if video recording */
            takePicture();
            return;
        }
        /* check focus mode */
        try {
            /* ask for shot with af */
            String focusMode = getCamera().getParameters().getFocusMode();
            if (!focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    public void onAutoFocus(boolean success, Camera camera) {
                        takePicture();
                    }
                });
            } else {
                /* no af required, take shot now */
                takePicture();
            }
        } catch (Exception err) {
            /* try to take picture without af */
            takePicture();
        }
    }

    /**
     * Saves the rendered, filtered frame at the preview view's size into the telescope folder,
     * named by current milliseconds. The callback turns the returned Uri into a file path,
     * registers it, refreshes the thumbnail with the flash, and inserts an image row.
     */
    private void takePicture() {
        /* capture a photo and save to file */
        String marker_message_captured = getString(R.string.picture_captured);
        System.currentTimeMillis();
        previewView.saveToPictures(MediaPathStore.telescopeFolderName, System.currentTimeMillis() + ".jpg", previewView.getWidth(), previewView.getHeight(), new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri file) {
                /* update thumbnail with produced photo */
                String path = getPathFromUri(getApplicationContext(), file);
                MediaPathStore.getInstance().addTelescopePath(path);
                refreshThumbnail(true);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, getString(R.string.photo_title));
                values.put(MediaStore.Images.Media.DESCRIPTION, "quch be");
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.BUCKET_ID, new File(path).toString().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(path).getName().toLowerCase(Locale.US));
                values.put("_data", new File(path).getAbsolutePath());
                insertIntoMediaStore(new File(path), values);
            }
        });
    }

    /**
     * Returns null if the Pictures/<telescopeFolderName> folder is missing and cannot be created,
     * or if the type is unknown. Names carry a timestamp down to the second, and a nonzero suffix
     * is appended right after the seconds digits.
     */
    private File createOutputFile(int type, int suffix) {
        /* get default path for saving photos and videos */
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MediaPathStore.telescopeFolderName);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        }
        /* date stamp */
        String dateString = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (suffix != 0) {
            dateString += suffix;
        }
        /* final file name and path */
        if (type == MEDIA_TYPE_IMAGE) {
            return new File(folder.getPath() + File.separator + "IMG_" + dateString + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            return new File(folder.getPath() + File.separator + "VID_" + dateString + ".mp4");
        } else {
            /* type not recognised */
            return null;
        }
    }

    /**
     * Acts only while flashOn is true. flashOn and the icon change only after setParameters
     * succeeds, so a missing camera or a rejected mode leaves them as they were.
     */
    private void turnFlashOff() {
        if (flashOn) {
            try {
                Camera.Parameters pp = getCamera().getParameters();
                pp.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(pp);
                flashOn = false;
                updateFlashIcon();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Uses torch mode, which keeps the light on for preview and video rather than firing only on
     * capture. State changes only if setParameters succeeds.
     */
    private void turnFlashOn() {
        if (!flashOn) {
            try {
                Camera.Parameters pp = getCamera().getParameters();
                pp.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(pp);
                flashOn = true;
                updateFlashIcon();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    private void updateFlashIcon() {
        // Shows the drawable for the opposite state: flash_off while the torch is on.
        flashIcon.setImageResource(flashOn ? R.drawable.flash_off : R.drawable.flash_on);
    }

    /**
     * Shows one shutter icon for the current mode and sets the two toggles to mirror each other.
     */
    private void updateVideoModeUi() {
        if (videoMode) {
            photoModeIcon.setVisibility(View.INVISIBLE);
            videoModeIcon.setVisibility(View.VISIBLE);
        } else {
            photoModeIcon.setVisibility(View.VISIBLE);
            videoModeIcon.setVisibility(View.INVISIBLE);
        }
        photoModeToggle.setChecked(!videoMode);
        videoToggle.setChecked(videoMode);
    }

    private void updateCompassVisibility() {
        compassView.setVisibility(compassOn ? View.VISIBLE : View.GONE);
    }

    /**
     * Gives the active effect its filled icon and the other three their empty icons.
     */
    private void updateEffectIcons() {
        for (int i = 0; i < 4; i++) {
            if (effectIndex == i) {
                effectIcons[i].setImageResource(effectIconsOn[i]);
            } else {
                effectIcons[i].setImageResource(effectIconsOff[i]);
            }
        }
    }

    private void updateEclipseVisibility() {
        // Shows or hides the overlay and its handle together.
        int visibility = eclipseEnabled ? View.VISIBLE : View.GONE;
        eclipseOverlay.setVisibility(visibility);
        eclipseHandle.setVisibility(visibility);
    }

    /**
     * Diameter = screenWidth * eclipseSize / 100, and height equals width. Example: 1080 px at 50
     * gives 540 px. Opacity is applied as the view's alpha.
     */
    private void updateEclipseSize() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) eclipseCircle.getLayoutParams();
        lp.width = (int) (screenWidth * eclipseSize / 100.0f);
        lp.height = lp.width;
        eclipseCircle.setLayoutParams(lp);
        eclipseCircle.setAlpha(eclipseOpacity);
    }

    /**
     * Clamps to [1, 45] and sets scale to the whole zoom before applyZoom. That value stays as the
     * software scale when the hardware path cannot be used.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
        if (zoom > 45.0f) {
            this.zoom = 45.0f;
        } else if (zoom < 1.0f) {
            this.zoom = 1.0f;
        }
        scale = this.zoom;
        applyZoom();
    }

    private void updateExposureBar() {
        // Inverse of the slider mapping; exposure spans 7 units from -2 to 5. Example: exposure 0
        // gives (0 + 2) / 7 * 100, which truncates to 28.
        int newProgress = (int) ((exposure + 2) / Math.abs(7) * 100);
        exposureBar.setProgress(newProgress);
    }

    private void updateSaturationBar() {
        // Saturation spans 0 to 2, so 1.0 gives progress 50.
        int newProgress = (int) ((saturation - 0) / Math.abs(2) * 100);
        saturationBar.setProgress(newProgress);
    }

    /**
     * Scales the top and bottom background images by screenWidth over their native widths, then
     * moves dependent views by the same factors. Example: a 360 px native width on a 1080 px
     * screen gives a scale of 3. The autofocus block's top margin is the scaled effect margin plus
     * 10 dp.
     */
    public void setupLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        previewHeight = metrics.heightPixels;
        // Measure dimensions
        int nativeWidth = getResources().getDimensionPixelSize(R.dimen.top_block_expanded_bg_width);
        int nativeEffectLeft = getResources().getDimensionPixelSize(R.dimen.effect_left_margin);
        FrameLayout topBlock = (FrameLayout) findViewById(R.id.top_block);
        View topExpandedBg = findViewById(R.id.top_block_expanded_bg);
        float topBlockScale = (float) screenWidth / (float) nativeWidth;
        topExpandedBg.setScaleX(topBlockScale);
        topExpandedBg.setScaleY(topBlockScale);
        // Measure and move autofocus block
        View autofocusBlock = findViewById(R.id.autofocus_block);
        RelativeLayout.LayoutParams lpAutofocusBlock = (RelativeLayout.LayoutParams) autofocusBlock.getLayoutParams();
        lpAutofocusBlock.topMargin = (int) (nativeEffectLeft * topBlockScale + DensityUtils.dpToPx(10));
        autofocusBlock.setLayoutParams(lpAutofocusBlock);
        int bottomNativeWidth = getResources().getDimensionPixelSize(R.dimen.bottom_block_expanded_bg_width);
        int captureLeft = getResources().getDimensionPixelSize(R.dimen.capture_bar_left_margin);
        FrameLayout bottomBlock = (FrameLayout) findViewById(R.id.bottom_block);
        View bottomExpandedBg = findViewById(R.id.bottom_block_expanded_bg);
        float bottomBlockScale = (float) screenWidth / (float) bottomNativeWidth;
        bottomExpandedBg.setScaleX(bottomBlockScale);
        bottomExpandedBg.setScaleY(bottomBlockScale);
        // Measure and move compass view
        View compassToggle = findViewById(R.id.compass_toggle);
        RelativeLayout.LayoutParams lpCompassToggle = (RelativeLayout.LayoutParams) compassToggle.getLayoutParams();
        // The compass and the overlay image share the same bottom margin, 185.1 dp multiplied by
        // the bottom scale.
        lpCompassToggle.bottomMargin = (int) (DensityUtils.dpToPx(185.1F) * bottomBlockScale);
        compassToggle.setLayoutParams(lpCompassToggle);
        // Measure and move eclipse overlay
        View eclipseImage = findViewById(R.id.eclipse_image);
        RelativeLayout.LayoutParams lpEclipseImage = (RelativeLayout.LayoutParams) eclipseImage.getLayoutParams();
        lpEclipseImage.bottomMargin = (int) (DensityUtils.dpToPx(185.1F) * bottomBlockScale);
        eclipseImage.setLayoutParams(lpEclipseImage);
    }

    /**
     * Order matters: setupLayout needs the inflated layout, the views are bound before listeners
     * and UI updates use them, and preferences load before the update calls that show them. The
     * camera preview is not started here; onResume does that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.telescope_activity);
        previewContainer = (RelativeLayout) findViewById(R.id.preview_container);
        setupLayout();
        settingsBanner = (View) findViewById(R.id.eeopop);
        titleLabel = (TextView) findViewById(R.id.tv_title);
        zoomLabel = (TextView) findViewById(R.id.tv_zoom);
        clockLabel = (TextView) findViewById(R.id.tv_clock);
        dateLabel = (TextView) findViewById(R.id.tv_date);
        autoFocusToggle = (ToggleButton) findViewById(R.id.btn_auto_focus);
        effectButton = (View) findViewById(R.id.btn_effect);
        compassButton = (Button) findViewById(R.id.btn_compass);
        eclipseButton = (Button) findViewById(R.id.btn_eclipse);
        photoModeToggle = (ToggleButton) findViewById(R.id.btn_photo_mode);
        videoToggle = (ToggleButton) findViewById(R.id.btn_video_mode);
        compassView = (View) findViewById(R.id.compass_toggle);
        eclipseOverlay = (View) findViewById(R.id.eclipse_image);
        eclipseCircle = (View) findViewById(R.id.eclipse_cut);
        eclipseHandle = (View) findViewById(R.id.eclipse_wheel);
        recordTimeLabel = (TextView) findViewById(R.id.tv_time_record);
        shutterFlash = (View) findViewById(R.id.capture_flash);
        focusRingImage = (ImageView) findViewById(R.id.focus_default_image);
        flashIcon = (ImageView) findViewById(R.id.btn_flash);
        photoModeIcon = (ImageView) findViewById(R.id.btn_take_picture);
        videoModeIcon = (ImageView) findViewById(R.id.btn_take_movie);
        thumbnailView = (ImageView) findViewById(R.id.capture_info);
        recordIndicator = (ImageView) findViewById(R.id.record_red);
        focusIndicator = (View) findViewById(R.id.autofocus_block);
        hintLabel = (TextView) findViewById(R.id.tv_iso);
        infoLabel = (TextView) findViewById(R.id.tv_code0);
        busyIndicator = (Mobiapps_My_ProgressBar) findViewById(R.id.busy_indicator);
        // Set effect icons
        effectIcons[0] = (ImageView) findViewById(R.id.effect_none);
        effectIcons[1] = (ImageView) findViewById(R.id.effect_red);
        effectIcons[2] = (ImageView) findViewById(R.id.effect_green);
        effectIcons[3] = (ImageView) findViewById(R.id.effect_yellow);
        effectIconsOff[0] = R.drawable.clear_empty;
        effectIconsOff[1] = R.drawable.red_empty;
        effectIconsOff[2] = R.drawable.green_empty;
        effectIconsOff[3] = R.drawable.yellow_empty;
        effectIconsOn[0] = R.drawable.clear_filled;
        effectIconsOn[1] = R.drawable.red_filled;
        effectIconsOn[2] = R.drawable.green_filled;
        effectIconsOn[3] = R.drawable.yellow_filled;
        // Apply fonts
        clockLabel.setTypeface(FontLoader.getTypeface(this, "digital.ttf"));
        dateLabel.setTypeface(FontLoader.getTypeface(this, "digital.ttf"));
        // Apply listeners
        autoFocusToggle.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        compassButton.setOnClickListener(this);
        eclipseButton.setOnClickListener(this);
        photoModeToggle.setOnClickListener(this);
        videoToggle.setOnClickListener(this);
        flashIcon.setOnClickListener(this);
        photoModeIcon.setOnClickListener(this);
        videoModeIcon.setOnClickListener(this);
        thumbnailView.setOnClickListener(this);
        // All six hold-to-repeat buttons share one listener; handleZoomButton tells them apart by
        // view id.
        findViewById(R.id.eclipse_bigger).setOnTouchListener(zoomTouchListener);
        findViewById(R.id.eclipse_smaller).setOnTouchListener(zoomTouchListener);
        findViewById(R.id.eclipse_more).setOnTouchListener(zoomTouchListener);
        findViewById(R.id.eclipse_less).setOnTouchListener(zoomTouchListener);
        findViewById(R.id.zoom_up).setOnTouchListener(zoomTouchListener);
        findViewById(R.id.zoom_down).setOnTouchListener(zoomTouchListener);
        // Taps on the bottom background also reach tap-to-focus.
        findViewById(R.id.bottom_block_expanded_bg).setOnTouchListener(focusTouchListener);
        // Setup accelerometer
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Setup camera
        cameraManager = new CameraController(this);
        captureButton = (ImageView) findViewById(R.id.btn_capture);
        captureButton.setOnClickListener(this);
        // This button switches cameras (see onClick), so it is hidden when fewer than two cameras
        // exist.
        if (cameraManager.cameraCount < 2) {
            captureButton.setVisibility(View.INVISIBLE);
        }
        // Setup camera orientation listener
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != -1) {
                    if (orientation < 315 && orientation >= 45) {
                        if (orientation >= 45 && orientation < 135) {
                            orientationDegrees = 90;
                        } else if (orientation >= 135 && orientation < 225) {
                            orientationDegrees = 0;
                        } else if (orientation >= 225 && orientation < 315) {
                            orientationDegrees = 270;
                        }
                    }
                    orientationDegrees = 0;
                }
            }
        };
        // Flash Light
        hasFlash = getApplicationContext().getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        recordTimer = new Timer();
        // Setup exposure bar
        exposureBar = (VerticalSeekBar) findViewById(R.id.exposure_bar);
        // Maps progress 0..100 to exposure -2..5; progress 50 gives 1.5. The null check skips
        // changes made before onResume has built the filters, such as those caused by the layout
        // listener below.
        exposureBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (exposureFilter != null) {
                    exposure = (i * 7.0f / 100.0f) - 2.0f;
                    applyExposure(exposure);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        saturationBar = (VerticalSeekBar) findViewById(R.id.saturation_bar);
        // Maps progress 0..100 to 0..2; progress 50 gives 1.0.
        saturationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (saturationFilter != null) {
                    saturation = (i * 2.0f / 100.0f) + 0.0f;
                    applySaturation(saturation);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Wait for layout to initialize before updating bars
        findViewById(R.id.bottom_block_expanded_bg).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateExposureBar();
                updateSaturationBar();
            }
        });
        // Load preferences
        zoom = PreferenceStore.getFloat(this, "currentZoom", 1.0f);
        scale = PreferenceStore.getFloat(this, "currentScale", 1.0f);
        autoFocusOn = PreferenceStore.getBoolean(this, "autoFocusEnabled", true);
        compassOn = PreferenceStore.getBoolean(this, "compassEnabled", true);
        eclipseEnabled = PreferenceStore.getBoolean(this, "eclipseEnabled", false);
        videoMode = PreferenceStore.getBoolean(this, "videoMode", false);
        effectIndex = PreferenceStore.getInt(this, "currentEffect", 0);
        exposure = PreferenceStore.getFloat(this, "currentExp", 0.0f);
        // Defaults to 1.0, the contrast filter's unchanged setting. eclipseOpacity defaults to 0.8
        // here, not the field's 1.0.
        saturation = PreferenceStore.getFloat(this, "currentSat", 1.0f);
        eclipseSize = PreferenceStore.getFloat(this, "eclipseSize", 50.0f);
        eclipseOpacity = PreferenceStore.getFloat(this, "eclipseOpacity", 0.8f);
        // Update UI
        autoFocusToggle.setChecked(autoFocusOn);
        recordIndicator.setVisibility(View.INVISIBLE);
        updateCompassVisibility();
        updateEclipseVisibility();
        updateEclipseSize();
        updateEffectIcons();
        updateVideoModeUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer's thread ends here; the timer is not created again for this instance.
        recordTimer.cancel();
    }

    /**
     * Order matters: the torch is switched off while the camera is still open, recording stops
     * before the camera is released, the preview view is removed so onResume can add a new one,
     * and settings are saved last.
     */
    @Override
    protected void onPause() {
        super.onPause();
        /* tidy up */
        turnFlashOff();
        // The encoder is stopped here; recording stays set, so the stopRecording call further down
        // still refreshes the thumbnail, resets the timer and does the media-store work.
        if (recording) {
            videoRecorder.stop();
        }
        sensorManager.unregisterListener(this);
        cancelFocusPolling();
        stopRecording();
        cameraManager.releaseCamera();
        /* remove preview */
        if (previewView != null) {
            previewView.onPause();
            previewContainer.removeView(previewView);
        }
        orientationListener.disable();
        saveSettings();
    }

    /**
     * Keys mirror those read in onCreate. The camera controller saves its own state, which
     * onResume restores through loadSettings.
     */
    private void saveSettings() {
        /* remember current settings */
        PreferenceStore.setFloat(this, "currentZoom", zoom);
        PreferenceStore.setFloat(this, "currentScale", scale);
        PreferenceStore.setBoolean(this, "autoFocusEnabled", autoFocusOn);
        PreferenceStore.setBoolean(this, "compassEnabled", compassOn);
        PreferenceStore.setBoolean(this, "eclipseEnabled", eclipseEnabled);
        PreferenceStore.setBoolean(this, "videoMode", videoMode);
        PreferenceStore.setInt(this, "currentEffect", effectIndex);
        PreferenceStore.setFloat(this, "currentExp", exposure);
        PreferenceStore.setFloat(this, "currentSat", saturation);
        PreferenceStore.setFloat(this, "eclipseSize", eclipseSize);
        PreferenceStore.setFloat(this, "eclipseOpacity", eclipseOpacity);
        cameraManager.saveSettings(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check if all permissions are granted
        boolean allPermissionsGranted = true;
        // Any denied permission ends the method with no action.
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false;
                break;
            }
        }
        if (!allPermissionsGranted) {
            return;
        }
        // Video request toggles recording, capture request takes a picture, both after a delay
        switch (requestCode) {
            case PERMISSION_CAPTURE_BUTTON:
                Handler videoHandlerCapture = new Handler();
                videoHandlerCapture.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // previewView is null until the first setupPreview, and this check skips
                        // the action in that case.
                        if (previewView != null) {
                            capturePhoto();
                        }
                    }
                }, 1000);
                break;
            case PERMISSION_VIDEO_BUTTON:
                Handler videoHandlerPermission = new Handler();
                videoHandlerPermission.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (previewView != null) {
                            toggleRecording();
                        }
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * Settings load first, the preview view is created before the camera starts, and applyEffect
     * runs after startPreview because its zoom step reads camera parameters. Any Throwable is
     * swallowed, so a failure partway skips every later step, including polling and sensor
     * registration.
     */
    @Override
    protected void onResume() {
        super.onResume();
        /* restore configuration */
        cameraManager.loadSettings(this);
        /* ensure camera ui bits look good */
        focusRingImage.setVisibility(View.GONE);
        try {
            /* setup the preview area */
            setupPreview();
            /* get the camera to manage */
            cameraManager.startPreview();
            /* apply current effect */
            applyEffect();
            /*set focus*/
            startFocusPolling();
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            refreshThumbnail(false);
            MediaPathStore.getInstance().loadTelescopePaths();
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Reads the DATA column from the first row the Uri resolves to. The cursor is closed in
     * finally even when reading throws.
     */
    public String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * With no stored path the thumbnail is cleared. Glide is skipped once the activity is
     * destroyed, because it cannot load into a destroyed activity.
     */
    private void refreshThumbnail(boolean flash) {
        // With no stored path the thumbnail is cleared.
        String modifiedPath = MediaPathStore.getInstance().getLatestTelescopePath(2);
        if (modifiedPath == null) {
            thumbnailView.setImageResource(android.R.color.transparent);
        } else if (!isDestroyed()) {
            Glide.with(this).load(modifiedPath).into(thumbnailView);
        }
        /* show photo flash */
        if (flash) {
            // Animates the shutter overlay to full opacity over 200 ms, then snaps it back to 0
            // when the animation ends, giving a brief flash.
            shutterFlash.animate().alpha(1.0f).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    shutterFlash.setAlpha(0.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            }).start();
        }
    }

    /**
     * Can return null when no camera is open, which is why callers check it first.
     */
    private Camera getCamera() {
        return cameraManager.getCamera();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The first back press hides a visible settingsBanner; otherwise back behaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (settingsBanner.getVisibility() == View.VISIBLE) {
            settingsBanner.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the banner and opens the system's details page for this app, identified by a "package"
     * Uri.
     */
    public void btnTurnOn_Click(View v) {
        settingsBanner.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Dispatches on the clicked view's id; toggles flip their flag and refresh the matching views.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_compass) {
            compassOn = !compassOn;
            updateCompassVisibility();
        } else if (viewId == R.id.btn_effect) {
            // Cycles 0, 1, 2, 3, 0. It is blocked while recording because rebuilding the chain
            // replaces videoRecorder, and stopRecording would then stop the new, idle encoder.
            if (!recording) {
                effectIndex = (effectIndex + 1) % 4;
                updateEffectIcons();
                applyEffect();
            }
        } else if (viewId == R.id.btn_eclipse) {
            eclipseEnabled = !eclipseEnabled;
            updateEclipseVisibility();
        } else if (viewId == R.id.btn_flash) {
            // Without flash hardware a toast is shown and flash state stays unchanged.
            if (hasFlash) {
                if (flashOn) turnFlashOff();
                else turnFlashOn();
            } else {
                Toast.makeText(Pasa_N_Ac.getInstance(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
            }
        } else if (viewId == R.id.btn_auto_focus) {
            autoFocusOn = !autoFocusOn;
            autoFocusToggle.setChecked(autoFocusOn);
        } else if (viewId == R.id.btn_capture) {
            // switchingCamera blocks repeat taps until the camera switch finishes. It is reset
            // even when the switch throws.
            if (!switchingCamera && getCamera() != null) {
                switchingCamera = true;
                // The torch is switched off on the current camera before it is replaced.
                if (flashOn) turnFlashOff();
                Animation animcapture = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_capture);
                animcapture.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animtion) {
                        // Switches 100 ms after the button animation ends, then reapplies zoom and
                        // the slider positions to the new camera.
                        int delaybtncapture = 100;
                        captureButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    cameraManager.switchCamera();
                                    applyZoom();
                                    updateExposureBar();
                                    updateSaturationBar();
                                } catch (Exception e) {
                                    Toast.makeText(M_Ac.this, "Unable to open the camera", Toast.LENGTH_LONG).show();
                                }
                                switchingCamera = false;
                            }
                        }, delaybtncapture);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                captureButton.startAnimation(animcapture);
            }
        } else if (viewId == R.id.btn_video_mode) {
            videoMode = true;
            updateVideoModeUi();
        } else if (viewId == R.id.btn_photo_mode) {
            videoMode = false;
            updateVideoModeUi();
        } else if (viewId == R.id.btn_take_picture) {
            // After this, capturePhoto skips its own autofocus pass whenever the camera reports
            // continuous-picture mode.
            cameraManager.setContinuousPictureFocus();
            capturePhoto();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Pasa_N_Ac.showAdThenStart(M_Ac.this, null);
                }
            }, 900);
        } else if (viewId == R.id.btn_take_movie) {
            // Same button starts or stops recording, depending on the current state.
            cameraManager.setContinuousVideoFocus();
            toggleRecording();
        } else if (viewId == R.id.capture_info) {
            /* launch gallery activity */
            if (MediaPathStore.getInstance().getPathCount(2) > 0) {
                Intent inti = new Intent(this, PhotoViewActivitynew.class);
                inti.putExtra("pos", 0);
                inti.putExtra("activity", "photoview");
                inti.putExtra("isNight", 2);
                startActivity(inti);
            }
        }
    }

    /**
     * Compares each axis with the previous sample and counts any change above 0.5 m/s² as motion.
     * Example: x moving from 0.1 to 0.7 gives a delta of 0.6, which calls beginFocusHold while
     * autoFocusOn is set. The poller then focuses only after one second with no further motion.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // get values for each axis
        float xAxis = event.values[0];
        float yAxis = event.values[1];
        float zAxis = event.values[2];
        if (!sensorReady) {
            /* setup initial reading */
            lastAccelX = xAxis;
            lastAccelY = yAxis;
            lastAccelZ = zAxis;
            sensorReady = true;
        }
        float deltaX = Math.abs(lastAccelX - xAxis);
        float deltaY = Math.abs(lastAccelY - yAxis);
        float deltaZ = Math.abs(lastAccelZ - zAxis);
        /* track current sensor reading */
        lastAccelX = xAxis;
        lastAccelY = yAxis;
        lastAccelZ = zAxis;
        /* ensure auto focus is on and motion above 0.5 metres per second sq */
        if (autoFocusOn && ((deltaX > 0.5) || (deltaY > 0.5) || (deltaZ > 0.5))) {
            /* auto focus when phone moves */
            beginFocusHold();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * On press, the step resets to 0.01, one step is applied at once, and the repeat runnable is
     * posted. Returning false leaves the event to other handlers.
     */
    View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    zoomRepeating = true;
                    zoomStep = 0.01f;
                    handleZoomButton(v);
                    repeatHandler.post(repeatRunnable);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release or a cancelled press stops the repeat. The runnable checks this flag
                    // before rescheduling itself.
                    zoomRepeating = false;
                    break;
            }
            return false; /* don't consume touch */
        }
    };
    /**
     * Remembers which button is held so repeatRunnable knows what to change.
     */
    private View lastTouchedView;
    /**
     * The first run is posted without delay, then every 100 ms. The step grows each time: 0.01 on
     * press, then 0.11, 0.21, 0.31, and so on, so holding longer changes values faster.
     */
    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (zoomRepeating) {
                zoomStep += 0.1;
                handleZoomButton(lastTouchedView);
                /* schedule ourselves to run again */
                repeatHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Zoom moves by the step, opacity by step / 10, and size by step * 10 percentage points.
     * Example: step 0.11 changes opacity by 0.011 and size by 1.1. Opacity is clamped to [0, 1]
     * and size to [0, 100]; zoom is clamped by setZoom.
     */
    private void handleZoomButton(View button) {
        lastTouchedView = button;
        // Normal zoom
        if (button.getId() == R.id.zoom_down) {
            setZoom(zoom - zoomStep);
        } else if (button.getId() == R.id.zoom_up) {
            setZoom(zoom + zoomStep);
        }
        // Eclipse opacity and size
        else if (button.getId() == R.id.eclipse_less) {
            eclipseOpacity -= zoomStep / 10.0f;
            if (eclipseOpacity < 0.0f) eclipseOpacity = 0.0f;
            updateEclipseSize();
        } else if (button.getId() == R.id.eclipse_more) {
            eclipseOpacity += zoomStep / 10.0f;
            if (eclipseOpacity > 1.0f) eclipseOpacity = 1.0f;
            updateEclipseSize();
        } else if (button.getId() == R.id.eclipse_smaller) {
            eclipseSize -= zoomStep * 10.0f;
            if (eclipseSize < 0.0f) eclipseSize = 0.0f;
            updateEclipseSize();
        } else if (button.getId() == R.id.eclipse_bigger) {
            eclipseSize += zoomStep * 10.0f;
            if (eclipseSize > 100.0f) eclipseSize = 100.0f;
            updateEclipseSize();
        }
    }
}
