/*
 * Walks PermissionsActivity through its camera permission flow. The test covers the request made
 * during setup and a denial that shows the prompt view. It then covers the button that opens the
 * app's system details page, and a resume after the grant that starts MainActivity.
 */
package com.pelnolia.hdcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import app.ui.ViewIdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    @Test
    public void asksForTheCameraAndContinuesOnceAllowed() {
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        PermissionsActivity activity = controller.get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The denial is delivered directly with request code 100, standing in for the system's
        // answer to the request checked above.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, activity.findViewById(ViewIdRes.permissions_prompt).getVisibility());
        // The click handler is called with a null view, so it must not depend on its argument.
        activity.btnTurnOn_Click(null);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // Granting on the shadow application and then pausing and resuming mimics a return from
        // the settings page; the test expects the resume to move on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.pause().resume();
        // The settings intent was already taken from the queue, so this reads the next activity
        // started.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
