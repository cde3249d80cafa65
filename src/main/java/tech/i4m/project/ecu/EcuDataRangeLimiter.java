/*
 * Clamps ECU settings into fixed ranges before they are encoded, and exposes the bounds as public
 * constants. Each limit method returns the input unchanged when it lies within its bounds and
 * otherwise returns the nearer bound, using androidx MathUtils.clamp. The metre-based limits take
 * doubles, with the int bounds widened, so fractions inside the range survive. The other limits
 * work on ints.
 */
package tech.i4m.project.ecu;

import androidx.core.math.MathUtils;

public class EcuDataRangeLimiter {
    public static final int SWATH_WIDTH_METRES_MIN = 1;
    public static final int SWATH_WIDTH_METRES_MAX = 100;
    /**
     * A swath of 0.4 m becomes 1.0 and 250 m becomes 100.0. The caller converts the result to
     * millimetres afterwards.
     */
    public static double limitSwathWidthInMetres(double swathWidthInMetres) {
        return MathUtils.clamp(swathWidthInMetres, SWATH_WIDTH_METRES_MIN, SWATH_WIDTH_METRES_MAX);
    }

    public static final int DEPTH_CALIBRATION_MAX_DEPTH_MM_MIN = 100;
    public static final int DEPTH_CALIBRATION_MAX_DEPTH_MM_MAX = 3000;
    /**
     * Bounds are in millimetres, so 50 becomes 100 and 4000 becomes 3000.
     */
    public static int limitDepthCalibrationMaxDepthInMm(int depthCalibrationMaxDepthInMm) {
        return MathUtils.clamp(depthCalibrationMaxDepthInMm, DEPTH_CALIBRATION_MAX_DEPTH_MM_MIN, DEPTH_CALIBRATION_MAX_DEPTH_MM_MAX);
    }

    public static final int TARGET_GREEN_ZONE_MIN = 2;
    public static final int TARGET_GREEN_ZONE_MAX = 102;
    /**
     * 0 becomes 2 and 150 becomes 102.
     */
    public static int limitTargetGreenZone(int targetGreenZone) {
        return MathUtils.clamp(targetGreenZone, TARGET_GREEN_ZONE_MIN, TARGET_GREEN_ZONE_MAX);
    }

    public static final int HYDRAULIC_FEATHER_SPEED_MIN = 2;
    public static final int HYDRAULIC_FEATHER_SPEED_MAX = 100;
    public static int limitHydraulicFeatherSpeed(int hydraulicFeatherSpeed) {
        return MathUtils.clamp(hydraulicFeatherSpeed, HYDRAULIC_FEATHER_SPEED_MIN, HYDRAULIC_FEATHER_SPEED_MAX);
    }

    public static final int GPS_DISTANCE_METRES_MIN = 0;
    public static final int GPS_DISTANCE_METRES_MAX = 10;
    /**
     * Bounded to 0..10 m, so a negative distance becomes 0.0.
     */
    public static double limitGpsDistanceInMetres(double gpsDistance) {
        return MathUtils.clamp(gpsDistance, GPS_DISTANCE_METRES_MIN, GPS_DISTANCE_METRES_MAX);
    }

    public static final int COVERAGE_TURN_ON_DISTANCE_METRES_MIN = 0;
    public static final int COVERAGE_TURN_ON_DISTANCE_METRES_MAX = 15;
    /**
     * The turn-on and turn-off distances share the same 0..15 m range but have separate constants,
     * so either range can change on its own.
     */
    public static double limitCoverageTurnOnDistanceInMetres(double coverageTurnOnDistanceInMetres) {
        return MathUtils.clamp(coverageTurnOnDistanceInMetres, COVERAGE_TURN_ON_DISTANCE_METRES_MIN, COVERAGE_TURN_ON_DISTANCE_METRES_MAX);
    }

    public static final int COVERAGE_TURN_OFF_DISTANCE_METRES_MIN = 0;
    public static final int COVERAGE_TURN_OFF_DISTANCE_METRES_MAX = 15;
    public static double limitCoverageTurnOffDistanceInMetres(double coverageTurnOffDistanceInMetres) {
        return MathUtils.clamp(coverageTurnOffDistanceInMetres, COVERAGE_TURN_OFF_DISTANCE_METRES_MIN, COVERAGE_TURN_OFF_DISTANCE_METRES_MAX);
    }

    public static final int MAX_WHEEL_SLIP_AS_PERCENTAGE_MIN = 3;
    public static final int MAX_WHEEL_SLIP_AS_PERCENTAGE_MAX = 80;
    /**
     * The range is 3..80 percent, so 95 becomes 80.
     */
    public static int limitWheelSlipLimitAsPercentage(int wheelSlipLimitAsPercentage) {
        return MathUtils.clamp(wheelSlipLimitAsPercentage, MAX_WHEEL_SLIP_AS_PERCENTAGE_MIN, MAX_WHEEL_SLIP_AS_PERCENTAGE_MAX);
    }

    public static final int MAX_ENGINE_LOAD_AS_PERCENTAGE_MIN = 25;
    public static final int MAX_ENGINE_LOAD_AS_PERCENTAGE_MAX = 125;
    /**
     * The range is 25..125, so values above 100 are accepted up to 125.
     */
    public static int limitEngineLoadLimitAsPercentage(int engineLoadLimitAsPercentage) {
        return MathUtils.clamp(engineLoadLimitAsPercentage, MAX_ENGINE_LOAD_AS_PERCENTAGE_MIN, MAX_ENGINE_LOAD_AS_PERCENTAGE_MAX);
    }

    public static final int OVERLOAD_HYD_SPEED_MIN = 10;
    public static final int OVERLOAD_HYD_SPEED_MAX = 90;
    /**
     * 5 becomes 10 and 95 becomes 90.
     */
    public static int limitOverloadHydSpeed(int overloadHydSpeed) {
        return MathUtils.clamp(overloadHydSpeed, OVERLOAD_HYD_SPEED_MIN, OVERLOAD_HYD_SPEED_MAX);
    }

    public static final int MANUAL_TARGET_DEPTH_MIN = 0;
    public static final int MANUAL_TARGET_DEPTH_MAX = 3000;
}
