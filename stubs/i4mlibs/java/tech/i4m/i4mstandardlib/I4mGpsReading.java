// Stand-in for the maker's i4mstandardlib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mstandardlib;

/** One GPS fix: where, when (ms), speed (as given by the caller) and heading (degrees clockwise from north). */
public class I4mGpsReading {
    private final I4mGeoCoordinate coordinate;
    private final long timestampMillis;
    private final double speed;
    private final double heading;

    public I4mGpsReading(I4mGeoCoordinate coordinate, long timestampMillis, double speed, double heading) {
        this.coordinate = coordinate;
        this.timestampMillis = timestampMillis;
        this.speed = speed;
        this.heading = heading;
    }

    public I4mGeoCoordinate getCoordinate() { return coordinate; }

    public long getTimestampMillis() { return timestampMillis; }

    public double getHeading() { return heading; }
}
