package tech.i4m.project;

import android.os.Bundle;

import tech.i4m.project.comsView.ComsActivity;
import tech.i4m.project.ecu.EcuComsMode;
import tech.i4m.project.ecu.EcuComsModeController;
import tech.i4m.project.ecu.EcuSettingsData;
import tech.i4m.project.udp.UdpRxHandler;
import tech.i4m.project.utils.I4mObservable;
import tech.i4m.project.utils.I4mObserver;

/**
 * Receives ECU settings data only while resumed. On every resume it also switches the ECU coms
 * mode to SETTINGS; nothing here switches it back on pause.
 */
public abstract class SettingsActivity extends ComsActivity {
    /**
     * One observer instance is kept in a field so that removeObserver in onPause removes the same
     * object that onResume added. Data arrives on the UDP thread and is handed on on the UI thread.
     */
    private final I4mObserver<EcuSettingsData> ecuSettingsDataObserver = (object, ecuSettingsData) -> {
        if (ecuSettingsData != null) {
            runOnUiThread(() -> onEcuSettingsDataUpdated(ecuSettingsData));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UdpRxHandler udpRxHandler = ((I4mApplication) getApplication()).getUdpServer().getRxHandler();
        I4mObservable<EcuSettingsData> ecuSettingsDataObservable = udpRxHandler.getEcuSettingsDataObservable();
        ecuSettingsDataObservable.addObserver(ecuSettingsDataObserver);

        EcuComsModeController ecuComsModeController = udpRxHandler.getEcuComsModeController();
        ecuComsModeController.setComsMode(EcuComsMode.SETTINGS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UdpRxHandler udpRxHandler = ((I4mApplication) getApplication()).getUdpServer().getRxHandler();
        udpRxHandler.getEcuSettingsDataObservable().removeObserver(ecuSettingsDataObserver);
    }

    /**
     * Receives each non-null ECU settings update on the UI thread.
     */
    public abstract void onEcuSettingsDataUpdated(EcuSettingsData ecuSettingsData);
}
