/*
 * Turns ECU work data and UDP server status, both pushed from observables owned by the
 * application, into LiveData state for the work screen, and sends master switch and target depth
 * commands back over UDP. The constructor gives each LiveData a starting value. It then wires
 * MediatorLiveData so the scene point of view, the POV toggle and the actual depth readout are
 * recomputed when their inputs change, and registers observers on ECU data, server status and the
 * work message list. The ECU observer updates one shared WorkViewState, feeds message add and
 * remove lists to the WorkMessageController, and posts the master flag. That flag decides whether
 * the navigation and map actions are allowed.
 */
package tech.i4m.project.work;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.ViewModelInitializer;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;

import tech.i4m.i4mglimplementationlib.I4mCoverageModelData;
import tech.i4m.i4mgraphicslib.I4mGLPov;
import tech.i4m.project.I4mApplication;
import tech.i4m.project.ecu.EcuCommandBuilder;
import tech.i4m.project.ecu.EcuWorkData;
import tech.i4m.project.file.MapFilesCatalog;
import tech.i4m.project.file.MapFilesCatalogFactory;
import tech.i4m.project.udp.UdpClientController;
import tech.i4m.project.udp.UdpRxHandler;
import tech.i4m.project.udp.UdpServer;
import tech.i4m.project.udp.UdpServerStatus;
import tech.i4m.project.utils.Event;
import tech.i4m.project.utils.I4mObservable;
import tech.i4m.project.utils.I4mObserver;
import tech.i4m.project.utils.JobSettingsRepository;
import tech.i4m.project.work.message.WorkMessage;
import tech.i4m.project.work.message.WorkMessageController;
import tech.i4m.project.work.message.WorkMessageFactory;
import tech.i4m.project.work.message.WorkMessageViewState;
import tech.i4m.project.work.message.WorkMessageViewStateFactory;

public class WorkViewModel extends ViewModel {

    /**
     * Takes the application from the creation extras and gathers the shared services it owns: the
     * scheduled executor, the UDP client controller, and the server's status and ECU data
     * observables. It also builds a new settings repository and a map catalog for the job work
     * mode, and passes all of these to the constructor.
     */
    public static final ViewModelInitializer<WorkViewModel> initializer = new ViewModelInitializer<>(
            WorkViewModel.class,
            creationExtras -> {
                final I4mApplication app =
                        (I4mApplication) creationExtras.get(
                                ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY);
                // Every dependency below comes from the application, so creation stops here if the
                // extras carry none.
                if (app == null) throw new AssertionError();

                final JobSettingsRepository jobSettingsRepository =
                        new JobSettingsRepository(app);

                final MapFilesCatalog mapFilesCatalog =
                        MapFilesCatalogFactory.fromJobWorkMode(app);

                final ScheduledExecutorService scheduledExecutorService =
                        app.getScheduledExecutorService();

                final UdpClientController udpClientController =
                        app.getUdpClientController();

                final UdpServer udpServer = app.getUdpServer();

                final I4mObservable<UdpServerStatus> udpServerStatusObservable =
                        udpServer.getServerStatusObservable();

                final UdpRxHandler udpRxHandler = udpServer.getRxHandler();

                final I4mObservable<EcuWorkData> ecuWorkDataObservable =
                        udpRxHandler.getEcuWorkDataObservable();

                return new WorkViewModel(
                        jobSettingsRepository,
                        mapFilesCatalog,
                        scheduledExecutorService,
                        udpClientController,
                        ecuWorkDataObservable,
                        udpServerStatusObservable);
            }
    );

    private final JobSettingsRepository jobSettingsRepository;

    private final MapFilesCatalog mapFilesCatalog;

    private final UdpClientController udpClientController;

    private final WorkMessageController workMessageController;

    /**
     * The application's observables and this view model's observers on them, kept so onCleared
     * can remove them.
     */
    private final I4mObservable<EcuWorkData> ecuWorkDataObservable;

    private final I4mObservable<UdpServerStatus> udpServerStatusObservable;

    private final I4mObserver<EcuWorkData> ecuWorkDataObserver;

    private final I4mObserver<UdpServerStatus> udpServerStatusObserver;

    /**
     * Read once in the constructor, so changing the setting has no effect on an existing view
     * model.
     */
    private final boolean isAutoShutoffEnabled;

    /**
     * Stays null until the first non-null ECU data arrives, and is only assigned in the ECU
     * observer; saveHectares does nothing while it is null.
     */
    private JobHectaresTracker jobHectaresTracker;

    /**
     * Holds a single WorkViewState that is changed in place by the ECU observer and the navigation
     * methods, then set again so observers are notified.
     */
    private final MutableLiveData<WorkViewState> _workViewState;

    private final MutableLiveData<WorkMessageViewState> _workMessageViewState;

    private final MutableLiveData<EcuWorkData> _ecuWorkData;

    /**
     * Null until updateTargetDepth is first called; the depth readout receives that null as it is.
     */
    private final MutableLiveData<Integer> _targetDepthMm;

    private final MutableLiveData<String> _targetDepthDisplayText;

    /**
     * Fed by each ECU packet and forced to false when the server disconnects; starts false.
     */
    private final MutableLiveData<Boolean> _isMasterOnMutableLiveData;

    /**
     * Because each ECU packet posts the flag, this filter stops repeated equal values from
     * recomputing the scene POV and toggle state.
     */
    private final LiveData<Boolean> _isMasterOn;

    /**
     * MAP while the master is off; otherwise a working POV built from the stored north-up and 2D
     * settings, or whatever the view methods set.
     */
    private final MediatorLiveData<I4mGLPov> _scenePov;

    private final MediatorLiveData<WorkPovToggleState> _workPovToggleState;

    private final MediatorLiveData<ActualDepthDisplayState> _actualDepthDisplayState;

    public WorkViewModel(
            JobSettingsRepository jobSettingsRepository,
            MapFilesCatalog mapFilesCatalog,
            ScheduledExecutorService scheduledExecutorService,
            UdpClientController udpClientController,
            I4mObservable<EcuWorkData> ecuWorkDataObservable,
            I4mObservable<UdpServerStatus> udpServerStatusObservable) {

        this.jobSettingsRepository = jobSettingsRepository;

        this.mapFilesCatalog = mapFilesCatalog;

        this.udpClientController = udpClientController;

        this.workMessageController =
                new WorkMessageController(scheduledExecutorService);

        this.isAutoShutoffEnabled =
                jobSettingsRepository.getAutoShutoffEnabled();

        this._workViewState = new MutableLiveData<>();

        final WorkViewState initialWorkViewState = new WorkViewState();

        // The methods below call requireNonNull on these values, so each must start non-null.
        this._workViewState.setValue(initialWorkViewState);

        this._workMessageViewState =
                new MutableLiveData<>();

        final WorkMessageViewState initialWorkMessageViewState =
                new WorkMessageViewState();

        this._workMessageViewState.setValue(initialWorkMessageViewState);

        this._ecuWorkData = new MutableLiveData<>();

        this._targetDepthMm = new MutableLiveData<>();

        this._targetDepthDisplayText = new MutableLiveData<>();

        this._isMasterOnMutableLiveData = new MutableLiveData<>();

        this._isMasterOnMutableLiveData.setValue(false);

        this._isMasterOn = Transformations.distinctUntilChanged(this._isMasterOnMutableLiveData);

        this._scenePov = new MediatorLiveData<>();

        this._scenePov.setValue(I4mGLPov.MAP);

        // When the master turns on, the POV comes from the stored north-up and 2D settings; when
        // it turns off, the scene returns to MAP.
        this._scenePov.addSource(this._isMasterOn, isMasterOn -> {
            if (isMasterOn) {
                final boolean isWorkingPovNorthUp =
                        jobSettingsRepository.getIsWorkingPovNorthUp();
                final boolean isWorkingPov2D =
                        jobSettingsRepository.getIsWorkingPov2D();
                final I4mGLPov scenePov =
                        ScenePovFactory.create(isWorkingPovNorthUp, isWorkingPov2D);
                _scenePov.postValue(scenePov);
            } else {
                _scenePov.postValue(I4mGLPov.MAP);
            }
        });

        this._workPovToggleState = new MediatorLiveData<>();

        this._workPovToggleState.setValue(WorkPovToggleState.MAP_SELECTED);

        // The toggle state depends on both the scene POV and the master flag, so each source reads
        // the other's current value before rebuilding it.
        this._workPovToggleState.addSource(this._scenePov, scenePov -> {
            final boolean isMasterOn = Objects.requireNonNull(_isMasterOn.getValue());
            final WorkPovToggleState workPovToggleState = WorkPovToggleStateFactory.create(scenePov, isMasterOn);
            _workPovToggleState.postValue(workPovToggleState);
        });

        this._workPovToggleState.addSource(this._isMasterOn, isMasterOn -> {
            final I4mGLPov scenePov = Objects.requireNonNull(_scenePov.getValue());
            final WorkPovToggleState workPovToggleState = WorkPovToggleStateFactory.create(scenePov, isMasterOn);
            _workPovToggleState.postValue(workPovToggleState);
        });

        this._actualDepthDisplayState = new MediatorLiveData<>();

        // "..." is shown until target depth or ECU data arrives.
        final ActualDepthDisplayState initialActualDepthDisplayState = new ActualDepthDisplayState("...", false);

        this._actualDepthDisplayState.setValue(initialActualDepthDisplayState);

        // The readout needs both inputs, but either may still be null here: ECU data before the
        // first packet, or target depth before the first update.
        this._actualDepthDisplayState.addSource(this._targetDepthMm, targetDepthMm -> {
            final EcuWorkData ecuWorkData = _ecuWorkData.getValue();
            final ActualDepthDisplayState actualDepthDisplayState =
                    WorkReadoutFormatter.formatActualDepthDisplayState(ecuWorkData, targetDepthMm);
            _actualDepthDisplayState.postValue(actualDepthDisplayState);
        });

        this._actualDepthDisplayState.addSource(this._ecuWorkData, ecuWorkData -> {
            final Integer targetDepthMm = _targetDepthMm.getValue();
            final ActualDepthDisplayState actualDepthDisplayState =
                    WorkReadoutFormatter.formatActualDepthDisplayState(ecuWorkData, targetDepthMm);
            _actualDepthDisplayState.postValue(actualDepthDisplayState);
        });

        this.ecuWorkDataObservable = ecuWorkDataObservable;

        this.ecuWorkDataObserver = createEcuWorkDataObserver();

        // Registered here and removed in onCleared.
        ecuWorkDataObservable.addObserver(ecuWorkDataObserver);

        this.udpServerStatusObservable = udpServerStatusObservable;

        this.udpServerStatusObserver = createUdpServerStatusObserver();

        udpServerStatusObservable.addObserver(udpServerStatusObserver);

        final I4mObserver<List<WorkMessage>> workMessageListObserver =
                createWorkMessageListObserver();

        final I4mObservable<List<WorkMessage>> workMessageListObservable =
                workMessageController.getWorkMessagesObservable();

        workMessageListObservable.addObserver(workMessageListObserver);
    }

    /**
     * The observables belong to the application and outlive this view model, so its observers are
     * removed here.
     */
    @Override
    protected void onCleared() {
        ecuWorkDataObservable.removeObserver(ecuWorkDataObserver);
        udpServerStatusObservable.removeObserver(udpServerStatusObserver);
    }

    public LiveData<ActualDepthDisplayState> getActualDepthDisplayState() {
        return this._actualDepthDisplayState;
    }

    public LiveData<String> getTargetDepthDisplayText() {
        return this._targetDepthDisplayText;
    }

    public LiveData<I4mGLPov> getScenePov() {
        return this._scenePov;
    }

    public LiveData<WorkViewState> getWorkViewState() {
        return this._workViewState;
    }

    public LiveData<WorkPovToggleState> getWorkPovToggleState() {
        return this._workPovToggleState;
    }

    public LiveData<WorkMessageViewState> getWorkMessageViewState() {
        return this._workMessageViewState;
    }

    public LiveData<Boolean> isMasterOn() {
        return this._isMasterOn;
    }

    private I4mObserver<EcuWorkData> createEcuWorkDataObserver() {
        // Each LiveData update in this callback uses postValue, which delivers the value on the
        // main thread whatever thread calls it.
        return (object, ecuWorkData) -> {
            // Null data changes nothing, including the master flag.
            if (ecuWorkData == null)
                return;

            this._ecuWorkData.postValue(ecuWorkData);

            // The tracker is built once, from the hectares stored for the job and the first
            // hectare counter reading seen.
            if (jobHectaresTracker == null) {
                final double initialJobHectares =
                        mapFilesCatalog.getJobHectares();

                jobHectaresTracker =
                        new JobHectaresTracker(
                                initialJobHectares,
                                ecuWorkData.hectareCounter);
            }

            jobHectaresTracker.setLiveEcuHectares(
                    ecuWorkData.hectareCounter);

            // The object already held by the LiveData is changed in place and then posted again.
            final WorkViewState workViewState = Objects.requireNonNull(this._workViewState.getValue());

            final GpsState gpsState =
                    GpsStateFactory.create(ecuWorkData.isGpsConnected, ecuWorkData.isGpsValid);

            workViewState.setGpsState(gpsState);

            final String hectareCounterDisplayText =
                    WorkReadoutFormatter.formatHectareCounter(jobHectaresTracker.getLiveJobHectares());

            workViewState.setHectareCounterDisplayText(hectareCounterDisplayText);

            workViewState.setEngineLoadControlEnabled(ecuWorkData.isEngineLoadControlEnabled);

            workViewState.setMaxEngineLoadTriggered(ecuWorkData.isMaxEngineLoadTriggered);

            workViewState.setWheelSlipControlEnabled(ecuWorkData.isWheelSlipControlEnabled);

            workViewState.setMaxWheelSlipTriggered(ecuWorkData.isMaxWheelSlipTriggered);

            this._workViewState.postValue(workViewState);

            // The factory works out from the same packet which messages to show and which to
            // clear. Adding comes before removing, so a message in both lists ends up removed.
            final List<WorkMessage> messagesToBeAdded =
                    WorkMessageFactory.workMessagesToBeShownFromEcuWorkData(ecuWorkData);

            workMessageController.addMessages(messagesToBeAdded);

            final List<WorkMessage> messagesToBeRemoved =
                    WorkMessageFactory.workMessagesToBeNotShownFromEcuWorkData(ecuWorkData);

            workMessageController.removeMessages(messagesToBeRemoved);

            // The master flag is posted last, after the view state and messages for this packet.
            this._isMasterOnMutableLiveData.postValue(ecuWorkData.isMasterOn);
        };
    }

    private I4mObserver<UdpServerStatus> createUdpServerStatusObserver() {
        return (object, udpServerStatus) -> {
            // Only DISCONNECTED acts here: it forces the master off, which returns the scene to
            // MAP and unlocks the gated buttons. Other statuses leave the flag to the next ECU
            // packet.
            if (udpServerStatus == UdpServerStatus.DISCONNECTED)
                this._isMasterOnMutableLiveData.postValue(false);
        };
    }

    private I4mObserver<List<WorkMessage>> createWorkMessageListObserver() {
        // Each change to the message list rebuilds the whole message view state.
        return (object, messages) -> {
            final WorkMessageViewState workMessageViewState =
                    WorkMessageViewStateFactory.from(messages);
            this._workMessageViewState.postValue(workMessageViewState);
        };
    }

    /**
     * While the master is on, a request for the map is ignored.
     */
    public void viewMap() {
        final boolean isMasterOn = Objects.requireNonNull(_isMasterOn.getValue());
        if (isMasterOn)
            return;
        this._scenePov.setValue(I4mGLPov.MAP);
    }

    /**
     * The setting is stored first and then read back with the 2D setting, so the POV is built from
     * the same stored values the master-on path uses. This is not gated on the master flag.
     */
    public void viewNorthUp() {
        jobSettingsRepository.putIsWorkingPovNorthUp(true);
        final boolean isWorkingPovNorthUp = jobSettingsRepository.getIsWorkingPovNorthUp();
        final boolean isWorkingPov2D = jobSettingsRepository.getIsWorkingPov2D();
        final I4mGLPov scenePov = ScenePovFactory.create(isWorkingPovNorthUp, isWorkingPov2D);
        _scenePov.setValue(scenePov);
    }

    public void viewMachineUp() {
        jobSettingsRepository.putIsWorkingPovNorthUp(false);
        final boolean isWorkingPovNorthUp = jobSettingsRepository.getIsWorkingPovNorthUp();
        final boolean isWorkingPov2D = jobSettingsRepository.getIsWorkingPov2D();
        final I4mGLPov scenePov = ScenePovFactory.create(isWorkingPovNorthUp, isWorkingPov2D);
        _scenePov.setValue(scenePov);
    }

    /**
     * ScenePovFactory picks the next POV from the current POV, the north-up setting and the master
     * flag. Whether the result is 2D is stored, so the next master-on restores it.
     */
    public void toggleScenePov() {
        final I4mGLPov currentScenePov = Objects.requireNonNull(_scenePov.getValue());
        final boolean isMasterOn = Objects.requireNonNull(_isMasterOn.getValue());
        final boolean isWorkingPovNorthUp = jobSettingsRepository.getIsWorkingPovNorthUp();
        final I4mGLPov newScenePov = ScenePovFactory.toggleScenePov(isWorkingPovNorthUp, currentScenePov, isMasterOn);
        final boolean isPov2D = ScenePovFactory.isPov2D(newScenePov);
        jobSettingsRepository.putIsWorkingPov2D(isPov2D);
        _scenePov.setValue(newScenePov);
    }

    /**
     * Only sends the command; the master flag changes when the ECU reports the new state in its
     * work data.
     */
    public void toggleMasterSwitch() {
        final byte[] toggleMasterSwitchEcuCommand =
                EcuCommandBuilder.toggleMasterSwitch();

        udpClientController.send(toggleMasterSwitchEcuCommand);
    }

    /**
     * The factory returns null when the current GPS state has no message, and then nothing is
     * shown.
     */
    public void showGpsStatus() {
        final WorkViewState workViewState = Objects.requireNonNull(_workViewState.getValue());
        final GpsState gpsState = workViewState.getGpsState();
        final WorkMessage gpsWorkMessage =
                WorkMessageFactory.fromGpsState(gpsState);
        if (gpsWorkMessage == null)
            return;
        workMessageController.timeoutMessage(gpsWorkMessage);
    }

    public void openAlarmsSettingsScreen() {
        final boolean isMasterOn =
                Objects.requireNonNull(_isMasterOn.getValue());
        // With the master off, a new Event holding true is put in the shared state and the
        // LiveData set again; with it on, a timed BUTTON_DISABLED message is shown instead. The
        // three navigation methods below follow the same pattern.
        if (!isMasterOn) {
            final WorkViewState workViewState = Objects.requireNonNull(_workViewState.getValue());
            workViewState.setShouldNavigateToTractorSettings(new Event<>(true));
            _workViewState.setValue(workViewState);
        } else {
            workMessageController.timeoutMessage(WorkMessage.BUTTON_DISABLED);
        }
    }

    public void navigateHome() {
        final boolean isMasterOn =
                Objects.requireNonNull(_isMasterOn.getValue());
        if (!isMasterOn) {
            final WorkViewState workViewState = Objects.requireNonNull(_workViewState.getValue());
            workViewState.setShouldNavigateToHome(new Event<>(true));
            _workViewState.setValue(workViewState);
        } else {
            workMessageController.timeoutMessage(WorkMessage.BUTTON_DISABLED);
        }
    }

    public void openHectaresSettingsScreen() {
        final boolean isMasterOn =
                Objects.requireNonNull(_isMasterOn.getValue());
        if (!isMasterOn) {
            final WorkViewState workViewState = Objects.requireNonNull(_workViewState.getValue());
            workViewState.setShouldNavigateToHectaresSettings(new Event<>(true));
            _workViewState.setValue(workViewState);
        } else {
            workMessageController.timeoutMessage(WorkMessage.BUTTON_DISABLED);
        }
    }

    public void openMenu() {
        final boolean isMasterOn =
                Objects.requireNonNull(_isMasterOn.getValue());
        if (!isMasterOn) {
            final WorkViewState workViewState = Objects.requireNonNull(_workViewState.getValue());
            workViewState.setShouldNavigateToMenu(new Event<>(true));
            _workViewState.setValue(workViewState);

        } else {
            workMessageController.timeoutMessage(WorkMessage.BUTTON_DISABLED);
        }
    }

    public void updateTargetDepth(Integer depthMm, boolean isCoverageOverlapping) {
        // Example: with auto shutoff enabled and overlapping coverage, the command and the display
        // text both carry shutoff true. With auto shutoff disabled, overlap is ignored and both
        // carry false.
        final boolean shouldShutoff = isAutoShutoffEnabled && isCoverageOverlapping;

        final byte[] setTargetDepthEcuCommand = EcuCommandBuilder.setWorkTargetDepth(depthMm, shouldShutoff);
        udpClientController.send(setTargetDepthEcuCommand);

        final String targetDepthDisplayText = WorkReadoutFormatter.formatTargetDepth(depthMm, shouldShutoff);
        this._targetDepthDisplayText.postValue(targetDepthDisplayText);

        // Posting the depth makes the actual depth readout recompute against the latest ECU data.
        this._targetDepthMm.postValue(depthMm);
    }

    public void logGeographicCoverageDataPoint() {
        final EcuWorkData ecuWorkData = _ecuWorkData.getValue();
        // No coverage point is logged before the first ECU packet, or while the implement is
        // raised.
        if (ecuWorkData == null)
            return;
        if (ecuWorkData.isImplementRaised)
            return;
        final CoverageData coverageData =
                CoverageDataFactory.from(ecuWorkData);
        mapFilesCatalog.logJobMapGeographicCoverageData(coverageData);
    }

    public void saveGraphicsCoverageData(I4mCoverageModelData coverageModelData) {
        if (coverageModelData == null)
            return;

        mapFilesCatalog.putJobMapGraphicsCoverageData(coverageModelData);

        // Below 1 percent counts as almost full: 0.8 shows COVERAGE_ALMOST_FULL, while 1.0 does
        // not. The data is stored in either case.
        final boolean isCoverageAlmostFull = coverageModelData.remainingCapacityAsPercent() < 1.0;

        if (isCoverageAlmostFull)
            workMessageController.timeoutMessage(WorkMessage.COVERAGE_ALMOST_FULL);
    }

    public void saveHectares() {
        // Before the first ECU packet there is no tracked total, so the stored hectares are left
        // unchanged.
        if (jobHectaresTracker == null)
            return;
        final double jobHectares =
                jobHectaresTracker.getLiveJobHectares();
        mapFilesCatalog.putJobHectares(jobHectares);
    }
}
