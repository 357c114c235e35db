/*
 * Covers the splash that leads to the home MainActivity in the activities package, and the home
 * screen itself. The tests check the splash timing and its app-open ad, the LoadingDialog shown
 * before each mode button's screen, and the permission requests with PermissionX's explain dialog.
 * They also cover the exit dialog, the coming-soon purchase and the notification request.
 * startHome sets home up and runs the looper two seconds on, and grantAll grants four permissions
 * up front so a button can go straight to its screen. answerPermissions answers whatever request
 * is pending, so tests answer in the order home asks: notifications first, then the mode's own
 * request.
 */
package com.pelnolia.hdcamera.activities;

import static com.pelnolia.hdcamera.TestDevice.answerPermissions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PermissionGroupInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.ViewIdRes;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.pelnolia.hdcamera.MyCreation;
import com.pelnolia.hdcamera.R;
import com.pelnolia.hdcamera.SplashActivity_loading;
import com.pelnolia.hdcamera.TestDevice;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every activity a test starts shares this application, so permissions and preferences set on
     * it are seen by all of them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity startHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return home;
    }

    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @Test
    public void splashShowsItsProgressAndTheAppOpenAdThenOpensHome() {
        SplashActivity_loading splash = Robolectric.buildActivity(SplashActivity_loading.class).setup().get();
        // The progress view shows at once. Draining the looper lets the splash finish and start
        // home.
        assertEquals(View.VISIBLE, splash.findViewById(ViewIdRes.splash_progress).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashOpensHomeOnceWhenItsAdComesTooLateOrFailsToShow() {
        // The main thread, and with it the ad's answer, waits until the counter has opened home.
        ActivityController<SplashActivity_loading> late = Robolectric.buildActivity(SplashActivity_loading.class);
        // The posted task blocks the main thread during setup. It sets progress to 90 by
        // reflection, then parks up to 150 times for 100 ms each, 15 seconds in all, until the
        // splash is finishing.
        new Handler(Looper.getMainLooper()).post(() -> {
            ReflectionHelpers.setField(late.get(), "progress", 90);
            for (int i = 0; i < 150 && !late.get().isFinishing(); i++) {
                LockSupport.parkNanos(100_000_000L);
            }
        });
        late.setup();
        // Home starts exactly once: the second getNextStartedActivity finds nothing, so the late
        // ad answer does not open it again.
        assertEquals(MainActivity.class.getName(), shadowOf(late.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(late.get()).getNextStartedActivity());

        // The ad loads, then fails to show.
        ActivityController<SplashActivity_loading> failed = Robolectric.buildActivity(SplashActivity_loading.class);
        // The nested post puts the failure behind the work queued before it, and only then is
        // SplashActivity_loading.appOpenAd read.
        new Handler(Looper.getMainLooper()).post(() -> new Handler(Looper.getMainLooper()).post(() -> {
            AppOpenAd ad = SplashActivity_loading.appOpenAd;
            FullScreenContentCallback callback = ReflectionHelpers.getField(ad, "callback");
            // The field is nulled before the failure is sent, so only this direct call reaches the
            // callback.
            ReflectionHelpers.setField(ad, "callback", null);
            callback.onAdFailedToShowFullScreenContent(new AdError("not shown"));
        }));
        failed.setup();
        // A failed show still finishes the splash and opens home.
        assertTrue(failed.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(failed.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachButtonOpensItsScreenBehindTheInterstitial() {
        grantAll();
        MainActivity home = startHome();
        // buttons and screens are paired by index: the hd, night and thermal camera buttons and my
        // creation each lead to the class at the same index.
        int[] buttons = {R.id.hdCameraButton, R.id.nightCameraButton, R.id.thermalCameraButton, R.id.myCreationButton};
        Class<?>[] screens = {com.pelnolia.hdcamera.MainActivity.class, com.pelnolia.hdcamera.safwdtelescope.MainActivity.class,
                com.pelnolia.hdcamera.thermalold.MainActivityOldWala.class, MyCreation.class};
        for (int i = 0; i < buttons.length; i++) {
            // Two seconds of looper time pass before each click and one second after it. In that
            // second the LoadingDialog shows, and it is gone once the screen has started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            home.findViewById(buttons[i]).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof ads.LoadingDialog && loading.isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void aModeAsksForItsPermissionsFirstExplainsADenialThenOpens() {
        MainActivity home = startHome();
        // Home asks for POST_NOTIFICATIONS on start. That request is answered, denied, before the
        // mode's own request can be read.
        answerPermissions(home, Manifest.permission.POST_NOTIFICATIONS);
        // The platform's permission group that the explain dialog names.
        PermissionGroupInfo cameraGroup = new PermissionGroupInfo();
        cameraGroup.name = "android.permission-group.CAMERA";
        cameraGroup.labelRes = Resources.getSystem().getIdentifier("permgrouplab_camera", "string", "android");
        shadowOf(app.getPackageManager()).addPermissionGroupInfo(cameraGroup);
        home.findViewById(R.id.nightCameraButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        // With a rationale due for CAMERA, denying it makes PermissionX show its explain dialog
        // carrying the app's message.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answerPermissions(home, Manifest.permission.CAMERA);

        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());
        TextView message = explain.findViewById(com.permissionx.guolindev.R.id.messageText);
        assertEquals("Core fundamental are based on these permissions", message.getText().toString());
        // The positive button asks again. The second answer grants everything, and only then does
        // the night button's screen start.
        explain.findViewById(com.permissionx.guolindev.R.id.positiveBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answerPermissions(home);
        assertEquals(com.pelnolia.hdcamera.safwdtelescope.MainActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningDownTheExplanationEndsTheRequest() {
        MainActivity home = startHome();
        answerPermissions(home, Manifest.permission.POST_NOTIFICATIONS);
        // myCreation also asks for the camera. With the explanation turned down, nothing starts.
        home.findViewById(R.id.myCreationButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestDevice.denyCameraAndTurnDownTheExplanation(home);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backOpensTheExitDialogWhereYesLeavesAndNoStays() {
        MainActivity home = startHome();
        // The on-screen back button and onBackPressed both bring up a dialog with the same
        // exit_cancel and exit_yes views.
        home.findViewById(R.id.backButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(ViewIdRes.exit_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(ViewIdRes.exit_yes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void comingSoonStartsThePurchaseWhichStaysUnpaid() {
        MainActivity home = startHome();
        home.findViewById(R.id.comingSoonButton).performClick();
        // The coming-soon button shows a toast and starts a purchase. After the looper drains, the
        // HayYaNahe value is still false.
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSharedPreferences("HayYaNahe", 0).getBoolean("value", false));
    }

    @Test
    public void asksForTheNotificationPermission() {
        MainActivity home = startHome();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Request code 112 with POST_NOTIFICATIONS as the first name identifies the request home
        // makes on start.
        assertEquals(112, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
    }
}
