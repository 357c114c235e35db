package app.camera;

import org.shredzone.commons.suncalc.MoonPosition;
import org.shredzone.commons.suncalc.MoonTimes;
import org.shredzone.commons.suncalc.SunTimes;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * Sun and moon rise, transit and set (Julian days, UTC) for the local day around a UTC time, and
 * their azimuths (radians from north) at that time. commons-suncalc does the astronomy.
 */
public class SunPosition {

    public static class Body {
        public double rise = -1, set = -1, transit = -1, azimuth;
    }

    public final Body sun = new Body();
    public final Body moon = new Body();
    private final ZonedDateTime time;
    private final double lng;
    private final double lat;

    /**
     * Longitude and latitude in radians.
     */
    public SunPosition(int year, int month, int day, int hour, int minute, int second, double longitude, double latitude) {
        this.time = ZonedDateTime.of(year, month, day, hour, minute, second, 0, ZoneOffset.UTC);
        this.lng = Math.toDegrees(longitude);
        this.lat = Math.toDegrees(latitude);
    }

    public void calculate() {
        // The local mean day: the time shifted by the longitude, truncated to its day, shifted back.
        long offset = (long) (lng * 240);
        ZonedDateTime dayStart = time.plusSeconds(offset).truncatedTo(java.time.temporal.ChronoUnit.DAYS).minusSeconds(offset);
        SunTimes sunTimes = SunTimes.compute().on(dayStart).at(lat, lng).oneDay().execute();
        sun.rise = toJulian(sunTimes.getRise());
        sun.set = toJulian(sunTimes.getSet());
        sun.transit = toJulian(sunTimes.getNoon());
        sun.azimuth = Math.toRadians(org.shredzone.commons.suncalc.SunPosition.compute().on(time).at(lat, lng).execute().getAzimuth());
        MoonTimes moonTimes = MoonTimes.compute().on(dayStart).at(lat, lng).oneDay().execute();
        moon.rise = toJulian(moonTimes.getRise());
        moon.set = toJulian(moonTimes.getSet());
        // Transit: the minute of the day at which the moon's altitude peaks, if it does that day.
        double[] altitude = new double[1441];
        for (int m = 0; m <= 1440; m++) {
            altitude[m] = MoonPosition.compute().on(dayStart.plusMinutes(m)).at(lat, lng).execute().getAltitude();
            if (m > 1 && altitude[m - 1] > altitude[m - 2] && altitude[m - 1] >= altitude[m]) {
                moon.transit = toJulian(dayStart.plusMinutes(m - 1));
            }
        }
        moon.azimuth = Math.toRadians(MoonPosition.compute().on(time).at(lat, lng).execute().getAzimuth());
    }

    private static double toJulian(ZonedDateTime t) {
        return t == null ? -1 : t.toInstant().toEpochMilli() / 86400000.0 + 2440587.5;
    }

    /**
     * Year, month, day, hour, minute, second (UTC) of a Julian day; throws for a missing event (-1).
     */
    public static int[] toDateParts(double jd) {
        if (jd < 0) {
            throw new IllegalArgumentException("no such event");
        }
        ZonedDateTime t = Instant.ofEpochMilli(Math.round((jd - 2440587.5) * 86400000.0)).atZone(ZoneOffset.UTC);
        return new int[]{t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()};
    }
}
