/*
 * Three GPS states: not connected, loading and OK.
 */
package tech.i4m.project.work;

public enum GpsState {
    NOT_CONNECTED,
    LOADING,
    OK
}
