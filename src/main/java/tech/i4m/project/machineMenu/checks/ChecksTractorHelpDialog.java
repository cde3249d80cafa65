/*
 * Shows a help screen styled as a dialog. The up and down arrow buttons scroll its content by a
 * fixed 200 pixels per press, and the back button closes it.
 */
package tech.i4m.project.machineMenu.checks;

import android.os.Bundle;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import tech.i4m.project.R;

public class ChecksTractorHelpDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so the dialog style is in place when the window
        // and content view are built.
        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_checks_tractor_help);

        final ScrollView scrollView = findViewById(R.id.checksTractorHelpScrollView);

        // arrow up, scroll up
        findViewById(R.id.scrollViewArrowUp).setOnClickListener(v -> {
            // A negative vertical offset scrolls toward the top; the scroll is animated rather
            // than jumped.
            scrollView.smoothScrollBy(0, -200);
        });

        // arrow down, scroll down
        findViewById(R.id.scrollViewArrowDown).setOnClickListener(v -> {
            scrollView.smoothScrollBy(0, 200);
        });

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
    }

}
