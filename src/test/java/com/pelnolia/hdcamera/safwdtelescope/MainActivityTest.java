/*
 * Robolectric tests build this package's camera screen afresh through start. They check the filter
 * chain (transform, tint, contrast, brightness, encoder), the zoom roller, the sliders, the effect
 * and white balance buttons, the torch, the camera switch, focus, the compass strip, media saving
 * and the permission prompt. setUp registers only a back camera and GL ES 2. Tests that need
 * flash, a second camera or sensors add them before calling start, so the new activity sees them.
 * MediaPathStore comes from getInstance and is shared, so start clears its list 2 and tests read
 * index 0 of that list.
 */
package com.pelnolia.hdcamera.safwdtelescope;

import com.pelnolia.hdcamera.ShadowGPUImageView;
import com.pelnolia.hdcamera.TestDevice;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelnolia.hdcamera.PhotoViewActivitynew;
import com.pelnolia.hdcamera.R;
import com.pelnolia.hdcamera.widgets.RollerView_sw;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.camera.CameraController;
import app.camera.MediaPathStore;
import filters.VideoEncoder;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Only camera 0 is registered here, so by default the switch button is hidden and the
        // flash feature is absent.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        TestDevice.gles2();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Cleared after setup so that index 0 holds what the test itself adds, not entries left by
        // earlier tests or by setup.
        MediaPathStore.getInstance().getPathList(2).clear();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Camera camera() {
        // Called afresh each time so it returns whatever camera the controller holds at that
        // moment, for example after a switch.
        return ((CameraController) ReflectionHelpers.getField(activity, "cameraController")).getCamera();
    }

    private void setParams(String... keyValues) {
        Camera.Parameters p = camera().getParameters();
        // Arguments come as key, value pairs, and an odd count throws on the last key. The edited
        // parameters are written back so later getParameters calls see them.
        for (int i = 0; i < keyValues.length; i += 2) p.set(keyValues[i], keyValues[i + 1]);
        camera().setParameters(p);
    }

    private List<GPUImageFilter> chain() {
        // Assumes the GPUImageView is the container's first child and that its filter is a group.
        GPUImageView preview = (GPUImageView) ((RelativeLayout) view(R.id.previewContainer)).getChildAt(0);
        return ((GPUImageFilterGroup) preview.getFilter()).getFilters();
    }

    private float field(Object filter, String name) {
        // Unboxes the reflected field, so a missing or non-float field throws instead of yielding
        // 0.
        return (Float) ReflectionHelpers.getField(filter, name);
    }

    private void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void drag(float dx) {
        // Each drag starts at x 0, so dx is the whole gesture, and a negative dx drags the other
        // way.
        touch(view(R.id.zoomRoller), MotionEvent.ACTION_DOWN, 0, 5);
        touch(view(R.id.zoomRoller), MotionEvent.ACTION_MOVE, dx, 5);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowSensorManager sensors() {
        // Sensors added to the application's shadow manager are the ones the activity can find and
        // the ones sendSensorEventToListeners reaches.
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        return shadowOf(manager);
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors().addSensor(sensor);
        return sensor;
    }

    @Test
    public void previewRunsThroughTheFilterChain() {
        start();
        List<GPUImageFilter> chain = chain();
        assertTrue(chain.get(0) instanceof GPUImageTransformFilter);
        assertTrue(chain.get(1) instanceof GPUImageMonochromeFilter);
        assertTrue(chain.get(2) instanceof GPUImageContrastFilter);
        assertTrue(chain.get(3) instanceof GPUImageBrightnessFilter);
        assertTrue(chain.get(4) instanceof VideoEncoder);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0f, field(chain.get(1), "intensity"), 0f);
        assertEquals(" 1.00", text(R.id.zoomText));
    }

    @Test
    public void rollerZoomsTheCameraThenTheFilter() {
        start();
        // With ratios 1x, 2x and 4x, a 150 px drag shows 2.50, records step 150, moves the camera
        // to index 1 and leaves the transform at scale 1. A 5000 px drag shows 45.00 at index 2
        // with scale 45/4, so 4x times 45/4 gives 45. A -5000 px drag returns to 1.00 and index 0.
        setParams("zoom-supported", "true", "zoom-ratios", "100,200,400", "max-zoom", "2");
        drag(150);
        assertEquals("2.50", text(R.id.zoomText));
        assertEquals(150f, ((RollerView_sw) view(R.id.zoomRoller)).getStep(), 0f);
        assertEquals(1, camera().getParameters().getZoom());
        GPUImageTransformFilter transform = (GPUImageTransformFilter) chain().get(0);
        assertEquals(1f, transform.getTransform3D()[0], 0f);
        drag(5000);
        assertEquals("45.00", text(R.id.zoomText));
        assertEquals(2, camera().getParameters().getZoom());
        assertEquals(45f / 4f, transform.getTransform3D()[0], 0.001f);
        drag(-5000);
        assertEquals(" 1.00", text(R.id.zoomText));
        assertEquals(0, camera().getParameters().getZoom());
    }

    @Test
    public void verticalSlidersSetBrightnessAndContrast() {
        start();
        View brightness = view(R.id.sharpenSeekBar);
        View contrast = view(R.id.contrastSeekBar);
        assertEquals(1f, field(chain().get(2), "contrast"), 0f);
        // Touches are placed by fraction of each bar's height. At 0.6 down the brightness bar the
        // brightness becomes 2, and at 0.25 down the contrast bar the contrast goes from 1 to 1.5.
        touch(brightness, MotionEvent.ACTION_DOWN, 5, brightness.getHeight() * 0.6f);
        touch(contrast, MotionEvent.ACTION_DOWN, 5, contrast.getHeight() * 0.25f);
        assertEquals(2f, field(chain().get(3), "brightness"), 0.001f);
        assertEquals(1.5f, field(chain().get(2), "contrast"), 0.001f);
    }

    @Test
    public void effectButtonsTintThePreview() {
        start();
        GPUImageMonochromeFilter tint = (GPUImageMonochromeFilter) chain().get(1);
        int[] buttons = {R.id.effectOne, R.id.effectTwo, R.id.effectThree};
        // Each effect button sets the tint to full intensity with its own colour. It leaves only
        // itself selected among the four effect buttons.
        float[][] colours = {{1f, 0f, 0f, 1f}, {0f, 1f, 0f, 1f}, {1f, 0.8235294f, 0f, 1f}};
        for (int i = 0; i < 3; i++) {
            view(buttons[i]).performClick();
            assertEquals(1f, field(tint, "intensity"), 0f);
            assertArrayEquals(colours[i], (float[]) ReflectionHelpers.getField(tint, "color"), 0f);
            for (int b : new int[]{R.id.effectNone, R.id.effectOne, R.id.effectTwo, R.id.effectThree}) {
                assertEquals(b == buttons[i], view(b).isSelected());
            }
        }
        // Clicking the camera switch keeps the chosen effect selected and does not mark the switch
        // itself selected. effectNone then sets the intensity back to 0.
        view(R.id.cameraSwitch).performClick();
        assertTrue(view(R.id.effectThree).isSelected());
        assertFalse(view(R.id.cameraSwitch).isSelected());
        view(R.id.effectNone).performClick();
        assertEquals(0f, field(tint, "intensity"), 0f);
        assertTrue(view(R.id.effectNone).isSelected());
    }

    @Test
    public void whiteBalanceButtonsSetTheCamera() {
        start();
        int[] buttons = {R.id.whiteBalanceCloudy, R.id.whiteBalanceIncandescent, R.id.whiteBalanceFluorescent,
                R.id.whiteBalanceDaylight, R.id.whiteBalanceAuto};
        // Each button sets the listed camera white balance value and is the only one of the five
        // left selected.
        String[] modes = {"cloudy-daylight", "incandescent", "fluorescent", "daylight", "auto"};
        for (int i = 0; i < buttons.length; i++) {
            view(buttons[i]).performClick();
            assertEquals(modes[i], camera().getParameters().getWhiteBalance());
            for (int b : buttons) assertEquals(b == buttons[i], view(b).isSelected());
        }
    }

    @Test
    public void flashButtonSwitchesTheTorch() {
        start();
        view(R.id.flash).performClick();
        // Without the flash feature the click only shows the toast. start is called again after
        // the feature is enabled so the new activity sees it. Clicks then alternate between the
        // torch and off modes, with the selected state following.
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
        start();
        view(R.id.flash).performClick();
        assertEquals("torch", camera().getParameters().getFlashMode());
        assertTrue(view(R.id.flash).isSelected());
        view(R.id.flash).performClick();
        assertEquals("off", camera().getParameters().getFlashMode());
        assertFalse(view(R.id.flash).isSelected());
    }

    @Test
    public void switchButtonOpensTheOtherCamera() {
        start();
        // With one camera the switch is INVISIBLE. Registering a front camera at id 1 and starting
        // again shows it, and clicks then alternate between ids 1 and 0.
        assertEquals(View.INVISIBLE, view(R.id.cameraSwitch).getVisibility());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        start();
        assertEquals(View.VISIBLE, view(R.id.cameraSwitch).getVisibility());
        view(R.id.cameraSwitch).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        view(R.id.cameraSwitch).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void motionRefocusesAndTapFocusesWhenRefocusIsOff() throws Exception {
        // Added before start so the activity can find it and register for it.
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        start();
        // The parameters advertise auto focus and one focus area, which the tap later in this test
        // relies on.
        setParams("focus-mode", "auto", "max-num-focus-areas", "1");
        assertTrue(((ToggleButton) view(R.id.autoFocusToggle)).isChecked());
        // A jump of 2 on x between readings counts as movement. After the 1.6 s wait and idling,
        // the camera must have been asked to autofocus, and a success callback shows the success
        // image.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{2, 0, 9.8f}).build());
        Thread.sleep(1600);
        idle();
        ShadowCamera shadowCamera = shadowOf(camera());
        assertTrue(shadowCamera.hasRequestedAutoFocus());
        shadowCamera.invokeAutoFocusCallback(true, camera());
        ImageView indicator = (ImageView) view(R.id.focusIndicator);
        assertEquals(R.drawable.night_focus_success, shadowOf(indicator.getDrawable()).getCreatedFromResId());

        // Turning refocus off makes a tap at (100, 100) set auto focus with one area and show the
        // indicator with its start image.
        view(R.id.autoFocusToggle).performClick();
        assertFalse(((ToggleButton) view(R.id.autoFocusToggle)).isChecked());
        View preview = ((RelativeLayout) view(R.id.previewContainer)).getChildAt(0);
        touch(preview, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals("auto", camera().getParameters().getFocusMode());
        assertEquals(1, camera().getParameters().getFocusAreas().size());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(R.drawable.night_focus_start, shadowOf(indicator.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void compassStripFollowsTheHeading() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        start();
        // The same gravity and magnetic readings are sent twenty times before the heading label is
        // checked for 90°E.
        for (int i = 0; i < 20; i++) {
            sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
            sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-22, 0, -40}).build());
        }
        assertEquals("90°E", text(R.id.compassText));
        final List<String> labels = new ArrayList<>();
        final List<Float> xs = new ArrayList<>();
        // The strip is laid out 270 px wide and drawn to a canvas that records each drawText
        // call's text and x instead of drawing.
        view(R.id.compass).layout(0, 0, 270, 40);
        view(R.id.compass).draw(new Canvas(Bitmap.createBitmap(270, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
                xs.add(x);
            }
        });
        // E sits at the centre, 135 px. 105 is at 150 px and N at 45 px, so the strip places one
        // pixel per degree around the heading: 15 px for 15°, 90 px for 90°.
        assertEquals("E", labels.get(xs.indexOf(135f)));
        assertEquals("N", labels.get(xs.indexOf(45f)));
        assertEquals("105", labels.get(xs.indexOf(150f)));
    }

    @Test
    public void photoIsSavedIntoTheTelescopeFolder() {
        start();
        // Clears the shadow's static capture fields so the null check below is not fooled by an
        // earlier test's save.
        ShadowGPUImageView.reset();
        view(R.id.capture).performClick();
        // Nothing is saved on the click itself. The save starts after the focus callback succeeds,
        // with a file name of digits followed by .jpg.
        assertNull(ShadowGPUImageView.folder);
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertEquals(MediaPathStore.telescopeFolderName, ShadowGPUImageView.folder);
        assertTrue(ShadowGPUImageView.fileName.matches("\\d+\\.jpg"));

        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "7.jpg");
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/" + MediaPathStore.telescopeFolderName);
        // Inserts the row a save would leave and reads back the data path the resolver holds for
        // it. The uri is then passed to the captured listener.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(0);
        ShadowGPUImageView.listener.onPictureSaved(uri);
        // The listener must put that path at index 0 of list 2. It must also make its own images
        // insert, second in the log after the test's insert, with the same path in DATA.
        assertEquals(path, MediaPathStore.getInstance().getPathList(2).get(0));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(1).getUri());
        assertEquals(path, inserts.get(1).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
    }

    @Test
    public void recordButtonRecordsAVideoWithATimer() throws Exception {
        start();
        // While recording, the button is selected and the thumbnail and switch are disabled. After
        // a 1.1 s real sleep and idling, the timer reads 00:00:01.
        view(R.id.record).performClick();
        assertTrue(view(R.id.record).isSelected());
        assertFalse(view(R.id.galleryThumb).isEnabled());
        assertFalse(view(R.id.cameraSwitch).isEnabled());
        Thread.sleep(1100);
        idle();
        assertEquals("00:00:01", text(R.id.timerText));

        // Stopping clears the selection, resets the timer and re-enables the thumbnail. It lists
        // an .mp4 whose parent folder is the telescope folder, and this test's first insert goes
        // to the video table.
        view(R.id.record).performClick();
        assertFalse(view(R.id.record).isSelected());
        assertTrue(view(R.id.galleryThumb).isEnabled());
        assertEquals("00:00:00", text(R.id.timerText));
        File video = new File((String) MediaPathStore.getInstance().getPathList(2).get(0));
        assertTrue(video.getName().endsWith(".mp4"));
        assertEquals(MediaPathStore.telescopeFolderName, video.getParentFile().getName());
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
    }

    @Test
    public void recreatingWhileRecordingListsTheVideoWithoutACrash() {
        start();
        view(R.id.record).performClick();
        // Tearing down mid-recording and then running two seconds of looper time must still list
        // the .mp4 without throwing.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(((String) MediaPathStore.getInstance().getPathList(2).get(0)).endsWith(".mp4"));
    }

    @Test
    public void thumbnailOpensTheViewerOnTheTelescopeList() {
        start();
        // An empty list starts nothing. With one entry, the click opens the viewer with isNight 2,
        // pos 0 and activity photoview.
        view(R.id.galleryThumb).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        MediaPathStore.getInstance().getPathList(2).add("/telescope.jpg");
        view(R.id.galleryThumb).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("isNight", -1));
        assertEquals(0, intent.getIntExtra("pos", -1));
        assertEquals("photoview", intent.getStringExtra("activity"));
    }

    @Test
    public void settingsAreKeptForTheNextStart() {
        start();
        setParams("zoom-supported", "true", "zoom-ratios", "100,200,400", "max-zoom", "2");
        // A 200 px drag shows 3.00. That zoom label, the second effect, the cloudy balance and
        // refocus off must all be restored by the next start.
        drag(200);
        view(R.id.effectTwo).performClick();
        view(R.id.whiteBalanceCloudy).performClick();
        view(R.id.autoFocusToggle).performClick();
        controller.pause().stop().destroy();

        start();
        assertEquals("3.00", text(R.id.zoomText));
        assertTrue(view(R.id.effectTwo).isSelected());
        assertEquals(1f, field(chain().get(1), "intensity"), 0f);
        assertTrue(view(R.id.whiteBalanceCloudy).isSelected());
        assertEquals("cloudy-daylight", camera().getParameters().getWhiteBalance());
        assertFalse(((ToggleButton) view(R.id.autoFocusToggle)).isChecked());
    }

    @Test
    public void deniedPermissionShowsThePromptToSettings() {
        start();
        // Code 100 with a denied result shows the prompt, and back hides it without finishing the
        // activity. Code 200 with an empty result array also shows it. The button found by its
        // text then opens this app's details settings and hides the prompt.
        activity.onRequestPermissionsResult(100, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, view(R.id.permissionPrompt).getVisibility());
        assertEquals(activity.getString(R.string.night_permission_denied), text(R.id.permissionText));
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.permissionPrompt).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(200, new String[]{"android.permission.RECORD_AUDIO"}, new int[0]);
        assertEquals(View.VISIBLE, view(R.id.permissionPrompt).getVisibility());
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.night_turn_on), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertEquals(View.GONE, view(R.id.permissionPrompt).getVisibility());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }
}
