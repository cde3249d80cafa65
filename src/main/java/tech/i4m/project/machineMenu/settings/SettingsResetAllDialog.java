/*
 * Confirmation dialog for a full controller reset. Reset sends the reset command through a newly
 * created controller, then closes this dialog and opens a DONE message screen. Cancel only closes
 * the dialog.
 */
package tech.i4m.project.machineMenu.settings;

import android.os.Bundle;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.ecu.EcuComsController;
import tech.i4m.project.ecu.EcuComsControllerFactory;
import tech.i4m.project.message.I4mMessage;
import tech.i4m.project.message.I4mMessageType;

public class SettingsResetAllDialog extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.DialogActivityTheme);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_settings_reset_all);

    findViewById(R.id.resetBtn).setOnClickListener(v -> {
      EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
      ecuComsController.resetController();

      finishThisActivityAndStartMessageActivity(new I4mMessage(I4mMessageType.DONE));
    });

    findViewById(R.id.cancelBtn).setOnClickListener(v -> finish());
  }
}
