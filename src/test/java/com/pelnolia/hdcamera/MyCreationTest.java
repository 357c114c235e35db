/*
 * Checks that the tab labels and the ViewPager of MyCreation stay in step both ways: clicking a
 * tab moves the pager, and moving the pager recolours the tabs.
 */
package com.pelnolia.hdcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {
    @Test
    public void tabsAndSwipesSwitchFolders() {
        MyCreation activity = Robolectric.buildActivity(MyCreation.class).setup().get();
        int active = activity.getColor(R.color.active_color);
        int inactive = activity.getColor(R.color.inactive_color);

        activity.binding.thirdTab.performClick();
        // Idling the main looper runs the posted page-change work before the colours are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.binding.viewPager.getCurrentItem());
        assertEquals(active, activity.binding.thirdTab.getCurrentTextColor());
        assertEquals(inactive, activity.binding.firstTab.getCurrentTextColor());

        // The pager is moved directly, without a tab click, so the new colours can only come from
        // its page-change handling.
        activity.binding.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(active, activity.binding.secondTab.getCurrentTextColor());
        assertEquals(inactive, activity.binding.thirdTab.getCurrentTextColor());
    }
}
