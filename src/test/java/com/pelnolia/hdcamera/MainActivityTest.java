/*
 * Drives MainActivity under Robolectric. devices registers the cameras and sensors and makes
 * AsyncTask work run on the calling thread, and start grants permissions, sets the activity up and
 * drains the main looper. The helpers click by id, read texts, and reach the private
 * cameraManager, cameraPreview and lastLocation fields and private methods by reflection, so
 * renaming those in the activity fails these tests only when they run. Tests that pin the Joda
 * clock or the default time zone restore it in a finally block.
 */
package com.pelnolia.hdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.joda.time.DateTimeUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.camera.MediaPathStore;
import filters.VideoEncoder;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

/**
 * The HD camera from its start, with two cameras, GL ES 2 reported, and the accelerometer and
 * magnetometer present. GPUImage never renders here, so its save request is recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGPUImageView.class, MainActivityTest.Addresses.class},
        instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class MainActivityTest {

    // Geocoder shadow used by every test here: any coordinates and any max give a single US-locale
    // address with one fixed line, which the location test expects in the address views.
    @Implements(android.location.Geocoder.class)
    public static class Addresses {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Pariser Platz, Berlin");
            return Collections.singletonList(address);
        }
    }

    // Camera shadow whose open always throws, so the activity meets a failed camera connection;
    // only aBusyCameraStillGetsTheFiltersAndReset installs it.
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    // The controller is kept so a test can pause, stop and destroy the activity; start replaces
    // both fields.
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void devices() {
        // Camera ids 0 and 1 get facing 0 and 1, the back and front constants, so id 0 is the back
        // camera opened first and id 1 is the one the switch button reaches.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        TestDevice.gles2();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // AsyncTask background work then runs inline on the caller, and its posted result runs on
        // the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void start(boolean location) {
        // Camera permission is granted on every start and location only when asked, so
        // start(false) tests the denied path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        if (location) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // setup runs the activity up to visible; the idle after it runs the work those steps
        // posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Each click drains the main looper, so handlers the click posts have run before the next
    // assertion.
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Reads the activity's private cameraManager and returns the Camera it holds, so tests see the
    // parameters actually set on the device.
    private Camera camera() {
        Object cameraManager = ReflectionHelpers.getField(activity, "cameraManager");
        return ((app.camera.CameraController) cameraManager).getCamera();
    }

    private GPUImageView preview() {
        return ReflectionHelpers.getField(activity, "cameraPreview");
    }

    // The preview's filter is a GPUImageFilterGroup, whose list is in the order frames pass
    // through it.
    private List<GPUImageFilter> filters() {
        return ((GPUImageFilterGroup) preview().getFilter()).getFilters();
    }

    /** What fetchCurrentLocation's listener does with a fix. */
    private void deliverFix(double lat, double lng) {
        // lastLocation is set before the two private methods run, and idle then lets anything they
        // post update the views.
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        ReflectionHelpers.setField(activity, "lastLocation", location);
        ReflectionHelpers.callInstanceMethod(activity, "refreshLocationViews");
        ReflectionHelpers.callInstanceMethod(activity, "computeSunMoonTimes");
        idle();
    }

    @Test
    public void previewRunsTheCameraThroughTheFilterChain() {
        start(true);
        ViewGroup container = activity.findViewById(R.id.previewContainer);
        // The preview GPUImageView sits first in previewContainer, and camera 0, the back camera,
        // was opened.
        assertTrue(container.getChildAt(0) instanceof GPUImageView);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Five filters in this order: the transform used for digital zoom, monochrome, contrast,
        // brightness, and VideoEncoder last, which receives frames after the other four.
        List<GPUImageFilter> chain = filters();
        assertEquals(5, chain.size());
        assertTrue(chain.get(0) instanceof GPUImageTransformFilter);
        assertTrue(chain.get(1) instanceof GPUImageMonochromeFilter);
        assertTrue(chain.get(2) instanceof GPUImageContrastFilter);
        assertTrue(chain.get(3) instanceof GPUImageBrightnessFilter);
        assertTrue(chain.get(4) instanceof VideoEncoder);
    }

    @Test
    public void rollerZoomsWithHardwareRatiosThenScalesTo45x() {
        start(true);
        // Zoom ratios are in hundredths, so the camera offers indices 0, 1 and 2 for 1×, 2× and
        // 4×.
        Camera.Parameters parameters = camera().getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "2");
        parameters.set("zoom-ratios", "100,200,400");
        camera().setParameters(parameters);
        View roller = activity.findViewById(R.id.rollerView);
        long now = SystemClock.uptimeMillis();
        // A 200 px drag shows 3.0X with hardware index 1 and the transform's x scale still at 1.
        roller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        roller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 10, 0));
        assertEquals("3.0X", text(R.id.tvZoom));
        assertEquals(1, camera().getParameters().getZoom());
        GPUImageTransformFilter transform = (GPUImageTransformFilter) filters().get(0);
        assertEquals(1f, transform.getTransform3D()[0], 1e-4);

        // A 10,000 px drag stops at 45.0X: hardware index 2 (4×) and a transform x scale of 45/4 =
        // 11.25, so 4 × 11.25 = 45.
        roller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10000, 10, 0));
        assertEquals("45.0X", text(R.id.tvZoom));
        assertEquals(2, camera().getParameters().getZoom());
        assertEquals(45f / 4f, transform.getTransform3D()[0], 1e-4);
    }

    @Test
    public void slidersSetBrightnessAndContrastAndResetReturnsThem() {
        start(true);
        ((SeekBar) activity.findViewById(R.id.seekBrightness)).setProgress(100);
        ((SeekBar) activity.findViewById(R.id.seekContrast)).setProgress(100);
        // Full progress on both bars gives brightness 3 on filter 3 and contrast 2 on filter 2;
        // reset brings them back to 0 and 1 and the zoom label to 1.0X.
        GPUImageFilter contrast = filters().get(2);
        GPUImageFilter brightness = filters().get(3);
        assertEquals(3f, (float) ReflectionHelpers.getField(brightness, "brightness"), 1e-4);
        assertEquals(2f, (float) ReflectionHelpers.getField(contrast, "contrast"), 1e-4);

        click(R.id.ivReset);
        assertEquals(0f, (float) ReflectionHelpers.getField(brightness, "brightness"), 1e-4);
        assertEquals(1f, (float) ReflectionHelpers.getField(contrast, "contrast"), 1e-4);
        assertEquals("1.0X", text(R.id.tvZoom));
    }

    @Test
    public void whiteBalancePresetReachesTheCameraAndOtherButtonsLeaveIt() {
        start(true);
        // Daylight reaches the camera and becomes the only selected preset.
        click(R.id.ivWbDaylight);
        assertEquals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT, camera().getParameters().getWhiteBalance());
        assertTrue(activity.findViewById(R.id.ivWbDaylight).isSelected());
        assertFalse(activity.findViewById(R.id.ivWbAuto).isSelected());
        // Toggling the target overlay twice, picking cloudy and toggling once more leaves cloudy
        // on the camera, so the overlay buttons do not touch white balance.
        click(R.id.ivTargetToggle);
        click(R.id.ivTargetToggle);
        click(R.id.ivWbCloudy);
        click(R.id.ivTargetToggle);
        assertEquals(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT, camera().getParameters().getWhiteBalance());
    }

    @Test
    public void torchTurnsOnAndOff() {
        // The flash feature is declared before start, so it is present whenever the activity
        // checks for it; each click swaps torch and off along with the button's selection.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        start(true);
        click(R.id.ivFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertTrue(activity.findViewById(R.id.ivFlash).isSelected());
        click(R.id.ivFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertFalse(activity.findViewById(R.id.ivFlash).isSelected());
    }

    @Test
    public void switchCameraOpensTheFrontCameraWithTheChosenWhiteBalance() {
        start(true);
        click(R.id.ivWbIncandescent);
        // Switching opens camera 1 with the incandescent preset chosen on camera 0, and the chain
        // still has five filters.
        click(R.id.ivSwitchCamera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Camera.Parameters.WHITE_BALANCE_INCANDESCENT, camera().getParameters().getWhiteBalance());
        assertEquals(5, filters().size());
    }

    @Test
    public void tapFocusesOnTheSpotAndStillnessRefocuses() throws Exception {
        start(true);
        // With the auto-focus button unselected, a tap at (10, 10) sets focus mode auto with one
        // focus area and shows the focus marker.
        click(R.id.ivAutoFocus);
        assertFalse(activity.findViewById(R.id.ivAutoFocus).isSelected());
        long now = SystemClock.uptimeMillis();
        preview().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Camera.Parameters parameters = camera().getParameters();
        assertEquals("auto", parameters.getFocusMode());
        assertEquals(1, parameters.getFocusAreas().size());
        View focus = activity.findViewById(R.id.ivFocus);
        assertEquals(View.VISIBLE, focus.getVisibility());

        // the focus timer refocuses a second after the last movement
        Thread.sleep(1700);
        // The test sleeps 1.7 s in real time, 0.7 s past that second, before draining; the camera
        // must then have a pending auto-focus request.
        idle();
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        // A successful focus callback sets the marker to the focus_success drawable.
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertEquals(R.drawable.focus_success,
                shadowOf(((android.widget.ImageView) focus).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shutterAsksGpuImageToSaveAndTheCallbackStampsAndKeepsThePhoto() throws Exception {
        start(true);
        // The shutter first asks for auto focus; its success callback makes the activity request
        // the save, which ShadowGPUImageView records with the binocular folder and a timestamped
        // name.
        click(R.id.ivCapture);
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertEquals(MediaPathStore.binocularFolderName, ShadowGPUImageView.folder);
        assertTrue(ShadowGPUImageView.fileName.matches("\\d{8}_\\d{6}\\.jpg"));

        // The recorded listener is called with a media URI as GPUImage would after writing, and
        // the captured preview then shows.
        ShadowGPUImageView.listener.onPictureSaved(Uri.parse("content://media/external/images/media/1"));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivCapturedPreview).getVisibility());
        // onPostExecute with the loaded picture shows the stamp and saves the picture 1.5 s later
        activity.findViewById(R.id.photoInfoLayout).setVisibility(View.VISIBLE);
        ReflectionHelpers.callInstanceMethod(activity, "savePicture",
                ClassParameter.from(Bitmap.class, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // savePicture hides the stamp layout and stores one non-empty file in the binocular folder
        // as the only entry of list 0.
        assertEquals(View.GONE, activity.findViewById(R.id.photoInfoLayout).getVisibility());
        assertEquals(1, MediaPathStore.getInstance().getPathCount(0));
        File saved = new File(MediaPathStore.getInstance().getPathAt(0, 0));
        assertTrue(saved.length() > 0);
        assertEquals(MediaPathStore.binocularFolderName, saved.getParentFile().getName());
        // the gallery thumbnail loads the new photo
        Object thumbnail = activity.findViewById(R.id.ivLastPhoto).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // The thumbnail's Glide target holds a model whose text ends with the saved path.
        assertTrue(ReflectionHelpers.getField(thumbnail, "model").toString().endsWith(saved.getPath()));

        // Tapping the thumbnail opens PhotoViewActivitynew at pos 0 with activity set to
        // photoview.
        click(R.id.ivLastPhoto);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("pos", -1));
        assertEquals("photoview", viewer.getStringExtra("activity"));
    }

    @Test
    public void aStampThatCannotBeSavedKeepsThePhoto() throws Exception {
        start(true);
        click(R.id.ivCapture);
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        // The raw capture is written at the Pictures root under the recorded name, the path the
        // media query will return.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File raw = new File(pictures, ShadowGPUImageView.fileName);
        try (FileOutputStream out = new FileOutputStream(raw)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // a file where the folder should be: the stamped copy cannot be written
        File folder = new File(pictures, MediaPathStore.binocularFolderName);
        // Deleting the folder and creating a plain file in its place must both succeed, or the
        // test fails here rather than later.
        assertTrue(folder.delete() && folder.createNewFile());
        Robolectric.buildContentProvider(EditPhotoActivityTest.Media.class).create("media");
        EditPhotoActivityTest.Media.data = raw.getPath();
        // Background jobs now run on their own thread, joined before the executor returns, so they
        // leave the main thread yet finish before the next line.
        ShadowPausedAsyncTask.overrideExecutor(job -> {
            Thread glide = new Thread(job);
            glide.start();
            try {
                glide.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        ShadowGPUImageView.listener.onPictureSaved(Uri.parse("content://media/external/images/media/1"));
        idle();
        // The stamp appears even though its copy cannot be written; 1.5 s later the raw photo
        // still exists and the stamp is hidden again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photoInfoLayout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(raw.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.photoInfoLayout).getVisibility());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aBusyCameraStillGetsTheFiltersAndReset() {
        start(true);
        // Even when every Camera.open throws, the preview gets its five filters and reset still
        // sets the zoom label to 1.0X.
        assertEquals(5, filters().size());
        click(R.id.ivReset);
        assertEquals("1.0X", text(R.id.tvZoom));
    }

    @Test
    public void recordWritesTheVideoWithTimerAndRegistersIt() throws Exception {
        start(true);
        click(R.id.ivRecord);
        // While recording, the record button is selected and the gallery thumbnail is disabled.
        assertTrue(activity.findViewById(R.id.ivRecord).isSelected());
        assertFalse(activity.findViewById(R.id.ivLastPhoto).isEnabled());
        // The test sleeps 1.3 s in real time before draining, and the timer must then read one
        // second.
        Thread.sleep(1300);
        idle();
        assertEquals("00:00:01", text(R.id.tvTimer));

        click(R.id.ivRecord);
        // Stopping clears the selection and the timer and puts the new mp4 from the binocular
        // folder at the front of list 0. It also inserts the video into the video media table with
        // the folder name as bucket in its own case, unlike the lower-cased name the edit screen's
        // insert carries.
        assertFalse(activity.findViewById(R.id.ivRecord).isSelected());
        assertEquals("00:00:00", text(R.id.tvTimer));
        File video = new File(MediaPathStore.getInstance().getPathAt(0, 0));
        assertTrue(video.getName().endsWith(".mp4"));
        assertTrue(video.exists());
        assertEquals(MediaPathStore.binocularFolderName, video.getParentFile().getName());
        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(MediaPathStore.binocularFolderName,
                insert.getContentValues().getAsString(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
    }

    @Test
    public void compassFollowsTheSensorsAndTargetToggles() {
        start(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Five identical pairs are fed; gravity on +z means the device lies flat, and the heading
        // is read only after the last pair.
        for (int i = 0; i < 5; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 9.8f}).build());
            // magnetic north lies along the device's -x axis: the device's top points east
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[]{-30, 0, -30}).build());
        }
        assertEquals("90°", text(R.id.tvHeading));
        assertEquals("E", text(R.id.tvHeadingAlt));
        // with a fix the sun marker turns on from the pose its last turn ended in
        deliverFix(52.52, 13.405);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 9.8f}).build());
        // Two accelerometer events start two rotations of the sun marker; the second must begin at
        // the angle the first was heading to, read from RotateAnimation's private fields.
        Animation before = activity.findViewById(R.id.sunMoonFront).getAnimation();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 9.8f}).build());
        Animation after = activity.findViewById(R.id.sunMoonFront).getAnimation();
        assertEquals((float) ReflectionHelpers.getField(before, "mToDegrees"), (float) ReflectionHelpers.getField(after, "mFromDegrees"), 1e-3);

        // The compass toggle swaps the compass group for the target group, and the target toggle
        // then hides the target group.
        click(R.id.ivCompassToggle);
        assertEquals(View.GONE, activity.findViewById(R.id.compassGroup).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.targetGroup).getVisibility());
        click(R.id.ivTargetToggle);
        assertEquals(View.GONE, activity.findViewById(R.id.targetGroup).getVisibility());
    }

    @Test
    public void sunAndMoonTimesForBerlinOnMidsummer() {
        // The Joda clock is pinned to noon UTC, and the finally block restores the system clock so
        // that later tests are unaffected.
        DateTimeUtils.setCurrentMillisFixed(new org.joda.time.DateTime(2024, 6, 21, 12, 0, org.joda.time.DateTimeZone.UTC).getMillis());
        try {
            start(true);
            // The sun and moon group is shown by its toggle before any fix; after the fix the five
            // times read in GMT.
            click(R.id.ivSunMoonToggle);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.sunMoonGroup).getVisibility());
            deliverFix(52.52, 13.405);
            assertTrue(text(R.id.tvSunrise).endsWith("02:43 GMT"));
            assertTrue(text(R.id.tvSunNoon).endsWith("11:08 GMT"));
            assertTrue(text(R.id.tvSunset).endsWith("19:33 GMT"));
            assertTrue(text(R.id.tvMoonrise).endsWith("19:55 GMT"));
            assertTrue(text(R.id.tvMoonset).endsWith("01:21 GMT"));

            // Sydney at 07:00 local is still 20 June in UTC: the times are those of its local day, 21 June
            DateTimeUtils.setCurrentMillisFixed(new org.joda.time.DateTime(2024, 6, 20, 21, 0, org.joda.time.DateTimeZone.UTC).getMillis());
            // Sunrise at these coordinates falls at 21:00 GMT on the UTC day before the local one.
            deliverFix(-33.8688, 151.2093);
            assertTrue(text(R.id.tvSunrise).endsWith("21:00 GMT"));
            assertTrue(text(R.id.tvMoonset).endsWith("20:08 GMT"));
            assertTrue(text(R.id.tvMoonrise).endsWith("05:49 GMT"));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void noSunriseOrSunsetUnderTheMidnightSun() {
        // Far-north coordinates with the clock pinned in the polar summer: the sun neither rises
        // nor sets, so both texts stay empty.
        DateTimeUtils.setCurrentMillisFixed(new org.joda.time.DateTime(2024, 7, 10, 12, 0, org.joda.time.DateTimeZone.UTC).getMillis());
        try {
            start(true);
            click(R.id.ivSunMoonToggle);
            deliverFix(69.6492, 18.9553);
            assertEquals("", text(R.id.tvSunrise));
            assertEquals("", text(R.id.tvSunset));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void locationOverlayShowsTheFixAndItsAddress() {
        start(true);
        // The location overlay is toggled on first; the fix then fills latitude and longitude as
        // plain decimals, puts the geocoder line in both address views, and hides the GPS status.
        click(R.id.ivLocationToggle);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.locationGroup).getVisibility());
        deliverFix(52.52, 13.405);
        assertEquals("52.52", text(R.id.tvLatitude));
        assertEquals("13.405", text(R.id.tvLongitudeAlt));
        assertEquals("Pariser Platz, Berlin", text(R.id.tvWeather));
        assertEquals("Pariser Platz, Berlin", text(R.id.tvWeatherAlt));
        assertEquals(View.GONE, activity.findViewById(R.id.tvGpsStatus).getVisibility());
    }

    @Test
    public void clockShowsTheDateAndGmtTime() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is +05:30, so a local time would differ from the GMT time the clock
        // must show; the date text follows the default zone, with two spaces before the year.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            start(true);
            java.text.SimpleDateFormat gmt = new java.text.SimpleDateFormat("HH:mm", Locale.US);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            // tvTime starts with a space, then GMT, then HH:mm, while tvTimeAlt puts GMT on its
            // own line.
            assertTrue(text(R.id.tvTime).startsWith(" GMT " + gmt.format(new java.util.Date())));
            assertTrue(text(R.id.tvTimeAlt).startsWith("GMT\n" + gmt.format(new java.util.Date())));
            assertEquals(new java.text.SimpleDateFormat("MMM dd  yyyy", Locale.US).format(new java.util.Date()), text(R.id.tvDate));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void disabledGpsAsksToOpenTheLocationSettings() {
        // With GPS disabled before start, the activity shows an alert whose positive button opens
        // the location source settings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your GPS seems to be disabled, do you want to enable it?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void deniedLocationShowsThePromptWhoseButtonOpensAppSettings() {
        // Without location permission, the toggle requests it with code 103, and a denial shows
        // permissionPrompt with the location message.
        start(false);
        click(R.id.ivLocationToggle);
        assertEquals(103, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(103, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        ViewGroup prompt = activity.findViewById(R.id.permissionPrompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(activity.getString(R.string.permission_location), text(R.id.tvPermissionMessage));

        // The prompt's second child opens this app's details settings through its package: URI and
        // hides the prompt.
        prompt.getChildAt(1).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.pelnolia.hdcamera", settings.getData().toString());
        assertEquals(View.GONE, prompt.getVisibility());
    }

    @Test
    public void settingsAreKeptAcrossPauseAndResume() {
        start(true);
        // Fluorescent, a hidden target overlay and adjustZoom(150), which gives 2.5X, are set
        // before the activity is destroyed. A new instance built by start restores all three, so
        // they are kept outside the activity instance.
        click(R.id.ivWbFluorescent);
        click(R.id.ivTargetToggle);
        ReflectionHelpers.callInstanceMethod(activity, "adjustZoom", ClassParameter.from(float.class, 150f));
        controller.pause().stop().destroy();

        start(true);
        assertTrue(activity.findViewById(R.id.ivWbFluorescent).isSelected());
        assertEquals(Camera.Parameters.WHITE_BALANCE_FLUORESCENT, camera().getParameters().getWhiteBalance());
        assertEquals(View.GONE, activity.findViewById(R.id.targetGroup).getVisibility());
        assertEquals("2.5X", text(R.id.tvZoom));
    }
}
