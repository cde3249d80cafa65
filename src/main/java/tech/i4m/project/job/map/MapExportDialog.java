/*
 * Exports the current job map's coverage data to a file whose name the user can edit. The name
 * field starts with the map's display name, cut to the length limit. Tapping it opens a text
 * keyboard whose result replaces the field text. Export uses the field text as the file name and
 * closes with a message that reports success, no data, or a file error.
 */
package tech.i4m.project.job.map;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.file.MapFilesCatalog;
import tech.i4m.project.file.MapFilesCatalogFactory;
import tech.i4m.project.keyboard.KeyboardActivityResultLauncherFactory;
import tech.i4m.project.keyboard.KeyboardQwerty;
import tech.i4m.project.message.I4mMessage;
import tech.i4m.project.message.I4mMessageType;

/**
 * Used to export map coverage data.
 *
 * Triggered by {@link MapEditDialog}
 */
public class MapExportDialog extends BaseActivity {
    /**
     * One limit serves both the initial cut of the display name and the keyboard's length limit,
     * so a prefilled name always fits the keyboard.
     */
    private final int MAX_NUM_CHARACTERS_FOR_EXPORT_FILE_NAME = 50;

    private final ActivityResultLauncher<Intent> activityResultLauncher = KeyboardActivityResultLauncherFactory.create(this, keyboardResult -> runOnUiThread(() -> {
        String keyboardInput = keyboardResult.getKeyboardInput();

        EditText editText = findViewById(R.id.nameEditText);
        editText.setText(keyboardInput);
    }));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DialogActivityTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_map_export);

        initInputs();
    }

    /**
     * Called @ creation only.
     * <p>
     * - OnClickListeners for inputs.
     */
    private void initInputs() {
        // Set file name
        MapFilesCatalog mapFilesCatalog = MapFilesCatalogFactory.fromJobWorkMode(this);

        String mapDisplayName = mapFilesCatalog.getJobMapDisplayName();
        // For example, a 60-character name keeps its first 50 characters, while a 20-character
        // name stays as it is.
        String trimmedDisplayFileName = mapDisplayName.substring(0, Math.min(mapDisplayName.length(), MAX_NUM_CHARACTERS_FOR_EXPORT_FILE_NAME));

        runOnUiThread(() -> ((EditText) findViewById(R.id.nameEditText)).setText(trimmedDisplayFileName));

        // Setup buttons
        EditText editText = findViewById(R.id.nameEditText);
        // The keyboard starts from the field's current text and does not allow special characters.
        editText.setOnClickListener(v -> {
            String stringToEdit = editText.getText().toString();
            Intent intent = new KeyboardQwerty.IntentBuilder(stringToEdit)
                    .allowSpecialCharacters(false)
                    .qwertyMaxCharacters(MAX_NUM_CHARACTERS_FOR_EXPORT_FILE_NAME)
                    .build(this);
            this.activityResultLauncher.launch(intent);
        });

        findViewById(R.id.cancelBtn).setOnClickListener(view -> finish());
        findViewById(R.id.exportBtn).setOnClickListener(view -> {
            try {
                String mapExportName = editText.getText().toString();

                // Export the data
                boolean fileExists = mapFilesCatalog.exportJobMapGeographicCoverageData(mapExportName, "i4M Depth Command V3");

                I4mMessageType i4mMessageType;
                if (fileExists) {
                    i4mMessageType = I4mMessageType.DONE;
                } else {
                    i4mMessageType = I4mMessageType.NO_COVERAGE_DATA_TO_EXPORT;
                }
                finishThisActivityAndStartMessageActivity(new I4mMessage(i4mMessageType));
            } catch (Exception e) {
                finishThisActivityAndStartMessageActivity(new I4mMessage(I4mMessageType.ERROR_FILE_IO));
            }
        });
    }
}
