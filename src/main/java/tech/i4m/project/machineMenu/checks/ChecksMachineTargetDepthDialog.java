/*
 * Dialog for editing the manual target depth in millimetres. A MutableLiveData holds the working
 * value and an observer renders it into the edit text. The value is first filled from ECU
 * snapshots, then taken from the numeric keyboard once the user types. The ecuCanOverwriteValue
 * flag stops later snapshots from overwriting a typed value. Done sends the held value through
 * EcuComsController only if one exists, and Cancel discards it.
 */
package tech.i4m.project.machineMenu.checks;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import tech.i4m.project.R;
import tech.i4m.project.SettingsActivity;
import tech.i4m.project.ecu.EcuComsController;
import tech.i4m.project.ecu.EcuComsControllerFactory;
import tech.i4m.project.ecu.EcuDataRangeLimiter;
import tech.i4m.project.ecu.EcuSettingsData;
import tech.i4m.project.keyboard.KeyboardActivityResultLauncherFactory;
import tech.i4m.project.keyboard.KeyboardNumbers;
import tech.i4m.project.message.I4mMessage;
import tech.i4m.project.message.I4mMessageType;

public class ChecksMachineTargetDepthDialog extends SettingsActivity {

    /**
     * Null until the first ECU snapshot or keyboard result arrives. The Done and edit handlers
     * both check for that case.
     */
    private final MutableLiveData<Integer> targetDepthMmMutableLiveData = new MutableLiveData<>();
    /**
     * Cleared after a successful keyboard entry. From then on, snapshot updates are ignored, so
     * the user's number stays until Done or Cancel.
     */
    private boolean ecuCanOverwriteValue = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DialogActivityTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_activity_checks_machine_target_depth);

        findViewById(R.id.cancelBtn).setOnClickListener(v -> finish());

        // If no value has arrived yet, Done just closes without sending anything.
        // overridePendingTransition(0, 0) removes the closing animation.
        findViewById(R.id.doneBtn).setOnClickListener(v -> {
            Integer depthMm = targetDepthMmMutableLiveData.getValue();
            if (depthMm != null) {
                EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
                ecuComsController.setManualTargetDepthMm(depthMm);
            }
            finish();
            overridePendingTransition(0, 0);
        });

        findViewById(R.id.targetDepthEditText).setOnClickListener(v -> {
            // The keyboard opens prefilled with the bare number rather than the "mm" text the edit
            // text shows, for example "250". It opens empty when nothing is held yet.
            Integer depthMm = targetDepthMmMutableLiveData.getValue();
            String stringToEdit = "";
            if (depthMm == null) stringToEdit = "";
            else stringToEdit = String.valueOf(depthMm);

            // The keyboard is limited to whole, non-negative numbers between the
            // EcuDataRangeLimiter manual target minimum and maximum.
            Intent intent = new KeyboardNumbers.IntentBuilder(stringToEdit)
                    .numberAllowDecimal(false)
                    .numberAllowNegative(false)
                    .numberMaxValue(EcuDataRangeLimiter.MANUAL_TARGET_DEPTH_MAX)
                    .numberMinValue(EcuDataRangeLimiter.MANUAL_TARGET_DEPTH_MIN)
                    .build(ChecksMachineTargetDepthDialog.this);
            activityResultLauncher.launch(intent);
        });

        // Every value set on the LiveData, whether from the ECU or the keyboard, is shown with a
        // unit suffix, so 250 appears as "250 mm".
        Observer<Integer> depthMmObserver = depthMm -> runOnUiThread(() -> {
            EditText depthMmEditText = findViewById(R.id.targetDepthEditText);
            String depthMmString = depthMm + " mm";
            depthMmEditText.setText(depthMmString);
        });
        targetDepthMmMutableLiveData.observe(this, depthMmObserver);
    }

    @Override
    public void onEcuSettingsDataUpdated(EcuSettingsData ecuSettingsData) {
        if (ecuCanOverwriteValue) {
            targetDepthMmMutableLiveData.setValue(ecuSettingsData.targetDepthMm);
        }
    }

    /**
     * The launcher is created as a field initializer, so it exists before any click handler can
     * call launch.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = KeyboardActivityResultLauncherFactory.create(this,
            keyboardResult -> {
                try {
                    String keyboardInput = keyboardResult.getKeyboardInput();
                    // Input that Integer.parseInt rejects, such as an empty string, closes this
                    // dialog and opens an error message screen instead of keeping the old value.
                    int depthMmFromKeyboardResult = Integer.parseInt(keyboardInput);
                    targetDepthMmMutableLiveData.setValue(depthMmFromKeyboardResult);
                    ecuCanOverwriteValue = false;
                } catch (NumberFormatException e) {
                    finishThisActivityAndStartMessageActivity(new I4mMessage(I4mMessageType.ERROR_NUMBER_FORMAT));
                }
            });
}
