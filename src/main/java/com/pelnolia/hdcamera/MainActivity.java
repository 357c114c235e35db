/*
 * Runs the single camera screen: a GPU-filtered live preview with zoom, brightness, contrast and
 * white-balance controls, photo capture and video recording into a shared pictures folder, and
 * overlays for coordinates, time, compass and sun and moon times. The lifecycle drives the shared
 * state: onCreate binds views and restores saved toggles, onResume builds a fresh preview and
 * filter chain and starts the clock, focus timer, accelerometer and location check, and onPause
 * stops these again and saves preferences. Motion from the accelerometer or a tap sets
 * focusPending, and a half-second timer starts auto focus once the device has been still for over
 * a second. Location comes from the fused client as a cached or fresh fix stored in lastLocation,
 * which feeds the coordinate texts, the rotation tracker and the sun/moon computation. A capture
 * saves the filtered frame, then stamps the info overlay onto it as a second file and deletes the
 * first.
 */
package com.pelnolia.hdcamera;

import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.AddressLookupTask;
import app.ui.MainActivityErrorHandler;
import app.ui.MainActivityResultHandler;
import app.ui.PrintStackErrorHandler;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.pelnolia.hdcamera.adhelper.Pasa_N_Ac;
import com.pelnolia.hdcamera.widgets.RollerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import fonts.FontLoader;

import filters.VideoEncoder;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import app.camera.CameraController;
import app.camera.CustomTypefaceSpan;
import app.camera.MediaPathStore;
import app.camera.PreferenceStore;
import app.camera.RotationTracker;
import app.camera.SunPosition;

/**
 * Acts as the click listener for the buttons and toggles wired in onCreate and as the
 * accelerometer listener. Its own SeekBar callbacks stay empty because both seek bars get
 * dedicated anonymous listeners that drive the filters.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {

    public static final DateTimeFormatter ISO_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * Hours and minutes in 24-hour form. The zone comes from the DateTime being printed, which is
     * how the sun/moon texts get both a local and a GMT reading from one instant.
     */
    public static final DateTimeFormatter TIME_FORMAT = DateTimeFormat.forPattern("HH:mm");
    /**
     * Serves the lastLocation path (cached fix, then live updates). fusedLocationClient below
     * serves requestLastLocation, which only fills the coordinate texts and never sets
     * lastLocation.
     */
    private FusedLocationProviderClient locationClient;
    private GPUImageView cameraPreview;
    /**
     * False until the first accelerometer sample arrives; that sample seeds the last values, so it
     * never counts as motion.
     */
    private boolean sensorReady;
    private boolean autoFocusEnabled;
    private ImageView whiteBalanceAutoBtn;
    private ImageView shutterButton;
    private ImageView whiteBalanceCloudyBtn;
    private VideoEncoder videoRecorder;
    private ImageView compassToggle;
    private SensorManager sensorManager;
    private ImageView whiteBalanceDaylightBtn;
    private GPUImageMonochromeFilter filterSepia;
    private TextView gpsStatusTop;
    private OrientationEventListener orientationListener;
    private TextView gpsStatusBottom;
    /**
     * Set by markMotion and cleared once auto focus has been started; the focus timer only acts
     * while it is true.
     */
    private boolean focusPending;
    private ImageView flashButton;
    private File videoFile;
    private ImageView whiteBalanceFluorescentBtn;
    private GPUImageContrastFilter filterContrast;
    private ImageView autoFocusToggle;
    private SeekBar contrastSeekBar;
    private ImageView whiteBalanceIncandescentBtn;
    private GPUImageTransformFilter transformFilter;
    private ImageView locationToggle;
    private ImageView recordButton;
    /**
     * Display size read once in onCreate by readScreenSize; it becomes the video size passed to
     * the recorder.
     */
    private int screenHeight;
    private ImageView sunMoonToggle;
    private int screenWidth;
    private ImageView switchCameraButton;
    private boolean compassVisible;
    private ImageView targetToggle;
    private boolean sunMoonVisible;
    private CameraController cameraManager;
    private boolean targetVisible;
    private RotationTracker rotationTracker;
    private float touchStartX;
    /**
     * At most one counting task is kept here; startRecordTimer cancels the previous one before
     * scheduling, and resetRecordTimer clears it.
     */
    private TimerTask recordTimerTask;
    /**
     * 1 auto, 2 daylight, 3 fluorescent, 4 incandescent, 5 cloudy daylight, as mapped in
     * updateWhiteBalanceButtons; white-balance buttons set it from their view tag.
     */
    private int whiteBalanceMode;
    /**
     * Non-null only while the periodic focus check is scheduled; startFocusTimer uses that to
     * avoid scheduling a second one.
     */
    private Timer focusTimer;
    private FusedLocationProviderClient fusedLocationClient;
    private View sunMoonBackView;
    /**
     * Created once in onCreate and reused for every recording's counting task; onDestroy cancels
     * it.
     */
    private Timer recordTimer;
    /**
     * Kept so onPause can remove updates that never delivered a fix.
     */
    private LocationCallback locationCallback;
    private TextView weatherText;
    private TextView weatherTextAlt;
    private TextView timerText;
    private TextView errorText;
    private TextView zoomText;
    private TextView latitudeText;
    private TextView latitudeTextAlt;
    private TextView longitudeText;
    private TextView longitudeTextAlt;
    private TextView dateText;
    private TextView dateTextAlt;
    private TextView timeText;
    private TextView timeTextAlt;
    private View flashOverlay;
    ConstraintLayout sunMoonLayout;
    private View sunMoonFrontView;
    private GPUImageBrightnessFilter filterBrightness;
    private SeekBar brightnessSeekBar;
    private Group locationGroup;
    private Handler uiHandler;
    private boolean hasFlashFeature;
    private ImageView compassArrow;
    private ImageView focusIndicator;
    private ImageView lastPhotoThumb;
    private Group targetGroup;
    /**
     * Changed only after setParameters succeeds, so it follows the camera's torch state rather
     * than the button.
     */
    private boolean flashOn;
    private boolean recording;
    /**
     * Once set it is never cleared, so checkLocationSettings and fetchCurrentLocation skip their
     * work for the rest of the activity's life.
     */
    private Location lastLocation;
    /**
     * Wall-clock milliseconds of the last motion or tap, compared against now by the focus timer.
     */
    private long lastMotionTime;
    private Group compassGroup;
    private View gpsPromptView;
    private ConstraintLayout previewContainer;
    private ConstraintLayout photoInfoLayout;
    private Group sunMoonGroup;
    private Sensor accelerometer;
    /**
     * Digital scale applied to the preview by the transform filter; applyZoom sets it to 1 while
     * hardware zoom covers zoomLevel and to the leftover factor beyond the hardware maximum.
     */
    private float zoomScale = 1.0f;
    /**
     * User zoom factor, kept between 1 and 45 by adjustZoom and shown as the zoom text.
     */
    private float zoomLevel = 1.0f;
    /**
     * Abbreviated month, day, two spaces and the year, in US English month names.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd  yyyy", Locale.US);
    private long recordSeconds = 0;
    /**
     * Created with the activity on the main thread, so hideFocusRunnable posted here runs on the
     * UI thread.
     */
    private Handler focusHandler = new Handler();
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusIndicator.setVisibility(View.GONE);
        }
    };
    /**
     * onCreate sets this format's zone to GMT; updateClock copies that zone into its own formats.
     */
    SimpleDateFormat gmtTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Previous accelerometer reading per axis; each new sample is compared with these and then
     * replaces them.
     */
    private float lastSensorX = 0.0f;
    private float lastSensorY = 0.0f;
    private float lastSensorZ = 0.0f;
    /**
     * Coarse device rotation in degrees, bucketed from the orientation listener.
     */
    private int deviceOrientation = 0;
    // refreshes the date and time texts every second
    private final Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            updateClock();
            // Re-posting itself keeps a one-second loop going on uiHandler until stopClockTicker
            // removes it.
            uiHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * Linear interpolation with a percentage, e.g. 50 between 0 and 2 gives 1.0.
     */
    private float lerp(int percent, float from, float to) {
        // The percent is not clamped: contrast progress 25 over 0..2 gives 2 * 25 / 100 + 0 = 0.5,
        // and 150 would give 3.0.
        return (to - from) * percent / 100.0F + from;
    }

    /**
     * Expects at least six parts in the order year, month, day, hour, minute, second, read as a
     * UTC time with zero milliseconds.
     */
    private DateTime toDateTime(int[] parts) {
        return new DateTime(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], 0, DateTimeZone.UTC);
    }

    // same instant in the default time zone
    private DateTime copyDateTime(DateTime dateTime) {
        // Keeps the same millisecond instant but uses the default zone, so printing it with
        // TIME_FORMAT yields the local clock time for the LOC column.
        return new DateTime(dateTime.getMillis());
    }

    // reads the current screen dimensions and stores them in the member fields
    public void readScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Can be null when the controller holds no camera; most callers check before use, and the rest
     * rely on their catch blocks.
     */
    private Camera getCamera() {
        return cameraManager.getCamera();
    }

    private void toggleRecordingState() {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    private void updateFlashIcon() {
        flashButton.setSelected(flashOn);
    }

    /**
     * Torch mode keeps the light on continuously, for the preview and for video. A null camera or
     * a rejected parameter throws, which is caught, leaving flashOn and the icon unchanged.
     */
    private void turnFlashOn() {
        if (!flashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(parameters);
                flashOn = true;
                updateFlashIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of turnFlashOn: only acts while flashOn is true and only clears it after the camera
     * accepted FLASH_MODE_OFF.
     */
    private void turnFlashOff() {
        if (flashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(parameters);
                flashOn = false;
                updateFlashIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // remembers that the device moved so the focus timer refocuses once it is still again
    private void markMotion() {
        focusPending = true;
        lastMotionTime = new Date().getTime();
    }

    /**
     * Keys must match those read back in onCreate; the controller stores its own settings
     * alongside.
     */
    private void savePreferences() {
        PreferenceStore.putFloat(this, "currentZoom", zoomLevel);
        PreferenceStore.putFloat(this, "currentScale", zoomScale);
        PreferenceStore.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        PreferenceStore.putBoolean(this, "showTarget", targetVisible);
        PreferenceStore.putBoolean(this, "showSunMoon", sunMoonVisible);
        PreferenceStore.putBoolean(this, "showCompass", compassVisible);
        PreferenceStore.putInt(this, "currentWhiteBalance", whiteBalanceMode);
        cameraManager.saveSettings(this);
    }

    /**
     * With a known fix, only hides the GPS status texts. Otherwise asks the settings client
     * whether a high-accuracy request can be met; showResolution goes to the failure handler and
     * decides whether the user is prompted.
     */
    private void checkLocationSettings(boolean showResolution) {
        if (this.lastLocation != null) {
            this.gpsStatusTop.setVisibility(View.GONE);
            this.gpsStatusBottom.setVisibility(View.GONE);
            return;
        }

        LocationRequest locationRequest = LocationRequest.create();
        // Ten seconds normal and five seconds fastest; only used to describe the needed accuracy
        // to the settings check, not to start updates.
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this)
                .checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build());
        task.addOnSuccessListener(this, new MainActivityResultHandler(this));
        task.addOnFailureListener(this, new MainActivityErrorHandler(this, showResolution));
    }

    /**
     * Static and given the activity explicitly; shows the searching status and starts the fix
     * lookup.
     */
    public static void onLocationSuccess(MainActivity activity, LocationSettingsResponse response) {
        activity.gpsStatusTop.setText(activity.getString(R.string.location_searching));
        activity.gpsStatusBottom.setText(activity.getString(R.string.location_searching));
        activity.fetchCurrentLocation();
    }

    /**
     * With showResolution false, as in onResume's silent check, it just shows "unavailable". With
     * it true, only resolvable errors lead to a prompt; other failures return without changing the
     * texts.
     */
    public static void onLocationResult(MainActivity activity, boolean showResolution, Exception e) {
        if (!showResolution) {
            activity.gpsStatusTop.setText(activity.getString(R.string.location_unavailable));
            activity.gpsStatusBottom.setText(activity.getString(R.string.location_unavailable));
            activity.gpsStatusTop.setVisibility(View.VISIBLE);
            activity.gpsStatusBottom.setVisibility(View.VISIBLE);
            return;
        }
        if (!(e instanceof ResolvableApiException)) {
            return;
        }
        try {
            // asks the user to turn on location, answered in onActivityResult
            ((ResolvableApiException) e).startResolutionForResult(activity, 104);
        } catch (IntentSender.SendIntentException ignored) {
        }
    }

    /**
     * Needs neither location permission denied and no fix yet. It tries the cached fix first and,
     * when that is null, subscribes to high-accuracy updates until one non-null location arrives.
     * Both paths end by storing the fix and refreshing the location views and sun/moon times.
     */
    private void fetchCurrentLocation() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_DENIED
                && this.lastLocation == null) {
            this.locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location == null) {
                        // no cached location, wait for a fresh fix
                        LocationRequest locationRequest = new LocationRequest();
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        locationRequest.setInterval(1000L);
                        locationRequest.setFastestInterval(5000L);
                        // The callback is stored for onPause; Task success listeners run on the
                        // main thread, so Looper.myLooper() delivers updates there too.
                        MainActivity.this.locationClient.requestLocationUpdates(locationRequest, MainActivity.this.locationCallback = new LocationCallback() {
                            @Override
                            public void onLocationResult(LocationResult locationResult) {
                                if (locationResult != null) {
                                    Iterator<Location> it = locationResult.getLocations().iterator();
                                    while (it.hasNext()) {
                                        Location next = it.next();
                                        if (next != null) {
                                            MainActivity.this.lastLocation = next;
                                            // Unsubscribing inside the callback makes this a
                                            // one-shot request: only the first non-null location
                                            // in the first non-empty result is used.
                                            MainActivity.this.locationClient.removeLocationUpdates(this);
                                            MainActivity.this.refreshLocationViews();
                                            MainActivity.this.computeSunMoonTimes();
                                            return;
                                        }
                                    }
                                }
                            }
                        }, Looper.myLooper());
                        return;
                    }
                    // Cached fix available, so no live updates are requested.
                    MainActivity.this.lastLocation = location;
                    MainActivity.this.refreshLocationViews();
                    MainActivity.this.computeSunMoonTimes();
                }
            }).addOnFailureListener(PrintStackErrorHandler.INSTANCE);
        }
    }

    /**
     * No-op until a fix exists; the rotation tracker gets the location along with the text views.
     */
    private void refreshLocationViews() {
        if (lastLocation != null) {
            gpsStatusTop.setVisibility(View.GONE);
            gpsStatusBottom.setVisibility(View.GONE);
            rotationTracker.updateLocation(lastLocation);
            showLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    }

    private void showLocation(double latitude, double longitude) {
        // The lookup task is started with the coordinates as a Double array and the two weather
        // text views; the coordinate texts below are set right away without waiting for it.
        new AddressLookupTask(this, weatherText, weatherTextAlt).execute(new Double[]{Double.valueOf(latitude), Double.valueOf(longitude)});

        // Update latitude and longitude in TextViews
        this.latitudeText.setText(String.valueOf(latitude));
        this.latitudeTextAlt.setText(String.valueOf(latitude));
        this.longitudeText.setText(String.valueOf(longitude));
        this.longitudeTextAlt.setText(String.valueOf(longitude));
    }

    /**
     * The dialog cannot be dismissed by back or outside touch; "Yes" opens the system location
     * source settings and "No" just closes it.
     */
    private void showGpsDisabledDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * The dialog appears whenever the GPS provider is off, even when network location is on. On
     * API 28 and newer, an enabled location service also triggers requestLastLocation; older
     * versions do nothing more here.
     */
    public void checkLocationProviders() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsDisabledDialog();
        }
        if (Build.VERSION.SDK_INT >= 28 && locationManager.isLocationEnabled()) {
            requestLastLocation();
        }
    }

    /**
     * Returns only when both permissions are missing, so either fine or coarse suffices. A cached
     * fix fills the coordinate texts; no cached fix gives a short toast instead, and nothing waits
     * for a fresh fix.
     */
    private void requestLastLocation() {
        int permission = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");
        int permission2 = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION");

        if (permission != PackageManager.PERMISSION_GRANTED && permission2 != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    showLocation(latitude, longitude);
                } else {
                    Toast.makeText(MainActivity.this, "Location not available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A new Handler bound to the calling (main) thread; posting at once fills the texts without
     * waiting a second.
     */
    private void startClockTicker() {
        uiHandler = new Handler();
        uiHandler.post(clockRunnable);
    }

    /**
     * Must run on the same uiHandler set up by startClockTicker, which onResume always precedes
     * onPause with.
     */
    private void stopClockTicker() {
        uiHandler.removeCallbacks(clockRunnable);
    }

    /**
     * The date line uses dateFormat in the default zone. The time lines use a 24-hour hour
     * followed by the AM/PM marker in GMT: at 14:05 GMT, timeText reads " GMT 14:05PM" and
     * timeTextAlt reads "GMT", "14:05" and "PM" on three lines.
     */
    private void updateClock() {
        Date date = new Date();
        String dateString = "" + dateFormat.format(date);
        String localTime = timeFormat.format(date);
        String gmtTime = gmtTimeFormat.format(date);
        new SpannableString(localTime).setSpan(new CustomTypefaceSpan("", FontLoader.getTypeface(this, getString(R.string.font_span))), 0, localTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        new SpannableString(gmtTime).setSpan(new CustomTypefaceSpan("", FontLoader.getTypeface(this, getString(R.string.font_span))), 0, localTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateText.setText(TextUtils.concat(dateString));
        dateTextAlt.setText(TextUtils.concat(dateString));
        Calendar calendar = Calendar.getInstance();
        DateFormat inlineFormat = new SimpleDateFormat("HH:mma", Locale.getDefault());
        DateFormat twoLineFormat = new SimpleDateFormat("HH:mm\na", Locale.getDefault());
        // Copies GMT from gmtTimeFormat, whose zone onCreate set, so both time lines show GMT
        // rather than local time.
        inlineFormat.setTimeZone(gmtTimeFormat.getTimeZone());
        twoLineFormat.setTimeZone(gmtTimeFormat.getTimeZone());
        String inlineTime = inlineFormat.format(calendar.getTime());
        String twoLineTime = twoLineFormat.format(calendar.getTime());
        timeText.setText(TextUtils.concat(" GMT ", inlineTime));
        timeTextAlt.setText(TextUtils.concat("GMT\n", twoLineTime));
    }

    /**
     * A fresh GPUImageView is made on each resume and inserted at index 0, behind the other
     * children; onPause removes it again.
     */
    void setupCameraPreview() {
        cameraPreview = new GPUImageView(this);
        previewContainer.addView(cameraPreview, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        cameraManager.setPreviewRenderer(cameraPreview);
        cameraPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // tap to focus is only used while auto focus is off
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {
                    float rawX = motionEvent.getRawX();
                    float rawY = motionEvent.getRawY();
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    // Half the touch ellipse axes form a box around the finger: a touch at (300,
                    // 400) with major 40 and minor 20 gives Rect(280, 390, 320, 410) in view
                    // coordinates. The raw point in screen coordinates places the focus indicator.
                    float touchMajor = motionEvent.getTouchMajor() / 2.0F;
                    float touchMinor = motionEvent.getTouchMinor() / 2.0F;
                    focusOnTouch(new Rect((int) (x - touchMajor), (int) (y - touchMinor), (int) (x + touchMajor), (int) (y + touchMinor)),
                            new Point((int) rawX, (int) rawY));
                }
                return false;
            }
        });
    }

    /**
     * Frames pass transform (zoom scale), monochrome, contrast and brightness in that order, with
     * the recorder last so it gets the fully adjusted picture. Every resume builds a new group and
     * a new recorder, then reapplies zoom and the seek bar levels.
     */
    private void setupFilters() {
        List filters = new LinkedList<>();
        filters.add(transformFilter = new GPUImageTransformFilter());
        filters.add(filterSepia = new GPUImageMonochromeFilter());
        filters.add(filterContrast = new GPUImageContrastFilter(1.0F));
        filters.add(filterBrightness = new GPUImageBrightnessFilter(0.0F));
        filters.add(videoRecorder = new VideoEncoder());
        cameraPreview.setFilter(new GPUImageFilterGroup(filters));
        applyZoom();
        applyFilterLevels();
    }

    private void applyFilterLevels() {
        // Brightness is progress / 20 - 2, so 40 (the reset value) gives 0.0 and 0 gives -2.0.
        // Contrast maps 0..100 to 0..2, so 50 (the reset value) gives 1.0.
        filterBrightness.setBrightness(brightnessSeekBar.getProgress() / 20.0F - 2.0F);
        filterContrast.setContrast(lerp(contrastSeekBar.getProgress(), 0.0F, 2.0F));
    }

    // refocuses when the device has been still for a second after moving
    private void startFocusTimer() {
        // The null guard keeps repeated resumes from scheduling a second timer. The check runs
        // every 500 ms on the timer's thread and hops to the UI thread: motion at time t is acted
        // on at the first tick after t + 1 s, at most about 1.5 s later.
        if (this.focusTimer == null) {
            this.focusTimer = new Timer();
            this.focusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long time = new Date().getTime();
                            if (focusPending && time - lastMotionTime > 1000L) {
                                triggerAutoFocus();
                            }
                        }
                    });
                }
            }, 0L, 500L);
        }
    }

    /**
     * Cancelling and clearing lets the next onResume start a new timer.
     */
    private void stopFocusTimer() {
        if (this.focusTimer != null) {
            this.focusTimer.cancel();
            this.focusTimer = null;
        }
    }

    /**
     * Focuses only in auto or macro mode; in other modes focusPending stays set and is checked
     * again each tick. The flag is cleared as soon as focusing starts, not in the callback, so
     * motion during focusing queues another focus.
     */
    private void triggerAutoFocus() {
        if (getCamera() != null) {
            try {
                String focusMode = getCamera().getParameters().getFocusMode();
                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            // Result icon shows for one second, then hideFocusRunnable hides the
                            // indicator.
                            focusIndicator.setImageResource(success ? R.drawable.focus_success : R.drawable.focus_failed);
                            focusHandler.postDelayed(hideFocusRunnable, 1000L);
                        }
                    });
                    focusPending = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not focus directly: it sets auto mode and a focus area, then markMotion lets the focus
     * timer run autoFocus about a second later. Removing the pending hide first keeps an earlier
     * timeout from hiding the new indicator. On a camera without focus areas only the motion mark
     * happens.
     */
    private void focusOnTouch(Rect rect, Point point) {
        if (getCamera() == null) {
            return;
        }
        try {
            this.focusHandler.removeCallbacks(this.hideFocusRunnable);
            this.focusIndicator.setImageResource(R.drawable.focus_start);
            Camera.Parameters parameters = getCamera().getParameters();
            if (parameters.getMaxNumFocusAreas() != 0) {
                // focus areas use a -1000..1000 coordinate space
                Rect rect2 = new Rect();
                // Integer scaling to -1000..1000: with a 1000 x 2000 preview, Rect(280, 390, 320,
                // 410) becomes (-440, -610, -360, -590). intersect then trims any part that lies
                // outside the range near the edges.
                rect2.set((rect.left * 2000) / this.cameraPreview.getWidth() - 1000, (rect.top * 2000) / this.cameraPreview.getHeight() - 1000, (rect.right * 2000) / this.cameraPreview.getWidth() - 1000, (rect.bottom * 2000) / this.cameraPreview.getHeight() - 1000);
                rect2.intersect(-1000, -1000, 1000, 1000);
                ArrayList<Camera.Area> arrayList = new ArrayList<>();
                // A single area with weight 1000, the maximum the camera API allows.
                arrayList.add(new Camera.Area(rect2, 1000));
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                parameters.setFocusAreas(arrayList);
                getCamera().setParameters(parameters);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.focusIndicator.getLayoutParams();
                // Margins put the indicator's centre on the raw touch point; they assume the
                // indicator is anchored to the top-left of its parent.
                layoutParams.setMargins(point.x - (this.focusIndicator.getWidth() / 2), point.y - (this.focusIndicator.getHeight() / 2), 0, 0);
                this.focusIndicator.setVisibility(View.VISIBLE);
                this.focusIndicator.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            // A failure shows the failed icon for a second; the motion mark after it still runs.
            e.printStackTrace();
            this.focusIndicator.setImageResource(R.drawable.focus_failed);
            this.focusHandler.postDelayed(this.hideFocusRunnable, 1000L);
        }
        markMotion();
    }

    /**
     * Needs a fix; the current UTC time and the fix go into SunPosition, and each rise, transit
     * and set time is shown as local time over GMT time. Any exception, including missing views,
     * leaves the previous texts unchanged.
     */
    private void computeSunMoonTimes() {

        int year;
        int month;
        int day;
        int hour;
        int min;
        int sec;
        double lng_;
        double lat_;
        SunPosition sunPos;
        DateTime now;

        if (this.lastLocation == null) {
            return;
        }

        now = DateTime.now(DateTimeZone.UTC);
        year = now.getYear();
        month = now.getMonthOfYear();
        day = now.getDayOfMonth();
        hour = now.getHourOfDay();
        min = now.getMinuteOfHour();
        sec = now.getSecondOfMinute();
        lng_ = this.lastLocation.getLongitude();
        lat_ = this.lastLocation.getLatitude();

        try {// calculate sun position
            // Longitude comes before latitude, both converted from degrees to radians by
            // multiplying by pi / 180.
            sunPos = new SunPosition(year, month, day, hour, min, sec, lng_ * 0.017453292519943295, 0.017453292519943295 * lat_);
            sunPos.calculate();
            int[] sunrise = SunPosition.toDateParts(sunPos.sun.rise);
            int[] sunset = SunPosition.toDateParts(sunPos.sun.set);
            int[] noon = SunPosition.toDateParts(sunPos.sun.transit);
            int[] moonrise = SunPosition.toDateParts(sunPos.moon.rise);
            int[] moonset = SunPosition.toDateParts(sunPos.moon.set);
            int[] moon_noon = SunPosition.toDateParts(sunPos.moon.transit);
            TextView sunriseText = (TextView) findViewById(R.id.tvSunrise);
            TextView sunsetText = (TextView) findViewById(R.id.tvSunset);
            TextView noonText = (TextView) findViewById(R.id.tvSunNoon);
            TextView moonriseText = (TextView) findViewById(R.id.tvMoonrise);
            TextView dayText = (TextView) findViewById(R.id.tvDayName);
            TextView moonsetText = (TextView) findViewById(R.id.tvMoonset);
            TextView moonNoonText = (TextView) findViewById(R.id.tvMoonNoon);
            TextView dayTextAlt = (TextView) findViewById(R.id.tvDayNameAlt);

            DateTime dt = toDateTime(sunrise);
            sunriseText.setText(String.format("%s LOC\n%s GMT", copyDateTime(dt).toString(TIME_FORMAT), dt.toString(TIME_FORMAT)));
            DateTime dt2 = toDateTime(noon);
            noonText.setText(String.format("%s LOC\n%s GMT", copyDateTime(dt2).toString(TIME_FORMAT), dt2.toString(TIME_FORMAT)));
            DateTime dt3 = toDateTime(sunset);
            sunsetText.setText(String.format("%s LOC\n%s GMT", copyDateTime(dt3).toString(TIME_FORMAT), dt3.toString(TIME_FORMAT)));
            DateTime dt4 = toDateTime(moonrise);
            moonriseText.setText(String.format("%s LOC\n%s GMT", copyDateTime(dt4).toString(TIME_FORMAT), dt4.toString(TIME_FORMAT)));
            // Local weekday from the device calendar, independent of the computed times.
            String dayName = new SimpleDateFormat("EEEE", Locale.getDefault()).format(Calendar.getInstance().getTime());
            dayText.setText(dayName);
            dayTextAlt.setText(dayName);
            DateTime dt5 = toDateTime(moon_noon);
            moonNoonText.setText(String.format("%s LOC\n%s GMT", copyDateTime(dt5).toString(TIME_FORMAT), dt5.toString(TIME_FORMAT)));
            DateTime dt6 = toDateTime(moonset);
            moonsetText.setText(String.format("%s LOC\n%s GMT", copyDateTime(dt6).toString(TIME_FORMAT), dt6.toString(TIME_FORMAT)));
        } catch (Exception unused) {
        }
    }

    /**
     * Public with a View parameter so it can serve as a layout click handler. Hides the prompt and
     * opens this app's details page, where the user can grant the denied permissions.
     */
    public void btnTurnOn_Click(View view) {
        this.gpsPromptView.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // An open permission prompt is closed first; only a second back press leaves the activity.
        if (this.gpsPromptView.getVisibility() == View.VISIBLE) {
            this.gpsPromptView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both permissions must be not denied. Without them it requests them with code 103, and the
     * grant path calls this method again to do the toggle; when turning on, a prompting settings
     * check follows.
     */
    private void toggleLocationOverlay() {
        String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_DENIED) {
            this.locationToggle.setSelected(!this.locationToggle.isSelected());
            this.locationGroup.setVisibility(this.locationToggle.isSelected() ? View.VISIBLE : View.GONE);
            if (this.locationToggle.isSelected()) {
                checkLocationSettings(true);
            }
            return;
        }
        ActivityCompat.requestPermissions(this, permissions, 103);
    }

    /**
     * Same pattern as the location overlay with request code 102; the front and back dial views
     * are faded by alpha as well as the group hidden.
     */
    private void toggleSunMoon() {
        String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_DENIED) {
            this.sunMoonVisible = !this.sunMoonVisible;
            this.sunMoonToggle.setSelected(this.sunMoonVisible);
            this.sunMoonGroup.setVisibility(this.sunMoonVisible ? View.VISIBLE : View.GONE);
            this.sunMoonFrontView.setAlpha(this.sunMoonVisible ? 1.0f : 0.0f);
            this.sunMoonBackView.setAlpha(this.sunMoonVisible ? 1.0f : 0.0f);
            if (this.sunMoonVisible) {
                checkLocationSettings(true);
            }
            return;
        }
        ActivityCompat.requestPermissions(this, permissions, 102);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LocationSettingsStates.fromIntent(intent);
        // Only 104, the code used for the location-settings resolution, is handled.
        if (requestCode != 104) {
            return;
        }

        // The user turned location on, so the search starts at once.
        if (resultCode == RESULT_OK) {
            this.gpsStatusTop.setText(getString(R.string.location_searching));
            this.gpsStatusBottom.setText(getString(R.string.location_searching));
            fetchCurrentLocation();
            return;
        }
        if (resultCode != RESULT_CANCELED) {
            return;
        }

        // A cancelled prompt shows "unavailable" only if no fix was found in the meantime.
        if (this.lastLocation == null) {
            this.gpsStatusTop.setText(getString(R.string.location_unavailable));
            this.gpsStatusBottom.setText(getString(R.string.location_unavailable));
            this.gpsStatusTop.setVisibility(View.VISIBLE);
            this.gpsStatusBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; after the branch, any view carrying a tag is also treated as a
        // white-balance button.
        int id = view.getId();
        if (id == R.id.ivCapture) {
            // Switching to continuous picture focus first usually lets takePictureAfterFocus
            // capture without waiting for an autofocus pass.
            cameraManager.setContinuousPictureFocus();
            takePictureAfterFocus();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Pasa_N_Ac.showInterstitialAd(MainActivity.this);
                }
            }, 500L);
        } else if (id == R.id.ivLastPhoto) {
            // Opens the viewer only when the store holds at least one path at index 0, starting at
            // position 0.
            if (MediaPathStore.getInstance().getPathCount(0) > 0) {
                Intent intent = new Intent(this, PhotoViewActivitynew.class);
                intent.putExtra("pos", 0);
                intent.putExtra("activity", "photoview");
                intent.putExtra("isNight", 0);
                startActivity(intent);
            }
        } else if (id == R.id.ivCompassToggle) {
            this.compassVisible = !this.compassVisible;
            this.compassToggle.setSelected(this.compassVisible);
            this.compassArrow.setAlpha(this.compassVisible ? 1.0f : 0.0f);
            this.compassGroup.setVisibility(this.compassVisible ? View.VISIBLE : View.GONE);
        } else if (id == R.id.tvGpsStatus || id == R.id.tvGpsStatusAlt) {
            checkLocationSettings(true);
        } else if (id == R.id.ivFlash) {
            // Without the flash feature it shows a toast and returns, skipping the tag handling
            // below.
            if (hasFlashFeature && !flashOn) {
                turnFlashOn();
            } else if (hasFlashFeature && flashOn) {
                turnFlashOff();
            } else {
                Toast.makeText(Pasa_N_Ac.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (id == R.id.ivAutoFocus) {
            autoFocusEnabled = !autoFocusEnabled;
            autoFocusToggle.setSelected(autoFocusEnabled);
        } else if (id == R.id.ivLocationToggle || id == R.id.ivLocationToggleAlt) {
            toggleLocationOverlay();
        } else if (id == R.id.ivRecord) {
            // Continuous video focus is set on both start and stop.
            cameraManager.setContinuousVideoFocus();
            toggleRecordingState();
        } else if (id == R.id.ivReset) {
            // Setting the bars to 40 and 50 fires their listeners, which set brightness 0.0 and
            // contrast 1.0; applyZoom then brings the camera and preview back to 1.0x.
            zoomLevel = 1.0f;
            zoomScale = 1.0f;
            brightnessSeekBar.setProgress(40);
            contrastSeekBar.setProgress(50);
            applyZoom();
        } else if (id == R.id.ivSunMoonToggle) {
            toggleSunMoon();
        } else if (id == R.id.ivSwitchCamera) {
            if (getCamera() != null) {
                // The torch belongs to the old camera, so it is switched off first; zoom, filter
                // levels and white balance are reapplied to the new one.
                if (flashOn) {
                    turnFlashOff();
                }
                cameraManager.switchCamera();
                applyZoom();
                applyFilterLevels();
                updateWhiteBalanceButtons();
            }
        } else if (id == R.id.ivTargetToggle) {
            this.targetVisible = !this.targetVisible;
            this.targetToggle.setSelected(this.targetVisible);
            this.targetGroup.setVisibility(this.targetVisible ? View.VISIBLE : View.GONE);
        }
        // white balance buttons carry their mode in the view tag
        try {
            if (view.getTag() != null) {
                // A tag of "3" selects mode 3, fluorescent; only a NullPointerException is caught
                // around this.
                whiteBalanceMode = Integer.parseInt(String.valueOf(view.getTag()));
                updateWhiteBalanceButtons();
            }
        } catch (NullPointerException unused) {
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Orientation and window flags must be set before setContentView; requestWindowFeature
        // fails if called after content is set.
        if (getResources().getBoolean(R.bool.force_landscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        readScreenSize();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        checkLocationProviders();
        // Startup asks only for fine location, with request code 1; when already granted, the
        // cached coordinates are shown at once.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            // request location permission if not granted
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
        } else {
            requestLastLocation();
        }
        // Must happen before the first clock tick in onResume, since updateClock takes its zone
        // from this format.
        gmtTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        sunMoonFrontView = findViewById(R.id.sunMoonFront);
        sunMoonBackView = findViewById(R.id.sunMoonBack);
        compassGroup = (Group) findViewById(R.id.compassGroup);
        compassToggle = (ImageView) findViewById(R.id.ivCompassToggle);
        compassArrow = (ImageView) findViewById(R.id.ivCompassArrow);
        rotationTracker = new RotationTracker(this);
        rotationTracker.setArrowView(compassArrow);
        rotationTracker.setTextViews((TextView) findViewById(R.id.tvHeading), (TextView) findViewById(R.id.tvHeadingAlt));
        rotationTracker.setSunMarker(findViewById(R.id.compassDialAlt));
        rotationTracker.setMoonMarker(findViewById(R.id.compassDial));
        rotationTracker.setDialViews(sunMoonFrontView, sunMoonBackView);
        gpsStatusTop = (TextView) findViewById(R.id.tvGpsStatus);
        gpsStatusBottom = (TextView) findViewById(R.id.tvGpsStatusAlt);
        locationGroup = (Group) findViewById(R.id.locationGroup);
        locationToggle = (ImageView) findViewById(R.id.ivLocationToggle);
        gpsPromptView = findViewById(R.id.permissionPrompt);
        sunMoonLayout = (ConstraintLayout) findViewById(R.id.sunMoonLayout);
        errorText = (TextView) findViewById(R.id.tvPermissionMessage);
        zoomText = (TextView) findViewById(R.id.tvZoom);
        latitudeText = (TextView) findViewById(R.id.tvLatitude);
        latitudeTextAlt = (TextView) findViewById(R.id.tvLatitudeAlt);
        longitudeText = (TextView) findViewById(R.id.tvLongitude);
        longitudeTextAlt = (TextView) findViewById(R.id.tvLongitudeAlt);
        dateText = (TextView) findViewById(R.id.tvDate);
        dateTextAlt = (TextView) findViewById(R.id.tvDateAlt);
        timeText = (TextView) findViewById(R.id.tvTime);
        timeTextAlt = (TextView) findViewById(R.id.tvTimeAlt);
        autoFocusToggle = (ImageView) findViewById(R.id.ivAutoFocus);
        weatherText = (TextView) findViewById(R.id.tvWeather);
        weatherTextAlt = (TextView) findViewById(R.id.tvWeatherAlt);
        timerText = (TextView) findViewById(R.id.tvTimer);
        flashOverlay = findViewById(R.id.flashOverlay);
        previewContainer = (ConstraintLayout) findViewById(R.id.previewContainer);
        photoInfoLayout = (ConstraintLayout) findViewById(R.id.photoInfoLayout);
        focusIndicator = (ImageView) findViewById(R.id.ivFocus); // focus rectangle img
        flashButton = (ImageView) findViewById(R.id.ivFlash);
        shutterButton = (ImageView) findViewById(R.id.ivCapture);
        recordButton = (ImageView) findViewById(R.id.ivRecord);
        lastPhotoThumb = (ImageView) findViewById(R.id.ivLastPhoto);
        sunMoonToggle = (ImageView) findViewById(R.id.ivSunMoonToggle);
        sunMoonGroup = (Group) findViewById(R.id.sunMoonGroup);
        targetToggle = (ImageView) findViewById(R.id.ivTargetToggle);
        targetGroup = (Group) findViewById(R.id.targetGroup);
        whiteBalanceAutoBtn = (ImageView) findViewById(R.id.ivWbAuto);
        whiteBalanceDaylightBtn = (ImageView) findViewById(R.id.ivWbDaylight);
        whiteBalanceFluorescentBtn = (ImageView) findViewById(R.id.ivWbFluorescent);
        whiteBalanceIncandescentBtn = (ImageView) findViewById(R.id.ivWbIncandescent);
        whiteBalanceCloudyBtn = (ImageView) findViewById(R.id.ivWbCloudy);

        whiteBalanceAutoBtn.setOnClickListener(this);
        whiteBalanceDaylightBtn.setOnClickListener(this);
        whiteBalanceFluorescentBtn.setOnClickListener(this);
        whiteBalanceIncandescentBtn.setOnClickListener(this);
        whiteBalanceCloudyBtn.setOnClickListener(this);
        targetToggle.setOnClickListener(this);
        compassToggle.setOnClickListener(this);
        sunMoonToggle.setOnClickListener(this);
        locationToggle.setOnClickListener(this);
        findViewById(R.id.ivLocationToggleAlt).setOnClickListener(this);
        gpsStatusTop.setOnClickListener(this);
        gpsStatusBottom.setOnClickListener(this);
        autoFocusToggle.setOnClickListener(this); // focus mode toggle
        flashButton.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        lastPhotoThumb.setOnClickListener(this);
        findViewById(R.id.ivReset).setOnClickListener(this);
        weatherText.setTypeface(FontLoader.getTypeface(this, getString(R.string.font_main)));
        weatherTextAlt.setTypeface(FontLoader.getTypeface(this, getString(R.string.font_main)));
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        cameraManager = new CameraController(this);
        switchCameraButton = (ImageView) findViewById(R.id.ivSwitchCamera);
        switchCameraButton.setOnClickListener(this);
        // INVISIBLE keeps the button's space in the layout while hiding it on single-camera
        // devices.
        if (cameraManager.cameraCount < 2) {
            switchCameraButton.setVisibility(View.INVISIBLE);
        }

        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Maps the listener's 0..359 degrees to buckets: 0..44 and 315..359 give 0,
                // 45..134 gives 90, 135..224 gives 0, and 225..314 gives 270; for example 100
                // gives 90 and 300 gives 270.
                if (orientation >= 315 || orientation < 45) {
                    deviceOrientation = 0;
                } else if (orientation >= 45 && orientation < 135) {
                    deviceOrientation = 90;
                } else if (orientation >= 135 && orientation < 225) {
                    deviceOrientation = 0;
                } else if (orientation >= 225 && orientation < 315) {
                    deviceOrientation = 270;
                }
            }
        };

        // Decides whether the flash button toggles the torch or shows the unsupported toast.
        hasFlashFeature = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // One timer thread for the activity's lifetime; each recording schedules a task on it.
        recordTimer = new Timer();
        RollerView rollerView = (RollerView) findViewById(R.id.rollerView);

        // horizontal drags on the roller change the zoom
        rollerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        touchStartX = motionEvent.getX();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        // Each move uses the delta since the previous event: a 50 px drag step
                        // calls adjustZoom(50), raising zoom by 0.5. Steps under 1 px are ignored
                        // and the event is not consumed.
                        float x = motionEvent.getX() - touchStartX;
                        touchStartX = motionEvent.getX();
                        if (Math.abs(x) < 1.0F) {
                            return false;
                        }
                        adjustZoom(x);
                        // The roller only scrolls while zoom is strictly between 1 and 45, so it
                        // stops at either limit.
                        if (zoomLevel > 1.0F && zoomLevel < 45.0F) {
                            rollerView.setStep(x);
                            rollerView.invalidate();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        brightnessSeekBar = (SeekBar) findViewById(R.id.seekBrightness);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The filter is null until onResume builds the chain; a change before that takes
                // effect when applyFilterLevels reads the bar.
                if (filterBrightness != null) {
                    filterBrightness.setBrightness(progress / 20.0F - 2.0F);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        contrastSeekBar = (SeekBar) findViewById(R.id.seekContrast);
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (filterContrast != null) {
                    filterContrast.setContrast(lerp(progress, 0.0F, 2.0F));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Defaults on first run: zoom 1, auto focus on, target and compass shown, sun/moon hidden,
        // white balance 1 (auto). The zoom itself is applied in onResume through setupFilters.
        zoomLevel = PreferenceStore.getFloat(this, "currentZoom", 1.0f);
        zoomScale = PreferenceStore.getFloat(this, "currentScale", 1.0f);
        autoFocusEnabled = PreferenceStore.getBoolean(this, "autoFocusEnabled", true);
        targetVisible = PreferenceStore.getBoolean(this, "showTarget", true);
        compassVisible = PreferenceStore.getBoolean(this, "showCompass", true);
        sunMoonVisible = PreferenceStore.getBoolean(this, "showSunMoon", false);
        whiteBalanceMode = PreferenceStore.getInt(this, "currentWhiteBalance", 1);
        cameraManager.loadSettings(this);

        autoFocusToggle.setSelected(autoFocusEnabled);
        targetToggle.setSelected(targetVisible);
        targetGroup.setVisibility(targetVisible ? View.VISIBLE : View.GONE);
        compassToggle.setSelected(compassVisible);
        compassArrow.setAlpha(compassVisible ? 1.0f : 0.0f);
        compassGroup.setVisibility(compassVisible ? View.VISIBLE : View.GONE);
        sunMoonToggle.setSelected(sunMoonVisible);
        sunMoonGroup.setVisibility(sunMoonVisible ? View.VISIBLE : View.GONE);
        sunMoonFrontView.setAlpha(sunMoonVisible ? 1.0f : 0.0f);
        sunMoonBackView.setAlpha(sunMoonVisible ? 1.0f : 0.0f);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flash is turned off and recording stopped before the camera is released, since both
        // need the open camera.
        stopClockTicker();
        rotationTracker.stop();
        turnFlashOff();
        sensorManager.unregisterListener(this);
        stopFocusTimer();
        stopRecording();
        cameraManager.releaseCamera();
        if (cameraPreview != null) {
            cameraPreview.onPause();
            // Removing the view lets onResume add a new one without stacking previews.
            previewContainer.removeView(cameraPreview);
        }
        orientationListener.disable();
        savePreferences();
        // Updates still waiting for a first fix stop here; onResume's settings check asks again.
        if (locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The record timer's thread is started in onCreate.
        recordTimer.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted; codes 100 (photo), 101 (video), 102
        // and 103 (location) still show the prompt with the matching message.
        if (grantResults.length == 0) {
            if (requestCode == 100) {
                this.errorText.setText(getString(R.string.permission_photo));
            } else if (requestCode == 101) {
                this.errorText.setText(getString(R.string.permission_video));
            } else if (requestCode != 102 && requestCode != 103) {
                return;
            } else {
                this.errorText.setText(getString(R.string.permission_location));
            }
            this.gpsPromptView.setVisibility(View.VISIBLE);
            return;
        }
        // Any single denial counts as not granted.
        boolean granted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (requestCode == 100) {
            if (granted) {
                // Photo (100) and video (101) grants retry the action after one second, only if a
                // preview exists by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraPreview != null) {
                            takePictureAfterFocus();
                        }
                    }
                }, 1000L);
            } else {
                this.errorText.setText(getString(R.string.permission_photo));
                this.gpsPromptView.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 101) {
            if (granted) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraPreview != null) {
                            toggleRecordingState();
                        }
                    }
                }, 1000L);
            } else {
                this.errorText.setText(getString(R.string.permission_video));
                this.gpsPromptView.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 102) {
            if (granted) {
                toggleSunMoon();
            } else {
                this.errorText.setText(getString(R.string.permission_location));
                this.gpsPromptView.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 103) {
            if (granted) {
                toggleLocationOverlay();
            } else {
                this.errorText.setText(getString(R.string.permission_location));
                this.gpsPromptView.setVisibility(View.VISIBLE);
            }
        }
        // Code 1 is the startup fine-location request; it is checked on its own after the chain
        // above.
        if (requestCode == 1) {
            if (granted && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLastLocation();
            } else {
                Toast.makeText(this, "Location permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With GPS on, the cached coordinates are shown again on every resume.
        if (isGpsEnabled()) {
            requestLastLocation();
        }
        startClockTicker();
        this.rotationTracker.start();
        this.focusIndicator.setVisibility(View.GONE);
        try {
            // Order matters: the preview view must exist before the controller starts it, and the
            // filter chain and levels need both the view and the bars. An exception here leaves
            // the rest of this block undone without notice.
            setupCameraPreview();
            cameraManager.startPreview();
            setupFilters();
            applyFilterLevels();
            updateWhiteBalanceButtons();
        } catch (Exception unused) {
        }
        if (this.orientationListener.canDetectOrientation()) {
            this.orientationListener.enable();
        }
        startFocusTimer();
        // Accelerometer samples at UI rate feed the motion detection in onSensorChanged.
        this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_UI);
        MediaPathStore.getInstance().loadBinocularPaths();
        refreshThumbnail(false);
        // Silent check: a failure only shows "unavailable" without prompting.
        checkLocationSettings(false);
    }

    // helper method to check gps is enabled or not
    private boolean isGpsEnabled() {
        return ((LocationManager) getSystemService(LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Compares each axis with the previous sample; a change over 0.5 on any axis counts as
        // motion, for example x moving from 0.1 to 0.7 gives 0.6. Only marks motion while auto
        // focus is on, but the last values are always updated so the next comparison stays step to
        // step.
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];
        if (!this.sensorReady) {
            this.lastSensorX = x;
            this.lastSensorY = y;
            this.lastSensorZ = z;
            this.sensorReady = true;
        }
        float dx = Math.abs(this.lastSensorX - x);
        float dy = Math.abs(this.lastSensorY - y);
        float dz = Math.abs(this.lastSensorZ - z);
        if (this.autoFocusEnabled && (dx > 0.5d || dy > 0.5d || dz > 0.5d)) {
            markMotion();
        }
        this.lastSensorX = x;
        this.lastSensorY = y;
        this.lastSensorZ = z;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void adjustZoom(float delta) {
        // Each drag pixel adds 0.01 and the result is clamped to 1..45: 44.8 plus a 50 px step
        // gives 45.3, stored as 45. zoomScale takes the full level until applyZoom splits it
        // between hardware and preview scaling.
        zoomLevel = zoomLevel + (delta / 100.0F);
        if (zoomLevel > 45.0F) {
            zoomLevel = 45.0F;
        } else if (zoomLevel < 1.0F) {
            zoomLevel = 1.0F;
        }
        zoomScale = zoomLevel;
        applyZoom();
    }

    // focus and then take a picture
    private void takePictureAfterFocus() {
        if (getCamera() == null) {
            return;
        }
        // While recording, the shot is taken straight away without any focus pass.
        if (recording) { // take a photo without focus if already recording
            capturePhoto();
            return;
        }
        try {
            if (getCamera().getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                capturePhoto(); // if camera is in continous picture focus mode, no need to wait for autofocus to complete
            } else {
                // perform autofocus and wait for it to complete
                getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // Captures whether or not focus succeeded.
                        capturePhoto(); // take a picture once autofocus is complete
                    }
                });
            }
        } catch (Exception e) {
            // Any failure reading the mode still takes the picture.
            capturePhoto();
        }
    }

    // capture the current preview frame to a JPEG file
    private void capturePhoto() {
        final String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The view saves the filtered frame at its current size under the shared folder name, with
        // a timestamp to the second as the file name.
        cameraPreview.saveToPictures(MediaPathStore.binocularFolderName, timestamp + ".jpg", cameraPreview.getWidth(), cameraPreview.getHeight(), new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(final Uri uri) {
                // show the thumbnail once capture is complete
                final ImageView thumbnailView = (ImageView) MainActivity.this.findViewById(R.id.ivCapturedPreview);
                thumbnailView.setVisibility(View.VISIBLE);

                new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... voids) {
                        try {
                            // get() blocks until Glide has decoded the file, which is why it runs
                            // in doInBackground; a failure returns null and skips the stamping.
                            return Glide.with(getApplicationContext())
                                    .asBitmap()
                                    .load(getPathFromUri(getApplication(), uri))
                                    .submit()
                                    .get();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(final Bitmap bitmap) {
                        if (bitmap != null) {
                            Log.e("TAG", "onPostExecute: " + getPathFromUri(getApplicationContext(), uri));
                            Glide.with(getApplicationContext())
                                    .load(bitmap)
                                    .into(thumbnailView);

                            Handler handler = new Handler();
                            // The info layout is made visible and given 1.5 seconds before being
                            // drawn onto the bitmap.
                            photoInfoLayout.setVisibility(View.VISIBLE);
                            // replaces the raw capture with the picture including the info overlay
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    File file = new File(getPathFromUri(getApplicationContext(), uri));

                                    // The raw capture is deleted only once the stamped copy is
                                    // saved; if saving fails, it stays.
                                    try {
                                        if (file.exists()) {
                                            savePicture(bitmap);
                                            file.delete();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        photoInfoLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 1500L);
                        }
                    }
                }.execute();

                // Matches the thumbnail's scale to the preview container's current scale.
                thumbnailView.setScaleX(previewContainer.getScaleX());
                thumbnailView.setScaleY(previewContainer.getScaleY());
            }
        });
    }

    /**
     * Draws the info layout at its own size onto the top-left of the captured bitmap and writes it
     * as a JPEG at quality 100 under a new timestamped name. It then registers the new file with
     * the media store and refreshes the thumbnail with the white flash.
     */
    private void savePicture(Bitmap grainedBitmap) throws IOException {
        File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MediaPathStore.binocularFolderName);
        File savedFile = null;
        if (saveDir.exists() || saveDir.mkdirs()) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String path = saveDir.getPath() + File.separator + timeStamp + ".jpg";
            Canvas canvas = new Canvas(grainedBitmap);
            photoInfoLayout.draw(canvas);
            savedFile = new File(path);
            FileOutputStream fos = new FileOutputStream(savedFile);
            grainedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }
        // The overlay is hidden even if the folder could not be created; a null file rescans it.
        photoInfoLayout.setVisibility(View.GONE);
        MediaPathStore.getInstance().addBinocularFile(savedFile);
        refreshThumbnail(true);
    }

    /**
     * Looks up the file path in the media store's DATA column for the given uri; the cursor is
     * closed in finally even when the lookup throws.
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

    private void updateWhiteBalanceButtons() {
        // Every button is cleared before one is selected, so a mode outside 1..5 leaves none
        // selected.
        whiteBalanceAutoBtn.setSelected(false);
        whiteBalanceDaylightBtn.setSelected(false);
        whiteBalanceFluorescentBtn.setSelected(false);
        whiteBalanceIncandescentBtn.setSelected(false);
        whiteBalanceCloudyBtn.setSelected(false);
        switch (whiteBalanceMode) {
            case 1:
                whiteBalanceAutoBtn.setSelected(true);
                break;
            case 2:
                whiteBalanceDaylightBtn.setSelected(true);
                break;
            case 3:
                whiteBalanceFluorescentBtn.setSelected(true);
                break;
            case 4:
                whiteBalanceIncandescentBtn.setSelected(true);
                break;
            case 5:
                whiteBalanceCloudyBtn.setSelected(true);
                break;
        }
        try {
            if (getCamera() != null) {
                Camera camera = getCamera();
                Camera.Parameters params = camera.getParameters();
                if (params != null) {
                    switch (whiteBalanceMode) {
                        case 1:
                            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                            break;
                        case 2:
                            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
                            break;
                        case 3:
                            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
                            break;
                        case 4:
                            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_INCANDESCENT);
                            break;
                        case 5:
                            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
                            break;
                    }
                    // Parameters are written back even when the mode matched no case, leaving
                    // white balance as it was.
                    camera.setParameters(params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // registers the file with the media store, falling back to a media scan
    private void insertMediaRecord(File videoFile, ContentValues values) {
        boolean added = false;
        try {
            // Any exception falls back to a media scan of the file.
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            added = true;
        } catch (Exception e) {
        }
        if (!added) {
            try {
                // The completion callback does nothing; the scan runs in the background.
                MediaScannerConnection.scanFile(this, new String[]{videoFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // start recording
    private void startRecording() {
        // Only starts with an open camera and no recording running; the file name is only chosen
        // here, and the recorder writes it.
        if (!recording && getCamera() != null) {
            videoFile = createMediaFile(2);

            if (videoFile == null) {
                Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
                return;
            }
            recordButton.setSelected(true);

            recording = true;

            // Uses the display size from onCreate as the video size.
            this.videoRecorder.start(videoFile.getAbsolutePath(), screenWidth, screenHeight);

            // Gallery and camera switching stay disabled until stopRecording enables them again.
            lastPhotoThumb.setEnabled(false);
            switchCameraButton.setEnabled(false);

            startRecordTimer();
        }
    }

    // start timer to display recording time
    void startRecordTimer() {
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
        }
        recordTimerTask = new TimerTask() { // task to scheduled for execution
            @Override
            public void run() {
                // Runs on the timer's thread; only the text update goes to the UI thread. The
                // first tick comes one second after scheduling.
                recordSeconds += 1;
                runOnUiThread(new Runnable() { // runs on UI thread
                    @Override
                    public void run() {
                        // Splits the count into parts: 3725 seconds gives hour 1, minute (3725 -
                        // 3600) / 60 = 2 and second 5, shown as "01:02:05".
                        long hour = recordSeconds / 3600;
                        long minute = (recordSeconds - hour * 3600) / 60;
                        long second = recordSeconds - (hour * 3600 + minute * 60);
                        String minuteText = minute < 10 ? String.format(Locale.US, "0%d", minute) : String.valueOf(minute);
                        String secondText = second < 10 ? String.format(Locale.US, "0%d", second) : String.valueOf(second);
                        timerText.setText(String.format(Locale.US, "0%d:%s:%s", hour, minuteText, secondText)); // set timer text to display hour:minute:second format
                    }
                });
            }
        };
        recordTimer.schedule(recordTimerTask, 1000L, 1000L); // 1 sec delay
    }

    void resetRecordTimer() {
        // Acts only while a counting task exists, so calling it with no recording is harmless.
        if (recordTimerTask != null) {
            recordSeconds = 0; // resets seconds to 0
            timerText.setText("00:00:00"); // reset timer text
            recordTimerTask.cancel(); // cancel recording task
            recordTimerTask = null;
        }
    }

    // stops recording
    private void stopRecording() {
        // The early return lets onPause call this without checking whether a recording is running.
        if (!recording) {
            return;
        }
        recordButton.setSelected(false);
        recording = false;

        videoRecorder.stop();

        // The file is added to the store and the thumbnail refreshed at once with a flash, then
        // again after one second.
        MediaPathStore.getInstance().addBinocularFile(videoFile);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshThumbnail(false);
            }
        }, 1000L);
        refreshThumbnail(true);
        resetRecordTimer();
        lastPhotoThumb.setEnabled(true);
        switchCameraButton.setEnabled(true);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, MediaPathStore.binocularFolderName);
        values.put(MediaStore.Video.Media.DESCRIPTION, MediaPathStore.binocularFolderName);
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        // The bucket is the folder: its id is the hash of the lower-cased folder path.
        values.put(MediaStore.Video.Media.BUCKET_ID, videoFile.getParent().toLowerCase(Locale.US).hashCode());
        // The bucket name is the folder's own name and DATA is the full file path.
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, videoFile.getParentFile().getName());
        values.put(MediaStore.MediaColumns.DATA, videoFile.getAbsolutePath());
        insertMediaRecord(videoFile, values);
    }

    /**
     * Loads the newest path at index 0 into the thumbnail if one exists. With withFlash, the
     * overlay fades to full white over 500 ms, accelerating, then snaps back to transparent when
     * the animation ends.
     */
    private void refreshThumbnail(boolean withFlash) {
        String path = MediaPathStore.getInstance().getLatestBinocularPath(0);
        if (path != null) {
            Glide.with(getApplicationContext()).load(path).into(this.lastPhotoThumb);
        }
        if (withFlash) {
            // brief white flash over the preview
            this.flashOverlay.animate().alpha(1.0f).setDuration(500L).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    MainActivity.this.flashOverlay.setAlpha(0.0f);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }
            }).start();
        }
    }

    // create a File for saving an image (1) or video (2)
    private File createMediaFile(int type) {
        // Returns null when the folder is missing and cannot be made, or for a type other than 1
        // or 2. Only the path is built; no file is created here.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MediaPathStore.binocularFolderName);

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File mediaFile;
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg");
        } else if (type == 2) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Splits zoomLevel into hardware zoom plus preview scaling. With ratios 100, 200, 300 and 400,
     * level 2.5 selects index 1 (2x) with scale 1, while level 10 selects index 3 (4x) with scale
     * 10 / 4 = 2.5. Without zoom support or an open camera, zoomScale keeps the full level from
     * adjustZoom, so all zoom comes from scaling.
     */
    private void applyZoom() {
        try {
            Camera.Parameters parameters = getCamera().getParameters();
            if (parameters.isZoomSupported()) {
                List<Integer> list = parameters.getZoomRatios();
                if (list == null || list.size() == 0) {
                    // A missing ratio list is treated as a single 1x entry.
                    list = new ArrayList<>();
                    list.add(100);
                }
                int zoom = findZoomIndex(list);
                // The camera is only written when the index actually changes.
                if (parameters.getZoom() != zoom) {
                    parameters.setZoom(zoom);
                    getCamera().setParameters(parameters);
                }
                // beyond the hardware maximum the rest of the zoom is done by scaling the preview
                if (zoom < list.size() - 1) {
                    zoomScale = 1.0f;
                } else {
                    zoomScale = this.zoomLevel / (list.get(zoom).intValue() / 100.0f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        float[] fArr = new float[16];
        Matrix.setIdentityM(fArr, 0);
        // Uniform scale on an identity 4x4 matrix, used by the transform filter to enlarge the
        // preview.
        Matrix.scaleM(fArr, 0, zoomScale, zoomScale, zoomScale);
        transformFilter.setTransform3D(fArr);
        // One decimal, e.g. "2.5X".
        zoomText.setText(String.format(Locale.US, "%.1fX", zoomLevel));
    }

    /**
     * Returns the first index i whose ratio pair brackets zoomLevel, with both ends inclusive, so
     * a level on a boundary takes the lower index: 2.0 with ratios 100, 200, 300 gives index 0. No
     * match, or a single-entry list, gives the last index.
     */
    private int findZoomIndex(List<Integer> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            if (list.get(i).intValue() / 100.0d <= zoomLevel && zoomLevel <= list.get(i + 1).intValue() / 100.0d) {
                return i;
            }
        }
        return list.size() - 1;
    }
}
