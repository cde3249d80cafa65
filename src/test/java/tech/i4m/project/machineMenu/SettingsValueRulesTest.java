/*
 * Unit-checks SeekBarValueMapper's two-way mapping and EcuComsController's setters, capturing each
 * outgoing UDP frame to read its command byte and little-endian int value.
 */
package tech.i4m.project.machineMenu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import tech.i4m.project.ecu.EcuComsController;
import tech.i4m.project.udp.UdpClient;
import tech.i4m.project.udp.UdpClientController;
import tech.i4m.project.utils.SeekBarValueMapper;

/** The slider mapping and the range limits and units the settings screens send their values through. */
@RunWith(RobolectricTestRunner.class)
public class SettingsValueRulesTest {

    @Test
    public void seekBarsMapTheirWholeRangeBothWays() {
        // overlap turn-off: from 15 m down to 0 m in 0.1 m steps
        SeekBarValueMapper turnOff = new SeekBarValueMapper(15.0, 0.0, 0.1);
        // (15 - 0) / 0.1 gives 150 steps.
        assertEquals(150, turnOff.getSeekBarMax());
        assertEquals(15.0, turnOff.convertSeekBarProgressToValue(0), 1e-9);
        assertEquals(0.0, turnOff.convertSeekBarProgressToValue(150), 1e-9);
        for (int progress = 0; progress <= 150; progress++) {
            // Every progress value survives the round trip through its mapped value.
            assertEquals(progress, turnOff.convertValueToSeekBarProgress(turnOff.convertSeekBarProgressToValue(progress)));
        }
        // Values past either end are clamped: 20, beyond 15, gives 0, and -1, below 0, gives 150.
        assertEquals(0, turnOff.convertValueToSeekBarProgress(20.0));
        assertEquals(150, turnOff.convertValueToSeekBarProgress(-1.0));

        // hydraulic feather speed 2..100
        SeekBarValueMapper feather = new SeekBarValueMapper(2.0, 100.0, 1.0);
        assertEquals(98, feather.getSeekBarMax());
        // 50 - 2 gives progress 48.
        assertEquals(48, feather.convertValueToSeekBarProgress(50));
        assertEquals(100.0, feather.convertSeekBarProgressToValue(98), 0);

        // a range that is not a whole number of steps still ends on its final value
        SeekBarValueMapper uneven = new SeekBarValueMapper(0.0, 10.0, 3.0);
        // 10 / 3 is 3.33, which gives 4 steps, and the last progress maps to 10 rather than 12.
        assertEquals(4, uneven.getSeekBarMax());
        assertEquals(10.0, uneven.convertSeekBarProgressToValue(4), 0);
        // 9.6 is nearer 10 (progress 4) than 9 (progress 3), while 9.4 is nearer 9.
        assertEquals(4, uneven.convertValueToSeekBarProgress(9.6));
        assertEquals(3, uneven.convertValueToSeekBarProgress(9.4));
    }

    @Test
    public void settingsAreLimitedToTheirRangesAndSentInWholeUnits() {
        List<byte[]> sent = new ArrayList<>();
        // The Runnable::run executor runs each send on the calling thread, so every frame is
        // already in sent when the setter returns.
        UdpClient udpClient = new UdpClient(Runnable::run) {
            @Override
            public void send(byte[] buffer) {
                sent.add(buffer);
            }
        };
        EcuComsController ecu = new EcuComsController(new UdpClientController(null, udpClient));

        ecu.setSwathWidthInMetres(4.1);
        ecu.setSwathWidthInMetres(0.5);
        ecu.setSwathWidthInMetres(150);
        // the overlap screen's turn-off slider at 1.1 m
        ecu.setCoverageTurnOffDistanceInMetres(new SeekBarValueMapper(15.0, 0.0, 0.1).convertSeekBarProgressToValue(139));
        ecu.setCoverageTurnOnDistanceInMetres(20);
        ecu.setGpsDistanceInMetres(-1);
        ecu.setGpsDistanceInMetres(2.5);
        ecu.setDepthCalibrationMaxDepthInMm(50);
        ecu.setDepthCalibrationMaxDepthInMm(5000);
        ecu.setTargetGreenZone(200);
        ecu.setHydraulicFeatherSpeed(1);

        // Each pair is a command byte and a value. 4.1 m is 4100 mm; 0.5 m rises to 1000; 150 m is
        // capped at 100000. Progress 139 is 15 - 13.9 = 1.1 m, sent as 110. A turn-on distance of
        // 20 m is capped at 1500. GPS -1 m floors at 0, and 2.5 m is 2500 mm. Max depth 50 rises
        // to 100 and 5000 is capped at 3000. Green zone 200 becomes 102, and feather speed 1 rises
        // to 2.
        int[][] expected = {{0x23, 4100}, {0x23, 1000}, {0x23, 100000}, {0x35, 110}, {0x34, 1500}, {0x33, 0},
                {0x33, 2500}, {0x2A, 100}, {0x2A, 3000}, {0x2F, 102}, {0x30, 2}};
        assertEquals(expected.length, sent.size());
        for (int i = 0; i < expected.length; i++) {
            ByteBuffer frame = ByteBuffer.wrap(sent.get(i)).order(ByteOrder.LITTLE_ENDIAN);
            // Byte 3 holds the command and bytes 4 to 7 hold the value, little-endian.
            assertEquals("frame " + i, expected[i][0], frame.get(3));
            assertEquals("frame " + i, expected[i][1], frame.getInt(4));
        }
    }
}
