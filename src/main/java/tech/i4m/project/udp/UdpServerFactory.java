/*
 * Returns the UdpServer provided by I4mApplication, reached through the application context, so
 * every caller gets whatever instance the application holds.
 */
package tech.i4m.project.udp;

import android.content.Context;

import tech.i4m.project.I4mApplication;

public class UdpServerFactory {
    public static UdpServer create(Context context) {
        I4mApplication i4mApplication = (I4mApplication) context.getApplicationContext();
        return i4mApplication.getUdpServer();
    }
}
