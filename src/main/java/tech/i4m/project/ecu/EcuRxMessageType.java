/*
 * Result of classifying a received UDP buffer; UNKNOWN covers anything unmatched.
 */
package tech.i4m.project.ecu;

public enum EcuRxMessageType {
    WORK_DATA,
    SETTINGS_DATA,
    ECU_OCCUPIED,
    UNKNOWN
}
