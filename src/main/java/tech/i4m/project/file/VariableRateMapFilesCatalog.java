package tech.i4m.project.file;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.i4m.i4mglimplementationlib.I4mSamplePrescriptionMapCalculator;
import tech.i4m.i4mstandardlib.I4mGeoCoordinate;
import tech.i4m.i4mstandardlib.I4mPrescriptionMap;
import tech.i4m.i4mstandardlib.I4mPrescriptionMapFactory;

/**
 * Catalog of map files used for variable rate jobs.
 */
public class VariableRateMapFilesCatalog extends MapFilesCatalog {

    /**
     * Holds the GeoJSON maps array. Element i corresponds to job map index i+1, because index 0 is
     * the sample map.
     */
    private static final String VARIABLE_RATE_MAPS_FILE_NAME = "download";

    /**
     * Each file is created only when missing, so existing names and hectares are kept.
     */
    public VariableRateMapFilesCatalog(Context context) {
        super(context);

        // Perform catalog initialization if it doesn't already exist.

        if (!FileUtils.exists(context, getMapDisplayNamesFileName())) {
            resetMapDisplayNames();
        }

        if (!FileUtils.exists(context, getMapHectaresFileName())) {
            resetMapHectares();
        }
    }

    @Override
    protected String getJobMapIndexKey() {
        return "rxJobMapIndex";
    }

    @Override
    protected String getMapDisplayNamesFileName() {
        return "rxMapDisplayNames";
    }

    @Override
    protected String getMapHectaresFileName() {
        return "rxMapHectares";
    }

    @Override
    protected String getGeographicCoverageDataFileBaseName() {
        return "rxCoverageData";
    }

    @Override
    protected String getGraphicsCoverageDataFileBaseName() {
        return "rxCoverageModelData";
    }

    @Override
    public boolean isJobMapSampleMap() {
        // Index 0 is always the sample map, which has no element in the maps file.
        return getJobMapIndex() == 0;
    }

    /**
     * Resets the array of map display names to only contain the default sample map name.
     */
    private void resetMapDisplayNames() {
        JSONArray displayNames = new JSONArray();
        displayNames.put("Sample Map");
        try {
            FileUtils.write(context, getMapDisplayNamesFileName(), displayNames.toString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the list of display names to the sample map name followed by the given names.
     */
    private void putMapDisplayNames(List<String> mapDisplayNames) {
        // Resetting first keeps the sample map name at index 0, with the given names following
        // from index 1.
        resetMapDisplayNames();
        try {
            String displayNamesJsonString = FileUtils.read(context, getMapDisplayNamesFileName());
            JSONArray displayNamesJsonArray = new JSONArray(displayNamesJsonString);
            for (String displayName : mapDisplayNames) {
                displayNamesJsonArray.put(displayName);
            }
            FileUtils.write(context, getMapDisplayNamesFileName(), displayNamesJsonArray.toString());
        } catch (JSONException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the list of hectares to only contain the default sample map's hectares.
     */
    private void resetMapHectares() {
        try {
            JSONArray hectares = new JSONArray();
            // A single entry for the sample map. Later indices get 0 from getJobHectares until
            // putJobHectares pads the array.
            hectares.put(0D);
            FileUtils.write(context, getMapHectaresFileName(), hectares.toString());
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the list of display names and writes the maps to the maps file.
     *
     * Also resets all hectares and the active job to the start of the list.
     */
    public void putVariableRateMaps(JSONArray variableRateMaps) throws JSONException {
        // Names are parsed before anything is deleted, so a JSONException from malformed maps
        // leaves the stored state unchanged.
        List<String> displayFileNames = VariableRateMapNameParser.getMapNamesFromGeoJsonMaps(variableRateMaps);
        // This clears coverage files, the maps file, names, hectares and the job index before the
        // new maps are written.
        resetToDefaultState();
        try {
            String variableRateMapsString = variableRateMaps.toString();
            FileUtils.write(context, VARIABLE_RATE_MAPS_FILE_NAME, variableRateMapsString);
            putMapDisplayNames(displayFileNames);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets the RX Map which user is currently working.
     *
     * @throws IllegalStateException The user is working the sample map and not an uploaded map.
     */
    public I4mPrescriptionMap getJobVariableRateMap() throws ParsingException, IllegalStateException {
        if (isJobMapSampleMap()) {
            throw new IllegalStateException("Can not call getJobVariableRateMap when the job map is the sample map.");
        }

        int jobMapIndex = getJobMapIndex();
        // The maps file has no sample entry, so job index 1 reads maps element 0.
        int geoJsonMapIndex = jobMapIndex - 1;

        try {
            String variableRateMapsFileContents = FileUtils.read(context, VARIABLE_RATE_MAPS_FILE_NAME);
            JSONArray maps = new JSONArray(variableRateMapsFileContents);
            JSONObject prescriptionMapJsonObj = maps.getJSONObject(geoJsonMapIndex);
            return I4mPrescriptionMapFactory.fromGeoJson(prescriptionMapJsonObj);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            // JSON errors surface as the checked ParsingException, while I/O errors stay
            // unchecked.
            throw new ParsingException(e);
        }
    }

    /**
     * @return A sample map calculated around origin.
     */
    public I4mPrescriptionMap getVariableRateSampleMap(I4mGeoCoordinate origin) {
        return I4mSamplePrescriptionMapCalculator.calculate(origin);
    }

    /**
     * Resets the user's RX state to a "blank slate."
     */
    private void resetToDefaultState() {

        // Delete all files which store coverage data for the caller's current user side maps

        deleteAllCoverageFiles();

        // Delete all files that store info about caller's current RX maps

        FileUtils.delete(context, VARIABLE_RATE_MAPS_FILE_NAME);

        // Reset all files which store info about caller's current RX maps

        resetMapDisplayNames();
        // Hectares go back to the single sample entry, matching the reset names.
        resetMapHectares();

        // Ensure that the first map is setup as the job map

        putJobMapIndex(0);
    }

    /**
     * Deletes all files which store coverage data for the caller's current user side maps
     */
    private void deleteAllCoverageFiles() {
        // Delete all files in the app's storage which start with the base name of the file
        // of all geographic coverage data storage files, or graphics coverage data storage files.
        String[] fileNames = context.fileList();
        // Prefix matching removes the files for every index. Manual catalog files use different
        // base names and are kept.
        for (String fileName : fileNames) {
            if (fileName.startsWith(getGeographicCoverageDataFileBaseName()) ||
                    fileName.startsWith(getGraphicsCoverageDataFileBaseName())
            ) {
                //noinspection ResultOfMethodCallIgnored
                context.deleteFile(fileName);
            }
        }
    }

}
