/*
 * Builds an EcuComsController around the UDP client held by the application object. The cast
 * throws ClassCastException if the application context is not an I4mApplication.
 */
package tech.i4m.project.ecu;

import android.content.Context;

import tech.i4m.project.I4mApplication;
import tech.i4m.project.udp.UdpClientController;

public class EcuComsControllerFactory {
    public static EcuComsController create(Context context) {
        I4mApplication i4mApplication = (I4mApplication)context.getApplicationContext();
        UdpClientController udpClientController = i4mApplication.getUdpClientController();
        return new EcuComsController(udpClientController);
    }
}
