package tech.i4m.project.file;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses map names from variable rate maps.
 */
public class VariableRateMapNameParser {


    /**
     * Parses list of map names from list of geo json maps.
     */
    public static List<String> getMapNamesFromGeoJsonMaps(JSONArray geoJsonMaps) throws JSONException {
        // Gives one name per map, in array order, as "name attribs". A missing "name" or "attribs"
        // key throws JSONException, which fails the whole list.
        List<String> displayFileNames = new ArrayList<>();
        for (int i = 0; i < geoJsonMaps.length(); i++) {
            JSONObject geoJsonMapObject = geoJsonMaps.getJSONObject(i);
            String name = geoJsonMapObject.getString("name");
            String attribs = geoJsonMapObject.getString("attribs");
            String fileName = name + " " + attribs;
            displayFileNames.add(fileName);
        }
        return displayFileNames;
    }
}
