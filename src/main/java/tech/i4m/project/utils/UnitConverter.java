/*
 * Converts distances by scaling with each unit's count per kilometre, e.g. 2.5 m to cm is 2.5 *
 * 100000 / 1000 = 250.
 */
package tech.i4m.project.utils;

public class UnitConverter {

    public enum DistanceUnit {
        MILLIMETRES(1000 * 1000),
        CENTIMETRES(100 * 1000),
        METRES(1000),
        KILOMETRES(1);

        /**
         * How many of this unit make one kilometre.
         */
        private final int relativeScale;

        DistanceUnit(int relativeScale) {
            this.relativeScale = relativeScale;
        }
    }

    /**
     * Convert distance between any two units of measurement
     */
    public double convertDistance(double distance, DistanceUnit fromUnit, DistanceUnit toUnit) {
        return distance * toUnit.relativeScale / fromUnit.relativeScale;
    }
}
