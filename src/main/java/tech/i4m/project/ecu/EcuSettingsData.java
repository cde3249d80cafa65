/*
 * Holds one decoded snapshot of the ECU's settings, status flags, version strings and latest GPS
 * reading as public fields, with no behaviour of its own; EcuSettingsDataFactory.from fills every
 * field once from a byte buffer and returns the new object.
 */
package tech.i4m.project.ecu;

public class EcuSettingsData {
    public int actualDepthMm;
    public int alertDepthMm;
    public boolean isActualDepthMatchingTargetDepth;
    public boolean isBarUp;
    public double systemVoltage;
    public boolean isCoilLowerOn;
    public boolean isCoilRaiseOn;
    public double coverageTurnOffMetres;
    public double coverageTurnOnMetres;
    public int dac1Command;
    public int depthCalDownMm;
    public double distanceToGpsMetres;
    public String ecuCpuType;
    public String ecuHardwareVersion;
    public String ecuNetworkName;
    public String ecuSoftwareVersion;
    public boolean isGpsConnected;
    /**
     * Set by the factory to one of "2D Fix", "3D Fix", "GPS+DR" or "No Fix", the last covering any
     * code other than 1 to 3.
     */
    public String gpsFix;
    public String gpsHardwareVersion;
    public double gpsHeading;
    public double gpsLatitude;
    public double gpsLongitude;
    public String gpsSoftwareVersion;
    public double gpsSpeedKmPerHour;
    public int gpsTimeOfWeekMillis;
    public boolean isGpsValid;
    public double hectareCounter;
    public double hectareFactor;
    public boolean isHydraulicFlowReversed;
    /**
     * Copied from a raw ECU integer without scaling, so it only ever holds whole numbers.
     */
    public double hydraulicFeatherSpeed;
    public boolean isMasterOn;
    public boolean isPresetDepthGreaterThanMaxMachineDepth;
    public int resolvedDepthAdc;
    public int resolvedHeadlandHeightAdc;
    public int resolvedDepthCalZeroAdc;
    public int resolvedDepthCalDownAdc;
    public int targetGreenZoneAdc;
    public double swathLateralOffsetMetres;
    public double swathWidthMetres;
    public int targetDepthAdc;
    public int targetDepthMm;

    public int maxEngineLoadPercent;
    public int maxWheelSlipPercent;
    public int overloadHydSpeed;

    public boolean isEngineLoadControlEnabled;
    public boolean isWheelSlipControlEnabled;

    public int isoEngineRpm;
    public int isoEngineLoadPercent;
    public int isoWheelSpeedMetresPerHr;
    public int isoGroundSpeedMetresPerHr;

    /**
     * Each holds a 4-bit value from 0 to 15, cut from one packed ECU integer.
     */
    public int isoPgnSettingLoad;
    public int isoPgnSettingSlip;

    public boolean isMaxEngineLoadTriggered;
    public boolean isMaxWheelSlipTriggered;
}
