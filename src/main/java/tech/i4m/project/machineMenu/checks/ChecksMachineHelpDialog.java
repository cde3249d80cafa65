/*
 * Shows the machine-checks help text as a dialog-themed screen, relying on ScrollingDialog for its
 * scrolling behaviour.
 */
package tech.i4m.project.machineMenu.checks;

import android.os.Bundle;

import tech.i4m.project.R;
import tech.i4m.project.ScrollingDialog;

public class ChecksMachineHelpDialog extends ScrollingDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate for the dialog styling to take effect.
        setTheme(R.style.DialogActivityTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_checks_machine_help);
    }

}
