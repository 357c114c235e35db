/*
 * Robolectric tests of the telescope camera screen, with GPUImageView replaced by
 * ShadowGPUImageView. The tests read that shadow's static folder, fileName and listener after a
 * capture. setUp registers camera 0, prepares GLES2 through TestDevice and builds a resumed
 * activity. It also empties the shared MediaPathStore lists 0 and 2, because that singleton keeps
 * paths between tests. The helpers reach the activity's own Camera through a private field and
 * push fake parameters into it. They also hold a jog bar down over simulated time and count the
 * grid lines drawn. Each test then checks camera parameters, on-screen labels, saved paths or
 * started intents.
 */
package com.pelnolia.hdcamera.telescope;

import com.pelnolia.hdcamera.ShadowGPUImageView;
import com.pelnolia.hdcamera.TestDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnolia.hdcamera.PhotoViewActivitynew;
import com.pelnolia.hdcamera.R;
import com.pelnolia.hdcamera.telescope.widgets.StartPointSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import app.camera.CameraController;
import app.camera.MediaPathStore;
import filters.VideoEncoder;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // A camera with id 0 is registered before the activity is built, so the shadowed camera
        // service has information for that id.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        TestDevice.gles2();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // These lists persist across tests in the singleton; the thumbnail test depends on list 2
        // starting empty.
        MediaPathStore.getInstance().getPathList(0).clear();
        MediaPathStore.getInstance().getPathList(2).clear();
    }

    private Camera camera() {
        // Reading the private cameraManager field gives the very camera the activity drives, so
        // parameter checks see what the activity set.
        return ((CameraController) ReflectionHelpers.getField(activity, "cameraManager")).getCamera();
    }

    /**
     * keyValues alternates keys and values, for example ("max-zoom", "2") sets one parameter, so
     * its length must be even or keyValues[i + 1] runs past the end.
     */
    private void setParams(String... keyValues) {
        Camera.Parameters p = camera().getParameters();
        for (int i = 0; i < keyValues.length; i += 2) {
            p.set(keyValues[i], keyValues[i + 1]);
        }
        // Edits to a Parameters object take effect on the camera only when it is passed back
        // through setParameters.
        camera().setParameters(p);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private View viewWithText(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window by visible text; found.get(0) throws when no view shows the
        // text, so a missing label fails the test at once.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Holds the jog bar's thumb at one end for the given time. */
    private void hold(int barId, boolean right, long millis) {
        View bar = view(barId);
        // Pressing at width - 1 holds the thumb at the right end and 0 at the left end; y stays at
        // 5 for both events.
        float x = right ? bar.getWidth() - 1 : 0;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        // The looper runs for millis of simulated time while the press is down, so the bar's
        // repeating callbacks fire as during a real hold; the UP event carries the matching later
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, x, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts drawLine calls while the grid view draws onto a 300x300 canvas; a result of 0 means
     * the overlay drew no lines.
     */
    private int gridLines() {
        // A one-element array lets the anonymous Canvas subclass increment a counter captured from
        // this method.
        final int[] lines = {0};
        view(R.id.camera_grid).draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                lines[0]++;
            }
        });
        return lines[0];
    }

    @Test
    public void startShowsTheCameraPreview() {
        RelativeLayout container = (RelativeLayout) view(R.id.preview_container);
        // The preview's first child is the GPUImageView; its filter group must begin with the
        // transform filter that the zoom tests read, followed by the VideoEncoder.
        GPUImageFilterGroup chain = (GPUImageFilterGroup) ((GPUImageView) container.getChildAt(0)).getFilter();
        assertTrue(chain.getFilters().get(0) instanceof GPUImageTransformFilter);
        assertTrue(chain.getFilters().get(1) instanceof VideoEncoder);
        assertTrue(camera() != null);
        assertEquals("1.0x", ((TextView) view(R.id.zoom_text)).getText().toString());
    }

    @Test
    public void jogBarsZoomAndExposeTheCamera() {
        // Fakes a camera with zoom ratios 100, 200 and 400 at indices 0 to 2 (max-zoom 2) and
        // exposure compensation from -2 to 2.
        setParams("zoom-supported", "true", "zoom-ratios", "100,200,400", "max-zoom", "2",
                "min-exposure-compensation", "-2", "max-exposure-compensation", "2", "exposure-compensation", "0");
        GPUImageTransformFilter transform = ReflectionHelpers.getField(activity, "transformFilter");
        // Asking for 200 picks index 1, whose ratio is 200, and leaves the transform scale at 1,
        // so this zoom is done wholly by the camera.
        activity.adjustZoom(200f);
        assertEquals(1, camera().getParameters().getZoom());
        assertEquals(1f, transform.getTransform3D()[0], 0.001f);
        // After 5 s at the right end the label reads 35.0x; the camera stops at index 2 (ratio
        // 400, that is 4x) and the transform covers the rest: 35 / 4 = 8.75.
        hold(R.id.zoom_seek_bar, true, 5000);
        assertEquals("35.0x", ((TextView) view(R.id.zoom_text)).getText().toString());
        assertEquals(2, camera().getParameters().getZoom());
        assertEquals(35f / 4f, transform.getTransform3D()[0], 0.001f);

        // Exposure maps -2..2 onto 0%..100%: a 2 s hold right reaches 100% and compensation 2, a 2
        // s hold left reaches 0% and -2, so 50% stands for 0.
        hold(R.id.exposure_seek_bar, true, 2000);
        assertEquals("100%", ((TextView) view(R.id.exposure_text)).getText().toString());
        assertEquals(2, camera().getParameters().getExposureCompensation());
        hold(R.id.exposure_seek_bar, false, 2000);
        assertEquals("0%", ((TextView) view(R.id.exposure_text)).getText().toString());
        assertEquals(-2, camera().getParameters().getExposureCompensation());

        // Reset returns both bars to their neutral points: 1.0x with zoom index 0, and 50% with
        // compensation 0.
        viewWithText("Reset").performClick();
        assertEquals("1.0x", ((TextView) view(R.id.zoom_text)).getText().toString());
        assertEquals(0, camera().getParameters().getZoom());
        assertEquals("50%", ((TextView) view(R.id.exposure_text)).getText().toString());
        assertEquals(0, camera().getParameters().getExposureCompensation());
    }

    @Test
    public void jogBarReportsOnlyWhileHeldAndStopsWhenDetached() {
        // A bar built directly rather than from the layout, so only this listener counts its
        // reports.
        StartPointSeekBar bar = new StartPointSeekBar(activity, null);
        final int[] reports = {0};
        StartPointSeekBar.OnValueChangeListener counter = new StartPointSeekBar.OnValueChangeListener() {
            @Override
            public void onValueCommitted(StartPointSeekBar seekBar, double progress) {
            }

            @Override
            public void onValueChanged(double value) {
                reports[0]++;
            }
        };
        bar.setOnSeekBarChangeListener(counter);
        // The same listener is set twice; the counts below show it is still called only once per
        // report.
        bar.setOnSeekBarChangeListener(counter);
        ((RelativeLayout) view(R.id.preview_container)).addView(bar);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding for 1050 ms of simulated time yields exactly 10 onValueChanged calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1050));
        assertEquals(10, reports[0]);
        // CANCEL stops the reports like a release: 500 ms more adds nothing.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(10, reports[0]);
        // A new press is followed at once by removing the bar from its parent; no reports follow,
        // so detaching ends the repeat.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ((RelativeLayout) view(R.id.preview_container)).removeView(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(10, reports[0]);
    }

    @Test
    public void gridButtonTogglesTheOverlay() {
        // The grid starts selected and drawn; one click deselects it and the view then draws no
        // lines.
        assertTrue(view(R.id.grid_button).isSelected());
        assertTrue(gridLines() > 0);
        view(R.id.grid_button).performClick();
        assertFalse(view(R.id.grid_button).isSelected());
        assertEquals(0, gridLines());
    }

    @Test
    public void whiteBalancePopupSetsTheCamera() {
        // Three white balance values are offered; the popup lists all three, showing
        // "cloudy-daylight" under the label "Cloudy".
        setParams("whitebalance-values", "auto,daylight,cloudy-daylight", "whitebalance", "auto");
        RelativeLayout panel = (RelativeLayout) view(R.id.white_balance_container);
        view(R.id.white_balance_button).performClick();
        ListView list = (ListView) panel.getChildAt(0);
        assertEquals(3, list.getCount());
        assertEquals("Cloudy", list.getAdapter().getItem(2).toString());

        // Picking position 2 empties the panel, sets the camera, and on pause the choice is saved
        // under "currentWhiteBalanceCam0".
        list.performItemClick(null, 2, 2);
        assertEquals(0, panel.getChildCount());
        assertEquals("cloudy-daylight", camera().getParameters().getWhiteBalance());
        controller.pause();
        assertEquals("cloudy-daylight", PreferenceManager.getDefaultSharedPreferences(activity).getString("currentWhiteBalanceCam0", null));
    }

    @Test
    public void photoTabCapturesAndVideoTabRecords() throws Exception {
        // The autofocus callback is fired by hand with success; the save is then checked for the
        // telescope folder and a .jpg file name.
        view(R.id.capture_button).performClick();
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertEquals(MediaPathStore.telescopeFolderName, ShadowGPUImageView.folder);
        assertTrue(ShadowGPUImageView.fileName.endsWith(".jpg"));
        Uri uri = Uri.parse("content://saved/7");
        // This cursor returns the same file path for any column, so the activity's lookup of the
        // saved content Uri resolves to that path.
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String column) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return "/pictures/telescope/1.jpg";
            }

            @Override
            public void close() {
            }
        });
        ShadowGPUImageView.listener.onPictureSaved(uri);
        assertEquals("file:////pictures/telescope/1.jpg", MediaPathStore.getInstance().getLatestTelescopePath(2));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/pictures/telescope/1.jpg"));

        view(R.id.video_mode).performClick();
        assertTrue(view(R.id.video_mode).isSelected());
        assertFalse(view(R.id.photo_mode).isSelected());
        // Video mode hides the capture button and shows the record button, and the thumbnail is
        // disabled while recording runs.
        assertEquals(View.INVISIBLE, view(R.id.capture_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.record_button).getVisibility());
        view(R.id.record_button).performClick();
        assertTrue(view(R.id.record_button).isSelected());
        assertFalse(view(R.id.thumbnail).isEnabled());
        // Real time passes here, not looper time; after 1.1 s and one idle, the label reads
        // 00:00:01.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.recording_layout).getVisibility());
        assertEquals("00:00:01", ((TextView) view(R.id.record_time_text)).getText().toString());
        view(R.id.record_button).performClick();
        // Stopping adds an .mp4 path at the head of list 2, inside the telescope folder, and
        // passes it to the media scanner.
        String video = (String) MediaPathStore.getInstance().getPathList(2).get(0);
        assertTrue(video.endsWith(".mp4") && new File(video).getParentFile().getName().equals(MediaPathStore.telescopeFolderName));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video));
        assertEquals(View.INVISIBLE, view(R.id.recording_layout).getVisibility());

        view(R.id.photo_mode).performClick();
        assertEquals(View.VISIBLE, view(R.id.capture_button).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.record_button).getVisibility());
    }

    @Test
    public void leavingWhileRecordingStillListsTheVideo() {
        view(R.id.video_mode).performClick();
        view(R.id.record_button).performClick();
        // Pausing while recording ends the recording: the thumbnail is enabled again and the .mp4
        // is listed and scanned.
        controller.pause();
        assertTrue(view(R.id.thumbnail).isEnabled());
        assertTrue(((String) MediaPathStore.getInstance().getPathList(2).get(0)).endsWith(".mp4"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(MediaPathStore.getInstance().getPathList(2).get(0)));
    }

    @Test
    public void thumbnailOpensTheTelescopeGallery() {
        // A path in list 0 does not count here; with list 2 still empty, the thumbnail click
        // starts nothing.
        MediaPathStore.getInstance().getPathList(0).add("/binocular.jpg");
        view(R.id.thumbnail).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        MediaPathStore.getInstance().getPathList(2).add("/telescope.jpg");
        view(R.id.thumbnail).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), intent.getComponent().getClassName());
        // The isNight extra carries 2, the same index as the telescope path list.
        assertEquals(2, intent.getIntExtra("isNight", -1));
        assertEquals("photoview", intent.getStringExtra("activity"));
    }

    @Test
    public void deniedPermissionPromptsForSettings() {
        // Request code 100 with the camera denied shows the permission layout and its denied
        // message; "Turn on" hides it and opens this package's app details settings.
        activity.onRequestPermissionsResult(100, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, view(R.id.permission_layout).getVisibility());
        assertEquals(activity.getString(R.string.permission_camera_denied), ((TextView) view(R.id.permission_text)).getText().toString());
        viewWithText("Turn on").performClick();
        assertEquals(View.GONE, view(R.id.permission_layout).getVisibility());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());

        // Request code 200 with audio granted starts recording within one second, shown by the
        // selected record button.
        activity.onRequestPermissionsResult(200, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(view(R.id.record_button).isSelected());
    }
}
