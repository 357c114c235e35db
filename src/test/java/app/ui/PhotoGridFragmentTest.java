/*
 * Tests PhotoGridFragment inside MyCreation. Files are created in the binocular folder under the
 * public Pictures directory, the activity is set up, and a page fragment is fetched once the main
 * looper has drained. The tests check its path list, empty-state views and video badges, that a
 * tap opens the viewer, and that the empty state survives recreation.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.MediaPathStore;

import com.pelnolia.hdcamera.MyCreation;
import com.pelnolia.hdcamera.PhotoViewActivitynew;
import com.pelnolia.hdcamera.R;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PhotoGridFragmentTest {
    /**
     * Drains the main looper so the pager has attached its pages, then looks a page up by the tag
     * "f" followed by its index; returns null if no such page is attached.
     */
    private PhotoGridFragment page(MyCreation activity, int page) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PhotoGridFragment) activity.getSupportFragmentManager().findFragmentByTag("f" + page);
    }

    @Test
    public void gridListsFolderNewestFirstAndTapOpensViewer() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MediaPathStore.binocularFolderName);
        dir.mkdirs();
        for (String name : new String[] {"20240101_100000.jpg", "20250101_100000.mp4", "20230101_100000.jpg"}) {
            new File(dir, name).createNewFile();
        }
        MyCreation activity = Robolectric.buildActivity(MyCreation.class).setup().get();
        PhotoGridFragment grid = page(activity, 0);
        // Paths come newest first by name regardless of type: the mp4 with the latest timestamp
        // leads, then the two jpgs in descending order.
        assertEquals(Arrays.asList(dir + "/20250101_100000.mp4", dir + "/20240101_100000.jpg", dir + "/20230101_100000.jpg"), grid.photoPaths);
        assertEquals(View.GONE, grid.getView().findViewById(ViewIdRes.grid_empty_image).getVisibility());
        RecyclerView list = grid.getView().findViewById(ViewIdRes.grid_list);
        // Only video entries show the badge: position 0 is the mp4, position 1 a jpg.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_video_badge).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.photo_video_badge).getVisibility());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tap opens PhotoViewActivitynew at the tapped position with isNight 0 and source
        // "create", and the grid's activity finishes. isNight is 0 here because the launch intent
        // carried no isNight extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("pos", -1));
        assertEquals(0, next.getIntExtra("isNight", -1));
        assertEquals("create", next.getStringExtra("activity"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFolderShowsEmptyStateAlsoAfterRotation() {
        // isNight 1 selects page 1, whose folderType is 1, and nothing is created in its folder.
        // The loop repeats the checks after recreate, reading the fragment from the new activity
        // each time.
        ActivityController<MyCreation> controller = Robolectric.buildActivity(MyCreation.class, new Intent().putExtra("isNight", 1)).setup();
        for (int i = 0; i < 2; i++) {
            PhotoGridFragment grid = page(controller.get(), 1);
            assertEquals(1, grid.folderType);
            assertEquals(View.VISIBLE, grid.getView().findViewById(ViewIdRes.grid_empty_image).getVisibility());
            assertEquals(View.GONE, grid.getView().findViewById(ViewIdRes.grid_content).getVisibility());
            controller.recreate();
        }
    }
}
