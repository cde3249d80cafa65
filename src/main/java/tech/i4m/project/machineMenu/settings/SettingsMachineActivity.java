/*
 * Top-level screen for machine settings. The back button closes it. The help, implement-width and
 * implement-depth buttons each open their own screen as a new activity and expect no result.
 * Nothing is sent to the controller from here, and this screen stays underneath while those
 * screens are open.
 */
package tech.i4m.project.machineMenu.settings;

import android.content.Intent;
import android.os.Bundle;

import tech.i4m.project.R;
import tech.i4m.project.comsView.ComsActivity;

public class SettingsMachineActivity extends ComsActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings_machine);

    findViewById(R.id.backBtn).setOnClickListener(v -> finish());
    findViewById(R.id.helpBtn).setOnClickListener(v -> {
      Intent intent = new Intent(getApplicationContext(), SettingsMachineHelpDialog.class);
      startActivity(intent);
    });

    findViewById(R.id.setImplementWidthButton).setOnClickListener(v -> {
      Intent intent = new Intent(getApplicationContext(), SettingsSwathWidthDialog.class);
      startActivity(intent);
    });

    findViewById(R.id.setupImplementDepthsButton).setOnClickListener(v -> {
      Intent intent = new Intent(getApplicationContext(), DepthCalibrationHeadlandHeightDialog.class);
      startActivity(intent);
    });
  }
}
