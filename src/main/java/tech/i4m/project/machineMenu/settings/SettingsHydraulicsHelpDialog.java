/*
 * Shows the hydraulics help text as a dialog built on ScrollingDialog, with the dialog theme set
 * before super.onCreate.
 */
package tech.i4m.project.machineMenu.settings;

import android.os.Bundle;

import tech.i4m.project.R;
import tech.i4m.project.ScrollingDialog;

public class SettingsHydraulicsHelpDialog extends ScrollingDialog {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_settings_hydraulics_help);
    }
}
