/*
 * Drives SplActLavaActivity through its buttons. Its next button goes to PermissionsActivity until
 * the camera permission is granted, and to MainActivity after that. The in-app button leaves the
 * purchase flag in preferences unset. Back opens an exit dialog whose negative button stays on the
 * screen and whose positive button finishes it.
 */
package com.pelnolia.hdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplActLavaActivityTest {

    @Test
    public void nextGoesToTheCameraOnlyWhenAllowed() {
        SplActLavaActivity activity = Robolectric.buildActivity(SplActLavaActivity.class).setup().get();
        activity.findViewById(R.id.next).performClick();
        // Without CAMERA granted, next goes to PermissionsActivity. Granting the permission on the
        // application changes where the same button leads.
        assertEquals(PermissionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseStaysUnpaidAndExitAsks() {
        SplActLavaActivity activity = Robolectric.buildActivity(SplActLavaActivity.class).setup().get();
        activity.findViewById(R.id.inapp).performClick();
        // The purchase answer arrives on the main looper, so the looper is drained before the flag
        // is read; the value in HayYaNahe stays false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSharedPreferences("HayYaNahe", 0).getBoolean("value", false));

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button keeps the activity open, so the second back press needs a new
        // dialog.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click finishes the activity only once the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
