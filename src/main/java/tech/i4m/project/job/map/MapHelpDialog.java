/*
 * Shows help about maps in a scrolling dialog, with one of two sections chosen by the job's stored
 * work mode.
 */
package tech.i4m.project.job.map;

import android.os.Bundle;
import android.view.View;

import tech.i4m.project.R;
import tech.i4m.project.ScrollingDialog;
import tech.i4m.project.utils.JobSettingsRepository;
import tech.i4m.project.utils.WorkMode;

/**
 * Displays a dialog with more information about maps
 */
public class MapHelpDialog extends ScrollingDialog {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DialogActivityTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_map_help);

        JobSettingsRepository jobSettingsRepository = new JobSettingsRepository(this);
        // The work mode is read once, at creation, so the section shown does not change while the
        // dialog is open.
        WorkMode workMode = jobSettingsRepository.getJobWorkMode();

        runOnUiThread(() -> {
            // Only VARIABLE_RATE shows the variable rate section; every other work mode shows the
            // manual rate section.
            if (workMode == WorkMode.VARIABLE_RATE) {
                findViewById(R.id.variableRateMapsHelpContainer).setVisibility(View.VISIBLE);
                findViewById(R.id.manualRateMapsHelpContainer).setVisibility(View.GONE); // NOTE: GONE instead of INVISIBLE as it creates a blank spot
            } else {
                findViewById(R.id.variableRateMapsHelpContainer).setVisibility(View.GONE);
                findViewById(R.id.manualRateMapsHelpContainer).setVisibility(View.VISIBLE);
            }
        });
    }
}
