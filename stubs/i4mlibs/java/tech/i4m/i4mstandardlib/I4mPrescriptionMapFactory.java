// Stand-in for the maker's i4mstandardlib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mstandardlib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a GeoJSON FeatureCollection of Polygon features:
 * {"type":"FeatureCollection","features":[{"type":"Feature","properties":{"controlValue":120},
 *   "geometry":{"type":"Polygon","coordinates":[[[lon,lat],...],[hole ring],...]}}]}
 * The first ring is the perimeter, further rings are holes. Other keys (e.g. "name", "attribs") are ignored.
 */
public class I4mPrescriptionMapFactory {

    /** @throws JSONException when features, geometry, coordinates or a numeric controlValue are missing or malformed */
    public static I4mPrescriptionMap fromGeoJson(JSONObject geoJson) throws JSONException {
        if (geoJson == null) {
            throw new JSONException("No GeoJSON object");
        }
        String type = geoJson.optString("type", "FeatureCollection");
        if (!"FeatureCollection".equals(type)) {
            throw new JSONException("Expected a FeatureCollection, got " + type);
        }
        JSONArray features = geoJson.getJSONArray("features");
        List<I4mPrescriptionMapZone> zones = new ArrayList<>();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.getJSONObject(i);
            JSONObject geometry = feature.getJSONObject("geometry");
            if (!"Polygon".equals(geometry.getString("type"))) {
                throw new JSONException("Feature " + i + ": only Polygon geometry is supported");
            }
            JSONArray rings = geometry.getJSONArray("coordinates");
            if (rings.length() == 0) {
                throw new JSONException("Feature " + i + ": polygon without rings");
            }
            ArrayList<I4mGeoCoordinate> perimeter = readRing(rings.getJSONArray(0), i);
            ArrayList<ArrayList<I4mGeoCoordinate>> holes = new ArrayList<>();
            for (int r = 1; r < rings.length(); r++) {
                holes.add(readRing(rings.getJSONArray(r), i));
            }
            double controlValue = number(feature.getJSONObject("properties").get("controlValue"), "controlValue", i);
            zones.add(new I4mPrescriptionMapZone(perimeter, holes, controlValue));
        }
        return new I4mPrescriptionMap(zones);
    }

    private static ArrayList<I4mGeoCoordinate> readRing(JSONArray ring, int feature) throws JSONException {
        if (ring.length() < 3) {
            throw new JSONException("Feature " + feature + ": a ring needs at least 3 positions");
        }
        ArrayList<I4mGeoCoordinate> points = new ArrayList<>();
        for (int p = 0; p < ring.length(); p++) {
            JSONArray position = ring.getJSONArray(p);
            if (position.length() < 2) {
                throw new JSONException("Feature " + feature + ": a position needs [lon, lat]");
            }
            double lon = number(position.get(0), "longitude", feature);
            double lat = number(position.get(1), "latitude", feature);
            if (lon < -180 || lon > 180 || lat < -90 || lat > 90) {
                throw new JSONException("Feature " + feature + ": position out of range: [" + lon + ", " + lat + "]");
            }
            points.add(new I4mGeoCoordinate(lat, lon));
        }
        return points;
    }

    private static double number(Object value, String what, int feature) throws JSONException {
        if (!(value instanceof Number) || !Double.isFinite(((Number) value).doubleValue())) {
            throw new JSONException("Feature " + feature + ": " + what + " is not a finite number: " + value);
        }
        return ((Number) value).doubleValue();
    }
}
