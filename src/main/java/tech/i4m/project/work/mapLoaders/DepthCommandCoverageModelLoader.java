/*
 * Supplies the current job's coverage model data. Each load call builds a fresh map files catalog
 * from the Android context and returns that catalog's job coverage data, so nothing is cached
 * between calls.
 */
package tech.i4m.project.work.mapLoaders;

import android.content.Context;

import tech.i4m.i4mglimplementationlib.I4mCoverageModelData;
import tech.i4m.i4mglimplementationlib.I4mCoverageModelLoader;
import tech.i4m.project.file.MapFilesCatalog;
import tech.i4m.project.file.MapFilesCatalogFactory;

public class DepthCommandCoverageModelLoader implements I4mCoverageModelLoader {

    private final Context context;

    public DepthCommandCoverageModelLoader(Context context) {
        this.context = context;
    }

    @Override
    public I4mCoverageModelData loadCoverageModelData() {
        MapFilesCatalog mapFilesCatalog = MapFilesCatalogFactory.fromJobWorkMode(context);
        return mapFilesCatalog.getJobMapGraphicsCoverageData();
    }
}
