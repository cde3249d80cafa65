package tech.i4m.project.job;

import android.content.Intent;
import android.os.Bundle;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.job.map.MapDeleteCoverageDialog;
import tech.i4m.project.machineMenu.hectares.SettingsHectaresActivity;

/**
 * Activity to edit a job and its settings.
 */
public class JobEditActivity extends BaseActivity {

    /**
     * Hub for job changes. Each button opens its own screen, and this one stays underneath so back
     * returns here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_edit);

        // Return to the previous page with backBtn
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        // Edit Job button to select work mode device operates in
        findViewById(R.id.editJobBtn).setOnClickListener(v -> {
            // The work mode dialog goes on to map selection or preset values, depending on the
            // choice.
            Intent startIntent = new Intent(getApplicationContext(), JobSelectWorkModeDialog.class);
            startActivity(startIntent);
        });

        // Help button to display information on how to edit a job
        findViewById(R.id.helpBtn).setOnClickListener(v -> {
            Intent startIntent = new Intent(getApplicationContext(), JobEditHelpDialog.class);
            startActivity(startIntent);

        });

        // Hectares button
        findViewById(R.id.hectaresBtn).setOnClickListener(v -> {
            Intent startIntent = new Intent(getApplicationContext(), SettingsHectaresActivity.class);
            startActivity(startIntent);
        });

        // Delete Job Coverage button
        findViewById(R.id.deleteJobCoverageBtn).setOnClickListener(v -> {
            // Coverage deletion is confirmed in its own dialog instead of happening on tap.
            Intent startIntent = new Intent(getApplicationContext(), MapDeleteCoverageDialog.class);
            startActivity(startIntent);
        });

    }
}
