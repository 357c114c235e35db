/*
 * Builds a fake Robolectric device for the thermal camera tests and gives them small helpers to
 * drive and inspect the activity. setUpDevice must run before each test: it sets GLES 2, registers
 * a back camera 0 and a front camera 1, writes zoom and focus parameters on camera 0, clears
 * static state left from earlier tests, and registers the Media provider under the "media"
 * authority. Media records every insert in the shared inserted list, which tests read to check
 * what was stored. The click, touch and awaitText helpers drain the main looper so posted work
 * lands before asserts, and field reads private fields by reflection.
 */
package com.pelnolia.hdcamera.thermal;

import com.pelnolia.hdcamera.ShadowGPUImageView;
import com.pelnolia.hdcamera.TestDevice;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.camera.MediaPathStore;

/** A device for the thermal screens: GLES 2, back camera 0 with zoom 1x..3x, front camera 1, a media provider. */
public class ThermalTestSupport {
    /**
     * Shared by every test in the JVM: Media.insert appends each ContentValues in call order, and
     * only setUpDevice empties it.
     */
    public static final List<ContentValues> inserted = new ArrayList<>();

    public static void setUpDevice() {
        TestDevice.gles2();
        // facing is set equal to the id, so id 0 is CAMERA_FACING_BACK (0) and id 1 is
        // CAMERA_FACING_FRONT (1).
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // zoom-ratios are in hundredths, one per zoom index, so indices 0..3 map to 1x, 1.5x, 2x
        // and 3x, and max-zoom 3 is the last index; index 2 shows as "x 2.0" in the tests.
        Camera camera = Camera.open(0);
        Camera.Parameters p = camera.getParameters();
        p.set("zoom-supported", "true");
        p.set("zoom-ratios", "100,150,200,300");
        p.set("max-zoom", "3");
        p.set("zoom", "0");
        p.set("focus-mode-values", "auto,continuous-picture,continuous-video");
        camera.setParameters(p);
        camera.release();
        // These are statics that outlive a single test, so they are reset here to keep captures,
        // inserts and list 1 from leaking between tests.
        ShadowGPUImageView.reset();
        inserted.clear();
        MediaPathStore.getInstance().getPathList(1).clear();
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /**
     * Idling the main looper runs whatever the click posted before the caller asserts.
     */
    public static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up again at x 100, moved between downY and upY. */
    public static void touch(View view, float downY, float upY) {
        // Both events use time 0 and no ACTION_MOVE is sent, so a gesture counts as a swipe or a
        // tap only by the distance between downY and upY.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, downY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, upY, 0));
    }

    /** A swipe over the preview starts no autofocus; a tap does. */
    public static void swipeThenTap(View preview, Camera camera) {
        // 300 px of travel counts as a swipe and must not focus; the 10 px move below counts as a
        // tap and must.
        touch(preview, 100, 400);
        assertFalse("a swipe focused", shadowOf(camera).hasRequestedAutoFocus());
        touch(preview, 100, 110);
        assertTrue("a tap did not focus", shadowOf(camera).hasRequestedAutoFocus());
    }

    /** Waits for a timer thread's first tick to reach a label. */
    public static String awaitText(TextView view, String text) throws InterruptedException {
        // Polls up to 60 times at 50 ms, about 3 s, idling the looper each round so a post from
        // the timer thread can land. It returns the final text whether or not it matched, so the
        // caller's assertEquals shows what was there.
        for (int i = 0; i < 60 && !text.equals(view.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception {
        // Walks from the runtime class up the superclasses so a private field declared in a parent
        // is found. Once the top class (Object) lacks the field, the NoSuchFieldException is
        // rethrown. The cast to T is unchecked, so a wrong type fails at the caller.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /** Answers a media Uri with a file path under /sdcard/thermal, and records inserts. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            c.addRow(new Object[] {"/sdcard/thermal/" + uri.getLastPathSegment() + ".jpg"});
            return c;
        }
        /**
         * Returns the given Uri unchanged; the only effect is the record in inserted.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { inserted.add(values); return uri; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
