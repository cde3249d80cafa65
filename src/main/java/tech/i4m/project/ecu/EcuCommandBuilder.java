/*
 * Builds the byte frames sent to the ECU as commands. Each frame is the three ASCII bytes of the
 * "i4m" header, one command ID byte, an optional payload with multi-byte values in little-endian
 * order, and a one-byte XOR checksum over everything before it. Most public methods only choose a
 * command ID and pass it to commandWithNoData, which gives a 5-byte frame, or to
 * commandWithOneIntOfData, which gives a 9-byte frame. setNetworkName, calibrateHectares and
 * setWorkTargetDepth lay out their own payloads in the same header, data, checksum sequence. All
 * methods are static and keep no state, so each call returns a new array.
 */
package tech.i4m.project.ecu;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class EcuCommandBuilder {
    /**
     * Written first in every frame. The buffer sizes count its length() as a byte count, which
     * holds because all three characters are ASCII.
     */
    private static final String START_OF_MESSAGE = "i4m";

    public static byte[] setEcuComsMode(EcuComsMode ecuComsMode) {
        // Only WORK is compared, so SETTINGS and also a null mode both select 0x02.
        byte commandId = ecuComsMode == EcuComsMode.WORK
            ? (byte)0x01
            : (byte)0x02;
        return commandWithNoData(commandId);
    }

    public static byte[] resetController() {
        byte commandId = (byte)0x0A;
        return commandWithNoData(commandId);
    }

    public static byte[] resetEeprom() {
        byte commandId = (byte)0x0D;
        return commandWithNoData(commandId);
    }

    public static byte[] setNetworkName(String networkName) {
        byte commandId = (byte)0x0E;
        // Fixed-size field, so this frame is always 3 + 1 + 32 + 1 = 37 bytes, whatever the name
        // length.
        int networkNameLength = 32;

        // allocate memory in bytebuffer
        ByteBuffer byteBuffer = ByteBuffer.allocate(START_OF_MESSAGE.length() + 1 + networkNameLength + 1);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // write header
        byteBuffer.put(START_OF_MESSAGE.getBytes());
        byteBuffer.put(commandId);

        // write data, keeping the last byte as a zero terminator
        byte[] networkNameBuffer = new byte[networkNameLength];
        Arrays.fill(networkNameBuffer, (byte)0);
        // The name is encoded as UTF-8 whatever the platform default is, and a null name throws
        // NullPointerException here.
        byte[] networkNameAsBytes = networkName.getBytes(StandardCharsets.UTF_8);
        // Copying at most 31 bytes keeps the field's last byte zero. A 40-byte name is cut to its
        // first 31 bytes, and a 5-byte name is followed by 27 zero bytes.
        System.arraycopy(networkNameAsBytes, 0, networkNameBuffer, 0, Math.min(networkNameAsBytes.length, networkNameLength-1));
        byteBuffer.put(networkNameBuffer);

        // calculate checksum and append to message
        byte checksum = calculateChecksum(byteBuffer);
        // Written last, so the checksum covers the header and the full 32-byte field but not
        // itself.
        byteBuffer.put(checksum);

        // copy byte buffer to byte array and return
        byteBuffer.rewind();
        // After the checksum the buffer is exactly full, so after rewind() the remaining count
        // equals the allocated size (37 here) and the whole frame is copied out.
        byte[] buffer = new byte[byteBuffer.remaining()];
        byteBuffer.get(buffer);
        return buffer;
    }

    public static byte[] refreshData() {
        byte commandId = (byte)0x14;
        return commandWithNoData(commandId);
    }

    public static byte[] toggleMasterSwitch() {
        byte commandId = (byte)0x15;
        return commandWithNoData(commandId);
    }

    public static byte[] calibrateHectares(float hectareFactor, float hectareCounter) {
        byte commandId = (byte)0x1F;

        // allocate memory in bytebuffer
        ByteBuffer byteBuffer = ByteBuffer.allocate(START_OF_MESSAGE.length() + 1 + Float.BYTES + Float.BYTES + 1);
        // Little-endian order applies to both putFloat calls. Each float goes out as its 4-byte
        // IEEE 754 pattern, giving a 13-byte frame.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // write header
        byteBuffer.put(START_OF_MESSAGE.getBytes());
        byteBuffer.put(commandId);

        // write data
        byteBuffer.putFloat(hectareFactor);
        byteBuffer.putFloat(hectareCounter);

        // calculate checksum and append to message
        byte checksum = calculateChecksum(byteBuffer);
        byteBuffer.put(checksum);

        // copy byte buffer to byte array and return
        byteBuffer.rewind();
        byte[] buffer = new byte[byteBuffer.remaining()];
        byteBuffer.get(buffer);
        return buffer;
    }

    /**
     * Int settings go through commandWithOneIntOfData, so the value is sent unchanged as 4
     * little-endian bytes, with no range check at this level.
     */
    public static byte[] setSwathWidthMm(int swathWidthMm) {
        byte commandId = (byte)0x23;
        return commandWithOneIntOfData(commandId, swathWidthMm);
    }

    public static byte[] setHeadlandHeightCal() {
        byte commandId = (byte)0x28;
        return commandWithNoData(commandId);
    }

    public static byte[] setDepthCalZero() {
        byte commandId = (byte)0x29;
        return commandWithNoData(commandId);
    }

    public static byte[] setDepthCalDownMm(int depthCalDownMm) {
        byte commandId = (byte)0x2A;
        return commandWithOneIntOfData(commandId, depthCalDownMm);
    }

    public static byte[] swapHydFlowDirection() {
        byte commandId = (byte)0x2E;
        return commandWithNoData(commandId);
    }

    public static byte[] setTargetGreenZone(int targetGreenZone) {
        byte commandId = (byte)0x2F;
        return commandWithOneIntOfData(commandId, targetGreenZone);
    }

    public static byte[] setHydraulicFeatherSpeed(int hydraulicFeatherSpeed) {
        byte commandId = (byte)0x30;
        return commandWithOneIntOfData(commandId, hydraulicFeatherSpeed);
    }

    public static byte[] resetHydraulicSettings() {
        byte commandId = (byte)0x31;
        return commandWithNoData(commandId);
    }

    public static byte[] setGpsDistanceMm(int gpsDistanceMm) {
        byte commandId = (byte)0x33;
        return commandWithOneIntOfData(commandId, gpsDistanceMm);
    }

    public static byte[] setCoverageTurnOnDistanceInCm(int coverageTurnOnDistanceCm) {
        byte commandId = (byte)0x34;
        return commandWithOneIntOfData(commandId, coverageTurnOnDistanceCm);
    }

    public static byte[] setCoverageTurnOffDistanceInCm(int coverageTurnOffDistanceCm) {
        byte commandId = (byte)0x35;
        return commandWithOneIntOfData(commandId, coverageTurnOffDistanceCm);
    }

    public static byte[] manualImplementRaise() {
        byte commandId = (byte)0x3C;
        return commandWithNoData(commandId);
    }

    public static byte[] manualImplementLower() {
        byte commandId = (byte)0x3D;
        return commandWithNoData(commandId);
    }

    public static byte[] setManualTargetDepthMm(int depthMm) {
        byte commandId = (byte)0x3E;
        return commandWithOneIntOfData(commandId, depthMm);
    }

    public static byte[] manualMoveToTargetDepth() {
        byte commandId = (byte)0x3F;
        return commandWithNoData(commandId);
    }

    public static byte[] stopManualTests() {
        byte commandId = (byte)0x40;
        return commandWithNoData(commandId);
    }

    public static byte[] setMaxWheelSlipAsPercent(int maxWheelSlipAsPercent) {
        byte commandId = (byte)0x47;
        return commandWithOneIntOfData(commandId, maxWheelSlipAsPercent);
    }

    public static byte[] setMaxEngineLoadAsPercent(int maxEngineLoadAsPercent) {
        byte commandId = (byte)0x48;
        return commandWithOneIntOfData(commandId, maxEngineLoadAsPercent);
    }

    public static byte[] setOverloadHydSpeed(int overloadHydSpeed) {
        byte commandId = (byte)0x4B;
        return commandWithOneIntOfData(commandId, overloadHydSpeed);
    }

    public static byte[] toggleEngineLoadControlEnabled() {
        byte commandId = (byte)0x49;
        return commandWithNoData(commandId);
    }

    public static byte[] toggleWheelSlipControlEnabled() {
        byte commandId = (byte)0x4A;
        return commandWithNoData(commandId);
    }

    public static byte[] setIsoLoadPgn() {
        byte commandId = (byte)0x50;
        return commandWithNoData(commandId);
    }

    public static byte[] setIsoSlipPgn() {
        byte commandId = (byte)0x51;
        return commandWithNoData(commandId);
    }

    public static byte[] setWorkTargetDepth(Integer depthMm, boolean shouldShutoff) {
        // A null depth selects command 0xD2 with a zero depth field, and any non-null depth
        // selects 0xC8. For example, depth 250 with shutoff true gives the payload 250 then 1,
        // each as a 4-byte little-endian int, in a 13-byte frame.
        byte commandId = depthMm == null
            ? (byte)0xD2
            : (byte)0xC8;
        // Replaced with 0 only after the command ID is chosen, because the ID depends on the
        // original null check. Unboxing a null for putInt would throw.
        depthMm = depthMm == null
            ? 0
            : depthMm;
        int shouldShutoffInt = shouldShutoff
            ? 1
            : 0;

        // allocate memory in bytebuffer
        ByteBuffer byteBuffer = ByteBuffer.allocate(START_OF_MESSAGE.length() + 1 + Integer.BYTES + Integer.BYTES + 1);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // write header
        byteBuffer.put(START_OF_MESSAGE.getBytes());
        byteBuffer.put(commandId);

        // write data
        byteBuffer.putInt(depthMm);
        byteBuffer.putInt(shouldShutoffInt);

        // calculate checksum and append to message
        byte checksum = calculateChecksum(byteBuffer);
        byteBuffer.put(checksum);

        // copy byte buffer to byte array and return
        byteBuffer.rewind();
        byte[] buffer = new byte[byteBuffer.remaining()];
        byteBuffer.get(buffer);
        return buffer;
    }

    /**
     * Builds a 5-byte frame from the header, the ID and the checksum. No byte order is set because
     * no multi-byte value is written.
     */
    private static byte[] commandWithNoData(byte commandId) {
        // allocate memory in bytebuffer
        ByteBuffer byteBuffer = ByteBuffer.allocate(START_OF_MESSAGE.length() + 1 + 1);

        // write header
        byteBuffer.put(START_OF_MESSAGE.getBytes());
        byteBuffer.put(commandId);

        // calculate checksum and append to message
        byte checksum = calculateChecksum(byteBuffer);
        byteBuffer.put(checksum);

        // copy byte buffer to byte array and return
        byteBuffer.rewind();
        byte[] buffer = new byte[byteBuffer.remaining()];
        byteBuffer.get(buffer);
        return buffer;
    }

    /**
     * Builds a 9-byte frame: header, ID, the int as 4 little-endian bytes, then the checksum. For
     * data 1000 the payload bytes are E8 03 00 00.
     */
    private static byte[] commandWithOneIntOfData(byte commandId, int data) {
        // allocate memory in bytebuffer
        ByteBuffer byteBuffer = ByteBuffer.allocate(START_OF_MESSAGE.length() + 1 + Integer.BYTES + 1);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // write header
        byteBuffer.put(START_OF_MESSAGE.getBytes());
        byteBuffer.put(commandId);

        // write data
        byteBuffer.putInt(data);

        // calculate checksum and append to message
        byte checksum = calculateChecksum(byteBuffer);
        byteBuffer.put(checksum);

        // copy byte buffer to byte array and return
        byteBuffer.rewind();
        byte[] buffer = new byte[byteBuffer.remaining()];
        byteBuffer.get(buffer);
        return buffer;
    }

    // XOR of all bytes written so far
    private static byte calculateChecksum(ByteBuffer bb) {
        byte checksum = 0;
        // Uses absolute get(i), so the buffer position does not move and the following
        // put(checksum) lands right after the data. The position is an exclusive bound, so the
        // checksum byte is never part of its own sum. For example, the bytes 0x01, 0x02, 0x04 give
        // 0x07.
        for (int i = 0; i < bb.position(); i++) {
            checksum ^= bb.get(i);
        }
        return checksum;
    }
}
