/*
 * Decodes each datagram the UdpServer receives and publishes the result through observables. The
 * message type is read from the buffer first. Work and settings messages are parsed into
 * EcuWorkData or EcuSettingsData, published, and then reported to the EcuComsModeController. Other
 * types only update the occupied flag. Observers subscribe through the getters.
 */
package tech.i4m.project.udp;

import tech.i4m.project.ecu.EcuComsModeController;
import tech.i4m.project.ecu.EcuRxMessageType;
import tech.i4m.project.ecu.EcuRxMessageTypeFactory;
import tech.i4m.project.ecu.EcuSettingsData;
import tech.i4m.project.ecu.EcuSettingsDataFactory;
import tech.i4m.project.ecu.EcuWorkData;
import tech.i4m.project.ecu.EcuWorkDataFactory;
import tech.i4m.project.utils.I4mObservable;

public class UdpRxHandler {
    private final EcuComsModeController ecuComsModeController;
    private final I4mObservable<EcuWorkData> ecuWorkDataObservable = new I4mObservable<>();
    private final I4mObservable<EcuSettingsData> ecuSettingsDataObservable = new I4mObservable<>();
    private final I4mObservable<Boolean> ecuOccupiedObservable = new I4mObservable<>();

    public UdpRxHandler(EcuComsModeController ecuComsModeController) {
        this.ecuComsModeController = ecuComsModeController;
    }

    public EcuComsModeController getEcuComsModeController() {
        return ecuComsModeController;
    }

    public I4mObservable<EcuWorkData> getEcuWorkDataObservable() {
        return ecuWorkDataObservable;
    }

    public I4mObservable<EcuSettingsData> getEcuSettingsDataObservable() {
        return ecuSettingsDataObservable;
    }

    public I4mObservable<Boolean> getEcuOccupiedObservable() {
        return ecuOccupiedObservable;
    }

    /**
     * The occupied flag is set on every message, so any message of another type publishes false.
     * An ECU_OCCUPIED message publishes true and then falls to the default case.
     */
    public void handleUdpMessage(byte[] buffer, int length) {
        EcuRxMessageType ecuRxMessageType = EcuRxMessageTypeFactory.fromUdpMessage(buffer);
        ecuOccupiedObservable.setValue(ecuRxMessageType == EcuRxMessageType.ECU_OCCUPIED);
        switch (ecuRxMessageType) {
            // The new value is set on the observable before the mode controller is told a work
            // message arrived.
            case WORK_DATA:
                EcuWorkData ecuWorkData = EcuWorkDataFactory.from(buffer);
                ecuWorkDataObservable.setValue(ecuWorkData);
                ecuComsModeController.onEcuWorkMessageReceived();
                break;
            // Handled the same way as work data, but through the settings factory, observable and
            // callback.
            case SETTINGS_DATA:
                EcuSettingsData ecuSettingsData = EcuSettingsDataFactory.from(buffer);
                ecuSettingsDataObservable.setValue(ecuSettingsData);
                ecuComsModeController.onEcuSettingsMessageReceived();
                break;
            default:
                break;
        }
    }
}
