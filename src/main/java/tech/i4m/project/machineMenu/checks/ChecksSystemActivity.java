/*
 * Shows ECU system details: supply voltage plus the ECU hardware version, software version and CPU
 * type. The layout and back/help buttons are set up in onCreate, and the four text views are
 * refreshed on each ECU snapshot passed to onEcuSettingsDataUpdated.
 */
package tech.i4m.project.machineMenu.checks;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.text.DecimalFormat;

import tech.i4m.project.R;
import tech.i4m.project.SettingsActivity;
import tech.i4m.project.ecu.EcuSettingsData;

public class ChecksSystemActivity extends SettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_checks_system);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        findViewById(R.id.helpBtn).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ChecksSystemHelpDialog.class);
            startActivity(intent);
        });
    }

    @Override
    public void onEcuSettingsDataUpdated(EcuSettingsData ecuSettingsData) {
        // The voltage is rounded to one decimal using the default locale's separator, so 13.84
        // shows as "13.8". The three strings are shown exactly as reported.
        DecimalFormat formatter = new DecimalFormat("0.0");

        String systemVoltage = formatter.format(ecuSettingsData.systemVoltage);
        TextView systemVoltageTextView = findViewById(R.id.checksSystemPower);
        systemVoltageTextView.setText(systemVoltage);

        String hwVersion = ecuSettingsData.ecuHardwareVersion;
        TextView hwVersionTextView = findViewById(R.id.checksSystemHardwareVer);
        hwVersionTextView.setText(hwVersion);

        String swVersion = ecuSettingsData.ecuSoftwareVersion;
        TextView swVersionTextView = findViewById(R.id.checksSystemSoftwareVer);
        swVersionTextView.setText(swVersion);

        String cpuType = ecuSettingsData.ecuCpuType;
        TextView cpuTypeTextView = findViewById(R.id.checksSystemCpuType);
        cpuTypeTextView.setText(cpuType);
    }

}
