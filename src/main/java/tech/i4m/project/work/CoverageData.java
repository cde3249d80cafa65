/*
 * Immutable snapshot of one coverage sample: working depth, implement width and a GPS position.
 * Values are set on the nested Builder, then copied into final fields by the private constructor,
 * so an instance cannot change after build().
 */
package tech.i4m.project.work;

public class CoverageData {

    private final double actualDepthMm;
    private final double implementWidthMetres;
    private final double latitudeDegrees;
    private final double longitudeDegrees;

    public double getActualDepthMm() {
        return actualDepthMm;
    }

    public double getImplementWidthMetres() {
        return implementWidthMetres;
    }

    public double getLatitudeDegrees() {
        return latitudeDegrees;
    }

    public double getLongitudeDegrees() {
        return longitudeDegrees;
    }

    private CoverageData(Builder builder) {
        this.actualDepthMm = builder.actualDepthMm;
        this.implementWidthMetres = builder.implementWidthMetres;
        this.latitudeDegrees = builder.latitudeDegrees;
        this.longitudeDegrees = builder.longitudeDegrees;
    }

    /**
     * Fluent builder in which each setter returns this so calls can be chained; any field left
     * unset keeps the double default of 0.0.
     */
    public static class Builder {

        private double actualDepthMm;
        private double implementWidthMetres;
        private double latitudeDegrees;
        private double longitudeDegrees;

        public Builder setActualDepthMm(double actualDepthMm) {
            this.actualDepthMm = actualDepthMm;
            return this;
        }

        public Builder setImplementWidthMetres(double implementWidthMetres) {
            this.implementWidthMetres = implementWidthMetres;
            return this;
        }

        public Builder setLatitudeDegrees(double latitudeDegrees) {
            this.latitudeDegrees = latitudeDegrees;
            return this;
        }

        public Builder setLongitudeDegrees(double longitudeDegrees) {
            this.longitudeDegrees = longitudeDegrees;
            return this;
        }

        /**
         * Each call creates a new CoverageData from the builder's current values, so one builder
         * can produce several snapshots.
         */
        public CoverageData build() {
            return new CoverageData(this);
        }

    }

}
