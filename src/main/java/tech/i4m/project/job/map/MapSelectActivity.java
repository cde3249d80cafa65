/*
 * Screen where the user picks the map for the current job. onCreate wires the back, help, download
 * and page buttons and sets the title from the job's work mode. onResume rebuilds the list from
 * MapFilesCatalog each time the screen comes back to the front, for example after a dialog closes.
 * The page button scrolls the list down, or opens the scroll help dialog once the end is reached.
 * A flag, cleared in onResume, stops that dialog from opening twice.
 */
package tech.i4m.project.job.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.ScrollHelpDialog;
import tech.i4m.project.file.MapFilesCatalog;
import tech.i4m.project.file.MapFilesCatalogFactory;
import tech.i4m.project.utils.JobSettingsRepository;
import tech.i4m.project.utils.WorkMode;

public class MapSelectActivity extends BaseActivity {
    /**
     * Set when the scroll help dialog is launched, so repeated taps at the list end start only one
     * copy. It is cleared in onResume once this screen is back in front.
     */
    private boolean scrollHelpDialogIsOpening = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_select);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        findViewById(R.id.helpBtn).setOnClickListener(v -> {
            Intent startIntent = new Intent(getApplicationContext(), MapHelpDialog.class);
            startActivity(startIntent);
        });

        findViewById(R.id.downloadBtn).setOnClickListener(v -> {
            Intent startIntent = new Intent(getApplicationContext(), MapDownloadDialog.class);
            startActivity(startIntent);
        });

        // set initial title and download button visibility
        JobSettingsRepository jobSettingsRepository = new JobSettingsRepository(this);
        WorkMode workMode = jobSettingsRepository.getJobWorkMode();

        // Map download is offered only in variable-rate mode; every other mode hides the button.
        if (workMode != WorkMode.VARIABLE_RATE) {
            findViewById(R.id.downloadBtn).setVisibility(View.GONE);
        }

        String title = (workMode == WorkMode.VARIABLE_RATE) ? "Select a depth map (for this job)" : "Select a coverage map (to record this job)";
        runOnUiThread(() -> ((TextView)findViewById(R.id.mapsListTitle)).setText(title));

        // scroll helper button
        final RecyclerView recyclerView = findViewById(R.id.mapsRecyclerView);
        findViewById(R.id.pageBtn).setOnClickListener(v -> {

            // Get the last visible item position
            int itemCount = recyclerView.getChildCount();
            // getChildCount counts only the rows currently attached, so this index is the last row
            // on screen, not the adapter's last item.
            int lastVisibleItem = itemCount - 1;

            // Get the last item's view
            View lastItemView = recyclerView.getChildAt(lastVisibleItem);
            // no items shown, nothing to scroll
            if (lastItemView == null)
                return;
            // The bottom edge is measured in the RecyclerView's own coordinates, the same frame as
            // its height below.
            int lastItemBottomPosition = lastItemView.getBottom();

            // Get the RecyclerView's height and scroll position
            int recyclerViewHeight = recyclerView.getHeight();
            int scrollY = recyclerView.getScrollY();

            // If the last laid-out row ends inside the view's bottom padding, the list is at its end
            // and help is shown instead. Otherwise each tap scrolls down 200 px.
            if (lastItemBottomPosition <= recyclerViewHeight - recyclerView.getPaddingBottom() + scrollY) {
                if (!scrollHelpDialogIsOpening) {
                    scrollHelpDialogIsOpening = true;
                    Intent intent = new Intent(getApplicationContext(), ScrollHelpDialog.class);
                    startActivity(intent);
                }
            } else {
                recyclerView.smoothScrollBy(0, 200);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is built here rather than in onCreate, so the adapter picks up the catalog's
        // current names and saved index every time the screen resumes.
        displayMapList();

        // reset scroll help dialog opening boolean
        scrollHelpDialogIsOpening = false;
    }

    /**
     * Builds a fresh adapter from the catalog for the current work mode. Each display name becomes
     * one MapListItem in catalog order, so a row's position equals the map index that
     * putJobMapIndex stores.
     */
    private void displayMapList() {

        // display maps
        RecyclerView recyclerView = findViewById(R.id.mapsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        JobSettingsRepository jobSettingsRepository = new JobSettingsRepository(this);
        // The work mode is read again here because the adapter uses it to choose the row icons.
        WorkMode workMode = jobSettingsRepository.getJobWorkMode();
        MapFilesCatalog mapFilesCatalog = MapFilesCatalogFactory.fromJobWorkMode(this);
        List<String> mapDisplayNames = mapFilesCatalog.getMapDisplayNames();
        int jobMapIndex = mapFilesCatalog.getJobMapIndex();

        List<MapListItem> mapListItems = new ArrayList<>();
        for (String mapDisplayName : mapDisplayNames) {
            mapListItems.add(new MapListItem(mapDisplayName));
        }

        // The saved job map index becomes the highlighted row and is also the scroll target below.
        MapListAdapter adapter = new MapListAdapter(mapListItems, jobMapIndex, workMode);
        recyclerView.setAdapter(adapter);

        // scroll recyclerView to selected position
        recyclerView.scrollToPosition(jobMapIndex);
    }
}
