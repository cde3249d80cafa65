/*
 * Base for work screens that record coverage without a prescription map. The scene is
 * coverage-only, and its loader depends on whether the manual-rate files catalog holds saved
 * coverage graphics for the job. If it does, a context-based loader is used; otherwise a new,
 * empty model is anchored at an origin read from the intent extras "lat" and "lon". Subclasses
 * still supply the target value.
 */
package tech.i4m.project.work.activities;

import android.os.Bundle;

import tech.i4m.i4mglimplementationlib.I4mCoverageModelData;
import tech.i4m.i4mglimplementationlib.I4mCoverageModelLoader;
import tech.i4m.i4mglimplementationlib.I4mGLSceneCoverageOnly;
import tech.i4m.i4mglimplementationlib.I4mGLSceneStandard;
import tech.i4m.i4mstandardlib.I4mGeoCoordinate;
import tech.i4m.project.file.ManualRateMapFilesCatalog;
import tech.i4m.project.work.mapLoaders.DepthCommandCoverageModelLoader;
import tech.i4m.project.work.mapLoaders.DepthCommandCoverageModelLoaderEmpty;

public abstract class WorkCoverageOnlyActivity extends WorkActivity {
    @Override
    I4mGLSceneStandard generateScene() {
        ManualRateMapFilesCatalog manualRateFilesCatalog = new ManualRateMapFilesCatalog(this);

        // Build the coverage model loader
        I4mCoverageModelData coverageModelData = manualRateFilesCatalog.getJobMapGraphicsCoverageData();
        I4mCoverageModelLoader coverageModelLoader;
        // The saved data is only tested for null here; it is not passed to the loader.
        if (coverageModelData != null) {
            // Create coverage model loader for an existing coverage model (that has files saved that we can load from)
            coverageModelLoader = new DepthCommandCoverageModelLoader(this);
        } else {
            // Create coverage model loader for an entirely new coverage model
            coverageModelLoader = buildNewCoverageModelLoader();
        }

        // Create the scene
        return new I4mGLSceneCoverageOnly(coverageModelLoader);
    }

    /**
     * Throws if there are no extras. Missing keys default to 0, so both coordinates being exactly
     * 0 is rejected too. For example, lat 0 with lon 12.5 passes, because only the pair (0, 0)
     * fails.
     */
    private I4mCoverageModelLoader buildNewCoverageModelLoader() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            throw new RuntimeException("When building a new coverage model loader, we need an origin lat and lon passed in through bundle extras");
        }

        final double originLat = extras.getDouble("lat", 0);
        final double originLon = extras.getDouble("lon", 0);

        if (originLat == 0 && originLon == 0) {
            throw new RuntimeException("When building a new coverage model loader, origin lat and lon should not be 0");
        }

        I4mGeoCoordinate origin = new I4mGeoCoordinate(originLat, originLon);
        return new DepthCommandCoverageModelLoaderEmpty(origin);
    }
}
