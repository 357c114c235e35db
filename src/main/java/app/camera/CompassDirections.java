package app.camera;

/**
 * Eight-point compass labels for a heading in degrees.
 */
public class CompassDirections {
    private static final String[] NAMES = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    public static String getDirection(int degrees) {
        return NAMES[Math.round(((degrees % 360 + 360) % 360) / 45f) % 8];
    }
}
