// Stand-in for the maker's i4mglimplementationlib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mglimplementationlib;

import tech.i4m.i4mgraphicslib.I4mGLPov;
import tech.i4m.i4mstandardlib.I4mCoverageLane;
import tech.i4m.i4mstandardlib.I4mGeoCoordinate;
import tech.i4m.i4mstandardlib.I4mMachine;

/**
 * The machine, its coverage and the point of view. Thread-safe: setPov (UI thread), updateMachine (UDP thread),
 * getCoverageModelData and isCoverageOverlapping (executor threads) all take one lock.
 *
 * Coverage: each updateMachine with a previous position less than MAX_STEP_METRES away adds, for every lane that is
 * on, the strip swept by that lane between the previous and the new implement line (lanes side by side across the
 * swath, left to right, the swath centred on the implement position). A loader that throws or returns null leaves
 * no model; one is then started empty with the first machine location as origin.
 *
 * Overlap: on each update, before the new strip is added, the swath line OVERLAP_LOOK_AHEAD_METRES ahead of the
 * implement is checked; it is overlapping when at least OVERLAP_THRESHOLD of its cells are already covered. The
 * look-ahead keeps the ground just painted by the current pass (and a standing machine) from counting.
 */
public abstract class I4mGLSceneStandard {
    public static final double OVERLAP_LOOK_AHEAD_METRES = 1.0;
    public static final double OVERLAP_THRESHOLD = 0.5;
    public static final double MAX_STEP_METRES = 30.0;

    protected final Object lock = new Object();
    private I4mGLPov pov = I4mGLPov.MAP;
    private I4mMachine machine;
    private I4mCoverageModelData coverage;
    private double[] previousCentre;
    private double previousHeadingRadians;
    private boolean overlapping;

    protected I4mGLSceneStandard(I4mCoverageModelLoader coverageModelLoader) {
        if (coverageModelLoader != null) {
            try {
                coverage = coverageModelLoader.loadCoverageModelData();
            } catch (Exception e) {
                coverage = null;
            }
        }
    }

    public void setPov(I4mGLPov pov) {
        synchronized (lock) {
            if (pov != null) {
                this.pov = pov;
            }
        }
    }

    /** The latest machine given to updateMachine, or null. */
    protected I4mMachine getMachine() {
        synchronized (lock) {
            return machine;
        }
    }

    /** The live coverage model (itself thread-safe, also while being serialised), or null before any exists. */
    public I4mCoverageModelData getCoverageModelData() {
        synchronized (lock) {
            return coverage;
        }
    }

    /** Whether the implement was over already covered ground at the latest update (see class comment). */
    public boolean isCoverageOverlapping() {
        synchronized (lock) {
            return overlapping;
        }
    }

    /**
     * A tap in the view at fractions of its width and height (0,0 top left); widthOverHeight is the view's aspect
     * ratio. Does nothing here; scenes with a map report the value under the tap.
     */
    public void onTap(double xFraction, double yFraction, double widthOverHeight) {
    }

    /** The implement's centre: distanceToGps metres behind the GPS along the heading, then the lateral offset (right positive). */
    public static I4mGeoCoordinate implementPosition(I4mMachine machine) {
        I4mGeoCoordinate behind = machine.getLocation().destinationCoordinate(machine.getDistanceToGpsMetres(), machine.getHeading() + 180);
        double offset = machine.getCoverageLateralOffsetMetres();
        return offset == 0 ? behind : behind.destinationCoordinate(offset, machine.getHeading() + 90);
    }

    public void updateMachine(I4mMachine newMachine) {
        if (newMachine == null) {
            return;
        }
        synchronized (lock) {
            machine = newMachine;
            if (coverage == null) {
                coverage = new I4mCoverageModelData(newMachine.getLocation());
            }
            double[] centre = coverage.toLocal(implementPosition(newMachine));
            double heading = Math.toRadians(newMachine.getHeading());
            double forwardX = Math.sin(heading), forwardY = Math.cos(heading);
            double rightX = Math.cos(heading), rightY = -Math.sin(heading);
            double width = 0;
            for (I4mCoverageLane lane : newMachine.getCoverageLanes()) {
                width += Math.max(0, lane.getWidthMetres());
            }

            double aheadX = centre[0] + OVERLAP_LOOK_AHEAD_METRES * forwardX, aheadY = centre[1] + OVERLAP_LOOK_AHEAD_METRES * forwardY;
            overlapping = width > 0 && coverage.coveredFraction(
                    aheadX - width / 2 * rightX, aheadY - width / 2 * rightY,
                    aheadX + width / 2 * rightX, aheadY + width / 2 * rightY) >= OVERLAP_THRESHOLD;

            if (previousCentre != null
                    && Math.hypot(centre[0] - previousCentre[0], centre[1] - previousCentre[1]) <= MAX_STEP_METRES) {
                double previousRightX = Math.cos(previousHeadingRadians), previousRightY = -Math.sin(previousHeadingRadians);
                double left = -width / 2;
                for (I4mCoverageLane lane : newMachine.getCoverageLanes()) {
                    double laneWidth = Math.max(0, lane.getWidthMetres());
                    double a = left, b = left + laneWidth;
                    if (lane.isOn() && laneWidth > 0) {
                        coverage.addPolygon(
                                new double[]{previousCentre[0] + a * previousRightX, previousCentre[0] + b * previousRightX,
                                        centre[0] + b * rightX, centre[0] + a * rightX},
                                new double[]{previousCentre[1] + a * previousRightY, previousCentre[1] + b * previousRightY,
                                        centre[1] + b * rightY, centre[1] + a * rightY});
                    }
                    left = b;
                }
            }
            previousCentre = centre;
            previousHeadingRadians = heading;
        }
    }
}
