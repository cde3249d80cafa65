/*
 * Checks the ECU link warnings in two ways. End to end, HomeActivity talks to the rule's ECU, and
 * each coms dialog is built from the intent home starts. In isolation, ComsViewModel is fed by two
 * hand-set observables and a hand-moved clock. The end-to-end tests wait in real time through
 * waitFor, and because Robolectric does not pass an activity's result back by itself, each
 * dialog's result reaches home through receiveResult.
 */
package tech.i4m.project.comsView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.i4m.project.EcuStandInRule.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import tech.i4m.project.EcuStandInRule;
import tech.i4m.project.HomeActivity;
import tech.i4m.project.I4mApplication;
import tech.i4m.project.R;
import tech.i4m.project.udp.UdpServerStatus;
import tech.i4m.project.utils.Event;
import tech.i4m.project.utils.I4mObservable;

@RunWith(RobolectricTestRunner.class)
public class ComsWarningsTest {
    @Rule
    public EcuStandInRule ecuStandIn = new EcuStandInRule();

    /** Waits for the home screen to open a coms dialog and returns its intent. */
    private static Intent waitForDialog(Activity home, Class<?> dialog, int seconds) throws InterruptedException {
        // A one-slot array lets the lambda below keep the intent it polled; each poll removes the
        // next started activity, so one call reads exactly one dialog.
        IntentForResult[] started = new IntentForResult[1];
        assertTrue(waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivityForResult()) != null, seconds));
        assertEquals(dialog.getName(), started[0].intent.getComponent().getClassName());
        return started[0].intent;
    }

    @Test
    public void homeShowsComsOkThenASilentEcuBringsTheWarningAndALongPressShutsItUpFiveMinutes() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AtomicReference<UdpServerStatus> status = new AtomicReference<>();
        ((I4mApplication) home.getApplication()).getUdpServer().getServerStatusObservable()
                .addObserver((o, s) -> status.set(s));
        View alert = home.findViewById(R.id.comsAlertBtn);

        // Two frames sent as well as CONNECTED, so the link has carried more than one frame before
        // the silence starts.
        assertTrue(waitFor(() -> status.get() == UdpServerStatus.CONNECTED && ecuStandIn.ecu.framesSent() >= 2, 10));
        assertEquals(View.GONE, alert.getVisibility());
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // A silent ECU must bring the warning within 20 s; by then the status reads DISCONNECTED
        // and the alert button shows.
        ecuStandIn.ecu.setSilent(true);
        Intent warning = waitForDialog(home, ComsWarningDialog.class, 20);
        assertEquals(UdpServerStatus.DISCONNECTED, status.get());
        assertEquals(View.VISIBLE, alert.getVisibility());

        // holding Close for 2.5 s closes the dialog with "shutup", which home turns into 5 minutes of quiet
        Activity dialog = Robolectric.buildActivity(ComsWarningDialog.class, warning).setup().get();
        long down = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, never ACTION_UP, so nothing but the hold timer can close the
        // dialog.
        dialog.findViewById(R.id.cancelBtn).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // 2600 ms of main-looper time is just past the 2.5 s hold that Close needs.
        ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
        assertTrue(dialog.isFinishing());
        shadowOf(home).receiveResult(warning, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        Instant quietUntil = new ComsRepository(home).getTimeToIgnoreComsWarningUntil();
        // Now plus four minutes leaves one minute of margin against the five-minute quiet for real
        // time spent in the test.
        assertTrue(quietUntil.isAfter(Instant.now().plus(Duration.ofMinutes(4))));
    }

    @Test
    public void anOccupiedEcuBringsTheOccupiedDialogWhichClosesWhenFramesResume() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View alert = home.findViewById(R.id.comsAlertBtn);

        ecuStandIn.ecu.setOccupied(true);
        Intent occupied = waitForDialog(home, ComsOccupiedDialog.class, 15);
        assertEquals(View.VISIBLE, alert.getVisibility());

        Activity dialog = Robolectric.buildActivity(ComsOccupiedDialog.class, occupied).setup().get();
        assertFalse(dialog.isFinishing());
        ecuStandIn.ecu.setOccupied(false);
        // Resumed frames must finish the occupied dialog by themselves, with no button pressed,
        // and then hide the alert button.
        assertTrue(waitFor(dialog::isFinishing, 10));
        assertTrue(waitFor(() -> alert.getVisibility() == View.GONE, 5));
    }

    /** Nothing before the first frame; one popup at a time; 5 s of grace after each, 5 min after a shut-up; the alert button always. */
    @Test
    public void warningsKeepToTheGraceAndShutUpPeriodsButTheAlertButtonAlwaysShowsOne() {
        I4mObservable<UdpServerStatus> status = new I4mObservable<>();
        I4mObservable<Boolean> occupied = new I4mObservable<>();
        // An array, so the anonymous Clock reads a time the test moves by hand; the zone is always
        // UTC and withZone returns the same clock.
        Instant[] now = {Instant.parse("2024-05-01T10:00:00Z")};
        Clock clock = new Clock() {
            public Instant instant() { return now[0]; }
            public ZoneId getZone() { return ZoneOffset.UTC; }
            public Clock withZone(ZoneId zone) { return this; }
        };
        ComsViewModel viewModel = new ComsViewModel(status, occupied, new ComsRepository(RuntimeEnvironment.getApplication()), clock);
        int[] popups = {0};
        viewModel.shouldShowComsDisconnectedWarning().observeForever(e -> count(e, popups));
        viewModel.shouldShowComsOccupiedWarning().observeForever(e -> count(e, popups));
        // No status has been set yet, so no popup appears and coms still count as OK.
        ShadowLooper.idleMainLooper();
        assertEquals(0, popups[0]);
        assertTrue(viewModel.isComsOk().getValue());

        status.setValue(UdpServerStatus.DISCONNECTED);
        // Disconnected and occupied at once still make only one popup, since both observers add to
        // the same counter.
        occupied.setValue(true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, popups[0]);
        assertFalse(viewModel.isComsOk().getValue());

        viewModel.onWarningDismissed();
        // Exactly 5 s after the dismissal is still inside the grace period; the popup comes only
        // at 6 s.
        now[0] = now[0].plusSeconds(5);
        status.setValue(UdpServerStatus.DISCONNECTED);
        ShadowLooper.idleMainLooper();
        assertEquals(1, popups[0]);
        now[0] = now[0].plusSeconds(1);
        status.setValue(UdpServerStatus.DISCONNECTED);
        ShadowLooper.idleMainLooper();
        assertEquals(2, popups[0]);

        viewModel.shutUp();
        viewModel.onWarningDismissed();                   // its 5 s do not shorten the shut-up
        // Four minutes into the shut-up an occupied ECU stays quiet, yet pressing the alert button
        // below still brings a popup.
        now[0] = now[0].plus(Duration.ofMinutes(4));
        occupied.setValue(true);
        ShadowLooper.idleMainLooper();
        assertEquals(2, popups[0]);
        viewModel.onComsButtonPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(3, popups[0]);

        viewModel.onWarningDismissed();
        // Two more minutes make six since the shut-up, past its five, so the next occupied report
        // pops up again.
        now[0] = now[0].plus(Duration.ofMinutes(2));
        occupied.setValue(true);
        ShadowLooper.idleMainLooper();
        assertEquals(4, popups[0]);
    }

    /**
     * getContentIfNotHandled gives an event's content only once, so an event seen again adds
     * nothing; only TRUE counts as a popup.
     */
    private static void count(Event<Boolean> event, int[] popups) {
        if (Boolean.TRUE.equals(event.getContentIfNotHandled())) { popups[0]++; }
    }
}
