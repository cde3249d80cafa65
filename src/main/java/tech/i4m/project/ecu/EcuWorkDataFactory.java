/*
 * Decodes a little-endian work-data record into an EcuWorkData object. The buffer is read as
 * consecutive four-byte slots, which are fetched by index through intFromBuffer and
 * floatFromBuffer. Flag words are split into booleans with isBitHigh. Fixed-point integers are
 * scaled to doubles, and every result is copied into a new EcuWorkData that is returned.
 */
package tech.i4m.project.ecu;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;
import java.util.Arrays;

public class EcuWorkDataFactory {

    private static final int BYTES_PER_INT = 4;
    private static final int BYTES_PER_FLOAT = 4;

    public static EcuWorkData from(byte[] buffer) throws InvalidParameterException {

        // 72 bytes is eighteen slots, and the highest slot read is 17, ending exactly at byte 72,
        // so this check keeps every read below inside the buffer.
        if (buffer.length < 72) {
            throw new InvalidParameterException("Work data byte buffer must be at least 72 bytes long.");
        }

        // Slot 0 must hold a fixed signature, and any other value rejects the record before any
        // field is decoded.
        int idSignature = intFromBuffer(buffer, 0);
        if (idSignature != 8008)
            throw new InvalidParameterException("Invalid ID signature.");

        int actualDepthMm = intFromBuffer(buffer, 1);

        int alarms = intFromBuffer(buffer, 2);

        // A set bit 0 signals a mismatch, so it is inverted; for example alarms = 5 (binary 101)
        // gives matching false, preset too deep false, engine load triggered true and wheel slip
        // false.
        boolean isActualDepthMatchingTargetDepth = !isBitHigh(alarms, 0);
        boolean isPresetDepthGreaterThanMaxMachineDepth = isBitHigh(alarms, 1);
        boolean isMaxEngineLoadTriggered = isBitHigh(alarms, 2);
        boolean isMaxWheelSlipTriggered = isBitHigh(alarms, 3);

        int coverageTurnOffCm = intFromBuffer(buffer, 3);
        // Centimetres to metres: 250 becomes 2.5.
        double coverageTurnOffMetres = (double) coverageTurnOffCm / 100;

        int coverageTurnOnCm = intFromBuffer(buffer, 4);
        double coverageTurnOnMetres = (double) coverageTurnOnCm / 100;

        int cpuFlags = intFromBuffer(buffer, 5);
        boolean isMasterOn = isBitHigh(cpuFlags, 0);
        boolean isWorkCutOutSensorHigh = isBitHigh(cpuFlags, 1);

        int distanceToGpsMm = intFromBuffer(buffer, 6);
        double distanceToGpsMetres = (double) distanceToGpsMm / 1000;

        int gpsHeadingExponent5 = intFromBuffer(buffer, 7);
        // Five implied decimal places: 9000000 becomes 90.0.
        double gpsHeading = (double) gpsHeadingExponent5 / 100000;

        int gpsTimeOfWeekMillis = intFromBuffer(buffer, 8);

        int gpsLatitudeExponent7 = intFromBuffer(buffer, 9);
        // Seven implied decimal places: 123456789 becomes 12.3456789.
        double gpsLatitude = gpsLatitudeExponent7 / 1e7;

        int gpsLongitudeExponent7 = intFromBuffer(buffer, 10);
        double gpsLongitude = gpsLongitudeExponent7 / 1e7;

        int gpsSpeedMmPerSecond = intFromBuffer(buffer, 11);

        // Position 12 is skipped
        int slotIndex = 13;

        // Slot 13 holds a 32-bit float rather than an int, and it is widened to double; the
        // postfix increment reads the current slot and then advances to the next one.
        double hectareCounter = floatFromBuffer(buffer, slotIndex++);

        int swathLateralOffsetCm = intFromBuffer(buffer, slotIndex++);
        double swathLateralOffsetMetres = (double) swathLateralOffsetCm / 100;

        int swathWidthMm = intFromBuffer(buffer, slotIndex++);
        double swathWidthMetres = (double) swathWidthMm / 1000;

        int gpsFlags = intFromBuffer(buffer, slotIndex++);
        boolean isGpsConnected = isBitHigh(gpsFlags, 0);
        // Only bits 0 and 2 of the GPS flags are read.
        boolean isGpsValid = isBitHigh(gpsFlags, 2);

        // slotIndex is 17 here, the last slot covered by the length check.
        int eeFlags = intFromBuffer(buffer, slotIndex);
        boolean isEngineLoadControlEnabled = isBitHigh(eeFlags, 5);
        boolean isWheelSlipControlEnabled = isBitHigh(eeFlags, 6);

        EcuWorkData ecuWorkData = new EcuWorkData();
        ecuWorkData.actualDepthMm = actualDepthMm;
        ecuWorkData.isActualDepthMatchingTargetDepth = isActualDepthMatchingTargetDepth;
        // The raised state comes from the work cut-out sensor bit (bit 1) of the CPU flags.
        ecuWorkData.isImplementRaised = isWorkCutOutSensorHigh;
        ecuWorkData.coverageTurnOffMetres = coverageTurnOffMetres;
        ecuWorkData.coverageTurnOnMetres = coverageTurnOnMetres;
        ecuWorkData.distanceToGpsMetres = distanceToGpsMetres;
        ecuWorkData.isEngineLoadControlEnabled = isEngineLoadControlEnabled;
        ecuWorkData.isMaxEngineLoadTriggered = isMaxEngineLoadTriggered;
        ecuWorkData.isGpsConnected = isGpsConnected;
        ecuWorkData.gpsHeading = gpsHeading;
        ecuWorkData.gpsLatitude = gpsLatitude;
        ecuWorkData.gpsLongitude = gpsLongitude;
        ecuWorkData.gpsSpeedMmPerSecond = gpsSpeedMmPerSecond;
        ecuWorkData.gpsTimeOfWeekMillis = gpsTimeOfWeekMillis;
        ecuWorkData.isGpsValid = isGpsValid;
        ecuWorkData.hectareCounter = hectareCounter;
        ecuWorkData.isMasterOn = isMasterOn;
        ecuWorkData.isTargetDepthGreaterThanMaxMachineDepth = isPresetDepthGreaterThanMaxMachineDepth;
        ecuWorkData.swathLateralOffsetMetres = swathLateralOffsetMetres;
        ecuWorkData.swathWidthMetres = swathWidthMetres;
        ecuWorkData.isWheelSlipControlEnabled = isWheelSlipControlEnabled;
        ecuWorkData.isMaxWheelSlipTriggered = isMaxWheelSlipTriggered;

        return ecuWorkData;
    }

    private static int intFromBuffer(byte[] buffer, int position) {
        // position is a slot index, not a byte offset, so position 3 covers bytes 12 to 15.
        int startIndex = position * BYTES_PER_INT;
        int endIndexExclusive = startIndex + BYTES_PER_INT;
        byte[] range = Arrays.copyOfRange(buffer, startIndex, endIndexExclusive);
        // The least significant byte comes first, so bytes 01 00 00 00 read as 1.
        return ByteBuffer.wrap(range).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static double floatFromBuffer(byte[] buffer, int position) {
        int startIndex = position * BYTES_PER_FLOAT;
        int endIndexExclusive = startIndex + BYTES_PER_FLOAT;
        byte[] range = Arrays.copyOfRange(buffer, startIndex, endIndexExclusive);
        // Uses the same slot layout and byte order as intFromBuffer, but reads the bits as an IEEE
        // float.
        return ByteBuffer.wrap(range).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    private static boolean isBitHigh(int integer, int bitPosition) {
        // Shifts the wanted bit into position 0 and masks it, so bit 31 of a negative value reads
        // as high.
        return (integer >>> bitPosition & 1) == 1;
    }
}
