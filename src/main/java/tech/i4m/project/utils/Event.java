package tech.i4m.project.utils;

/**
 * A value sent through LiveData that is to be handled once: the first getContentIfNotHandled
 * returns it, later calls return null.
 */
public class Event<T> {
    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    public synchronized T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return content;
    }
}
