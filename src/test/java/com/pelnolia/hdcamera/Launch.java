/*
 * Walks the app's screens in a loop. Each intent is resolved through the package manager, its
 * declared class is loaded and built as an activity, and the main looper runs three seconds ahead.
 * The visible texts of the window and of a newly shown dialog are then printed, and the next
 * started intent, past any permission requests, becomes the next screen. The walk stops after six
 * screens, when nothing was started, when an intent resolves to no activity, or when a declared
 * class is absent.
 */
package com.pelnolia.hdcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the program as Android would: the Application from the manifest, then the launcher activity
 * (or the one named by -Dactivity=, as `am start -n` takes it), each activity it then starts in turn.
 * Prints each screen reached with the texts it shows. Run: mvn -q test -Dtest=Launch [-Dactivity=.MyCreation]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // The device: a back camera and OpenGL ES 2, which GPUImage asks for.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        TestDevice.gles2();
        System.out.println("Application: " + app.getClass().getName());
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        } else {
            // A leading dot makes the name relative to the package, so .MyCreation becomes the
            // package name followed by .MyCreation.
            intent = new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        }
        // Holds the last dialog printed, so a dialog still reported as latest on later screens is
        // not printed again.
        Dialog shownDialog = null;
        for (int screens = 0; screens < 6 && intent != null; screens++) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("Leaves the app: " + intent);
                return;
            }
            Class<? extends Activity> screen;
            try {
                screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println(info.activityInfo.name + " is declared but not in the build yet");
                return;
            }
            // Makes the intent explicit for the resolved class before the activity is built with
            // it.
            intent.setClassName(app, info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Runs tasks posted up to three seconds ahead, so a screen that moves on after a delay
            // has started its next activity before it is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("Screen: " + screen.getName());
            printTexts(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
            intent = shadowOf(app).getNextStartedActivity();
            // requestPermissions starts an intent with this action; it is not a screen, so it is
            // skipped.
            while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                System.out.println("Asks for permissions");
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped along with their whole subtree; buttons and other
        // TextView subclasses print too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
