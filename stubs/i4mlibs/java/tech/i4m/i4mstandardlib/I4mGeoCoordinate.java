// Stand-in for the maker's i4mstandardlib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mstandardlib;

import java.io.Serializable;

/** A point on a spherical earth (radius 6371000 m), latitude and longitude in degrees. */
public class I4mGeoCoordinate implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final double EARTH_RADIUS_METRES = 6371000.0;

    private final double latitude;
    private final double longitude;

    public I4mGeoCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    /** Same latitude and longitude (0.0 and -0.0 count as equal). */
    public boolean equalTo(I4mGeoCoordinate other) {
        return other != null && latitude == other.latitude && longitude == other.longitude;
    }

    /** Great-circle (haversine) distance in metres. */
    public double distanceTo(I4mGeoCoordinate other) {
        double lat1 = Math.toRadians(latitude), lat2 = Math.toRadians(other.latitude);
        double dLat = lat2 - lat1, dLon = Math.toRadians(other.longitude - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METRES * Math.atan2(Math.sqrt(a), Math.sqrt(Math.max(0, 1 - a)));
    }

    /**
     * The point reached by going distanceMetres along a great circle from here, starting on bearingDegrees
     * (clockwise from north; negatives allowed, -45 is north-west). The longitude is normalised to [-180, 180).
     */
    public I4mGeoCoordinate destinationCoordinate(double distanceMetres, double bearingDegrees) {
        double d = distanceMetres / EARTH_RADIUS_METRES, b = Math.toRadians(bearingDegrees);
        double lat1 = Math.toRadians(latitude), lon1 = Math.toRadians(longitude);
        double sinLat2 = Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(b);
        double lat2 = Math.asin(Math.max(-1, Math.min(1, sinLat2)));
        double lon2 = lon1 + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * sinLat2);
        double lonDeg = ((Math.toDegrees(lon2) + 540) % 360) - 180;
        return new I4mGeoCoordinate(Math.toDegrees(lat2), lonDeg);
    }

    @Override
    public String toString() {
        return "I4mGeoCoordinate(" + latitude + ", " + longitude + ")";
    }
}
