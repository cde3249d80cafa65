// Stand-in for the maker's i4mglimplementationlib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mglimplementationlib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;

import tech.i4m.i4mstandardlib.I4mGeoCoordinate;

/**
 * Covered ground as square cells of CELL_SIZE_METRES on a local east/north metric grid centred on origin
 * (equirectangular projection, good for field-sized areas). Capacity is MAX_CELLS cells (25 ha at 0.5 m);
 * cells past it are dropped. Thread-safe; serialised compactly as the origin and a long[] of cell keys.
 */
public class I4mCoverageModelData implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final double CELL_SIZE_METRES = 0.5;
    public static final int MAX_CELLS = 1_000_000;

    private final I4mGeoCoordinate origin;
    private transient HashSet<Long> cells = new HashSet<>();

    I4mCoverageModelData(I4mGeoCoordinate origin) {
        this.origin = origin;
    }

    public I4mGeoCoordinate getOrigin() { return origin; }

    public synchronized boolean isEmpty() { return cells.isEmpty(); }

    public synchronized int getCoveredCellCount() { return cells.size(); }

    /** 100 when empty, 0 when full. */
    public synchronized double remainingCapacityAsPercent() {
        return 100.0 * Math.max(0, MAX_CELLS - cells.size()) / MAX_CELLS;
    }

    /** {east, north} metres of point from the origin. */
    double[] toLocal(I4mGeoCoordinate point) {
        double metresPerDegree = Math.toRadians(1) * I4mGeoCoordinate.EARTH_RADIUS_METRES;
        double dLon = ((point.getLongitude() - origin.getLongitude() + 540) % 360) - 180;
        return new double[]{dLon * metresPerDegree * Math.cos(Math.toRadians(origin.getLatitude())),
                (point.getLatitude() - origin.getLatitude()) * metresPerDegree};
    }

    private static long key(long ix, long iy) {
        return (ix << 32) | (iy & 0xFFFFFFFFL);
    }

    private static long cellOf(double metres) {
        return (long) Math.floor(metres / CELL_SIZE_METRES);
    }

    public synchronized boolean isCovered(double east, double north) {
        return cells.contains(key(cellOf(east), cellOf(north)));
    }

    /** Adds every cell whose centre lies inside the polygon (local metres, even-odd rule). */
    synchronized void addPolygon(double[] xs, double[] ys) {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < xs.length; i++) {
            minX = Math.min(minX, xs[i]); maxX = Math.max(maxX, xs[i]);
            minY = Math.min(minY, ys[i]); maxY = Math.max(maxY, ys[i]);
        }
        for (long ix = cellOf(minX); ix <= cellOf(maxX); ix++) {
            for (long iy = cellOf(minY); iy <= cellOf(maxY); iy++) {
                if (cells.size() >= MAX_CELLS) {
                    return;
                }
                if (inside(xs, ys, (ix + 0.5) * CELL_SIZE_METRES, (iy + 0.5) * CELL_SIZE_METRES)) {
                    cells.add(key(ix, iy));
                }
            }
        }
    }

    /** Share (0..1) of the cells under the segment from (x1,y1) to (x2,y2) that are covered; 0 for a point. */
    synchronized double coveredFraction(double x1, double y1, double x2, double y2) {
        double length = Math.hypot(x2 - x1, y2 - y1);
        if (length == 0) {
            return 0;
        }
        HashSet<Long> under = new HashSet<>();
        int steps = (int) Math.ceil(length / (CELL_SIZE_METRES / 4));
        for (int s = 0; s <= steps; s++) {
            double t = (double) s / steps;
            under.add(key(cellOf(x1 + t * (x2 - x1)), cellOf(y1 + t * (y2 - y1))));
        }
        int covered = 0;
        for (Long k : under) {
            if (cells.contains(k)) {
                covered++;
            }
        }
        return (double) covered / under.size();
    }

    private static boolean inside(double[] xs, double[] ys, double x, double y) {
        boolean in = false;
        for (int i = 0, j = xs.length - 1; i < xs.length; j = i++) {
            if ((ys[i] > y) != (ys[j] > y) && x < (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
                in = !in;
            }
        }
        return in;
    }

    private synchronized void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        long[] keys = new long[cells.size()];
        int i = 0;
        for (Long k : cells) {
            keys[i++] = k;
        }
        out.writeObject(keys);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        long[] keys = (long[]) in.readObject();
        cells = new HashSet<>(Math.max(16, keys.length * 4 / 3 + 1));
        for (long k : keys) {
            cells.add(k);
        }
    }
}
