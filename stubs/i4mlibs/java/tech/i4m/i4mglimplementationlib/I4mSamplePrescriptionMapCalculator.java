// Stand-in for the maker's i4mglimplementationlib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mglimplementationlib;

import java.util.ArrayList;
import java.util.List;

import tech.i4m.i4mstandardlib.I4mGeoCoordinate;
import tech.i4m.i4mstandardlib.I4mPrescriptionMap;
import tech.i4m.i4mstandardlib.I4mPrescriptionMapZone;

public class I4mSamplePrescriptionMapCalculator {
    /** Squares of 60, 180, 300, 420 m centred on origin; each ring holes out the previous square; values 150/250. */
    public static I4mPrescriptionMap calculate(I4mGeoCoordinate origin) {
        double[] widths = {60, 180, 300, 420};
        List<I4mPrescriptionMapZone> zones = new ArrayList<>();
        ArrayList<I4mGeoCoordinate> previous = null;
        for (int i = 0; i < widths.length; i++) {
            double toCorner = Math.hypot(widths[i] / 2, widths[i] / 2);
            ArrayList<I4mGeoCoordinate> square = new ArrayList<>();
            for (double bearing : new double[]{-45, 45, 135, -135}) {
                square.add(origin.destinationCoordinate(toCorner, bearing));
            }
            ArrayList<ArrayList<I4mGeoCoordinate>> holes = new ArrayList<>();
            if (previous != null) {
                holes.add(previous);
            }
            zones.add(new I4mPrescriptionMapZone(square, holes, i % 2 == 0 ? 150 : 250));
            previous = square;
        }
        return new I4mPrescriptionMap(zones);
    }
}
