/*
 * Offers actions for the current job's map: rename it, delete its coverage, or export its
 * coverage. Renaming opens a text keyboard on the current name, and the keyboard result is saved
 * as the new display name. Delete and export each hand off to their own dialog and close this one.
 */
package tech.i4m.project.job.map;

import android.content.Intent;
import android.os.Bundle;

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
 * Page to edit map data
 */
public class MapEditDialog extends BaseActivity {
    /**
     * The keyboard result is saved as the display name exactly as typed, through the catalogue for
     * the current work mode, and the dialog then closes with a done message.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = KeyboardActivityResultLauncherFactory.create(this, keyboardResult -> {
            String keyboardInput = keyboardResult.getKeyboardInput();

            MapFilesCatalog mapFilesCatalog = MapFilesCatalogFactory.fromJobWorkMode(this);
            mapFilesCatalog.putJobMapDisplayName(keyboardInput);

            finishThisActivityAndStartMessageActivity(new I4mMessage(I4mMessageType.DONE));
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DialogActivityTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_map_edit);

        findViewById(R.id.cancelBtn).setOnClickListener(view -> finish());
        findViewById(R.id.renameMapBtn).setOnClickListener(view -> {
            MapFilesCatalog mapFilesCatalog = MapFilesCatalogFactory.fromJobWorkMode(this);

            // No editing of sample maps
            if (mapFilesCatalog.isJobMapSampleMap()) {
                finishThisActivityAndStartMessageActivity(new I4mMessage(I4mMessageType.CAN_NOT_EDIT_SAMPLE_MAP));
                return;
            }

            // The current name is offered for editing, limited to 50 characters.
            String displayName = mapFilesCatalog.getJobMapDisplayName();

            // TODO: Add warning about not having special characters/length.
            // Open the keyboard to rename the map
            Intent intent = new KeyboardQwerty.IntentBuilder(displayName)
                    .qwertyMaxCharacters(50)
                    .build(this);
            activityResultLauncher.launch(intent);
        });
        // This dialog closes after starting the delete dialog, so back from there does not return
        // here.
        findViewById(R.id.deleteCoverageBtn).setOnClickListener(view -> {
            // Launch
            Intent intent = new Intent(getApplicationContext(), MapDeleteCoverageDialog.class);
            startActivity(intent);

            // Close
            finish();
        });
        findViewById(R.id.exportCoverageBtn).setOnClickListener(view -> {
            // Launch
            Intent intent = new Intent(getApplicationContext(), MapExportDialog.class);
            startActivity(intent);

            // Close
            finish();
        });
    }
}
