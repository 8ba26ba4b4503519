package com.drasaren.drasaren_commercial;

import android.content.Context;

/**
 * Renders the lock-control screens from the screen/event code that other code writes into BLE_UI.
 */
public class UI_BLE {
    public static int BLE_UI;
    public static boolean add_lock_mode;
    public static String pls_wait_content;

    public UI_BLE(Context context) {
    }

    public void update() {
    }
}
