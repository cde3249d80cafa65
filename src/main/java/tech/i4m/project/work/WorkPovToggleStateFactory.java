/*
 * Maps the current scene view and master state to a toggle state: 2D views count as overhead and
 * 3D views as perspective, and the map is enabled only while master is off.
 */
package tech.i4m.project.work;

import tech.i4m.i4mgraphicslib.I4mGLPov;

public class WorkPovToggleStateFactory {

    public static WorkPovToggleState create(I4mGLPov scenePov, boolean isMasterOn) {
        switch (scenePov) {
            case NORTH_UP_2D:
            case MACHINE_UP_2D:
                return isMasterOn
                        ? WorkPovToggleState.OVERHEAD_SELECTED_MAP_DISABLED
                        : WorkPovToggleState.OVERHEAD_SELECTED_MAP_ENABLED;
            case NORTH_UP_3D:
            case MACHINE_UP_3D:
                return isMasterOn
                        ? WorkPovToggleState.PERSPECTIVE_SELECTED_MAP_DISABLED
                        : WorkPovToggleState.PERSPECTIVE_SELECTED_MAP_ENABLED;
            case MAP:
                return WorkPovToggleState.MAP_SELECTED;
            // Any view not listed above falls back to overhead with the map enabled.
            default:
                return WorkPovToggleState.OVERHEAD_SELECTED_MAP_ENABLED;
        }
    }

}
