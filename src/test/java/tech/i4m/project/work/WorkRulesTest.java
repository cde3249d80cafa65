/*
 * Checks the work-screen logic under Robolectric with no activity: the converter that turns ECU
 * readings into machines, and a WorkViewModel fed by hand through a shared I4mObservable. The
 * view-model tests build readings with data(), push them with send() and read LiveData through
 * value(). Both helpers drain the main looper, so queued updates land before each assertion. The
 * coverage test also shares the catalog field with the view model, so the job hectares it stores
 * and the CSV file it writes can be read back.
 */
package tech.i4m.project.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import tech.i4m.i4mgraphicslib.I4mGLPov;
import tech.i4m.i4mstandardlib.I4mGeoCoordinate;
import tech.i4m.i4mstandardlib.I4mMachine;
import tech.i4m.project.I4mApplication;
import tech.i4m.project.ecu.EcuWorkData;
import tech.i4m.project.file.FileUtils;
import tech.i4m.project.file.ManualRateMapFilesCatalog;
import tech.i4m.project.udp.UdpServerStatus;
import tech.i4m.project.utils.I4mObservable;
import tech.i4m.project.utils.JobSettingsRepository;
import tech.i4m.project.work.message.WorkMessageLevel;
import tech.i4m.project.work.message.WorkMessageViewState;

/** The rules the work screens rest on: machine conversion, view toggling, messages, coverage log and hectares. */
@RunWith(RobolectricTestRunner.class)
public class WorkRulesTest {
    /**
     * Supplies the executor and UDP client controller that viewModel() passes in.
     */
    private final I4mApplication app = (I4mApplication) RuntimeEnvironment.getApplication();
    /**
     * Readings reach the view model only through this observable, so no network traffic is
     * involved.
     */
    private final I4mObservable<EcuWorkData> ecuData = new I4mObservable<>();
    /**
     * The same catalog is given to the view model, so hectares put here before construction are
     * the base it adds to.
     */
    private final ManualRateMapFilesCatalog catalog = new ManualRateMapFilesCatalog(app);

    /** GPS connected and valid, master on, implement down at 120 mm, 6 m swath, GPS 2 m ahead, heading east. */
    private static EcuWorkData data(int timeOfWeekMs, double eastMetres) {
        EcuWorkData d = new EcuWorkData();
        d.isGpsConnected = true;
        d.isGpsValid = true;
        d.gpsTimeOfWeekMillis = timeOfWeekMs;
        // Bearing 90 moves east, so eastMetres 0, 2 and 4 are 2 m apart. That matches the 2000
        // mm/s speed over the 1000 ms steps the tests use.
        I4mGeoCoordinate position = new I4mGeoCoordinate(52.0, -1.0).destinationCoordinate(eastMetres, 90);
        d.gpsLatitude = position.getLatitude();
        d.gpsLongitude = position.getLongitude();
        d.gpsHeading = 90;
        d.gpsSpeedMmPerSecond = 2000;
        d.isMasterOn = true;
        d.actualDepthMm = 120;
        d.swathWidthMetres = 6;
        d.distanceToGpsMetres = 2;
        return d;
    }

    /**
     * Each call builds a new view model on the shared ecuData and catalog, so readings sent
     * afterwards reach it.
     */
    private WorkViewModel viewModel() {
        return new WorkViewModel(new JobSettingsRepository(app), catalog, app.getScheduledExecutorService(),
                app.getUdpClientController(), ecuData, new I4mObservable<UdpServerStatus>());
    }

    private static <T> T value(LiveData<T> liveData) {
        // An empty forever-observer makes the LiveData active; transformations and mediators only
        // compute while observed.
        liveData.observeForever(v -> { });
        // Runs whatever is queued on the main thread, so getValue returns the latest value.
        ShadowLooper.idleMainLooper();
        return liveData.getValue();
    }

    private void send(EcuWorkData d) {
        ecuData.setValue(d);
        // Lets the view model's reaction to the new value run before the test continues.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ecuWorkDataBecomesTheMachineWithFilteredPositionAndCoverage() {
        // The converter keeps state between calls. It needs a previous accepted reading, keeps the
        // old position for moves under 0.2 m, and turns coverage off after jumps and rejected
        // readings. It also rejects a repeated time of week.
        EcuWorkDataToI4mMachineConverter converter = new EcuWorkDataToI4mMachineConverter();
        assertNull(converter.convert(data(1000, 0)));             // no previous reading yet
        I4mMachine m = converter.convert(data(2000, 2));
        assertEquals(2, m.getLocation().distanceTo(new I4mGeoCoordinate(52.0, -1.0)), 0.01);
        assertEquals(90, m.getHeading(), 0);
        assertEquals(2, m.getDistanceToGpsMetres(), 0);
        assertEquals(6, m.getCoverageLanes().get(0).getWidthMetres(), 0);
        assertFalse(m.getCoverageLanes().get(0).isOn());          // first after a rejected reading
        assertTrue(converter.convert(data(3000, 4)).getCoverageLanes().get(0).isOn());
        m = converter.convert(data(4000, 4.1));                    // under 0.2 m: keeps the last position
        assertEquals(4, m.getLocation().distanceTo(new I4mGeoCoordinate(52.0, -1.0)), 0.01);
        // Depth is 10 mm against the usual 120 mm, so coverage is off even though the position
        // moves 2 m on from the kept position at 4 m.
        EcuWorkData shallow = data(5000, 6);
        shallow.actualDepthMm = 10;
        assertFalse(converter.convert(shallow).getCoverageLanes().get(0).isOn());
        m = converter.convert(data(6000, 40));                     // a jump: new position, coverage off
        assertEquals(40, m.getLocation().distanceTo(new I4mGeoCoordinate(52.0, -1.0)), 0.01);
        assertFalse(m.getCoverageLanes().get(0).isOn());
        // An invalid fix gives null, and so does the valid reading that repeats its 7000 ms.
        // Coverage returns only at the second accepted reading after that (9000 ms).
        EcuWorkData invalid = data(7000, 42);
        invalid.isGpsValid = false;
        assertNull(converter.convert(invalid));
        assertNull(converter.convert(data(7000, 42)));             // same time of week
        assertFalse(converter.convert(data(8000, 44)).getCoverageLanes().get(0).isOn());
        assertTrue(converter.convert(data(9000, 46)).getCoverageLanes().get(0).isOn());
    }

    @Test
    public void viewToggleCyclesAndMasterSwitchesBetweenMapAndTheWorkingView() {
        // With the master off the scene starts on MAP. Toggling cycles MAP, NORTH_UP_2D,
        // NORTH_UP_3D and back to MAP. The working view remembers whether 2D or 3D was chosen
        // last.
        WorkViewModel vm = viewModel();
        LiveData<I4mGLPov> pov = vm.getScenePov();
        LiveData<WorkPovToggleState> toggle = vm.getWorkPovToggleState();
        assertEquals(I4mGLPov.MAP, value(pov));
        vm.toggleScenePov();
        assertEquals(I4mGLPov.NORTH_UP_2D, value(pov));
        assertEquals(WorkPovToggleState.OVERHEAD_SELECTED_MAP_ENABLED, value(toggle));
        vm.toggleScenePov();
        assertEquals(I4mGLPov.NORTH_UP_3D, value(pov));
        vm.toggleScenePov();
        assertEquals(I4mGLPov.MAP, value(pov));
        vm.viewMachineUp();
        assertEquals(I4mGLPov.MACHINE_UP_3D, value(pov));          // 3D was the last working view
        vm.viewMap();
        assertEquals(I4mGLPov.MAP, value(pov));

        send(data(1000, 0));                                       // master on: back to the working view
        assertEquals(I4mGLPov.MACHINE_UP_3D, value(pov));
        assertEquals(WorkPovToggleState.PERSPECTIVE_SELECTED_MAP_DISABLED, value(toggle));
        vm.toggleScenePov();
        assertEquals(I4mGLPov.MACHINE_UP_2D, value(pov));          // no map while the master is on
        assertEquals(WorkPovToggleState.OVERHEAD_SELECTED_MAP_DISABLED, value(toggle));
        // While the master is on, viewMap is ignored. Only a reading with the master off brings
        // MAP back.
        vm.viewMap();
        assertEquals(I4mGLPov.MACHINE_UP_2D, value(pov));
        EcuWorkData off = data(2000, 2);
        off.isMasterOn = false;
        send(off);
        assertEquals(I4mGLPov.MAP, value(pov));
        assertEquals(WorkPovToggleState.MAP_SELECTED, value(toggle));
    }

    @Test
    public void warningsHideInfoMessagesUntilTheyClear() {
        // Warnings outrank info messages. With the depth and engine-load warnings raised, the GPS
        // info message is hidden, and only the warnings show, joined by a newline.
        WorkViewModel vm = viewModel();
        LiveData<WorkMessageViewState> messages = vm.getWorkMessageViewState();
        EcuWorkData d = data(1000, 0);
        d.isGpsConnected = false;
        d.isActualDepthMatchingTargetDepth = false;
        d.isEngineLoadControlEnabled = true;
        d.isMaxEngineLoadTriggered = true;
        d.isMaxWheelSlipTriggered = true;                           // wheel slip control is off: no message
        send(d);
        // Requests the info message; the extra idle lets it reach the message state.
        vm.showGpsStatus();
        ShadowLooper.idleMainLooper();
        assertEquals(WorkMessageLevel.WARNING, value(messages).getMaxWorkMessageLevel());
        assertEquals("Actual depth not matching the target depth\nEngine load too high", value(messages).getWorkMessageDisplayText());

        // data() sets no warning flags, so only the disconnected GPS is left and its info message
        // now shows.
        EcuWorkData cleared = data(2000, 2);
        cleared.isGpsConnected = false;
        send(cleared);
        assertEquals(WorkMessageLevel.INFO, value(messages).getMaxWorkMessageLevel());
        assertEquals("GPS is not connected", value(messages).getWorkMessageDisplayText());
    }

    @Test
    public void coverageIsLoggedAsCsvWhileLoweredAndTheJobHectaresFollowTheEcuCounter() throws Exception {
        // The job starts at 5.0 ha. The view model adds the ECU counter's growth, 121.5 - 120.0 =
        // 1.5, which gives 6.5.
        catalog.putJobHectares(5.0);
        WorkViewModel vm = viewModel();
        LiveData<WorkViewState> state = vm.getWorkViewState();
        EcuWorkData d = data(1000, 0);
        d.hectareCounter = 120.0;
        send(d);
        // The implement is lowered, so this point becomes the first CSV row, at depth 120.
        vm.logGeographicCoverageDataPoint();
        EcuWorkData raised = data(2000, 2);
        raised.isImplementRaised = true;
        raised.hectareCounter = 121.0;
        send(raised);
        // The implement is raised, so no row is written for this point.
        vm.logGeographicCoverageDataPoint();
        EcuWorkData last = data(3000, 4);
        // The depth and width change only here. The CSV header still shows width 6.0 from the
        // first logged point, while the row shows depth 135.
        last.actualDepthMm = 135;
        last.swathWidthMetres = 8;
        last.hectareCounter = 121.5;
        send(last);
        vm.logGeographicCoverageDataPoint();
        // Writes the summed hectares into the shared catalog checked below.
        vm.saveHectares();

        assertEquals(6.5, catalog.getJobHectares(), 1e-9);
        assertEquals("6.5", value(state).getHectareCounterDisplayText());
        // Rows end in CRLF and depth is printed as a double.
        assertEquals("Implement Width (m),6.0\r\nLatitude (degrees),Longitude (degrees),Depth (mm)\r\n"
                        + d.gpsLatitude + "," + d.gpsLongitude + ",120.0\r\n"
                        + last.gpsLatitude + "," + last.gpsLongitude + ",135.0\r\n",
                FileUtils.read(app, "coverageData0"));
    }
}
