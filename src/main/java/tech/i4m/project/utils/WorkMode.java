package tech.i4m.project.utils;

public enum WorkMode {
    MANUAL_RATE,
    VARIABLE_RATE,
    RECORD_ONLY;

    /**
     * @return the work mode with the given name, or MANUAL_RATE if there is none
     */
    public static WorkMode from(String workModeString) {
        WorkMode workMode;
        try {
            workMode = WorkMode.valueOf(workModeString);
        } catch (Exception e) {
            return MANUAL_RATE;
        }

        return workMode;
    }
}
