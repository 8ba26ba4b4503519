package com.drasaren.drasaren_commercial;

/**
 * Lock-protocol task state: the operation to run after connecting, the password-check result and the NFC payload.
 */
public class TaskManagement {
    public static int current_function;
    public static boolean password_varified;
    public static boolean password_varified_correct;

    public static byte[] prepare_send_out_data() {
        return null;
    }
}
