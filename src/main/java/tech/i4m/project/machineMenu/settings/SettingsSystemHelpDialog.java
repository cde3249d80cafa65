/*
 * Help dialog for system settings with up and down arrows that scroll the text 200 pixels per tap.
 * The back button closes it with the exit animation turned off. Unlike the other help dialogs, it
 * extends BaseActivity and wires its own scroll buttons.
 */
package tech.i4m.project.machineMenu.settings;

import android.os.Bundle;
import android.widget.ScrollView;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;

public class SettingsSystemHelpDialog extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.DialogActivityTheme);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_settings_system_help);

    ScrollView scrollView = findViewById(R.id.scrollView);
    findViewById(R.id.scrollViewArrowUp).setOnClickListener(v -> scrollView.smoothScrollBy(0, -200));
    findViewById(R.id.scrollViewArrowDown).setOnClickListener(v -> scrollView.smoothScrollBy(0, 200));

    findViewById(R.id.backBtn).setOnClickListener(v -> {
      finish();
      overridePendingTransition(0, 0);
    });
  }

}
