/*
 * Runs the shared work screen. onCreate builds the subclass's GL scene, hands it to a renderer and
 * surface view, wires the buttons to the WorkViewModel and subscribes to its live states, applying
 * each one on the UI thread. Between onResume and onPause, three fixed-delay jobs on the
 * application's shared executor do the background work: one polls the scene for target depth and
 * overlap, one logs coverage points, and one saves coverage graphics with hectares. onPause saves
 * once more and cancels all three. ECU work data is converted to a machine and pushed into the
 * scene, and warning-level messages start a repeating notification sound.
 */
package tech.i4m.project.work.activities;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import tech.i4m.i4mglimplementationlib.I4mCoverageModelData;
import tech.i4m.i4mglimplementationlib.I4mGLSceneStandard;
import tech.i4m.i4mgraphicslib.I4mGLPov;
import tech.i4m.i4mgraphicslib.I4mGLSurfaceView;
import tech.i4m.i4mgraphicslib.I4mOpenGLRenderer;
import tech.i4m.i4mstandardlib.I4mMachine;
import tech.i4m.project.I4mApplication;
import tech.i4m.project.R;
import tech.i4m.project.ecu.EcuWorkData;
import tech.i4m.project.machineMenu.hectares.SettingsHectaresActivity;
import tech.i4m.project.machineMenu.settings.SettingsTractorActivity;
import tech.i4m.project.work.ActualDepthDisplayState;
import tech.i4m.project.work.EcuWorkDataToI4mMachineConverter;
import tech.i4m.project.work.WorkMenuDialogFragment;
import tech.i4m.project.work.WorkPovToggleState;
import tech.i4m.project.work.WorkViewModel;
import tech.i4m.project.work.WorkViewState;
import tech.i4m.project.work.message.WorkMessageLevel;
import tech.i4m.project.work.message.WorkMessageViewState;
import tech.i4m.project.work.ui.WorkActualDepthButton;
import tech.i4m.project.work.ui.WorkEngineLoadButton;
import tech.i4m.project.work.ui.WorkGpsButton;
import tech.i4m.project.work.ui.WorkMasterButton;
import tech.i4m.project.work.ui.WorkMessageView;
import tech.i4m.project.work.ui.WorkPovButton;
import tech.i4m.project.work.ui.WorkWheelSlipButton;

public abstract class WorkActivity extends WorkDataActivity implements WorkMenuDialogFragment.WorkMenuDialogListener {
    /**
     * Set once in onCreate from generateScene, then read by the background jobs and the ECU
     * callback, which null-check it first; subclasses read it to cast to their own scene type.
     */
    protected I4mGLSceneStandard scene;
    /**
     * Assigned in initViewModelAndObservers, after initButtons runs. The click lambdas only read
     * it when a button is clicked, so that order works. The jobs started in onResume also depend
     * on onCreate having set it.
     */
    private WorkViewModel workViewModel;

    private final EcuWorkDataToI4mMachineConverter workDataToI4mMachineConverter = new EcuWorkDataToI4mMachineConverter();

    /**
     * Handles kept so onPause can cancel each job; they are null until the first onResume.
     */
    private ScheduledFuture<?> updateTargetDepthFuture;
    private ScheduledFuture<?> logGeographicCoverageDataFuture;
    private ScheduledFuture<?> saveGraphicsCoverageDataFuture;
    /**
     * Started by the message observer on a WARNING level. Once cancelled, by the observer or by
     * onPause, it counts as stopped, so a later WARNING schedules a new one.
     */
    private Future<?> playRingtoneFuture;

    /**
     * Called once from onCreate after the layout is set; the result must exist before the renderer
     * and surface view are initialised.
     */
    abstract I4mGLSceneStandard generateScene();

    /**
     * Polled about every 333 ms on an executor thread by updateTargetDepth. A null return is
     * passed on unchanged to the view model.
     */
    abstract Integer getTargetDepthMm();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);

        // The scene must exist before the observers are attached, because the point-of-view
        // observer calls scene.setPov.
        scene = generateScene();
        I4mOpenGLRenderer renderer = new I4mOpenGLRenderer(scene);
        I4mGLSurfaceView glSurfaceView = findViewById(R.id.i4mGLSurfaceView);
        glSurfaceView.init(renderer, scene);

        initButtons();
        initViewModelAndObservers();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Init background target depth updates and coverage data logging
        // (logs geographic coverage data every 2s)
        // (saves graphics coverage data every minute while working)
        ScheduledExecutorService scheduledExecutorService = ((I4mApplication) getApplication())
                .getScheduledExecutorService();
        // The first run comes after 2 s, then each run starts 333 ms after the previous one ends,
        // about three per second. With a fixed delay, a slow run pushes the next one back instead
        // of letting runs stack up.
        updateTargetDepthFuture = scheduledExecutorService.scheduleWithFixedDelay(this::updateTargetDepth, 2000, 333, TimeUnit.MILLISECONDS);
        // Every 2 s after a 2 s start delay the view model records one geographic coverage point.
        logGeographicCoverageDataFuture = scheduledExecutorService.scheduleWithFixedDelay(() -> workViewModel.logGeographicCoverageDataPoint(), 2000, 2000, TimeUnit.MILLISECONDS);
        // Every 60 s, after a 2 s start delay, the scene's coverage model and the hectare count
        // are saved.
        saveGraphicsCoverageDataFuture = scheduledExecutorService.scheduleWithFixedDelay(this::saveCoverageGraphicsDataAndHectares, 2000, 60000, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //When pausing, immediately save current coverage model and hectares
        saveCoverageGraphicsDataAndHectares();
        workViewModel.saveHectares();

        // Cancel Background Tasks
        if (updateTargetDepthFuture != null) {
            // cancel(false) lets a run already in progress finish rather than interrupting it.
            updateTargetDepthFuture.cancel(false);
        }
        if (saveGraphicsCoverageDataFuture != null) {
            saveGraphicsCoverageDataFuture.cancel(false);
        }
        if (logGeographicCoverageDataFuture != null) {
            logGeographicCoverageDataFuture.cancel(false);
        }
        if (playRingtoneFuture != null) {
            // cancel(true) interrupts the ringtone task, so the sound stops repeating while the
            // screen is paused.
            playRingtoneFuture.cancel(true);
        }
    }

    private void initButtons() {
        findViewById(R.id.wsHomeButton).setOnClickListener(v -> workViewModel.navigateHome());
        findViewById(R.id.wsHectaresButton).setOnClickListener(v -> workViewModel.openHectaresSettingsScreen());
        findViewById(R.id.wsMenuButton).setOnClickListener(v -> workViewModel.openMenu());
        findViewById(R.id.wsPovButton).setOnClickListener(v -> workViewModel.toggleScenePov());
        findViewById(R.id.wsMasterButton).setOnClickListener(v -> workViewModel.toggleMasterSwitch());
        findViewById(R.id.wsGpsStatusButton).setOnClickListener(v -> workViewModel.showGpsStatus());
        // The engine-load and wheel-slip buttons both open the same alarms settings screen.
        findViewById(R.id.wsEngineLoadButton).setOnClickListener(v -> workViewModel.openAlarmsSettingsScreen());
        findViewById(R.id.wsWheelSlipButton).setOnClickListener(v -> workViewModel.openAlarmsSettingsScreen());
    }

    /**
     * Builds the view model and attaches one observer per live state; each observer posts its UI
     * work through runOnUiThread.
     */
    private void initViewModelAndObservers() {
        //Init view model
        workViewModel = new ViewModelProvider(this,
                ViewModelProvider.Factory.from(WorkViewModel.initializer))
                .get(WorkViewModel.class);

        //Create and attach Observers
        Observer<WorkViewState> workViewStateObserver = workViewState -> runOnUiThread(() -> {
            // A null or false result skips the navigation. The Boolean null check avoids an
            // unboxing exception.
            Boolean shouldNavigateToTractorSettings = workViewState.getShouldNavigateToTractorSettings().getContentIfNotHandled();
            if (shouldNavigateToTractorSettings != null && shouldNavigateToTractorSettings) {
                Intent intent = new Intent(getApplicationContext(), SettingsTractorActivity.class);
                startActivity(intent);
            }
            Boolean shouldNavigateToHome = workViewState.getShouldNavigateToHome().getContentIfNotHandled();
            if (shouldNavigateToHome != null && shouldNavigateToHome) {
                // finish() closes this screen, but the rest of this update still runs on its
                // views.
                finish();
            }
            Boolean shouldNavigateToHectares = workViewState.getShouldNavigateToHectaresSettings().getContentIfNotHandled();
            if (shouldNavigateToHectares != null && shouldNavigateToHectares) {
                Intent intent = new Intent(getApplicationContext(), SettingsHectaresActivity.class);
                startActivity(intent);
            }

            Boolean shouldNavigateToMenu = workViewState.getShouldNavigateToMenu().getContentIfNotHandled();
            if (shouldNavigateToMenu != null && shouldNavigateToMenu) {
                DialogFragment dialog = new WorkMenuDialogFragment();
                dialog.show(getSupportFragmentManager(), "WorkMenuDialogFragment");
            }

            WorkGpsButton workGpsButton = findViewById(R.id.wsGpsStatusButton);
            workGpsButton.setGpsState(workViewState.getGpsState());

            Button hectareButton = findViewById(R.id.wsHectaresButton);
            hectareButton.setText(workViewState.getHectareCounterDisplayText());

            WorkEngineLoadButton engineLoadButton = findViewById(R.id.wsEngineLoadButton);
            // The button is passed "ok" only while the maximum engine load has not been triggered.
            engineLoadButton.setIsEngineOk(!workViewState.isMaxEngineLoadTriggered());
            // GONE rather than INVISIBLE removes the button from the layout when engine-load
            // control is off.
            if (workViewState.isEngineLoadControlEnabled()) {
                engineLoadButton.setVisibility(View.VISIBLE);
            } else {
                engineLoadButton.setVisibility(View.GONE);
            }

            WorkWheelSlipButton wheelSlipButton = findViewById(R.id.wsWheelSlipButton);
            wheelSlipButton.setIsWheelSlipOk(!workViewState.isMaxWheelSlipTriggered());
            if (workViewState.isWheelSlipControlEnabled()) {
                wheelSlipButton.setVisibility(View.VISIBLE);
            } else {
                wheelSlipButton.setVisibility(View.GONE);
            }
        });
        workViewModel.getWorkViewState().observe(this, workViewStateObserver);

        Observer<ActualDepthDisplayState> actualDepthDisplayStateObserver = actualDepthDisplayState -> runOnUiThread(() -> {
            WorkActualDepthButton actualDepthButton = findViewById(R.id.wsActualDepthButton);
            actualDepthButton.setText(actualDepthDisplayState.getActualDepthDisplayText());
            actualDepthButton.setBarUp(actualDepthDisplayState.isBarUp());
        });
        workViewModel.getActualDepthDisplayState().observe(this, actualDepthDisplayStateObserver);

        Observer<WorkMessageViewState> workMessageViewStateObserver = workMessageViewState -> runOnUiThread(() -> {
            WorkMessageLevel maxMessageLevel = workMessageViewState.getMaxWorkMessageLevel();
            String messageDisplayText = workMessageViewState.getWorkMessageDisplayText();

            WorkMessageView workMessageView = findViewById(R.id.wsWorkMessage);
            workMessageView.setMaxMessageLevel(maxMessageLevel);
            workMessageView.setText(messageDisplayText);

            // Sequence example: the first WARNING, with a null future, plays now and then every 5
            // s. A second WARNING sees a live future and does nothing. Any other level cancels the
            // future. A later WARNING finds it cancelled and starts the sound again.
            if (maxMessageLevel == WorkMessageLevel.WARNING && (playRingtoneFuture == null || playRingtoneFuture.isCancelled())) {
                ScheduledExecutorService scheduledExecutorService = ((I4mApplication) getApplication()).getScheduledExecutorService();
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(this, notification);
                // RingtoneManager.getRingtone returns null when no ringtone can be resolved; this
                // throws in that case instead of scheduling a task that would fail every 5 s.
                Objects.requireNonNull(ringtone);
                playRingtoneFuture = scheduledExecutorService.scheduleWithFixedDelay(() -> ringtone.play(), 0, 5000, TimeUnit.MILLISECONDS);
            } else if (maxMessageLevel != WorkMessageLevel.WARNING && playRingtoneFuture != null && !playRingtoneFuture.isCancelled()) {
                playRingtoneFuture.cancel(true);
            }
        });
        workViewModel.getWorkMessageViewState().observe(this, workMessageViewStateObserver);

        Observer<String> targetDepthDisplayTextObserver = targetDepthDisplayText -> runOnUiThread(() -> {
            Button targetDepthButton = findViewById(R.id.wsTargetControlValueButton);
            targetDepthButton.setText(targetDepthDisplayText);
        });
        workViewModel.getTargetDepthDisplayText().observe(this, targetDepthDisplayTextObserver);

        // The view model's point of view is applied straight to the scene.
        Observer<I4mGLPov> scenePovObserver = scenePov -> runOnUiThread(() -> scene.setPov(scenePov));
        workViewModel.getScenePov().observe(this, scenePovObserver);

        Observer<WorkPovToggleState> workPovToggleStateObserver = workPovToggleState -> runOnUiThread(() -> {
            WorkPovButton povButton = findViewById(R.id.wsPovButton);
            povButton.setState(workPovToggleState);
        });
        workViewModel.getWorkPovToggleState().observe(this, workPovToggleStateObserver);

        Observer<Boolean> isMasterOnObserver = isMasterOn -> runOnUiThread(() -> {
            WorkMasterButton workMasterButton = findViewById(R.id.wsMasterButton);
            workMasterButton.setIsMasterOn(isMasterOn);
        });
        workViewModel.isMasterOn().observe(this, isMasterOnObserver);
    }

    @Override
    public void onEcuWorkDataUpdated(EcuWorkData ecuWorkData) {
        // Null data is dropped, and so is a null result from the converter; the scene is only
        // updated with a real machine.
        if(ecuWorkData == null) {
            return;
        }

        I4mMachine machine = workDataToI4mMachineConverter.convert(ecuWorkData);

        if(machine == null) {
            return;
        }

        // Guarded because the callback may run when the scene has not been set.
        if(scene != null) {
            scene.updateMachine(machine);
        }
    }

    @Override
    public void onWorkMenuMachineUpClick() {
        workViewModel.viewMachineUp();
    }

    @Override
    public void onWorkMenuNorthUpClick() {
        workViewModel.viewNorthUp();
    }

    @Override
    public void onWorkMenuViewAllClick() {
        workViewModel.viewMap();
    }

    @Override
    public void onWorkMenuHelpClick() {
        Intent intent = new Intent(getApplicationContext(), WorkHelpActivity.class);
        startActivity(intent);
    }

    /**
     * Runs on an executor thread from the 60 s job and on the main thread from onPause; hectares
     * are saved even when there is no scene.
     */
    private void saveCoverageGraphicsDataAndHectares() {
        if (scene != null) {
            I4mCoverageModelData coverageModelData = scene.getCoverageModelData();
            workViewModel.saveGraphicsCoverageData(coverageModelData);

        }
        workViewModel.saveHectares();
    }

    /**
     * Runs every 333 ms on the executor and does nothing until the scene exists. It reads the
     * subclass's target value and the scene's overlap flag and passes both to the view model.
     */
    private void updateTargetDepth() {
        if (scene == null) {
            return;
        }

        Integer targetDepthMm = getTargetDepthMm();
        boolean isCoverageOverlapping = scene.isCoverageOverlapping();
        workViewModel.updateTargetDepth(targetDepthMm, isCoverageOverlapping);
    }
}
