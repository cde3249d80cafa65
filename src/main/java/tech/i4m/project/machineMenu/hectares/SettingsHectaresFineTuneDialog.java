/*
 * Lets the user fine-tune the ECU hectare factor as a percentage between -3 and +3. ECU settings
 * updates store the latest hectare counter and, until the user types a value, rewrite the text
 * field from the ECU factor. Tapping the field opens the number keyboard; its result is formatted
 * back into the field and blocks further ECU rewrites. Save parses the field, turns the percentage
 * into a factor, scales the stored counter by it and sends both to the ECU, then closes with a
 * DONE or number-format message.
 */
package tech.i4m.project.machineMenu.hectares;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;

import java.util.Locale;

import tech.i4m.project.R;
import tech.i4m.project.SettingsActivity;
import tech.i4m.project.ecu.EcuComsController;
import tech.i4m.project.ecu.EcuComsControllerFactory;
import tech.i4m.project.ecu.EcuSettingsData;
import tech.i4m.project.keyboard.KeyboardActivityResultLauncherFactory;
import tech.i4m.project.keyboard.KeyboardNumbers;
import tech.i4m.project.keyboard.KeyboardUtils;
import tech.i4m.project.message.I4mMessage;
import tech.i4m.project.message.I4mMessageType;

public class SettingsHectaresFineTuneDialog extends SettingsActivity {

    /**
     * These bounds are passed to the keyboard, which limits the percentage the user can enter.
     */
    private static final double MIN_HECTARE_PERCENT = -3.0;
    private static final double MAX_HECTARE_PERCENT = 3.0;

    private final ActivityResultLauncher<Intent> activityResultLauncher = KeyboardActivityResultLauncherFactory.create(
            this,
            result -> {
                // Handles the keyboard result by writing the formatted entry into the field.
                final EditText editText = findViewById(R.id.hectareFactorEditText);

                // to stop ECU from overwriting the edit text, which could fight with the user
                canEcuOverwriteEditText = false;

                final String keyboardInputString = result.getKeyboardInput();
                // The pattern keeps at most two decimals, matching numberMaxDecimals(2). The
                // appended " %" is stripped again by stripNonNumberChars before parsing on save.
                final String formattedString = KeyboardUtils.decimalFormatString(keyboardInputString, "#.##")
                        + " %";

                editText.setText(formattedString);
            });

    /**
     * Starts true so ECU updates fill the field; once cleared it is never set back for this dialog
     * instance.
     */
    private boolean canEcuOverwriteEditText = true;
    /**
     * Holds the last hectare counter received from the ECU and stays 0 until the first settings
     * update, so a save before then sends a counter of 0.
     */
    private double haCounterHydDrive = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_settings_hectares_fine_tune);

        initInputs();
    }

    private void initInputs() {
        findViewById(R.id.cancelBtn).setOnClickListener(v -> finish());

        findViewById(R.id.saveBtn).setOnClickListener(v -> {
            // The dialog closes with whichever message saveInput returns, whether the save
            // succeeded or failed.
            finishThisActivityAndStartMessageActivity(saveInput());
        });

        final EditText editText = findViewById(R.id.hectareFactorEditText);

        editText.setOnClickListener(v -> {
            String stringToEdit = editText.getText().toString();
            // The shown text carries a percent suffix, so it is reduced to its number. A zero
            // value becomes an empty string, so the keyboard opens blank instead of with a leading
            // 0.
            stringToEdit = KeyboardUtils.stripNonNumberChars(stringToEdit);
            stringToEdit = KeyboardUtils.zeroToEmptyString(stringToEdit);
            final Intent intent = new KeyboardNumbers.IntentBuilder(stringToEdit)
                    .numberAllowDecimal(true)
                    .numberAllowNegative(true)
                    .numberMaxValue(MAX_HECTARE_PERCENT)
                    .numberMinValue(MIN_HECTARE_PERCENT)
                    .numberMaxDecimals(2)
                    .build(this);

            activityResultLauncher.launch(intent);
        });
    }

    /**
     * @return the message to show: DONE once sent, or "Not a number" when the field is empty or
     * does not parse, and nothing is sent.
     */
    private I4mMessage saveInput() {
        try {
            final EditText editText = findViewById(R.id.hectareFactorEditText);

            final String textAsString = editText.getText().toString();
            final String ecuPercentsAsString = KeyboardUtils.stripNonNumberChars(textAsString);

            // Throws on empty or unparseable text, and the catch below turns that into the
            // number-format message before anything is sent.
            final double ecuPercentAsDouble = Double.parseDouble(ecuPercentsAsString);

            // Worked example: a field of "1.5 %" gives (100 + 1.5) * 0.01 = 1.015, and "-2 %"
            // gives 0.98.
            final double adjustedHectareFactor = (100 + ecuPercentAsDouble) * 0.01;
            // The counter is rescaled by the new factor: a stored counter of 200 with factor 1.015
            // sends 203.
            final double adjustedHectareCounter = haCounterHydDrive * adjustedHectareFactor;

            final EcuComsController ecuComsController = EcuComsControllerFactory.create(this);

            // Both values are narrowed to float for the ECU call.
            ecuComsController.calibrateHectares((float)adjustedHectareFactor, (float)adjustedHectareCounter);

            return new I4mMessage(I4mMessageType.DONE);
        } catch (Exception ignored) {
            // Any exception in the try block, not only a parse failure, is reported as a
            // number-format error.
            return new I4mMessage(I4mMessageType.ERROR_NUMBER_FORMAT);
        }
    }

    @Override
    public void onEcuSettingsDataUpdated(final EcuSettingsData ecuSettingsData) {

        final double ecuHectareCounter = ecuSettingsData.hectareCounter;

        // The counter is stored before the overwrite check, so a save uses the latest ECU counter
        // even after the user has typed a value.
        this.haCounterHydDrive = ecuHectareCounter;

        if (canEcuOverwriteEditText == false) {
            return;
        }

        final double ecuHectareFactor = ecuSettingsData.hectareFactor;
        // Example: a factor of 1.02 shows as "2.0%", and 0.975 shows as "-2.5%".
        final double ecuHectarePercent = (ecuHectareFactor - 1) * 100;
        // Locale.US keeps a decimal point that Double.parseDouble accepts on save. This text has
        // one decimal and no space before the percent sign, unlike the keyboard format.
        final String ecuHectarePercentAsString = String.format(Locale.US, "%.1f%%", ecuHectarePercent);

        // The text is set through runOnUiThread so the view is touched on the UI thread, whichever
        // thread delivered the update.
        runOnUiThread(() -> {
            final EditText hectareFactorEditText = findViewById(R.id.hectareFactorEditText);
            hectareFactorEditText.setText(ecuHectarePercentAsString);
        });
    }
}
