package com.pelnolia.hdcamera.adhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Pasa_N_AcTest {

    @Test
    public void applicationComesUpFromTheManifestAndAnUnpaidPurchaseLeavesAdsOn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Pasa_N_Ac);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Pasa_N_Ac.showAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSharedPreferences("HayYaNahe", 0).getBoolean("value", false));

        FrameLayout banner = new FrameLayout(activity);
        Pasa_N_Ac.loadBanner(banner);
        assertEquals(1, banner.getChildCount());
    }
}
