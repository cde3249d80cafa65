/*
 * Dialog for choosing the job's work mode. Each mode button saves its mode to
 * JobSettingsRepository, opens the next screen and finishes itself, so pressing back on that
 * screen skips this dialog. Variable rate and record-only both go to map selection, while manual
 * rate goes to the preset depth values dialog. Cancel leaves the stored mode unchanged.
 */
package tech.i4m.project.job;

import android.content.Intent;
import android.os.Bundle;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.job.map.MapSelectActivity;
import tech.i4m.project.utils.JobSettingsRepository;
import tech.i4m.project.utils.WorkMode;

/**
 * Activity to select work mode dialog.
 */
public class JobSelectWorkModeDialog extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the dialog styling is applied when the layout
        // is inflated.
        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_job_select_work_mode);

        // Cancel button closes this dialog
        findViewById(R.id.cancelBtn).setOnClickListener(v -> finish());

        // Select Variable Rate Maps Menu button
        findViewById(R.id.variableRateMapsBtn).setOnClickListener(v -> {
            JobSettingsRepository jobSettingsRepository = new JobSettingsRepository(this);
            // The mode is saved before the next screen starts, so it is already stored when that
            // screen opens.
            jobSettingsRepository.putJobWorkMode(WorkMode.VARIABLE_RATE);
            Intent startIntent = new Intent(getApplicationContext(), MapSelectActivity.class);
            startActivity(startIntent);
            finish();
        });

        // Select Manual Rates Menu button
        findViewById(R.id.manualRatesBtn).setOnClickListener(v -> {
            JobSettingsRepository jobSettingsRepository = new JobSettingsRepository(this);
            jobSettingsRepository.putJobWorkMode(WorkMode.MANUAL_RATE);
            Intent startIntent =
                    new Intent(getApplicationContext(), JobSetPresetControlValuesDialog.class);
            startActivity(startIntent);
            finish();
        });

        // Select Record Only Menu button
        findViewById(R.id.recordOnlyBtn).setOnClickListener(v -> {
            JobSettingsRepository jobSettingsRepository = new JobSettingsRepository(this);
            jobSettingsRepository.putJobWorkMode(WorkMode.RECORD_ONLY);
            Intent startIntent = new Intent(getApplicationContext(), MapSelectActivity.class);
            startActivity(startIntent);
            finish();
        });

    }
}
