// Stand-in for the maker's i4mstandardlib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mstandardlib;

import java.util.ArrayList;
import java.util.List;

/** A list of zones. Where zones overlap, the first zone in the list wins. */
public class I4mPrescriptionMap {
    private final List<I4mPrescriptionMapZone> zones;

    public I4mPrescriptionMap(List<I4mPrescriptionMapZone> zones) {
        this.zones = new ArrayList<>(zones);
    }

    public List<I4mPrescriptionMapZone> getZones() { return zones; }

    /** The control value of the first zone containing point, or Double.NaN when no zone contains it. */
    public double getControlValueAt(I4mGeoCoordinate point) {
        for (I4mPrescriptionMapZone zone : zones) {
            if (zone.contains(point)) {
                return zone.getControlValue();
            }
        }
        return Double.NaN;
    }

    /** {minLat, minLon, maxLat, maxLon} over all perimeters, or null when there are no points. */
    public double[] getBoundingBox() {
        double[] box = null;
        for (I4mPrescriptionMapZone zone : zones) {
            for (I4mGeoCoordinate c : zone.getPerimeter()) {
                if (box == null) {
                    box = new double[]{c.getLatitude(), c.getLongitude(), c.getLatitude(), c.getLongitude()};
                }
                box[0] = Math.min(box[0], c.getLatitude());
                box[1] = Math.min(box[1], c.getLongitude());
                box[2] = Math.max(box[2], c.getLatitude());
                box[3] = Math.max(box[3], c.getLongitude());
            }
        }
        return box;
    }
}
