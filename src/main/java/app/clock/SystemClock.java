/*
 * A singleton Clock that reports wall-clock time as milliseconds since the Unix epoch from
 * System.currentTimeMillis. The private constructor forces callers to use the instance that
 * getInstance creates on first call.
 */
package app.clock;

public class SystemClock implements Clock {
    private static SystemClock instance;

    private SystemClock() {
    }

    public static SystemClock getInstance() {
        if (instance == null) {
            instance = new SystemClock();
        }
        return instance;
    }

    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
