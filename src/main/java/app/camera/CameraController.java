/*
 * Owns one legacy Camera for a GPUImageView preview and keeps exposure and white balance per
 * camera in maps keyed by camera id. loadSettings fills those maps and the current id from
 * PreferenceStore, and saveSettings writes them back. startPreview opens the current id, applies
 * focus and any saved white balance, then hands the camera, its display orientation and a
 * front-facing flag to the renderer. releaseCamera undoes the open. setPreviewRenderer must be
 * called before startPreview, and switchCamera cycles ids by releasing and restarting.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CameraController {
    private Camera camera;
    private int currentCameraId;

    /**
     * Keyed by Integer camera id; loadSettings puts entries only for ids 0 and 1.
     */
    private final HashMap exposures = new HashMap();

    /**
     * White balance mode strings per camera id; startPreview applies nothing when the entry is
     * null or empty.
     */
    private final HashMap whiteBalances = new HashMap();
    private Activity activity;
    private GPUImageView previewRenderer;

    /**
     * Read once at construction; switchCamera uses it as the modulus when cycling ids.
     */
    public final int cameraCount;

    public CameraController(Activity activity) {
        this.activity = activity;
        this.cameraCount = Camera.getNumberOfCameras();
    }

    /**
     * Needs the camera opened by startPreview; any exception, including a null camera, is caught
     * and printed. The focus mode changes only when the device lists it, and null focus areas hand
     * area selection to the driver when areas are supported.
     */
    public void setContinuousPictureFocus() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(null);
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the picture variant, but with the continuous video focus mode.
     */
    public void setContinuousVideoFocus() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(null);
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Camera getCamera() {
        return this.camera;
    }

    /**
     * Display rotation becomes 0, 90, 180 or 270 and is combined with the sensor orientation:
     * front cameras add it, back cameras subtract it, and +360 keeps the sum non-negative before %
     * 360. For example, a back camera at 90 with the display at ROTATION_90 gives (90-90+360)%360
     * = 0, and a front camera at 270 with the same display gives (270+90+360)%360 = 0.
     */
    public int getDisplayOrientation(Activity activity, int cameraId) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        if (rotation == Surface.ROTATION_90) {
            degrees = 90;
        } else if (rotation == Surface.ROTATION_180) {
            degrees = 180;
        } else if (rotation == Surface.ROTATION_270) {
            degrees = 270;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        return (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (cameraInfo.orientation + degrees) + 360 : (cameraInfo.orientation - degrees) + 360) % 360;
    }

    /**
     * Unboxes the value stored for the current id, so that id needs an entry from loadSettings or
     * setExposure.
     */
    public int getExposure() {
        return ((Integer) this.exposures.get(this.currentCameraId)).intValue();
    }

    public void startPreview() {
        try {
            // If open fails, for example when the camera is busy, nothing is set up.
            this.camera = Camera.open(this.currentCameraId);
        } catch (Exception ignored) {
            return;
        }
        // Continuous-picture focus is set only when the device lists it.
        Camera.Parameters parameters = this.camera.getParameters();
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // The saved mode is applied only when the open camera reports white balance modes and the
        // stored string for this id is non-empty.
        if (supportsWhiteBalance() && this.whiteBalances.get(this.currentCameraId) != null && !((String) this.whiteBalances.get(this.currentCameraId)).isEmpty()) {
            parameters.setWhiteBalance((String) this.whiteBalances.get(this.currentCameraId));
        }
        // Parameters are committed before the camera is handed to the renderer.
        this.camera.setParameters(parameters);
        int displayOrientation = getDisplayOrientation(this.activity, this.currentCameraId);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(this.currentCameraId, cameraInfo);
        // previewRenderer must already be set. The front-facing flag is passed as the horizontal
        // flip and vertical flip stays off.
        this.previewRenderer.getGPUImage().setUpCamera(this.camera, displayOrientation, cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, false);
    }

    /**
     * Clears the preview callback before release and nulls the field, so a second call does
     * nothing and the supports checks return false.
     */
    public void releaseCamera() {
        if (this.camera != null) {
            this.camera.setPreviewCallback(null);
            this.camera.release();
            this.camera = null;
        }
    }

    /**
     * Missing keys default to an empty white balance, exposure 0 and camera id 0.
     */
    public void loadSettings(Context context) {
        this.whiteBalances.put(Integer.valueOf(0), PreferenceStore.getString(context, "currentWhiteBalanceCam0", ""));
        this.whiteBalances.put(Integer.valueOf(1), PreferenceStore.getString(context, "currentWhiteBalanceCam1", ""));
        this.exposures.put(Integer.valueOf(0), Integer.valueOf(PreferenceStore.getInt(context, "currentExposureCam0", 0)));
        this.exposures.put(Integer.valueOf(1), Integer.valueOf(PreferenceStore.getInt(context, "currentExposureCam1", 0)));
        this.currentCameraId = PreferenceStore.getInt(context, "currentCameraId", 0);
    }

    /**
     * Writes under the same keys loadSettings reads. The unboxed exposure entries for ids 0 and 1
     * must exist, which loadSettings ensures.
     */
    public void saveSettings(Context context) {
        PreferenceStore.putString(context, "currentWhiteBalanceCam0", (String) this.whiteBalances.get(0));
        PreferenceStore.putString(context, "currentWhiteBalanceCam1", (String) this.whiteBalances.get(1));
        PreferenceStore.putInt(context, "currentExposureCam0", (Integer) this.exposures.get(0));
        PreferenceStore.putInt(context, "currentExposureCam1", (Integer) this.exposures.get(1));
        PreferenceStore.putInt(context, "currentCameraId", Integer.valueOf(this.currentCameraId));
    }

    /**
     * Only records the value for the current id; nothing here pushes it to the camera.
     */
    public void setExposure(int exposure) {
        this.exposures.put(Integer.valueOf(this.currentCameraId), Integer.valueOf(exposure));
    }

    /**
     * Only records the mode; it takes effect on the next startPreview.
     */
    public void setWhiteBalance(String whiteBalance) {
        this.whiteBalances.put(Integer.valueOf(this.currentCameraId), whiteBalance);
    }

    public void setPreviewRenderer(GPUImageView cameraPreviewView) {
        this.previewRenderer = cameraPreviewView;
    }

    /**
     * True only when an open camera reports both a nonzero minimum and a nonzero maximum
     * compensation.
     */
    public boolean supportsExposureCompensation() {
        if (this.camera == null) {
            return false;
        }
        Camera.Parameters parameters = this.camera.getParameters();
        try {
            return parameters.getMinExposureCompensation() != 0 && parameters.getMaxExposureCompensation() != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only when an open camera lists at least one white balance mode.
     */
    public boolean supportsWhiteBalance() {
        if (this.camera != null) {
            List<String> supportedWhiteBalance = this.camera.getParameters().getSupportedWhiteBalance();
            if (supportedWhiteBalance != null) {
                try {
                    if (supportedWhiteBalance.size() > 0) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Does nothing with one camera or none. Otherwise ids wrap: with 2 cameras, id 1 becomes
     * (1+1)%2 = 0.
     */
    public void switchCamera() {
        if (this.cameraCount > 1) {
            releaseCamera();
            this.currentCameraId = (this.currentCameraId + 1) % this.cameraCount;
            startPreview();
        }
    }
}
