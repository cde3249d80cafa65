// Stand-in for the maker's i4mstandardlib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mstandardlib;

/** One section of the implement's swath: its width in metres and whether it is covering ground. */
public class I4mCoverageLane {
    private final double widthMetres;
    private final boolean on;

    public I4mCoverageLane(double widthMetres, boolean isOn) {
        this.widthMetres = widthMetres;
        this.on = isOn;
    }

    public double getWidthMetres() { return widthMetres; }

    public boolean isOn() { return on; }
}
