/*
 * Tells the user that the current job map already has coverage data and lets them delete it, keep
 * adding to it, or cancel. Delete removes the coverage through the catalogue for the job's work
 * mode. Delete and add each close with a done message, while cancel just closes.
 */
package tech.i4m.project.job.map;

import android.os.Bundle;
import android.view.View;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.file.MapFilesCatalog;
import tech.i4m.project.file.MapFilesCatalogFactory;
import tech.i4m.project.message.I4mMessage;
import tech.i4m.project.message.I4mMessageType;

/**
 * Used to state that we have existing map coverage data.
 * Lets you delete it or add it to
 */
public class MapHasCoverageDialog extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DialogActivityTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_map_has_coverage);

        // Choices
        findViewById(R.id.deleteCoverageBtn).setOnClickListener((View view) -> {
            MapFilesCatalog mapFilesCatalog = MapFilesCatalogFactory.fromJobWorkMode(this);
            mapFilesCatalog.deleteJobMapCoverage();

            finishThisActivityAndStartMessageActivity(new I4mMessage(I4mMessageType.DONE));
        });
        // Adding to the coverage changes no data here; it only closes with a done message, so the
        // existing coverage stays in place.
        findViewById(R.id.addToCoverageBtn).setOnClickListener((View view) -> {
            finishThisActivityAndStartMessageActivity(new I4mMessage(I4mMessageType.DONE));
        });
        // Cancel closes without showing any message.
        findViewById(R.id.cancelBtn).setOnClickListener((View view) -> {
            finish();
        });
    }
}
