/*
 * Tests the video player, which is started with a path extra. The player plays that path and
 * pauses with the activity. It plays again after a pause and resume, and it keeps its position and
 * playing state across a recreate. Each test drains the main looper after setup, before checking
 * playback.
 */
package com.pelnolia.hdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
    @Test
    public void playsTheGivenFileAndPausesWhenLeft() {
        // The path reaches the VideoView unchanged: the shadow's video path equals the extra, four
        // slashes included.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra("path", "file:////sdcard/Pictures/v.mp4");
        ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        VideoViewActivity activity = controller.get();
        assertEquals("file:////sdcard/Pictures/v.mp4", shadowOf(activity.videoView).getVideoPath());
        assertTrue(activity.videoView.isPlaying());
        // Pausing the activity stops playback.
        controller.pause();
        assertFalse(activity.videoView.isPlaying());
    }

    @Test
    public void goesOnWhereItWasAfterAPauseAndARotation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra("path", "file:////sdcard/Pictures/v.mp4");
        ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The player seeks to 5000 ms before the pause, resume and recreate. After the recreate,
        // the new activity's view is at 5000 and playing, so position and playing state both
        // survive.
        controller.get().videoView.seekTo(5000);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().videoView.isPlaying());
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, controller.get().videoView.getCurrentPosition());
        assertTrue(controller.get().videoView.isPlaying());
    }
}
