/*
 * Asks the user to confirm deleting the coverage data of the current job's map. On delete, it
 * picks the map catalogue for the job's work mode, removes the coverage, and closes with a done
 * message; cancel just closes.
 */
package tech.i4m.project.job.map;

import android.os.Bundle;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.file.MapFilesCatalog;
import tech.i4m.project.file.MapFilesCatalogFactory;
import tech.i4m.project.message.I4mMessage;
import tech.i4m.project.message.I4mMessageType;

/**
 * Used to delete map coverage data
 * <p>
 * Triggered by {@link MapEditDialog}
 */
public class MapDeleteCoverageDialog extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DialogActivityTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_map_delete_coverage);

        findViewById(R.id.cancelBtn).setOnClickListener(view -> finish());
        findViewById(R.id.deleteBtn).setOnClickListener(view -> {
            // The catalogue is looked up at the moment of the click, so it follows the work mode
            // stored at that time.
            MapFilesCatalog mapFilesCatalog = MapFilesCatalogFactory.fromJobWorkMode(this);
            mapFilesCatalog.deleteJobMapCoverage();

            finishThisActivityAndStartMessageActivity(new I4mMessage(I4mMessageType.DONE));
        });
    }
}
