package com.pelnolia.hdcamera;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Keeps the last saveToPictures request: without OpenGL the real one never calls back. */
@Implements(GPUImageView.class)
public class ShadowGPUImageView extends ShadowViewGroup {
    /**
     * These are static so that a test can read them after the activity has made the request on its
     * own shadow instance.
     */
    public static String folder, fileName;
    public static GPUImageView.OnPictureSavedListener listener;

    /**
     * Nothing is saved here; a test finishes the request by calling the kept listener itself.
     */
    @Implementation
    protected void saveToPictures(String folder, String fileName, GPUImageView.OnPictureSavedListener listener) {
        ShadowGPUImageView.folder = folder;
        ShadowGPUImageView.fileName = fileName;
        ShadowGPUImageView.listener = listener;
    }

    /**
     * The sized overload keeps the same three values, so a test reads the same fields whichever
     * overload is called.
     */
    @Implementation
    protected void saveToPictures(String folder, String fileName, int width, int height, GPUImageView.OnPictureSavedListener listener) {
        saveToPictures(folder, fileName, listener);
    }

    /** Forgets the last request; the fields are static, so they outlive a test. */
    public static void reset() {
        folder = null;
        fileName = null;
        listener = null;
    }
}
