/*
 * Runs a full-screen camera screen that passes the legacy Camera preview through a GPUImage filter
 * chain, saves stills from that chain and records video through its encoder stage. Each capture is
 * registered with MediaStore and MediaPathStore. onCreate binds views, timer buttons and listeners
 * and creates the helpers; onResume builds a new GPUImageView, opens the camera through the inner
 * CameraController and picks one of four filter sets from the selected mode and filter buttons;
 * onPause stops any recording, the timers and the camera. Every filter set replaces videoEncoder,
 * brightnessFilter and brightnessAdjuster, so the recorder and exposure bar act on whatever chain
 * is on screen. The shutter waits out an optional countdown chosen in the timer row before
 * capturing.
 */
package com.pelnolia.hdcamera.thermalold;

import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.BoolIds;
import app.ui.DrawableIds;
import app.ui.LayoutIds;
import app.ui.ViewIdRes;

import com.bumptech.glide.Glide;
import com.pelnolia.hdcamera.PhotoViewActivitynew;
import com.pelnolia.hdcamera.adhelper.Pasa_N_Ac;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.camera.CameraHelper;
import camera.FilterAdjuster;
import app.camera.MediaPathStore;
import filters.VideoEncoder;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Acts as the listener for all three seek bars and for most buttons; onClick and onProgressChanged
 * pick their action from the view id.
 */
public class MainActivityOldWala extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * The group currently set on gpuImageView; each applyFilterSet method replaces it with a new
     * group.
     */
    private GPUImageFilter filterChain;
    private GPUImageView gpuImageView;
    /**
     * Always the last stage of the current chain, so it sees frames after every colour filter;
     * replaced on each filter-set change, and toggleVideoRecording starts and stops whichever
     * instance is current.
     */
    private VideoEncoder videoEncoder;
    private GPUImageBrightnessFilter brightnessFilter;
    private GPUImageContrastFilter contrastFilter;
    /**
     * Wrap the live brightness and contrast filters so seek bar progress can be mapped onto them;
     * contrastAdjuster is only assigned by applyFilterSetA and stays null until that set has been
     * applied once.
     */
    private FilterAdjuster brightnessAdjuster;
    private FilterAdjuster contrastAdjuster;

    private ImageView modeIndicator;
    private ImageView modeButtonC;
    private ImageView filterButtonA;
    private ImageView modeButtonB;
    private ImageView modeButtonA;
    private View previewOverlay;
    /**
     * Chooses between set A (true) and set B (false) whenever mode C is active; written only by
     * the two filter buttons.
     */
    private boolean useFilterSetA = true;
    private ImageView filterButtonB;
    private RelativeLayout previewContainer;
    private View previewView;
    private TextView zoomLabel;
    private ImageView resetButton;
    private ImageView videoModeToggle;
    private SeekBar exposureSeekBar;
    private SeekBar zoomSeekBar;
    /**
     * Read once in onCreate from the FEATURE_CAMERA_FLASH system feature; when false the flash
     * button only shows a toast.
     */
    private boolean hasFlash = false;
    private TextView timerText;
    private View zoomPanel;
    private SeekBar brightnessSeekBar;
    /**
     * Mirrors the torch state; turnFlashOn and turnFlashOff check it so they only touch the camera
     * parameters on a real change.
     */
    private boolean flashOn = false;
    private ImageView flashButton;
    private View flashOverlay;
    /**
     * The Y of previewView captured at the first global layout; stays 0 until then, and
     * positionViews uses it as the base for vertical offsets and as the sign that the first layout
     * has happened.
     */
    private float previewTop = 0;
    private View topControls;
    private ImageView switchCameraButton;
    private ImageView recordButton;
    private View menuPanel;
   /**
    * Checked together with a single pointer before tap-to-focus is handled; set to true on every
    * ACTION_UP.
    */
   private  boolean touchReady = true;
    private LinearLayout timerButtonRow;
    private CameraHelper cameraHelper;
    private CameraController cameraController;

    private TextView countdownText;
    /**
     * Delay in seconds chosen in the timer row; 0 means the shutter captures at once.
     */
    private int countdownSeconds = 0 ;
    /**
     * Both timers are created in onCreate and cancelled in onDestroy; their tasks run on the timer
     * threads and post view updates through runOnUiThread.
     */
    private Timer countdownTimer, recordTimer ;
    /**
     * A non-null countdownTask means a countdown is running; onClick reads this to ignore the mode
     * toggle and camera switch meanwhile.
     */
    private TimerTask countdownTask, recordTimerTask;
    private int countdownRemaining = 0;
    private TextView recordTimeText;
    /**
     * Incremented on the record timer thread, read by the UI runnable and reset to 0 by
     * stopRecordTimer.
     */
    private long elapsedSeconds = 0 ;
    /**
     * Posts the focus-indicator hide and the delayed thumbnail refresh; all its pending posts are
     * dropped in onDestroy.
     */
    private Handler uiHandler = new Handler();
    private ImageView focusIndicator;
    /**
     * Posted 1 s after a focus attempt ends and removed before a new one starts, so an earlier
     * hide cannot cut short the next indicator.
     */
    private Runnable hideFocusTask = new Runnable() {
        @Override
        public void run() {
            focusIndicator.setVisibility(View.GONE);
        }
    };
    private ImageView recordDot;
    private ImageView timerRowToggle;
    private ImageView thumbnailView;
    private long startTimeMillis;
    /**
     * Hidden by the back key and by btnTurnOn_Click.
     */
    private View permissionPanel;

    /**
     * Capture image from camera preview.
     */
    private void capturePhoto() {

        // The volume keys call capturePhoto directly, so they skip both the countdown and the
        // record-mode check in onCaptureClicked.
        takePhoto();

    }

    /**
     * GPUImageView renders the filtered frame at the view's current width and height and saves it
     * under the thermal folder; the callback then turns the returned Uri into a path, records it,
     * refreshes the thumbnail with the flash effect and inserts a MediaStore row.
     */
    private void takePhoto() {
        // The pattern gives a 15-character name with one-second resolution, so two shots within
        // the same second produce the same file name.
        String currentDateTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        gpuImageView.saveToPictures(MediaPathStore.thermalFolderName, currentDateTime + ".jpg", gpuImageView.getWidth(), gpuImageView.getHeight(), new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri) {
                // The resolved path feeds MediaPathStore and both the bucket name and DATA values
                // below, so those steps depend on the query returning a row.
                String path = getRealPathFromUri(getApplicationContext(), uri);
                MediaPathStore.getInstance().addThermalPath(path);
                refreshThumbnail(true);

                // Failures here are only printed; the saved file, the stored path and the
                // thumbnail were already updated above, so they are not rolled back.
                try {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, MediaPathStore.thermalFolderName);
                    values.put(MediaStore.Images.Media.DESCRIPTION, MediaPathStore.thermalFolderName);
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    // The bucket id is the hash code of the lower-cased Uri string.
                    values.put(MediaStore.Images.ImageColumns.BUCKET_ID, uri.toString().toLowerCase(Locale.US).hashCode());
                    values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, new File(path).getName().toLowerCase(Locale.US));
                    values.put(MediaStore.Images.Media.DATA, new File(path).getAbsolutePath());
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    addToGallery(new File(path), values);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing unless the torch is on and a camera is open; flashOn is cleared only after
     * setParameters succeeds, so an exception leaves it true.
     */
    private void turnFlashOff() {

        try {
            if (flashOn && cameraController.camera != null) {
                Camera.Parameters p = cameraController.camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                cameraController.camera.setParameters(p);
                flashOn = false;
                updateFlashIcon();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateFlashIcon() {
        // The selected state picks which flash icon the button shows.
        flashButton.setSelected(flashOn);
    }

    private void turnFlashOn() {
        try {
            if (!flashOn && cameraController.camera != null) {
                Camera.Parameters p = cameraController.camera.getParameters();
                // Torch mode keeps the LED lit continuously rather than firing once per shot.
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cameraController.camera.setParameters(p);
                flashOn = true;
                updateFlashIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToGallery(File file, ContentValues values) {
    }

    /**
     * Record mode is detected from the record button's visibility, which showRecordMode and
     * showPhotoMode set; the countdown also lands here when it reaches zero.
     */
    private void onCaptureClicked() {


        if (recordButton.getVisibility() == View.VISIBLE) {
            toggleVideoRecording();
        } else {
            // capture photo
            capturePhoto();
        }

    }

    /**
     * While not recording, a press during a countdown cancels it and captures at once, and a press
     * with a delay set starts the countdown and returns; while recording the press goes straight
     * to toggleVideoRecording, which stops it. Example: with a 3 s delay the first press starts
     * the countdown, and a second press before it ends cancels it and shoots immediately.
     */
    private void onShutterClicked() {

        if (!recording) {
            if (countdownTask != null) {
                stopCountdown();
            } else if (countdownSeconds > 0) {
                startCountdown();
                return;
            }
        }
        onCaptureClicked();
    }

    /**
     * Shows the shutter, hides the record button so onCaptureClicked takes the photo path, and
     * switches the camera to continuous picture focus.
     */
    private void showPhotoMode() {
        shutterButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.INVISIBLE);
        cameraController.enableContinuousFocus();
        timerText.setVisibility(View.GONE);
    }

    /**
     * Shows the record button so onCaptureClicked starts or stops video, and switches the camera
     * to continuous video focus.
     */
    private void showRecordMode() {
        shutterButton.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        cameraController.enableContinuousVideoFocus();
        timerText.setVisibility(View.VISIBLE);
    }

    private ImageView shutterButton;



    /**
     * Runs from the one-shot global layout listener, once views have measured sizes. Either
     * centres the preview horizontally or scales it to the width of the preview frame drawable,
     * then stacks the timer row and top controls above it and centres the zoom panel and overlay
     * vertically in the space the preview leaves.
     */
    private void positionViews() {


        View mainLayout = findViewById(ViewIdRes.main_layout);

        if (getResources().getBoolean(BoolIds.center_preview)) {
            previewView.setX((screenWidth - previewView.getWidth()) / 2);
        } else {
            // The bitmap is decoded only to read the frame's pixel width and height.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.preview_frame);

            if (screenWidth != bitmap.getWidth()) {
                float imageOriginalWidth = bitmap.getWidth();
                // Example: screen 1080 px, frame 720 x 960: rate 1.5, scaled height 1440, dy 480,
                // half of it 240.
                float rate = screenWidth / imageOriginalWidth;
                previewView.setScaleX(rate);
                previewView.setScaleY(rate);
                float scaledHeight = bitmap.getHeight() * rate;
                float dy = scaledHeight - bitmap.getHeight();
                float deltaHeightPx = Math.abs(dy / 2);
                // Scaling happens about the view's centre, so a wider screen grows the preview by
                // half the extra height upwards; the offset becomes negative (-240 in the example)
                // to shift it up by that amount, and positive when it shrinks.
                deltaHeightPx = screenWidth > bitmap.getWidth() ? -deltaHeightPx : deltaHeightPx;
                // Integer division; in the example (1080 - 720) / 2 gives X 180.
                previewView.setX((screenWidth - bitmap.getWidth()) / 2);
                previewView.setY(previewTop + deltaHeightPx);

                // The timer row and top controls are stacked above the preview in order, so the row
                // has to be placed before topControls reads its Y.
                timerButtonRow.setY(previewView.getY() - timerButtonRow.getHeight() + deltaHeightPx);

                topControls.setY(timerButtonRow.getY() - topControls.getHeight() - dpToPx(8));

            } else {
                previewView.setX(0);
            }
        }



        // Left edge at minus half the width plus 32 dp puts the zoom panel's centre 32 dp from the
        // left edge.
        zoomPanel.setX(-zoomPanel.getWidth() / 2 + dpToPx(32));
        zoomPanel.setY((screenHeight - zoomPanel.getHeight() - previewView.getHeight()) / 2);

        // Mirror of the zoom panel: the overlay's centre lands 32 dp from the right edge of the
        // main layout.
        previewOverlay.setX(mainLayout.getWidth() - previewOverlay.getWidth() / 2 - dpToPx(32));
        previewOverlay.setY((screenHeight - previewOverlay.getHeight() - previewView.getHeight()) / 2);

        // After the first positioning, a hidden timer row is set to GONE so it no longer takes up
        // layout space.
        if (timerButtonRow.getVisibility() == View.INVISIBLE && previewTop > 0) {
            timerButtonRow.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before setupTimerButtons and bindListeners, which use these fields; onCreate keeps
     * that order.
     */
    private void bindViews() {


        modeIndicator = findViewById(ViewIdRes.mode_indicator);
        menuPanel = findViewById(ViewIdRes.menu_panel);
        modeButtonA = findViewById(ViewIdRes.mode_button_a);
        modeButtonB = findViewById(ViewIdRes.mode_button_b);
        modeButtonC = findViewById(ViewIdRes.mode_button_c);
        permissionPanel = findViewById(ViewIdRes.permission_panel);
        recordTimeText = findViewById(ViewIdRes.record_time_text);
        countdownText = findViewById(ViewIdRes.countdown_text);
        timerText = findViewById(ViewIdRes.timer_text);
        flashOverlay = findViewById(ViewIdRes.zoom_label_container);
        previewContainer = findViewById(ViewIdRes.preview_container);
        previewOverlay = findViewById(ViewIdRes.preview_overlay);
        focusIndicator = findViewById(ViewIdRes.focus_indicator);
        flashButton = findViewById(ViewIdRes.flash_button);
        filterButtonA = findViewById(ViewIdRes.filter_button_a);
        shutterButton = findViewById(ViewIdRes.shutter_button);
        recordButton = findViewById(ViewIdRes.record_button);
        filterButtonB = findViewById(ViewIdRes.filter_button_b);
        videoModeToggle = findViewById(ViewIdRes.flash_toggle);
        thumbnailView = findViewById(ViewIdRes.thumbnail_view);
        resetButton = findViewById(ViewIdRes.reset_button);
        recordDot = findViewById(ViewIdRes.record_dot);
        timerRowToggle = findViewById(ViewIdRes.controls_toggle);
        timerButtonRow = findViewById(ViewIdRes.mode_button_row);
        previewView = findViewById(ViewIdRes.preview_view);
        zoomSeekBar = findViewById(ViewIdRes.zoom_seek_bar);
        topControls = findViewById(ViewIdRes.top_controls);
        zoomPanel = findViewById(ViewIdRes.zoom_panel);
        zoomLabel = findViewById(ViewIdRes.zoom_label);
        exposureSeekBar = findViewById(ViewIdRes.exposure_seek_bar);
        brightnessSeekBar = findViewById(ViewIdRes.brightness_seek_bar);
        switchCameraButton = findViewById(ViewIdRes.switch_camera_button);
    }

    /**
     * Puts the selection back on mode C, closes the menu, and syncs both filter buttons to
     * useFilterSetA.
     */
    private void resetModeButtons() {

        modeButtonA.setSelected(false);
        modeButtonB.setSelected(false);
        modeButtonC.setSelected(true);
        menuPanel.setVisibility(View.INVISIBLE);
        modeIndicator.setImageResource(DrawableIds.mode_c_indicator);
        filterButtonA.setSelected(useFilterSetA);
        filterButtonB.setSelected(!useFilterSetA);
    }

    /**
     * Glide loads the newest stored thermal path into the thumbnail without blocking; when no path
     * exists the thumbnail is left as it is. The flash effect still runs when asked for, even
     * without a path.
     */
    private void refreshThumbnail(final boolean animate) {

        String latestImage = MediaPathStore.getInstance().getLatestThermalPath(1);
        if (latestImage != null) {

            Glide.with(this)
                    .load(latestImage)
                    .into(thumbnailView);
        }

        if (animate) {
            // Fades the overlay up to full opacity over 200 ms and then snaps it back to
            // transparent, which gives a brief white-out flash.
            flashOverlay.animate().alpha(1f).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    flashOverlay.setAlpha(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }
    }

    /**
     * Builds the path under the public Pictures directory inside the thermal folder, creating that
     * folder if needed; only a File object is returned, nothing is written. Returns null when the
     * folder cannot be created or the type is neither 1 nor 2.
     */
    private File createMediaFile( int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MediaPathStore.thermalFolderName);

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        File file;

        // Create a media file name; type 1 is an image, type 2 a video
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (type == 1) {
            file = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg");
        } else if (type == 2) {
            file = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".mp4");
        } else {
            return null;
        }

        return file;
    }

    /**
     * Registers the activity as the shared listener; filterButtonA starts selected to match
     * useFilterSetA's initial true.
     */
    private void bindListeners() {
        zoomSeekBar.setOnSeekBarChangeListener(this);
        resetButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        filterButtonA.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        filterButtonB.setOnClickListener(this);
        videoModeToggle.setOnClickListener(this);
        thumbnailView.setOnClickListener(this);
        filterButtonA.setSelected(true);
        timerRowToggle.setOnClickListener(this);
        exposureSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        switchCameraButton.setOnClickListener(this);

        // Enabled in onResume when the sensor can report orientation and disabled in onPause.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation == ORIENTATION_UNKNOWN) return;
                if (rotation < 315 && rotation >= 45) {
                    if (rotation >= 45 && rotation < 135) {
                        orientationDegrees = 90;
                    } else if (rotation >= 135 && rotation < 225) {
                        orientationDegrees = 0;
                    } else if (rotation >= 225 && rotation < 315) {
                        orientationDegrees = 270;
                    }
                }
                orientationDegrees = 0;
            }
        };

        // Removes itself before doing any work, so positioning happens only on the first layout
        // pass; previewTop is captured only while it is still 0.
        previewOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                previewOverlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (previewTop == 0) {
                    previewTop = previewView.getY();
                }
                positionViews();
            }
        });

        findViewById(ViewIdRes.menu_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the menu between visible and invisible, so the menu keeps its layout
                // space when closed.
                menuPanel.setVisibility(menuPanel.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

            }
        });

        // Mode A clears both filter buttons and applies set D; onResume and the reset button use
        // the same mapping.
        modeButtonA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                modeButtonA.setSelected(true);
                modeButtonB.setSelected(false);
                modeButtonC.setSelected(false);
                filterButtonA.setSelected(false);
                filterButtonB.setSelected(false);
                menuPanel.setVisibility(View.INVISIBLE);
                modeIndicator.setImageResource(DrawableIds.mode_a_indicator);

                applyFilterSetD(false);

            }
        });
        // Mode B clears both filter buttons and applies set C; onResume and reset treat "neither A
        // nor C selected" the same way.
        modeButtonB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                modeButtonA.setSelected(false);
                modeButtonB.setSelected(true);
                modeButtonC.setSelected(false);
                filterButtonA.setSelected(false);
                filterButtonB.setSelected(false);
                menuPanel.setVisibility(View.INVISIBLE);
                modeIndicator.setImageResource(DrawableIds.mode_b_indicator);
                applyFilterSetC(false);
            }
        });
        modeButtonC.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Reselects mode C, then rebuilds the colour chain chosen by useFilterSetA: set A
                // when true, set B when false.
                resetModeButtons();
                if (useFilterSetA) {
                    applyFilterSetA(true);
                } else {
                    applyFilterSetB(true);
                }
            }
        });
    }

    /**
     * Tags the row's children 1..n so one shared click handler can find which delay was chosen;
     * the first child starts selected to match countdownSeconds being 0. Example: tapping the
     * third child (tag 3) sets a 10 s delay.
     */
    private void setupTimerButtons() {

        timerButtonRow.getChildAt(0).setSelected(true);

        for (int i = 0; i < timerButtonRow.getChildCount(); i++) {
            View child = timerButtonRow.getChildAt(i);
            child.setTag(i + 1);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < timerButtonRow.getChildCount(); i++) {
                        timerButtonRow.getChildAt(i).setSelected(false);
                    }
                    v.setSelected(true);

                    // Tags above 7 match no case and leave the previous delay unchanged.
                    switch ((int) v.getTag()) {
                        case 1:
                            countdownSeconds = 0;
                            break;
                        case 2:
                            countdownSeconds = 3;
                            break;
                        case 3:
                            countdownSeconds = 10;
                            break;
                        case 4:
                            countdownSeconds = 15;
                            break;
                        case 5:
                            countdownSeconds = 20;
                            break;
                        case 6:
                            countdownSeconds = 25;
                            break;
                        case 7:
                            countdownSeconds = 30;
                            break;
                    }
                }
            });

        }
    }

    /**
     * Stopping finalises the encoder, registers the file, refreshes the thumbnail now with the
     * flash and again 1 s later without it, then restores every control disabled at start and
     * inserts a MediaStore video row. Starting creates the .mp4 path, starts the encoder and locks
     * the controls.
     */
    private void toggleVideoRecording() {

        if (recording) {

            recording = false;
            videoEncoder.stop();


            // videoFile still holds the path set when recording started, since the same field
            // carries it from the start press to the stop press.
            MediaPathStore.getInstance().addThermalFile(videoFile);

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshThumbnail(false);
                }
            }, 1000);

            refreshThumbnail(true);



            stopRecordTimer();
            resetButton.setVisibility(View.VISIBLE);
            thumbnailView.setEnabled(true);
            filterButtonA.setEnabled(true);
            filterButtonB.setEnabled(true);
            videoModeToggle.setEnabled(true);
            switchCameraButton.setEnabled(true);
            modeButtonA.setEnabled(true);
            modeButtonB.setEnabled(true);
            modeButtonC.setEnabled(true);
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.TITLE, MediaPathStore.thermalFolderName);
                values.put(MediaStore.Video.Media.DESCRIPTION, MediaPathStore.thermalFolderName);
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Video.VideoColumns.BUCKET_ID, videoFile.toString().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, videoFile.getName().toLowerCase(Locale.US));
                values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // Type 2 creates an .mp4 path. A null result means the folder could not be made, and
            // the recording flag stays unset, so the next press tries again.
            videoFile = createMediaFile( 2);
            if (videoFile != null) {
                recording = true;
                // The encoder output size is the full screen size read in onCreate.
                videoEncoder.start(videoFile.getAbsolutePath(), screenWidth, screenHeight);

                // The filter buttons, mode buttons and reset button are the only clicks that swap
                // the filter chain, and they are disabled or hidden here, so the videoEncoder
                // being recorded into is not replaced mid-recording.
                resetButton.setVisibility(View.GONE);
                thumbnailView.setEnabled(false);
                filterButtonA.setEnabled(false);
                filterButtonB.setEnabled(false);
                videoModeToggle.setEnabled(false);
                switchCameraButton.setEnabled(false);
                modeButtonA.setEnabled(false);
                modeButtonB.setEnabled(false);
                modeButtonC.setEnabled(false);

                startRecordTimer();

            } else {

                Toast.makeText(MainActivityOldWala.this, "Can't crate file for record.", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Order is brightness, contrast, then encoder, so recordings include both seek bar
     * adjustments. Set A alone shows previewOverlay. New filters start at neutral levels, so
     * earlier seek bar positions are not carried over until a bar is moved again.
     */
    private void applyFilterSetA(boolean restart) {

        previewOverlay.setVisibility(View.VISIBLE);
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(brightnessFilter = new GPUImageBrightnessFilter(0.0f));


        filters.add(contrastFilter = new GPUImageContrastFilter(1.0f)); // Contrast

        filters.add(videoEncoder = new VideoEncoder());
        contrastAdjuster = new FilterAdjuster(contrastFilter);
        brightnessAdjuster = new FilterAdjuster(brightnessFilter);

        filterChain = new GPUImageFilterGroup(filters);
        gpuImageView.setFilter(filterChain);
    }

    /**
     * Monochrome tint, then adjustable brightness, then saturation at 1.0, then encoder;
     * contrastAdjuster keeps whatever it held before.
     */
    private void applyFilterSetB(boolean restart) {

        previewOverlay.setVisibility(View.GONE);
        List<GPUImageFilter> filters = new LinkedList<>();

        filters.add(new GPUImageMonochromeFilter(1f, new float[] { 0, 1, 0, 1 }));
        filters.add(brightnessFilter = new GPUImageBrightnessFilter(0.0f));
        filters.add(new GPUImageSaturationFilter(1.0f));
        filters.add(videoEncoder = new VideoEncoder());
        brightnessAdjuster = new FilterAdjuster(brightnessFilter);

        filterChain = new GPUImageFilterGroup(filters);
        gpuImageView.setFilter(filterChain);
    }

    /**
     * Grayscale, then a fixed contrast filter that no adjuster wraps, then adjustable brightness,
     * saturation and the encoder.
     */
    private void applyFilterSetC(boolean restart) {

        previewOverlay.setVisibility(View.GONE);

        List<GPUImageFilter> filters = new LinkedList<>();

        filters.add(new GPUImageGrayscaleFilter()); // Grayscale

        filters.add(new GPUImageContrastFilter(1.0f)); // Contrast

        filters.add(brightnessFilter = new GPUImageBrightnessFilter(0.0f));

        filters.add(new GPUImageSaturationFilter(1.0f));
        filters.add(videoEncoder = new VideoEncoder());
        brightnessAdjuster = new FilterAdjuster(brightnessFilter);

        filterChain = new GPUImageFilterGroup(filters);
        gpuImageView.setFilter(filterChain);
    }

    /**
     * Same as set C without the contrast stage: grayscale, adjustable brightness, saturation and
     * the encoder.
     */
    private void applyFilterSetD(boolean restart) {
        previewOverlay.setVisibility(View.GONE);
        List<GPUImageFilter> filters = new LinkedList<>();

        filters.add(new GPUImageGrayscaleFilter()); // Grayscale
        filters.add(brightnessFilter = new GPUImageBrightnessFilter(0.0f));

        filters.add(new GPUImageSaturationFilter(1.0f));
        filters.add(videoEncoder = new VideoEncoder());
        brightnessAdjuster = new FilterAdjuster(brightnessFilter);

        filterChain = new GPUImageFilterGroup(filters);
        gpuImageView.setFilter(filterChain);
    }


    /**
     * Cancels any previous task so only one ticks; the first tick is 1 s after start and then
     * every 1 s. Example: elapsedSeconds 125 gives hours 0, mins 2, secs 5 and shows "02:05". The
     * dot flips visibility on each tick, so it blinks once every two seconds.
     */
    void startRecordTimer() {
        timerText.setVisibility(View.VISIBLE);
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
        }
        recordTimerTask = new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long hours = elapsedSeconds / 3600;
                        long mins = (elapsedSeconds - (hours * 3600)) / 60;
                        long secs = elapsedSeconds - ((hours * 3600) + (mins * 60));

                        String strMins = mins < 10 ? String.format(Locale.US, "0%d", mins) : String.valueOf(mins);
                        String strSecs = secs < 10 ? String.format(Locale.US, "0%d", secs) : String.valueOf(secs);

                        if (hours == 0)
                            recordTimeText.setText(strMins + ":" + strSecs);
                        else
                            recordTimeText.setText(hours + strMins + ":" + strSecs);

                        if (recordDot.getVisibility() != View.VISIBLE)
                            recordDot.setVisibility(View.VISIBLE);
                        else
                            recordDot.setVisibility(View.GONE);
                    }
                });
            }
        };

        recordTimer.schedule(recordTimerTask, 1000, 1000);

    }

    /**
     * Setting countdownTask to null is what tells onShutterClicked and onClick that no countdown
     * is running.
     */
    void stopCountdown() {
        if (countdownTask != null) {
            countdownText.setText("00:00");
            countdownText.setVisibility(View.GONE);
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * Acts only while a task exists; zeroing elapsedSeconds makes the next recording count from 0.
     */
    void stopRecordTimer() {

        if (recordTimerTask != null) {
            elapsedSeconds = 0;
            timerText.setText("00:00:00");
            recordDot.setVisibility(View.GONE);
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
    }
    /**
     * Centres the indicator on the touch point, switches the camera to FOCUS_MODE_AUTO, which
     * autoFocus needs, and starts a focus run. When it finishes, the continuous focus mode for the
     * current photo or record mode is restored and the indicator is hidden after 1 s.
     */
    void focusAtPoint(MotionEvent event) {

        if (cameraController == null || cameraController.camera == null) {
            return;
        }
        // Drops a pending hide from an earlier tap so the new indicator stays for its full second.
        uiHandler.removeCallbacks(hideFocusTask);
        focusIndicator.setX(event.getX() - focusIndicator.getWidth() / 2);
        focusIndicator.setY(event.getY() - focusIndicator.getHeight() / 2);
        focusIndicator.setImageResource(DrawableIds.focus_active);
        focusIndicator.setVisibility(View.VISIBLE);

        try {
            Camera camera = cameraController.camera;
            camera.cancelAutoFocus();
            Camera.Parameters parameters = camera.getParameters();

            if (!parameters.getFocusMode().contentEquals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.cancelAutoFocus();

            camera.setParameters(parameters);
            // The preview is restarted after the parameters are applied, before autoFocus is
            // requested.
            camera.startPreview();


            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {

                    // Reapplying the mode also takes focus out of AUTO and back into the matching
                    // continuous mode.
                    if (videoModeToggle.isSelected())
                        showRecordMode();
                    else
                        showPhotoMode();

                    focusIndicator.setImageResource(DrawableIds.focus_done);
                    uiHandler.postDelayed(hideFocusTask, 1000);
                }
            });

        } catch (Exception e) {
            // On failure the indicator still shows the done state and is hidden after 1 s, so it
            // cannot stay on screen.
            e.printStackTrace();
            focusIndicator.setImageResource(DrawableIds.focus_done);
            uiHandler.postDelayed(hideFocusTask, 1000);
        }


    }

    /**
     * True between the start and stop presses; read by the shutter logic and by onPause.
     */
    private boolean recording = false;
    /**
     * Filled once by readScreenSize in onCreate; used for layout and as the video output size.
     */
    private int screenWidth;
    private int screenHeight;
    private int orientationDegrees = 0 ;
    private OrientationEventListener orientationListener;
    File videoFile;

    /**
     * Converts using the horizontal dpi over the 160 dpi baseline. Example: xdpi 320 turns 8 dp
     * into 16 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Queries the DATA column for the Uri and returns it from the first row; the finally block
     * closes the cursor whether the read succeeds or throws.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj,
                    null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A new GPUImageView is made on each resume and inserted at index 0, behind the container's
     * other children; onPause removes it again.
     */
    void setupPreview() {
        gpuImageView = new GPUImageView(this);
        previewContainer.addView(gpuImageView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));
        gpuImageView.setOnTouchListener(new View.OnTouchListener() {

            float downX, downY;
            // A finger may move up to 200 px on each axis and still count as a tap. Example: down
            // at (100,100), up at (250,180) gives dx 150, dy 80, so it is a tap.
            int touchSlop = 200;

            private boolean isTap(float upX, float dwnX, float upY, float dwnY) {
                float dx = Math.abs(upX - dwnX);
                float dy = Math.abs(upY - dwnY);
                return !(dx > touchSlop || dy > touchSlop);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Without an open camera the event is left unconsumed.
                if (cameraController == null || cameraController.camera == null) {
                    return false;
                }

                if (event.getPointerCount() == 1 && touchReady) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            downY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            if (isTap(event.getX(), downX, event.getY(), downY)) {
                                focusAtPoint(event);
                            }
                            break;
                    }

                }

                if (event.getAction() == MotionEvent.ACTION_UP)
                    touchReady = true;

                // Every other event is consumed, so touches on the preview do not reach views
                // behind it.
                return true;
            }
        });
    }

    /**
     * Reads the default display's metrics; these are pixel sizes.
     */
    public void readScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The exposure bar drives the brightness filter level, the zoom bar camera zoom, and the
        // brightness bar the contrast filter level.
        if (seekBar.getId() == ViewIdRes.exposure_seek_bar) {
            // The adjuster is null before any filter set has been built, so early progress changes
            // are ignored.
            if (brightnessAdjuster == null) {
                return;
            }
            brightnessAdjuster.adjust(progress);
        } else if (seekBar.getId() == ViewIdRes.zoom_seek_bar) {
            try {
                // Progress is used directly as a zoom index; onResume sets the bar's maximum to
                // getMaxZoom, keeping it within the ratio list.
                Camera.Parameters p = cameraController.camera.getParameters();
                p.setZoom(progress);
                cameraController.camera.setParameters(p);
                // The zoom label is derived from the device's zoom ratio at the current index,
                // divided by 100 and shown with one decimal place.
                float zoomRatio = p.getZoomRatios().get(progress) / 100.0f;
                zoomLabel.setText(String.format(Locale.US, "x %.1f", zoomRatio));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Stays null until set A has been applied once, and then keeps pointing at set A's
            // contrast filter.
            if (contrastAdjuster == null) {
                return;
            }
            contrastAdjuster.adjust(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Shows the full delay at once, then each tick, starting 1 s later, takes one off. The tick
     * that finds 0 stops the countdown and captures. Example: with 3 s the text goes 00:03, 00:02,
     * 00:01, 00:00, and the capture happens on the fourth tick, about 4 s after the press.
     */
    void startCountdown() {


        countdownText.setVisibility(View.VISIBLE);
        countdownRemaining = countdownSeconds;
        countdownText.setText(String.format(Locale.US, "00:%02d", countdownRemaining));

        if (countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countdownRemaining > 0) {
                            countdownRemaining--;
                            countdownText.setText(String.format(Locale.US, "00:%02d", countdownRemaining));
                        } else {
                            stopCountdown();
                            onCaptureClicked();
                        }

                    }
                });

            }
        };
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    /**
     * Hides the permission panel and opens the system settings details page for this app's
     * package.
     */
    public void btnTurnOn_Click(View view) {
        permissionPanel.setVisibility(View.GONE);
        Intent appSettingsIntent = new Intent();
        appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appSettingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(appSettingsIntent);
    }

    /**
     * Both volume keys take a photo on key down and consume the key up too, so the system volume
     * does not change; other keys pass through.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    capturePhoto();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    capturePhoto();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onBackPressed() {

        // An open permission panel is closed first; only a second back press leaves the activity.
        if (permissionPanel.getVisibility() == View.VISIBLE) {
            permissionPanel.setVisibility(View.GONE);


        } else {
            super.onBackPressed();
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIdRes.shutter_button) {
            // After handling the shutter press, a call to Pasa_N_Ac.showAdThenStart with this
            // activity and null is scheduled one second later.
            onShutterClicked();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Pasa_N_Ac.showAdThenStart(MainActivityOldWala.this, null);
                }
            }, 1000);
        } else if (id == ViewIdRes.flash_toggle) {
            // The photo/video toggle is ignored while a countdown runs, so the countdown's capture
            // uses the mode it was started in.
            if (countdownTask == null) {
                videoModeToggle.setSelected(!videoModeToggle.isSelected());
                if (!videoModeToggle.isSelected()) showPhotoMode();
                else showRecordMode();
            }
        } else if (id == ViewIdRes.filter_button_a) {
            useFilterSetA = true;
            filterButtonA.setSelected(true);
            filterButtonB.setSelected(false);
            applyFilterSetA(true);
            // resetModeButtons also puts the selection back on mode C, since the filter sets A and
            // B belong to that mode.
            resetModeButtons();
        } else if (id == ViewIdRes.flash_button) {
            if (hasFlash) {
                if (!flashOn) {
                    turnFlashOn();
                } else {
                    turnFlashOff();
                }
            } else {
                Toast.makeText(Pasa_N_Ac.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
            }
        } else if (id == ViewIdRes.filter_button_b) {
            useFilterSetA = false;
            filterButtonA.setSelected(false);
            filterButtonB.setSelected(true);
            applyFilterSetB(true);
            resetModeButtons();
        } else if (id == ViewIdRes.record_button) {
            onShutterClicked();
        } else if (id == ViewIdRes.reset_button) {
            // Reopening the camera goes through releaseCamera, which also resets the zoom bar to
            // 0.
            cameraController.restartCamera();
            exposureSeekBar.setProgress(0);

            // Rebuilds the chain for the current selection using the same mapping as onResume:
            // mode C uses set A or B, mode A uses set D, otherwise set C.
            if (!modeButtonC.isSelected()) {
                if (!modeButtonA.isSelected()) {
                    applyFilterSetC(false);
                } else {
                    applyFilterSetD(false);
                }
            } else {
                if (!filterButtonB.isSelected()) {
                    applyFilterSetA(false);
                } else {
                    applyFilterSetB(false);
                }
            }
        } else if (id == ViewIdRes.switch_camera_button) {
            // Ignored during a countdown; the torch is turned off while the old camera is still
            // open, so flashOn is false before that camera is released.
            if (countdownTask == null) {
                if (flashOn)
                    turnFlashOff();

                cameraController.switchCamera();
            }
        } else if (id == ViewIdRes.controls_toggle) {
            timerRowToggle.setSelected(!timerRowToggle.isSelected());
            if (!timerRowToggle.isSelected()) {
                timerButtonRow.setVisibility(View.GONE);
            } else {
                timerButtonRow.setVisibility(View.VISIBLE);
            }
        } else if (id == ViewIdRes.thumbnail_view) {
            // The viewer opens only when at least one stored path exists.
            if (MediaPathStore.getInstance().getPathCount(1) > 0) {

                Intent intent = new Intent(this, PhotoViewActivitynew.class);
                intent.putExtra("pos", 0);
                intent.putExtra("isNight", 1);
                intent.putExtra("activity", "photoview");
                startActivity(intent);
            }
        }

    }

    /**
     * Owns the single open Camera; camera is null whenever it has been released. cameraId survives
     * pause, so resume and restart reopen the same camera.
     */
    private class CameraController {

        private Camera camera;
        private int cameraId = 0;

        /**
         * Returns null when cameraHelper throws while opening.
         */
        private Camera openCamera(int id) {
            Camera camera = null;
            try {
                camera = cameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return camera;
        }

        /**
         * Prefers continuous picture focus, then computes the display rotation and mirrors the
         * front camera before handing the camera to GPUImage, which drives the preview through the
         * filter chain. Rotation and facing are read for the cameraId field, and all callers pass
         * that field.
         */
        private void startCamera(int id) {

            camera = openCamera(id);
            try {
                Camera.Parameters parameters = camera.getParameters();

                parameters.get("iso-values");



                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }


                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int rotation = cameraHelper.getCameraDisplayOrientation(MainActivityOldWala.this, cameraId);
            CameraHelper.CameraFacingInfo info = new CameraHelper.CameraFacingInfo();
            cameraHelper.fillCameraInfo(cameraId, info);
            boolean isFlipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

            gpuImageView.getGPUImage().setUpCamera(camera, rotation, isFlipHorizontal, false);

        }

        /**
         * Clearing the focus areas with null lets the camera choose its own areas again after a
         * tap focus.
         */
        void enableContinuousFocus() {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                if (parameters.getMaxNumFocusAreas() > 0) {
                    parameters.setFocusAreas(null);
                }
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void enableContinuousVideoFocus() {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                if (parameters.getMaxNumFocusAreas() > 0) {
                    parameters.setFocusAreas(null);
                }
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The camera is released before the GPUImageView is paused.
         */
        void pause() {
            releaseCamera();
            if (gpuImageView != null) {
                gpuImageView.onPause();
            }
        }

        void resumeCamera() {
            startCamera(cameraId);
        }

        void restartCamera() {
            releaseCamera();
            startCamera(cameraId);
        }

        /**
         * Resetting the zoom bar fires onProgressChanged while the old camera is still open, so
         * zoom index 0 is applied before release.
         */
        void releaseCamera() {

            zoomSeekBar.setProgress(0);

            if (camera != null) {
                // Clearing the preview callback first stops frame delivery before the camera is
                // released.
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }

        /**
         * With no cameras the switch button is hidden. Otherwise the index cycles: with 2 cameras,
         * id 1 becomes (1 + 1) % 2 = 0.
         */
        void switchCamera() {
            if (cameraHelper.getCameraCount() == 0) {
                switchCameraButton.setVisibility(View.GONE);
                return;
            }
            releaseCamera();
            try {
                cameraId = (cameraId + 1) % cameraHelper.getCameraCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            startCamera(cameraId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView inflates the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.activity_main_old_wala);

        startTimeMillis = System.currentTimeMillis();

        // Screen size and views are set up before the timer buttons and listeners, which read
        // them.
        readScreenSize();
        bindViews();
        setupTimerButtons();
        bindListeners();
        cameraHelper = new CameraHelper();
        cameraController = new CameraController();

        // The switch button is only kept when both a front and a back camera exist.
        if (!cameraHelper.hasFrontCamera() || !cameraHelper.hasBackCamera()) {
            switchCameraButton.setVisibility(View.GONE);
        }

        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        exposureSeekBar.setProgress(0);
        modeButtonC.setSelected(true);
        // Both timers must exist before the first countdown or recording schedules a task.
        recordTimer = new Timer();
        countdownTimer = new Timer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending focus hides and thumbnail refreshes and ends both timer threads.
        uiHandler.removeCallbacksAndMessages(null);
        recordTimer.cancel();
        countdownTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The torch is turned off and any recording stopped while the camera is still open; only
        // then are the timers stopped, the camera released and the preview view removed, so
        // onResume can add a new one.
        turnFlashOff();
        // An active recording is stopped and registered so the file is closed before the camera
        // goes away.
        if (recording) {
            toggleVideoRecording();
        }
        stopRecordTimer();
        stopCountdown();
        cameraController.pause();
        previewContainer.removeView(gpuImageView);
        orientationListener.disable();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (final int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The new GPUImageView must exist before resumeCamera, because startCamera hands the
        // camera to its GPUImage.
        setupPreview();
        cameraController.resumeCamera();

        // Same selection mapping as the reset button: mode C picks set A or B from the filter
        // buttons, mode A picks set D, otherwise set C.
        if (modeButtonC.isSelected()) {

            if (filterButtonB.isSelected()) {
                applyFilterSetB(true);
            } else {
                applyFilterSetA(true);
            }

        } else if (modeButtonA.isSelected()) {

            applyFilterSetD(true);

        } else {

            applyFilterSetC(true);

        }

        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        refreshThumbnail(false);

        MediaPathStore.getInstance().loadThermalPaths();

        try {
            // Shows the zoom panel only when the camera supports zoom and sets the bar's range to
            // the maximum zoom index; a missing camera throws here and is only printed.
            Camera.Parameters p = cameraController.camera.getParameters();
            zoomPanel.setVisibility(p.isZoomSupported() ? View.VISIBLE : View.GONE);
            if (p.isZoomSupported()) {
                zoomSeekBar.setMax(p.getMaxZoom());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
