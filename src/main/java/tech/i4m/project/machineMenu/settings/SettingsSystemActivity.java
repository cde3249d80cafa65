/*
 * Shows the controller's network name and opens the rename, reset-all and help screens. Each
 * controller snapshot refills the name field until the rename dialog returns a non-empty name.
 * From then on, snapshots no longer touch the field, so the entered name stays visible. The rename
 * dialog is started for a result through a launcher created in onCreate.
 */
package tech.i4m.project.machineMenu.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import tech.i4m.project.R;
import tech.i4m.project.SettingsActivity;
import tech.i4m.project.ecu.EcuSettingsData;

public class SettingsSystemActivity extends SettingsActivity {
  private ActivityResultLauncher<Intent> wifiNameActivityResultLauncher;
  /**
   * True until a name comes back from the rename dialog; only onCreate sets it true again.
   */
  private boolean refreshNetworkName;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings_system);

    refreshNetworkName = true;
    initWifiNameResultHandler();

    initInputs();
  }

  /**
   * registerForActivityResult must be called before the activity is started, which is why this
   * runs from onCreate. A result reaches showResponse only if all four checks pass: RESULT_OK, an
   * intent is attached, the dataIsValid extra is true, and stringResult is non-null.
   */
  private void initWifiNameResultHandler() {
    // intent result handler
    wifiNameActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
      // check if data exists
      if (result.getResultCode() != RESULT_OK) {
        return;
      }

      Intent data = result.getData();
      if (data == null) {
        return;
      }

      boolean dataIsValid = data.getBooleanExtra("dataIsValid", false);
      if (!dataIsValid) {
        return;
      }

      String stringResult = data.getStringExtra("stringResult");
      if (stringResult == null) {
        return;
      }

      showResponse(stringResult);
    });
  }

  private void showResponse(String stringResult) {
    try {
      // An empty name leaves both the field and the refresh flag unchanged, so snapshots keep
      // updating the field.
      if (stringResult.isEmpty()) {
        return;
      }

      refreshNetworkName = false;
      TextView wifiNameTextInput = findViewById(R.id.wifiNameTextInput);
      wifiNameTextInput.setText(stringResult);
    } catch (Exception e) {
    }
  }

  private void initInputs() {
    findViewById(R.id.wifiNameTextInputContainer).setOnClickListener(v -> {
      Intent intent = new Intent(getApplicationContext(), SetWifiNameDialog.class);
      wifiNameActivityResultLauncher.launch(intent);
    });

    findViewById(R.id.resetAllBtn).setOnClickListener(v -> {
      Intent intent = new Intent(getApplicationContext(), SettingsResetAllDialog.class);
      startActivity(intent);
    });

    findViewById(R.id.helpBtn).setOnClickListener(v -> {
      Intent intent = new Intent(getApplicationContext(), SettingsSystemHelpDialog.class);
      startActivity(intent);
    });

    findViewById(R.id.backBtn).setOnClickListener(v -> finish());
  }

  @Override
  public void onEcuSettingsDataUpdated(EcuSettingsData ecuSettingsData) {
    if (refreshNetworkName) {
      String networkName = ecuSettingsData.ecuNetworkName;
      TextView wifiNameTextInput = findViewById(R.id.wifiNameTextInput);
      wifiNameTextInput.setText(networkName);
    }
  }
}
