package tech.i4m.project.file;

import android.content.Context;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Catalog of map files used for manual rate jobs.
 */
public class ManualRateMapFilesCatalog extends MapFilesCatalog {

    /**
     * Both the display-name and hectares arrays have this many entries, indexed by the job map
     * index (0 to 9).
     */
    private static final int MANUAL_RATE_MAPS_COUNT = 10;

    /**
     * Each file is created only when missing, so names and hectares already stored survive a new
     * catalog.
     */
    public ManualRateMapFilesCatalog(Context context) {
        super(context);

        // Perform catalog initialization if it doesn't already exist.

        if (!FileUtils.exists(context, getMapDisplayNamesFileName())) {
            initDisplayNamesFile();
        }

        if (!FileUtils.exists(context, getMapHectaresFileName())) {
            initHectaresFile();
        }
    }

    /**
     * Builds and writes the default list of map display names.
     */
    private void initDisplayNamesFile() {
        JSONArray displayNames = new JSONArray();

        for (int i = 0; i < MANUAL_RATE_MAPS_COUNT; i++) {
            // Produces "Coverage map 0" to "Coverage map 9".
            displayNames.put("Coverage map " + i);
        }

        try {
            FileUtils.write(context, getMapDisplayNamesFileName(), displayNames.toString());
        } catch (IOException e) {
            // A write failure is rethrown unchecked, so the constructor fails.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds and writes a list of the same length as display names. Each entry is zero.
     */
    private void initHectaresFile() {
        try {
            JSONArray hectares = new JSONArray();
            for (int i = 0; i < MANUAL_RATE_MAPS_COUNT; i++) {
                // Every map starts at 0 hectares.
                hectares.put(0D);
            }
            FileUtils.write(context, getMapHectaresFileName(), hectares.toString());
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected String getJobMapIndexKey() {
        // This key differs from the variable rate key, so each mode keeps its own job index in the
        // same preferences file.
        return "jobMapIndex";
    }

    @Override
    protected String getMapHectaresFileName() {
        return "mapHectares";
    }

    @Override
    protected String getMapDisplayNamesFileName() {
        return "mapDisplayNames";
    }

    @Override
    protected String getGeographicCoverageDataFileBaseName() {
        return "coverageData";
    }

    @Override
    protected String getGraphicsCoverageDataFileBaseName() {
        return "coverageModelData";
    }

    @Override
    public boolean isJobMapSampleMap() {
        // No manual map is the sample map.
        return false;
    }

}
