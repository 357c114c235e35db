/*
 * Robolectric tests of the splash screen. Each test builds and resumes the activity through
 * start() and drains the main looper. It then clicks bound views and checks which activity was
 * started, which dialog appeared, or whether the activity is finishing. The first test grants the
 * camera, audio, media and notification permissions first, so the mode buttons go straight to
 * their screens. The second grants none and lets TestDevice deny the camera prompt.
 */
package com.pelnolia.hdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.ui.ViewIdRes;

import com.pelnolia.hdcamera.dialogs.Privacy_policy;

import dialog.ActionDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class splashMainactivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume; the idle afterwards runs whatever the activity posted
     * during startup, so each test begins from a settled screen.
     */
    private splashMainactivity start() {
        splashMainactivity activity = Robolectric.buildActivity(splashMainactivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void modeButtonsOpenTheirScreens() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.POST_NOTIFICATIONS);
        splashMainactivity activity = start();
        // Each row pairs a button with the activity class its click must start; the loop clicks
        // them in order and takes exactly one started intent per click.
        Object[][] modes = {{activity.binding.hdCameraButton, MainActivity.class}, {activity.binding.nightCameraButton, com.pelnolia.hdcamera.safwdtelescope.MainActivity.class},
                {activity.binding.thermalCameraButton, com.pelnolia.hdcamera.thermal.MainActivity.class}, {activity.binding.myCreationButton, MyCreation.class}};
        for (Object[] mode : modes) {
            ((android.view.View) mode[0]).performClick();
            // One second of simulated time passes, so a screen that is started after a short
            // posted delay is still caught before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(((Class<?>) mode[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void turningDownTheExplanationEndsTheRequest() {
        splashMainactivity activity = start();
        activity.binding.hdCameraButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the camera permission denied and the explanation turned down, the click must end
        // without starting any activity.
        TestDevice.denyCameraAndTurnDownTheExplanation(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void purchaseInfoPrivacyBannerAndExit() {
        splashMainactivity activity = start();
        // After startup the banner container must hold exactly one child view.
        assertEquals(1, activity.binding.bannerContainer.getChildCount());
        activity.binding.adButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The ad button must not set the boolean "value" in the "HayYaNahe" preferences; the read
        // defaults to false when the key is absent.
        assertFalse(app.getSharedPreferences("HayYaNahe", 0).getBoolean("value", false));

        activity.binding.actionDialogButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ActionDialog);

        activity.binding.privacyPolicyButton.performClick();
        assertEquals(Privacy_policy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back shows an AlertDialog, and clicking its exit_yes view must leave the activity
        // finishing.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(ViewIdRes.exit_yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
