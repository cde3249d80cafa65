/*
 * Pairs an I4mMessageType with optional extra text as an immutable value. The one-argument
 * constructor leaves the extra text empty rather than null.
 */
package tech.i4m.project.message;

public class I4mMessage {
    private final I4mMessageType i4mMessageType;
    private final String extraInfo;

    public I4mMessage(I4mMessageType i4mMessageType, String extraInfo) {
        this.i4mMessageType = i4mMessageType;
        this.extraInfo = extraInfo;
    }

    public I4mMessage(I4mMessageType i4mMessageType) {
        this.i4mMessageType = i4mMessageType;
        this.extraInfo = "";
    }

    public I4mMessageType getI4mMessageType() {
        return i4mMessageType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
