/*
 * Tests the full-screen PhotoLavaExpert viewer. It is opened at the position given in the "pos"
 * extra, over media written into folder 0 of MediaPathStore by GalleryLavaRoomTest.saveMedia. The
 * tests cover the position title, sharing through a FileProvider content URI, and a confirmed
 * delete that waits for the pager to settle. They also cover handing a video to an outside player
 * and returning the current position so the gallery grid scrolls to it.
 */
package com.pelnolia.hdcamera;

import static com.pelnolia.hdcamera.GalleryLavaRoomTest.saveMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.camera.MediaPathStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhotoLavaExpertTest {

    /** FileProvider keeps the storage roots it first read, and each test has its own storage. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        TestDevice.forgetFileProviderRoots();
    }

    /**
     * The viewer gets its full lifecycle through setup, starting at index pos.
     */
    private static PhotoLavaExpert open(int pos) {
        Intent intent = new Intent().putExtra("pos", pos);
        return Robolectric.buildActivity(PhotoLavaExpert.class, intent).setup().get();
    }

    /**
     * The title shows the 1-based position over the count, so index 1 of three reads "2/3".
     */
    private static String title(PhotoLavaExpert viewer) {
        return ((TextView) viewer.findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void swipesWithItsTitle() throws Exception {
        saveMedia("1_photo.jpg", "2_photo.jpg", "3_photo.jpg");
        PhotoLavaExpert viewer = open(1);
        assertEquals("2/3", title(viewer));

        ((ViewPager) viewer.findViewById(R.id.viewPager)).setCurrentItem(2);

        assertEquals("3/3", title(viewer));
    }

    @Test
    public void sharesTheCurrentPhoto() throws Exception {
        // As the expected URI shows, position 1 holds 1_photo.jpg and position 0 holds the clip.
        saveMedia("1_photo.jpg", "2_clip.mp4");
        PhotoLavaExpert viewer = open(1);

        viewer.findViewById(R.id.btnShare).performClick();

        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("image/*", send.getType());
        // The expected URI is the provider authority, the "pictures" root, and the folder name
        // with each space percent-encoded as %20.
        assertEquals(Uri.parse("content://com.pelnolia.hdcamera.provider/pictures/"
                        + MediaPathStore.binocularFolderName.replace(" ", "%20") + "/1_photo.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(View.GONE, viewer.findViewById(R.id.layBar).getVisibility());
    }

    @Test
    public void deletesAfterConfirming() throws Exception {
        saveMedia("1_photo.jpg", "2_photo.jpg", "3_clip.mp4");
        // Position 0 of folder 0 is the clip, so the viewer opens on the video that the delete
        // should remove.
        File clip = new File(MediaPathStore.getInstance().getPathAt(0, 0));
        PhotoLavaExpert viewer = open(0);

        viewer.findViewById(R.id.btnDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title names a video because the current item is the .mp4.
        assertEquals("Delete video", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file is still on disk straight after the confirmation.
        assertTrue(clip.exists());
        // The pager first slides to the next item; the delete runs once it settles.
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // One second of looper time lets the slide run out. computeScroll is called by hand
        // because nothing is drawn here, and drawing normally drives it. The final idle runs the
        // work posted once the pager settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(clip.exists());
        // Three items minus the clip leaves two, and the viewer now shows the first of them, hence
        // "1/2".
        assertEquals(2, MediaPathStore.getInstance().getPathCount(0));
        assertEquals("1/2", title(viewer));
        assertTrue(MediaPathStore.getInstance().needsRefresh);

        // Deleting the only item left closes the viewer.
        saveMedia("only.jpg");
        PhotoLavaExpert last = open(0);
        last.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A single idle suffices here; the test has no pager slide to wait out before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MediaPathStore.getInstance().getPathCount(0));
        assertTrue(last.isFinishing());
    }

    @Test
    public void playsAVideoInAnOutsidePlayer() throws Exception {
        saveMedia("1_photo.jpg", "2_clip.mp4");
        PhotoLavaExpert viewer = open(0);
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        View play = null;
        // The loop keeps the second child of the last page that is a ViewGroup, and the test
        // expects that to be the clip page's play control.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof ViewGroup) play = ((ViewGroup) page).getChildAt(1);
        }

        play.performClick();

        Intent view = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertTrue(view.getData().getPath().endsWith("/2_clip.mp4"));
        // The flags must equal the read grant exactly, with no other flag set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
    }

    @Test
    public void goesBackWithItsPositionAndTheGridScrollsThere() throws Exception {
        // Forty items push position 31 off the grid's first screen, which the null check confirms
        // before the viewer opens.
        String[] names = new String[40];
        for (int i = 0; i < names.length; i++) names[i] = String.format("%02d.jpg", i);
        saveMedia(names);
        GalleryLavaRoom gallery = Robolectric.buildActivity(GalleryLavaRoom.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recView);
        assertNull(grid.getLayoutManager().findViewByPosition(31));
        // Opening at 30 and then moving to 31 makes the returned position differ from the one
        // passed in.
        PhotoLavaExpert viewer = open(30);
        ((ViewPager) viewer.findViewById(R.id.viewPager)).setCurrentItem(31);

        viewer.findViewById(R.id.btnBack).performClick();

        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Android hands the result to the grid as the return transition starts.
        gallery.onActivityReenter(Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        // 100 ms of looper time lets the grid scroll that is posted on reentry run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(grid.getLayoutManager().findViewByPosition(31) != null);
    }
}
