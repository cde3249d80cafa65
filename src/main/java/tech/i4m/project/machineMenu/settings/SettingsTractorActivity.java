/*
 * Shows the tractor limits: max engine load and max wheel slip as percentages, plus an overload
 * hydraulic speed. It also has two buttons that switch engine load control and wheel slip control
 * on or off. Each slider's value goes to the ECU once, when the finger lifts, through a controller
 * that the factory makes for each action. ECU settings come back through onEcuSettingsDataUpdated,
 * which moves each slider unless the user is dragging it. That update also replaces both local
 * enable flags, and those flags decide which rows are shown.
 */
package tech.i4m.project.machineMenu.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import tech.i4m.project.R;
import tech.i4m.project.SettingsActivity;
import tech.i4m.project.ecu.EcuComsController;
import tech.i4m.project.ecu.EcuComsControllerFactory;
import tech.i4m.project.ecu.EcuDataRangeLimiter;
import tech.i4m.project.ecu.EcuSettingsData;
import tech.i4m.project.utils.SeekBarValueMapper;

//this is the activity for the tractor settings menu
public class SettingsTractorActivity extends SettingsActivity {
    /**
     * Each mapper is built from the range limits in EcuDataRangeLimiter with a step argument of 1.
     * The same mapper converts in both directions, so the value shown, the value sent and the
     * slider position stay consistent for one setting.
     */
    private final SeekBarValueMapper engineLoadSeekBarValueMapper = new SeekBarValueMapper(EcuDataRangeLimiter.MAX_ENGINE_LOAD_AS_PERCENTAGE_MIN, EcuDataRangeLimiter.MAX_ENGINE_LOAD_AS_PERCENTAGE_MAX, 1);
    private final SeekBarValueMapper wheelSlipSeekBarValueMapper = new SeekBarValueMapper(EcuDataRangeLimiter.MAX_WHEEL_SLIP_AS_PERCENTAGE_MIN, EcuDataRangeLimiter.MAX_WHEEL_SLIP_AS_PERCENTAGE_MAX, 1);
    private final SeekBarValueMapper hydSpeedSeekBarValueMapper = new SeekBarValueMapper(EcuDataRangeLimiter.OVERLOAD_HYD_SPEED_MIN, EcuDataRangeLimiter.OVERLOAD_HYD_SPEED_MAX, 1);

    /**
     * Each flag is true except while the user is dragging the matching slider. While it is false,
     * onEcuSettingsDataUpdated leaves that slider alone, so incoming data cannot pull the thumb
     * away from the finger.
     */
    private boolean canEcuOverwriteMaxEngineLoad;
    private boolean canEcuOverwriteMaxWheelSlip;
    private boolean canEcuOverwriteHydSpeed;

    /**
     * These are local copies of the ECU enable states, flipped at once on a tap so the icon reacts
     * straight away. Every ECU settings update replaces them with the reported values.
     */
    private boolean localIsEngineLoadControlEnabled;
    private boolean localIsWheelSlipControlEnabled;

    /**
     * They are assigned in onCreate before initInputs, because the seekbar init methods and
     * setters call methods on these fields.
     */
    private SeekBar engineLoadSeekbar;
    private SeekBar wheelSlipSeekbar;
    private SeekBar hydSpeedSeekbar;

    @Override
    //this sets up the tractor settings menu
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_tractor);

        // At the start every slider accepts ECU values, and both controls are shown as off until
        // the first settings update arrives.
        canEcuOverwriteMaxEngineLoad = true;
        canEcuOverwriteMaxWheelSlip = true;
        canEcuOverwriteHydSpeed = true;
        localIsEngineLoadControlEnabled = false;
        localIsWheelSlipControlEnabled = false;

        // This must run before initInputs, which calls setMax on these seekbars.
        engineLoadSeekbar = findViewById(R.id.engineLoadSeekbar);
        wheelSlipSeekbar = findViewById(R.id.wheelSlipSeekbar);
        hydSpeedSeekbar = findViewById(R.id.hydSpeedSeekbar);

        initInputs();

        // Both calls draw the cross icons and hide the rows, because both flags start false. Each
        // ends in setHydSpeedSeekbarVisibility, so the hydraulic speed row is also hidden at
        // first.
        setEngineLoadControlBtn();
        setWheelSlipControlBtn();
    }

    //this initilizes all inputs
    private void initInputs() {
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        findViewById(R.id.helpBtn).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), SettingsTractorHelpDialog.class);
            startActivity(intent);
        });

        // The toggle command carries no target state, so the local flag is flipped on its own. The
        // next ECU update overwrites it with the ECU's actual state, so any mismatch lasts only
        // until then.
        findViewById(R.id.engineLoadControlBtn).setOnClickListener(v -> {
            EcuComsController ecuComsController = EcuComsControllerFactory.create(this);

            ecuComsController.toggleEngineLoadControlEnabled();

            localIsEngineLoadControlEnabled = !localIsEngineLoadControlEnabled;

            setEngineLoadControlBtn();
        });

        findViewById(R.id.wheelSlipControlBtn).setOnClickListener(v -> {
            EcuComsController ecuComsController = EcuComsControllerFactory.create(this);

            ecuComsController.toggleWheelSlipControlEnabled();

            localIsWheelSlipControlEnabled = !localIsWheelSlipControlEnabled;

            setWheelSlipControlBtn();
        });

        initEngineLoadSeekbar();
        initWheelSlipSeekBar();
        initHydSpeedSeekbar();
    }

    //this sets the enabling/disabling of engine load control function using a button
    private void setEngineLoadControlBtn() {
        Button engineLoadControlBtn = findViewById(R.id.engineLoadControlBtn);

        // The icon goes in the right-hand drawable slot of the button. GONE removes the rows from
        // the layout rather than just hiding them, so the controls below move up.
        if (localIsEngineLoadControlEnabled) {
            engineLoadControlBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.resized_tick, 0);
            findViewById(R.id.maxEngineLoadSeekBarContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.maxEngineLoadValueContainer).setVisibility(View.VISIBLE);
        } else {
            engineLoadControlBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.resized_cross, 0);
            findViewById(R.id.maxEngineLoadSeekBarContainer).setVisibility(View.GONE);
            findViewById(R.id.maxEngineLoadValueContainer).setVisibility(View.GONE);
        }

        setHydSpeedSeekbarVisibility(); // update the hydSpeed seekbar as it will change depending on which load control is enabled
    }
	
    //this sets the enabling/disabling of wheel slip control function using a button
    private void setWheelSlipControlBtn() {
        Button wheelSlipControlBtn = findViewById(R.id.wheelSlipControlBtn);

        if (localIsWheelSlipControlEnabled) {
            wheelSlipControlBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.resized_tick, 0);
            findViewById(R.id.wheelSlipSeekBarContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.wheelSlipValueContainer).setVisibility(View.VISIBLE);
        } else {
            wheelSlipControlBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.resized_cross, 0);
            findViewById(R.id.wheelSlipSeekBarContainer).setVisibility(View.GONE);
            findViewById(R.id.wheelSlipValueContainer).setVisibility(View.GONE);
        }

        setHydSpeedSeekbarVisibility(); // update the hydSpeed seekbar as it will change depending on which load control is enabled
    }

    //this shows/hides the hydraulic speed seekbar
    private void setHydSpeedSeekbarVisibility() {
        // The hydraulic speed row is hidden only when both controls are off. For example, with
        // engine load off and wheel slip on, it is visible.
        if(!localIsEngineLoadControlEnabled && !localIsWheelSlipControlEnabled) {
            findViewById(R.id.hydSpeedSeekBarContainer).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.hydSpeedSeekBarContainer).setVisibility(View.VISIBLE);
        }
    }

    //this sets the engine load seekbar display value
    private void setEngineLoadSeekbar(int maxEngineLoadAsPercent) {
        // The text is set here directly because a setProgress call from code reports fromUser as
        // false, so the listener's onProgressChanged does not update the text.
        TextView maxEngineLoadTextView = findViewById(R.id.maxEngineLoadTextView);
        maxEngineLoadTextView.setText(String.valueOf(maxEngineLoadAsPercent));

        int progress = engineLoadSeekBarValueMapper.convertValueToSeekBarProgress(maxEngineLoadAsPercent);
        engineLoadSeekbar.setProgress(progress);
    }

    //this sets the wheel slip seekbar display value
    private void setWheelSlipSeekbar(int maxWheelSlipAsPercent) {
        TextView maxWheelSlipTextView = findViewById(R.id.maxWheelSlipTextView);
        maxWheelSlipTextView.setText(String.valueOf(maxWheelSlipAsPercent));

        int progress = wheelSlipSeekBarValueMapper.convertValueToSeekBarProgress(maxWheelSlipAsPercent);
        wheelSlipSeekbar.setProgress(progress);
    }

    //this sets the hydraulic speed seekbar display value
    private void setHydSpeedSeekbar(int overloadHydSpeed) {
        // Hydraulic speed has no value text view, so only the slider position is set.
        int progress = hydSpeedSeekBarValueMapper.convertValueToSeekBarProgress(overloadHydSpeed);
        hydSpeedSeekbar.setProgress(progress);
    }

    //this initilizes the engine load seekbar
    private void initEngineLoadSeekbar() {
        engineLoadSeekbar.setMax(engineLoadSeekBarValueMapper.getSeekBarMax());
        engineLoadSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the text while moving; calls from the setters skip this
                // branch. Nothing is sent to the ECU until the finger lifts.
                if (fromUser) {
                    int maxEngineLoadAsPercent = (int) engineLoadSeekBarValueMapper.convertSeekBarProgressToValue(progress);

                    TextView maxEngineLoadTextView = findViewById(R.id.maxEngineLoadTextView);
                    maxEngineLoadTextView.setText(String.valueOf(maxEngineLoadAsPercent));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // This stops ECU updates from moving this slider until the drag ends.
                canEcuOverwriteMaxEngineLoad = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The final position is read once per gesture, so the ECU gets one command per
                // drag instead of one per progress step. The flag is reopened only after the value
                // has been sent.
                int progress = engineLoadSeekbar.getProgress();
                int maxEngineLoadAsPercent = (int) engineLoadSeekBarValueMapper.convertSeekBarProgressToValue(progress);

                EcuComsController ecuComsController = EcuComsControllerFactory.create(SettingsTractorActivity.this);
                ecuComsController.setMaxEngineLoadAsPercent(maxEngineLoadAsPercent);

                canEcuOverwriteMaxEngineLoad = true;
            }
        });
    }

    //this initilizes the wheel slip seekbar
    private void initWheelSlipSeekBar() {
        wheelSlipSeekbar.setMax(wheelSlipSeekBarValueMapper.getSeekBarMax());
        wheelSlipSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int maxWheelSlipAsPercent = (int) wheelSlipSeekBarValueMapper.convertSeekBarProgressToValue(progress);

                    TextView maxWheelSlipTextView = findViewById(R.id.maxWheelSlipTextView);
                    maxWheelSlipTextView.setText(String.valueOf(maxWheelSlipAsPercent));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                canEcuOverwriteMaxWheelSlip = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = wheelSlipSeekbar.getProgress();
                int maxWheelSlipAsPercent = (int) wheelSlipSeekBarValueMapper.convertSeekBarProgressToValue(progress);

                EcuComsController ecuComsController = EcuComsControllerFactory.create(SettingsTractorActivity.this);
                ecuComsController.setMaxWheelSlipAsPercent(maxWheelSlipAsPercent);

                canEcuOverwriteMaxWheelSlip = true;
            }
        });
    }

    //this initilizes the hydraulic speed seekbar
    private void initHydSpeedSeekbar() {
        hydSpeedSeekbar.setMax(hydSpeedSeekBarValueMapper.getSeekBarMax());
        hydSpeedSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // This is left empty because hydraulic speed has no text to refresh during a drag.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                canEcuOverwriteHydSpeed = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = hydSpeedSeekbar.getProgress();
                int overloadHydSpeed = (int) hydSpeedSeekBarValueMapper.convertSeekBarProgressToValue(progress);

                EcuComsController ecuComsController = EcuComsControllerFactory.create(SettingsTractorActivity.this);
                ecuComsController.setOverloadHydSpeed(overloadHydSpeed);

                canEcuOverwriteHydSpeed = true;
            }
        });
    }

    /**
     * Sliders are refreshed only when their flag allows it, but the enable flags are overwritten
     * on every call. The first visibility check runs with the new engine value and the old wheel
     * slip value; the call on the last line recomputes it with both new values.
     */
    @Override
    public void onEcuSettingsDataUpdated(EcuSettingsData ecuSettingsData) {
        if (canEcuOverwriteMaxEngineLoad) {
            setEngineLoadSeekbar(ecuSettingsData.maxEngineLoadPercent);
        }

        if (canEcuOverwriteMaxWheelSlip) {
            setWheelSlipSeekbar(ecuSettingsData.maxWheelSlipPercent);
        }

        if (canEcuOverwriteHydSpeed) {
            setHydSpeedSeekbar(ecuSettingsData.overloadHydSpeed);
        }

        localIsEngineLoadControlEnabled = ecuSettingsData.isEngineLoadControlEnabled;
        setEngineLoadControlBtn();

        localIsWheelSlipControlEnabled = ecuSettingsData.isWheelSlipControlEnabled;
        setWheelSlipControlBtn();
    }
}
