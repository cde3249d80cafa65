/*
 * Shows the overlap settings help text in a scrolling dialog. The dialog theme is set before the
 * parent onCreate builds the window.
 */
package tech.i4m.project.machineMenu.settings;

import android.os.Bundle;

import tech.i4m.project.R;
import tech.i4m.project.ScrollingDialog;

public class SettingsOverlapHelpDialog extends ScrollingDialog {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.DialogActivityTheme);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_settings_overlap_help);
  }
}
