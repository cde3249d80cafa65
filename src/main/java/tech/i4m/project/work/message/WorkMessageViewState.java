/*
 * Holds what the message area displays: the joined message text and the level that text was chosen
 * from. Both fields can be changed through setters.
 */
package tech.i4m.project.work.message;

public class WorkMessageViewState {

    private String workMessageDisplayText;

    /**
     * Null together with empty text means there are no messages, as both the no-argument
     * constructor and the factory's empty case produce.
     */
    private WorkMessageLevel maxWorkMessageLevel;

    public WorkMessageViewState(String workMessageDisplayText, WorkMessageLevel maxWorkMessageLevel) {
        this.workMessageDisplayText = workMessageDisplayText;
        this.maxWorkMessageLevel = maxWorkMessageLevel;
    }

    public WorkMessageViewState() {
        this.workMessageDisplayText = "";
        this.maxWorkMessageLevel = null;
    }

    public String getWorkMessageDisplayText() {
        return workMessageDisplayText;
    }

    public void setWorkMessageDisplayText(String workMessageDisplayText) {
        this.workMessageDisplayText = workMessageDisplayText;
    }

    public WorkMessageLevel getMaxWorkMessageLevel() {
        return maxWorkMessageLevel;
    }

    public void setMaxWorkMessageLevel(WorkMessageLevel maxWorkMessageLevel) {
        this.maxWorkMessageLevel = maxWorkMessageLevel;
    }
}
