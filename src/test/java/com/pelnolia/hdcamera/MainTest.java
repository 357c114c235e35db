/*
 * Robolectric tests for the Main launcher activity. One test checks that each row of its mode list
 * starts the matching camera screen and that clicking the toolbar's first child finishes the
 * activity. The other checks that a create, recreate and destroy cycle leaves the app-wide
 * LocalBroadcastManager with as many receiver entries as before.
 */
package com.pelnolia.hdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ViewIdRes;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void opensEachModeAndClosesFromTheToolbar() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        RecyclerView modes = main.findViewById(ViewIdRes.recycler_view);
        // The array order is the expected row order, and the list must hold exactly this many
        // rows.
        Class<?>[] screens = {MainActivity.class, com.pelnolia.hdcamera.black.MainActivity.class, com.pelnolia.hdcamera.thermal.MainActivity.class};
        assertEquals(screens.length, modes.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            // findViewHolderForAdapterPosition gives null for rows not laid out, so all three rows
            // must be on screen after setup. getNextStartedActivity removes the intent it returns,
            // so each pass sees only what its own click started.
            modes.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        ((Toolbar) main.findViewById(ViewIdRes.toolbar)).getChildAt(0).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavesNoReceiverBehind() {
        // The private mReceivers map is read by reflection, and the same map object is measured
        // again after the cycle.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mReceivers");
        int before = receivers.size();
        // recreate builds a second instance, so a receiver that an instance leaves registered
        // after destroy raises the count.
        Robolectric.buildActivity(Main.class).setup().recreate().destroy();
        assertEquals(before, receivers.size());
    }
}
