/*
 * Robolectric tests of MainActivityOldWala's thermal camera screen, with GPUImageView shadowed so
 * captures land in ShadowGPUImageView's static fields. Each test first runs
 * ThermalTestSupport.setUpDevice, then start builds the activity. The helpers reach the
 * GPUImageFilterGroup of the first child of the preview container, and reach the live Camera
 * through the private cameraController.camera fields. Tests compare filter chains by class order,
 * view visibility and selection, Camera parameters, and the paths stored in MediaPathStore list 1
 * and in the provider.
 */
package com.pelnolia.hdcamera.thermalold;

import static com.pelnolia.hdcamera.thermal.ThermalTestSupport.click;
import static com.pelnolia.hdcamera.thermal.ThermalTestSupport.field;
import static com.pelnolia.hdcamera.thermal.ThermalTestSupport.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnolia.hdcamera.PhotoViewActivitynew;
import com.pelnolia.hdcamera.thermal.ThermalTestSupport;
import com.pelnolia.hdcamera.ShadowGPUImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.camera.MediaPathStore;
import app.ui.ViewIdRes;
import filters.VideoEncoder;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.*;

/**
 * instrumentedPackages makes Robolectric load the gpuimage classes through its own loader, so the
 * ShadowGPUImageView shadow can apply to them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class MainActivityOldWalaTest {
    private ActivityController<MainActivityOldWala> controller;
    private MainActivityOldWala a;

    @Before
    public void setUp() {
        ThermalTestSupport.setUpDevice();
    }

    /**
     * setup() drives the activity through create, start and resume; the controller is kept so
     * tests can pause, resume or destroy it later.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivityOldWala.class).setup();
        a = controller.get();
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private GPUImageFilterGroup group() {
        // Relies on the GPUImageView being child 0 and on its filter being a group; anything else
        // fails with ClassCastException.
        return (GPUImageFilterGroup) ((GPUImageView) ((ViewGroup) v(ViewIdRes.preview_container)).getChildAt(0)).getFilter();
    }

    /**
     * Only the classes are compared, in order, so filter settings are checked separately through
     * field().
     */
    private List<Class<?>> chain() {
        List<Class<?>> classes = new ArrayList<>();
        for (GPUImageFilter f : group().getFilters()) classes.add(f.getClass());
        return classes;
    }

    private Camera.Parameters params() throws Exception {
        // getParameters is read fresh on each call, so the result reflects the latest zoom, focus
        // and flash set by the activity.
        Camera camera = field(field(a, "cameraController"), "camera");
        return camera.getParameters();
    }

    /**
     * Both expected chains end with VideoEncoder.
     */
    private static final List<Class<?>> SET_A = Arrays.asList(GPUImageBrightnessFilter.class, GPUImageContrastFilter.class, VideoEncoder.class);
    private static final List<Class<?>> SET_B = Arrays.asList(GPUImageMonochromeFilter.class, GPUImageBrightnessFilter.class, GPUImageSaturationFilter.class, VideoEncoder.class);

    @Test
    public void previewOpensTheBackCameraUnderColourSetA() throws Exception {
        start();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(SET_A, chain());
        assertEquals(View.VISIBLE, v(ViewIdRes.preview_overlay).getVisibility());
        assertEquals(View.VISIBLE, v(ViewIdRes.zoom_panel).getVisibility());
        // 3 equals max-zoom from setUpDevice, so the seek bar has one step per zoom index.
        assertEquals(3, ((SeekBar) v(ViewIdRes.zoom_seek_bar)).getMax());
        assertEquals("continuous-picture", params().getFocusMode());
    }

    @Test
    public void colourSetsAAndBStayChosenThroughModeCAndResume() {
        start();
        click(v(ViewIdRes.filter_button_b));
        assertEquals(SET_B, chain());
        // Choosing set B hides the preview overlay, which is visible under set A.
        assertEquals(View.GONE, v(ViewIdRes.preview_overlay).getVisibility());
        assertTrue(v(ViewIdRes.filter_button_b).isSelected());
        assertFalse(v(ViewIdRes.filter_button_a).isSelected());
        // Mode C leaves the colour set chosen before it untouched.
        click(v(ViewIdRes.mode_button_c));
        assertEquals(SET_B, chain());

        click(v(ViewIdRes.filter_button_a));
        assertEquals(SET_A, chain());
        assertFalse(v(ViewIdRes.filter_button_b).isSelected());
        // The chosen set must survive pause and resume.
        controller.pause().resume();
        assertEquals(SET_A, chain());
    }

    @Test
    public void menuPicksGreySetsDAndC() throws Exception {
        start();
        click(v(ViewIdRes.menu_button));
        assertEquals(View.VISIBLE, v(ViewIdRes.menu_panel).getVisibility());
        // Mode A puts grayscale at the head of the chain, closes the menu to INVISIBLE and clears
        // the colour-set selection.
        click(v(ViewIdRes.mode_button_a));
        assertEquals(Arrays.asList(GPUImageGrayscaleFilter.class, GPUImageBrightnessFilter.class, GPUImageSaturationFilter.class, VideoEncoder.class), chain());
        assertEquals(View.INVISIBLE, v(ViewIdRes.menu_panel).getVisibility());
        assertFalse(v(ViewIdRes.filter_button_a).isSelected());
        click(v(ViewIdRes.mode_button_b));
        assertEquals(Arrays.asList(GPUImageGrayscaleFilter.class, GPUImageContrastFilter.class, GPUImageBrightnessFilter.class, GPUImageSaturationFilter.class, VideoEncoder.class), chain());
        // Index 1 is the contrast filter added by mode B, starting at contrast 1.
        assertEquals(1f, (float) field(group().getFilters().get(1), "contrast"), 0f);
        assertTrue(v(ViewIdRes.mode_button_b).isSelected());
        controller.pause().resume();
        assertEquals(GPUImageContrastFilter.class, chain().get(1));
    }

    @Test
    public void zoomExposureAndContrastSlidersEachDriveTheirOwnTarget() throws Exception {
        start();
        ((SeekBar) v(ViewIdRes.zoom_seek_bar)).setProgress(2);
        // Progress 2 is zoom index 2, whose ratio 200 is shown as "x 2.0".
        assertEquals(2, params().getZoom());
        assertEquals("x 2.0", ((TextView) v(ViewIdRes.zoom_label)).getText().toString());

        ((SeekBar) v(ViewIdRes.exposure_seek_bar)).setProgress(75);
        // Exposure progress 75 gives brightness 0.5 on filter 0, and brightness_seek_bar progress
        // 75 gives contrast 3 on filter 1.
        assertEquals(0.5f, (float) field(group().getFilters().get(0), "brightness"), 1e-6);
        ((SeekBar) v(ViewIdRes.brightness_seek_bar)).setProgress(75);
        assertEquals(3f, (float) field(group().getFilters().get(1), "contrast"), 1e-6);
        // Zoom stays at 2 after the filter sliders move, so each slider drives only its own
        // target.
        assertEquals(2, params().getZoom());
    }

    @Test
    public void photoAndVideoModesRecordAVideoIntoTheThermalList() throws Exception {
        start();
        // flash_toggle switches to video mode: the record button and timer appear, the shutter
        // hides, and focus becomes continuous-video.
        click(v(ViewIdRes.flash_toggle));
        assertEquals(View.VISIBLE, v(ViewIdRes.record_button).getVisibility());
        assertEquals(View.INVISIBLE, v(ViewIdRes.shutter_button).getVisibility());
        assertEquals(View.VISIBLE, v(ViewIdRes.timer_text).getVisibility());
        assertEquals("continuous-video", params().getFocusMode());

        // While recording, reset is hidden and both thumbnail and mode toggle are disabled.
        click(v(ViewIdRes.record_button));
        assertEquals(View.GONE, v(ViewIdRes.reset_button).getVisibility());
        assertFalse(v(ViewIdRes.thumbnail_view).isEnabled());
        assertFalse(v(ViewIdRes.flash_toggle).isEnabled());
        // The recording timer runs on another thread; awaitText gives its first tick about 3 s to
        // appear.
        assertEquals("00:01", ThermalTestSupport.awaitText((TextView) v(ViewIdRes.record_time_text), "00:01"));

        // Stopping puts an .mp4 path under the thermal folder first in list 1 and inserts the same
        // path as _data.
        click(v(ViewIdRes.record_button));
        String video = (String) MediaPathStore.getInstance().getPathList(1).get(0);
        assertTrue(video, video.contains(MediaPathStore.thermalFolderName) && video.endsWith(".mp4"));
        assertEquals(video, ThermalTestSupport.inserted.get(0).getAsString("_data"));
        assertEquals(View.VISIBLE, v(ViewIdRes.reset_button).getVisibility());
        assertTrue(v(ViewIdRes.flash_toggle).isEnabled());

        click(v(ViewIdRes.flash_toggle));
        assertEquals(View.VISIBLE, v(ViewIdRes.shutter_button).getVisibility());
        assertEquals("continuous-picture", params().getFocusMode());
        // Advances the main looper clock by 2 s after teardown, so work posted with delays runs
        // within this test.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void theMenuKeepsTheChainWhileAVideoRecords() {
        start();
        click(v(ViewIdRes.flash_toggle));
        click(v(ViewIdRes.record_button));
        GPUImageFilterGroup recording = group();
        click(v(ViewIdRes.menu_button));
        // The mode buttons are touched in place, not clicked; assertSame then requires the very
        // same group object, not just equal classes, to remain during recording.
        for (int id : new int[] {ViewIdRes.mode_button_a, ViewIdRes.mode_button_b, ViewIdRes.mode_button_c}) {
            touch(v(id), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(recording, group());
    }

    @Test
    public void aTapOnThePreviewFocusesThereAndASwipeDoesNot() throws Exception {
        start();
        View preview = ((ViewGroup) v(ViewIdRes.preview_container)).getChildAt(0);
        Camera camera = field(field(a, "cameraController"), "camera");
        ThermalTestSupport.swipeThenTap(preview, camera);
        // The tap also shows the focus indicator.
        assertEquals(View.VISIBLE, v(ViewIdRes.focus_indicator).getVisibility());
    }

    @Test
    public void shutterCountsDownEachTimerChoiceAndAPressCapturesAtOnce() {
        start();
        LinearLayout row = (LinearLayout) v(ViewIdRes.mode_button_row);
        TextView countdown = (TextView) v(ViewIdRes.countdown_text);
        // Row child 0 means no timer, and children 1..6 are the 3..30 s timers. The first shutter
        // press starts a countdown showing, for example, "00:03" with no capture; the second press
        // hides it and captures at once.
        int[] seconds = {3, 10, 15, 20, 25, 30};
        for (int i = 0; i < seconds.length; i++) {
            click(row.getChildAt(i + 1));
            assertFalse(row.getChildAt(0).isSelected());
            click(v(ViewIdRes.shutter_button));
            assertEquals(String.format("00:%02d", seconds[i]), countdown.getText().toString());
            assertNull(ShadowGPUImageView.listener);
            click(v(ViewIdRes.shutter_button));
            assertEquals(View.GONE, countdown.getVisibility());
            assertEquals(MediaPathStore.thermalFolderName, ShadowGPUImageView.folder);
            // Clearing the listener lets the next round's assertNull prove that no capture started
            // early.
            ShadowGPUImageView.listener = null;
        }
        // With no timer chosen, one shutter press captures immediately under a .jpg name.
        click(row.getChildAt(0));
        click(v(ViewIdRes.shutter_button));
        assertEquals(View.GONE, countdown.getVisibility());
        assertTrue(ShadowGPUImageView.fileName.endsWith(".jpg"));

        // Simulates the save callback. The activity queries Media, which answers
        // /sdcard/thermal/7.jpg; that path goes first in list 1 and is inserted titled with the
        // thermal folder name.
        ShadowGPUImageView.listener.onPictureSaved(Uri.parse("content://media/external/images/media/7"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/sdcard/thermal/7.jpg", MediaPathStore.getInstance().getPathList(1).get(0));
        assertEquals("/sdcard/thermal/7.jpg", ThermalTestSupport.inserted.get(0).getAsString("_data"));
        assertEquals(MediaPathStore.thermalFolderName, ThermalTestSupport.inserted.get(0).getAsString("title"));
    }

    @Test
    public void torchTogglesWhereTheDeviceHasAFlash() throws Exception {
        start();
        click(v(ViewIdRes.flash_button));
        // FEATURE_CAMERA_FLASH is off by default, so the button only shows this toast.
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The first activity is paused before a second is built, and the second sees the flash
        // feature.
        controller.pause();
        start();
        click(v(ViewIdRes.flash_button));
        assertEquals("torch", params().getFlashMode());
        assertTrue(v(ViewIdRes.flash_button).isSelected());
        click(v(ViewIdRes.flash_button));
        assertEquals("off", params().getFlashMode());
        assertFalse(v(ViewIdRes.flash_button).isSelected());
    }

    @Test
    public void switchCameraCyclesToTheFrontCameraWithTheTorchOff() {
        // The flash feature is enabled before start so that the torch can be switched on first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        start();
        assertEquals(View.VISIBLE, v(ViewIdRes.switch_camera_button).getVisibility());
        click(v(ViewIdRes.flash_button));
        // Switching to camera 1 leaves the torch button deselected; a second switch cycles back to
        // camera 0.
        click(v(ViewIdRes.switch_camera_button));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(v(ViewIdRes.flash_button).isSelected());
        click(v(ViewIdRes.switch_camera_button));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void resetReopensTheCameraAndClearsExposureAndZoom() throws Exception {
        start();
        ((SeekBar) v(ViewIdRes.zoom_seek_bar)).setProgress(2);
        ((SeekBar) v(ViewIdRes.exposure_seek_bar)).setProgress(60);
        // The camera and brightness filter are captured so the reset can be checked to replace
        // both objects.
        Object camera = field(field(a, "cameraController"), "camera");
        GPUImageFilter brightness = group().getFilters().get(0);
        click(v(ViewIdRes.reset_button));
        assertNotSame(camera, field(field(a, "cameraController"), "camera"));
        assertEquals(0, ((SeekBar) v(ViewIdRes.exposure_seek_bar)).getProgress());
        assertEquals(0, params().getZoom());
        assertNotSame(brightness, group().getFilters().get(0));
        assertEquals(SET_A, chain());
    }

    @Test
    public void timerToggleShowsAndHidesTheTimerRow() {
        start();
        // controls_toggle alternates the timer row between VISIBLE and GONE.
        click(v(ViewIdRes.controls_toggle));
        assertEquals(View.VISIBLE, v(ViewIdRes.mode_button_row).getVisibility());
        click(v(ViewIdRes.controls_toggle));
        assertEquals(View.GONE, v(ViewIdRes.mode_button_row).getVisibility());
    }

    @Test
    public void volumeKeysTakeAPhotoOnKeyDown() {
        start();
        // A volume key-up is consumed (true) but takes no photo; only key-down captures.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        assertNull(ShadowGPUImageView.listener);
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(MediaPathStore.thermalFolderName, ShadowGPUImageView.folder);
    }

    @Test
    public void thumbnailOpensTheViewerOnceThereIsACapture() throws Exception {
        start();
        // With no captures on disk, the thumbnail starts nothing.
        click(v(ViewIdRes.thumbnail_view));
        assertNull(shadowOf(a).getNextStartedActivity());

        // An empty .jpg in Pictures/<thermal folder> counts as a capture after pause and resume,
        // and the viewer then opens at pos 0 with isNight 1.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MediaPathStore.thermalFolderName);
        assertTrue(new File(folder, "20240101_120000.jpg").createNewFile());
        controller.pause().resume();
        click(v(ViewIdRes.thumbnail_view));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("pos", -1));
        assertEquals(1, intent.getIntExtra("isNight", -1));
        assertEquals("photoview", intent.getStringExtra("activity"));
    }

    @Test
    public void permissionPromptOpensTheAppSettingsAndBackClosesIt() {
        start();
        View panel = v(ViewIdRes.permission_panel);
        // The panel is shown by hand. Back hides it without finishing the activity.
        panel.setVisibility(View.VISIBLE);
        a.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(a.isFinishing());

        panel.setVisibility(View.VISIBLE);
        // Child 0 of the panel opens this package's app-details settings and hides the panel.
        click(((ViewGroup) panel).getChildAt(0));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:com.pelnolia.hdcamera", intent.getDataString());
        assertEquals(View.GONE, panel.getVisibility());
    }
}
