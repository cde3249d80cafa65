// Stand-in for the maker's i4mstandardlib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mstandardlib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A snapshot of the tractor and implement. location is the GPS antenna; the implement's centre is
 * distanceToGpsMetres behind it along heading (degrees clockwise from north), shifted
 * coverageLateralOffsetMetres to the right (negative: left). Lanes lie side by side, left to right.
 */
public class I4mMachine {
    private final List<I4mCoverageLane> coverageLanes;
    private final double coverageLateralOffsetMetres;
    private final double distanceToGpsMetres;
    private final double heading;
    private final I4mGeoCoordinate location;

    private I4mMachine(Builder b) {
        this.coverageLanes = Collections.unmodifiableList(new ArrayList<>(b.coverageLanes));
        this.coverageLateralOffsetMetres = b.coverageLateralOffsetMetres;
        this.distanceToGpsMetres = b.distanceToGpsMetres;
        this.heading = b.heading;
        this.location = b.location;
    }

    public List<I4mCoverageLane> getCoverageLanes() { return coverageLanes; }

    public double getCoverageLateralOffsetMetres() { return coverageLateralOffsetMetres; }

    public double getDistanceToGpsMetres() { return distanceToGpsMetres; }

    public double getHeading() { return heading; }

    public I4mGeoCoordinate getLocation() { return location; }

    public static class Builder {
        private List<I4mCoverageLane> coverageLanes = new ArrayList<>();
        private double coverageLateralOffsetMetres;
        private double distanceToCoverageTurnOffMetres;
        private double distanceToCoverageTurnOnMetres;
        private double distanceToGpsMetres;
        private double heading;
        private I4mGeoCoordinate location;
        private double speedMetresPerSecond;
        private long timestampMillis;

        public Builder setCoverageLanes(ArrayList<I4mCoverageLane> coverageLanes) {
            this.coverageLanes = coverageLanes == null ? new ArrayList<>() : coverageLanes;
            return this;
        }

        public Builder setCoverageLateralOffsetMetres(double metres) { this.coverageLateralOffsetMetres = metres; return this; }

        public Builder setDistanceToCoverageTurnOffMetres(double metres) { this.distanceToCoverageTurnOffMetres = metres; return this; }

        public Builder setDistanceToCoverageTurnOnMetres(double metres) { this.distanceToCoverageTurnOnMetres = metres; return this; }

        public Builder setDistanceToGpsMetres(double metres) { this.distanceToGpsMetres = metres; return this; }

        public Builder setHeading(double headingDegrees) { this.heading = headingDegrees; return this; }

        public Builder setLocation(I4mGeoCoordinate location) { this.location = location; return this; }

        public Builder setSpeedMetresPerSecond(double speed) { this.speedMetresPerSecond = speed; return this; }

        public Builder setTimestampMillis(long timestampMillis) { this.timestampMillis = timestampMillis; return this; }

        /** @throws IllegalStateException when no location was set */
        public I4mMachine build() {
            if (location == null) {
                throw new IllegalStateException("I4mMachine needs a location");
            }
            return new I4mMachine(this);
        }
    }
}
