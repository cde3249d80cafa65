package tech.i4m.project.machineMenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tech.i4m.project.EcuStandInRule;
import tech.i4m.project.R;
import tech.i4m.project.machineMenu.checks.ChecksMachineActivity;
import tech.i4m.project.machineMenu.checks.ChecksMachineTargetDepthDialog;
import tech.i4m.project.machineMenu.checks.ChecksMenuActivity;
import tech.i4m.project.machineMenu.hectares.SettingsHectaresActivity;
import tech.i4m.project.machineMenu.hectares.SettingsHectaresFineTuneDialog;
import tech.i4m.project.machineMenu.settings.DepthCalibrationGroundLevelDialog;
import tech.i4m.project.machineMenu.settings.DepthCalibrationHeadlandHeightDialog;
import tech.i4m.project.machineMenu.settings.DepthCalibrationMaxDepthDialog;
import tech.i4m.project.machineMenu.settings.SettingsMachineActivity;
import tech.i4m.project.machineMenu.settings.SettingsMenuActivity;
import tech.i4m.project.machineMenu.settings.SettingsSwathWidthDialog;
import tech.i4m.project.message.MessageDialog;

/** Each screen family of the machine menu, driven from its own buttons and dialogs against the ECU stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MachineMenuTest {
    @Rule
    public EcuStandInRule rule = new EcuStandInRule();

    @Test
    public void machineCheckMovesTheImplementToATargetDepthTypedInItsDialog() throws Exception {
        click(Robolectric.buildActivity(MachineMenuActivity.class).setup().get(), R.id.checksBtn);
        click(next(ChecksMenuActivity.class), R.id.machineBtn);
        ChecksMachineActivity screen = next(ChecksMachineActivity.class);
        // The target depth shows "0" only once the first ECU reply has arrived.
        waitForText(screen, R.id.checksMachineTargetDepthMmTextView, "0");

        click(screen, R.id.setTargetBtn);
        ChecksMachineTargetDepthDialog dialog = next(ChecksMachineTargetDepthDialog.class);
        waitForText(dialog, R.id.targetDepthEditText, "0 mm");
        // The field click starts the number keyboard that type then answers.
        click(dialog, R.id.targetDepthEditText);
        type(dialog, "250");
        assertEquals("250 mm", text(dialog, R.id.targetDepthEditText));
        click(dialog, R.id.doneBtn);
        // After Done, the screen shows the new target once the ECU reply carries it.
        waitForText(screen, R.id.checksMachineTargetDepthMmTextView, "250");

        click(screen, R.id.moveToTargetBtn);
        // Moving to the target drives the implement down: actual depth reaches 250 with the bar
        // down and the lower valve on.
        waitForText(screen, R.id.checksMachineActualDepthMmTextView, "250");
        assertEquals("bar down", text(screen, R.id.checksMachineWorkCutoutFlagTextView));
        assertEquals("on", text(screen, R.id.checksMachineLowerValveStatusTextView));

        click(screen, R.id.raiseBtn);
        waitForText(screen, R.id.checksMachineWorkCutoutFlagTextView, "bar up");
        assertEquals("on", text(screen, R.id.checksMachineRaiseValveStatusTextView));
        click(screen, R.id.stopMovingBtn);
        // Stop moving turns the raise valve off again.
        waitForText(screen, R.id.checksMachineRaiseValveStatusTextView, "off");
    }

    @Test
    public void swathWidthTypedInItsDialogReachesTheEcuInWholeMillimetres() throws Exception {
        click(Robolectric.buildActivity(SettingsMenuActivity.class).setup().get(), R.id.machineBtn);
        SettingsMachineActivity machine = next(SettingsMachineActivity.class);
        click(machine, R.id.setImplementWidthButton);
        SettingsSwathWidthDialog dialog = next(SettingsSwathWidthDialog.class);
        waitForText(dialog, R.id.swathWidthEditText, "6 m");
        click(dialog, R.id.swathWidthEditText);
        type(dialog, "4.1");
        click(dialog, R.id.saveBtn);
        next(MessageDialog.class);

        // Waits for the stored width to move off its start value of 6000 mm before checking it.
        EcuStandInRule.waitFor(() -> rule.ecu.settingsInt(8) != 6000, 10);
        // The 4.1 m typed becomes 4100 mm.
        assertEquals(4100, rule.ecu.settingsInt(8)); // settings frame offset 8: swath width mm
        click(machine, R.id.setImplementWidthButton);
        // Reopening the dialog reads the new width back from the ECU.
        waitForText(next(SettingsSwathWidthDialog.class), R.id.swathWidthEditText, "4.1 m");
    }

    @Test
    public void depthCalibrationSavesHeadlandGroundLevelAndMaxDepth() throws Exception {
        // Saving each calibration dialog opens the next one: headland height, then ground level,
        // then maximum depth.
        click(Robolectric.buildActivity(SettingsMachineActivity.class).setup().get(), R.id.setupImplementDepthsButton);
        click(next(DepthCalibrationHeadlandHeightDialog.class), R.id.saveBtn);
        click(next(DepthCalibrationGroundLevelDialog.class), R.id.saveBtn);
        DepthCalibrationMaxDepthDialog maxDepth = next(DepthCalibrationMaxDepthDialog.class);
        // The max depth dialog is prefilled at 300 mm before 450 is typed.
        waitForText(maxDepth, R.id.maxDepthEditText, "300 mm");
        click(maxDepth, R.id.maxDepthEditText);
        type(maxDepth, "450");
        click(maxDepth, R.id.saveBtn);
        next(MessageDialog.class);

        // the checks screen shows the calibration: each step stored the sensor reading of the moment
        ChecksMachineActivity checks = Robolectric.buildActivity(ChecksMachineActivity.class).setup().get();
        waitForText(checks, R.id.checksMachineDepthCalDownMmTextView, "450");
        // The live sensor reading is the reference that every saved calibration value must match.
        String sensorAdc = text(checks, R.id.checksMachineActualDepthAdcTextView);
        assertEquals(sensorAdc, text(checks, R.id.checksMachineCalHeadlandAdcTextView));
        assertEquals(sensorAdc, text(checks, R.id.checksMachineDepthCalZeroAdcTextView));
        assertEquals(sensorAdc, text(checks, R.id.checksMachineDepthCalDownAdcTextView));
    }

    @Test
    public void hectareFineTuneSendsTheTypedPercentAsAFactorAndShowsItBack() throws Exception {
        rule.ecu.setSilent(true); // saved before the ECU's first reply fills the field: not done
        SettingsHectaresActivity hectares = Robolectric.buildActivity(SettingsHectaresActivity.class).setup().get();
        click(hectares, R.id.fineTuneHaBtn);
        click(next(SettingsHectaresFineTuneDialog.class), R.id.saveBtn);
        // Saving before the ECU has filled the field reports "Not a number".
        assertEquals("Not a number", text(next(MessageDialog.class), R.id.messageTextView));
        rule.ecu.setSilent(false);

        click(hectares, R.id.fineTuneHaBtn);
        SettingsHectaresFineTuneDialog dialog = next(SettingsHectaresFineTuneDialog.class);
        // With replies back on, the field shows the ECU's factor as 0.0%.
        waitForText(dialog, R.id.hectareFactorEditText, "0.0%");
        click(dialog, R.id.hectareFactorEditText);
        type(dialog, "-1.5");
        // The keyboard's result is shown with a space before the unit, while the value read back
        // from the ECU has none.
        assertEquals("-1.5 %", text(dialog, R.id.hectareFactorEditText));
        click(dialog, R.id.saveBtn);
        next(MessageDialog.class);

        click(hectares, R.id.fineTuneHaBtn);
        waitForText(next(SettingsHectaresFineTuneDialog.class), R.id.hectareFactorEditText, "-1.5%");
        // The typed -1.5 percent is sent as the factor 1 + (-1.5 / 100) = 0.985.
        assertEquals(0.985f, rule.ecu.settingsFloat(136), 1e-6f); // settings frame offset 136: hectare factor
    }

    /** Builds the screen the app started last, which must be of the expected class. */
    private static <T extends Activity> T next(Class<T> expected) {
        // Each call consumes the intent, so successive calls walk through the started screens in
        // order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Types on the number keyboard the screen has just opened, presses Done and hands the result back. */
    private static void type(Activity screen, String text) throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Reflection builds whichever keyboard the field started, so one helper serves every
        // dialog.
        Class<? extends Activity> keyboardClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity keyboard = Robolectric.buildActivity(keyboardClass, intent).setup().get();
        // Clearing first removes the value the field prefilled.
        click(keyboard, R.id.clearBtn);
        for (char key : text.toCharArray()) {
            // A label with no matching key makes key return null, so the click throws and the test
            // fails.
            key(keyboard.findViewById(R.id.keyboardKeysContainer), String.valueOf(key)).performClick();
        }
        click(keyboard, R.id.doneBtn);
        // Passes the keyboard's result code and intent to the screen as if the keyboard had
        // returned.
        shadowOf(screen).receiveResult(intent, shadowOf(keyboard).getResultCode(), shadowOf(keyboard).getResultIntent());
    }

    private static View key(View view, String label) {
        // contentEquals compares the button's CharSequence text directly.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) { return view; }
        // The instanceof check in the loop condition stops the search at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = key(((ViewGroup) view).getChildAt(i), label);
            if (found != null) { return found; }
        }
        return null;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void waitForText(Activity screen, int id, String expected) throws InterruptedException {
        // The wait's outcome is ignored; the assertion after it fails with both the expected and
        // the actual text.
        EcuStandInRule.waitFor(() -> expected.equals(text(screen, id)), 10);
        assertEquals(expected, text(screen, id));
    }
}
