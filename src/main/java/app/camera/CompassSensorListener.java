/*
 * Each accelerometer and magnetometer event feeds its own low-pass filter. Both filtered vectors
 * go through SensorManager's rotation-matrix and orientation calls to get a heading, which is
 * pushed to an optional compass view and text label. Views may be attached at any time, and each
 * update skips whichever view is null. start registers both sensors at UI rate and stop
 * unregisters this listener from every sensor.
 */
package app.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.pelnolia.hdcamera.utils.CompassView_sw;

import java.util.Locale;

/**
 * Drives a compass view and a degree label from filtered accelerometer and magnetometer data,
 * between start() and stop().
 */
public class CompassSensorListener implements SensorEventListener {

    /**
     * The weight kept from the previous filtered value, so each sample contributes 0.03. Starting
     * from zero, a steady reading of 10 gives 0.3 after one sample and about 9.5 after 100.
     */
    private final static float FILTER_ALPHA = 0.97f;

    /**
     * Degrees in [0, 360), updated only when a rotation matrix can be built.
     */
    private float heading = 0;
    private float lastAngle = 0;

    /**
     * Filtered vectors start at zero, so early headings lag behind the true ones.
     */
    private float[] magneticFiledValues = new float[3];
    private float[] acceleormeterValues = new float[3];

    private boolean showDirectionName = false;

    private CompassView_sw compassView;

    private SensorManager sensorManager;

    private Sensor accelerometer;
    private Sensor magnetometer;

    private TextView degreesText;

    public CompassSensorListener(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private void updateCompassView() {
        if (compassView != null) {
            compassView.setDegrees(this.heading);
        }
    }

    private void updateText() {
        if (degreesText != null) {
            // The heading is truncated to int for both the number and the CompassDirections
            // suffix; Locale.US keeps ASCII digits.
            if (showDirectionName)
                degreesText.setText(
                        String.format(Locale.US, "%d°%s",
                                (int) this.heading,
                                CompassDirections.getDirection((int) this.heading)));
            else
                degreesText.setText(String.format(Locale.US, "%d°", (int) this.heading));
        }
    }

    public void setCompassView(CompassView_sw compassView) {
        this.compassView = compassView;
    }

    public void setTextView(TextView degreesText, boolean showDirectionName) {
        this.showDirectionName = showDirectionName;
        this.degreesText = degreesText;
    }

    /**
     * Both sensors feed the same onSensorChanged callback at UI rate.
     */
    public void start() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Unregisters this listener from all sensors at once.
     */
    public void stop() {
        this.sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Locks on this listener so the filter update and heading computation of one event finish
        // before another event's begin.
        synchronized (this) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Exponential moving average per axis, weighted by FILTER_ALPHA.
                this.acceleormeterValues[0] = FILTER_ALPHA * this.acceleormeterValues[0] + (1 - FILTER_ALPHA) * event.values[0];
                this.acceleormeterValues[1] = FILTER_ALPHA * this.acceleormeterValues[1] + (1 - FILTER_ALPHA) * event.values[1];
                this.acceleormeterValues[2] = FILTER_ALPHA * this.acceleormeterValues[2] + (1 - FILTER_ALPHA) * event.values[2];
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                this.magneticFiledValues[0] = FILTER_ALPHA * this.magneticFiledValues[0] + (1 - FILTER_ALPHA) * event.values[0];
                this.magneticFiledValues[1] = FILTER_ALPHA * this.magneticFiledValues[1] + (1 - FILTER_ALPHA) * event.values[1];
                this.magneticFiledValues[2] = FILTER_ALPHA * this.magneticFiledValues[2] + (1 - FILTER_ALPHA) * event.values[2];
            }

            /* Estimating the angle */
            float[] R = new float[9];
            float[] I = new float[9];
            // getRotationMatrix returns false when the vectors cannot give a usable matrix, such
            // as while both are still near zero. The heading and views then keep their previous
            // values.
            boolean R_loaded = SensorManager.getRotationMatrix(R, I, this.acceleormeterValues, this.magneticFiledValues);

            if (R_loaded) {

                float[] values = new float[3];
                // values[0] is the azimuth in radians. After converting to degrees, +360 and % 360
                // map -90 to 270 and leave 45 at 45.
                SensorManager.getOrientation(R, values);
                values[0] = (float) Math.toDegrees(values[0]);
                this.heading = (values[0] + 360) % 360;

                this.updateCompassView();
                this.updateText();
            }
        }
    }
}
