/*
 * Builds a synthetic prescription map around the origin given at construction, recomputing it on
 * every load call. The zones come from a fixed table and all share that origin as their centre.
 * Each zone's predecessor is cut out as a hole, which makes them nested rings that do not overlap.
 */
package tech.i4m.project.work.mapLoaders;

import java.util.ArrayList;
import java.util.List;

import tech.i4m.i4mglimplementationlib.I4mPrescriptionMapLoader;
import tech.i4m.i4mstandardlib.I4mGeoCoordinate;
import tech.i4m.i4mstandardlib.I4mPrescriptionMap;
import tech.i4m.i4mstandardlib.I4mPrescriptionMapZone;

public class DepthCommandSamplePrescriptionMapLoader implements I4mPrescriptionMapLoader {

    private final I4mGeoCoordinate origin;

    public DepthCommandSamplePrescriptionMapLoader(I4mGeoCoordinate origin) {
        this.origin = origin;
    }

    @Override
    public I4mPrescriptionMap loadPrescriptionMap() {
        return calculateSamplePrescriptionMap(origin);
    }

    /**
     * Generates a sample prescription map of 6 concentric square zones of increasing width centred on an origin,
     * each zone after the first having the previous zone's perimeter as a hole
     */
    private I4mPrescriptionMap calculateSamplePrescriptionMap(I4mGeoCoordinate origin) {
        List<I4mPrescriptionMapZone> zones = new ArrayList<>();
        // Each row is {width in metres, control value}. Widths grow by 100 m, so each ring is 50 m
        // wide on every side. The values alternate between 200 and 400, so neighbouring rings
        // always differ.
        double[][] widthsAndControlValues = {{50, 200}, {150, 400}, {250, 200}, {350, 400}, {450, 200}, {550, 400}};
        for (double[] widthAndControlValue : widthsAndControlValues) {
            double width = widthAndControlValue[0];
            double controlValue = widthAndControlValue[1];
            // Only the immediately preceding zone's outer perimeter becomes the hole, not that
            // zone's own holes. The first zone has nothing inside it and is built with a null
            // holes list.
            if (!zones.isEmpty()) {
                int lastIndex = zones.size() - 1;
                I4mPrescriptionMapZone previousZone = zones.get(lastIndex);
                ArrayList<I4mGeoCoordinate> previousZonePerimeter = previousZone.getPerimeter();
                ArrayList<ArrayList<I4mGeoCoordinate>> holes = new ArrayList<>();
                holes.add(previousZonePerimeter);
                I4mPrescriptionMapZone zone = calculateZone(origin, width,  controlValue, holes);
                zones.add(zone);
            } else {
                I4mPrescriptionMapZone zone = calculateZone(origin,  width, controlValue, null);
                zones.add(zone);
            }
        }
        return new I4mPrescriptionMap(zones);
    }

    /**
     * Generates a zone with a given origin, size and hole (if any)
     */
    private I4mPrescriptionMapZone calculateZone(I4mGeoCoordinate origin, double widthInMetres, double controlValue, ArrayList<ArrayList<I4mGeoCoordinate>> holes) {
        double halfWidth = (widthInMetres / 2);
        double halfHeight = halfWidth;

        // The corners lie on the diagonals, so their distance from the centre is halfWidth times
        // root two; for the 50 m zone that is 25 × 1.414 ≈ 35.36 m.
        double hypotenuseInMetres = Math.hypot(halfWidth, halfHeight);

        I4mGeoCoordinate topLeft = origin.destinationCoordinate(hypotenuseInMetres, -45);
        I4mGeoCoordinate topRight = origin.destinationCoordinate(hypotenuseInMetres, 45);
        I4mGeoCoordinate bottomLeft = origin.destinationCoordinate(hypotenuseInMetres, -135);
        I4mGeoCoordinate bottomRight = origin.destinationCoordinate(hypotenuseInMetres, 135);

        // The corner bearings step by 90 degrees (-45, 45, 135, -135) and are appended in that
        // order, so the perimeter runs around the square rather than across it.
        ArrayList<I4mGeoCoordinate> perimeter = new ArrayList<>();
        perimeter.add(topLeft);
        perimeter.add(topRight);
        perimeter.add(bottomRight);
        perimeter.add(bottomLeft);

        if (holes != null) {
            return new I4mPrescriptionMapZone(perimeter, holes, controlValue);
        } else {
            return new I4mPrescriptionMapZone(perimeter, controlValue);
        }
    }
}
