/*
 * Checks the photo viewer against three files placed in the binocular folder before each test: the
 * counter and the share intent, deleting after a confirm dialog, and opening a video in the
 * player. The setup fills the folder and reloads MediaPathStore from it, then each test starts the
 * activity through open with a list position. The asserts show that position 0 is 3.jpg, 1 is
 * 2.mp4 and 2 is 1.jpg. MediaPathStore is reached through getInstance, so the reload in setup is
 * what ties its list to the files of the current test.
 */
package com.pelnolia.hdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import app.camera.MediaPathStore;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivitynewTest {
    private File dir;

    @Before
    public void folder() throws Exception {
        // binocularFolder also points external storage at the folder's grandparent and clears
        // FileProvider's cached roots. The provider URI checked in the share test relies on both.
        dir = TestDevice.binocularFolder();
        // The files are created in the order 3, 2, 1, and the tests below find them at positions
        // 0, 1 and 2 in that same order.
        for (String name : new String[] {"3.jpg", "2.mp4", "1.jpg"}) {
            new File(dir, name).createNewFile();
        }
        // The store lists the folder only after the files exist, so getPathCount(0) starts at 3.
        MediaPathStore.getInstance().loadBinocularPaths();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    private PhotoViewActivitynew open(int pos) {
        // isNight 0 selects the list that getPathCount(0) counts, the one loaded from the
        // binocular folder; pos picks the item shown first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivitynew.class)
                .putExtra("pos", pos).putExtra("isNight", 0).putExtra("activity", "create");
        // setup runs create, start and resume and makes the activity visible, so its buttons
        // respond to performClick.
        return Robolectric.buildActivity(PhotoViewActivitynew.class, intent).setup().get();
    }

    @Test
    public void counterAndShare() {
        PhotoViewActivitynew activity = open(2);
        assertNull(activity.getSupportActionBar());
        // Position 2 of three files reads as 3/3 because the counter is one-based.
        assertEquals("3/3", activity.counterText.getText().toString());
        activity.shareButton.performClick();
        // Sharing starts a chooser that wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider content URI under the app's authority, and its path ends
        // with the file at position 2.
        assertEquals("com.pelnolia.hdcamera.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/1.jpg"));
    }

    @Test
    public void deleteAfterConfirming() {
        PhotoViewActivitynew activity = open(0);
        activity.deleteButton.performClick();
        // Position 0 is 3.jpg, and the file stays on disk until the dialog's yes button is
        // clicked.
        assertTrue(new File(dir, "3.jpg").exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertFalse(new File(dir, "3.jpg").exists());
        // The delete also removes the path from list 0. The counter drops to 1/2 and stays on the
        // first item.
        assertEquals(2, MediaPathStore.getInstance().getPathCount(0));
        assertEquals("1/2", activity.counterText.getText().toString());
    }

    @Test
    public void playOpensThePlayer() {
        PhotoViewActivitynew activity = open(1);
        // A video at position 1 hides the edit button.
        assertEquals(View.INVISIBLE, activity.editButton.getVisibility());
        // The pager item for a video is tagged with this file URI string, and the same string is
        // the path extra the player receives.
        String uri = "file:///" + new File(dir, "2.mp4");
        activity.viewPager.findViewWithTag(uri).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uri, next.getStringExtra("path"));
    }
}
