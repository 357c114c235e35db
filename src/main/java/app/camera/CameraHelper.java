/*
 * Routes camera count, facing checks, info lookup and opening through a CameraBackend fixed to
 * CameraBackendImpl. It also computes the preview display orientation from the facing and
 * orientation that the backend fills in.
 */
package app.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

public class CameraHelper {
    private final CameraBackend backend = new CameraBackendImpl();

    /**
     * A rotation value other than the four Surface constants leaves the angle at 0. For example, a
     * front camera with orientation 270 at ROTATION_270 gives (270+270+360)%360 = 180.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int angle = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        if (rotation != Surface.ROTATION_0) {
            if (rotation == Surface.ROTATION_90) {
                angle = 90;
            } else if (rotation != Surface.ROTATION_180) {
                if (rotation == Surface.ROTATION_270) {
                    angle = 270;
                }
            } else {
                angle = 180;
            }
            degrees = angle;
        }
        CameraFacingInfo cameraFacingInfo = new CameraFacingInfo();
        // If the backend lookup fails, the fresh info stays at facing 0 and orientation 0, and
        // facing 0 is CAMERA_FACING_BACK, so the back-camera formula runs.
        fillCameraInfo(cameraId, cameraFacingInfo);
        return (cameraFacingInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (cameraFacingInfo.orientation + degrees) + 360 : (cameraFacingInfo.orientation - degrees) + 360) % 360;
    }

    public void fillCameraInfo(int cameraId, CameraFacingInfo info) {
        this.backend.fillCameraInfo(cameraId, info);
    }

    public int getCameraCount() {
        return this.backend.getCameraCount();
    }

    public boolean hasBackCamera() {
        return this.backend.hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public boolean hasFrontCamera() {
        return this.backend.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public Camera openCamera(int cameraId) {
        return this.backend.open(cameraId);
    }

    /**
     * Isolates the camera API calls so CameraHelper depends only on these four operations.
     */
    public interface CameraBackend {
        void fillCameraInfo(int cameraId, CameraFacingInfo info);

        int getCameraCount();

        boolean hasCamera(int facing);

        Camera open(int cameraId);
    }

    public static class CameraFacingInfo {
        public int facing;
        public int orientation;
    }
}
