/*
 * Tests Pasa_N_Ac, the application class, and its AppOpenManager. The manifest makes Pasa_N_Ac the
 * application, and showAd with an unpaid purchase leaves the HayYaNahe flag unset. loadBanner adds
 * one child view. An app-open ad shows on each return to the foreground, and an ad that fails to
 * show is replaced. shownAds counts the AppOpenManager log line "Will show ad.", which the
 * foreground test compares before and after each return.
 */
package com.pelnolia.hdcamera.adhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Pasa_N_AcTest {

    @Test
    public void applicationComesUpFromTheManifestAndAnUnpaidPurchaseLeavesAdsOn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Pasa_N_Ac);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // showAd runs the purchase check, and after the looper drains the flag is still false.
        Pasa_N_Ac.showAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSharedPreferences("HayYaNahe", 0).getBoolean("value", false));

        FrameLayout banner = new FrameLayout(activity);
        Pasa_N_Ac.loadBanner(banner);
        // loadBanner puts exactly one view into the container.
        assertEquals(1, banner.getChildCount());
    }

    private static long shownAds() {
        return ShadowLog.getLogsForTag("AppOpenManager").stream().filter(log -> log.msg.equals("Will show ad.")).count();
    }

    @Test
    public void comingBackToTheAppShowsTheAppOpenAdAndLoadsTheNextOne() throws Exception {
        // Robolectric installs no manifest providers, so the one the manifest declares is created as Android would.
        ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.pelnolia.hdcamera.lifecycle-process", 0);
        // Creating the lifecycle-process provider from its resolved class name sets up the
        // process-wide lifecycle through which returns to the foreground are reported.
        Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The loop makes two visits. On each, stop plus one second of idling sends the app to the
        // background, and the next restart and resume must log a new show. The second visit
        // therefore needs an ad loaded after the first show.
        for (int visit = 0; visit < 2; visit++) {
            controller.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            long shown = shownAds();
            controller.restart().resume();
            assertTrue(shownAds() > shown);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void anAppOpenAdThatFailsToShowMakesWayForANewOne() {
        // The manager is built directly against the application, and idling runs whatever it
        // queued on construction.
        AppOpenManager manager = new AppOpenManager((Pasa_N_Ac) RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // The stub ad keeps the callback it is given and reports a failure as soon as show is
        // called, so showAdIfAvailable's failure path runs at once.
        AppOpenAd broken = new AppOpenAd() {
            private FullScreenContentCallback callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Activity activity) {
                callback.onAdFailedToShowFullScreenContent(new AdError("not shown"));
            }
        };
        ReflectionHelpers.setField(manager, "appOpenAd", broken);
        manager.showAdIfAvailable();
        shadowOf(Looper.getMainLooper()).idle();
        // After the failure, the manager holds a different ad object and reports one available.
        assertTrue(manager.isAdAvailable());
        assertNotSame(broken, ReflectionHelpers.getField(manager, "appOpenAd"));
    }
}
