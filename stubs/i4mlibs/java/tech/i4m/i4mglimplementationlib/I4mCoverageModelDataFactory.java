// Stand-in for the maker's i4mglimplementationlib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mglimplementationlib;

import tech.i4m.i4mstandardlib.I4mGeoCoordinate;

public class I4mCoverageModelDataFactory {
    /** A model with no coverage whose local grid is centred on origin. */
    public static I4mCoverageModelData emptyCoverageModelDataFrom(I4mGeoCoordinate origin) {
        return new I4mCoverageModelData(origin);
    }
}
