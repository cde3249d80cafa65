/*
 * Walks the job setup screens one at a time: each click starts an activity, Screens.next builds
 * that activity from its intent, and Screens.type answers the keyboards. Along the way it picks
 * manual depths and presets, selects map 3 and pages the map list to its end. It then checks that
 * the job menu's summary shows those choices after a pause and resume, both before and after the
 * map's coverage is deleted.
 */
package tech.i4m.project.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.i4m.project.job.Screens.next;
import static tech.i4m.project.job.Screens.text;
import static tech.i4m.project.job.Screens.type;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import tech.i4m.project.R;
import tech.i4m.project.ScrollHelpDialog;
import tech.i4m.project.file.ManualRateMapFilesCatalog;
import tech.i4m.project.job.map.MapDeleteCoverageDialog;
import tech.i4m.project.job.map.MapSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class JobSetupTest {

    @Test
    public void aJobSetUpThroughTheScreensShowsInTheSummaryAndItsCoverageCanBeDeleted() throws Exception {
        ManualRateMapFilesCatalog catalog = new ManualRateMapFilesCatalog(RuntimeEnvironment.getApplication());
        // Map 3 gets 12.46 hectares beforehand and index 0 is selected again, so only the click in
        // the map list can make map 3 the job's map.
        catalog.putJobMapIndex(3);
        catalog.putJobHectares(12.46);
        catalog.putJobMapIndex(0);

        ActivityController<JobMenuActivity> menu = Robolectric.buildActivity(JobMenuActivity.class).setup();
        menu.get().findViewById(R.id.editJobBtn).performClick();
        JobEditActivity edit = next(JobEditActivity.class).get();
        edit.findViewById(R.id.editJobBtn).performClick();
        JobSelectWorkModeDialog workMode = next(JobSelectWorkModeDialog.class).get();
        workMode.findViewById(R.id.manualRatesBtn).performClick();
        assertTrue(workMode.isFinishing());

        JobSetPresetControlValuesDialog presets = next(JobSetPresetControlValuesDialog.class).get();
        // Slot 1 starts at 50 mm; slot 2 is never typed into and stays empty.
        assertEquals("50 mm", text(presets, R.id.controlValue1EditText));
        presets.findViewById(R.id.controlValue3EditText).performClick();
        type(presets, "120");
        assertEquals("120 mm", text(presets, R.id.controlValue3EditText));
        assertEquals("", text(presets, R.id.controlValue2EditText));
        presets.findViewById(R.id.nextBtn).performClick();

        MapSelectActivity maps = next(MapSelectActivity.class).get();
        RecyclerView list = maps.findViewById(R.id.mapsRecyclerView);
        assertEquals(10, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // page down: each press scrolls while maps remain below, the help shows only at the end
        for (int presses = 0; presses < 10 && list.canScrollVertically(1); presses++) {
            page(maps);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        }
        assertFalse(list.canScrollVertically(1));
        // Once the list cannot scroll any further, a press opens the scroll help instead.
        page(maps);
        next(ScrollHelpDialog.class);
        maps.findViewById(R.id.backBtn).performClick();

        menu.pause().resume();
        // The summary is read after a pause and resume of the menu: only the set presets, 50 and
        // 120, joined by U+2027, and 12.46 hectares rounded to one decimal as 12.5.
        assertEquals("Manual depths  50 \u2027 120 mm", text(menu.get(), R.id.jobWorkModeText));
        assertEquals("Coverage map 3", text(menu.get(), R.id.jobMapNameText));
        assertEquals("12.5", text(menu.get(), R.id.hectaresText));

        edit.findViewById(R.id.deleteJobCoverageBtn).performClick();
        next(MapDeleteCoverageDialog.class).get().findViewById(R.id.deleteBtn).performClick();
        menu.pause().resume();
        assertEquals("0", text(menu.get(), R.id.hectaresText));
    }

    private static void page(MapSelectActivity maps) {
        maps.findViewById(R.id.pageBtn).performClick();
        // One second of main-looper time lets the paging scroll run before the list is checked
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
