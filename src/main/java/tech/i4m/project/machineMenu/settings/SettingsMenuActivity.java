/*
 * Settings hub where each of five buttons opens one settings screen as a separate activity:
 * machine, overlap, hydraulics, tractor or system. Nothing is read or stored here, and the user
 * comes back to this screen when an opened screen finishes, because the hub stays on the back
 * stack.
 */
package tech.i4m.project.machineMenu.settings;

import android.content.Intent;
import android.os.Bundle;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;

public class SettingsMenuActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings_menu);

    // Only the back button finishes this screen. The other buttons start child activities with the
    // application context and no result callback, so no data flows back to the hub from them.
    findViewById(R.id.backBtn).setOnClickListener(v -> finish());

    findViewById(R.id.machineBtn).setOnClickListener(v -> {
      Intent intent = new Intent(getApplicationContext(), SettingsMachineActivity.class);
      startActivity(intent);
    });

    findViewById(R.id.overlapBtn).setOnClickListener(v -> {
      Intent intent = new Intent(getApplicationContext(), SettingsOverlapActivity.class);
      startActivity(intent);
    });

    findViewById(R.id.hydraulicsBtn).setOnClickListener(v -> {
      Intent intent = new Intent(getApplicationContext(), SettingsHydraulicsActivity.class);
      startActivity(intent);
    });

    findViewById(R.id.tractorBtn).setOnClickListener(v -> {
      Intent intent = new Intent(getApplicationContext(), SettingsTractorActivity.class);
      startActivity(intent);
    });

    findViewById(R.id.systemBtn).setOnClickListener(v -> {
      Intent intent = new Intent(getApplicationContext(), SettingsSystemActivity.class);
      startActivity(intent);
    });
  }
}
