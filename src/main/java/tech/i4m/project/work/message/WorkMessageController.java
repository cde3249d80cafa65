package tech.i4m.project.work.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tech.i4m.project.utils.I4mObservable;

public class WorkMessageController {

    /**
     * Messages in the order they were added; add paths check contains first, so none appear twice.
     */
    private final List<WorkMessage> messages = new ArrayList<>();

    /**
     * Holds at most one pending removal per message; its entry is dropped whenever that removal is
     * cancelled.
     */
    private final HashMap<WorkMessage, Future<?>> messageRemovalFutures = new HashMap<>();

    private final I4mObservable<List<WorkMessage>> workMessagesObservable = new I4mObservable<>();

    private final ScheduledExecutorService scheduledExecutorService;

    public WorkMessageController(ScheduledExecutorService scheduledExecutorService) {
        this.scheduledExecutorService = scheduledExecutorService;
        // Starts with an empty list so observers never see a null value before the first message
        // arrives.
        workMessagesObservable.setValue(new ArrayList<>());
    }

    public I4mObservable<List<WorkMessage>> getWorkMessagesObservable() {
        return workMessagesObservable;
    }

    public synchronized void addMessage(WorkMessage workMessage) {
        if (messages.contains(workMessage)) {
            // if message already showing, cancel its pending removal so it stays shown
            removeAndCancelMessageRemovalFuture(workMessage);
            return;
        }
        messages.add(workMessage);
        // Observers are given the controller's own messages list, not a separate copy.
        workMessagesObservable.setValue(messages);
    }

    public synchronized void addMessages(List<WorkMessage> workMessages) {
        boolean messageWasAdded = false;
        for (WorkMessage message: workMessages) {
            if (!messages.contains(message)) {
                messages.add(message);
                messageWasAdded = true;
            } else {
                // if message already showing, cancel its pending removal so it stays shown
                removeAndCancelMessageRemovalFuture(message);
            }
        }
        // Observers are notified only when something new was added; messages that were already
        // present just have their timers cancelled.
        if (messageWasAdded) {
            workMessagesObservable.setValue(messages);
        }
    }

    /**
     * Adds a message and schedules it to be removed after timeoutMs milliseconds
     */
    public synchronized void timeoutMessage(WorkMessage workMessage, int timeoutMs) {
        addMessage(workMessage);
        // Clears any earlier timer so repeated calls restart the countdown instead of stacking
        // several removals.
        removeAndCancelMessageRemovalFuture(workMessage);
        scheduleMessageRemoval(workMessage, timeoutMs);
    }

    /**
     * Adds a message and schedules it to be removed in 5 seconds (5000 ms)
     */
    public void timeoutMessage(WorkMessage workMessage) {
        timeoutMessage(workMessage, 5000);
    }

    public synchronized void removeMessage(WorkMessage workMessage) {
        boolean messageWasRemoved = messages.remove(workMessage);
        // Cancels the timer even if the message was not in the list.
        removeAndCancelMessageRemovalFuture(workMessage);
        if (messageWasRemoved) {
            workMessagesObservable.setValue(messages);
        }
    }

    public synchronized void removeMessages(List<WorkMessage> workMessages) {
        boolean anyMessageWasRemoved = false;
        for (WorkMessage message: workMessages) {
            boolean thisMessageWasRemoved = messages.remove(message);
            removeAndCancelMessageRemovalFuture(message);
            if (thisMessageWasRemoved) {
                anyMessageWasRemoved = true;
            }
        }
        if (anyMessageWasRemoved) {
            workMessagesObservable.setValue(messages);
        }
    }

    private void scheduleMessageRemoval(WorkMessage workMessage, int timeoutMs) {
        // The removal runs on the executor's thread, not on the caller's thread; the synchronized
        // methods keep it from changing the list and timers while the caller's thread does.
        Runnable removeMessageRunnable = () -> removeMessage(workMessage);
        Future<?> removeMessageFuture = scheduledExecutorService.schedule(removeMessageRunnable, timeoutMs, TimeUnit.MILLISECONDS);
        messageRemovalFutures.put(workMessage, removeMessageFuture);
    }

    private void removeAndCancelMessageRemovalFuture(WorkMessage workMessage) {
        Future<?> messageRemovalFuture = messageRemovalFutures.remove(workMessage);
        if (messageRemovalFuture != null) {
            messageRemovalFuture.cancel(true);
        }
    }

}
