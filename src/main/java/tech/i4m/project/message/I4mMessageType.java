/*
 * Lists the kinds of message shown to the user, each with the text to display. MessageDialog looks
 * a kind up by name with from() and shows its description. It treats the four username and
 * password kinds as a cue to offer the login screen.
 */
package tech.i4m.project.message;

public enum I4mMessageType {
    CAN_NOT_EDIT_SAMPLE_MAP("This is a sample map\n\nYou cannot edit or change it"),
    DONE("Done"),
    ERROR_FILE_IO("Error with file system"),
    ERROR_JSON("Error parsing JSON"),
    ERROR_NUMBER_FORMAT("Not a number"),
    NO_COVERAGE_DATA_TO_EXPORT("No recording data to export"),
    PASSWORD_EMPTY("Empty password\n\nEnter user details on the next screen\nThen try downloading again"),
    PASSWORD_INVALID("Incorrect password\n\nEnter user details on the next screen\nThen try downloading again"),
    SERVER_INVALID_TOKEN("Invalid token from server"),
    SERVER_NO_REPLY("No reply\nCheck your internet connection\nTry again"),
    SERVER_NULL_RESPONSE("Null response from server"),
    UNKNOWN("An unknown error occurred"),
    USERNAME_EMPTY("Empty username\n\nEnter user details on the next screen\nThen try downloading again"),
    USERNAME_INVALID("Incorrect username\n\nEnter user details on the next screen\nThen try downloading again");

    public final String description;

    I4mMessageType(String description) {
        this.description = description;
    }

    /**
     * Maps a constant name back to its type. valueOf is case-sensitive, and an unknown name or
     * null is caught and falls back to DONE rather than throwing. For example, "ERROR_JSON" gives
     * ERROR_JSON, while "error_json" gives DONE.
     */
    public static I4mMessageType from(String i4mMessageTypeString) {
        try {
            return I4mMessageType.valueOf(i4mMessageTypeString);
        } catch (Exception e) {
            return DONE;
        }
    }
}
