/*
 * Links a work screen to the ECU work-data stream from the application's UDP server. onResume
 * registers one fixed observer and switches the ECU comms mode to WORK, and onPause removes that
 * same observer. Updates therefore reach onEcuWorkDataUpdated only between those two calls.
 */
package tech.i4m.project.work.activities;

import android.os.Bundle;

import tech.i4m.project.I4mApplication;
import tech.i4m.project.comsView.ComsActivity;
import tech.i4m.project.ecu.EcuComsMode;
import tech.i4m.project.ecu.EcuComsModeController;
import tech.i4m.project.ecu.EcuWorkData;
import tech.i4m.project.udp.UdpRxHandler;
import tech.i4m.project.udp.UdpServer;
import tech.i4m.project.utils.I4mObservable;
import tech.i4m.project.utils.I4mObserver;

public abstract class WorkDataActivity extends ComsActivity {
    /**
     * A single final instance, so the object removed in onPause is the same one added in onResume;
     * the observable argument is ignored.
     */
    private final I4mObserver<EcuWorkData> ecuWorkDataObserver = (object, ecuWorkData) -> onEcuWorkDataUpdated(ecuWorkData);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        I4mApplication i4mApplication = (I4mApplication) getApplication();
        UdpServer udpServer = i4mApplication.getUdpServer();
        UdpRxHandler udpRxHandler = udpServer.getRxHandler();
        I4mObservable<EcuWorkData> ecuWorkDataObservable = udpRxHandler.getEcuWorkDataObservable();
        ecuWorkDataObservable.addObserver(ecuWorkDataObserver);

        EcuComsModeController ecuComsModeController = udpRxHandler.getEcuComsModeController();
        // Set to WORK on every resume; onPause leaves the mode unchanged.
        ecuComsModeController.setComsMode(EcuComsMode.WORK);
    }

    @Override
    protected void onPause() {
        super.onPause();
        I4mApplication i4mApplication = (I4mApplication) getApplication();
        UdpServer udpServer = i4mApplication.getUdpServer();
        UdpRxHandler udpRxHandler = udpServer.getRxHandler();
        I4mObservable<EcuWorkData> ecuWorkDataObservable = udpRxHandler.getEcuWorkDataObservable();
        ecuWorkDataObservable.removeObserver(ecuWorkDataObserver);
    }

    /**
     * Implementations here return early on null data.
     */
    public abstract void onEcuWorkDataUpdated(EcuWorkData ecuWorkData);
}
