/*
 * Robolectric tests drive this package's camera screen through clicks, touches, sensor events and
 * permission results. They then check the shadow camera, the GPUImage filter chain, content
 * resolver inserts, started intents and view state. setUp registers two cameras, GL ES 2, the
 * flash feature and the camera permission before each activity is built, so all of these are in
 * place while the screen is set up. Two static helpers reach private state, one by reflection and
 * one by a fixed child position, so they break if that field or layout changes. Several tests
 * combine real sleeps with main-looper idling so that timers and delayed work have run before the
 * assertions.
 */
package com.pelnolia.hdcamera.black;

import com.pelnolia.hdcamera.ShadowGPUImageView;
import com.pelnolia.hdcamera.TestDevice;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelnolia.hdcamera.PhotoViewActivitynew;
import com.pelnolia.hdcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import app.camera.CameraController;
import app.camera.MediaPathStore;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

/**
 * The shadow replaces GPUImageView so that saves record their folder, file name and listener in
 * static fields. The GPUImage package is instrumented so its classes can be shadowed and their
 * private fields read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class MainActivityTest {
    /**
     * Kept so a test can move the same activity through pause, stop and destroy after setUp has
     * built it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Two cameras with a flash, GL ES 2 for GPUImage, and the camera permission. */
    public static void camerasReady() {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.gles2();
        // A default CameraInfo has facing 0, the back-facing value, so id 0 is the rear camera and
        // id 1 the front one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
    }

    public static Camera camera(Object activity) {
        // Reads the screen's private cameraManager field by reflection, and getField throws if the
        // field is renamed. It returns whatever camera that controller holds at the moment of the
        // call.
        return ((CameraController) ReflectionHelpers.getField(activity, "cameraManager")).getCamera();
    }

    public static List<GPUImageFilter> filters(View frame) {
        // Expects the frame's first child to be the GPUImageView and its filter to be a group. Any
        // other layout fails with a ClassCastException rather than returning an empty list.
        return ((GPUImageFilterGroup) ((GPUImageView) ((ViewGroup) frame).getChildAt(0)).getFilter()).getFilters();
    }

    /** A row in the media store, as GPUImage's save leaves one, for the screen's path query. */
    public static Uri savedPicture(Context context) {
        // The display name 7.jpg is what the photo test later finds as the last path segment
        // before the extension.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "7.jpg");
        row.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + MediaPathStore.telescopeFolderName);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    public static ShadowContentResolver.InsertStatement lastInsert(Context context) {
        // The shadow resolver logs every insert in order, including the ones the test itself
        // makes. With no inserts logged, the get below throws.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(context.getContentResolver()).getInsertStatements();
        return inserts.get(inserts.size() - 1);
    }

    @Before
    public void setUp() {
        // Runs before buildActivity so the cameras, GL support and permission already exist when
        // setup runs create, start and resume.
        camerasReady();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private int shownResource(int id) {
        // Returns the resource id the shadowed drawable was built from, so tests can tell which on
        // or off icon an ImageView shows.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void touch(View v, int action, float x) {
        // Down time and event time are both 0 and y is fixed at 10; only the x position and the
        // action vary between calls.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    @Test
    public void previewOpensTheCameraWithTransformBrightnessAndEncoder() {
        // Setup alone must leave an open camera and a three-stage chain, with the transform first
        // and the video encoder last. The no-effect icon must also be lit.
        assertNotNull(camera(activity));
        List<GPUImageFilter> chain = filters(view(R.id.preview_frame));
        assertEquals(3, chain.size());
        assertTrue(chain.get(0) instanceof GPUImageTransformFilter);
        assertTrue(chain.get(2) instanceof filters.VideoEncoder);
        assertEquals(R.drawable.mode_none_on, shownResource(R.id.mode_none));
    }

    @Test
    public void effectButtonCyclesRedGreenYellowAndBack() {
        // The effect is applied as a colour field on the encoder stage rather than by adding
        // filters. One click gives red {1, 0, 0, 1}, three clicks give yellow, and a fourth leaves
        // the chain at three stages.
        view(R.id.dif_effect_btn).performClick();
        List<GPUImageFilter> chain = filters(view(R.id.preview_frame));
        assertArrayEquals(new float[]{1, 0, 0, 1}, (float[]) ReflectionHelpers.getField(chain.get(2), "color"), 0);
        assertEquals(R.drawable.mode_red_on, shownResource(R.id.mode_red));
        assertEquals(R.drawable.mode_none_off, shownResource(R.id.mode_none));
        view(R.id.dif_effect_btn).performClick();
        view(R.id.dif_effect_btn).performClick();
        assertEquals(R.drawable.mode_yellow_on, shownResource(R.id.mode_yellow));
        view(R.id.dif_effect_btn).performClick();
        assertEquals(3, filters(view(R.id.preview_frame)).size());
    }

    @Test
    public void rollerZoomsOpticallyThenDigitally() {
        Camera.Parameters params = camera(activity).getParameters();
        // These keys make the shadow camera report zoom support with ratios 1x, 2x and 4x and a
        // top index of 2.
        params.set("zoom-supported", "true");
        params.set("zoom-ratios", "100,200,400");
        params.set("max-zoom", "2");
        View roller = view(R.id.roller);
        touch(roller, MotionEvent.ACTION_DOWN, 0);
        // A 300 px drag is expected to set zoom index 1 while the label reads 4.000. At 1000 px
        // the camera sits at index 2 (4x) and the transform's x scale is 11/4, which together give
        // 11x. At 6000 px the label reaches 45.000.
        touch(roller, MotionEvent.ACTION_MOVE, 300);
        assertEquals(1, camera(activity).getParameters().getZoom());
        assertEquals("4.000", ((TextView) view(R.id.zoom_text)).getText().toString());
        touch(roller, MotionEvent.ACTION_MOVE, 1000);
        assertEquals(2, camera(activity).getParameters().getZoom());
        GPUImageTransformFilter transform = (GPUImageTransformFilter) filters(view(R.id.preview_frame)).get(0);
        assertEquals(11f / 4f, transform.getTransform3D()[0], 0.001);
        touch(roller, MotionEvent.ACTION_MOVE, 6000);
        assertEquals("45.000", ((TextView) view(R.id.zoom_text)).getText().toString());
    }

    @Test
    public void exposureSliderSetsTheBrightnessFromMinusTwoToFive() {
        ((SeekBar) view(R.id.exposure_bar)).setProgress(100);
        // The same filter object is read before and after the second change, so the slider must
        // update it in place. Progress 100 maps to 5 and progress 0 to -2.
        Object brightness = filters(view(R.id.preview_frame)).get(1);
        assertEquals(5f, (float) ReflectionHelpers.getField(brightness, "brightness"), 0);
        ((SeekBar) view(R.id.exposure_bar)).setProgress(0);
        assertEquals(-2f, (float) ReflectionHelpers.getField(brightness, "brightness"), 0);
    }

    @Test
    public void photoIsRequestedAfterFocusAndItsCallbackStoresTheFile() {
        // The click only starts focusing. The picture is requested once the autofocus callback
        // reports success, and that is when the shadow records the telescope folder and a .jpg
        // name.
        view(R.id.btn_capture).performClick();
        shadowOf(camera(activity)).invokeAutoFocusCallback(true, camera(activity));
        assertEquals(MediaPathStore.telescopeFolderName, ShadowGPUImageView.folder);
        assertTrue(ShadowGPUImageView.fileName.endsWith(".jpg"));

        // Inserts the row a save would leave and hands its uri to the captured listener. The
        // screen then stores the resolved path at index 0 of list 2 and inserts it again with
        // _data set, which makes two inserts in all.
        Uri saved = savedPicture(activity);
        ShadowGPUImageView.listener.onPictureSaved(saved);
        assertTrue(MediaPathStore.getInstance().getPathAt(0, 2).contains("/Big Telescope Zoom HD Camera/7"));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lastInsert(activity).getUri());
        assertEquals(MediaPathStore.getInstance().getPathAt(0, 2), lastInsert(activity).getContentValues().getAsString("_data"));
        assertEquals(2, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        // Runs the delayed main-looper work the save path posts, up to 600 ms ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void videoRecordsWithARunningTimerAndIsListedWhenStopped() throws Exception {
        // While recording, the gallery button is disabled. A real 1.5 s sleep followed by idling
        // the main looper lets the timer tick once, so it reads 00:00:01.
        view(R.id.btn_record).performClick();
        assertFalse(view(R.id.btn_gallery).isEnabled());
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00:01", ((TextView) view(R.id.timer_text)).getText().toString());

        // Stopping lists the file as VID_ followed by eight digits, an underscore, six digits and
        // .mp4. It also resets the timer, re-enables the gallery and sends the last insert to the
        // video table.
        view(R.id.btn_record).performClick();
        String video = MediaPathStore.getInstance().getPathAt(0, 2);
        assertTrue(video, video.matches(".*/Big Telescope Zoom HD Camera/VID_\\d{8}_\\d{6}\\.mp4"));
        assertEquals("00:00:00", ((TextView) view(R.id.timer_text)).getText().toString());
        assertTrue(view(R.id.btn_gallery).isEnabled());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, lastInsert(activity).getUri());
    }

    @Test
    public void leavingWhileRecordingStillListsTheVideo() {
        view(R.id.btn_record).performClick();
        // Pausing mid-recording must still finish the listing: the gallery is re-enabled and an
        // .mp4 path is inserted as _data.
        controller.pause();
        assertTrue(view(R.id.btn_gallery).isEnabled());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, lastInsert(activity).getUri());
        assertTrue(lastInsert(activity).getContentValues().getAsString("_data").endsWith(".mp4"));
    }

    @Test
    public void torchTurnsOnAndOff() {
        // Each click toggles between the torch and off flash modes, and the button's selected
        // state follows it.
        view(R.id.btn_torch).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(activity).getParameters().getFlashMode());
        assertTrue(view(R.id.btn_torch).isSelected());
        view(R.id.btn_torch).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());
        assertFalse(view(R.id.btn_torch).isSelected());
    }

    @Test
    public void switchButtonOpensTheOtherCameraAfterItsAnimation() {
        view(R.id.camera_switch).performClick();
        // The other camera opens only after the switch animation, so the looper is advanced one
        // second before checking for id 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void motionRefocusesAndWhenTurnedOffATapFocusesThere() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Two readings that differ by 1 on x count as movement, which shows the loading indicator
        // while the camera refocuses.
        activity.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9}).build());
        activity.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{1, 0, 9}).build());
        assertEquals(View.VISIBLE, view(R.id.loading).getVisibility());

        // With refocus off, a tap on the preview sets auto focus mode with one focus area and
        // shows the ring. After the wait, a successful callback swaps in the success drawable and
        // hides loading.
        view(R.id.btn_autofocus).performClick();
        assertFalse(((ToggleButton) view(R.id.btn_autofocus)).isChecked());
        View preview = ((ViewGroup) view(R.id.preview_frame)).getChildAt(0);
        touch(preview, MotionEvent.ACTION_DOWN, 100);
        Camera.Parameters params = camera(activity).getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, params.getFocusMode());
        assertEquals(1, params.getFocusAreas().size());
        assertEquals(View.VISIBLE, view(R.id.focus_ring).getVisibility());

        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(camera(activity)).invokeAutoFocusCallback(true, camera(activity));
        assertEquals(R.drawable.bg_seek_bar_view_bottom_s, shownResource(R.id.focus_ring));
        assertEquals(View.INVISIBLE, view(R.id.loading).getVisibility());
    }

    @Test
    public void compassButtonHidesAndShowsTheCompass() {
        // Each click flips the compass layout between GONE and VISIBLE.
        view(R.id.btn_compass).performClick();
        assertEquals(View.GONE, view(R.id.compass_layout).getVisibility());
        view(R.id.btn_compass).performClick();
        assertEquals(View.VISIBLE, view(R.id.compass_layout).getVisibility());
    }

    @Test
    public void thumbnailOpensTheViewerOnTheTelescopeListOnceItHasAnItem() {
        // With an empty telescope list the click starts nothing. After one path is added, it opens
        // the viewer with isNight 2 and position 0.
        view(R.id.btn_gallery).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        MediaPathStore.getInstance().addTelescopePath("/pics/1.jpg");
        view(R.id.btn_gallery).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getIntExtra("isNight", -1));
        assertEquals(0, viewer.getIntExtra("pos", -1));
    }

    @Test
    public void deniedPermissionShowsThePromptWhoseButtonOpensAppSettings() {
        // Request code 100 with a denied camera result shows the dialog with the denial message.
        // The dialog's second child is its button, which opens this app's details settings and
        // hides the dialog.
        activity.onRequestPermissionsResult(100, new String[]{android.Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, view(R.id.permission_dialog).getVisibility());
        assertEquals(activity.getString(R.string.permission_denied_message), ((TextView) view(R.id.error_text)).getText().toString());
        ((ViewGroup) view(R.id.permission_dialog)).getChildAt(1).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals(View.GONE, view(R.id.permission_dialog).getVisibility());
    }

    @Test
    public void settingsAreKeptAcrossARestart() {
        // Each setting is changed, the activity is fully torn down and a fresh one is built. The
        // red effect, hidden compass, refocus off and progress 100 must all come back. The
        // controller field still refers to the destroyed activity.
        view(R.id.dif_effect_btn).performClick();
        view(R.id.btn_compass).performClick();
        view(R.id.btn_autofocus).performClick();
        ((SeekBar) view(R.id.exposure_bar)).setProgress(100);
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.mode_red_on, shownResource(R.id.mode_red));
        assertEquals(View.GONE, view(R.id.compass_layout).getVisibility());
        assertFalse(((ToggleButton) view(R.id.btn_autofocus)).isChecked());
        assertEquals(100, ((SeekBar) view(R.id.exposure_bar)).getProgress());
    }
}
