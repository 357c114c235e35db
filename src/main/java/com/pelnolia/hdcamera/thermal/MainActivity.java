/*
 * Runs a full-screen camera screen that shows the live preview through a GPUImage filter chain and
 * lets the user zoom, change brightness, switch between two filter chains, take photos and record
 * video. onCreate binds views and listeners and creates helpers. onResume builds a new
 * GPUImageView, installs a chain and opens the camera through the inner CameraHolder. onPause
 * stops any recording, releases the camera and removes the view. Every chain starts with the
 * shared transform filter that applies digital zoom and ends with a new VideoEncoder, so
 * videoRecorder and brightnessAdjuster always belong to the chain built last. Saved photos and
 * videos are recorded in MediaPathStore and MediaStore, and the gallery button shows the newest
 * one.
 */
package com.pelnolia.hdcamera.thermal;

import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.Matrix;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.pelnolia.hdcamera.PhotoViewActivitynew;
import com.pelnolia.hdcamera.adhelper.Pasa_N_Ac;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.camera.CameraHelper;
import camera.FilterAdjuster;
import app.camera.MediaPathStore;
import app.camera.PreferenceStore;

import filters.VideoEncoder;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements View.OnClickListener
{
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private ImageView brightnessUpButton;
    private ImageView brightnessDownButton;
    private View     permissionPanel;
    private int screenWidth;
    private int screenHeight;

    private float pendingZoom = 0.0f;
    /**
     * Requested zoom factor. setZoomLevel keeps it between 1 and 15, and bindViews restores it
     * from preferences under "currentZoom".
     */
    private float zoomLevel = 1.0f;
    /**
     * Amount added or removed on each hold tick. It grows by 0.1 on every repeat and returns to
     * 0.1 on release, so holding a zoom button speeds up.
     */
    float zoomStep = 0.1f;
    /**
     * Integer handed to brightnessAdjuster; the brightness buttons move it by one per hold tick.
     */
    int brightnessLevel = 0;

    /**
     * Digital part of the zoom that matrixFilter applies. applyZoom sets it to 1 whenever a camera
     * zoom ratio above the current one is still available.
     */
    private float zoomScale = 1.0f;

    private boolean flashOn;

    private boolean focusEnabled = true;
    private CameraHelper cameraManager;
    private CameraHolder cameraHolder;
    private GPUImageView gpuImageView;
    private TextView shortTimerView;
    private TextView timerView;
    private View flashOverlay;
    private LinearLayout previewContainer;
    private ImageView focusIndicator;
    private boolean hasFlash;
    private ImageView dayModeButton;
    private ImageView modeIcon;
    private ImageView shutterButton;
    private ImageView recordButton;
    private ImageView nightModeButton;
    private ImageView galleryButton;
    private View containerView;
    private GPUImageFilter filterGroup;
    private TextView zoomText, brightnessText;
    /**
     * Encoder at the end of the current chain. Every chain rebuild replaces it, so start and stop
     * must act on the chain that is showing.
     */
    private VideoEncoder videoRecorder;
    private GPUImageBrightnessFilter brightnessFilter;
    private GPUImageContrastFilter contrastFilter;
    private int lastPreviewWidth = 0;
    private int lastPreviewHeight = 0;
    /**
     * Single instance created in setupListeners and put first in every chain, so the digital zoom
     * carries over when the chain is switched.
     */
    private GPUImageTransformFilter matrixFilter;
    /**
     * Seconds since recording started. It is incremented on the Timer thread and formatted on the
     * UI thread.
     */
    private long recordSeconds = 0;
    /**
     * Posts the focus-hide and thumbnail-refresh runnables; onDestroy clears everything still
     * pending on it.
     */
    private Handler mainHandler = new Handler();
    /**
     * Kept as one instance so focusAt can cancel a pending hide before showing the indicator
     * again.
     */
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusIndicator.setVisibility(View.GONE);
        }
    };
    /**
     * One Timer thread per activity. Its tasks are scheduled and cancelled one at a time, and
     * onDestroy cancels the thread itself.
     */
    private Timer recordTimer;
    private TimerTask recordTimerTask;
    private Timer hintTimer;
    private TimerTask hintTimerTask;
    private boolean autoZoom = true;
    private FilterAdjuster contrastAdjuster;
    private FilterAdjuster brightnessAdjuster;
    private boolean recording = false;
    private OrientationEventListener orientationListener;
    private int orientation = 0;
    /**
     * True from ACTION_DOWN to ACTION_UP on one of the four hold buttons; the repeating
     * handleButtonHold loop checks it on every tick.
     */
    boolean touchHeld = false;

    /**
     * Shared by the zoom and brightness buttons. DOWN starts the repeating adjustment and UP ends
     * it. Returning true consumes the events, so these buttons never get clicks.
     */
    View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View view, MotionEvent motionEvent) {

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchHeld = true;
                    view.setPressed(true);
                    handleButtonHold(view);
                    break;
                case MotionEvent.ACTION_UP:
                    touchHeld = false;
                    // The pressed state is cleared 100 ms after release, so the highlight stays
                    // visible even after a quick tap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setPressed(false);
                        }
                    }, 100);
                    break;
            }
            return true;
        }
    };
    /**
     * Set when recording starts and read again when it stops, to register the finished file.
     */
    File videoFile;

    private void bindViews() {
        // Restored before any chain is built, so the setCameraZoom calls in the chain setup
        // methods see the saved value.
        zoomLevel = PreferenceStore.getFloat(this, "currentZoom", 1.0f);

        zoomInButton = (ImageView) findViewById(app.ui.ViewIdRes.zoomIn);
        zoomOutButton = (ImageView) findViewById(app.ui.ViewIdRes.zoomOut);

        brightnessDownButton = (ImageView) findViewById(app.ui.ViewIdRes.brightnessDown);
        brightnessUpButton = (ImageView) findViewById(app.ui.ViewIdRes.brightnessUp);

        permissionPanel = findViewById(app.ui.ViewIdRes.permissionPanel);

        // Both timer fields look up the same timerText id, so they refer to one TextView.
        shortTimerView = (TextView) findViewById(app.ui.ViewIdRes.timerText);
        timerView = (TextView) findViewById(app.ui.ViewIdRes.timerText);

        flashOverlay = findViewById(app.ui.ViewIdRes.flashOverlay);

        previewContainer = (LinearLayout) findViewById(app.ui.ViewIdRes.previewContainer);
        focusIndicator = (ImageView) findViewById(app.ui.ViewIdRes.focusIndicator);

        dayModeButton = (ImageView) findViewById(app.ui.ViewIdRes.photoMode);
        modeIcon = (ImageView) findViewById(app.ui.ViewIdRes.modeIcon);
        shutterButton = (ImageView) findViewById(app.ui.ViewIdRes.shutter);
        recordButton = (ImageView) findViewById(app.ui.ViewIdRes.record);
        nightModeButton = (ImageView) findViewById(app.ui.ViewIdRes.videoMode);
        galleryButton = (ImageView) findViewById(app.ui.ViewIdRes.gallery);
        containerView = findViewById(app.ui.ViewIdRes.container);
        zoomText = (TextView) findViewById(app.ui.ViewIdRes.zoomText);
        brightnessText = (TextView) findViewById(app.ui.ViewIdRes.brightnessText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android only accepts window features requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(app.ui.LayoutIds.main);

        readScreenSize();

        // Views are bound first, because setupListeners attaches to them and also creates
        // matrixFilter, which every chain built in onResume needs.
        bindViews();
        setupOptional();
        setupListeners();

        cameraManager = new CameraHelper();
        cameraHolder = new CameraHolder();

        if(cameraManager.hasFrontCamera())
            cameraManager.hasBackCamera();

        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Created once here and cancelled in onDestroy; individual tasks come and go in the start
        // and stop timer methods.
        recordTimer = new Timer();
        hintTimer = new Timer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean allGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh GPUImageView is needed because onPause removes the previous one. The chain is
        // installed before the camera is connected to this view.
        setupGpuView();
        setupPhotoChain(true);
        cameraHolder.resume();

        if(dayModeButton.isSelected())
        {
            setupNightChain(false);
            setupDayChain(true);
            modeIcon.setImageResource(app.ui.DrawableIds.dayMode);
        }
        else
        {
            setupNightChain(true);
            setupDayChain(false);
            modeIcon.setImageResource(app.ui.DrawableIds.nightMode);
        }

        // This check runs after the day-mode check, so whichever chain and icon it picks is the
        // one that stays in effect.
        if(nightModeButton.isSelected())
        {
            modeIcon.setImageResource(app.ui.DrawableIds.nightMode);

            setupDayChain(false);
            setupNightChain(true);
        }
        else
        {
            setupNightChain(false);
            setupDayChain(true);
            modeIcon.setImageResource(app.ui.DrawableIds.dayMode);
        }

        // Enabled only when the device can report orientation; onPause disables it again.
        if (orientationListener.canDetectOrientation())
            orientationListener.enable();

        // Loads the newest saved path into the gallery button without the capture flash.
        refreshThumbnail(false);
        MediaPathStore.getInstance().loadThermalPaths();
    }

    @Override
    protected void onPause() {
        super.onPause();

        turnOffFlash();

        // Recording is stopped and its file registered before the camera is released below, so the
        // encoder is not left writing frames from a released camera.
        if (recording)
            toggleRecording();

        // Resets the recording counter and text even when recording was not active, as long as a
        // task exists.
        stopRecordTimer();
        hideShortTimer();

        cameraHolder.pause();
        // Removing the view lets the next onResume add a new one at index 0 without stacking old
        // views.
        previewContainer.removeView(gpuImageView);

        orientationListener.disable();

        releaseOptional();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending focus-hide and thumbnail posts so they cannot touch views after
        // destruction; the two cancels end the timer threads.
        mainHandler.removeCallbacksAndMessages(null);
        recordTimer.cancel();
        hintTimer.cancel();
    }

    /**
     * Chain order is transform, brightness, contrast, encoder; GPUImageFilterGroup runs filters in
     * list order, so the encoder receives the fully filtered frame. References to the brightness
     * and contrast filters are kept for the adjusters.
     */
    private void setupPhotoChain(boolean zoom)
    {
        List effects = new LinkedList<>();
        effects.add(matrixFilter);
        effects.add(brightnessFilter = new GPUImageBrightnessFilter(0.0f));
        effects.add(contrastFilter = new GPUImageContrastFilter(1.0f));
        effects.add(videoRecorder = new VideoEncoder());

        contrastAdjuster = new FilterAdjuster(contrastFilter);
        brightnessAdjuster = new FilterAdjuster(brightnessFilter);

        filterGroup = new GPUImageFilterGroup(effects);
        gpuImageView.setFilter(filterGroup);

        if(zoom)
        {
            // The cast truncates, for example 2.7 becomes 2, and setCameraZoom uses the result as
            // an index into the camera's zoom ratio list, not as a factor.
            setCameraZoom((int)zoomLevel);
        }
    }

    /**
     * Chain order is transform, plain pass-through filter, contrast at 1.0, brightness, saturation
     * at 1.0, encoder. The contrast filter here is not stored, so contrastAdjuster still points at
     * a filter from an earlier photo chain.
     */
    private void setupNightChain(boolean zoom)
    {
        List effects = new LinkedList<>();
        effects.add(matrixFilter);
        effects.add(new GPUImageFilter());
        effects.add(new GPUImageContrastFilter(1.0f));
        effects.add(brightnessFilter = new GPUImageBrightnessFilter(0.0f));
        effects.add(new GPUImageSaturationFilter(1.0f));
        effects.add(videoRecorder = new VideoEncoder());

        brightnessAdjuster = new FilterAdjuster(brightnessFilter);
        filterGroup = new GPUImageFilterGroup(effects);
        gpuImageView.setFilter(filterGroup);

        if(zoom)
        {
            setCameraZoom((int)zoomLevel);
        }
    }

    /**
     * Same as the night chain but without the contrast filter; brightnessAdjuster is rebound to
     * this chain's new brightness filter.
     */
    private void setupDayChain(boolean zoom)
    {
        List effects = new LinkedList<>();
        effects.add(matrixFilter);
        effects.add(new GPUImageFilter());
        effects.add(brightnessFilter = new GPUImageBrightnessFilter(0.0f));
        effects.add(new GPUImageSaturationFilter(1.0f));
        effects.add(videoRecorder = new VideoEncoder());

        brightnessAdjuster = new FilterAdjuster(brightnessFilter);
        filterGroup = new GPUImageFilterGroup(effects);
        gpuImageView.setFilter(filterGroup);

        if(zoom)
        {
            setCameraZoom((int)zoomLevel);
        }
    }

    private void setupListeners()
    {
        matrixFilter = new GPUImageTransformFilter();
        // All four hold buttons share one touch listener; handleButtonHold tells them apart by
        // view id.
        zoomInButton.setOnTouchListener(zoomTouchListener);
        brightnessDownButton.setOnTouchListener(zoomTouchListener);

        zoomOutButton.setOnTouchListener(zoomTouchListener);
        brightnessUpButton.setOnTouchListener(zoomTouchListener);

        // set listeners for button presses
        dayModeButton.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        nightModeButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);

        // Day mode starts selected, so the first onResume picks the day chain and icon.
        dayModeButton.setSelected(true);

        // Created here but only enabled in onResume when the sensor can report orientation.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }

                if (orientation < 315 && orientation >= 45) {
                    if (orientation >= 45 && orientation < 135) {
                        MainActivity.this.orientation = 90;
                    } else {
                        if (orientation >= 135 && orientation < 225) {
                            MainActivity.this.orientation = 0;
                        } else {
                            if (orientation >= 225 && orientation < 315)
                                MainActivity.this.orientation = 270;
                        }
                    }
                }

                MainActivity.this.orientation = 0;
            }
        };
    }

    /**
     * Shared entry point for the shutter button and the volume keys.
     */
    private void takePicture()
    {
        savePicture();
    }

    void focusAt(MotionEvent event) {
        // Without an open camera, the tap is ignored and no indicator is shown.
        if (cameraHolder == null || cameraHolder.camera == null)
            return;

        // Cancels an earlier delayed hide so it cannot hide the indicator being shown now.
        mainHandler.removeCallbacks(hideFocusRunnable);
        // Centres the indicator on the touch point; for example, a touch at x=300 with a 100 px
        // wide indicator places it at x=250.
        focusIndicator.setX(event.getX() - focusIndicator.getWidth() / 2);
        focusIndicator.setY(event.getY() - focusIndicator.getHeight() / 2);
        focusIndicator.setImageResource(app.ui.DrawableIds.focusing);
        focusIndicator.setVisibility(View.VISIBLE);

        try {
            Camera camera = cameraHolder.camera;
            camera.cancelAutoFocus();
            Camera.Parameters cameraParameters = camera.getParameters();

            // openAndStart may have set continuous-picture focus, and autoFocus needs AUTO mode,
            // so the camera stays in AUTO after the first tap.
            if(!cameraParameters.getFocusMode().contentEquals(Camera.Parameters.FOCUS_MODE_AUTO))
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            camera.cancelAutoFocus();
            camera.setParameters(cameraParameters);
            camera.startPreview();
            // Whether or not focusing succeeds, the indicator switches to the focused image and
            // hides after one second.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    focusIndicator.setImageResource(app.ui.DrawableIds.focused);
                    mainHandler.postDelayed(hideFocusRunnable, 1000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // On any camera error the indicator follows the same end path, so it never stays on
            // screen.
            focusIndicator.setImageResource(app.ui.DrawableIds.focused);
            mainHandler.postDelayed(hideFocusRunnable, 1000);
        }
    }

    private void savePicture()
    {
        // Locale.US keeps the digits ASCII whatever the device locale is; two captures in the same
        // second get the same name.
        String filename = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

        // Runs after GPUImageView has written the file. It resolves the returned URI to a file
        // path, records that path, refreshes the thumbnail with a flash and inserts a MediaStore
        // row.
        GPUImageView.OnPictureSavedListener callback = new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(final Uri fileUri)
            {
                String path = getRealPathFromUri(getApplicationContext(), fileUri);
                MediaPathStore.getInstance().addThermalPath(path);
                refreshThumbnail(true);

                try
                {
                    ContentValues image = new ContentValues();
                    image.put(MediaStore.Images.Media.TITLE, MediaPathStore.thermalFolderName);
                    image.put(MediaStore.Images.Media.DESCRIPTION, MediaPathStore.thermalFolderName);
                    image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    // The bucket id is the hash of the lower-cased URI string.
                    image.put(MediaStore.Images.Media.BUCKET_ID, fileUri.toString().toLowerCase(Locale.US).hashCode());
                    image.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(path).getName().toLowerCase(Locale.US));
                    image.put(MediaStore.Images.Media.DATA, new File(path).getAbsolutePath());

                    // Any failure while building or inserting the row is printed and swallowed;
                    // the path is already recorded by then.
                    MainActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
                    addToGallery(new File(path), image);

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        };

        // Saves the rendered frame at the view's on-screen size, so zoom and filters are included
        // in the photo.
        gpuImageView.saveToPictures(MediaPathStore.thermalFolderName, filename + ".jpg", gpuImageView.getWidth(), gpuImageView.getHeight(), callback);
    }

    private void refreshThumbnail(boolean animate) {
        // The newest stored path; when it is null the thumbnail stays as it is.
        String path = MediaPathStore.getInstance().getLatestThermalPath(1);

        if(path != null)
            Glide.with(this).load(path).into(galleryButton);

        // short white flash over the preview after a capture
        if(animate) {
            // Fades the overlay to opaque over 200 ms, then snaps it back to transparent.
            flashOverlay.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Resetting alpha makes the overlay invisible again, so the next
                            // capture's animation starts from 0.
                            flashOverlay.setAlpha(0f);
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
     * Repeats itself every 100 ms while touchHeld is true. For zoom-in from 1.0 the steps are 0.1,
     * 0.2 and 0.3, giving 1.1, 1.3 and 1.6. The first tick after release resets zoomStep and ends
     * the loop.
     */
    private void handleButtonHold(final View view) {
        if (touchHeld) {
            int buttonId = view.getId();

            if (buttonId == app.ui.ViewIdRes.zoomOut)
            {
                setZoomLevel(zoomLevel - zoomStep);
            }
            else if (buttonId == app.ui.ViewIdRes.zoomIn)
            {
                setZoomLevel(zoomLevel + zoomStep);
            }
            else if (buttonId == app.ui.ViewIdRes.brightnessUp)
            {
                // Up is allowed while the level is at most 30 and down while it is at least 0, so
                // the level moves between -1 and 31, one unit per tick whatever zoomStep is.
                if(brightnessLevel<=30)
                {
                    brightnessLevel++;
                    if(brightnessAdjuster!=null)
                        brightnessAdjuster.adjust(brightnessLevel);

                    // Replaces every "1" with " 1"; for example, level 1 shows " 1.0 X Bright" and
                    // level 3 shows "3.0 X Bright".
                    brightnessText.setText(String.format(Locale.US, "%.1f X Bright", (float) brightnessLevel).replace("1", " 1"));
                }
            }
            else if (buttonId == app.ui.ViewIdRes.brightnessDown)
            {
                if(brightnessLevel>=0)
                {
                    brightnessLevel--;
                    if(brightnessAdjuster!=null)
                        brightnessAdjuster.adjust(brightnessLevel);

                    brightnessText.setText(String.format(Locale.US, "%.1f X Bright", (float) brightnessLevel).replace("1", " 1"));
                }
            }

            // repeat while the button is held, speeding up the zoom step
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The compound assignment narrows the double sum back to float.
                    zoomStep += 0.1;
                    handleButtonHold(view);
                }
            }, 100L);
        } else {
            zoomStep = 0.1f;
        }
    }

    private void turnOffFlash() {
        try {
            // Does nothing unless the flash is on and a camera is open. Exceptions are swallowed
            // so onPause can continue.
            if (!flashOn)
                return;

            if (cameraHolder.camera == null)
                return;

            Camera.Parameters params = cameraHolder.camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            cameraHolder.camera.setParameters(params);
            flashOn = false;

            hideFlashIndicator();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideFlashIndicator() {

    }

    private void releaseOptional() {

    }

    private void setupOptional() {


    }

    /**
     * Queries the DATA column of the given URI and reads its first row. getColumnIndexOrThrow
     * throws if the column is absent, and finally closes the cursor on every path.
     */
    public String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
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

    private void addToGallery(File file, ContentValues image) {

    }

    /**
     * Stops recording if it is active, otherwise starts it. The gallery and both mode buttons are
     * disabled while recording, because a mode switch rebuilds the chain and replaces
     * videoRecorder, and the stop call would then reach a different encoder.
     */
    private void toggleRecording()
    {
        if (recording)
        {
            recording = false;

            videoRecorder.stop();

            // Registers the finished file, then refreshes the thumbnail now with a flash and again
            // one second later without one.
            MediaPathStore.getInstance().addThermalFile(videoFile);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshThumbnail(false);
                }
            }, 1000);

            refreshThumbnail(true);
            stopRecordTimer();
            galleryButton.setEnabled(true);
            dayModeButton.setEnabled(true);
            nightModeButton.setEnabled(true);

            try
            {
                ContentValues videos = new ContentValues();
                videos.put(MediaStore.Video.Media.TITLE, MediaPathStore.thermalFolderName);
                videos.put(MediaStore.Video.Media.DESCRIPTION, MediaPathStore.thermalFolderName);
                videos.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                // The bucket id is the hash of the lower-cased file path.
                videos.put(MediaStore.Video.Media.BUCKET_ID, videoFile.toString().toLowerCase(Locale.US).hashCode());
                videos.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, videoFile.getName().toLowerCase(Locale.US));
                videos.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());

                this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            // Null means the storage folder could not be created.
            videoFile = createOutputFile(2);

            if (videoFile != null) {
                recording = true;
                // The encoder is sized to the full screen in pixels as read by readScreenSize.
                videoRecorder.start(videoFile.getAbsolutePath(), screenWidth, screenHeight);
                galleryButton.setEnabled(false);
                dayModeButton.setEnabled(false);
                nightModeButton.setEnabled(false);

                startRecordTimer();
            } else {
                Toast.makeText(this, "Can't crate file for record.", Toast.LENGTH_LONG).show();
            }
        }
    }

    // mediaType: 1 = photo (.jpg), 2 = video (.mp4)
    private File createOutputFile(int mediaType) {
        // The folder is Pictures/thermalFolderName on external storage and is created on demand.
        // The method returns null if mkdirs fails or the type is neither 1 nor 2.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                , MediaPathStore.thermalFolderName);

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Names are timestamped to the second, so two files made in the same second share a path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File mediaFile;
        if (mediaType == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg");
        } else if (mediaType == 2) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    void setupGpuView()
    {
        // Added at index 0 so it is drawn beneath the container's other children.
        this.gpuImageView = new GPUImageView(this);
        previewContainer.addView(gpuImageView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        // A single-finger DOWN then UP within 200 px on each axis counts as a tap and focuses. For
        // example, DOWN at (100,100) and UP at (250,180) differ by 150 and 80, so it is a tap; UP
        // at (350,100) differs by 250, so it is not.
        gpuImageView.setOnTouchListener(new View.OnTouchListener() {
            private int slop = 200;
            private float startX;
            private float startY;

            private boolean isTap(float startX, float endX, float startY, float endY) {
                float diffX = Math.abs(startX - endX);
                float diffY = Math.abs(startY - endY);
                return diffX <= slop && diffY <= slop;
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false without a camera lets the touch pass to other handlers.
                if (cameraHolder == null || cameraHolder.camera == null)
                    return false;

                if (event.getPointerCount() == 1  && focusEnabled) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();
                            startY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            float endX = event.getX();
                            float endY = event.getY();

                            if (isTap(startX, endX, startY, endY))
                                focusAt(event);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        default:
                            break;
                    }
                }

                if(event.getAction() == MotionEvent.ACTION_UP)
                    focusEnabled = true;

                return true;
            }
        });
    }

    public void readScreenSize() {
        // Reads the default display size in pixels; the values are later used as the video encoder
        // size.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public void setZoomLevel(float level)
    {
        // Clamps to the range 1 to 15, for example 16 becomes 15 and 0.8 becomes 1. The full level
        // is first taken as digital scale, and applyZoom may then lower it.
        zoomLevel = level;

        if(zoomLevel>15f)
            zoomLevel = 15f;

        if(zoomLevel<1)
            zoomLevel = 1f;

        zoomScale = zoomLevel;
        applyZoom();
    }

    /**
     * Without an open camera the whole level is applied as digital zoom.
     */
    private void applyZoom()
    {
        // Zoom ratios are percentages, with 100 meaning 1x; a missing list is treated as just
        // [100]. Parameters are written only when the index changes. With ratios
        // [100,150,200,300], level 2.5 picks index 2 and scale 1; level 4 picks index 3 and scale
        // 4/3.
        List<Integer> zoomRatios;

        if(cameraHolder.camera != null)
        {
            Camera.Parameters cameraParameters = cameraHolder.camera.getParameters();

            if(cameraParameters.isZoomSupported())
            {
                int pendingZoomIndex = 0;

                zoomRatios = cameraParameters.getZoomRatios();
                if(zoomRatios==null || zoomRatios.size()==0)
                {
                    zoomRatios = new ArrayList<Integer>();
                    zoomRatios.add(100);
                }

                pendingZoomIndex = findZoomIndex(zoomRatios);

                if(cameraParameters.getZoom()!=pendingZoomIndex)
                {
                    cameraParameters.setZoom(pendingZoomIndex);
                    cameraHolder.camera.setParameters(cameraParameters);
                }

                // beyond the camera's largest optical ratio, the rest is scaled digitally
                if(pendingZoomIndex < (zoomRatios.size() - 1))
                    zoomScale = 1;
                else
                    zoomScale = zoomLevel / (zoomRatios.get(pendingZoomIndex) / 100.0f);
            }
        }

        // Scales uniformly by zoomScale in the transform filter; a scale of 1 leaves an identity
        // matrix.
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);

        Matrix.scaleM(matrix, 0, zoomScale, zoomScale, zoomScale);
        matrixFilter.setTransform3D(matrix);

        if(zoomLevel<9.999f)

            zoomText.setText(String.format(Locale.US, "%.1f X ZOOM", zoomLevel).replace("1", " 1"));

        else
            zoomText.setText(String.format(Locale.US, "%.1f X ZOOM", zoomLevel).replace("1", " 1"));
    }

    /**
     * Returns the lower index of the first adjacent pair of ratios that brackets zoomLevel, or the
     * last index when no pair does. A one-element list skips the loop and returns 0.
     */
    private int findZoomIndex(List<Integer> zoomRatios)
    {
        int zoomIndex = 0;

        for ( zoomIndex = 0; zoomIndex < zoomRatios.size()-1; zoomIndex++)
        {
            double minZoom = zoomRatios.get(zoomIndex) / 100.0;
            double maxZoom = zoomRatios.get(zoomIndex + 1) / 100.0;

            if(minZoom<=zoomLevel && zoomLevel<=maxZoom)
                return zoomIndex;
        }

        return zoomRatios.size()-1;
    }

    /**
     * Takes a zoom index, not a factor. A missing camera or an out-of-range index throws, and the
     * exception is printed and swallowed. For example, index 2 of [100,150,200] shows "x 2.0".
     */
    public void setCameraZoom(int zoom)
    {
        try
        {
            Camera.Parameters parameters = cameraHolder.camera.getParameters();
            parameters.setZoom(zoom);
            cameraHolder.camera.setParameters(parameters);

            int scale = parameters.getZoomRatios().get(zoom);

            float realZoom = scale / 100.0f;

            zoomText.setText(String.format(Locale.US, "x %.1f",  realZoom));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();

        if (viewId == app.ui.ViewIdRes.shutter)
        {
            // The capture is started first, and Pasa_N_Ac.showAd is called one second later.
            takePicture();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Pasa_N_Ac.showAd(MainActivity.this);
                }
            }, 1000);

            return;
        }
        else if (viewId == app.ui.ViewIdRes.photoMode)
        {
            modeIcon.setImageResource(app.ui.DrawableIds.dayMode);

            // Selection state is what onResume reads to rebuild the same chain. Both mode buttons
            // rebuild without setting camera zoom, but the reused transform filter keeps the
            // digital scale.
            dayModeButton.setSelected(true);
            nightModeButton.setSelected(false);

            setupDayChain(false);
        }
        else if (viewId == app.ui.ViewIdRes.videoMode)
        {

            dayModeButton.setSelected(false);
            nightModeButton.setSelected(true);

            setupNightChain(false);

            modeIcon.setImageResource(app.ui.DrawableIds.nightMode);

        }
        else if (viewId == app.ui.ViewIdRes.record)
        {
            toggleRecording();
        }
        else if (viewId == app.ui.ViewIdRes.gallery)
        {
            // The viewer opens only when MediaPathStore reports at least one path.
            int pathCount = MediaPathStore.getInstance().getPathCount(1);
            if(pathCount<=0)
                return;

            Intent intent = new Intent(MainActivity.this, PhotoViewActivitynew.class);
            intent.putExtra("pos", 0);
            intent.putExtra("isNight", 1);
            intent.putExtra("activity","photoview");
            startActivity(intent);
        }
    }

    void stopRecordTimer() {
        // Acts only when a task exists; it cancels the task but keeps the Timer for the next
        // recording.
        if (recordTimerTask != null) {
            recordSeconds = 0L;
            timerView.setText("00:00:00");
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
    }

    void hideShortTimer() {
        // Acts only when a hint task is set, clearing and hiding the shared timer text.
        if (hintTimerTask != null) {
            shortTimerView.setText("00:00");
            shortTimerView.setVisibility(View.GONE);
            hintTimerTask.cancel();
            hintTimerTask = null;
        }
    }

    void startRecordTimer() {
        timerView.setVisibility(View.VISIBLE);
        // An older task is cancelled first, so two tasks never increment recordSeconds together.
        if (recordTimerTask != null)
            recordTimerTask.cancel();

        // Runs on the Timer thread and posts the formatting to the UI thread, because views may
        // only be changed there.
        recordTimerTask = new TimerTask() {
            @Override
            public void run() {
                recordSeconds++;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long hours = recordSeconds / 3600;
                        long minutes = (recordSeconds - hours * 3600) / 60;
                        // Splits the total into hours, minutes and seconds; for example, 125 s
                        // gives 0, 2 and 5, shown as "02:05".
                        long seconds = recordSeconds - (hours * 3600 + minutes * 60);

                        String minutesDisplay = ((minutes < 10) ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes));
                        String secondsDisplay = ((seconds < 10) ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds));

                        if (hours == 0) {
                            timerView.setText(String.format("%s:%s", minutesDisplay, secondsDisplay));
                        } else {
                            timerView.setText(String.format("%s%s:%s", hours, minutesDisplay, secondsDisplay));
                        }
                    }
                });
            }
        };

        // The first tick comes after one second, then one every second.
        recordTimer.schedule(recordTimerTask, 1000, 1000);
    }

    public void btnTurnOn_Click(View v) {
        // Hides the panel and opens this package's app details screen in system Settings.
        permissionPanel.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    // volume keys work as a shutter button
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both volume keys are consumed on down and up, so the volume never changes. Android sends
        // key auto-repeats as ACTION_DOWN, so holding a key takes repeated pictures.
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    takePicture();
                }

                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    takePicture();
                }

                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Owns the open Camera. resume opens it and connects it to the current GPUImageView, and pause
     * releases it. Nothing in the shown code changes cameraId from 0.
     */
    private class CameraHolder
    {
        private Camera camera;
        private int cameraId = 0;

        /**
         * Returns null instead of throwing when the camera cannot be opened.
         */
        private Camera openCamera(int cameraId) {
            Camera camera = null;

            try {
                camera = cameraManager.openCamera(cameraId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return camera;
        }

        private void openAndStart(int cameraId) {
            camera = openCamera(cameraId);


            try {
                Camera.Parameters params = camera.getParameters();
                params.get("iso-values");

                // Continuous-picture focus is used only when the device lists it; errors while
                // setting parameters are printed and skipped.
                if(params.getSupportedFocusModes().contains( Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

                camera.setParameters(params);

            } catch (Exception e) {
                e.printStackTrace();
            }

            int rotation = cameraManager.getCameraDisplayOrientation(MainActivity.this, this.cameraId);
            CameraHelper.CameraFacingInfo info = new CameraHelper.CameraFacingInfo();
            cameraManager.fillCameraInfo(this.cameraId, info);
            // The rotation and a horizontal flip for a front-facing camera are passed to GPUImage
            // so the preview appears upright and mirrored the usual way.
            boolean flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            gpuImageView.getGPUImage().setUpCamera(camera, rotation, flipHorizontal, false);

        }

        void pause() {
            // The camera is released before the GPU view is paused.
            releaseCamera();

            if (gpuImageView != null)
                gpuImageView.onPause();
        }

        void resume()
        {
            openAndStart(this.cameraId);
        }

        void releaseCamera() {
            if (camera != null) {
                // The preview callback is cleared before release, and the field is nulled so every
                // null check elsewhere sees the camera as closed; a second call does nothing.
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }
    }
}
