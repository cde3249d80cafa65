package tech.i4m.project;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hectares settings page: the ECU's hectare factor as a percent offset from 1.0, as
 * machineMenu/hectares/SettingsHectaresFineTuneDialog shows it.
 */
public class SettingsHectaresFragment extends EcuReplyFragment {

    public SettingsHectaresFragment() {
        super(R.layout.fragment_settings_hectares, "settingsHectaresFragment");
    }

    @Override
    protected void showReadings(JSONObject ecuData) throws JSONException {
        if (ecuData.has("hectareFactorFlt")) {
            setText(R.id.shfHectareFactorTextView, String.format(Locale.US, "%.1f%%", (ecuData.getDouble("hectareFactorFlt") - 1) * 100));
        }
    }
}
