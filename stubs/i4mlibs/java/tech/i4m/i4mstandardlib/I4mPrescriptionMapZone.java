// Stand-in for the maker's i4mstandardlib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mstandardlib;

import java.util.ArrayList;
import java.util.List;

/** A polygon (perimeter ring, optional hole rings) with one control value. Rings may be open or closed. */
public class I4mPrescriptionMapZone {
    private final ArrayList<I4mGeoCoordinate> perimeter;
    private final ArrayList<ArrayList<I4mGeoCoordinate>> holes;
    private final double controlValue;

    public I4mPrescriptionMapZone(ArrayList<I4mGeoCoordinate> perimeter, double controlValue) {
        this(perimeter, null, controlValue);
    }

    public I4mPrescriptionMapZone(ArrayList<I4mGeoCoordinate> perimeter, ArrayList<ArrayList<I4mGeoCoordinate>> holes, double controlValue) {
        this.perimeter = perimeter;
        this.holes = holes == null ? new ArrayList<>() : holes;
        this.controlValue = controlValue;
    }

    public ArrayList<I4mGeoCoordinate> getPerimeter() { return perimeter; }

    public double getControlValue() { return controlValue; }

    /** Inside the perimeter and outside every hole (even-odd rule on longitude/latitude as plane coordinates). */
    public boolean contains(I4mGeoCoordinate point) {
        if (!ringContains(perimeter, point)) {
            return false;
        }
        for (List<I4mGeoCoordinate> hole : holes) {
            if (ringContains(hole, point)) {
                return false;
            }
        }
        return true;
    }

    static boolean ringContains(List<I4mGeoCoordinate> ring, I4mGeoCoordinate point) {
        double x = point.getLongitude(), y = point.getLatitude();
        boolean inside = false;
        int n = ring.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = ring.get(i).getLongitude(), yi = ring.get(i).getLatitude();
            double xj = ring.get(j).getLongitude(), yj = ring.get(j).getLatitude();
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
