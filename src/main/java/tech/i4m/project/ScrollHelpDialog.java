package tech.i4m.project;

import android.os.Bundle;

/**
 * Shown when the page button is pressed at the end of a list.
 */
public class ScrollHelpDialog extends ScrollingDialog {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scroll_help);
    }
}
