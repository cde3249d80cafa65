/*
 * Loads a prescription map from a GeoJSON document bundled as a raw Android resource. The resource
 * bytes are read into memory, decoded as UTF-8 text, parsed into a JSON object and converted by
 * the library's map factory. Any I/O, JSON or conversion error is thrown to the caller.
 */
package tech.i4m.project.work.mapLoaders;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import tech.i4m.i4mglimplementationlib.I4mPrescriptionMapLoader;
import tech.i4m.i4mstandardlib.I4mPrescriptionMap;
import tech.i4m.i4mstandardlib.I4mPrescriptionMapFactory;
import tech.i4m.project.R;

public class WorldMapLoader implements I4mPrescriptionMapLoader {

    private final Context context;

    public WorldMapLoader(Context context) {
        this.context = context;
    }

    @Override
    public I4mPrescriptionMap loadPrescriptionMap() throws Exception {

        InputStream fis = context.getResources().openRawResource(R.raw.worldmapsmall);
        int stringLength = fis.available();
        byte[] buffer = new byte[stringLength];
        fis.read(buffer);
        fis.close();
        String mapString = new String(buffer, StandardCharsets.UTF_8);

        JSONObject jsonObject = new JSONObject(mapString);

        return I4mPrescriptionMapFactory.fromGeoJson(jsonObject);
    }
}
