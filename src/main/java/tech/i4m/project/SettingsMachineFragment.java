/*
 * Fills the machine settings page from each ECU reply the base fragment hands over. The width is
 * shown in metres, converted from millimetres, and the depth in whole millimetres.
 */
package tech.i4m.project;

import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Machine settings page: the implement width and the max depth, as
 * machineMenu/settings/SettingsSwathWidthDialog and DepthCalibrationMaxDepthDialog show them.
 */
public class SettingsMachineFragment extends EcuReplyFragment {

    public SettingsMachineFragment() {
        super(R.layout.fragment_settings_machine, "settingsMachineFragment");
    }

    @Override
    protected void showReadings(JSONObject ecuData) throws JSONException {
        if (ecuData.has("swathWidthMm")) {
            // Dividing by 1000.0 gives metres, and "#.##" drops trailing zeros, so 2500 shows as
            // "2.5 m" and 3000 as "3 m".
            setText(R.id.smfSwathWidthTextView, new DecimalFormat("#.##").format(ecuData.getInt("swathWidthMm") / 1000.0) + " m");
        }
        if (ecuData.has("depthCalDownMm")) {
            // Locale.US keeps the digits the same whatever the device locale is.
            setText(R.id.smfMaxDepthTextView, String.format(Locale.US, "%d mm", ecuData.getInt("depthCalDownMm")));
        }
    }
}
