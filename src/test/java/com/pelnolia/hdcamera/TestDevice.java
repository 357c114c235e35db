package com.pelnolia.hdcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.camera.MediaPathStore;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** What the tests' device needs beyond Robolectric's defaults. */
public final class TestDevice {

    /** GPUImage starts only on a device that reports OpenGL ES 2. */
    public static void gles2() {
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so 0x20000 reads as 2.0.
        gl.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    /** FileProvider keeps the roots it read first, while each test has storage of its own. */
    public static void forgetFileProviderRoots() throws Exception {
        // sCache is FileProvider's private static map of roots; clearing it makes the next URI
        // lookup read the roots again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The binocular folder, with Pictures under external storage as FileProvider needs it. */
    public static File binocularFolder() throws Exception {
        // The folder sits at <root>/Pictures/<binocular folder>, so its grandparent is the root
        // given to ShadowEnvironment below.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MediaPathStore.binocularFolderName);
        dir.mkdirs();
        // The root is set after mkdirs and before the cache is cleared, so FileProvider's external
        // root and this folder agree when the roots are read again.
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().getParentFile().toPath());
        forgetFileProviderRoots();
        return dir;
    }

    /** Answers the screen's pending permission request as the platform does: the results go back to the activity. */
    public static void answerPermissions(Activity activity, String... denied) {
        Application app = RuntimeEnvironment.getApplication();
        // A permission request shows up as a started activity; the assert fails if another intent
        // is queued ahead of it.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // A new int array is all zeros, which is PERMISSION_GRANTED, so only denied names need a
        // value.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // Names in denied that were not requested are ignored.
            if (Arrays.asList(denied).contains(names[i])) {
                // The shadow application's grants follow the answer, so later permission checks
                // agree with the results sent back.
                shadowOf(app).denyPermissions(names[i]);
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                shadowOf(app).grantPermissions(names[i]);
            }
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The platform sends RESULT_OK with the names and results; idling then runs the activity's
        // permission callbacks.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Denies the pending request's camera, with a reason to give, then turns down PermissionX's explain dialog. */
    public static void denyCameraAndTurnDownTheExplanation(Activity activity) {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        PermissionGroupInfo cameraGroup = new PermissionGroupInfo();
        // The explain dialog names the permission group, so the group needs a label, taken from
        // the platform's own string.
        cameraGroup.name = "android.permission-group.CAMERA";
        cameraGroup.labelRes = Resources.getSystem().getIdentifier("permgrouplab_camera", "string", "android");
        shadowOf(packages).addPermissionGroupInfo(cameraGroup);
        // A rationale to show makes the camera denial lead to the explain dialog.
        shadowOf(packages).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answerPermissions(activity, Manifest.permission.CAMERA);
        // The negative button turns the explanation down, which ends the request.
        ShadowDialog.getLatestDialog().findViewById(com.permissionx.guolindev.R.id.negativeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
