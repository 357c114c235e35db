/*
 * Filters accelerometer and magnetometer data into a compass heading and rotates an arrow view so
 * it points north. Once updateLocation has sun and moon azimuths from SunPosition, it also places
 * the sun and moon markers on their constraint circles and spins their dial views relative to the
 * heading. Each rotation is a 500 ms RotateAnimation that starts from the previous end angle,
 * shifted by whole turns to the nearest equivalent, and the new end angle is stored for the next
 * event. While a location is known, the markers and dials must be set before sensor events arrive,
 * since rotateArrows checks only the arrow view.
 */
package app.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class RotationTracker implements SensorEventListener {

    /**
     * Degrees in [0, 360), set from each usable sensor event.
     */
    private float headingAngle = 0;

    /**
     * Azimuths in degrees from the last successful updateLocation; rotateArrows reads them only
     * once locationKnown is true.
     */
    public float sunAngle;
    public float moonAngle;

    // Record the compass picture angle turned
    public float arrowRotation = 0;
    /**
     * The end angle of each dial's last animation, which is heading minus the body's azimuth, used
     * as the start hint for the next one.
     */
    public float moonDialRotation = 0;
    public float sunDialRotation = 0;

    /**
     * Set only after a sun and moon calculation completes; nothing in this class resets it.
     */
    private boolean locationKnown = false;

    private float[] magneticFiledValues = new float[3];
    private float[] acceleormeterValues = new float[3];

    /**
     * Ensures LocationExpiryTask is posted only once per tracker.
     */
    private boolean timerStarted = false;

    private SensorManager sensorManager;

    private Sensor accelerometer;
    private Sensor magnetometer;

    private ImageView arrowView;
    private TextView degreesLabel;
    private TextView degreesText;

    private ConstraintLayout.LayoutParams moonMarkerParams;
    private ConstraintLayout.LayoutParams sunMarkerParams;

    private View moonMarker;
    private View sunDial;
    private View moonDial;
    public View sunMarker;

    public RotationTracker(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private void rotateArrows() {
        if (arrowView == null)
            return;
        float animationDuration = 500f;
        if (this.locationKnown) {
            // Move both views
            this.sunMarkerParams.circleAngle = this.sunAngle - this.headingAngle;
            this.moonMarkerParams.circleAngle = this.moonAngle - this.headingAngle;
            this.sunMarker.requestLayout();
            this.moonMarker.requestLayout();

            // Starts where the previous animation ended, the short way round.
            Animation sunRotateAnimation = new RotateAnimation(
                    nearest(this.sunDialRotation, headingAngle - sunAngle),
                    headingAngle - sunAngle,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            sunRotateAnimation.setDuration((long) animationDuration);
            sunRotateAnimation.setRepeatCount(0);
            sunRotateAnimation.setFillAfter(true);

            this.sunDial.startAnimation(sunRotateAnimation);

            // Stored only after the start angle was computed from the previous value.
            this.sunDialRotation = headingAngle - sunAngle;

            Animation moonRotateAnimation = new RotateAnimation(
                    nearest(this.moonDialRotation, headingAngle - moonAngle),
                    headingAngle - moonAngle,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            // Updated before the moon animation starts, but its start angle was already computed
            // from the old value.
            this.moonDialRotation = headingAngle - moonAngle;
            moonRotateAnimation.setDuration((long) animationDuration);

            moonRotateAnimation.setRepeatCount(0);
            moonRotateAnimation.setFillAfter(true);

            this.moonDial.startAnimation(moonRotateAnimation);
        }
        // The arrow turns by minus the heading to keep pointing north. arrowRotation stores the
        // positive heading, so its start hint is negated back.
        Animation animation = new RotateAnimation(
                nearest(-this.arrowRotation, -headingAngle),
                -headingAngle,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        this.arrowRotation = headingAngle;
        animation.setDuration((long) animationDuration);

        animation.setRepeatCount(0);
        animation.setFillAfter(true);

        this.arrowView.startAnimation(animation);
    }

    /**
     * The previous angle moved by whole turns to within half a turn of the next one, so an
     * animation across north takes the short way.
     */
    private static float nearest(float from, float to) {
        // Java's % keeps the dividend's sign, so adding 540 makes the second % non-negative. From
        // 350 to 10: (340+540)%360 - 180 = -20, giving -10, so the animation sweeps 20 degrees.
        // From 10 to 350: (-340+540)%360 - 180 = 20, giving 370.
        return to + ((from - to) % 360 + 540) % 360 - 180;
    }

    /**
     * Only degreesText is checked; degreesLabel must be set with it, as setTextViews does.
     */
    private void updateText() {
        if (degreesText != null) {
            String direction = CompassDirections.getDirection((int) headingAngle);
            String degrees = String.format(Locale.US, "%d°", (int) headingAngle);
            degreesText.setText(degrees);
            degreesLabel.setText(direction);
        }
    }

    public void setArrowView(ImageView arrowView) {
        this.arrowView = arrowView;
    }

    public void setTextViews(TextView degreesText, TextView degreesLabel) {
        this.degreesLabel = degreesLabel;
        this.degreesText = degreesText;
    }

    /**
     * The first non-null location posts LocationExpiryTask once. A null location returns early
     * only before that; afterwards it throws at getLongitude, the exception is swallowed, and the
     * previous angles stay.
     */
    public void updateLocation(Location location) {
        if (!timerStarted) {
            if (location == null)
                return;
            this.timerStarted = true;

            /* Run LocationExpiryTask after ten minutes */
            new Handler().postDelayed(new LocationExpiryTask(this), 600000L);
        }
        try {
            final Calendar instance = Calendar.getInstance();
            // Calendar fields are read in UTC; MONTH is zero-based, so +1 gives 1 to 12. Longitude
            // and latitude are converted to radians for SunPosition.
            instance.setTimeZone(TimeZone.getTimeZone("UTC"));

            SunPosition sp = new SunPosition(
                    instance.get(Calendar.YEAR),
                    instance.get(Calendar.MONTH) + 1,
                    instance.get(Calendar.DATE),
                    instance.get(Calendar.HOUR_OF_DAY),
                    instance.get(Calendar.MINUTE),
                    instance.get(Calendar.SECOND),
                    location.getLongitude() * Math.PI / 180.0D,
                    location.getLatitude() * Math.PI / 180.0D
            );

            sp.calculate();

            // radians to degrees
            this.sunAngle = (float) (sp.sun.azimuth * 57.29577951308232);
            this.moonAngle = (float) (sp.moon.azimuth * 57.29577951308232);

            // Reached only if the calculation and both conversions finished without throwing.
            this.locationKnown = true;
        } catch (Exception ignored) {
        }
    }

    public void setMoonMarker(View moonMarker) {
        this.moonMarker = moonMarker;
        // Keeps the live LayoutParams so rotateArrows can change circleAngle and just request a
        // layout. The cast throws ClassCastException unless the view holds ConstraintLayout
        // params.
        this.moonMarkerParams = (ConstraintLayout.LayoutParams) moonMarker.getLayoutParams();
    }

    public void setDialViews(View sunDial, View moonDial) {
        this.sunDial = sunDial;
        this.moonDial = moonDial;
    }

    public void setSunMarker(View sunMarker) {
        this.sunMarker = sunMarker;
        this.sunMarkerParams = (ConstraintLayout.LayoutParams) sunMarker.getLayoutParams();
    }

    /**
     * A NullPointerException from either call is ignored, so registration stops at whichever call
     * threw.
     */
    public void start() {
        try {
            this.sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            this.sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        } catch (NullPointerException ignored) {
        }
    }

    public void stop() {
        this.sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // 0.02999997f is 1 - 0.97 computed in float, giving the same moving-average weights as
            // CompassSensorListener, here without a lock.
            this.acceleormeterValues[0] = 0.97f * this.acceleormeterValues[0] + 0.02999997f * event.values[0];
            this.acceleormeterValues[1] = 0.97f * this.acceleormeterValues[1] + 0.02999997f * event.values[1];
            this.acceleormeterValues[2] = 0.97f * this.acceleormeterValues[2] + 0.02999997f * event.values[2];
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            this.magneticFiledValues[0] = 0.97f * this.magneticFiledValues[0] + 0.02999997f * event.values[0];
            this.magneticFiledValues[1] = 0.97f * this.magneticFiledValues[1] + 0.02999997f * event.values[1];
            this.magneticFiledValues[2] = 0.97f * this.magneticFiledValues[2] + 0.02999997f * event.values[2];
        }

        /* Estimating the angle */
        float[] R = new float[9];
        float[] I = new float[9];
        // Returns false while the filtered vectors cannot give a usable matrix, and then neither
        // the views nor headingAngle change.
        boolean R_loaded = SensorManager.getRotationMatrix(R, I, this.acceleormeterValues, this.magneticFiledValues);

        if(R_loaded) {
            float[] values = new float[3];
            SensorManager.getOrientation(R, values);
            values[0] = (float) Math.toDegrees(values[0]);
            // Maps the azimuth's [-180, 180] degrees to [0, 360); -30 becomes 330.
            this.headingAngle = (values[0] + 360) % 360;

            this.rotateArrows();
            this.updateText();
        }
    }
}
