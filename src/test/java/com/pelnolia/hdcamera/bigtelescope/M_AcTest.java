/*
 * Tests M_Ac, the big-telescope camera screen, using the camera helpers of the black
 * MainActivityTest, with ShadowGPUImageView in place of GPUImageView's save. Each test readies the
 * cameras, starts the activity and then drives its buttons. The tests cover the preview's
 * four-filter chain, the eclipse overlay's size and opacity buttons, the effect tints and the held
 * zoom buttons. They also cover photo saving through the shadow's stored listener, video recording
 * with a timer, the compass toggle and the thumbnail that opens the viewer. hold presses a view,
 * keeps it down for the given time on the main looper and releases it, which is how held buttons
 * get to repeat.
 */
package com.pelnolia.hdcamera.bigtelescope;

import static com.pelnolia.hdcamera.black.MainActivityTest.camera;
import static com.pelnolia.hdcamera.black.MainActivityTest.filters;
import static com.pelnolia.hdcamera.black.MainActivityTest.lastInsert;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnolia.hdcamera.PhotoViewActivitynew;
import com.pelnolia.hdcamera.R;
import com.pelnolia.hdcamera.black.MainActivityTest;
import com.pelnolia.hdcamera.ShadowGPUImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.camera.MediaPathStore;
import filters.VideoEncoder;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class M_AcTest {
    private ActivityController<M_Ac> controller;
    private M_Ac activity;

    @Before
    public void setUp() {
        // camerasReady runs before setup, because the preview test expects a camera as soon as the
        // activity is up.
        MainActivityTest.camerasReady();
        controller = Robolectric.buildActivity(M_Ac.class).setup();
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void hold(int id, long millis) {
        // Down and up are separate events, and looper time passes between them only when millis is
        // above zero. hold(id, 0) is therefore a tap that still goes through the touch listener.
        view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        if (millis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
        view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void previewOpensTheCameraWithItsFilterChain() {
        assertNotNull(camera(activity));
        // The chain holds four filters, with contrast third and VideoEncoder last.
        assertEquals(4, filters(view(R.id.preview_container)).size());
        assertTrue(filters(view(R.id.preview_container)).get(2) instanceof GPUImageContrastFilter);
        assertTrue(filters(view(R.id.preview_container)).get(3) instanceof VideoEncoder);
    }

    @Test
    public void eclipseOverlayShowsAndItsButtonsSetSizeAndOpacity() {
        assertEquals(View.GONE, view(R.id.eclipse_image).getVisibility());
        view(R.id.btn_eclipse).performClick();
        assertEquals(View.VISIBLE, view(R.id.eclipse_image).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.eclipse_wheel).getVisibility());
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        hold(R.id.eclipse_bigger, 0);
        // One tap on bigger sets the width to 50.1 percent of the screen width; a screen 1000 px
        // wide would give (int) 501.0 = 501. Five seconds on smaller take the width down to 0 and
        // no lower. One tap on less sets alpha to 0.799, and five seconds on more stop it at 1.
        assertEquals((int) (screenWidth * 50.1f / 100f), view(R.id.eclipse_cut).getLayoutParams().width);
        hold(R.id.eclipse_smaller, 5000);
        assertEquals(0, view(R.id.eclipse_cut).getLayoutParams().width);
        hold(R.id.eclipse_less, 0);
        assertEquals(0.799f, view(R.id.eclipse_cut).getAlpha(), 0.0001);
        hold(R.id.eclipse_more, 5000);
        assertEquals(1f, view(R.id.eclipse_cut).getAlpha(), 0);
    }

    @Test
    public void effectButtonCyclesTheTints() {
        view(R.id.btn_effect).performClick();
        // The first effect click puts red {1, 0, 0, 1} into the encoder's color field and fills
        // the red marker. Three more clicks go round the tints, and the chain still has four
        // filters.
        assertArrayEquals(new float[]{1, 0, 0, 1}, (float[]) ReflectionHelpers.getField(filters(view(R.id.preview_container)).get(3), "color"), 0);
        assertEquals(R.drawable.red_filled, shadowOf(((ImageView) view(R.id.effect_red)).getDrawable()).getCreatedFromResId());
        view(R.id.btn_effect).performClick();
        view(R.id.btn_effect).performClick();
        view(R.id.btn_effect).performClick();
        assertEquals(4, filters(view(R.id.preview_container)).size());
    }

    @Test
    public void zoomButtonsHeldSpeedUpAndStopAtOne() {
        Camera.Parameters params = camera(activity).getParameters();
        // Zoom support and three ratios are set on the camera's parameters before the buttons are
        // used.
        params.set("zoom-supported", "true");
        params.set("zoom-ratios", "100,200,400");
        hold(R.id.zoom_up, 0);
        // A tap on zoom up leaves the readout at 1.0. Held for a second, the readout passes 5
        // while the camera's zoom index stops at 2, the last of the three ratios. Three seconds on
        // zoom down bring the readout back to 1.0 and the index back to 0.
        assertEquals(" 1.0 X ZOOM", text(R.id.tv_zoom));
        hold(R.id.zoom_up, 1000);
        float zoom = Float.parseFloat(text(R.id.tv_zoom).replace("X ZOOM", "").trim());
        assertTrue("" + zoom, zoom > 5);
        assertEquals(2, camera(activity).getParameters().getZoom());
        hold(R.id.zoom_down, 3000);
        assertEquals(" 1.0 X ZOOM", text(R.id.tv_zoom));
        assertEquals(0, camera(activity).getParameters().getZoom());
    }

    @Test
    public void photoIsRequestedAndItsCallbackStoresTheFile() {
        view(R.id.btn_take_picture).performClick();
        // The picture is taken only after autofocus reports success. The save request then reaches
        // the shadow with the telescope folder.
        shadowOf(camera(activity)).invokeAutoFocusCallback(true, camera(activity));
        assertEquals(MediaPathStore.telescopeFolderName, ShadowGPUImageView.folder);
        // Calling the stored listener acts as GPUImage's callback. The new path is at index 0 of
        // list 2, under the Big Telescope folder, and the same path goes into the last media
        // insert's _data.
        ShadowGPUImageView.listener.onPictureSaved(MainActivityTest.savedPicture(activity));
        assertTrue(MediaPathStore.getInstance().getPathAt(0, 2).contains("/Big Telescope Zoom HD Camera/7"));
        assertEquals(MediaPathStore.getInstance().getPathAt(0, 2), lastInsert(activity).getContentValues().getAsString("_data"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void videoModeRecordsWithATimer() throws Exception {
        view(R.id.btn_video_mode).performClick();
        assertEquals(View.VISIBLE, view(R.id.btn_take_movie).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.btn_take_picture).getVisibility());
        view(R.id.btn_take_movie).performClick();
        // The timer follows real time rather than looper time, so the test sleeps one and a half
        // seconds to read 00:00:01. Stopping resets the timer to 00:00:00 and inserts into the
        // video table.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00:01", text(R.id.tv_time_record));
        view(R.id.btn_take_movie).performClick();
        assertTrue(MediaPathStore.getInstance().getPathAt(0, 2).endsWith(".mp4"));
        assertEquals("00:00:00", text(R.id.tv_time_record));
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, lastInsert(activity).getUri());
    }

    @Test
    public void leavingWhileRecordingStillListsTheVideo() {
        view(R.id.btn_video_mode).performClick();
        view(R.id.btn_take_movie).performClick();
        // Destroying the activity while it records still stores the video: capture_info is
        // enabled, recordTask is cleared and the last insert is a video.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(view(R.id.capture_info).isEnabled());
        assertNull(ReflectionHelpers.getField(activity, "recordTask"));
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, lastInsert(activity).getUri());
    }

    @Test
    public void compassButtonHidesAndShowsTheCompass() {
        view(R.id.btn_compass).performClick();
        assertEquals(View.GONE, view(R.id.compass_toggle).getVisibility());
        view(R.id.btn_compass).performClick();
        assertEquals(View.VISIBLE, view(R.id.compass_toggle).getVisibility());
    }

    @Test
    public void thumbnailOpensTheViewerOnTheTelescopeList() {
        // A binocular path alone does not open the viewer. Once a telescope path exists, the
        // thumbnail opens PhotoViewActivitynew with isNight 2, which selects the telescope list.
        MediaPathStore.getInstance().addBinocularPath("/pics/b.jpg");
        view(R.id.capture_info).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        MediaPathStore.getInstance().addTelescopePath("/pics/t.jpg");
        view(R.id.capture_info).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getIntExtra("isNight", -1));
    }
}
