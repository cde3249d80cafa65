/*
 * Dialog for editing the swath width. The value is held in a LiveData that controller snapshots
 * fill until the user types a number on the numeric keyboard screen. After that, snapshots are
 * ignored so the typed value survives until saved. Save sends the held value to the controller, if
 * there is one, and closes with a DONE message.
 */
package tech.i4m.project.machineMenu.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.text.DecimalFormat;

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

public class SettingsSwathWidthDialog extends SettingsActivity {
  private final MutableLiveData<Double> swathWidthInMetresMutableLiveData = new MutableLiveData<>();

  /**
   * The keyboard result handler is created as a field initializer, so it exists before the
   * activity starts, as the Activity Result API requires. Input that does not parse as a double
   * closes this dialog with a number-format error instead of keeping an invalid value.
   */
  private final ActivityResultLauncher<Intent> activityResultLauncher = KeyboardActivityResultLauncherFactory.create(this, (keyboardResult) -> {
    try {
      String keyboardInput = keyboardResult.getKeyboardInput();
      double swathWidthInMetresFromKeyboardResult = Double.parseDouble(keyboardInput);
      swathWidthInMetresMutableLiveData.setValue(swathWidthInMetresFromKeyboardResult);
      ecuCanOverwriteValue = false; // Prevent over-writing the entered value with new value from ECU.
    } catch (NumberFormatException formatException) {
      finishThisActivityAndStartMessageActivity(new I4mMessage(I4mMessageType.ERROR_NUMBER_FORMAT));
    }
  });

  private boolean ecuCanOverwriteValue = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.DialogActivityTheme);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_settings_swath_width);

    findViewById(R.id.cancelBtn).setOnClickListener(v -> finish());
    findViewById(R.id.saveBtn).setOnClickListener((v) -> {
      // Null means neither a snapshot nor keyboard entry has set a value yet. In that case nothing
      // is sent, but the DONE message still appears.
      Double swathWidthInMetres = swathWidthInMetresMutableLiveData.getValue();
      if (swathWidthInMetres != null) {
        EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
        ecuComsController.setSwathWidthInMetres(swathWidthInMetres);
      }

      finishThisActivityAndStartMessageActivity(new I4mMessage(I4mMessageType.DONE));
    });

    findViewById(R.id.swathWidthEditText).setOnClickListener(v -> {
      // Pre-fills the keyboard with the current value in "#.##" form (2.5 gives "2.5", 3.0 gives
      // "3"), or an empty string when there is no value. Entry is limited to non-negative numbers
      // with at most two decimals, between the swath width bounds.
      Double swathWidthInMetres = swathWidthInMetresMutableLiveData.getValue();
      String stringToEdit;
      if (swathWidthInMetres == null)
        stringToEdit = "";
      else
        stringToEdit = new DecimalFormat("#.##").format(swathWidthInMetres);

      Intent intent = new KeyboardNumbers.IntentBuilder(stringToEdit)
              .numberAllowDecimal(true)
              .numberMaxDecimals(2)
              .numberAllowNegative(false)
              .numberMaxValue(EcuDataRangeLimiter.SWATH_WIDTH_METRES_MAX)
              .numberMinValue(EcuDataRangeLimiter.SWATH_WIDTH_METRES_MIN)
              .build(this);

      activityResultLauncher.launch(intent);
    });

    // Shows the value with up to two decimals and a unit suffix; for example, 2.5 displays as "2.5
    // m".
    final Observer<Double> swathWidthInMetresObserver = (swathWidthInMetres) -> runOnUiThread(() -> {
      EditText swathWidthEditText = findViewById(R.id.swathWidthEditText);
      String displayText = new DecimalFormat("#.##").format(swathWidthInMetres) + " m";
      swathWidthEditText.setText(displayText);
    });
    swathWidthInMetresMutableLiveData.observe(this, swathWidthInMetresObserver);
  }

  @Override
  public void onEcuSettingsDataUpdated(EcuSettingsData ecuSettingsData) {
    if (ecuCanOverwriteValue)
      swathWidthInMetresMutableLiveData.setValue(ecuSettingsData.swathWidthMetres);
  }
}
