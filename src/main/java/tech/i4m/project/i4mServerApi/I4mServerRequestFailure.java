/*
 * Immutable value object handed to the callback, holding a failure type and a message; the
 * type-only constructor sets the message to an empty string rather than null.
 */
package tech.i4m.project.i4mServerApi;

public class I4mServerRequestFailure {

    private final I4mServerRequestFailureType type;
    private final String message;

    public I4mServerRequestFailure(I4mServerRequestFailureType type, String message) {
        this.type = type;
        this.message = message;
    }

    public I4mServerRequestFailure(I4mServerRequestFailureType type) {
        this.type = type;
        this.message = "";
    }

    public I4mServerRequestFailureType getI4mServerFailureType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
