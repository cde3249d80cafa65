/*
 * Categories of failure reported to the server API callback.
 */
package tech.i4m.project.i4mServerApi;

public enum I4mServerRequestFailureType {
    INVALID_PASSWORD,
    INVALID_SERVER_TOKEN,
    INVALID_USERNAME,
    NO_REPLY,
    NULL_RESPONSE,
    UNKNOWN;
}
