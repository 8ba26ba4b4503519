package com.drasaren.drasaren_commercial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.ActivityCompat;

/**
 * Tells a permission the user has refused for good ("Don't ask again") from one not asked yet.
 * In both cases Android answers false to shouldShowRequestPermissionRationale, so a refusal is
 * recorded in SharedPreferences when it happens.
 */
public class PermissionUtils {

    private static final String PREFS_NAME = "permission_status";

    /**
     * True when the permission was refused before and Android will no longer show its request
     * dialog, so the user can only grant it in the app's settings page.
     */
    public static boolean neverAskAgainSelected(Activity activity, String permission) {
        boolean refusedBefore = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(permission, false);
        return refusedBefore && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Records that the user refused the permission; called from onRequestPermissionsResult.
     */
    public static void setShouldShowStatus(Context context, String permission) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(permission, true);
        editor.apply();
    }
}
