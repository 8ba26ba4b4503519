package com.drasaren.drasaren_commercial;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The screen/event code that the lock screens poll in BLE_UI: 0 idle, 1 ask the lock's password,
 * 3 password result, 4 clear, 15 no lock found, 18 wait for the lock (pls_wait_content), 20 lock
 * setup first, 27 app too old, 30 audit trail uploaded, 33 passcode deleted, 38 ask a new
 * password. The screens show most of them themselves; update() shows the "no lock found" dialog.
 */
public class UI_BLE {
    public static int BLE_UI;
    public static boolean add_lock_mode;
    public static String pls_wait_content;

    private final Context context;

    public UI_BLE(Context context) {
        this.context = context;
    }

    /**
     * Shows the state in BLE_UI on the screen of the context: that no lock was found (15).
     */
    public void update() {
        if (BLE_UI == 15) {
            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(context.getString(R.string.lock_not_found))
                    .setConfirmText(context.getString(R.string.ok))
                    .show();
        }
    }
}
