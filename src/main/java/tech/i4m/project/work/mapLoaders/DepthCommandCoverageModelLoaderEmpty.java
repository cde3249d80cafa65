/*
 * Supplies empty coverage model data anchored at the geographic origin passed to the constructor.
 * Each load call hands that same stored origin to the library's empty-data factory.
 */
package tech.i4m.project.work.mapLoaders;

import tech.i4m.i4mglimplementationlib.I4mCoverageModelData;
import tech.i4m.i4mglimplementationlib.I4mCoverageModelDataFactory;
import tech.i4m.i4mglimplementationlib.I4mCoverageModelLoader;
import tech.i4m.i4mstandardlib.I4mGeoCoordinate;

public class DepthCommandCoverageModelLoaderEmpty implements I4mCoverageModelLoader {

    private final I4mGeoCoordinate origin;

    public DepthCommandCoverageModelLoaderEmpty(I4mGeoCoordinate origin) {
        this.origin = origin;
    }

    @Override
    public I4mCoverageModelData loadCoverageModelData() {
        return I4mCoverageModelDataFactory.emptyCoverageModelDataFrom(origin);
    }
}
