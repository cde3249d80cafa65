/*
 * Coverage-only work screen where the target value is set by hand. The value lives in a LiveData
 * that starts from the job's preset and is shown on the target button. Each tap on the button
 * moves it to the next preset. WorkActivity's depth job reads it through getTargetDepthMm on an
 * executor thread.
 */
package tech.i4m.project.work.activities;

import android.os.Bundle;
import android.widget.Button;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import tech.i4m.project.R;
import tech.i4m.project.utils.PresetControlValueRepository;
import tech.i4m.project.utils.PresetControlValueUseCase;

public class WorkManualRateActivity extends WorkCoverageOnlyActivity {
    /**
     * Starts at 0 until onCreate loads the job's preset value.
     */
    public MutableLiveData<Integer> controlValue = new MutableLiveData<>(0);

    @Override
    Integer getTargetDepthMm() {
        // A null value is reported as 0, so the depth job never receives null from this screen.
        return controlValue.getValue() == null ? 0 : controlValue.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Create observer and observe the control value
        Observer<Integer> controlValueObserver = ctrlVal -> runOnUiThread(() -> {
            Button targetControlValueButton = findViewById(R.id.wsTargetControlValueButton);
            targetControlValueButton.setText(Integer.toString(ctrlVal));
        });
        controlValue.observe(this, controlValueObserver);

        //Initialize and show the current control value
        PresetControlValueRepository presetControlValueRepository = new PresetControlValueRepository(this);
        PresetControlValueUseCase presetControlValueUseCase = new PresetControlValueUseCase(presetControlValueRepository);
        int jobControlValue = presetControlValueUseCase.getJobControlValue();
        controlValue.setValue(jobControlValue);

        //Set on click listener to update and loop through preset values
        findViewById(R.id.wsTargetControlValueButton).setOnClickListener(v -> {
            int newControlValue = presetControlValueUseCase.nextJobControlValue();
            controlValue.setValue(newControlValue);
        });
    }
}
