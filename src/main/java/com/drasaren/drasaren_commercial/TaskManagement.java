package com.drasaren.drasaren_commercial;

import java.nio.charset.StandardCharsets;

/**
 * Lock-protocol task state: the operation to run after connecting, the password-check result and
 * the frame sent to the lock.
 *
 * <p>Every frame, to the lock and back, is laid out as: byte 0 the command (the function code),
 * byte 1 the number n of data bytes, bytes 2 to n+1 the data, then the 4 bytes of crc.CRC over
 * bytes 0 to n+1, most significant byte first. prepare_send_out_data gives bytes 0 to n+1; the
 * sender appends the crc (BLEService for Bluetooth, NFCCommandIso14443A for NFC).
 */
public class TaskManagement {
    /**
     * The function the next frame carries: 48 and 98 unlock, 97 verifies the password, 85 sets a
     * new one; BLEService also puts its queries here.
     */
    public static int current_function;
    public static boolean password_varified;
    public static boolean password_varified_correct;

    /**
     * The frame for current_function, without its crc. Unlocking and verifying carry the lock's
     * password, setting a new password carries the new one; the other functions carry no data.
     */
    public static byte[] prepare_send_out_data() {
        String data = "";
        if (current_function == 48 || current_function == 97 || current_function == 98) {
            data = BLEService.selected_lock_password;
        } else if (current_function == 85) {
            data = BLEService.new_primary_password;
        }
        byte[] dataBytes = data.getBytes(StandardCharsets.US_ASCII);

        byte[] frame = new byte[2 + dataBytes.length];
        frame[0] = (byte) current_function;
        frame[1] = (byte) dataBytes.length;
        System.arraycopy(dataBytes, 0, frame, 2, dataBytes.length);
        return frame;
    }
}
