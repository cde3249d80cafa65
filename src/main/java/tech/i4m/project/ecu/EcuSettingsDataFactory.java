/*
 * Decodes a fixed-layout, little-endian byte record from the ECU into an EcuSettingsData object.
 * from checks the minimum length and a signature, then walks the buffer with a running offset. It
 * copies each section out with getBlock and reads 4-byte ints, 4-byte floats, fixed-width UTF-8
 * strings and single flag bits with the private helpers. Raw values are converted to metres,
 * kilometres per hour, degrees and display strings, then every value is copied into one new result
 * object. The sections must be read in the order shown, because each one starts where the previous
 * one ended.
 */
package tech.i4m.project.ecu;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * Simple factory class to return user settings data and GPS data from the ECU from a byte[] that contains
 * data passed to the tablet.
 */
public class EcuSettingsDataFactory {

    /**
     * Used to turn an item count into a section's byte length, and an ordinal into a byte offset
     * inside a section.
     */
    private static final int BYTES_PER_INT = 4;
    private static final int BYTES_PER_CHAR = 1;
    private static final int BYTES_PER_FLOAT = 4;

    /**
     * Throws InvalidParameterException when the buffer is shorter than 640 bytes or its first int
     * is not 5050; a null buffer fails with NullPointerException on the length check. Reads end at
     * byte offset 448 (4 + five 64-byte sections + 4 + four 16-byte strings + 32 + 24), so the
     * length check keeps every copy in range, and bytes past 448 are ignored.
     */
    public static EcuSettingsData from(byte[] buffer) throws InvalidParameterException {
        // Validate inputs
        if (buffer.length < 640) throw new InvalidParameterException("Settings data byte buffer must be at least 640 bytes long.");

        // Keep a running offset for the buffer
        int offset = 0;

        // Verify the int at offset 0 is equal to 5050
        {
            int length = BYTES_PER_INT;
            byte[] block = EcuSettingsDataFactory.getBlock(buffer, offset, length);
            int idSignature = EcuSettingsDataFactory.intFromBuffer(block, 0);
            // Any other value stops parsing before any other field is read.
            if (idSignature != 5050) throw new InvalidParameterException("Invalid ID signature.");
            offset += length;
        }

        // Start reading the data block from the buffer, ensuring to update the offset

        // Parse Active user parameters (INTs)
        // Parse Active user parameters (INTs) block 0 (signed)
        int eeFlags;
        int swathWidthMm,
                depthCalDownMm,
                targetGreenZoneAdc,
                depthAlertMm,
                gpsDistanceMm,
                hydFeatherSpeed,
                coverageTurnOnCm, coverageTurnOffCm,
                swathLateralOffsetCm,
                maxWheelSlipPercent, maxEngineLoadPercent,
                overloadHydSpeed;
        {
            // The section is 16 ints wide even though ordinals 2 to 4 are skipped; the offset
            // still moves past all 64 bytes, which keeps later sections aligned.
            int length = BYTES_PER_INT * 16;
            byte[] block = EcuSettingsDataFactory.getBlock(buffer, offset, length);
            eeFlags = EcuSettingsDataFactory.intFromBuffer(block, 0);
            swathWidthMm = EcuSettingsDataFactory.intFromBuffer(block, 1);
            depthCalDownMm = EcuSettingsDataFactory.intFromBuffer(block, 5);
            targetGreenZoneAdc = EcuSettingsDataFactory.intFromBuffer(block, 6);
            depthAlertMm = EcuSettingsDataFactory.intFromBuffer(block, 7);
            gpsDistanceMm = EcuSettingsDataFactory.intFromBuffer(block, 8);
            hydFeatherSpeed = EcuSettingsDataFactory.intFromBuffer(block, 9);
            coverageTurnOnCm = EcuSettingsDataFactory.intFromBuffer(block, 10);
            coverageTurnOffCm = EcuSettingsDataFactory.intFromBuffer(block, 11);
            swathLateralOffsetCm = EcuSettingsDataFactory.intFromBuffer(block, 12);
            maxWheelSlipPercent = EcuSettingsDataFactory.intFromBuffer(block, 13);
            maxEngineLoadPercent = EcuSettingsDataFactory.intFromBuffer(block, 14);
            overloadHydSpeed = EcuSettingsDataFactory.intFromBuffer(block, 15);
            offset += length;
        }
        // Millimetre and centimetre values become metres, e.g. swathWidthMm 6000 gives 6.0 and
        // coverageTurnOnCm 250 gives 2.5; the cast to double avoids integer division, which would
        // turn 2500/1000 into 2.
        double swathWidthMetres = (double)swathWidthMm / 1000;
        // Bits 4, 5 and 6 of eeFlags are tested; for eeFlags 0x30 the flow is reversed and engine
        // load control is enabled, while wheel slip control is not.
        boolean isHydraulicFlowReversed = ((eeFlags >> 4) & 1) == 1;
        boolean isEngineLoadControlEnabled = ((eeFlags >> 5) & 1) == 1;
        boolean isWheelSlipControlEnabled = ((eeFlags >> 6) & 1) == 1;
        double gpsDistanceInMetres = (double)gpsDistanceMm / 1000;
        double coverageTurnOnMetres = (double)coverageTurnOnCm / 100;
        double coverageTurnOffMetres = (double)coverageTurnOffCm / 100;
        double swathLateralOffsetMetres = (double)swathLateralOffsetCm / 100;

        // Parse Active user parameters (INTs) block 1
        int isoPgnSettingLoad, isoPgnSettingSlip;
        {
            int length = BYTES_PER_INT * 16;
            byte[] block = EcuSettingsDataFactory.getBlock(buffer, offset, length);
            // Only the first int of this section is used: its low nibble is the load setting and
            // the next nibble the slip setting, so 0x21 gives load 1 and slip 2.
            int isobusPgnSetup = EcuSettingsDataFactory.intFromBuffer(block, 0);
            isoPgnSettingLoad = isobusPgnSetup & 0xf;
            isoPgnSettingSlip = (isobusPgnSetup >> 4) & 0xf;
            offset += length;
        }

        // Parse Active user parameters (FLOATs)
        // Parse Active user parameters (FLOATs) block 2
        double hectareFactorFlt;
        {
            // Only float ordinal 1 is read from this section; the offset still advances the full
            // 64 bytes.
            int length = BYTES_PER_FLOAT * 16;
            byte[] block = EcuSettingsDataFactory.getBlock(buffer, offset, length);
            hectareFactorFlt = EcuSettingsDataFactory.floatFromBuffer(block, 1);
            offset += length;
        }

        // Parse CPU > Wifi data (INTs)
        // Parse CPU > Wifi data (INTs) block 0
        int cpuToWifiFlags,
                cpuToWifiAlerts,
                resolvedHeadlandHeightAdc,
                resolvedDepthCalZeroAdc,
                resolvedDepthCalDownAdc,
                resolvedDepthAdc,
                targetDepthAdc, targetDepthMm, actualDepthMm,
                dac1Command,
                isoEngineRpm, isoEngineLoadPercent,
                isoWheelSpeedMetresPerHr, isoGroundSpeedMetresPerHr,
                cpuType;
        {
            // Ordinals 0 to 14 are read here, and the offset skips the whole 64-byte section.
            int length = BYTES_PER_INT * 16;
            byte[] block = EcuSettingsDataFactory.getBlock(buffer, offset, length);
            cpuToWifiFlags = EcuSettingsDataFactory.intFromBuffer(block, 0);
            cpuToWifiAlerts = EcuSettingsDataFactory.intFromBuffer(block, 1);
            resolvedHeadlandHeightAdc = EcuSettingsDataFactory.intFromBuffer(block, 2);
            resolvedDepthCalZeroAdc = EcuSettingsDataFactory.intFromBuffer(block, 3);
            resolvedDepthCalDownAdc = EcuSettingsDataFactory.intFromBuffer(block, 4);
            resolvedDepthAdc = EcuSettingsDataFactory.intFromBuffer(block, 5);
            targetDepthAdc = EcuSettingsDataFactory.intFromBuffer(block, 6);
            targetDepthMm = EcuSettingsDataFactory.intFromBuffer(block, 7);
            actualDepthMm = EcuSettingsDataFactory.intFromBuffer(block, 8);
            dac1Command = EcuSettingsDataFactory.intFromBuffer(block, 9);
            isoEngineRpm = EcuSettingsDataFactory.intFromBuffer(block, 10);
            isoEngineLoadPercent = EcuSettingsDataFactory.intFromBuffer(block, 11);
            isoWheelSpeedMetresPerHr = EcuSettingsDataFactory.intFromBuffer(block, 12);
            isoGroundSpeedMetresPerHr = EcuSettingsDataFactory.intFromBuffer(block, 13);
            cpuType  = EcuSettingsDataFactory.intFromBuffer(block, 14);

            offset += length;
        }

        // Bits 0 to 3 of the flags int give master, bar-up and the two coil states. Bits 0 to 3 of
        // the alerts int give the depth-match, over-max-depth, engine-load and wheel-slip alerts.
        // For cpuToWifiAlerts 0b0101, depth match and max engine load are true and the other two
        // are false.
        boolean isMasterOn = isBitHigh(cpuToWifiFlags, 0),
                isBarUp = isBitHigh(cpuToWifiFlags, 1),
                isCoilRaiseOn = isBitHigh(cpuToWifiFlags, 2),
                isCoilLowerOn = isBitHigh(cpuToWifiFlags, 3),
                isActualDepthMatchingTargetDepth = isBitHigh(cpuToWifiAlerts, 0),
                isTargetDepthGreaterThanMaxMachineDepth = isBitHigh(cpuToWifiAlerts, 1),
                isMaxEngineLoadTriggered = isBitHigh(cpuToWifiAlerts, 2),
                isMaxWheelSlipTriggered = isBitHigh(cpuToWifiAlerts, 3);
        String ecuCpuType;
        // Codes 1 to 6 map to fixed three-letter names; any other value, including 0 or a negative
        // number, gives "???" rather than failing.
        switch (cpuType) {
            case 1:
                ecuCpuType = "EFE";
                break;
            case 2:
                ecuCpuType = "EFF";
                break;
            case 3:
                ecuCpuType = "EFG";
                break;
            case 4:
                ecuCpuType = "EFH";
                break;
            case 5:
                ecuCpuType = "EFK";
                break;
            case 6:
                ecuCpuType = "EFM";
                break;
            default:
                ecuCpuType = "???";
                break;
        }

        // Parse CPU > Wifi data (FLOATs)
        // Parse CPU > Wifi data (FLOATs) block 2
        double batteryVoltageFlt;
        double hectareCounterFlt;
        {
            // Ordinal 0 becomes systemVoltage and ordinal 1 hectareCounter; floatFromBuffer
            // returns a float that is widened to double here.
            int length = BYTES_PER_FLOAT * 16;
            byte[] block = EcuSettingsDataFactory.getBlock(buffer, offset, length);
            batteryVoltageFlt = EcuSettingsDataFactory.floatFromBuffer(block, 0);
            hectareCounterFlt = EcuSettingsDataFactory.floatFromBuffer(block, 1);
            offset += length;
        }

        // Parse Wifi to Tablet data
        boolean isGpsConnected,
                isGpsValid;
        {
            int length = BYTES_PER_INT;
            byte[] block = EcuSettingsDataFactory.getBlock(buffer, offset, length);
            // Bit 0 marks the GPS as connected and bit 2 as valid.
            int wifiToTabletFlags = EcuSettingsDataFactory.intFromBuffer(block, 0);
            isGpsConnected = isBitHigh(wifiToTabletFlags, 0);
            isGpsValid = isBitHigh(wifiToTabletFlags, 2);
            offset += length;
        }

        // Parse Version Information
        String ecuHardwareVersion, ecuSoftwareVersion;
        {
            // Each version string is a fixed 16-byte field and the network name a 32-byte field;
            // stringFromBuffer decodes every byte of the block, so any bytes after the text stay
            // in the result.
            int length = BYTES_PER_CHAR * 16;
            byte[] block = EcuSettingsDataFactory.getBlock(buffer, offset, length);
            ecuHardwareVersion = stringFromBuffer(block);
            offset += length;
        }
        {
            int length = BYTES_PER_CHAR * 16;
            byte[] block = EcuSettingsDataFactory.getBlock(buffer, offset, length);
            ecuSoftwareVersion = stringFromBuffer(block);
            offset += length;
        }
        String gpsHardwareVersion, gpsSoftwareVersion;
        {
            int length = BYTES_PER_CHAR * 16;
            byte[] block = EcuSettingsDataFactory.getBlock(buffer, offset, length);
            gpsHardwareVersion = stringFromBuffer(block);
            offset += length;
        }
        {
            int length = BYTES_PER_CHAR * 16;
            byte[] block = EcuSettingsDataFactory.getBlock(buffer, offset, length);
            gpsSoftwareVersion = stringFromBuffer(block);
            offset += length;
        }
        String ecuNetworkName;
        {
            int length = BYTES_PER_CHAR * 32;
            byte[] block = EcuSettingsDataFactory.getBlock(buffer, offset, length);
            ecuNetworkName = stringFromBuffer(block);
            offset += length;
        }

        // Parse Latest GPS reading
        int gpsHeadingExponent5,
                gpsLatitudeExponent7, gpsLongitudeExponent7,
                gpsTimeOfWeekMillis,
                gpsSpeedMmPerSecond,
                gpsFixEncoded;
        {
            // The six ints come in this order: heading, time of week, latitude, longitude, speed,
            // fix code; changing the order here changes which value each variable receives.
            int length = BYTES_PER_INT * 6;
            byte[] block = EcuSettingsDataFactory.getBlock(buffer, offset, length);
            gpsHeadingExponent5 = EcuSettingsDataFactory.intFromBuffer(block, 0);
            gpsTimeOfWeekMillis = EcuSettingsDataFactory.intFromBuffer(block, 1);
            gpsLatitudeExponent7 = EcuSettingsDataFactory.intFromBuffer(block, 2);
            gpsLongitudeExponent7 = EcuSettingsDataFactory.intFromBuffer(block, 3);
            gpsSpeedMmPerSecond = EcuSettingsDataFactory.intFromBuffer(block, 4);
            gpsFixEncoded = EcuSettingsDataFactory.intFromBuffer(block, 5);
            offset += length;
        }
        // Convert ints to double
        double gpsHeading = (double)gpsHeadingExponent5 / 100000,
                gpsLatitude = (double)gpsLatitudeExponent7 / 10000000,
                gpsLongitude = (double)gpsLongitudeExponent7 / 10000000,
                gpsSpeedKmPerHour = gpsSpeedMmPerSecond * 0.0036;
        String gpsFix;
        // Fix codes 1 to 3 get a name; every other value, including 0, is shown as "No Fix".
        switch (gpsFixEncoded) {
            case 1:
                gpsFix = "2D Fix";
                break;
            case 2:
                gpsFix = "3D Fix";
                break;
            case 3:
                gpsFix = "GPS+DR";
                break;
            default:
                gpsFix = "No Fix";
                break;
        }

        // Every local is copied into this one new object; a field not assigned below would stay at
        // its Java default.
        EcuSettingsData ecuSettingsData = new EcuSettingsData();

        ecuSettingsData.actualDepthMm = actualDepthMm;
        ecuSettingsData.alertDepthMm = depthAlertMm;
        ecuSettingsData.isActualDepthMatchingTargetDepth = isActualDepthMatchingTargetDepth;
        ecuSettingsData.isBarUp = isBarUp;
        ecuSettingsData.systemVoltage = batteryVoltageFlt;
        ecuSettingsData.isCoilLowerOn = isCoilLowerOn;
        ecuSettingsData.isCoilRaiseOn = isCoilRaiseOn;
        ecuSettingsData.coverageTurnOffMetres = coverageTurnOffMetres;
        ecuSettingsData.coverageTurnOnMetres = coverageTurnOnMetres;
        ecuSettingsData.dac1Command = dac1Command;
        ecuSettingsData.depthCalDownMm = depthCalDownMm;
        ecuSettingsData.distanceToGpsMetres = gpsDistanceInMetres;
        ecuSettingsData.ecuCpuType = ecuCpuType;
        ecuSettingsData.ecuHardwareVersion = ecuHardwareVersion;
        ecuSettingsData.ecuNetworkName = ecuNetworkName;
        ecuSettingsData.ecuSoftwareVersion = ecuSoftwareVersion;
        ecuSettingsData.isGpsConnected = isGpsConnected;
        ecuSettingsData.gpsFix = gpsFix;
        ecuSettingsData.gpsHardwareVersion = gpsHardwareVersion;
        ecuSettingsData.gpsHeading = gpsHeading;
        ecuSettingsData.gpsLatitude = gpsLatitude;
        ecuSettingsData.gpsLongitude = gpsLongitude;
        ecuSettingsData.gpsSoftwareVersion = gpsSoftwareVersion;
        ecuSettingsData.gpsSpeedKmPerHour = gpsSpeedKmPerHour;
        ecuSettingsData.gpsTimeOfWeekMillis = gpsTimeOfWeekMillis;
        ecuSettingsData.isGpsValid = isGpsValid;
        ecuSettingsData.hectareCounter = hectareCounterFlt;
        ecuSettingsData.hectareFactor = hectareFactorFlt;
        ecuSettingsData.isHydraulicFlowReversed = isHydraulicFlowReversed;
        // The raw int is widened to double without scaling.
        ecuSettingsData.hydraulicFeatherSpeed = hydFeatherSpeed;
        ecuSettingsData.isMasterOn = isMasterOn;
        // The target-depth alert is stored under the preset-depth field name.
        ecuSettingsData.isPresetDepthGreaterThanMaxMachineDepth = isTargetDepthGreaterThanMaxMachineDepth;
        ecuSettingsData.resolvedDepthAdc = resolvedDepthAdc;
        ecuSettingsData.resolvedHeadlandHeightAdc = resolvedHeadlandHeightAdc;
        ecuSettingsData.resolvedDepthCalZeroAdc = resolvedDepthCalZeroAdc;
        ecuSettingsData.resolvedDepthCalDownAdc = resolvedDepthCalDownAdc;
        ecuSettingsData.swathLateralOffsetMetres = swathLateralOffsetMetres;
        ecuSettingsData.swathWidthMetres = swathWidthMetres;
        ecuSettingsData.targetDepthAdc = targetDepthAdc;
        ecuSettingsData.targetDepthMm = targetDepthMm;
        ecuSettingsData.targetGreenZoneAdc = targetGreenZoneAdc;

        ecuSettingsData.maxEngineLoadPercent = maxEngineLoadPercent;
        ecuSettingsData.maxWheelSlipPercent = maxWheelSlipPercent;
        ecuSettingsData.overloadHydSpeed = overloadHydSpeed;

        ecuSettingsData.isEngineLoadControlEnabled = isEngineLoadControlEnabled;
        ecuSettingsData.isWheelSlipControlEnabled = isWheelSlipControlEnabled;

        ecuSettingsData.isoEngineRpm = isoEngineRpm;
        ecuSettingsData.isoEngineLoadPercent = isoEngineLoadPercent;
        ecuSettingsData.isoWheelSpeedMetresPerHr = isoWheelSpeedMetresPerHr;
        ecuSettingsData.isoGroundSpeedMetresPerHr = isoGroundSpeedMetresPerHr;
        ecuSettingsData.isoPgnSettingLoad = isoPgnSettingLoad;
        ecuSettingsData.isoPgnSettingSlip = isoPgnSettingSlip;

        ecuSettingsData.isMaxEngineLoadTriggered = isMaxEngineLoadTriggered;
        ecuSettingsData.isMaxWheelSlipTriggered = isMaxWheelSlipTriggered;

        return ecuSettingsData;
    }

    // Builds a sub-block of the given size, starting from a given offset
    private static byte[] getBlock(byte[] buffer, int offset, int size) {
        // Arrays.copyOfRange returns a new array, so a block never shares storage with the input.
        // It throws if offset is past the end and pads with zero bytes if offset + size runs past
        // it, which from avoids with its 640-byte check.
        return Arrays.copyOfRange(buffer, offset, offset + size);
    }

    // Reads an int from little endian ordered byte buffer, with given ordinal (INT #)
    private static int intFromBuffer(byte[] buffer, int ordinal) {
        // Ordinal counts 4-byte slots from the start of the block, so ordinal 5 reads bytes 20 to
        // 23; little-endian order puts the least significant byte first, so bytes 01 00 00 00 give
        // 1.
        int offset = ordinal * BYTES_PER_INT;
        byte[] intBytes = Arrays.copyOfRange(buffer, offset, offset + BYTES_PER_INT);
        return ByteBuffer.wrap(intBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    // Reads a float from little endian ordered byte buffer, with given ordinal (FLOAT #)
    private static float floatFromBuffer(byte[] buffer, int ordinal) {
        int offset = ordinal * BYTES_PER_FLOAT;
        byte[] floatBytes = Arrays.copyOfRange(buffer, offset, offset + BYTES_PER_FLOAT);
        // Same slot arithmetic as intFromBuffer, with the four bytes read as an IEEE 754 single in
        // little-endian order.
        return ByteBuffer.wrap(floatBytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    // Converts the given buffer to a string
    private static String stringFromBuffer(byte[] buffer) {
        // Decodes the whole block as UTF-8 with no trimming; invalid byte sequences become the
        // replacement character rather than throwing.
        return new String(buffer, StandardCharsets.UTF_8);
    }

    // Checks the flag for the given bit position (0-indexed)
    private static boolean isBitHigh(int integer, int bitPosition) {
        // The unsigned shift followed by the mask isolates one bit, e.g. 0b1010 gives true for
        // position 1 and false for position 2.
        return ((integer >>> bitPosition) & 1) == 1;
    }
}
