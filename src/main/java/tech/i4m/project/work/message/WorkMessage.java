/*
 * Lists every message that can be shown during work, each pairing a severity level with fixed
 * display text. GPS and master-button messages are INFO; coverage, engine load, depth and
 * wheel-slip messages are WARNING. A description may hold its own newline, as COVERAGE_ALMOST_FULL
 * does, and the formatter also joins descriptions with newlines.
 */
package tech.i4m.project.work.message;

public enum WorkMessage {
    BUTTON_DISABLED(WorkMessageLevel.INFO, "Turn master off"),
    GPS_LOADING(WorkMessageLevel.INFO, "GPS is loading"),
    GPS_NOT_CONNECTED(WorkMessageLevel.INFO, "GPS is not connected"),
    COVERAGE_DID_NOT_SAVE(WorkMessageLevel.WARNING, "Could not save coverage"),
    COVERAGE_ALMOST_FULL(WorkMessageLevel.WARNING, "Coverage file too large\nPlease delete coverage"),
    ENGINE_LOAD_EXCEEDING_LIMIT(WorkMessageLevel.WARNING, "Engine load too high"),
    OUTPUT_NOT_MATCHING_TARGET(WorkMessageLevel.WARNING, "Actual depth not matching the target depth"),
    TARGET_EXCEEDING_MAX(WorkMessageLevel.WARNING, "Target depth is beyond max machine depth"),
    WHEEL_SLIP_EXCEEDING_LIMIT(WorkMessageLevel.WARNING, "Wheel slip too high");

    public final WorkMessageLevel level;

    public final String description;

    WorkMessage(WorkMessageLevel level, String description) {
        this.level = level;
        this.description = description;
    }
}
