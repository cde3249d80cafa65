/*
 * Stand-in for the implement's ECU (a device this machine lacks).
 *
 * It speaks the app's UDP protocol (see ECU.md and tech.i4m.project.udp / tech.i4m.project.ecu)
 * from its own state: it receives command frames ("i4m" + command + payload + XOR checksum) on
 * <bind address>:3334, applies them to a 640-byte settings frame and its own work state, and streams
 * on a timer, about once a second, the frame kind last asked for (01 -> 8008 work frames,
 * 02 -> 5050 settings frames; it starts in SETTINGS) to port 3334 of the address the commands came
 * from. Both frames carry a simulated GPS that drives along a straight line.
 *
 * It binds only loopback addresses, and only sends to loopback addresses.
 *
 * Run: java -cp <classes> stubs.ecu.EcuStandIn [bindAddress, default 127.0.0.2]
 * Standard input: occupied | silent | normal | status | quit
 */
package stubs.ecu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EcuStandIn {
    public static final int PORT = 3334;
    public static final String DEFAULT_BIND_ADDRESS = "127.0.0.2";
    public static final long FRAME_PERIOD_MS = 1000;

    public static final int WORK_SIGNATURE = 8008, SETTINGS_SIGNATURE = 5050, OCCUPIED_SIGNATURE = 9090;
    public static final int WORK_LENGTH = 72, SETTINGS_LENGTH = 640;

    // Defaults that matter to the screens and tests.
    public static final int DEFAULT_SWATH_WIDTH_MM = 6000;
    public static final int DEFAULT_DEPTH_CAL_DOWN_MM = 300;
    public static final double START_LATITUDE = 52.0, START_LONGITUDE = -1.0;
    public static final double DEFAULT_HEADING_DEG = 90.0;          // due east
    public static final int DEFAULT_SPEED_MM_PER_S = 2000;          // 2 m travelled per frame
    /** D2 (record only): the ECU does not drive the depth; a lowered implement works at this depth. */
    public static final int RECORD_ONLY_DEPTH_MM = 150;

    // Depth sensor model: ADC counts = SENSOR_ZERO_ADC + depth mm * SENSOR_ADC_PER_MM.
    private static final int SENSOR_ZERO_ADC = 1200;
    private static final double SENSOR_ADC_PER_MM = 20.0 / 3.0;

    // Settings frame offsets (ecu/EcuSettingsDataFactory).
    static final int S_EE_FLAGS = 4, S_SWATH_MM = 8, S_DEPTH_CAL_DOWN_MM = 24, S_GREEN_ZONE = 28,
            S_DEPTH_ALERT_MM = 32, S_GPS_DISTANCE_MM = 36, S_FEATHER = 40, S_COV_ON_CM = 44,
            S_COV_OFF_CM = 48, S_LATERAL_CM = 52, S_MAX_SLIP = 56, S_MAX_LOAD = 60, S_OVERLOAD_HYD = 64,
            S_ISO_PGN = 68, S_HA_FACTOR = 136, S_CPU_FLAGS = 196, S_ALERTS = 200, S_HEADLAND_ADC = 204,
            S_CAL_ZERO_ADC = 208, S_CAL_DOWN_ADC = 212, S_DEPTH_ADC = 216, S_TARGET_ADC = 220,
            S_TARGET_MM = 224, S_ACTUAL_MM = 228, S_DAC = 232, S_RPM = 236, S_LOAD = 240,
            S_WHEEL_SPEED = 244, S_GROUND_SPEED = 248, S_CPU_TYPE = 252, S_VOLTAGE = 260,
            S_HA_COUNTER = 264, S_GPS_FLAGS = 324, S_ECU_HW = 328, S_ECU_SW = 344, S_GPS_HW = 360,
            S_GPS_SW = 376, S_NETWORK_NAME = 392, S_HEADING = 424, S_TOW = 428, S_LAT = 432, S_LON = 436,
            S_SPEED = 440, S_FIX = 444;
    // Work frame offsets (ecu/EcuWorkDataFactory).
    static final int W_ACTUAL_MM = 4, W_ALARMS = 8, W_COV_OFF_CM = 12, W_COV_ON_CM = 16, W_FLAGS = 20,
            W_GPS_DISTANCE_MM = 24, W_HEADING = 28, W_TOW = 32, W_LAT = 36, W_LON = 40, W_SPEED = 44,
            W_HA_COUNTER = 52, W_LATERAL_CM = 56, W_SWATH_MM = 60, W_GPS_FLAGS = 64, W_EE_FLAGS = 68;

    private static final int MASTER = 1, BAR_UP = 1 << 1, RAISE_COIL = 1 << 2, LOWER_COIL = 1 << 3;
    private static final int FLOW_REVERSED = 1 << 4, LOAD_CONTROL = 1 << 5, SLIP_CONTROL = 1 << 6;
    private static final long WEEK_MS = 7L * 24 * 3600 * 1000;
    private static final double METRES_PER_DEGREE = 6371000.0 * Math.PI / 180.0;

    private final InetAddress bindAddress;
    private final ByteBuffer settings = ByteBuffer.allocate(SETTINGS_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
    private final ByteBuffer work = ByteBuffer.allocate(WORK_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
    private final int[] commandCounts = new int[256];

    private boolean workMode = false;               // start in SETTINGS
    private boolean occupied, silent;
    private int lastCommand = -1;
    private int workTargetDepthMm, lastShutoff;     // last C8/D2 fields
    private boolean recordOnly;                     // last depth command was D2
    private double hectares;                        // float32 at settings 264 / work 52
    private double latitude = START_LATITUDE, longitude = START_LONGITUDE;
    private double headingDeg = DEFAULT_HEADING_DEG;
    private int speedMmPerS = DEFAULT_SPEED_MM_PER_S;
    private long timeOfWeekMs;
    private InetAddress replyAddress = InetAddress.getLoopbackAddress(); // 127.0.0.1 until anything arrives
    private int framesSent;

    private DatagramSocket socket;
    private ScheduledExecutorService timer;
    private Thread receiver;
    private EcuHttpStandIn http;                    // the older screens' HTTP+JSON side on port 80

    public EcuStandIn() {
        this(DEFAULT_BIND_ADDRESS);
    }

    public EcuStandIn(String bindAddress) {
        try {
            this.bindAddress = InetAddress.getByName(bindAddress);
        } catch (IOException e) {
            throw new IllegalArgumentException("bad bind address " + bindAddress, e);
        }
        if (!this.bindAddress.isLoopbackAddress())
            throw new IllegalArgumentException("the ECU stand-in binds loopback addresses only: " + bindAddress);
        long gpsNow = System.currentTimeMillis() - 315964800000L + 18000L; // GPS epoch 1980-01-06, 18 leap s
        timeOfWeekMs = Math.floorMod(gpsNow, WEEK_MS) + 1;
        restoreDefaults();
    }

    // ---------------------------------------------------------------- lifecycle

    /** Binds <bindAddress>:3334 (SO_REUSEADDR) and starts the receiver thread and the frame timer. */
    public synchronized void start() throws SocketException {
        if (socket != null) return;
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(bindAddress, PORT));
        socket = s;
        receiver = new Thread(() -> receiveLoop(s), "ecu-stand-in-rx");
        receiver.setDaemon(true);
        receiver.start();
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "ecu-stand-in-timer");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleAtFixedRate(this::sendFrameNow, FRAME_PERIOD_MS, FRAME_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    /** Stops the timer and closes the socket; a new instance may bind the same address afterwards. */
    public void stop() {
        Thread rx;
        synchronized (this) {
            if (socket == null) return;
            timer.shutdownNow();
            socket.close();
            socket = null;
            rx = receiver;
            receiver = null;
        }
        if (http != null) http.stop(); // outside the lock: it waits for a request that may wait for it
        http = null;
        try {
            timer.awaitTermination(2, TimeUnit.SECONDS);
            rx.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Also serves the older screens' HTTP+JSON link (EcuHttpStandIn) on <bindAddress>:80 until stop(). */
    public synchronized void startHttp() throws SocketException {
        if (http == null) http = EcuHttpStandIn.start(this, bindAddress);
    }

    public synchronized boolean isRunning() {
        return socket != null;
    }

    // ---------------------------------------------------------------- states a run can switch on

    /** Occupied: the timer sends 9090 frames instead of data. */
    public synchronized void setOccupied(boolean occupied) {
        this.occupied = occupied;
    }

    /** Silent: the timer sends nothing (commands are still received and applied). */
    public synchronized void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Sets or clears the bar-up (implement raised) bit, as the tractor's hydraulics would. */
    public synchronized void setImplementRaised(boolean raised) {
        setFlag(S_CPU_FLAGS, BAR_UP, raised);
        refreshFrames();
    }

    /** Moves the simulated GPS (e.g. onto a test map); it keeps driving from there. */
    public synchronized void setGps(double latitude, double longitude, double headingDeg, int speedMmPerS) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.headingDeg = headingDeg;
        this.speedMmPerS = speedMmPerS;
        refreshFrames();
    }

    // ---------------------------------------------------------------- read access for tests

    public synchronized int settingsInt(int offset) { return settings.getInt(offset); }
    public synchronized float settingsFloat(int offset) { return settings.getFloat(offset); }
    /** A char field of the settings frame up to its first NUL, e.g. settingsString(392, 32). */
    public synchronized String settingsString(int offset, int length) {
        byte[] b = Arrays.copyOfRange(settings.array(), offset, offset + length);
        int end = 0;
        while (end < b.length && b[end] != 0) end++;
        return new String(b, 0, end, StandardCharsets.UTF_8);
    }
    public synchronized int workInt(int offset) { return work.getInt(offset); }
    public synchronized float workFloat(int offset) { return work.getFloat(offset); }
    /** Copies of the frames as they would be sent now. */
    public synchronized byte[] settingsFrame() { return settings.array().clone(); }
    public synchronized byte[] workFrame() { return work.array().clone(); }

    public synchronized boolean isWorkMode() { return workMode; }
    public synchronized boolean isOccupied() { return occupied; }
    public synchronized boolean isSilent() { return silent; }
    /** Last valid command byte received (0..255), -1 before any. */
    public synchronized int lastCommand() { return lastCommand; }
    /** Valid frames received with this command byte, e.g. commandCount(0xC8). */
    public synchronized int commandCount(int command) { return commandCounts[command & 0xFF]; }
    /** Depth field of the last C8/D2 (D2 always carries 0). */
    public synchronized int lastTargetDepthMm() { return workTargetDepthMm; }
    /** Shutoff field of the last C8/D2. */
    public synchronized boolean lastShutoff() { return lastShutoff != 0; }
    public synchronized int framesSent() { return framesSent; }

    // ---------------------------------------------------------------- frames

    /** One timer tick: advances GPS, depth and hectares, then sends the frame of the current state. */
    public void sendFrameNow() {
        byte[] frame;
        InetAddress to;
        DatagramSocket s;
        synchronized (this) {
            tick();
            s = socket;
            to = replyAddress;
            if (s == null || silent) return;
            if (occupied) {
                frame = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(OCCUPIED_SIGNATURE).array();
            } else {
                frame = workMode ? work.array().clone() : settings.array().clone();
            }
            framesSent++;
        }
        try {
            s.send(new DatagramPacket(frame, frame.length, to, PORT));
        } catch (IOException ignored) {
            // socket closed by stop(), or nobody listening: the next tick tries again
        }
    }

    private void tick() {
        // GPS: a straight line at a steady speed and heading, one period of travel per frame.
        double metres = speedMmPerS / 1000.0 * FRAME_PERIOD_MS / 1000.0;
        double h = Math.toRadians(headingDeg);
        latitude += metres * Math.cos(h) / METRES_PER_DEGREE;
        longitude += metres * Math.sin(h) / (METRES_PER_DEGREE * Math.cos(Math.toRadians(latitude)));
        timeOfWeekMs = (timeOfWeekMs + FRAME_PERIOD_MS) % WEEK_MS;
        if (timeOfWeekMs == 0) timeOfWeekMs = 1;

        // Depth: with master on and the implement lowered, the actual depth follows the target.
        int flags = settings.getInt(S_CPU_FLAGS);
        boolean working = (flags & MASTER) != 0 && (flags & BAR_UP) == 0;
        if (working && commandCount(0xC8) + commandCount(0xD2) > 0)
            settings.putInt(S_ACTUAL_MM, recordOnly ? RECORD_ONLY_DEPTH_MM : workTargetDepthMm);

        // Hectares: swath width x distance x factor while working in the ground.
        if (working && settings.getInt(S_ACTUAL_MM) > 10) {
            double factor = settings.getFloat(S_HA_FACTOR);
            hectares += settings.getInt(S_SWATH_MM) / 1000.0 * metres * factor / 10000.0;
        }
        refreshFrames();
    }

    /** Recomputes the derived settings fields and rebuilds the work frame from the state. */
    private void refreshFrames() {
        ByteBuffer s = settings;
        int actual = s.getInt(S_ACTUAL_MM), calDown = s.getInt(S_DEPTH_CAL_DOWN_MM);
        int manualTarget = s.getInt(S_TARGET_MM);
        s.putInt(S_DEPTH_ADC, adc(actual));
        s.putInt(S_TARGET_ADC, adc(manualTarget));
        int coils = s.getInt(S_CPU_FLAGS) & (RAISE_COIL | LOWER_COIL);
        s.putInt(S_DAC, coils == 0 ? 0 : 2048);
        s.putInt(S_ALERTS, (actual == manualTarget ? 1 : 0) | (manualTarget > calDown ? 2 : 0));
        s.putFloat(S_HA_COUNTER, (float) hectares);
        int heading = (int) Math.floorMod(Math.round(headingDeg * 1e5), 36000000L);
        int lat = (int) Math.round(latitude * 1e7), lon = (int) Math.round(longitude * 1e7);
        s.putInt(S_HEADING, heading).putInt(S_TOW, (int) timeOfWeekMs).putInt(S_LAT, lat).putInt(S_LON, lon)
                .putInt(S_SPEED, speedMmPerS);
        int groundSpeedMetresPerHr = (int) Math.round(speedMmPerS * 3.6);
        s.putInt(S_GROUND_SPEED, groundSpeedMetresPerHr).putInt(S_WHEEL_SPEED, groundSpeedMetresPerHr * 104 / 100);

        boolean depthMismatch = !recordOnly && actual != workTargetDepthMm;
        int alarms = (depthMismatch ? 1 : 0) | (!recordOnly && workTargetDepthMm > calDown ? 2 : 0);
        int cpuFlags = s.getInt(S_CPU_FLAGS) & (MASTER | BAR_UP);
        work.putInt(0, WORK_SIGNATURE).putInt(W_ACTUAL_MM, actual).putInt(W_ALARMS, alarms)
                .putInt(W_COV_OFF_CM, s.getInt(S_COV_OFF_CM)).putInt(W_COV_ON_CM, s.getInt(S_COV_ON_CM))
                .putInt(W_FLAGS, cpuFlags).putInt(W_GPS_DISTANCE_MM, s.getInt(S_GPS_DISTANCE_MM))
                .putInt(W_HEADING, heading).putInt(W_TOW, (int) timeOfWeekMs).putInt(W_LAT, lat)
                .putInt(W_LON, lon).putInt(W_SPEED, speedMmPerS).putInt(48, 0)
                .putFloat(W_HA_COUNTER, (float) hectares).putInt(W_LATERAL_CM, s.getInt(S_LATERAL_CM))
                .putInt(W_SWATH_MM, s.getInt(S_SWATH_MM)).putInt(W_GPS_FLAGS, s.getInt(S_GPS_FLAGS))
                .putInt(W_EE_FLAGS, s.getInt(S_EE_FLAGS) & (LOAD_CONTROL | SLIP_CONTROL));
    }

    private static int adc(int depthMm) {
        return (int) Math.round(SENSOR_ZERO_ADC + depthMm * SENSOR_ADC_PER_MM);
    }

    /** 0A / 0D: every setting back to its default; master off, implement lowered, depth 0. */
    private void restoreDefaults() {
        Arrays.fill(settings.array(), (byte) 0);
        ByteBuffer s = settings;
        s.putInt(0, SETTINGS_SIGNATURE);
        s.putInt(S_SWATH_MM, DEFAULT_SWATH_WIDTH_MM);
        s.putInt(S_DEPTH_CAL_DOWN_MM, DEFAULT_DEPTH_CAL_DOWN_MM);
        s.putInt(S_DEPTH_ALERT_MM, 50);
        s.putInt(S_GPS_DISTANCE_MM, 2000);
        s.putInt(S_COV_ON_CM, 100);
        s.putInt(S_COV_OFF_CM, 100);
        s.putInt(S_LATERAL_CM, 0);
        s.putInt(S_MAX_SLIP, 15);
        s.putInt(S_MAX_LOAD, 90);
        s.putInt(S_OVERLOAD_HYD, 50);
        restoreHydraulicDefaults();
        s.putFloat(S_HA_FACTOR, 1.0f);
        s.putInt(S_HEADLAND_ADC, adc(-100));
        s.putInt(S_CAL_ZERO_ADC, adc(0));
        s.putInt(S_CAL_DOWN_ADC, adc(DEFAULT_DEPTH_CAL_DOWN_MM));
        s.putInt(S_RPM, 1850);
        s.putInt(S_LOAD, 45);
        s.putInt(S_CPU_TYPE, 3); // "EFG"
        s.putFloat(S_VOLTAGE, 12.6f);
        s.putInt(S_GPS_FLAGS, 0b101); // b0 connected, b2 valid
        putString(S_ECU_HW, 16, "EcuStandIn HW1.0");
        putString(S_ECU_SW, 16, "EcuStandIn SW1.0");
        putString(S_GPS_HW, 16, "GpsStandIn HW1.0");
        putString(S_GPS_SW, 16, "GpsStandIn SW1.0");
        putString(S_NETWORK_NAME, 32, "i4m-ecu-standin");
        s.putInt(S_FIX, 2); // 3D fix
        hectares = 0;
        workTargetDepthMm = 0;
        lastShutoff = 0;
        recordOnly = false;
        refreshFrames();
    }

    /** 31: hydraulic flow direction, target green zone and feather speed back to defaults. */
    private void restoreHydraulicDefaults() {
        setFlag(S_EE_FLAGS, FLOW_REVERSED, false);
        settings.putInt(S_GREEN_ZONE, 20);
        settings.putInt(S_FEATHER, 50);
    }

    private void putString(int offset, int length, String value) {
        byte[] field = new byte[length];
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, length));
        settings.put(offset, field);
    }

    private void setFlag(int offset, int mask, boolean on) {
        int v = settings.getInt(offset);
        settings.putInt(offset, on ? v | mask : v & ~mask);
    }

    private void toggleFlag(int offset, int mask) {
        settings.putInt(offset, settings.getInt(offset) ^ mask);
    }

    // ---------------------------------------------------------------- commands

    private void receiveLoop(DatagramSocket s) {
        byte[] buffer = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (!s.isClosed()) {
            try {
                packet.setLength(buffer.length);
                s.receive(packet);
            } catch (IOException e) {
                return; // closed by stop()
            }
            handleDatagram(Arrays.copyOf(buffer, packet.getLength()), packet.getAddress());
        }
    }

    /** Applies one received datagram; frames without "i4m" or with a bad checksum are dropped. */
    synchronized void handleDatagram(byte[] frame, InetAddress from) {
        // Reply to whoever sent (never to ourselves, never off this machine).
        if (from != null && from.isLoopbackAddress() && !from.equals(bindAddress)) replyAddress = from;
        if (frame.length < 5 || frame[0] != 'i' || frame[1] != '4' || frame[2] != 'm') return;
        byte xor = 0;
        for (byte b : frame) xor ^= b; // the checksum is the XOR of all earlier bytes
        if (xor != 0) return;
        int command = frame[3] & 0xFF;
        ByteBuffer payload = ByteBuffer.wrap(frame, 4, frame.length - 5).slice().order(ByteOrder.LITTLE_ENDIAN);
        if (!apply(command, payload)) return;
        lastCommand = command;
        commandCounts[command]++;
        refreshFrames();
    }

    /** Returns false (frame ignored) for an unknown command or a payload too short for it. */
    private boolean apply(int command, ByteBuffer p) {
        ByteBuffer s = settings;
        int n = p.remaining();
        switch (command) {
            case 0x01: workMode = true; return true;
            case 0x02: workMode = false; return true;
            case 0x0A: case 0x0D: restoreDefaults(); return true;
            case 0x0E:
                if (n < 32) return false;
                byte[] name = new byte[32];
                p.get(0, name);
                s.put(S_NETWORK_NAME, name);
                return true;
            case 0x14: return true; // heartbeat: frames come from the timer anyway
            case 0x15: toggleFlag(S_CPU_FLAGS, MASTER); return true;
            case 0x1F:
                if (n < 8) return false;
                s.putFloat(S_HA_FACTOR, p.getFloat(0));
                hectares = p.getFloat(4);
                return true;
            case 0x28: s.putInt(S_HEADLAND_ADC, s.getInt(S_DEPTH_ADC)); return true;
            case 0x29: s.putInt(S_CAL_ZERO_ADC, s.getInt(S_DEPTH_ADC)); return true;
            case 0x2A: s.putInt(S_CAL_DOWN_ADC, s.getInt(S_DEPTH_ADC)); break; // the mm are stored below
            case 0x2E: toggleFlag(S_EE_FLAGS, FLOW_REVERSED); return true;
            case 0x31: restoreHydraulicDefaults(); return true;
            case 0x3C: // manual raise: raise coil on, implement comes up out of the ground
                setCoils(RAISE_COIL);
                setFlag(S_CPU_FLAGS, BAR_UP, true);
                s.putInt(S_ACTUAL_MM, 0);
                return true;
            case 0x3D: // manual lower: lower coil on, implement down
                setCoils(LOWER_COIL);
                setFlag(S_CPU_FLAGS, BAR_UP, false);
                return true;
            case 0x3F: { // move to the manual target depth (224)
                int target = s.getInt(S_TARGET_MM), actual = s.getInt(S_ACTUAL_MM);
                setCoils(target > actual ? LOWER_COIL : target < actual ? RAISE_COIL : 0);
                s.putInt(S_ACTUAL_MM, target);
                setFlag(S_CPU_FLAGS, BAR_UP, target <= 0);
                return true;
            }
            case 0x40: setCoils(0); return true;
            case 0x49: toggleFlag(S_EE_FLAGS, LOAD_CONTROL); return true;
            case 0x4A: toggleFlag(S_EE_FLAGS, SLIP_CONTROL); return true;
            case 0x50: s.putInt(S_ISO_PGN, s.getInt(S_ISO_PGN) ^ 0x01); return true; // load nibble 0 <-> 1
            case 0x51: s.putInt(S_ISO_PGN, s.getInt(S_ISO_PGN) ^ 0x10); return true; // slip nibble 0 <-> 1
            case 0xC8: case 0xD2:
                if (n < 8) return false;
                workTargetDepthMm = p.getInt(0);
                lastShutoff = p.getInt(4);
                recordOnly = command == 0xD2;
                return true;
            default:
                break;
        }
        // Commands carrying one int32 that is stored at a settings offset.
        int offset;
        switch (command) {
            case 0x23: offset = S_SWATH_MM; break;
            case 0x2A: offset = S_DEPTH_CAL_DOWN_MM; break;
            case 0x2F: offset = S_GREEN_ZONE; break;
            case 0x30: offset = S_FEATHER; break;
            case 0x33: offset = S_GPS_DISTANCE_MM; break;
            case 0x34: offset = S_COV_ON_CM; break;
            case 0x35: offset = S_COV_OFF_CM; break;
            case 0x3E: offset = S_TARGET_MM; break;
            case 0x47: offset = S_MAX_SLIP; break;
            case 0x48: offset = S_MAX_LOAD; break;
            case 0x4B: offset = S_OVERLOAD_HYD; break;
            default: return false;
        }
        if (n < 4) return false;
        s.putInt(offset, p.getInt(0));
        return true;
    }

    private void setCoils(int coils) {
        settings.putInt(S_CPU_FLAGS, (settings.getInt(S_CPU_FLAGS) & ~(RAISE_COIL | LOWER_COIL)) | coils);
    }

    // ---------------------------------------------------------------- program

    private synchronized String status() {
        return String.format("mode=%s occupied=%b silent=%b master=%b barUp=%b target=%d actual=%d swath=%d ha=%.4f "
                        + "lat=%.7f lon=%.7f replyTo=%s lastCommand=0x%02X frames=%d",
                workMode ? "WORK" : "SETTINGS", occupied, silent, (settings.getInt(S_CPU_FLAGS) & MASTER) != 0,
                (settings.getInt(S_CPU_FLAGS) & BAR_UP) != 0, workTargetDepthMm, settings.getInt(S_ACTUAL_MM),
                settings.getInt(S_SWATH_MM), hectares, latitude, longitude, replyAddress.getHostAddress(),
                Math.max(lastCommand, 0), framesSent);
    }

    public static void main(String[] args) throws Exception {
        String address = args.length > 0 ? args[0] : DEFAULT_BIND_ADDRESS;
        EcuStandIn ecu = new EcuStandIn(address);
        ecu.start();
        ecu.startHttp(); // port 80: needs root
        Runtime.getRuntime().addShutdownHook(new Thread(ecu::stop));
        System.out.println("ECU stand-in listening on " + address + ":" + PORT
                + " (stdin: occupied | silent | normal | status | quit)");
        System.out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            switch (line.trim().toLowerCase()) {
                case "occupied": ecu.setSilent(false); ecu.setOccupied(true); System.out.println("occupied"); break;
                case "silent": ecu.setOccupied(false); ecu.setSilent(true); System.out.println("silent"); break;
                case "normal": ecu.setOccupied(false); ecu.setSilent(false); System.out.println("normal"); break;
                case "status": System.out.println(ecu.status()); break;
                case "quit": case "exit": ecu.stop(); System.out.println("stopped"); System.out.flush(); System.exit(0); return;
                case "": break;
                default: System.out.println("unknown command: " + line.trim()
                        + " (occupied | silent | normal | status | quit)");
            }
            System.out.flush();
        }
        // stdin closed (e.g. started in the background): keep serving until killed.
        Thread.currentThread().join();
    }
}
