/*
 * Two target modes; EcuCommandBuilder sends 0x01 for WORK and 0x02 otherwise.
 */
package tech.i4m.project.ecu;

public enum EcuComsMode {
    WORK,
    SETTINGS,
}
