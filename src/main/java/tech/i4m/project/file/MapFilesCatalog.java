package tech.i4m.project.file;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import tech.i4m.i4mglimplementationlib.I4mCoverageModelData;
import tech.i4m.project.work.CoverageData;
import tech.i4m.project.work.CoverageDataFormatter;

/**
 * Catalog of information about coverage data maps.
 *
 * Each map has files which record information about the map.
 * This object's interfaces are meant to hide much of the underlying details of this fact from
 * the caller.
 *
 * Only one map can be worked on at a time. This object allows the caller to keep track
 * of, log to, and export the coverage geometry information associated with the current map being
 * worked. Each map being worked maintains state between switches, allowing the caller to
 * continuously work on different maps over time.
 */
public abstract class MapFilesCatalog {

    /**
     * Both catalogs share this preferences file. They are kept apart only by getJobMapIndexKey().
     */
    private static final String PREFS_NAME = "prefs";

    protected final Context context;

    public MapFilesCatalog(Context context) {
        this.context = context;
    }

    public int getJobMapIndex() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to 0 when no index has been stored.
        return sharedPreferences.getInt(getJobMapIndexKey(), 0);
    }

    public void putJobMapIndex(int index) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(getJobMapIndexKey(), index);
        // apply() writes to disk asynchronously, but the next read from these preferences sees the
        // new value at once.
        editor.apply();
    }

    public String getJobMapDisplayName() {
        int jobMapIndex = getJobMapIndex();
        List<String> mapDisplayNames = getMapDisplayNames();
        // Throws IndexOutOfBoundsException if the stored index is past the end of the names list.
        return mapDisplayNames.get(jobMapIndex);
    }

    public void putJobMapDisplayName(String displayName) {
        int index = getJobMapIndex();
        try {
            String displayNamesJsonString = FileUtils.read(context, getMapDisplayNamesFileName());
            JSONArray jsonArray = new JSONArray(displayNamesJsonString);
            // Replaces the entry at index, or pads with nulls if index is past the end. The whole
            // file is then rewritten.
            jsonArray.put(index, displayName);
            FileUtils.write(context, getMapDisplayNamesFileName(), jsonArray.toString());
        } catch (JSONException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    public List<String> getMapDisplayNames() {
        try {
            String displayNamesJsonString = FileUtils.read(context, getMapDisplayNamesFileName());
            JSONArray jsonArray = new JSONArray(displayNamesJsonString);
            List<String> displayNames = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // optString does not throw for a non-string entry.
                displayNames.add(jsonArray.optString(i));
            }
            return displayNames;
        } catch (JSONException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String getJobMapGraphicsCoverageDataFileName() {
        int index = getJobMapIndex();
        // One file per map index, e.g. "coverageModelData3" for index 3.
        return getGraphicsCoverageDataFileBaseName() + index;
    }

    /**
     * Gets the graphics model of the map the user is working on, or null if the map has no work yet.
     */
    public I4mCoverageModelData getJobMapGraphicsCoverageData() {
        String fileName = getJobMapGraphicsCoverageDataFileName();

        // A missing file means the map has no work yet.
        if (!FileUtils.exists(context, fileName)) {
            return null;
        }

        // The file is closed even when reading the model fails.
        try (FileInputStream fileInputStream = context.openFileInput(fileName)) {
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            I4mCoverageModelData coverageModelData = (I4mCoverageModelData) objectInputStream.readObject();
            objectInputStream.close();
            return coverageModelData;
        } catch (IOException | ClassNotFoundException e) {
            // Unreadable or incompatible data is treated the same as no work.
            return null;
        }
    }

    /**
     * Writes a graphics model of the map the user is working on.
     */
    public void putJobMapGraphicsCoverageData(I4mCoverageModelData coverageModelData) {
        // An empty model is never written, so an existing file for this map is left unchanged.
        if (coverageModelData.isEmpty()) {
            return;
        }

        String fileName = getJobMapGraphicsCoverageDataFileName();

        try {
            FileUtils.write(context, fileName, coverageModelData);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String getJobMapGeographicCoverageDataFileName() {
        int index = getJobMapIndex();
        return getGeographicCoverageDataFileBaseName() + index;
    }

    public void logJobMapGeographicCoverageData(CoverageData coverageData) {
        String fileName = getJobMapGeographicCoverageDataFileName();

        try {
            // The header row is written only when the file is first created. Later calls only
            // append data rows.
            if (!FileUtils.exists(context, fileName)) {
                String headers = CoverageDataFormatter.formatHeaders(coverageData);
                FileUtils.write(context, fileName, headers);
            }

            String formattedData = CoverageDataFormatter.formatData(coverageData);
            FileUtils.append(context, fileName, formattedData);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resets the job map's coverage data to "blank".
     */
    public void deleteJobMapCoverage() {
        // Only the current map's files and hectares are cleared. Other map indices are untouched.
        String coverageDataFileName = getJobMapGeographicCoverageDataFileName();
        FileUtils.delete(context, coverageDataFileName);

        String coverageModelDataFileName = getJobMapGraphicsCoverageDataFileName();
        FileUtils.delete(context, coverageModelDataFileName);

        zeroJobHectares();
    }

    /**
     * Exports the job map's geoCoverage data to the shared storage Downloads folder.
     *
     * @return true if successful, false if no logged data exists.
     */
    public boolean exportJobMapGeographicCoverageData(String nameToExportAs, String subdirectoryName) {
        String coverageDataFileName = getJobMapGeographicCoverageDataFileName();

        if (!FileUtils.exists(context, coverageDataFileName)) {
            return false;
        }

        // The name is cut to at most 50 characters before ".csv". A 60-character name keeps its
        // first 50.
        String trimmedFileName = nameToExportAs.substring(0, Math.min(nameToExportAs.length(), 50));
        String exportFileName = trimmedFileName + ".csv";

        try {
            String coverageDataFileContents = FileUtils.read(context, coverageDataFileName);
            FileUtils.exportToDownloads(context, subdirectoryName, exportFileName, coverageDataFileContents);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return true;
    }

    public double getJobHectares() {
        try {
            int jobMapIndex = getJobMapIndex();
            String mapHectaresJsonString = FileUtils.read(context, getMapHectaresFileName());
            JSONArray jsonArray = new JSONArray(mapHectaresJsonString);
            // Returns 0 when the index is past the end of the array or the entry is not a number.
            return jsonArray.optDouble(jobMapIndex, 0);
        } catch (JSONException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void putJobHectares(double jobHectares) {
        int jobMapIndex = getJobMapIndex();
        try {
            String mapHectaresJsonString = FileUtils.read(context, getMapHectaresFileName());
            JSONArray jsonArray = new JSONArray(mapHectaresJsonString);
            // Pads with nulls when the index is past the end. The whole array is then rewritten.
            jsonArray.put(jobMapIndex, jobHectares);
            FileUtils.write(context, getMapHectaresFileName(), jsonArray.toString());
        } catch (JSONException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the job map's hectares to 0.
     */
    public void zeroJobHectares() {
        putJobHectares(0);
    }

    public abstract boolean isJobMapSampleMap();

    /**
     * @return The shared preferences key associated with the job map index.
     */
    protected abstract String getJobMapIndexKey();

    /**
     * @return The file name of the file that stores the array of hectares
     */
    protected abstract String getMapHectaresFileName();

    /**
     * @return The file name of the file that stores the array of map display names.
     */
    protected abstract String getMapDisplayNamesFileName();

    /**
     * @return The base name of all files that store geographic coverage data.
     */
    protected abstract String getGeographicCoverageDataFileBaseName();

    /**
     * @return The base name of all files that store graphics coverage model data.
     */
    protected abstract String getGraphicsCoverageDataFileBaseName();

}
