/*
 * Keeps the mode the app wants the ECU in and sends that request at construction, starting with
 * SETTINGS. Each incoming work or settings message either confirms the target or, when it shows
 * the other mode, triggers the mode command again. The request is therefore repeated until the
 * messages match.
 */
package tech.i4m.project.ecu;

public class EcuComsModeController {
    private final EcuComsController ecuComsController;
    private EcuComsMode targetComsMode = EcuComsMode.SETTINGS;

    public EcuComsModeController(EcuComsController ecuComsController) {
        this.ecuComsController = ecuComsController;
        ecuComsController.setEcuComsMode(targetComsMode);
    }

    public void setComsMode(EcuComsMode comsMode) {
        targetComsMode = comsMode;
        ecuComsController.setEcuComsMode(targetComsMode);
    }

    public void onEcuWorkMessageReceived() {
        if (targetComsMode != EcuComsMode.WORK) {
            ecuComsController.setEcuComsMode(targetComsMode);
        }
    }

    public void onEcuSettingsMessageReceived() {
        if (targetComsMode != EcuComsMode.SETTINGS) {
            ecuComsController.setEcuComsMode(targetComsMode);
        }
    }
}
