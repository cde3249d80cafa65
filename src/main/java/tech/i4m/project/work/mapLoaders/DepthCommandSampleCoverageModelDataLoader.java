/*
 * Supplies coverage model data produced by the library's sample generator instead of stored job
 * data; it holds no state and takes no constructor arguments.
 */
package tech.i4m.project.work.mapLoaders;

import tech.i4m.i4mglimplementationlib.I4mCoverageModelData;
import tech.i4m.i4mglimplementationlib.I4mCoverageModelLoader;
import tech.i4m.i4mglimplementationlib.I4mSampleCoverageModelDataFactory;

public class DepthCommandSampleCoverageModelDataLoader implements I4mCoverageModelLoader {

    @Override
    public I4mCoverageModelData loadCoverageModelData() {
        return I4mSampleCoverageModelDataFactory.generateSampleCoverageModelData();
    }
}
