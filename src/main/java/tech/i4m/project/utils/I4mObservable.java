package tech.i4m.project.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class I4mObservable<ObservedType> {

    private ObservedType data;

    /**
     * Observers are added and removed on the main thread while setValue runs on the network
     * thread; a copy-on-write list lets both go on at once.
     */
    private final List<I4mObserver<ObservedType>> _observers = new CopyOnWriteArrayList<>();

    /**
     * Set a data value and notify observers of the change
     * @param data
     */
    public void setValue(ObservedType data) {
        this.data = data;
        for (I4mObserver<ObservedType> observer: _observers) {
            observer.update(this, data);
        }
    }

    /**
     * Add a single observer, and push existing data to it
     * @param observer
     */
    public void addObserver(I4mObserver<ObservedType> observer) {
        if (observer == null) {
            throw new IllegalArgumentException("Tried to add a null observer");
        }
        if (_observers.contains(observer)) {
            return;
        }
        _observers.add(observer);
        observer.update(this, data);
    }

    /**
     * Remove a single observer
     * @param observer
     */
    public void removeObserver(I4mObserver<ObservedType> observer) {
        if (observer == null) {
            return;
        }
        _observers.remove(observer);
    }
}
