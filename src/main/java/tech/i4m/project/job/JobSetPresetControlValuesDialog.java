/*
 * Lets the user view, change or clear three preset control values in millimetres, then saves them
 * and moves on to map selection. The stored values are loaded into three LiveData holders, and
 * each holder has an observer that writes its value into a matching text field. Tapping a field
 * opens a number keyboard through a launcher tied to that same holder, so a keyboard result
 * updates only the value that was tapped. Nothing is written to storage until the next button is
 * pressed; cancel drops every change.
 */
package tech.i4m.project.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.job.map.MapSelectActivity;
import tech.i4m.project.keyboard.KeyboardActivityResultLauncherFactory;
import tech.i4m.project.keyboard.KeyboardNumbers;
import tech.i4m.project.message.I4mMessage;
import tech.i4m.project.message.I4mMessageType;
import tech.i4m.project.utils.PresetControlValueRepository;
import tech.i4m.project.utils.PresetControlValueUseCase;

/**
 * Dialog to define the preset control values.
 */
public class JobSetPresetControlValuesDialog extends BaseActivity {
    /**
     * Each holder is the single source of the value shown in its field and of the value that gets
     * saved, and it may hold null when the value is unset.
     */
    private final MutableLiveData<Integer> controlValue1MutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> controlValue2MutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> controlValue3MutableLiveData = new MutableLiveData<>();

    // Used to open the keyboard
    private final ActivityResultLauncher<Intent> controlValue1ActivityResultLauncher =
            createControlValueActivityResultLauncher(controlValue1MutableLiveData);
    /**
     * Launchers are built as field initializers, so they already exist when the click listeners
     * set up in onCreate refer to them.
     */
    private final ActivityResultLauncher<Intent> controlValue2ActivityResultLauncher =
            createControlValueActivityResultLauncher(controlValue2MutableLiveData);
    private final ActivityResultLauncher<Intent> controlValue3ActivityResultLauncher =
            createControlValueActivityResultLauncher(controlValue3MutableLiveData);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the dialog style applies to the window and
        // views built afterwards.
        setTheme(R.style.DialogActivityTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_job_set_preset_control_values);

        // Runs after setContentView, because it looks up views that exist only once the layout is
        // inflated.
        initInputs();
    }

    /**
     * Called @ creation only.
     * <p>
     * - OnClickListeners for inputs.
     */
    private void initInputs() {
        initControlValueInputs();

        // Only values 2 and 3 can be cleared here; setting null makes the observer show an empty
        // field, and null is what gets saved.
        findViewById(R.id.controlValue2Delete).setOnClickListener(v -> controlValue2MutableLiveData.setValue(null));
        findViewById(R.id.controlValue3Delete).setOnClickListener(v -> controlValue3MutableLiveData.setValue(null));

        // Closes without saving, so the stored values stay as they were when the dialog opened.
        findViewById(R.id.cancelBtn).setOnClickListener(v -> finish());
        findViewById(R.id.nextBtn).setOnClickListener(v -> {
            // Saving comes before the map selection screen starts, and finish() afterwards keeps
            // this dialog out of the back stack.
            saveControlValues();

            Intent intent = new Intent(getApplicationContext(), MapSelectActivity.class);
            startActivity(intent);
            finish();
        });
    }

    private void initControlValueInputs() {
        // Load saved values
        PresetControlValueRepository presetControlValueRepository = new PresetControlValueRepository(this);
        PresetControlValueUseCase presetControlValueUseCase = new PresetControlValueUseCase(presetControlValueRepository);

        // The getters return Integer, so an unset value can come back as null rather than a
        // number.
        Integer controlValue1 = presetControlValueUseCase.getControlValue1();
        Integer controlValue2 = presetControlValueUseCase.getControlValue2();
        Integer controlValue3 = presetControlValueUseCase.getControlValue3();

        // The values are set before the observers attach; LiveData hands its latest value to each
        // new observer once the activity is active, which fills the fields at start.
        controlValue1MutableLiveData.setValue(controlValue1);
        controlValue2MutableLiveData.setValue(controlValue2);
        controlValue3MutableLiveData.setValue(controlValue3);

        // Subscribe to the data
        Observer<Integer> controlValue1Observer = controlValue -> runOnUiThread(() -> {
            String displayText = formatControlValue(controlValue);
            ((EditText) findViewById(R.id.controlValue1EditText)).setText(displayText);
        });
        controlValue1MutableLiveData.observe(this, controlValue1Observer);

        Observer<Integer> controlValue2Observer = controlValue -> runOnUiThread(() -> {
            String displayText = formatControlValue(controlValue);
            ((EditText) findViewById(R.id.controlValue2EditText)).setText(displayText);
        });
        controlValue2MutableLiveData.observe(this, controlValue2Observer);

        Observer<Integer> controlValue3Observer = controlValue -> runOnUiThread(() -> {
            String displayText = formatControlValue(controlValue);
            ((EditText) findViewById(R.id.controlValue3EditText)).setText(displayText);
        });
        controlValue3MutableLiveData.observe(this, controlValue3Observer);

        // Click listeners
        View.OnClickListener controlValue1ClickListener = createControlValueClickListener(controlValue1MutableLiveData, controlValue1ActivityResultLauncher);
        findViewById(R.id.controlValue1EditText).setOnClickListener(controlValue1ClickListener);

        View.OnClickListener controlValue2ClickListener = createControlValueClickListener(controlValue2MutableLiveData, controlValue2ActivityResultLauncher);
        findViewById(R.id.controlValue2EditText).setOnClickListener(controlValue2ClickListener);

        View.OnClickListener controlValue3ClickListener = createControlValueClickListener(controlValue3MutableLiveData, controlValue3ActivityResultLauncher);
        findViewById(R.id.controlValue3EditText).setOnClickListener(controlValue3ClickListener);
    }

    /**
     * Builds a listener that opens the number keyboard on the current value. For example, 120 is
     * offered as "120" and null as an empty string. The keyboard allows only whole, non-negative
     * numbers between MIN_DEPTH_MM and MAX_DEPTH_MM.
     */
    private View.OnClickListener createControlValueClickListener(MutableLiveData<Integer> controlValueMutableLiveData, ActivityResultLauncher<Intent> activityResultLauncher) {
        return v -> {
            // Read the current value at click time so the keyboard shows the latest value
            Integer controlValue = controlValueMutableLiveData.getValue();
            String stringToEdit;
            if (controlValue != null) {
                stringToEdit = String.valueOf(controlValue);
            } else {
                stringToEdit = "";
            }
            Intent intent = new KeyboardNumbers.IntentBuilder(stringToEdit)
                    .numberAllowDecimal(false)
                    .numberAllowNegative(false)
                    .numberMaxValue(PresetControlValueUseCase.MAX_DEPTH_MM)
                    .numberMinValue(PresetControlValueUseCase.MIN_DEPTH_MM)
                    .build(this);
            activityResultLauncher.launch(intent);
        };
    }

    /**
     * Turns keyboard text into a value for one holder. For example, "250" becomes 250, and the
     * observer then shows "250 mm". Text that does not parse, such as an empty string, raises
     * NumberFormatException, which shows an error message and leaves the held value unchanged.
     */
    private ActivityResultLauncher<Intent> createControlValueActivityResultLauncher(MutableLiveData<Integer> callbackMutableLiveData) {
        return KeyboardActivityResultLauncherFactory.create(this, keyboardResult -> {
            String keyboardInput = keyboardResult.getKeyboardInput();

            // NOTE: The string should be an integer, so if we have an issue then we call an error message
            try {
                int controlValue = Integer.parseInt(keyboardInput);
                callbackMutableLiveData.setValue(controlValue);
            } catch (NumberFormatException e) {
                startMessageActivity(new I4mMessage(I4mMessageType.ERROR_NUMBER_FORMAT));
            }
        });
    }

    /**
     * For example, 75 gives "75 mm" and null gives an empty string, so a cleared value shows as a
     * blank field.
     */
    private String formatControlValue(Integer controlValue) {
        return controlValue != null ? controlValue + " mm" : "";
    }

    /**
     * Reads all three current values at once, including nulls for cleared ones, and stores them in
     * a single call.
     */
    private void saveControlValues() {
        PresetControlValueRepository presetControlValueRepository = new PresetControlValueRepository(this);
        PresetControlValueUseCase presetControlValueUseCase = new PresetControlValueUseCase(presetControlValueRepository);

        Integer controlValue1 = controlValue1MutableLiveData.getValue();
        Integer controlValue2 = controlValue2MutableLiveData.getValue();
        Integer controlValue3 = controlValue3MutableLiveData.getValue();

        presetControlValueUseCase.putControlValues(controlValue1, controlValue2, controlValue3);
    }
}
