/*
 * Coverage-only work screen with no target value: getTargetDepthMm returns null, which
 * WorkActivity passes unchanged to the view model, and the target button is labelled "Record".
 */
package tech.i4m.project.work.activities;

import android.os.Bundle;
import android.widget.Button;

import tech.i4m.project.R;

public class WorkRecordOnlyActivity extends WorkCoverageOnlyActivity {
    @Override
    Integer getTargetDepthMm() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button controlValueButton = findViewById(R.id.wsTargetControlValueButton);
        runOnUiThread(() -> controlValueButton.setText("Record"));
    }
}
