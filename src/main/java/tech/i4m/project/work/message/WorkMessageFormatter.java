/*
 * Joins the descriptions of the messages at one given level into a single string, keeping list
 * order. Descriptions are separated by newlines with none trailing; other levels are skipped, and
 * no match yields an empty string.
 */
package tech.i4m.project.work.message;

import java.util.Iterator;
import java.util.List;

public class WorkMessageFormatter {

    public static String format(List<WorkMessage> workMessages, WorkMessageLevel level) {
        StringBuilder stringBuilder = new StringBuilder();

        boolean firstMessage = true;
        for (Iterator<WorkMessage> workMessagesIterator = workMessages.iterator(); workMessagesIterator.hasNext();) {
            WorkMessage workMessage = workMessagesIterator.next();
            if (workMessage.level == level) {
                if (firstMessage) {
                    firstMessage = false;
                } else {
                    stringBuilder.append("\n");
                }
                stringBuilder.append(workMessage.description);
            }
        }

        return stringBuilder.toString();
    }
}
