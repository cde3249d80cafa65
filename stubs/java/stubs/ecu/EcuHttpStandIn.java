/*
 * Stand-in for the ECU's HTTP side (a device this machine lacks), as the older screens in
 * tech/i4m/project/ (MachineMenuScreen and its fragments, WorkScreenRecord) use it.
 *
 * EcuStandIn.startHttp() starts it on <its bind address>:80. It answers POST /command, whose body
 * is a JSON command {"command": N, ...}, by applying the command to the EcuStandIn's own state and
 * replying with that state as JSON, under the names the older screens read. A command with the
 * number of a UDP command (ecu/EcuCommandBuilder) is applied as that UDP frame, its "data" as the
 * payload (a number as int32, a text as char[32]); the older screens' own commands
 * (res/values/integers.xml, 100 and up) are applied through the same frames.
 */
package stubs.ecu;

import static stubs.ecu.EcuStandIn.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EcuHttpStandIn {
    public static final int PORT = 80;
    // The older screens' own commands (res/values/integers.xml).
    static final int SAVE_FACTORY = 100, RESET_FACTORY = 101, INIT_NEW_EEPROM = 102, REFRESH_WORK_SCREEN_RECORD = 103;
    /** What "load factory setup" restores: each int setting with the UDP command that sets it. */
    private static final int[][] FACTORY_INTS = {{0x23, S_SWATH_MM}, {0x2A, S_DEPTH_CAL_DOWN_MM}, {0x2F, S_GREEN_ZONE},
            {0x30, S_FEATHER}, {0x33, S_GPS_DISTANCE_MM}, {0x34, S_COV_ON_CM}, {0x35, S_COV_OFF_CM},
            {0x47, S_MAX_SLIP}, {0x48, S_MAX_LOAD}, {0x4B, S_OVERLOAD_HYD}};
    private static final String[] CPU_TYPES = {"???", "EFE", "EFF", "EFG", "EFH", "EFK", "EFM"};
    private static final String[] GPS_FIXES = {"No Fix", "2D Fix", "3D Fix", "GPS+DR"};

    private final EcuStandIn ecu;
    private final HttpServer server;
    private byte[] factory;                         // settings saved by SAVE_FACTORY

    private EcuHttpStandIn(EcuStandIn ecu, HttpServer server) {
        this.ecu = ecu;
        this.server = server;
        this.factory = ecu.settingsFrame();
    }

    /** Binds <address>:80 and serves POST /command from the given ECU's state. */
    static EcuHttpStandIn start(EcuStandIn ecu, InetAddress address) throws SocketException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(address, PORT), 0);
        } catch (IOException e) {
            throw new SocketException("ECU stand-in HTTP side on " + address.getHostAddress() + ":" + PORT + ": " + e);
        }
        EcuHttpStandIn http = new EcuHttpStandIn(ecu, server);
        server.createContext("/command", http::handle);
        server.start();
        return http;
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        byte[] reply;
        synchronized (ecu) {
            apply(request);
            reply = state().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private void apply(String request) {
        String command = field(request, "command");
        if (command == null) return;
        switch (Integer.parseInt(command)) {
            case SAVE_FACTORY:
                factory = ecu.settingsFrame();
                break;
            case RESET_FACTORY: {
                ByteBuffer f = ByteBuffer.wrap(factory).order(ByteOrder.LITTLE_ENDIAN);
                for (int[] setting : FACTORY_INTS) send(setting[0], ints(f.getInt(setting[1])));
                send(0x0E, Arrays.copyOfRange(factory, S_NETWORK_NAME, S_NETWORK_NAME + 32));
                send(0x1F, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putFloat(f.getFloat(S_HA_FACTOR))
                        .putFloat(ecu.settingsFloat(S_HA_COUNTER)).array());
                int flags = f.getInt(S_EE_FLAGS) ^ ecu.settingsInt(S_EE_FLAGS), pgn = f.getInt(S_ISO_PGN) ^ ecu.settingsInt(S_ISO_PGN);
                int[][] toggles = {{flags & 1 << 4, 0x2E}, {flags & 1 << 5, 0x49}, {flags & 1 << 6, 0x4A}, {pgn & 0xF, 0x50}, {pgn & 0xF0, 0x51}};
                for (int[] toggle : toggles) if (toggle[0] != 0) send(toggle[1], new byte[0]);
                break;
            }
            case INIT_NEW_EEPROM:
                send(0x0D, new byte[0]);
                break;
            case REFRESH_WORK_SCREEN_RECORD: // the record-only screen's refresh: master press, then D2
                if ("true".equals(field(request, "masterPressed"))) send(0x15, new byte[0]);
                String ctrlVal = field(request, "ctrlVal");
                send(0xD2, ints(ctrlVal == null ? 0 : Integer.parseInt(ctrlVal), "true".equals(field(request, "overlapping")) ? 1 : 0));
                break;
            default:
                send(Integer.parseInt(command), payload(field(request, "data")));
        }
    }

    /** Applies one UDP command frame ("i4m" + command + payload + XOR checksum) to the ECU. */
    private void send(int command, byte[] payload) {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = 'i';
        frame[1] = '4';
        frame[2] = 'm';
        frame[3] = (byte) command;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        for (int i = 0; i < frame.length - 1; i++) frame[frame.length - 1] ^= frame[i];
        ecu.handleDatagram(frame, null);
    }

    private static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) b.putInt(v);
        return b.array();
    }

    /** "data": none -> no payload, a JSON text -> char[32] NUL padded, a number -> int32. */
    private static byte[] payload(String data) {
        if (data == null) return new byte[0];
        if (!data.startsWith("\"")) return ints((int) Double.parseDouble(data));
        byte[] text = data.substring(1, data.length() - 1).replace("\\\"", "\"").replace("\\/", "/")
                .replace("\\\\", "\\").getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOf(text, 32);
    }

    /** The raw JSON value of a top-level field of a flat object, or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** The ECU's state under the names the older screens read. */
    private String state() {
        int flags = ecu.settingsInt(S_CPU_FLAGS), cpuType = ecu.settingsInt(S_CPU_TYPE), fix = ecu.settingsInt(S_FIX);
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("cpuToWifiFlags", flags);
        s.put("coilRaise", (flags & 1 << 2) != 0);
        s.put("coilLower", (flags & 1 << 3) != 0);
        s.put("alerts", ecu.workInt(W_ALARMS));
        s.put("dac2Command", ecu.settingsInt(S_DAC));
        s.put("resolvedDepthCalZeroAdc", ecu.settingsInt(S_CAL_ZERO_ADC));
        s.put("resolvedDepthCalDownAdc", ecu.settingsInt(S_CAL_DOWN_ADC));
        s.put("resolvedDepthAdc", ecu.settingsInt(S_DEPTH_ADC));
        s.put("targetDepthAdc", ecu.settingsInt(S_TARGET_ADC));
        s.put("targetDepthMm", ecu.settingsInt(S_TARGET_MM));
        s.put("actualDepthMm", ecu.settingsInt(S_ACTUAL_MM));
        s.put("depthCalDownMm", ecu.settingsInt(S_DEPTH_CAL_DOWN_MM));
        s.put("swathWidthMm", ecu.settingsInt(S_SWATH_MM));
        s.put("gpsDistanceMm", ecu.settingsInt(S_GPS_DISTANCE_MM));
        s.put("hectareFactorFlt", ecu.settingsFloat(S_HA_FACTOR));
        s.put("hectareCounterFlt", ecu.settingsFloat(S_HA_COUNTER));
        s.put("batteryVoltageFlt", ecu.settingsFloat(S_VOLTAGE));
        s.put("ecuHardwareVersion", ecu.settingsString(S_ECU_HW, 16));
        s.put("ecuSoftwareVersion", ecu.settingsString(S_ECU_SW, 16));
        s.put("ecuCpuType", CPU_TYPES[cpuType >= 1 && cpuType <= 6 ? cpuType : 0]);
        s.put("networkName", ecu.settingsString(S_NETWORK_NAME, 32));
        s.put("gpsInstalled", (ecu.settingsInt(S_GPS_FLAGS) & 1) != 0);
        s.put("gpsLat", String.format(Locale.US, "%.7f", ecu.settingsInt(S_LAT) / 1e7));
        s.put("gpsLon", String.format(Locale.US, "%.7f", ecu.settingsInt(S_LON) / 1e7));
        s.put("gpsHeading", ecu.settingsInt(S_HEADING) / 1e5);
        s.put("gpsSpeedKmPerHour", ecu.settingsInt(S_SPEED) * 0.0036);
        s.put("gpsFix", GPS_FIXES[fix >= 1 && fix <= 3 ? fix : 0]);
        s.put("gpsHardwareVersion", ecu.settingsString(S_GPS_HW, 16));
        s.put("gpsSoftwareVersion", ecu.settingsString(S_GPS_SW, 16));
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Object> e : s.entrySet()) {
            Object v = e.getValue();
            json.append(json.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":")
                    .append(v instanceof String ? '"' + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + '"' : v);
        }
        return json.append('}').toString();
    }
}
