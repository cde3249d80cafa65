/*
 * Tracks a job's area by adding the ECU counter's growth since construction to the job's starting
 * hectares. For example, a job starting at 5.0 ha with the ECU at 120.0 and now 121.5 gives 6.5
 * ha.
 */
package tech.i4m.project.work;

public class JobHectaresTracker {

    private final double initialJobHectares;
    private final double initialEcuHectares;

    private double liveEcuHectares;

    public JobHectaresTracker(double initialJobHectares, double initialEcuHectares) {
        this.initialJobHectares = initialJobHectares;
        this.initialEcuHectares = initialEcuHectares;

        liveEcuHectares = initialEcuHectares;
    }

    public void setLiveEcuHectares(double liveEcuHectares) {
        this.liveEcuHectares = liveEcuHectares;
    }

    public double getLiveJobHectares() {
        return initialJobHectares + liveEcuHectares - initialEcuHectares;
    }

}
