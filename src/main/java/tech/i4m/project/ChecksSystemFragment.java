/*
 * Fills the system checks page from each ECU reply the base fragment passes in, from its arguments
 * or from a "checksSystemFragment" broadcast. Each present key updates one text view, and absent
 * keys leave their view unchanged.
 */
package tech.i4m.project;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * System checks page: the ECU supply voltage, hardware and software versions and CPU type, as
 * machineMenu/checks/ChecksSystemActivity shows them.
 */
public class ChecksSystemFragment extends EcuReplyFragment {

    public ChecksSystemFragment() {
        super(R.layout.fragment_checks_system, "checksSystemFragment");
    }

    @Override
    protected void showReadings(JSONObject ecuData) throws JSONException {
        if (ecuData.has("batteryVoltageFlt")) {
            // One decimal place, so a supply of 12.46 volts shows as "12.5".
            setText(R.id.csfPowerTextView, new DecimalFormat("0.0").format(ecuData.getDouble("batteryVoltageFlt")));
        }
        if (ecuData.has("ecuHardwareVersion")) {
            setText(R.id.csfHardwareVerTextView, ecuData.getString("ecuHardwareVersion"));
        }
        if (ecuData.has("ecuSoftwareVersion")) {
            setText(R.id.csfSoftwareVerTextView, ecuData.getString("ecuSoftwareVersion"));
        }
        if (ecuData.has("ecuCpuType")) {
            setText(R.id.csfCpuTypeTextView, ecuData.getString("ecuCpuType"));
        }
    }
}
