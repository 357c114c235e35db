/*
 * Checks that Mobiapps_My_ProgressBar's private progress field climbs while the bar runs and drops
 * to 0 after stop. The field is read by reflection on a bar hosted in a plain Activity.
 */
package com.pelnolia.hdcamera.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Mobiapps_My_ProgressBarTest {

    @Test
    public void spinnerFillsOncePerSecondWhileRunningAndEmptiesWhenStopped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Mobiapps_My_ProgressBar bar = new Mobiapps_My_ProgressBar(activity, null);
        activity.setContentView(bar);
        shadowOf(Looper.getMainLooper()).idle();
        bar.start();
        // 300 ms of real time lets the bar's timing advance, and the short idle runs what it
        // posted. That is under the one second named in the test, so progress must be strictly
        // between 0 and 100.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        int progress = ReflectionHelpers.getField(bar, "progress");
        assertTrue("" + progress, progress > 0 && progress < 100);
        bar.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Stopping must leave progress at 0 once 100 ms of looper time has run.
        assertEquals(0, (int) ReflectionHelpers.getField(bar, "progress"));
    }
}
