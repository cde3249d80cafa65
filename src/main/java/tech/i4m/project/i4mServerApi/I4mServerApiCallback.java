package tech.i4m.project.i4mServerApi;

/**
 * Interface to provide the payload or an error, post async http call
 */
public interface I4mServerApiCallback {
    /**
     * Receives the raw download body, on a background thread.
     */
    void onSuccess(String payload);
    void onFailure(I4mServerRequestFailure failure);
}
