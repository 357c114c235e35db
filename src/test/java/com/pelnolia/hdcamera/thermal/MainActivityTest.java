/*
 * Robolectric tests of the thermal camera screen. ThermalTestSupport prepares the device before
 * each test and supplies the click, reflection, text-waiting and swipe helpers. It also keeps the
 * inserted list of content values the tests inspect after saves. start() is kept apart from setUp,
 * so a test can place preferences, files or shadow flags before the activity is built. DAY and
 * NIGHT fix the exact class order of the preview filter group. The helpers reach the camera
 * through private fields and press a control for a set span of simulated time.
 */
package com.pelnolia.hdcamera.thermal;

import static com.pelnolia.hdcamera.thermal.ThermalTestSupport.click;
import static com.pelnolia.hdcamera.thermal.ThermalTestSupport.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnolia.hdcamera.PhotoViewActivitynew;
import com.pelnolia.hdcamera.ShadowGPUImageView;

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
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.camera.MediaPathStore;
import app.camera.PreferenceStore;
import app.ui.ViewIdRes;
import filters.VideoEncoder;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class MainActivityTest {
    /**
     * In DAY the brightness filter sits at index 2; NIGHT inserts the contrast filter there and
     * moves brightness to index 3.
     */
    private static final List<Class<?>> DAY = Arrays.asList(GPUImageTransformFilter.class, GPUImageFilter.class, GPUImageBrightnessFilter.class, GPUImageSaturationFilter.class, VideoEncoder.class);
    private static final List<Class<?>> NIGHT = Arrays.asList(GPUImageTransformFilter.class, GPUImageFilter.class, GPUImageContrastFilter.class, GPUImageBrightnessFilter.class, GPUImageSaturationFilter.class, VideoEncoder.class);
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void setUp() {
        ThermalTestSupport.setUpDevice();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private GPUImageFilterGroup group() {
        return (GPUImageFilterGroup) ((GPUImageView) ((ViewGroup) v(ViewIdRes.previewContainer)).getChildAt(0)).getFilter();
    }

    private List<Class<?>> chain() {
        List<Class<?>> classes = new ArrayList<>();
        for (GPUImageFilter f : group().getFilters()) classes.add(f.getClass());
        return classes;
    }

    private Camera.Parameters params() throws Exception {
        // The camera sits two private fields deep: the activity's cameraHolder, then that holder's
        // camera.
        Camera camera = field(field(a, "cameraHolder"), "camera");
        return camera.getParameters();
    }

    private void hold(int id, long millis) {
        // Presses at (0, 0), lets millis of simulated time run, releases, then runs 200 ms more so
        // work posted by the release completes.
        v(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        v(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void previewOpensCameraZeroUnderTheDayChain() {
        start();
        // A fresh start opens camera 0, applies the DAY chain and selects photoMode.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(DAY, chain());
        assertTrue(v(ViewIdRes.photoMode).isSelected());
    }

    @Test
    public void dayAndNightModesSwapTheChainAndNightSurvivesResume() throws Exception {
        start();
        // Clicking videoMode swaps in the NIGHT chain with contrast at 1; a pause and resume must
        // keep it until photoMode restores DAY.
        click(v(ViewIdRes.videoMode));
        assertEquals(NIGHT, chain());
        assertEquals(1f, (float) field(group().getFilters().get(2), "contrast"), 0f);
        assertTrue(v(ViewIdRes.videoMode).isSelected());
        assertFalse(v(ViewIdRes.photoMode).isSelected());
        controller.pause().resume();
        assertEquals(NIGHT, chain());
        click(v(ViewIdRes.photoMode));
        assertEquals(DAY, chain());
    }

    @Test
    public void holdingZoomStepsFasterAndReleasingStops() throws Exception {
        start();
        // A 200 ms hold shows 1.3 while the camera zoom index stays 0, so the first steps are
        // digital only.
        hold(ViewIdRes.zoomIn, 200);
        assertEquals(" 1.3 X ZOOM", text(ViewIdRes.zoomText));
        assertEquals(0, params().getZoom());
        hold(ViewIdRes.zoomIn, 1000);
        assertEquals(3, params().getZoom());
        float[] digital = ((GPUImageTransformFilter) group().getFilters().get(0)).getTransform3D();
        // The label is parsed by dropping spaces and splitting on "X": " 4.5 X ZOOM" gives 4.5,
        // which would require a transform scale of 4.5 / 3 = 1.5 at camera index 3.
        assertEquals(Float.parseFloat(text(ViewIdRes.zoomText).replace(" ", "").split("X")[0]) / 3f, digital[0], 1e-4);
        // Two seconds of zoom-out returns to 1.0 with camera index 0 and a transform scale of
        // exactly 1.
        hold(ViewIdRes.zoomOut, 2000);
        assertEquals(" 1.0 X ZOOM", text(ViewIdRes.zoomText));
        assertEquals(0, params().getZoom());
        assertEquals(1f, ((GPUImageTransformFilter) group().getFilters().get(0)).getTransform3D()[0], 0f);
    }

    @Test
    public void holdingBrightnessMovesTheLevelWithinItsBounds() throws Exception {
        start();
        // A press with no held time leaves the label at " 1.0 X Bright" and the DAY brightness
        // filter at -0.98; the 5 s holds then reach each end, whose labels are checked as written.
        hold(ViewIdRes.brightnessUp, 0);
        assertEquals(" 1.0 X Bright", text(ViewIdRes.brightnessText));
        assertEquals(-0.98f, (float) field(group().getFilters().get(2), "brightness"), 1e-6);
        hold(ViewIdRes.brightnessUp, 5000);
        assertEquals("3 1.0 X Bright", text(ViewIdRes.brightnessText));
        hold(ViewIdRes.brightnessDown, 5000);
        assertEquals("- 1.0 X Bright", text(ViewIdRes.brightnessText));
    }

    @Test
    public void shutterSavesAPhotoIntoTheThermalList() {
        start();
        // The shutter saves a .jpg into the thermal folder; once the save reports content id 9,
        // the path /sdcard/thermal/9.jpg must head list 1 and appear in the inserted values with
        // the folder name as title.
        click(v(ViewIdRes.shutter));
        assertEquals(MediaPathStore.thermalFolderName, ShadowGPUImageView.folder);
        assertTrue(ShadowGPUImageView.fileName.endsWith(".jpg"));
        ShadowGPUImageView.listener.onPictureSaved(Uri.parse("content://media/external/images/media/9"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("/sdcard/thermal/9.jpg", MediaPathStore.getInstance().getPathList(1).get(0));
        assertEquals("/sdcard/thermal/9.jpg", ThermalTestSupport.inserted.get(0).getAsString("_data"));
        assertEquals(MediaPathStore.thermalFolderName, ThermalTestSupport.inserted.get(0).getAsString("title"));
    }

    @Test
    public void recordTogglesAVideoWithItsTimer() throws Exception {
        start();
        // Recording disables the gallery and videoMode, shows the timer, and waits until it reads
        // 00:01.
        click(v(ViewIdRes.record));
        assertFalse(v(ViewIdRes.gallery).isEnabled());
        assertFalse(v(ViewIdRes.videoMode).isEnabled());
        assertEquals(View.VISIBLE, v(ViewIdRes.timerText).getVisibility());
        assertEquals("00:01", ThermalTestSupport.awaitText((TextView) v(ViewIdRes.timerText), "00:01"));

        // A second press stops: the .mp4 heads list 1, is inserted with that path, the timer drops
        // back to 00:00 and the gallery is enabled.
        click(v(ViewIdRes.record));
        String video = (String) MediaPathStore.getInstance().getPathList(1).get(0);
        assertTrue(video, video.contains(MediaPathStore.thermalFolderName) && video.endsWith(".mp4"));
        assertEquals(video, ThermalTestSupport.inserted.get(0).getAsString("_data"));
        assertTrue(text(ViewIdRes.timerText).startsWith("00:00"));
        assertTrue(v(ViewIdRes.gallery).isEnabled());
    }

    @Test
    public void pausingOrLeavingARecordingKeepsTheVideoAndFreesTheControls() {
        start();
        click(v(ViewIdRes.record));
        // Pause and resume during a recording keep the video and free the gallery; a second
        // recording is then torn down through destroy and must not throw.
        controller.pause().resume();
        assertTrue(ThermalTestSupport.inserted.get(0).getAsString("_data").endsWith(".mp4"));
        assertTrue(v(ViewIdRes.gallery).isEnabled());
        click(v(ViewIdRes.record));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aRecordThatFindsNoFolderLeavesTheNextPressToStartOne() throws Exception {
        // a link to storage that is gone: the folder neither exists nor can be made
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MediaPathStore.thermalFolderName);
        // The folder becomes a link to a missing sibling, so it neither exists nor can be made;
        // the first press must not start (gallery stays enabled), and after the link is removed
        // the next press does.
        Files.createSymbolicLink(folder.toPath(), folder.toPath().resolveSibling("gone"));
        start();
        click(v(ViewIdRes.record));
        assertTrue(v(ViewIdRes.gallery).isEnabled());
        assertTrue(folder.delete());
        click(v(ViewIdRes.record));
        assertFalse(v(ViewIdRes.gallery).isEnabled());
    }

    @Test
    public void aTapOnThePreviewFocusesThereAndASwipeDoesNot() throws Exception {
        start();
        View preview = ((ViewGroup) v(ViewIdRes.previewContainer)).getChildAt(0);
        Camera camera = field(field(a, "cameraHolder"), "camera");
        // A swipe then a tap on the preview must leave focus mode "auto" and the focus indicator
        // visible.
        ThermalTestSupport.swipeThenTap(preview, camera);
        assertEquals("auto", params().getFocusMode());
        assertEquals(View.VISIBLE, v(ViewIdRes.focusIndicator).getVisibility());
    }

    /** Camera.open as it fails where the camera permission is denied. */
    @Implements(Camera.class)
    public static class DeniedCamera extends ShadowCamera {
        /**
         * Set by a test before start(); while true, open throws as it does when the camera service
         * refuses, otherwise it defers to ShadowCamera.
         */
        static boolean denied;

        @Implementation
        protected static Camera open(int cameraId) {
            if (denied) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open(cameraId);
        }
    }

    @Test
    @Config(shadows = DeniedCamera.class)
    public void holdingZoomWithoutACameraZoomsDigitally() {
        // With no camera opened, zoom is purely digital: the label 1.3 equals the transform scale
        // 1.3.
        DeniedCamera.denied = true;
        start();
        hold(ViewIdRes.zoomIn, 200);
        assertEquals(" 1.3 X ZOOM", text(ViewIdRes.zoomText));
        assertEquals(1.3f, ((GPUImageTransformFilter) group().getFilters().get(0)).getTransform3D()[0], 1e-4);
    }

    @Test
    public void volumeKeysTakeAPhotoOnKeyDown() {
        start();
        // A volume key's UP event is consumed without a capture (no save listener set); a DOWN
        // event starts a save into the thermal folder.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertNull(ShadowGPUImageView.listener);
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(MediaPathStore.thermalFolderName, ShadowGPUImageView.folder);
    }

    @Test
    public void thumbnailOpensTheViewerOnceThereIsACapture() throws Exception {
        start();
        // With no capture the gallery starts nothing; after a .jpg is placed in the thermal folder
        // and the activity resumes, it opens the viewer with isNight 1.
        click(v(ViewIdRes.gallery));
        assertNull(shadowOf(a).getNextStartedActivity());

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MediaPathStore.thermalFolderName);
        assertTrue(new File(folder, "20240101_120000.jpg").createNewFile());
        controller.pause().resume();
        click(v(ViewIdRes.gallery));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("isNight", -1));
        assertEquals("photoview", intent.getStringExtra("activity"));
    }

    @Test
    public void permissionPromptOpensTheAppSettings() {
        start();
        ViewGroup panel = (ViewGroup) v(ViewIdRes.permissionPanel);
        // The panel is forced visible; clicking its first child opens the app details settings for
        // the package and hides the panel.
        panel.setVisibility(View.VISIBLE);
        click(panel.getChildAt(0));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:com.pelnolia.hdcamera", intent.getDataString());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void savedZoomIsRestoredOnTheCamera() throws Exception {
        // A zoom of 2 saved under "currentZoom" before start is applied as camera zoom index 2 and
        // shown as "x 2.0".
        PreferenceStore.putFloat(RuntimeEnvironment.getApplication(), "currentZoom", 2f);
        start();
        assertEquals(2, params().getZoom());
        assertEquals("x 2.0", text(ViewIdRes.zoomText));
    }
}
