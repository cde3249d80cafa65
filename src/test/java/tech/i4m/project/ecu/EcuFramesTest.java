/*
 * Pins the byte layout of the ECU frames. Command frames from EcuCommandBuilder are compared byte
 * for byte or read back through a little-endian ByteBuffer. A 640-byte settings frame is filled at
 * fixed offsets and parsed by EcuRxMessageTypeFactory and EcuSettingsDataFactory. The xor helper
 * folds a whole frame, and a correct trailing checksum brings that fold to zero.
 */
package tech.i4m.project.ecu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;

/** Command frames the app sends and the settings frames it reads (ECU.md). */
public class EcuFramesTest {

    @Test
    public void commandsAreHeaderCommandLittleEndianPayloadAndXorChecksum() {
        // 6000 is 0x1770, written low byte first as 0x70 0x17 0x00 0x00; the last byte, 0x74, is
        // the XOR of the eight bytes before it, so all nine fold to zero.
        assertArrayEquals(new byte[]{0x69, 0x34, 0x6D, 0x23, 0x70, 0x17, 0x00, 0x00, 0x74},
                EcuCommandBuilder.setSwathWidthMm(6000));
        // With no payload, the checksum 0x0F is just the XOR of the three header bytes and the
        // command 0x3F.
        assertArrayEquals(new byte[]{0x69, 0x34, 0x6D, 0x3F, 0x0F}, EcuCommandBuilder.manualMoveToTargetDepth());

        ByteBuffer hectares = ByteBuffer.wrap(EcuCommandBuilder.calibrateHectares(1.02f, 12.5f)).order(ByteOrder.LITTLE_ENDIAN);
        // 13 bytes: three of header, one of command, two 4-byte floats and the checksum.
        assertEquals(13, hectares.capacity());
        assertEquals(0x1F, hectares.get(3));
        assertEquals(1.02f, hectares.getFloat(4), 0);
        assertEquals(12.5f, hectares.getFloat(8), 0);
        assertEquals(0, xor(hectares.array()));

        // the network name is a 32-byte field that always keeps a terminating zero
        byte[] name = EcuCommandBuilder.setNetworkName("MACHINE WIFI 3");
        // 37 bytes are the four bytes of header and command, the 32-byte name field and the
        // checksum; the 14-character name is followed by a zero at index 18.
        assertEquals(37, name.length);
        assertEquals("MACHINE WIFI 3", new String(name, 4, 14, StandardCharsets.UTF_8));
        assertEquals(0, name[18]);
        byte[] longName = EcuCommandBuilder.setNetworkName("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");
        // A 36-character name is cut to 31 characters: field index 30 holds '4', the 31st
        // character, and the field's last byte stays zero.
        assertEquals('4', longName[4 + 30]);
        assertEquals(0, longName[4 + 31]);
        assertEquals(0, xor(longName));
    }

    @Test
    public void settingsFramesAreReadFromTheirOffsets() {
        // Absolute puts leave the buffer's position at 0; only the relative name write below moves
        // it, after position is set to the name's offset.
        ByteBuffer frame = ByteBuffer.allocate(640).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(0, 5050).putInt(4, 0b0101_0000).putInt(8, 6250).putInt(24, 450).putInt(28, 12)
                .putInt(36, 2500).putInt(40, 50).putInt(44, 150).putInt(48, -20).putInt(56, 15).putInt(60, 90)
                .putInt(64, 40).putInt(68, 0x10).putFloat(136, 1.02f).putInt(196, 0b1010).putInt(200, 0b0100)
                .putInt(204, 533).putInt(208, 1200).putInt(212, 3200).putInt(216, 2000).putInt(224, 120)
                .putInt(228, 118).putInt(244, 10500).putInt(248, 10000).putInt(252, 3).putFloat(260, 12.6f)
                .putFloat(264, 3.25f).putInt(324, 0b101).putInt(424, 9000000).putInt(432, -337000000)
                .putInt(436, 1512345678).putInt(440, 1000).putInt(444, 2);
        frame.position(392);
        frame.put("i4m".getBytes(StandardCharsets.UTF_8));
        assertEquals(EcuRxMessageType.SETTINGS_DATA, EcuRxMessageTypeFactory.fromUdpMessage(frame.array()));

        EcuSettingsData data = EcuSettingsDataFactory.from(frame.array());
        assertTrue(data.isHydraulicFlowReversed);
        assertFalse(data.isEngineLoadControlEnabled);
        assertTrue(data.isWheelSlipControlEnabled);
        // Scaled fields, as the asserts show: 6250 mm becomes 6.25 m, 2500 becomes 2.5, and 150
        // and -20 become 1.5 and -0.2.
        assertEquals(6.25, data.swathWidthMetres, 1e-9);
        assertEquals(450, data.depthCalDownMm);
        assertEquals(12, data.targetGreenZoneAdc);
        assertEquals(2.5, data.distanceToGpsMetres, 1e-9);
        assertEquals(50, data.hydraulicFeatherSpeed, 0);
        assertEquals(1.5, data.coverageTurnOnMetres, 1e-9);
        assertEquals(-0.2, data.coverageTurnOffMetres, 1e-9);
        assertEquals(15, data.maxWheelSlipPercent);
        assertEquals(90, data.maxEngineLoadPercent);
        assertEquals(40, data.overloadHydSpeed);
        assertEquals(0, data.isoPgnSettingLoad);
        assertEquals(1, data.isoPgnSettingSlip);
        assertEquals(1.02, data.hectareFactor, 1e-6);
        assertFalse(data.isMasterOn);
        assertTrue(data.isBarUp);
        assertFalse(data.isCoilRaiseOn);
        assertTrue(data.isCoilLowerOn);
        assertTrue(data.isMaxEngineLoadTriggered);
        assertFalse(data.isMaxWheelSlipTriggered);
        assertEquals(533, data.resolvedHeadlandHeightAdc);
        assertEquals(1200, data.resolvedDepthCalZeroAdc);
        assertEquals(3200, data.resolvedDepthCalDownAdc);
        assertEquals(2000, data.resolvedDepthAdc);
        assertEquals(120, data.targetDepthMm);
        assertEquals(118, data.actualDepthMm);
        assertEquals(10500, data.isoWheelSpeedMetresPerHr);
        assertEquals(10000, data.isoGroundSpeedMetresPerHr);
        assertEquals("EFG", data.ecuCpuType);
        assertEquals(12.6, data.systemVoltage, 1e-6);
        assertEquals(3.25, data.hectareCounter, 0);
        assertTrue(data.isGpsConnected && data.isGpsValid);
        assertEquals("i4m", data.ecuNetworkName.trim());
        // Heading is stored times 100000 (9000000 gives 90.0), latitude and longitude times 10^7,
        // and a speed of 1000 reads as 3.6 km/h.
        assertEquals(90.0, data.gpsHeading, 1e-9);
        assertEquals(-33.7, data.gpsLatitude, 1e-9);
        assertEquals(151.2345678, data.gpsLongitude, 1e-9);
        assertEquals(3.6, data.gpsSpeedKmPerHour, 1e-9);
        assertEquals("3D Fix", data.gpsFix);

        // other kinds of frame, and frames too short to be settings
        assertEquals(EcuRxMessageType.WORK_DATA, EcuRxMessageTypeFactory.fromUdpMessage(intFrame(8008)));
        assertEquals(EcuRxMessageType.ECU_OCCUPIED, EcuRxMessageTypeFactory.fromUdpMessage(intFrame(9090)));
        assertEquals(EcuRxMessageType.UNKNOWN, EcuRxMessageTypeFactory.fromUdpMessage(intFrame(5051)));
        // 639 bytes, one short of the frame above, is rejected outright.
        assertThrows(InvalidParameterException.class, () -> EcuSettingsDataFactory.from(new byte[639]));
    }

    private static byte[] intFrame(int signature) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(signature).array();
    }

    /**
     * Folds every byte, sign-extended to int, into one value; a frame with a matching checksum
     * gives 0.
     */
    private static int xor(byte[] frame) {
        int xor = 0;
        for (byte b : frame) { xor ^= b; }
        return xor;
    }
}
