package com.pelnolia.hdcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;

import androidx.core.content.FileProvider;

import app.camera.MediaPathStore;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What the tests' device needs beyond Robolectric's defaults. */
public final class TestDevice {

    /** GPUImage starts only on a device that reports OpenGL ES 2. */
    public static void gles2() {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    /** FileProvider keeps the roots it read first, while each test has storage of its own. */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The binocular folder, with Pictures under external storage as FileProvider needs it. */
    public static File binocularFolder() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MediaPathStore.binocularFolderName);
        dir.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().getParentFile().toPath());
        forgetFileProviderRoots();
        return dir;
    }
}
