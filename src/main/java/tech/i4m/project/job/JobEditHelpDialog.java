package tech.i4m.project.job;

import android.os.Bundle;

import tech.i4m.project.R;
import tech.i4m.project.ScrollingDialog;

/**
 * Dialog box to display information on how to edit a job.
 */
public class JobEditHelpDialog extends ScrollingDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog theme has to be applied before super.onCreate builds the window.
        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_job_edit_help);
    }
}
