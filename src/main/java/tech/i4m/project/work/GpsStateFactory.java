/*
 * Maps the GPS flags to a state: not connected takes priority over validity, and connected but
 * invalid gives LOADING.
 */
package tech.i4m.project.work;

public class GpsStateFactory {

    public static GpsState create(boolean isGpsConnected, boolean isGpsValid) {

        if (!isGpsConnected) {
            return GpsState.NOT_CONNECTED;
        } else if (!isGpsValid) {
            return GpsState.LOADING;
        }

        return GpsState.OK;
    }

}
