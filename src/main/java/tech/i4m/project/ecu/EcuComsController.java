/*
 * Turns ECU requests into frames from EcuCommandBuilder and sends each one at once through the
 * injected UdpClientController. Several settings first pass through EcuDataRangeLimiter. Metre
 * values are then converted with UnitConverter and rounded to an int, because the frames carry
 * whole millimetres or centimetres. The other commands are forwarded as given. The UDP client is
 * the only state, so calls are independent and each call sends one frame.
 */
package tech.i4m.project.ecu;

import java.util.Objects;

import tech.i4m.project.udp.UdpClientController;
import tech.i4m.project.utils.UnitConverter;

public class EcuComsController {
    private final UdpClientController udpClientController;

    public EcuComsController(UdpClientController udpClientController) {
        // Rejects a null client at construction, so later sends need no check.
        this.udpClientController = Objects.requireNonNull(udpClientController);
    }

    public void setEcuComsMode(EcuComsMode ecuComsMode) {
        byte[] command = EcuCommandBuilder.setEcuComsMode(ecuComsMode);
        udpClientController.send(command);
    }

    public void resetEeprom() {
        byte[] resetEepromCommand = EcuCommandBuilder.resetEeprom();
        udpClientController.send(resetEepromCommand);
    }

    public void resetController() {
        byte[] resetControllerCommand = EcuCommandBuilder.resetController();
        udpClientController.send(resetControllerCommand);
    }

    /**
     * Clamping happens in metres before conversion, so 12.5 m becomes 10 m and negative values
     * become 0. Math.round rounds halves upward, so a converted 1234.5 is sent as 1235.
     */
    public void setGpsDistanceInMetres(double gpsDistanceInMetres) {
        // limit range
        gpsDistanceInMetres = EcuDataRangeLimiter.limitGpsDistanceInMetres(gpsDistanceInMetres);

        // convert to millimetres, round to int
        int gpsDistanceInMillimetres = (int)Math.round(new UnitConverter().convertDistance(gpsDistanceInMetres, UnitConverter.DistanceUnit.METRES, UnitConverter.DistanceUnit.MILLIMETRES));

        // build command, send it
        byte[] command = EcuCommandBuilder.setGpsDistanceMm(gpsDistanceInMillimetres);
        udpClientController.send(command);
    }

    /**
     * Values outside 2..102 are clamped before sending, so 150 is sent as 102.
     */
    public void setTargetGreenZone(int targetGreenZone) {
        // limit range
        targetGreenZone = EcuDataRangeLimiter.limitTargetGreenZone(targetGreenZone);

        // build command, send it
        byte[] command = EcuCommandBuilder.setTargetGreenZone(targetGreenZone);
        udpClientController.send(command);
    }

    /**
     * Clamped to 2..100 before sending, so 0 is sent as 2.
     */
    public void setHydraulicFeatherSpeed(int hydraulicFeatherSpeed) {
        // limit range
        hydraulicFeatherSpeed = EcuDataRangeLimiter.limitHydraulicFeatherSpeed(hydraulicFeatherSpeed);

        // build command, send it
        byte[] command = EcuCommandBuilder.setHydraulicFeatherSpeed(hydraulicFeatherSpeed);
        udpClientController.send(command);
    }

    /**
     * Both floats are forwarded without range checks and sent as raw 4-byte IEEE 754 values.
     */
    public void calibrateHectares(float hectareFactor, float hectareCounter) {
        byte[] command = EcuCommandBuilder.calibrateHectares(hectareFactor, hectareCounter);
        udpClientController.send(command);
    }

    public void manualImplementRaise() {
        byte[] command = EcuCommandBuilder.manualImplementRaise();
        udpClientController.send(command);
    }

    public void manualImplementLower() {
        byte[] command = EcuCommandBuilder.manualImplementLower();
        udpClientController.send(command);
    }

    /**
     * Sent as given, with no clamping on this path.
     */
    public void setManualTargetDepthMm(int depthMm) {
        byte[] command = EcuCommandBuilder.setManualTargetDepthMm(depthMm);
        udpClientController.send(command);
    }

    public void manualMoveToTargetDepth() {
        byte[] command = EcuCommandBuilder.manualMoveToTargetDepth();
        udpClientController.send(command);
    }

    public void stopManualTests() {
        byte[] command = EcuCommandBuilder.stopManualTests();
        udpClientController.send(command);
    }

    /**
     * Clamped to 0..15 m, then converted to centimetres and rounded, so 20 m is sent as the
     * converted value of 15 m.
     */
    public void setCoverageTurnOnDistanceInMetres(double coverageTurnOnDistanceInMetres) {
        // limit range
        coverageTurnOnDistanceInMetres = EcuDataRangeLimiter.limitCoverageTurnOnDistanceInMetres(coverageTurnOnDistanceInMetres);

        // convert to centimetres, round to int
        int coverageTurnOnDistanceInCm = (int)Math.round(new UnitConverter().convertDistance(coverageTurnOnDistanceInMetres, UnitConverter.DistanceUnit.METRES, UnitConverter.DistanceUnit.CENTIMETRES));

        // build command, send it
        byte[] command = EcuCommandBuilder.setCoverageTurnOnDistanceInCm(coverageTurnOnDistanceInCm);
        udpClientController.send(command);
    }

    /**
     * Follows the same path as the turn-on distance, with its own 0..15 m bounds and command 0x35.
     */
    public void setCoverageTurnOffDistanceInMetres(double coverageTurnOffDistanceInMetres) {
        // limit range
        coverageTurnOffDistanceInMetres = EcuDataRangeLimiter.limitCoverageTurnOffDistanceInMetres(coverageTurnOffDistanceInMetres);

        // convert to centimetres, round to int
        int coverageTurnOffDistanceInCm = (int)Math.round(new UnitConverter().convertDistance(coverageTurnOffDistanceInMetres, UnitConverter.DistanceUnit.METRES, UnitConverter.DistanceUnit.CENTIMETRES));

        // build command, send it
        byte[] command = EcuCommandBuilder.setCoverageTurnOffDistanceInCm(coverageTurnOffDistanceInCm);
        udpClientController.send(command);
    }

    /**
     * A null name throws inside the builder before anything is sent. Names longer than 31 UTF-8
     * bytes are truncated in the frame.
     */
    public void setNetworkName(String networkName) {
        byte[] command = EcuCommandBuilder.setNetworkName(networkName);
        udpClientController.send(command);
    }

    /**
     * This setter and the next two send the value as given, with no clamping on these paths.
     */
    public void setMaxWheelSlipAsPercent(int maxWheelSlipAsPercent) {
        byte[] command = EcuCommandBuilder.setMaxWheelSlipAsPercent(maxWheelSlipAsPercent);
        udpClientController.send(command);
    }

    public void setMaxEngineLoadAsPercent(int maxEngineLoadAsPercent) {
        byte[] command = EcuCommandBuilder.setMaxEngineLoadAsPercent(maxEngineLoadAsPercent);
        udpClientController.send(command);
    }

    public void setOverloadHydSpeed(int overloadHydSpeed) {
        byte[] command = EcuCommandBuilder.setOverloadHydSpeed(overloadHydSpeed);
        udpClientController.send(command);
    }

    public void toggleEngineLoadControlEnabled() {
        byte[] command = EcuCommandBuilder.toggleEngineLoadControlEnabled();
        udpClientController.send(command);
    }

    public void toggleWheelSlipControlEnabled() {
        byte[] command = EcuCommandBuilder.toggleWheelSlipControlEnabled();
        udpClientController.send(command);
    }

    public void setIsoLoadPgn() {
        byte[] command = EcuCommandBuilder.setIsoLoadPgn();
        udpClientController.send(command);
    }

    public void setIsoSlipPgn() {
        byte[] command = EcuCommandBuilder.setIsoSlipPgn();
        udpClientController.send(command);
    }

    /**
     * The int is autoboxed to a non-null Integer, so this path always uses command 0xC8 and never
     * the 0xD2 null-depth variant.
     */
    public void setWorkTargetDepth(int depthMm, boolean shouldShutoff) {
        byte[] command = EcuCommandBuilder.setWorkTargetDepth(depthMm, shouldShutoff);
        udpClientController.send(command);
    }

    public void setHeadlandHeightCal() {
        byte[] command = EcuCommandBuilder.setHeadlandHeightCal();
        udpClientController.send(command);
    }

    public void setDepthCalZero() {
        byte[] command = EcuCommandBuilder.setDepthCalZero();
        udpClientController.send(command);
    }

    /**
     * Clamped to 100..3000 mm before sending with command 0x2A, so 50 becomes 100.
     */
    public void setDepthCalibrationMaxDepthInMm(int depthCalibrationMaxDepthInMm) {
        // limit range
        depthCalibrationMaxDepthInMm = EcuDataRangeLimiter.limitDepthCalibrationMaxDepthInMm(depthCalibrationMaxDepthInMm);

        // build command, send it
        byte[] command = EcuCommandBuilder.setDepthCalDownMm(depthCalibrationMaxDepthInMm);
        udpClientController.send(command);
    }

    public void swapHydFlowDirection() {
        byte[] command = EcuCommandBuilder.swapHydFlowDirection();
        udpClientController.send(command);
    }

    /**
     * Clamped to 1..100 m before conversion, so 0.5 m is sent as the converted value of 1 m,
     * rounded to an int.
     */
    public void setSwathWidthInMetres(double swathWidthInMetres) {
        // limit range
        swathWidthInMetres = EcuDataRangeLimiter.limitSwathWidthInMetres(swathWidthInMetres);

        // convert to millimetres, round to int
        int swathWidthInMm = (int)Math.round(new UnitConverter().convertDistance(swathWidthInMetres, UnitConverter.DistanceUnit.METRES, UnitConverter.DistanceUnit.MILLIMETRES));

        // build command, send it
        byte[] command = EcuCommandBuilder.setSwathWidthMm(swathWidthInMm);
        udpClientController.send(command);
    }

    public void resetHydraulicSettings() {
        byte[] command = EcuCommandBuilder.resetHydraulicSettings();
        udpClientController.send(command);
    }
}
