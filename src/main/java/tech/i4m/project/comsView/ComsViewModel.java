package tech.i4m.project.comsView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.ViewModelInitializer;

import java.time.Clock;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalUnit;

import tech.i4m.project.I4mApplication;
import tech.i4m.project.udp.UdpRxHandler;
import tech.i4m.project.udp.UdpServer;
import tech.i4m.project.udp.UdpServerStatus;
import tech.i4m.project.utils.Event;
import tech.i4m.project.utils.I4mObservable;
import tech.i4m.project.utils.I4mObserver;

/**
 * The ComsViewModel raises an event (either ComsOccupied or
 * ComsDisconnected) when the connected ECU is occupied or disconnected.
 * This event can be handled by the activity, for example to decide which
 * dialog to show.
 */
public class ComsViewModel extends ViewModel {
    /**
     * Requires the application to be an I4mApplication. A missing application key fails with an
     * AssertionError.
     */
    public static final ViewModelInitializer<ComsViewModel> initializer =
            new ViewModelInitializer<>(
                    ComsViewModel.class, creationExtras -> {
                I4mApplication application = (I4mApplication) creationExtras.get(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY);
                if (application == null) {
                    throw new AssertionError();
                }
                UdpServer udpServer = application.getUdpServer();
                I4mObservable<UdpServerStatus> udpServerStatusObservable = udpServer.getServerStatusObservable();
                UdpRxHandler udpRxHandler = udpServer.getRxHandler();
                I4mObservable<Boolean> isEcuOccupiedObservable = udpRxHandler.getEcuOccupiedObservable();
                ComsRepository comsRepository = new ComsRepository(application);
                Clock clock = Clock.systemUTC();
                return new ComsViewModel(udpServerStatusObservable, isEcuOccupiedObservable, comsRepository, clock);
            }
    );

    private final I4mObservable<UdpServerStatus> udpServerStatusObservable;
    private final I4mObservable<Boolean> ecuOccupiedObservable;
    private final ComsRepository comsRepository;
    private final Clock clock;

    /**
     * Starts as connected and unoccupied, so isComsOk begins true before any update arrives.
     */
    private boolean isEcuConnected = true;
    private boolean isEcuOccupied = false;
    private final MutableLiveData<Event<Boolean>> _shouldShowComsDisconnectedWarning;
    private final MutableLiveData<Event<Boolean>> _shouldShowComsOccupiedWarning;
    private final MutableLiveData<Boolean> _isComsOk;
    /**
     * One flag serves both warnings, so at most one coms popup is outstanding until
     * onWarningDismissed re-arms it.
     */
    private boolean hasWarningBeenDismissed = true;

    /**
     * Creates a new ComsViewModel instance.
     *
     * @param udpServerStatusObservable observes the communication state of the udp server
     * @param ecuOccupiedObservable     observes the occupied state of the udp server
     * @param comsRepository            stores the time until which coms warnings should be
     *                                  ignored
     * @param clock                     the clock used for all timing calculations for coms
     *                                  warnings
     */
    public ComsViewModel(
            I4mObservable<UdpServerStatus> udpServerStatusObservable,
            I4mObservable<Boolean> ecuOccupiedObservable,
            ComsRepository comsRepository,
            Clock clock
    ) {
        this.udpServerStatusObservable = udpServerStatusObservable;
        this.ecuOccupiedObservable = ecuOccupiedObservable;
        this.comsRepository = comsRepository;
        this.clock = clock;

        _shouldShowComsDisconnectedWarning = new MutableLiveData<>();
        // setValue is used on the creating thread. The observers below use postValue, which may be
        // called from any thread.
        _shouldShowComsDisconnectedWarning.setValue(new Event<>(Boolean.FALSE));
        _shouldShowComsOccupiedWarning = new MutableLiveData<>();
        _shouldShowComsOccupiedWarning.setValue(new Event<>(Boolean.FALSE));
        _isComsOk = new MutableLiveData<>();
        _isComsOk.setValue(true);

        // Assigned before registration so that onCleared removes exactly the instances that were
        // added.
        udpServerStatusObserver =
                (object, serverStatus) -> {
                    // A null value (nothing received yet) counts as connected.
                    isEcuConnected = serverStatus != UdpServerStatus.DISCONNECTED;
                    boolean isComsOk = calculateIsComsOk(isEcuConnected, isEcuOccupied);
                    _isComsOk.postValue(isComsOk);

                    Instant now = clock.instant();
                    Instant timeToIgnoreComsWarningUntil = comsRepository.getTimeToIgnoreComsWarningUntil();
                    // isAfter is strict: if the ignore period ends at t+5 s, an update at t+5 s or
                    // earlier shows nothing. A suppressed warning is not raised again when the
                    // period ends. It waits for the next update or a button press.
                    boolean shouldShowComsWarning = now.isAfter(timeToIgnoreComsWarningUntil);
                    if (shouldShowComsWarning) {
                        showComsDisconnectedWarningIfNecessary();
                    }
                };
        udpServerStatusObservable.addObserver(udpServerStatusObserver);

        ecuOccupiedObserver =
                (object, isEcuOccupied) -> {
                    // A null value counts as not occupied.
                    this.isEcuOccupied = isEcuOccupied == Boolean.TRUE;
                    boolean isComsOk = calculateIsComsOk(isEcuConnected, this.isEcuOccupied);
                    _isComsOk.postValue(isComsOk);

                    Instant now = clock.instant();
                    Instant timeToIgnoreComsWarningUntil = comsRepository.getTimeToIgnoreComsWarningUntil();
                    boolean shouldShowComsWarningIsEcuOccupied = now.isAfter(timeToIgnoreComsWarningUntil);
                    if (shouldShowComsWarningIsEcuOccupied) {
                        showComsOccupiedWarningIfNecessary();
                    }
                };
        ecuOccupiedObservable.addObserver(ecuOccupiedObserver);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Detaching here stops the observables from holding this ViewModel after it is cleared.
        udpServerStatusObservable.removeObserver(udpServerStatusObserver);
        ecuOccupiedObservable.removeObserver(ecuOccupiedObserver);
    }

    private final I4mObserver<UdpServerStatus> udpServerStatusObserver;

    private final I4mObserver<Boolean> ecuOccupiedObserver;

    private boolean calculateIsComsOk(boolean isEcuConnected, boolean isEcuOccupied) {
        return isEcuConnected && !isEcuOccupied;
    }

    /**
     * Gets a live data that indicates if coms are ok.
     *
     * @return a live data that updates when the coms state changes.
     */
    public LiveData<Boolean> isComsOk() {
        return _isComsOk;
    }

    /**
     * Gets an object that represents if the coms disconnected warning should be
     * shown.
     *
     * @return an object that changes when the connected ECU becomes disconnected.
     */
    public LiveData<Event<Boolean>> shouldShowComsDisconnectedWarning() {
        return _shouldShowComsDisconnectedWarning;
    }

    /**
     * Gets an object that represents if the coms occupied warning should be
     * shown.
     *
     * @return an object that changes when the connected ECU becomes occupied.
     */
    public LiveData<Event<Boolean>> shouldShowComsOccupiedWarning() {
        return _shouldShowComsOccupiedWarning;
    }

    private void showComsDisconnectedWarningIfNecessary() {
        // The flag is cleared before posting, so repeated disconnected updates raise only one
        // popup.
        if (!isEcuConnected && hasWarningBeenDismissed) {
            hasWarningBeenDismissed = false;
            _shouldShowComsDisconnectedWarning.postValue(new Event<>(Boolean.TRUE));
        }
    }

    private void showComsOccupiedWarningIfNecessary() {
        if (isEcuOccupied && hasWarningBeenDismissed) {
            hasWarningBeenDismissed = false;
            _shouldShowComsOccupiedWarning.postValue(new Event<>(Boolean.TRUE));
        }
    }

    /**
     * Indicates that the button shown on the top toolbar (indicating that there is a coms issue)
     * has been pressed.
     */
    public void onComsButtonPressed() {
        // Skips the ignore-period check, so the button shows a popup even after a shutUp. When
        // both conditions hold, only the disconnected warning shows, because it clears the shared
        // flag first.
        showComsDisconnectedWarningIfNecessary();
        showComsOccupiedWarningIfNecessary();
    }

    /**
     * Indicates that a warning popup is no longer being shown, so that a warning can be
     * shown again.
     * A small timeout period is added so that another dialog is not displayed straight away.
     */
    public void onWarningDismissed() {
        // Extends the ignore period before re-arming, so an update arriving right after cannot
        // show a popup within 5 seconds.
        ignoreComsWarningFor(5, ChronoUnit.SECONDS);
        hasWarningBeenDismissed = true;
    }

    /**
     * Indicates that the popup should be dismissed and not shown again for some period of time.
     */
    public void shutUp() {
        // Called from the activity result before onResume, so the 5 seconds added by
        // onWarningDismissed do not shorten these five minutes.
        ignoreComsWarningFor(5, ChronoUnit.MINUTES);
    }

    private void ignoreComsWarningFor(long time, TemporalUnit unit) {
        Instant now = clock.instant();
        Instant newTimeToIgnoreComsWarningUntil = now.plus(time, unit);

        //only extend the ignore period, never shorten it
        Instant currentTimeToIgnoreComsWarningUntil = comsRepository.getTimeToIgnoreComsWarningUntil();
        // Example: stored now + 5 min, new now + 5 s. The new time is not after, so the stored one
        // stays.
        if (newTimeToIgnoreComsWarningUntil.isAfter(currentTimeToIgnoreComsWarningUntil)) {
            comsRepository.putTimeToIgnoreComsWarningUntil(newTimeToIgnoreComsWarningUntil);
        }
    }
}
