/*
 * Checks the start screen. Its start button requests the camera permission and, once four
 * permissions are granted, opens the home MainActivity in the activities package. Turning down
 * PermissionX's explanation ends the request with no screen started. The tests also cover the
 * info, privacy and more-apps buttons and the exit dialog shown on back. Each test goes through
 * start, which sets the activity up and runs the main looper two seconds ahead before the first
 * click.
 */
package com.pelnolia.hdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.ui.ViewIdRes;

import com.pelnolia.hdcamera.dialogs.Privacy_policy;

import dialog.ActionDialog;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private StartActivity start() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void startAsksForPermissionsThenOpensHome() {
        StartActivity activity = start();
        // The first click only asks for permissions. The request is read as the shadow's last
        // requested permission after the looper drains.
        activity.findViewById(ViewIdRes.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));

        // With these four permissions granted, the second click starts MainActivity within one
        // second of looper time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(ViewIdRes.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(com.pelnolia.hdcamera.activities.MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningDownTheExplanationEndsTheRequest() {
        StartActivity activity = start();
        activity.findViewById(ViewIdRes.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // TestDevice answers the pending request with CAMERA denied and a rationale due, then
        // clicks PermissionX's negative button. No screen may start after that.
        TestDevice.denyCameraAndTurnDownTheExplanation(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void infoPrivacyAndMoreApps() {
        StartActivity activity = start();
        activity.findViewById(ViewIdRes.info_button).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // Info shows an ActionDialog, and its ok button dismisses it.
        assertTrue(info instanceof ActionDialog && info.isShowing());
        info.findViewById(R.id.info_ok).performClick();
        assertTrue(!info.isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(ViewIdRes.privacy_button).performClick();
        // Privacy opens Privacy_policy as an activity. More apps sends ACTION_VIEW with the
        // more_apps_url string as its data.
        assertEquals(Privacy_policy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(ViewIdRes.more_apps_button).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.more_apps_url), store.getDataString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        StartActivity activity = start();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // exit_cancel dismisses the dialog and leaves the activity running. exit_yes on a fresh
        // dialog finishes the activity.
        dialog.findViewById(ViewIdRes.exit_cancel).performClick();
        assertTrue(!dialog.isShowing() && !activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(ViewIdRes.exit_yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
