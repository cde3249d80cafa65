/*
 * Drives each work mode end to end under Robolectric against the ECU of EcuStandInRule. Each run
 * goes from the home screen's start button through the waiting-for-GPS dialog to the mode's
 * activity. startWork stores the mode, follows the started intents by hand and returns the intent
 * for the work screen. Each test then builds that screen and checks the commands the ecu receives,
 * the on-screen text and the catalog values and files written. waitFor polls a condition until it
 * holds or its limit passes, because the ECU traffic is asynchronous.
 */
package tech.i4m.project.work.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.i4m.project.EcuStandInRule.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tech.i4m.project.EcuStandInRule;
import tech.i4m.project.HomeActivity;
import tech.i4m.project.R;
import tech.i4m.project.file.FileUtils;
import tech.i4m.project.file.ManualRateMapFilesCatalog;
import tech.i4m.project.file.VariableRateMapFilesCatalog;
import tech.i4m.project.machineMenu.hectares.SettingsHectaresActivity;
import tech.i4m.project.machineMenu.settings.SettingsTractorActivity;
import tech.i4m.project.utils.JobSettingsRepository;
import tech.i4m.project.utils.PresetControlValueRepository;
import tech.i4m.project.utils.PresetControlValueUseCase;
import tech.i4m.project.utils.WorkMode;

/** Each work mode started from the home screen's start-work button against the ECU stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkModesTest {
    /**
     * Gives each test ecuRule.ecu, which is set up with a GPS fix and read for the commands it
     * received.
     */
    @Rule
    public EcuStandInRule ecuRule = new EcuStandInRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Start work on the home screen, then the intent the waiting-for-GPS dialog starts on the stand-in's fix. */
    private Intent startWork(WorkMode workMode, Class<?> expectedScreen) throws Exception {
        // The mode must be stored before the home screen is built, because the screen that finally
        // starts depends on it.
        new JobSettingsRepository(app).putJobWorkMode(workMode);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.startWorkBtn).performClick();
        // Robolectric only records the intent from the click, so the dialog is built from it by
        // hand.
        Activity waiting = Robolectric.buildActivity(WaitingForGpsDialog.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // A one-element array lets the lambda keep the started intent, since a lambda cannot
        // assign a captured local.
        Intent[] started = new Intent[1];
        // The dialog moves on only once the ecu reports a fix, so this polls rather than idling
        // once.
        assertTrue(waitFor(() -> (started[0] = shadowOf(waiting).getNextStartedActivity()) != null, 15));
        assertEquals(expectedScreen.getName(), started[0].getComponent().getClassName());
        assertTrue(waiting.isFinishing());
        return started[0];
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void manualRateSendsTheChosenPresetAndItsButtonsOpenTheirScreens() throws Exception {
        // Stores presets 120 and 180. The first is sent when work starts, and the button switches
        // to the second.
        new PresetControlValueUseCase(new PresetControlValueRepository(app)).putControlValues(120, 180, null);
        Intent intent = startWork(WorkMode.MANUAL_RATE, WorkManualRateActivity.class);
        // The dialog hands the fix latitude on in the "lat" extra.
        assertEquals(52.0, intent.getDoubleExtra("lat", 0), 0.001);
        Activity work = Robolectric.buildActivity(WorkManualRateActivity.class, intent).setup().get();

        // Waits for at least one 0xC8 command and for the first preset as the target depth.
        assertTrue(waitFor(() -> ecuRule.ecu.commandCount(0xC8) > 0 && ecuRule.ecu.lastTargetDepthMm() == 120, 10));
        // The tap switches preset, and later commands carry 180.
        work.findViewById(R.id.wsTargetControlValueButton).performClick();
        assertTrue(waitFor(() -> ecuRule.ecu.lastTargetDepthMm() == 180, 10));
        assertEquals("180", text(work, R.id.wsTargetControlValueButton));

        // Master off and the implement not at the target depth: the stand-in raises the alarm.
        View message = work.findViewById(R.id.wsWorkMessage);
        assertTrue(waitFor(() -> message.getVisibility() == View.VISIBLE
                && text(work, R.id.workMessageTextView).contains("Actual depth not matching"), 10));

        work.findViewById(R.id.wsHectaresButton).performClick();
        // Idling lets the click handler start its activity, so Robolectric records the intent.
        ShadowLooper.idleMainLooper();
        assertEquals(SettingsHectaresActivity.class.getName(), shadowOf(work).getNextStartedActivity().getComponent().getClassName());
        work.findViewById(R.id.wsEngineLoadButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SettingsTractorActivity.class.getName(), shadowOf(work).getNextStartedActivity().getComponent().getClassName());
        // Home finishes the work screen instead of starting another one.
        work.findViewById(R.id.wsHomeButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(work.isFinishing());
    }

    @Test
    public void variableRateSendsTheMapValueAtTheImplement() throws Exception {
        // Two zones meeting at lat 52.0; the GPS stands 1 m north of the line facing north, the
        // implement 2 m behind it (the stand-in's GPS distance) is in the southern zone.
        String north = "[[[-1.01,52.0],[-0.99,52.0],[-0.99,52.01],[-1.01,52.01],[-1.01,52.0]]]";
        String south = "[[[-1.01,51.99],[-0.99,51.99],[-0.99,52.0],[-1.01,52.0],[-1.01,51.99]]]";
        JSONObject map = new JSONObject("{\"name\":\"Field\",\"attribs\":\"2 zones\",\"type\":\"FeatureCollection\",\"features\":["
                + "{\"type\":\"Feature\",\"properties\":{\"controlValue\":110},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":" + north + "}},"
                + "{\"type\":\"Feature\",\"properties\":{\"controlValue\":230},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":" + south + "}}]}");
        VariableRateMapFilesCatalog catalog = new VariableRateMapFilesCatalog(app);
        catalog.putVariableRateMaps(new JSONArray().put(map));
        catalog.putJobMapIndex(1);
        ecuRule.ecu.setGps(52.0 + 1.0 / 111195, -1.0, 0, 0);

        Intent intent = startWork(WorkMode.VARIABLE_RATE, WorkVariableRateActivity.class);
        Robolectric.buildActivity(WorkVariableRateActivity.class, intent).setup();
        // 230 is the southern zone's value, so the lookup used the implement's point rather than
        // the GPS point in the 110 zone.
        assertTrue(waitFor(() -> ecuRule.ecu.lastTargetDepthMm() == 230, 10));
        // Variable rate sends no 0xD2 command.
        assertEquals(0, ecuRule.ecu.commandCount(0xD2));
    }

    @Test
    public void recordOnlySendsD2AndSavesCoverageHectaresAndCsvOnPause() throws Exception {
        ManualRateMapFilesCatalog catalog = new ManualRateMapFilesCatalog(app);
        catalog.putJobHectares(5.0);
        Intent intent = startWork(WorkMode.RECORD_ONLY, WorkRecordOnlyActivity.class);
        ActivityController<WorkRecordOnlyActivity> controller = Robolectric.buildActivity(WorkRecordOnlyActivity.class, intent).setup();
        WorkRecordOnlyActivity work = controller.get();
        // Record-only sends 0xD2; the check further down shows it never sends 0xC8.
        assertTrue(waitFor(() -> ecuRule.ecu.commandCount(0xD2) > 0, 10));

        // Turning the master on starts coverage. The wait covers both the scene's covered cells
        // and the CSV file appearing.
        work.findViewById(R.id.wsMasterButton).performClick();
        assertTrue(waitFor(() -> work.scene.getCoverageModelData() != null && work.scene.getCoverageModelData().getCoveredCellCount() > 0
                && FileUtils.exists(app, "coverageData0"), 15));
        assertEquals(0, ecuRule.ecu.commandCount(0xC8));
        // Pausing saves the coverage, hectares and CSV that are read back below.
        controller.pause();

        int cells = catalog.getJobMapGraphicsCoverageData().getCoveredCellCount();
        assertTrue(cells > 0);
        double jobHectares = catalog.getJobHectares();   // 5.0 plus what the stand-in counted while working
        // The added hectares are bounded by the ecu's workFloat(52), with 1e-6 allowed for
        // rounding.
        assertTrue(jobHectares > 5.0 && jobHectares <= 5.0 + ecuRule.ecu.workFloat(52) + 1e-6);
        // The button still shows the 5.0 taken before work.
        assertEquals("5.0", text(work, R.id.wsHectaresButton));
        String csv = FileUtils.read(app, "coverageData0");
        // Passing csv as the message shows the file's content if the check fails.
        assertTrue(csv, csv.startsWith("Implement Width (m),6.0\r\nLatitude (degrees),Longitude (degrees),Depth (mm)\r\n52.0"));

        // A new activity built from the same intent reloads the saved coverage, so it holds at
        // least as many cells.
        WorkRecordOnlyActivity again = Robolectric.buildActivity(WorkRecordOnlyActivity.class, intent).setup().get();
        assertTrue(again.scene.getCoverageModelData().getCoveredCellCount() >= cells);
    }

    @Test
    public void variableRateDemoShowsTheTappedZoneAndTheMenuOpensHelp() throws Exception {
        new JobSettingsRepository(app).putJobWorkMode(WorkMode.VARIABLE_RATE);
        // No home screen is used here: the dialog is built directly and its demo button is used
        // instead of waiting for a fix.
        Activity waiting = Robolectric.buildActivity(WaitingForGpsDialog.class).setup().get();
        waiting.findViewById(R.id.demoButton).performClick();
        Intent intent = shadowOf(waiting).getNextStartedActivity();
        assertEquals(DemoVariableRateActivity.class.getName(), intent.getComponent().getClassName());
        Activity demo = Robolectric.buildActivity(DemoVariableRateActivity.class, intent).setup().get();
        assertEquals("This is a demo", text(demo, R.id.wsPopupTextView));

        // The world map's south-east quarter (value 250), tapped on the view showing the whole map.
        View map = demo.findViewById(R.id.i4mGLSurfaceView);
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at 75% of the width and height counts as the tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, map.getWidth() * 0.75f, map.getHeight() * 0.75f, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, demo.findViewById(R.id.wsControlValueTextView).getVisibility());
        assertEquals("250 mm", text(demo, R.id.wsControlValueTextView));

        // The menu opens a dialog whose help button starts WorkHelpActivity.
        demo.findViewById(R.id.wsMenuButton).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.helpButton).performClick();
        assertEquals(WorkHelpActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
    }
}
