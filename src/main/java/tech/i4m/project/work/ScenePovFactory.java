/*
 * Chooses the graphics point of view for the work screen from the user's north-up or machine-up
 * preference. create picks the starting view. toggleScenePov cycles from 2D to 3D and back to 2D,
 * passing through MAP after 3D only while master is off. isPov2D picks out the two overhead views.
 */
package tech.i4m.project.work;

import tech.i4m.i4mgraphicslib.I4mGLPov;

public class ScenePovFactory {

    public static I4mGLPov toggleScenePov(boolean userPrefersNorthUp, I4mGLPov currentPov, boolean isMasterOn) {
        if (userPrefersNorthUp) {
            return toggleUserPrefersNorthUp(currentPov, isMasterOn);
        } else {
            return toggleUserPrefersMachineUp(currentPov, isMasterOn);
        }
    }

    private static I4mGLPov toggleUserPrefersNorthUp(I4mGLPov currentPov, boolean isMasterOn) {
        switch (currentPov) {
            case NORTH_UP_2D:
                return I4mGLPov.NORTH_UP_3D;
            case NORTH_UP_3D:
                if (isMasterOn) {
                    return I4mGLPov.NORTH_UP_2D;
                } else {
                    return I4mGLPov.MAP;
                }
            // Any other view, including MAP or a view of the other orientation, goes to 2D, so a
            // change of preference lands on that orientation's 2D view.
            default:
                return I4mGLPov.NORTH_UP_2D;
        }
    }

    private static I4mGLPov toggleUserPrefersMachineUp(I4mGLPov currentPov, boolean isMasterOn) {
        switch (currentPov) {
            case MACHINE_UP_2D:
                return I4mGLPov.MACHINE_UP_3D;
            case MACHINE_UP_3D:
                if (isMasterOn) {
                    return I4mGLPov.MACHINE_UP_2D;
                } else {
                    return I4mGLPov.MAP;
                }
            default:
                return I4mGLPov.MACHINE_UP_2D;
        }
    }

    public static I4mGLPov create(boolean userPrefersNorthUp, boolean userPrefers2D) {
        if (userPrefersNorthUp && userPrefers2D) {
            return I4mGLPov.NORTH_UP_2D;
        } else if (userPrefersNorthUp && !userPrefers2D) {
            return I4mGLPov.NORTH_UP_3D;
        } else if (!userPrefersNorthUp && userPrefers2D) {
            return I4mGLPov.MACHINE_UP_2D;
        } else {
            return I4mGLPov.MACHINE_UP_3D;
        }
    }

    /**
     * Only the two 2D views count; MAP and both 3D views return false.
     */
    public static boolean isPov2D(I4mGLPov pov) {
        return pov == I4mGLPov.MACHINE_UP_2D || pov == I4mGLPov.NORTH_UP_2D;
    }

}
