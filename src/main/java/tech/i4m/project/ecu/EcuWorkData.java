/*
 * Holds ECU readings that are not device settings as public fields with no behaviour.
 * isActualDepthMatchingTargetDepth starts true; every other field starts at its Java default of
 * zero, false or null.
 */
package tech.i4m.project.ecu;

/**
 * A data class that contains data received from the ECU which is not a setting on the
 * device.
 */
public class EcuWorkData {
    public int gpsTimeOfWeekMillis;
    public double gpsHeading;
    public double gpsLatitude;
    public double gpsLongitude;
    /**
     * Unlike EcuSettingsData, this keeps speed in millimetres per second rather than kilometres
     * per hour.
     */
    public int gpsSpeedMmPerSecond;

    public double coverageTurnOffMetres;
    public double coverageTurnOnMetres;
    public boolean isGpsConnected;
    public boolean isGpsValid;
    public boolean isActualDepthMatchingTargetDepth = true;
    public boolean isImplementRaised;
    public boolean isTargetDepthGreaterThanMaxMachineDepth;
    public double swathLateralOffsetMetres;
    public double swathWidthMetres;
    public double hectareCounter;
    public boolean isMasterOn;
    public double distanceToGpsMetres;

    public boolean isMaxEngineLoadTriggered;
    public boolean isMaxWheelSlipTriggered;

    public boolean isWheelSlipControlEnabled;
    public boolean isEngineLoadControlEnabled;

    public int actualDepthMm;
}
