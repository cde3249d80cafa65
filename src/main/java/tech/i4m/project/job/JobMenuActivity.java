/*
 * Shows a summary of the current job: its work mode, the selected map's display name and its
 * hectares. The edit button and a tap on the summary both open JobEditActivity. All the text is
 * rebuilt on each resume, so changes made on the edit screens appear when the user returns.
 */
package tech.i4m.project.job;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.file.MapFilesCatalog;
import tech.i4m.project.file.MapFilesCatalogFactory;
import tech.i4m.project.utils.JobSettingsRepository;
import tech.i4m.project.utils.PresetControlValueRepository;
import tech.i4m.project.utils.PresetControlValueUseCase;
import tech.i4m.project.utils.WorkMode;

/**
 * Activity to display job summary.
 */
public class JobMenuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_menu);

        // Return to the previous page with backBtn
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        // Edit Job button opens the job editing page
        findViewById(R.id.editJobBtn).setOnClickListener(v -> {
            Intent startIntent = new Intent(getApplicationContext(), JobEditActivity.class);
            startActivity(startIntent);
        });

        findViewById(R.id.jobSummary).setOnClickListener(v -> {
            Intent startIntent = new Intent(getApplicationContext(), JobEditActivity.class);
            startActivity(startIntent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate means the summary is rebuilt every time the user
        // comes back from an editing screen.
        displayText();
    }

    private void displayText() {
        JobSettingsRepository jobSettingsRepository = new JobSettingsRepository(this);
        WorkMode jobWorkMode = jobSettingsRepository.getJobWorkMode();
        MapFilesCatalog mapFilesCatalog = MapFilesCatalogFactory.fromJobWorkMode(this);
        // The placeholder "..." stays if the work mode matches none of the three branches below,
        // for example when it is null.
        StringBuilder workModeDisplayTextStringBuilder = new StringBuilder("...");
        if (jobWorkMode == WorkMode.VARIABLE_RATE) {
            workModeDisplayTextStringBuilder = new StringBuilder("Use a depth map to control the machine");
        } else if (jobWorkMode == WorkMode.MANUAL_RATE) {
            workModeDisplayTextStringBuilder = new StringBuilder("Manual depths ");
            PresetControlValueRepository presetControlValueRepository = new PresetControlValueRepository(this);
            PresetControlValueUseCase presetControlValueUseCase
                    = new PresetControlValueUseCase(presetControlValueRepository);
            List<Integer> controlValues = presetControlValueUseCase.getPresetControlValues();

            Iterator<Integer> controlValuesIterator = controlValues.iterator();
            // Null entries are skipped. The separator follows a value whenever any element, null
            // or not, comes after it. For example, [50, 75] builds "Manual depths  50 ‧ 75".
            while (controlValuesIterator.hasNext()) {
                Integer controlValue = controlValuesIterator.next();
                if (controlValue != null) {
                    workModeDisplayTextStringBuilder
                            .append(" ").append(controlValue);
                    if (controlValuesIterator.hasNext()) {
                        workModeDisplayTextStringBuilder.append(" \u2027");
                    }
                }
            }
            // The unit is added once at the end, so [50, 75] gives "Manual depths  50 ‧ 75 mm",
            // and an empty list gives "Manual depths  mm".
            workModeDisplayTextStringBuilder.append(" mm");
        } else if (jobWorkMode == WorkMode.RECORD_ONLY) {
            workModeDisplayTextStringBuilder = new StringBuilder("Recording only");
        }
        String finalWorkModeDisplayText = workModeDisplayTextStringBuilder.toString();
        String mapDisplayName = mapFilesCatalog.getJobMapDisplayName();
        double hectares = mapFilesCatalog.getJobHectares();
        // The pattern "#.#" keeps at most one decimal with DecimalFormat's default half-even
        // rounding, so 12.34 shows as "12.3" and 5.0 shows as "5".
        DecimalFormat formatter = new DecimalFormat("#.#");
        String hectaresDisplayText = formatter.format(hectares);

        // onResume already runs on the main thread, so runOnUiThread executes this block
        // immediately.
        runOnUiThread(() -> {
            TextView workModeText = findViewById(R.id.jobWorkModeText);
            workModeText.setText(finalWorkModeDisplayText);
            TextView mapNameText = findViewById(R.id.jobMapNameText);
            mapNameText.setText(mapDisplayName);
            TextView hectaresText = findViewById(R.id.hectaresText);
            hectaresText.setText(hectaresDisplayText);

        });
    }
}
