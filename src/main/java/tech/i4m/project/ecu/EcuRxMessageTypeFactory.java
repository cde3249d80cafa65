/*
 * Classifies a received UDP buffer by comparing its first four bytes with three fixed signatures.
 * They are checked in the order work, settings, busy. Buffers shorter than four bytes, or with any
 * other prefix, yield UNKNOWN, and bytes after the fourth are ignored.
 */
package tech.i4m.project.ecu;

public class EcuRxMessageTypeFactory {
    public static EcuRxMessageType fromUdpMessage(byte[] buffer) {
        if (isWorkMessage(buffer))
            return EcuRxMessageType.WORK_DATA;

        if (isSettingsMessage(buffer))
            return EcuRxMessageType.SETTINGS_DATA;

        if (isBusyMessage(buffer))
            return EcuRxMessageType.ECU_OCCUPIED;

        return EcuRxMessageType.UNKNOWN;
    }

    private static boolean isWorkMessage(byte[] buffer) {
        // The length guard stops the index checks from throwing on short buffers, but a null
        // buffer still throws here.
        if (buffer.length < 4)
            return false;

        return buffer[0] == (byte)0x48 && buffer[1] == (byte)0x1F && buffer[2] == (byte)0x00 && buffer[3] == (byte)0x00;
    }

    private static boolean isSettingsMessage(byte[] buffer) {
        if (buffer.length < 4)
            return false;

        return buffer[0] == (byte)0xBA && buffer[1] == (byte)0x13 && buffer[2] == (byte)0x00 && buffer[3] == (byte)0x00;
    }

    private static boolean isBusyMessage(byte[] buffer) {
        if (buffer.length < 4)
            return false;

        return buffer[0] == (byte)0x82 && buffer[1] == (byte)0x23 && buffer[2] == (byte)0x00 && buffer[3] == (byte)0x00;
    }
}
