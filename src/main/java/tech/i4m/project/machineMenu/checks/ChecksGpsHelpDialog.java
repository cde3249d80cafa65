/*
 * Opens a help screen for the GPS checks, styled as a dialog, with arrow buttons that step its
 * scroll view and a back button that closes it.
 */
package tech.i4m.project.machineMenu.checks;

import android.os.Bundle;
import android.widget.ScrollView;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;

public class ChecksGpsHelpDialog extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that the dialog styling applies when
        // the window is created.
        setTheme(R.style.DialogActivityTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_checks_gps_help);

        final ScrollView scrollView = findViewById(R.id.checksGpsHelpScrollView);

        // Each arrow tap scrolls by a fixed 200 pixels, with negative values moving up and
        // positive values moving down.
        findViewById(R.id.scrollViewArrowUp).setOnClickListener(v -> scrollView.smoothScrollBy(0, -200));
        findViewById(R.id.scrollViewArrowDown).setOnClickListener(v -> scrollView.smoothScrollBy(0, 200));

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
    }

}
