/*
 * Tests GalleryLavaRoom over the binocular folder. saveMedia leaves only the named empty files and
 * reloads list 0, videoLength registers a duration for the item at a list position, and cell finds
 * a laid-out grid item. The tests check length labels and video icons, that a tap opens the
 * viewer, and that the close button finishes the activity.
 */
package com.pelnolia.hdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.MediaPathStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryLavaRoomTest {

    /** Leaves just these (empty) files in the HD camera folder and reloads the list, as the home screen does. */
    static void saveMedia(String... names) throws Exception {
        File folder = new File(MediaPathStore.getInstance().getBinocularFolder());
        // Points external storage at the folder's grandparent, so the folder lies two levels below
        // the storage root.
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().getParentFile().toPath());
        folder.mkdirs();
        // Deletes existing files so that the reload sees only the given names.
        for (File old : folder.listFiles()) old.delete();
        for (String name : names) new File(folder, name).createNewFile();
        MediaPathStore.getInstance().loadBinocularPaths();
    }

    private static void videoLength(int position, String millis) {
        // Metadata is keyed by the data source built from this item's URI, so a duration reaches
        // the gallery only if it reads the same URI.
        Uri uri = Uri.parse(MediaPathStore.getInstance().getUriAt(position, 0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
    }

    private static View cell(GalleryLavaRoom gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.recView);
        return grid.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void gridShowsPhotosAndVideosWithTheirLength() throws Exception {
        saveMedia("1_photo.jpg", "2_clip.mp4", "3_film.mp4");
        // List 0 is in reverse name order, so position 0 is 3_film.mp4 with 3,725,000 ms and
        // position 1 is 2_clip.mp4 with 65,000 ms.
        videoLength(0, "3725000");
        videoLength(1, "65000");
        // Started on its own, as am start would: nothing has filled the list yet.
        MediaPathStore.getInstance().getPathList(0).clear();
        // The gallery must rebuild list 0 from the folder in the same order, or the durations
        // registered above would land on other cells.
        GalleryLavaRoom gallery = Robolectric.buildActivity(GalleryLavaRoom.class).setup().get();

        // 3,725 s is 1 h 2 min 5 s, shown as 01:02:05; 65 s has no hour and shows as 01:05.
        assertEquals("01:02:05", ((TextView) cell(gallery, 0).findViewById(R.id.txtLength)).getText().toString());
        assertEquals("01:05", ((TextView) cell(gallery, 1).findViewById(R.id.txtLength)).getText().toString());
        assertEquals(View.VISIBLE, cell(gallery, 1).findViewById(R.id.iconVideo).getVisibility());
        // Position 2, the photo, hides both the video icon and the length.
        assertEquals(View.GONE, cell(gallery, 2).findViewById(R.id.iconVideo).getVisibility());
        assertEquals(View.GONE, cell(gallery, 2).findViewById(R.id.txtLength).getVisibility());
    }

    @Test
    public void tapOpensTheViewerAtThatItem() throws Exception {
        saveMedia("1_photo.jpg", "2_photo.jpg");
        GalleryLavaRoom gallery = Robolectric.buildActivity(GalleryLavaRoom.class).setup().get();

        // Tapping the image of cell 1 starts PhotoLavaExpert with pos 1.
        cell(gallery, 1).findViewById(R.id.img).performClick();

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoLavaExpert.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("pos", -1));
    }

    @Test
    public void closeLeavesTheGrid() throws Exception {
        saveMedia("1_photo.jpg");
        GalleryLavaRoom gallery = Robolectric.buildActivity(GalleryLavaRoom.class).setup().get();

        gallery.findViewById(R.id.btnClose).performClick();

        assertTrue(gallery.isFinishing());
    }
}
