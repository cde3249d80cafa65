// Stand-in for the maker's i4mglimplementationlib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mglimplementationlib;

import tech.i4m.i4mstandardlib.I4mGeoCoordinate;

public class I4mSampleCoverageModelDataFactory {
    /** Origin of the sample: an arbitrary field-like spot. */
    public static final I4mGeoCoordinate SAMPLE_ORIGIN = new I4mGeoCoordinate(52.0, -1.0);

    /** Six north-south passes, 12 m wide and 200 m long, side by side east of the origin (about 1.44 ha). */
    public static I4mCoverageModelData generateSampleCoverageModelData() {
        I4mCoverageModelData data = new I4mCoverageModelData(SAMPLE_ORIGIN);
        for (int pass = 0; pass < 6; pass++) {
            double west = pass * 12.0, east = west + 12.0;
            data.addPolygon(new double[]{west, east, east, west}, new double[]{0, 0, 200, 200});
        }
        return data;
    }
}
