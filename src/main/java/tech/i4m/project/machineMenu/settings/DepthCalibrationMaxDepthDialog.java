/*
 * Final depth calibration step, where the maximum working depth in millimetres is shown, edited
 * and saved. A LiveData holds the value; ECU settings updates fill it until the user enters a
 * number, and an observer shows it in the field as "N mm". Tapping the field opens a keyboard for
 * whole, non-negative numbers, bounded by the ECU range limits and seeded with the current value.
 * Save sends the value to the ECU if one is held and closes with DONE; skip just closes.
 */
package tech.i4m.project.machineMenu.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.Locale;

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

public class DepthCalibrationMaxDepthDialog extends SettingsActivity {

    /**
     * Single holder of the shown value, and null until the ECU or the keyboard supplies one.
     */
    private final MutableLiveData<Integer> maxDepthMmMutableLiveData = new MutableLiveData<>();
    private final ActivityResultLauncher<Intent> activityResultLauncher = KeyboardActivityResultLauncherFactory
            .create(this, keyboardResult -> {

                // A parse failure closes the whole dialog with a number-format message instead of
                // leaving the field open for another try.
                try {
                    final String keyboardInputString = keyboardResult.getKeyboardInput();
                    // Integer.parseInt throws NumberFormatException for an empty string or for
                    // text that is not a whole number.
                    int maxDepthMmFromKeyboardResult = Integer.parseInt(keyboardInputString);

                    // to update the UI of the live data
                    maxDepthMmMutableLiveData.setValue(maxDepthMmFromKeyboardResult);

                    // Cleared after the value is stored, so later ECU updates cannot replace what
                    // the user typed.
                    ecuCanOverwriteValue = false;
                } catch (NumberFormatException e) {
                    // there was an error parsing the number, show a number format error
                    finishThisActivityAndStartMessageActivity(new I4mMessage(I4mMessageType.ERROR_NUMBER_FORMAT));
                }
            });
    /**
     * Starts true so ECU updates fill the value; once the keyboard has supplied one it stays false
     * for this dialog.
     */
    private boolean ecuCanOverwriteValue = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_depth_calibration_max_depth);

        // update the UI of the edit text when the mutable live data changes
        final Observer<Integer> maxDepthMmObserver = maxDepthMm -> {
            // LiveData delivers to observers on the main thread, so this runOnUiThread call runs
            // its update straight away.
            runOnUiThread(() -> {
                final EditText editText = findViewById(R.id.maxDepthEditText);

                // Example: a value of 350 is shown as "350 mm".
                final String displayText = String.format(Locale.US, "%d mm", maxDepthMm);

                editText.setText(displayText);
            });
        };

        // With this activity as lifecycle owner, updates reach the field only while the activity
        // is at least started, and the observer is removed when it is destroyed.
        maxDepthMmMutableLiveData.observe(this, maxDepthMmObserver);

        findViewById(R.id.skipBtn).setOnClickListener(v -> finish());

        findViewById(R.id.saveBtn).setOnClickListener(v -> {
            final Integer maxDepthMm = maxDepthMmMutableLiveData.getValue();
            // A null value means nothing is sent to the ECU.
            if (maxDepthMm != null) {
                // if null, then ECU hasn't sent the value yet, or edit text has not been filled in
                final EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
                ecuComsController.setDepthCalibrationMaxDepthInMm(maxDepthMm);
            }
            // DONE is shown even when nothing was sent because no value was held.
            finishThisActivityAndStartMessageActivity(new I4mMessage(I4mMessageType.DONE));
        });

        findViewById(R.id.maxDepthEditText).setOnClickListener(v -> {

            final Integer maxDepthMm = maxDepthMmMutableLiveData.getValue();

            final String stringToEdit;
            if (maxDepthMm != null) {
                // The current value seeds the keyboard, so editing starts from what is shown.
                stringToEdit = String.valueOf(maxDepthMm);
            } else {
                stringToEdit = "";
            }

            final Intent intent = new KeyboardNumbers.IntentBuilder(stringToEdit)
                    .numberAllowDecimal(false)
                    .numberAllowNegative(false)
                    .numberMaxValue(EcuDataRangeLimiter.DEPTH_CALIBRATION_MAX_DEPTH_MM_MAX)
                    .numberMinValue(EcuDataRangeLimiter.DEPTH_CALIBRATION_MAX_DEPTH_MM_MIN)
                    .build(this);

            activityResultLauncher.launch(intent);
        });
    }

    @Override
    public void onEcuSettingsDataUpdated(final EcuSettingsData ecuSettingsData) {

        // Once the user has entered a value, ECU updates are ignored for the rest of this dialog.
        if (ecuCanOverwriteValue == false) {
            return;
        }

        // The ECU value goes through the LiveData, so the observer, not this method, updates the
        // field.
        maxDepthMmMutableLiveData.setValue(ecuSettingsData.depthCalDownMm);
    }
}
