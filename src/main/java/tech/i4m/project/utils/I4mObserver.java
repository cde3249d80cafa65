/*
 * Callback that I4mObservable invokes with itself and each new or current value.
 */
package tech.i4m.project.utils;

public interface I4mObserver<ObservedType> {
    void update(I4mObservable<ObservedType> observable, ObservedType data);
}
