/*
 * Hydraulics settings screen with two seekbars, a flow-direction toggle and a reset button, each
 * sending its command to the ECU. ECU settings updates refresh both seekbars and the toggle icon,
 * but a seekbar is refreshed only while the user is not dragging it, as tracked by the two
 * "IsFree" flags. The depth-accuracy seekbar maps onto a tx scale with an offset and an inverted
 * axis, and its right zone uses two seekbar steps per tx step. The fine-adjust seekbar goes
 * through a SeekBarValueMapper over the ECU feather-speed range.
 */
package tech.i4m.project.machineMenu.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.SeekBar;

import tech.i4m.project.R;
import tech.i4m.project.SettingsActivity;
import tech.i4m.project.ecu.EcuComsController;
import tech.i4m.project.ecu.EcuComsControllerFactory;
import tech.i4m.project.ecu.EcuDataRangeLimiter;
import tech.i4m.project.ecu.EcuSettingsData;
import tech.i4m.project.message.I4mMessage;
import tech.i4m.project.message.I4mMessageType;
import tech.i4m.project.utils.SeekBarValueMapper;

public class SettingsHydraulicsActivity extends SettingsActivity {

    /**
     * Added to every tx value after the axis is inverted, so sent values run from 2 to 102.
     */
    private static final int depthAccuracySeekbar_sizeOf_txOffset = 2;
    /**
     * Total tx span, which matches the 80 left-zone steps plus 40 / 2 = 20 right-zone steps.
     */
    private static final int depthAccuracySeekbar_sizeOf_txRange = 100;

    /**
     * Seekbar units below this map one-to-one to tx units.
     */
    private static final int depthAccuracySeekbar_sizeOf_leftZone = 80;
    /**
     * Seekbar length of the halved zone: 40 units covering 20 tx steps.
     */
    private static final int depthAccuracySeekbar_sizeOf_rightZone = 40;
    private final boolean logging = false;


    /**
     * Built once from the ECU feather-speed limits and used in both directions: progress to value
     * on release, and value to progress on ECU updates.
     */
    private final SeekBarValueMapper fineAdjustSeekBarValueMapper;
    /**
     * False while the user drags the depth seekbar, so ECU updates do not move it under their
     * finger.
     */
    private boolean depthAccuracySeekbarIsFree;
    private boolean fineAdjustSeekbarIsFree;

    public SettingsHydraulicsActivity() {
        depthAccuracySeekbarIsFree = true;
        fineAdjustSeekBarValueMapper = new SeekBarValueMapper(EcuDataRangeLimiter.HYDRAULIC_FEATHER_SPEED_MIN, EcuDataRangeLimiter.HYDRAULIC_FEATHER_SPEED_MAX, 1.0);
        fineAdjustSeekbarIsFree = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_hydraulics);

        initInputs();
    }

    private void initInputs() {
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        findViewById(R.id.helpBtn).setOnClickListener(v -> {
            final Intent intent = new Intent(getApplicationContext(), SettingsHydraulicsHelpDialog.class);
            startActivity(intent);
        });

        findViewById(R.id.hydraulicFlowDirectionToggleButton).setOnClickListener(v -> {
            final EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
            // Nothing changes locally on press; the icon changes when the next ECU update reports
            // the direction.
            ecuComsController.swapHydFlowDirection();
        });

        findViewById(R.id.resetValveSettingsButton).setOnClickListener(v -> {
            final EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
            ecuComsController.resetHydraulicSettings();
            // DONE is shown right after the reset is sent, without waiting for the ECU.
            startMessageActivity(new I4mMessage(I4mMessageType.DONE));
        });

        initDepthAccuracySeekbar();
        initFineAdjustSeekbar();
    }

    private void initDepthAccuracySeekbar() {

        // past the left zone the seekbar uses two steps per tx step (halved resolution)
        final int seekbarMax = depthAccuracySeekbar_sizeOf_leftZone + depthAccuracySeekbar_sizeOf_rightZone;

        final SeekBar depthAccuracySeekBar = findViewById(R.id.depthAccuracySeekbar);
        depthAccuracySeekBar.setMax(seekbarMax);

        depthAccuracySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                // Snaps right-zone progress to an even value, so 93 becomes 92 and each position
                // there is a whole tx step. setProgress re-enters this callback with the even
                // value, which the snap then leaves as it is.
                if (progress >= depthAccuracySeekbar_sizeOf_leftZone) {
                    // these numbers are in seekbar units not tx controller units yet
                    int x = progress / 2;
                    x *= 2;
                    seekBar.setProgress(x);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                depthAccuracySeekbarIsFree = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                final int progress = seekBar.getProgress();

                // convert seekbar units to tx units: the right zone is halved

                int x = 0;
                // Worked example: progress 100 gives (100 - 80) / 2 + 80 = 90, then 100 - 90 = 10,
                // then 10 + 2 = 12 is sent. Progress 0 sends 102, and progress 120 sends 2.
                if (progress >= depthAccuracySeekbar_sizeOf_leftZone) {
                    x = progress - depthAccuracySeekbar_sizeOf_leftZone;
                    x /= 2;
                    x += depthAccuracySeekbar_sizeOf_leftZone;
                } else {
                    x = progress;
                }

                // The axis is inverted, so the left end of the seekbar sends the largest value.
                x = depthAccuracySeekbar_sizeOf_txRange - x;
                x += depthAccuracySeekbar_sizeOf_txOffset;

                final EcuComsController ecuComsController = EcuComsControllerFactory.create(SettingsHydraulicsActivity.this);
                ecuComsController.setTargetGreenZone(x);

                // Released only after the command is sent, so ECU updates resume moving the
                // seekbar from here on.
                depthAccuracySeekbarIsFree = true;

            }
        });
    }

    private void initFineAdjustSeekbar() {

        final SeekBar fineAdjustSeekBar = findViewById(R.id.fineAdjustSpeedSeekbar);

        fineAdjustSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // do not send cmd to ECU here, it is sent when the user releases the seekbar
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Blocks ECU refreshes of this seekbar while the user drags it.
                fineAdjustSeekbarIsFree = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                final int progress = seekBar.getProgress();

                // The int cast drops any fractional part of the mapped value.
                final int fineAdjustAmount = (int) fineAdjustSeekBarValueMapper
                        .convertSeekBarProgressToValue(progress);

                final EcuComsController ecuComsController = EcuComsControllerFactory.create(SettingsHydraulicsActivity.this);
                ecuComsController.setHydraulicFeatherSpeed(fineAdjustAmount);

                // Released after sending, so the next ECU update can reset the seekbar to the
                // value the ECU holds.
                fineAdjustSeekbarIsFree = true;
            }
        });
    }

    @Override
    public void onEcuSettingsDataUpdated(final EcuSettingsData ecuSettingsData) {

        if (depthAccuracySeekbarIsFree == true) {

            // Inverse of the release mapping. Worked example: 12 gives 12 - 2 = 10, then 100 - 10
            // = 90, then (90 - 80) * 2 + 80 = 100. A value of 2 gives progress 120, and 102 gives
            // 0.
            int x = ecuSettingsData.targetGreenZoneAdc;

            x -= depthAccuracySeekbar_sizeOf_txOffset;// remove the tx offset

            // at this point the math is in tx world, but the seekbar has a different domain
            // the seekbar has 2 zones along its scale, tx scale does not
            x = depthAccuracySeekbar_sizeOf_txRange - x;//invert axis

            // convert tx units to seekbar units: the right zone is doubled

            int progress;
            // An inverted tx value of 80 or more falls in the right zone, where each tx step spans
            // two seekbar units.
            if (x >= depthAccuracySeekbar_sizeOf_leftZone) {
                int rightZoneProgress = x - depthAccuracySeekbar_sizeOf_leftZone;
                rightZoneProgress *= 2;
                rightZoneProgress += depthAccuracySeekbar_sizeOf_leftZone;

                progress = rightZoneProgress;

            } else {
                progress = x;
            }

            final SeekBar seekbar = findViewById(R.id.depthAccuracySeekbar);
            // Right-zone progress computed here is always even, so the snap in onProgressChanged
            // leaves it unchanged.
            seekbar.setProgress(progress);
        }

        if (fineAdjustSeekbarIsFree == true) {
            // re-set the view in case the ecu told us to
            final int progress = fineAdjustSeekBarValueMapper
                    .convertValueToSeekBarProgress(ecuSettingsData.hydraulicFeatherSpeed);

            final SeekBar fineAdjustSeekBar = findViewById(R.id.fineAdjustSpeedSeekbar);
            fineAdjustSeekBar.setProgress(progress);
        }

        final Button hydraulicFlowDirectionToggleButton = findViewById(R.id.hydraulicFlowDirectionToggleButton);

        final int icon;

        // A tick marks reversed flow and a cross marks normal flow; this icon is updated on every
        // ECU update, whatever the seekbar flags are.
        if (ecuSettingsData.isHydraulicFlowReversed) {
            icon = R.drawable.resized_tick;
        } else {
            icon = R.drawable.resized_cross;
        }

        // The icon goes in the end slot, which is on the right in left-to-right layouts.
        hydraulicFlowDirectionToggleButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,icon,0);
    }
}
