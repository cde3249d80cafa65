package tech.i4m.project.helpers;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts one value into a JSONObject and returns the same object, so calls can be nested.
 */
public class JsonHelper {
    private static boolean logging = false;

    public static JSONObject addJson(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            if (logging) Log.d("console", "error at addJson", e);
        }
        return jsonObject;
    }
}
