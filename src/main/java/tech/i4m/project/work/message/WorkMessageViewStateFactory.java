/*
 * Builds the view state from the current message list by showing only the highest level present.
 * If any warning exists, only the warning texts are joined; otherwise all info texts are shown.
 */
package tech.i4m.project.work.message;

import java.util.List;

public class WorkMessageViewStateFactory {

    public static WorkMessageViewState from(List<WorkMessage> workMessages) {

        if (workMessages.isEmpty()) {
            return new WorkMessageViewState("", null);
        }

        boolean thereAreWarningLevelMessages = workMessages.stream().anyMatch(workMessage -> workMessage.level.equals(WorkMessageLevel.WARNING));

        // For example, [GPS_LOADING, WHEEL_SLIP_EXCEEDING_LIMIT] yields "Wheel slip too high" with
        // level WARNING, and the GPS line is dropped.
        if (thereAreWarningLevelMessages) {
            String messageDisplayText = WorkMessageFormatter.format(workMessages, WorkMessageLevel.WARNING);
            WorkMessageLevel maxMessageLevel = WorkMessageLevel.WARNING;
            return new WorkMessageViewState(messageDisplayText, maxMessageLevel);

        } else if (workMessages.stream().anyMatch(workMessage -> workMessage.level.equals(WorkMessageLevel.INFO))) {
            String messageDisplayText = WorkMessageFormatter.format(workMessages, WorkMessageLevel.INFO);
            WorkMessageLevel maxMessageLevel = WorkMessageLevel.INFO;
            return new WorkMessageViewState(messageDisplayText, maxMessageLevel);

        } else {
            // With only INFO and WARNING defined, a non-empty list never reaches this branch.
            return new WorkMessageViewState("", null);
        }
    }
}
