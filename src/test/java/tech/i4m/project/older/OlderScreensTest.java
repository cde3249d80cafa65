package tech.i4m.project.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.i4m.project.EcuStandInRule.waitFor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.ecu.EcuStandIn;
import tech.i4m.project.EcuStandInRule;
import tech.i4m.project.HelpScreen;
import tech.i4m.project.MachineMenuScreen;
import tech.i4m.project.MapsMenuScreen;
import tech.i4m.project.R;
import tech.i4m.project.WorkScreenMapSettings;
import tech.i4m.project.WorkScreenPresetSettings;
import tech.i4m.project.WorkScreenRecord;
import tech.i4m.project.WorkScreenRecordSettings;
import tech.i4m.project.file.FileUtils;
import tech.i4m.project.file.ManualRateMapFilesCatalog;
import tech.i4m.project.info.AboutActivity;
import tech.i4m.project.job.JobSetPresetControlValuesDialog;
import tech.i4m.project.job.map.MapSelectActivity;
import tech.i4m.project.utils.JobSettingsRepository;
import tech.i4m.project.utils.WorkMode;
import tech.i4m.project.work.activities.WaitingForGpsDialog;

/** The older version's screens (HTTP+JSON to the ECU stand-in's port 80), each family started directly. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    @Rule
    public EcuStandInRule ecuRule = new EcuStandInRule();

    @Before
    public void serveHttp() throws Exception {
        ecuRule.ecu.startHttp();
    }

    /**
     * Holds every started controller in start order; tests use the index to pause or resume a
     * particular screen.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    private <T extends Activity> T start(Class<T> screenClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screenClass, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Pausing stops the screens' polling; replies still under way then land in this test, not the next. */
    @After
    public void pauseScreens() throws Exception {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause();
        }
        // A condition that never holds turns waitFor into a pause of its full limit, which gives
        // late replies time to arrive.
        waitFor(() -> false, 1);
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null while the view is not in the layout, for example before its page has been
        // shown.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void machineMenuScreenShowsAndSetsTheEcuOnEachPage() throws Exception {
        // The fragmentId extra selects the page the machine menu opens on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MachineMenuScreen.class)
                .putExtra("fragmentId", "settingsGpsFragment");
        Activity screen = start(MachineMenuScreen.class, intent);

        // GPS page: the ECU's 2000 mm reads as 2 m on the inverted bar; moving it sets 3000 mm
        SeekBar overlap = screen.findViewById(R.id.sgfOverlapSeekbar);
        // The bar shows 2000 mm as progress 9; because the bar is inverted, moving one step down
        // to 8 adds one metre.
        assertTrue(waitFor(() -> overlap.getProgress() == 9, 10));
        overlap.setProgress(8);
        // setProgress alone does not call the stop-tracking callback, so the test invokes it
        // directly to send the value.
        shadowOf(overlap).getOnSeekBarChangeListener().onStopTrackingTouch(overlap);
        assertTrue(waitFor(() -> ecuRule.ecu.settingsInt(36) == 3000, 10)); // GPS distance mm

        // machine checks: raise reaches the ECU (only it lifts the bar) and the bar-up flag comes back
        screen.findViewById(R.id.buttonMachineChecks).performClick();
        // Waits until the checks page's views exist before clicking raise.
        assertTrue(waitFor(() -> screen.findViewById(R.id.cmfRaiseBtn) != null, 10));
        screen.findViewById(R.id.cmfRaiseBtn).performClick();
        assertTrue(waitFor(() -> "bar up".equals(text(screen, R.id.cmfWorkCutoutFlagTextView)), 10));

        // polling stops while the screen is paused and starts again when it comes back
        screens.get(0).pause();
        // Pauses for the full limit so that any poll still under way finishes before the ECU state
        // changes.
        waitFor(() -> false, 1);
        // The lowered implement only appears on screen if polling restarts on resume.
        ecuRule.ecu.setImplementRaised(false);
        screens.get(0).resume();
        assertTrue(waitFor(() -> "bar down".equals(text(screen, R.id.cmfWorkCutoutFlagTextView)), 10));

        // the other pages, each from the same reply
        int[][] pages = {{R.id.buttonMachineDiagSystem, R.id.csfCpuTypeTextView}, {R.id.buttonMachineDiagGps, R.id.cgfFixTextView},
                {R.id.buttonMachineSettings, R.id.shfHectareFactorTextView}, {R.id.buttonMachineSetupMachine, R.id.smfSwathWidthTextView},
                {R.id.buttonMachineSetupDevice, R.id.sdfNetworkNameReadoutTextView}};
        // Texts expected on each page, matched to pages by index.
        String[] shown = {"EFG", "3D Fix", "0.0%", "6 m", "i4m-ecu-standin"};
        for (int i = 0; i < pages.length; i++) {
            screen.findViewById(pages[i][0]).performClick();
            int view = pages[i][1];
            String expected = shown[i];
            // The expected text is the assertion's message, so a failure names the page.
            assertTrue(expected, waitFor(() -> expected.equals(text(screen, view)), 10));
        }
    }

    @Test
    public void workScreenRecordSwitchesMasterAndShowsTheRecordedDepth() throws Exception {
        new ManualRateMapFilesCatalog(RuntimeEnvironment.getApplication()).putJobMapIndex(2); // the job's coverage map
        Activity screen = start(WorkScreenRecord.class, null);

        // Switching master on starts recording on the job's map.
        screen.findViewById(R.id.wsrMasterBtn).performClick();
        String recorded = String.valueOf(EcuStandIn.RECORD_ONLY_DEPTH_MM); // a lowered implement, record only
        assertTrue(waitFor(() -> recorded.equals(text(screen, R.id.wsrActualValText)), 10));
        assertTrue((ecuRule.ecu.settingsInt(196) & 1) != 0); // master flag
        assertTrue(waitFor(() -> ecuRule.ecu.settingsFloat(264) > 0, 10)); // hectares grow while recording

        // master off again; then the hectares button opens the machine menu's hectares page
        screen.findViewById(R.id.wsrMasterBtn).performClick();
        // Waits until the ECU flag is clear and the settings button is shown again.
        assertTrue(waitFor(() -> (ecuRule.ecu.settingsInt(196) & 1) == 0
                && screen.findViewById(R.id.wsrSettingsBtn).isShown(), 10));
        screen.findViewById(R.id.wsrHectaresBtn).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MachineMenuScreen.class.getName(), next.getComponent().getClassName());
        // The hectares button opens the machine menu directly on its hectares page.
        assertEquals("settingsHectaresFragment", next.getStringExtra("fragmentId"));

        // leaving saves the job map's coverage; a restart loads it, and its own save keeps it
        screens.get(0).pause();
        String depthEntry = "," + recorded + "]"; // a segment's last number
        // Pausing saved the coverage file for map 2, which holds the recorded depth.
        assertTrue(FileUtils.read(screen, "recordingFile2").contains(depthEntry));
        // A second record screen loads that file; pausing it saves again, and the depth is still
        // there.
        start(WorkScreenRecord.class, null);
        screens.get(1).pause();
        assertTrue(FileUtils.read(screen, "recordingFile2").contains(depthEntry));
    }

    @Test
    public void workScreenRecordRunsAgainAfterAPauseAndKeepsItsGridOriginWhileTheMasterIsOff() throws Exception {
        new ManualRateMapFilesCatalog(RuntimeEnvironment.getApplication()).putJobMapIndex(3);
        Activity screen = start(WorkScreenRecord.class, null);
        assertTrue(waitFor(() -> ecuRule.ecu.commandCount(0xD2) >= 3, 10)); // passes with a fix, moving east

        screens.get(0).pause(); // saves the coverage file, with the grid origin
        // Reads the grid origin's longitude from the saved JSON.
        double firstLon = new JSONObject(FileUtils.read(screen, "recordingFile3")).getDouble("firstLon");
        // A pause so that polls in flight end before the pass count is taken.
        waitFor(() -> false, 1);
        // The pass count before resuming is the baseline for three new passes.
        int passes = ecuRule.ecu.commandCount(0xD2);
        screens.get(0).resume();
        assertTrue(waitFor(() -> ecuRule.ecu.commandCount(0xD2) >= passes + 3, 10));
        screens.get(0).pause();
        // The origin is unchanged after the resumed run, so the later save keeps the first origin.
        assertEquals(firstLon, new JSONObject(FileUtils.read(screen, "recordingFile3")).getDouble("firstLon"), 0);
    }

    @Test
    public void menusAndSettingsScreensOpenTheCurrentScreensAndKeepTheirChoices() throws Exception {
        // Each row gives the screen to start, the button to press and the expected next screen;
        // some rows add the work mode the button stores.
        Object[][] steps = {
                {HelpScreen.class, R.id.hsAboutBtn, AboutActivity.class},
                {MapsMenuScreen.class, R.id.mmsMapsBtn, MapSelectActivity.class, WorkMode.VARIABLE_RATE},
                {MapsMenuScreen.class, R.id.mmsPresetBtn, JobSetPresetControlValuesDialog.class, WorkMode.MANUAL_RATE},
                {MapsMenuScreen.class, R.id.mmsRecordingBtn, MapSelectActivity.class, WorkMode.RECORD_ONLY},
                {WorkScreenMapSettings.class, R.id.wsmsBackBtn, WaitingForGpsDialog.class},
                {WorkScreenMapSettings.class, R.id.wsmsRecordingBtn, MapSelectActivity.class},
                {WorkScreenPresetSettings.class, R.id.wspsBackBtn, WaitingForGpsDialog.class},
                {WorkScreenPresetSettings.class, R.id.wspsAdjustOverlapBtn, MachineMenuScreen.class},
                {WorkScreenRecordSettings.class, R.id.wsrsBackBtn, WorkScreenRecord.class},
        };
        for (Object[] step : steps) {
            // The casts are unchecked and rely on each row keeping class, id and class in that
            // order.
            Activity screen = start((Class<? extends Activity>) step[0], null);
            screen.findViewById((Integer) step[1]).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(((Class<?>) step[2]).getName(), next.getComponent().getClassName());
            // Only rows with a fourth entry check the stored work mode.
            if (step.length > 3) assertEquals(step[3], new JobSettingsRepository(screen).getJobWorkMode());
            // Starting the next screen from the real intent checks that it opens.
            start((Class<? extends Activity>) step[2], next);
        }

        // map settings: the theme cycles, and lift on overlap (on until turned off) is the work screens' own setting
        Activity settings = start(WorkScreenMapSettings.class, null);
        // One press moves the theme on from its default.
        settings.findViewById(R.id.wsmsMapThemeBtn).performClick();
        // The negative button of the shut-off dialog turns lift on overlap off.
        settings.findViewById(R.id.wsmsShutoffBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper(); // the dialog hands the click on through the main looper
        // Both choices are read from storage rather than from the screen.
        SharedPreferences prefs = settings.getSharedPreferences("prefs", Activity.MODE_PRIVATE);
        assertEquals("grey", prefs.getString("mapTheme", null));
        assertFalse(new JobSettingsRepository(settings).getAutoShutoffEnabled());
        // The preset settings screen shows a cross for the same setting, so both screens read one
        // stored value.
        ImageView presetShutoff = start(WorkScreenPresetSettings.class, null).findViewById(R.id.wspsShutoffIcon);
        assertEquals(R.drawable.resized_cross, shadowOf(presetShutoff.getDrawable()).getCreatedFromResId());
    }
}
