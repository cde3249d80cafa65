/*
 * Edits three coverage distances on sliders, plus a stored auto-shutoff switch. Turn-on and
 * turn-off distances go to the controller only when the user releases the slider. The GPS distance
 * label follows the drag through a LiveData value, and the distance is sent on release. Controller
 * settings snapshots move each slider back into line unless the user is touching it, which three
 * flags track from touch start to release. The auto-shutoff switch is never sent to the
 * controller: it lives in the job settings repository, and a LiveData value redraws its tick or
 * cross.
 */
package tech.i4m.project.machineMenu.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.text.DecimalFormat;

import tech.i4m.project.R;
import tech.i4m.project.SettingsActivity;
import tech.i4m.project.ecu.EcuComsController;
import tech.i4m.project.ecu.EcuComsControllerFactory;
import tech.i4m.project.ecu.EcuDataRangeLimiter;
import tech.i4m.project.ecu.EcuSettingsData;
import tech.i4m.project.utils.JobSettingsRepository;
import tech.i4m.project.utils.SeekBarValueMapper;

public class SettingsOverlapActivity extends SettingsActivity {
  /**
   * Holds the displayed GPS distance. The user's drag and controller snapshots both write it, and
   * its observer updates the label and the slider together.
   */
  private final MutableLiveData<Double> gpsDistanceInMetresMutableLiveData = new MutableLiveData<>();
  /**
   * Mirrors the stored auto-shutoff flag so its observer can redraw the button icon after loading
   * and after each toggle.
   */
  private final MutableLiveData<Boolean> isAutoShutoffEnabledMutableLiveData = new MutableLiveData<>();

  /**
   * Each mapper converts between a slider's integer progress and a distance in metres, bounded by
   * the EcuDataRangeLimiter constants it is given.
   */
  private final SeekBarValueMapper turnOnSeekBarValueMapper = new SeekBarValueMapper(EcuDataRangeLimiter.COVERAGE_TURN_ON_DISTANCE_METRES_MIN, EcuDataRangeLimiter.COVERAGE_TURN_ON_DISTANCE_METRES_MAX, 0.1);
  private final SeekBarValueMapper turnOffSeekBarValueMapper = new SeekBarValueMapper(EcuDataRangeLimiter.COVERAGE_TURN_OFF_DISTANCE_METRES_MAX, EcuDataRangeLimiter.COVERAGE_TURN_OFF_DISTANCE_METRES_MIN, 0.1);
  private final SeekBarValueMapper gpsDistanceSeekBarValueMapper = new SeekBarValueMapper(EcuDataRangeLimiter.GPS_DISTANCE_METRES_MIN, EcuDataRangeLimiter.GPS_DISTANCE_METRES_MAX, 0.5);
  /**
   * False while the user drags the matching slider, so onEcuSettingsDataUpdated leaves that slider
   * where the finger has it instead of snapping it to the controller's value.
   */
  private boolean turnOnSeekbarIsFree = true;
  private boolean turnOffSeekbarIsFree = true;
  /**
   * Same guard for the GPS distance: it stops a controller snapshot from overwriting the LiveData
   * value mid-drag.
   */
  private boolean canEcuOverwriteGpsDistance = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings_overlap);

    // Renders the distance with one decimal; 1.25 shows as "1.2" under DecimalFormat's half-even
    // rounding. It then moves the slider to match, and that programmatic change reaches
    // onProgressChanged with fromUser false, which the listener ignores, so no loop forms.
    final Observer<Double> gpsDistanceObserver = gpsDistanceInMetres -> runOnUiThread(() -> {
      DecimalFormat formatter = new DecimalFormat("0.0");
      String displayText = formatter.format(gpsDistanceInMetres);
      TextView gpsDistanceTextView = findViewById(R.id.gpsDistanceTextView);
      gpsDistanceTextView.setText(displayText);

      SeekBar gpsDistanceSeekBar = findViewById(R.id.gpsDistanceSeekBar);
      int progress = gpsDistanceSeekBarValueMapper.convertValueToSeekBarProgress(gpsDistanceInMetres);
      gpsDistanceSeekBar.setProgress(progress);
    });
    // With this activity as owner, the observer runs only while the screen is started and is
    // removed when the screen is destroyed.
    gpsDistanceInMetresMutableLiveData.observe(this, gpsDistanceObserver);

    final Observer<Boolean> isAutoShutoffEnabledObserver = isAutoShutoffEnabled -> runOnUiThread(() -> {
      Button isAutoShutoffEnabledButton = findViewById(R.id.isAutoShutoffEnabledButton);
      int drawableResource;
      if (isAutoShutoffEnabled)
        drawableResource = R.drawable.resized_tick;
      else
        drawableResource = R.drawable.resized_cross;
      isAutoShutoffEnabledButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableResource, 0);
    });
    isAutoShutoffEnabledMutableLiveData.observe(this, isAutoShutoffEnabledObserver);

    initInputs();
  }

  private void initInputs() {
    findViewById(R.id.backBtn).setOnClickListener(v -> finish());

    findViewById(R.id.helpBtn).setOnClickListener(v -> {
      Intent intent = new Intent(getApplicationContext(), SettingsOverlapHelpDialog.class);
      startActivity(intent);
    });

    JobSettingsRepository jobSettingsRepository = new JobSettingsRepository(this);
    // Seeds the button icon from the stored flag; this setting is never read from the controller.
    isAutoShutoffEnabledMutableLiveData.setValue(jobSettingsRepository.getAutoShutoffEnabled());
    findViewById(R.id.isAutoShutoffEnabledButton).setOnClickListener(v -> toggleIsAutoShutoffEnabled());

    initTurnOnSeekbar();
    initTurnOffSeekbar();
    initGpsDistanceSeekbar();
  }

  /**
   * Decides the toggle from the repository value rather than the LiveData, so storage stays the
   * source of truth. It writes the inverse back, then pushes that value to the LiveData to redraw
   * the icon.
   */
  private void toggleIsAutoShutoffEnabled() {
    JobSettingsRepository jobSettingsRepository = new JobSettingsRepository(this);
    boolean isAutoShutoffEnabled = jobSettingsRepository.getAutoShutoffEnabled();
    boolean toggledIsAutoShutoffEnabled = !isAutoShutoffEnabled;

    jobSettingsRepository.putAutoShutoffEnabled(toggledIsAutoShutoffEnabled);
    isAutoShutoffEnabledMutableLiveData.setValue(toggledIsAutoShutoffEnabled);
  }

  private void initTurnOnSeekbar() {
    SeekBar turnOnSeekBar = findViewById(R.id.turnOnOverlapSeekBar);
    turnOnSeekBar.setMax(turnOnSeekBarValueMapper.getSeekBarMax());
    turnOnSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // value change is handled in onStopTrackingTouch callback
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        turnOnSeekbarIsFree = false;
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the released position is converted and sent, so a whole drag produces one command
        // instead of one per progress step. The flag is then reset so later snapshots can move the
        // slider again.
        int progress = seekBar.getProgress();
        double turnOnDistanceInMetres = turnOnSeekBarValueMapper.convertSeekBarProgressToValue(progress);
        EcuComsController ecuComsController = EcuComsControllerFactory.create(SettingsOverlapActivity.this);
        ecuComsController.setCoverageTurnOnDistanceInMetres(turnOnDistanceInMetres);

        turnOnSeekbarIsFree = true;
      }
    });
  }

  private void initTurnOffSeekbar() {
    SeekBar turnOffSeekBar = findViewById(R.id.turnOffOverlapSeekBar);
    turnOffSeekBar.setMax(turnOnSeekBarValueMapper.getSeekBarMax());
    turnOffSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // value change is handled in onStopTrackingTouch callback
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        turnOffSeekbarIsFree = false;
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Same release-only pattern as the turn-on slider, but converted through the turn-off
        // mapper and sent as the turn-off distance.
        int progress = seekBar.getProgress();
        double turnOffDistanceInMetres = turnOffSeekBarValueMapper.convertSeekBarProgressToValue(progress);
        EcuComsController ecuComsController = EcuComsControllerFactory.create(SettingsOverlapActivity.this);
        ecuComsController.setCoverageTurnOffDistanceInMetres(turnOffDistanceInMetres);

        turnOffSeekbarIsFree = true;
      }
    });
  }

  private void initGpsDistanceSeekbar() {
    SeekBar gpsDistanceSeekBar = findViewById(R.id.gpsDistanceSeekBar);
    gpsDistanceSeekBar.setMax(gpsDistanceSeekBarValueMapper.getSeekBarMax());
    gpsDistanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips programmatic changes made by the GPS observer, including those caused by
        // controller snapshots. Handling them would write the same value straight back into the
        // LiveData.
        if (!fromUser)
          return;

        // During a drag, only the label and the LiveData follow the finger; the controller hears
        // nothing until release.
        double gpsDistanceInMetres = gpsDistanceSeekBarValueMapper.convertSeekBarProgressToValue(progress);
        gpsDistanceInMetresMutableLiveData.setValue(gpsDistanceInMetres);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        canEcuOverwriteGpsDistance = false;
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, the final position is converted again and sent. The flag then lets
        // controller snapshots replace the displayed value once more.
        int progress = seekBar.getProgress();
        double gpsDistanceInMetres = gpsDistanceSeekBarValueMapper.convertSeekBarProgressToValue(progress);

        EcuComsController ecuComsController = EcuComsControllerFactory.create(SettingsOverlapActivity.this);
        ecuComsController.setGpsDistanceInMetres(gpsDistanceInMetres);

        canEcuOverwriteGpsDistance = true;
      }
    });
  }

  @Override
  public void onEcuSettingsDataUpdated(EcuSettingsData ecuSettingsData) {
    if (turnOnSeekbarIsFree) {
      int progress = turnOnSeekBarValueMapper.convertValueToSeekBarProgress(ecuSettingsData.coverageTurnOnMetres);
      SeekBar turnOnSeekBar = findViewById(R.id.turnOnOverlapSeekBar);
      turnOnSeekBar.setProgress(progress);
    }
    if (turnOffSeekbarIsFree) {
      int progress = turnOffSeekBarValueMapper.convertValueToSeekBarProgress(ecuSettingsData.coverageTurnOffMetres);
      SeekBar turnOffSeekBar = findViewById(R.id.turnOffOverlapSeekBar);
      turnOffSeekBar.setProgress(progress);
    }
    if (canEcuOverwriteGpsDistance)
      gpsDistanceInMetresMutableLiveData.setValue(ecuSettingsData.distanceToGpsMetres);
  }
}
