/*
 * Tests EditPhotoActivity opened at position 0 of the binocular list on a 200×100 JPEG. It covers
 * the seek bar driving the filters of the activity's group, per-tab reset, the UCrop round trip,
 * saving through the recorded GPUImageView request with a media provider answering the lookup, and
 * the exit confirmation.
 */
package com.pelnolia.hdcamera;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import app.camera.MediaPathStore;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * instrumentedPackages makes Robolectric instrument the GPUImage classes, which lets
 * ShadowGPUImageView apply to them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class EditPhotoActivityTest {
    private File dir;
    private EditPhotoActivity activity;

    @Before
    public void open() throws Exception {
        // Before launch, the JPEG written as 1.jpg is loaded into the binocular list so that pos 0
        // names it, GL ES 2 is reported, and the clock moves on two seconds.
        dir = TestDevice.binocularFolder();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "1.jpg"))) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaPathStore.getInstance().loadBinocularPaths();
        TestDevice.gles2();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity = Robolectric.buildActivity(EditPhotoActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditPhotoActivity.class).putExtra("pos", 0).putExtra("isNight", 0)).setup().get();
    }

    /**
     * Reads a float field declared on the filter at index in the activity's group;
     * getDeclaredField searches only that filter's own class, so an inherited field throws
     * NoSuchFieldException.
     */
    private float value(int index, String field) throws Exception {
        GPUImageFilter filter = activity.filterGroup.getFilters().get(index);
        java.lang.reflect.Field f = filter.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.getFloat(filter);
    }

    @Test
    public void adjustmentsMoveTheirFiltersAndResetReturnsTheCurrentOne() throws Exception {
        assertNull(activity.getSupportActionBar());
        // Each tab routes the bar to its own filter: progress 100 gives brightness 1, 75 gives
        // contrast 3, 0 gives saturation 0 and 50 gives hue 180.
        activity.seekBar.setProgress(100);
        assertEquals(1f, value(0, "brightness"), 1e-4);
        activity.contrastTab.performClick();
        activity.seekBar.setProgress(75);
        assertEquals(3f, value(1, "contrast"), 1e-4);
        activity.saturationTab.performClick();
        activity.seekBar.setProgress(0);
        assertEquals(0f, value(2, "saturation"), 1e-4);
        activity.hueTab.performClick();
        activity.seekBar.setProgress(50);
        assertEquals(180f, value(3, "hue"), 1e-4);

        activity.contrastTab.performClick();
        // Going back to the contrast tab restores that tab's progress of 75, so each tab keeps its
        // own position.
        assertEquals(75, activity.seekBar.getProgress());
        activity.resetButton.performClick();
        // Reset returns only the current tab's filter to 1; brightness keeps the 1 set earlier.
        assertEquals(1f, value(1, "contrast"), 1e-4);
        assertEquals(1f, value(0, "brightness"), 1e-4);
    }

    @Test
    public void cropComesBackWithACroppedPicture() {
        GPUImageView before = activity.previewView;
        activity.cropButton.performClick();
        // The crop button starts UCrop for a result with UCrop's request code, and the test then
        // runs UCropActivity on that very intent.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The second child of the content's first grandchild is the control whose click finishes
        // the cropper with RESULT_OK and an output URI.
        ViewGroup content = cropper.findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        Intent result = shadowOf(cropper).getResultIntent();
        assertEquals(RESULT_OK, shadowOf(cropper).getResultCode());
        Uri output = UCrop.getOutput(result);
        Bitmap cropped = BitmapFactory.decodeFile(output.getPath());
        // The cropped file is 160×80, keeping the 2:1 shape of the 200×100 source.
        assertEquals(160, cropped.getWidth());
        assertEquals(80, cropped.getHeight());

        // Handing the result back makes the output URI the new source and replaces the preview
        // view.
        shadowOf(activity).receiveResult(crop.intent, RESULT_OK, result);
        assertEquals(output, activity.sourceUri);
        assertNotSame(before, activity.previewView);
    }

    @Test
    public void saveAsksForANewJpegAndRecordsIt() {
        Robolectric.buildContentProvider(Media.class).create("media");
        activity.saveButton.performClick();
        // Saving asks for a file in the binocular folder named eight digits, an underscore, six
        // digits and .jpg.
        assertEquals(MediaPathStore.binocularFolderName, ShadowGPUImageView.folder);
        assertTrue(ShadowGPUImageView.fileName.matches("\\d{8}_\\d{6}\\.jpg"));

        // Media.query answers with this path, which the activity records at the front of list 0.
        // Its insert carries the folder name in lower case, and the activity finishes about 1.5 s
        // after setting RESULT_OK.
        Media.data = new File(dir, ShadowGPUImageView.fileName).getPath();
        ShadowGPUImageView.listener.onPictureSaved(Uri.parse("content://media/external/images/media/5"));
        assertEquals(Media.data, MediaPathStore.getInstance().getPathAt(0, 0));
        assertEquals(MediaPathStore.binocularFolderName.toLowerCase(), Media.inserted.getAsString("bucket_display_name"));
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitAsksFirst() {
        // The help button opens a confirmation dialog rather than closing; only its yes button
        // finishes the activity.
        activity.helpButton.performClick();
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Minimal provider for the media authority: each query returns one row whose DATA column holds
     * data, and insert keeps the values and echoes the URI. The fields are static, so a test sets
     * data before the call and reads inserted afterwards; MainActivityTest uses them as well.
     */
    public static class Media extends ContentProvider {
        static String data;
        static ContentValues inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {data});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
