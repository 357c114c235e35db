/*
 * Implements the CameraHelper backend over the legacy android.hardware.Camera API. It counts
 * cameras, opens one by id, copies facing and orientation into a CameraFacingInfo, and checks for
 * a camera of a given facing by scanning ids in order.
 */
package app.camera;

import android.hardware.Camera;

public class CameraBackendImpl implements CameraHelper.CameraBackend {

    /**
     * Returns the lowest id whose facing matches, or -1 when none matches or the lookup throws.
     * One CameraInfo is reused across iterations.
     */
    private int findCameraId(int facing) {
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int id = 0; id < numberOfCameras; id++) {
                Camera.getCameraInfo(id, cameraInfo);
                if (cameraInfo.facing == facing) {
                    return id;
                }
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public Camera open(int cameraId) {
        return Camera.open(cameraId);
    }

    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public void fillCameraInfo(int cameraId, CameraHelper.CameraFacingInfo info) {
        // If getCameraInfo throws, info keeps whatever facing and orientation it already held.
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            info.facing = cameraInfo.facing;
            info.orientation = cameraInfo.orientation;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasCamera(int facing) {
        return findCameraId(facing) != -1;
    }
}
