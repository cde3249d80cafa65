// Stand-in for the maker's i4mglimplementationlib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mglimplementationlib;

import tech.i4m.i4mstandardlib.I4mGeoCoordinate;
import tech.i4m.i4mstandardlib.I4mMachine;
import tech.i4m.i4mstandardlib.I4mPrescriptionMap;

/**
 * Coverage plus a prescription map. A map loader that throws or returns null leaves the scene without a map.
 * Taps: with a machine known, the view shows VIEW_HEIGHT_METRES of ground (north up) centred on the machine's GPS
 * position; with none yet (demo screens), it shows the map's bounding box. The listener hears the value of the zone
 * under the tap; a tap outside every zone reports nothing.
 */
public class I4mGLSceneVariableRate extends I4mGLSceneStandard {
    public static final double VIEW_HEIGHT_METRES = 100.0;

    private final I4mPrescriptionMap map;
    private final I4mControlValueTapEventListener tapListener;

    public I4mGLSceneVariableRate(I4mPrescriptionMapLoader mapLoader, I4mCoverageModelLoader coverageModelLoader,
                                  I4mControlValueTapEventListener tapListener) {
        super(coverageModelLoader);
        I4mPrescriptionMap loaded = null;
        if (mapLoader != null) {
            try {
                loaded = mapLoader.loadPrescriptionMap();
            } catch (Exception e) {
                loaded = null;
            }
        }
        this.map = loaded;
        this.tapListener = tapListener;
    }

    /** No coverage loader: the coverage model starts empty at the first machine location. */
    public I4mGLSceneVariableRate(I4mPrescriptionMapLoader mapLoader, I4mControlValueTapEventListener tapListener) {
        this(mapLoader, null, tapListener);
    }

    /** The map's value at the implement's position; 0 with no map, no machine yet, or outside every zone. */
    public double getControlValue() {
        I4mMachine machine = getMachine();
        if (map == null || machine == null) {
            return 0;
        }
        double value = map.getControlValueAt(implementPosition(machine));
        return Double.isNaN(value) ? 0 : value;
    }

    @Override
    public void onTap(double xFraction, double yFraction, double widthOverHeight) {
        if (map == null || tapListener == null) {
            return;
        }
        I4mGeoCoordinate point = tapToCoordinate(xFraction, yFraction, widthOverHeight);
        if (point == null) {
            return;
        }
        double value = map.getControlValueAt(point);
        if (!Double.isNaN(value)) {
            tapListener.onControlValueTapEvent(value);
        }
    }

    private I4mGeoCoordinate tapToCoordinate(double xFraction, double yFraction, double widthOverHeight) {
        I4mMachine machine = getMachine();
        if (machine != null) {
            double east = (xFraction - 0.5) * VIEW_HEIGHT_METRES * widthOverHeight;
            double north = (0.5 - yFraction) * VIEW_HEIGHT_METRES;
            return machine.getLocation().destinationCoordinate(Math.hypot(east, north), Math.toDegrees(Math.atan2(east, north)));
        }
        double[] box = map.getBoundingBox();
        if (box == null) {
            return null;
        }
        return new I4mGeoCoordinate(box[2] - yFraction * (box[2] - box[0]), box[1] + xFraction * (box[3] - box[1]));
    }
}
