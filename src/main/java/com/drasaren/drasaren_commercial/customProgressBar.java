package com.drasaren.drasaren_commercial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The app's one "busy" dialog: a spinner that the user cannot dismiss, shown while Firebase
 * answers. At most one is on screen; showing a new one closes the old one.
 */
public class customProgressBar {

    private static SweetAlertDialog progressDialog;

    /**
     * Shows the spinner on the given activity with the text for key: "loading", "pleaseWait",
     * "permission" (checking the user's access to a lock), "login" or "syncLock" (reading the
     * locks for the dashboard). Another key shows the "please wait" text.
     */
    public static void ShowProgressBar(Context context, String key) {
        dismiss(progressDialog);

        String title = "";
        String content;
        switch (key) {
            case "loading":
                content = context.getString(R.string.loading);
                break;
            case "permission":
                content = context.getString(R.string.processing);
                break;
            case "login":
                title = context.getString(R.string.login);
                content = context.getString(R.string.please_wait);
                break;
            case "syncLock":
                title = context.getString(R.string.dashboard);
                content = context.getString(R.string.loading);
                break;
            case "pleaseWait":
            default:
                content = context.getString(R.string.please_wait);
                break;
        }

        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        if (context instanceof Activity) {
            dialog.setOwnerActivity((Activity) context);
        }
        dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.setCancelable(false);
        dialog.show();
        progressDialog = dialog;
    }

    /**
     * Closes the spinner after delayMs milliseconds (at once for 0 on the main thread). Does
     * nothing when no spinner is showing, and a spinner shown in the meantime stays open.
     */
    public static void closeDialog(long delayMs) {
        final SweetAlertDialog dialog = progressDialog;
        if (dialog == null) {
            return;
        }
        progressDialog = null;
        if (delayMs <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
            dismiss(dialog);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss(dialog);
                }
            }, Math.max(0, delayMs));
        }
    }

    /**
     * A dialog whose activity is destroyed has no window left to close it from.
     */
    private static void dismiss(SweetAlertDialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Activity owner = dialog.getOwnerActivity();
        if (owner != null && owner.isDestroyed()) {
            return;
        }
        dialog.dismiss();
    }
}
