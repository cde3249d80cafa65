/*
 * Lets the operator drive the implement by hand and watch the resulting hydraulic and depth
 * values. The buttons send raise, lower, move-to-target and stop commands through a fresh
 * EcuComsController made by EcuComsControllerFactory on each tap. Set Target opens
 * ChecksMachineTargetDepthDialog, which sends its own depth value. onEcuSettingsDataUpdated
 * refreshes the bar flag, the valve states and the depth/ADC numbers from each ECU snapshot.
 * onStop also calls stopManualTests, so leaving or hiding the screen halts any manual test that
 * was started from it.
 */
package tech.i4m.project.machineMenu.checks;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Locale;

import tech.i4m.project.R;
import tech.i4m.project.SettingsActivity;
import tech.i4m.project.ecu.EcuComsController;
import tech.i4m.project.ecu.EcuComsControllerFactory;
import tech.i4m.project.ecu.EcuSettingsData;

public class ChecksMachineActivity extends SettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_checks_machine);

        initInputs();
    }

    @Override
    protected void onStop() {
        super.onStop();

        EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
        ecuComsController.stopManualTests();
    }

    private void initInputs() {

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        findViewById(R.id.stopMovingBtn).setOnClickListener(v -> {
            EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
            ecuComsController.stopManualTests();
        });

        findViewById(R.id.helpBtn).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ChecksMachineHelpDialog.class);
            startActivity(intent);
        });

        findViewById(R.id.raiseBtn).setOnClickListener(v -> {
            EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
            ecuComsController.manualImplementRaise();
        });

        findViewById(R.id.lowerBtn).setOnClickListener(v -> {
            EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
            ecuComsController.manualImplementLower();
        });

        findViewById(R.id.moveToTargetBtn).setOnClickListener(v -> {
            EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
            ecuComsController.manualMoveToTargetDepth();
        });

        findViewById(R.id.setTargetBtn).setOnClickListener(v -> {
            // The target is not set from here. The dialog reads the depth and sends it itself, and
            // this screen then shows the new target once the ECU reports it.
            Intent intent = new Intent(getApplicationContext(), ChecksMachineTargetDepthDialog.class);
            startActivity(intent);
        });

    }

    @Override
    public void onEcuSettingsDataUpdated(EcuSettingsData ecuSettingsData) {

        boolean isBarUp = ecuSettingsData.isBarUp;
        String barDisplayText;
        if (isBarUp) {
            barDisplayText = "bar up";
        } else {
            barDisplayText = "bar down";
        }
        TextView barUpDownTextView = findViewById(R.id.checksMachineWorkCutoutFlagTextView);
        barUpDownTextView.setText(barDisplayText);

        boolean isCoilRaising = ecuSettingsData.isCoilRaiseOn;
        // The initial "on" is always replaced, because both branches assign the text. The lowering
        // block below follows the same pattern.
        String coilRaisingText = "on";
        if (isCoilRaising) {
            coilRaisingText = "on";
        } else {
            coilRaisingText = "off";
        }
        TextView isCoilRaisingTextView = findViewById(R.id.checksMachineRaiseValveStatusTextView);
        isCoilRaisingTextView.setText(coilRaisingText);

        boolean isCoilLowering = ecuSettingsData.isCoilLowerOn;
        String coilLoweringText = "on";
        if (isCoilLowering) {
            coilLoweringText = "on";
        } else {
            coilLoweringText = "off";
        }
        TextView isCoilLoweringTextView = findViewById(R.id.checksMachineLowerValveStatusTextView);
        isCoilLoweringTextView.setText(coilLoweringText);

        int dac1Command = ecuSettingsData.dac1Command;
        TextView dac1CommandTextView = findViewById(R.id.checksMachineAutoHydDacTextView);
        // Locale.US keeps the integers in ASCII digits without grouping whatever the device
        // locale, so -12 prints as "-12".
        dac1CommandTextView.setText(String.format(Locale.US, "%d", dac1Command));

        int resolvedDepthCalZeroAdc = ecuSettingsData.resolvedDepthCalZeroAdc;
        TextView resolvedDepthCalZeroAdcTextView = findViewById(R.id.checksMachineDepthCalZeroAdcTextView);
        resolvedDepthCalZeroAdcTextView.setText(String.format(Locale.US, "%d", resolvedDepthCalZeroAdc));

        int resolvedHeadlandHeightAdc = ecuSettingsData.resolvedHeadlandHeightAdc;
        TextView resolvedHeadlandHeightAdcTextView = findViewById(R.id.checksMachineCalHeadlandAdcTextView);
        resolvedHeadlandHeightAdcTextView.setText(String.format(Locale.US, "%d", resolvedHeadlandHeightAdc));

        int resolvedDepthCalDownAdc = ecuSettingsData.resolvedDepthCalDownAdc;
        TextView resolvedDepthCalDownAdcTextView = findViewById(R.id.checksMachineDepthCalDownAdcTextView);
        resolvedDepthCalDownAdcTextView.setText(String.format(Locale.US, "%d", resolvedDepthCalDownAdc));

        int depthCalDownMm = ecuSettingsData.depthCalDownMm;
        TextView depthCalDownMmTextView = findViewById(R.id.checksMachineDepthCalDownMmTextView);
        depthCalDownMmTextView.setText(String.format(Locale.US, "%d", depthCalDownMm));

        int targetDepthAdc = ecuSettingsData.targetDepthAdc;
        TextView targetDepthAdcTextView = findViewById(R.id.checksMachineTargetDepthAdcTextView);
        targetDepthAdcTextView.setText(String.format(Locale.US, "%d", targetDepthAdc));

        int resolvedDepthAdc = ecuSettingsData.resolvedDepthAdc;
        TextView resolvedDepthAdcTextView = findViewById(R.id.checksMachineActualDepthAdcTextView);
        resolvedDepthAdcTextView.setText(String.format(Locale.US, "%d", resolvedDepthAdc));

        int targetDepthMm = ecuSettingsData.targetDepthMm;
        TextView targetDepthMmTextView = findViewById(R.id.checksMachineTargetDepthMmTextView);
        targetDepthMmTextView.setText(String.format(Locale.US, "%d", targetDepthMm));

        int actualDepthMm = ecuSettingsData.actualDepthMm;
        TextView actualDepthMmTextView = findViewById(R.id.checksMachineActualDepthMmTextView);
        actualDepthMmTextView.setText(String.format(Locale.US, "%d", actualDepthMm));
    }
}
