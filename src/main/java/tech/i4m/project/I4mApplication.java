package tech.i4m.project;

import android.app.Application;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import tech.i4m.project.ecu.EcuComsController;
import tech.i4m.project.ecu.EcuComsModeController;
import tech.i4m.project.udp.UdpClient;
import tech.i4m.project.udp.UdpClientController;
import tech.i4m.project.udp.UdpRxHandler;
import tech.i4m.project.udp.UdpServer;

/**
 * Holds the app-wide ECU link: one scheduled executor, the UDP client and its heartbeat, and the
 * UDP server with its rx handler. Both are started when the app starts.
 */
public class I4mApplication extends Application {
    private ScheduledExecutorService scheduledExecutorService;
    private UdpClientController udpClientController;
    private UdpServer udpServer;

    @Override
    public void onCreate() {
        super.onCreate();
        // The server's receive loop holds one thread for as long as it runs.
        scheduledExecutorService = Executors.newScheduledThreadPool(4);

        UdpClient udpClient = new UdpClient(scheduledExecutorService);
        udpClientController = new UdpClientController(scheduledExecutorService, udpClient);
        EcuComsModeController ecuComsModeController =
                new EcuComsModeController(new EcuComsController(udpClientController));
        udpServer = new UdpServer(scheduledExecutorService);
        udpServer.setRxHandler(new UdpRxHandler(ecuComsModeController));

        udpServer.start();
        udpClientController.startHeartbeat();
    }

    /** Android never calls this on a device; a test host does, so the port is freed for the next app. */
    @Override
    public void onTerminate() {
        udpClientController.stopHeartbeat();
        udpServer.stop();
        scheduledExecutorService.shutdownNow();
        super.onTerminate();
    }

    public ScheduledExecutorService getScheduledExecutorService() {
        return scheduledExecutorService;
    }

    public UdpClientController getUdpClientController() {
        return udpClientController;
    }

    public UdpServer getUdpServer() {
        return udpServer;
    }
}
