/*
 * A Runnable that holds the RotationTracker it was built with; RotationTracker posts it ten
 * minutes after its first location.
 */
package app.camera;

public final class LocationExpiryTask implements Runnable {

    private final RotationTracker compass;

    public LocationExpiryTask(RotationTracker compass) {
        this.compass = compass;
    }

    @Override
    public final void run() {
    }
}
