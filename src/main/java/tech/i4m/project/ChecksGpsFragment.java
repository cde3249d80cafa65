/*
 * Fills the GPS checks page from one ECU reply. EcuReplyFragment hands each parsed JSON object to
 * showReadings on the UI thread, whether it came from the fragment's arguments or from a broadcast
 * on the "checksGpsFragment" action. Each key that is present updates one text view. An absent key
 * leaves that view's earlier text in place, so a partial reply only refreshes what it carries.
 */
package tech.i4m.project;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GPS checks page: position, speed, heading, fix and GPS versions, as
 * machineMenu/checks/ChecksGpsActivity shows them.
 */
public class ChecksGpsFragment extends EcuReplyFragment {

    public ChecksGpsFragment() {
        super(R.layout.fragment_checks_gps, "checksGpsFragment");
    }

    @Override
    protected void showReadings(JSONObject ecuData) throws JSONException {
        if (ecuData.has("gpsLat")) {
            // Seven fixed decimals, so a latitude of 51.5 shows as "51.5000000".
            setText(R.id.cgfLatTextView, new DecimalFormat("0.0000000").format(ecuData.getDouble("gpsLat")));
        }
        if (ecuData.has("gpsLon")) {
            setText(R.id.cgfLonTextView, new DecimalFormat("0.0000000").format(ecuData.getDouble("gpsLon")));
        }
        // A value that is not a number makes getDouble throw, which ends this method early. The
        // base class catches it, so keys below it are not shown for that reply.
        if (ecuData.has("gpsSpeedKmPerHour")) {
            setText(R.id.cgfSpeedTextView, new DecimalFormat("0.0").format(ecuData.getDouble("gpsSpeedKmPerHour")));
        }
        if (ecuData.has("gpsHeading")) {
            setText(R.id.cgfHeadingTextView, new DecimalFormat("0.0").format(ecuData.getDouble("gpsHeading")));
        }
        if (ecuData.has("gpsFix")) {
            setText(R.id.cgfFixTextView, ecuData.getString("gpsFix"));
        }
        if (ecuData.has("gpsHardwareVersion")) {
            setText(R.id.cgfHardwareVerTextView, ecuData.getString("gpsHardwareVersion"));
        }
        if (ecuData.has("gpsSoftwareVersion")) {
            setText(R.id.cgfSoftwareVerTextView, ecuData.getString("gpsSoftwareVersion"));
        }
    }
}
