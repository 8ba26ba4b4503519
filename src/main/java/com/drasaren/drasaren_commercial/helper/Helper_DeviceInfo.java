package com.drasaren.drasaren_commercial.helper;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Identity of this phone, recorded with each login and with notification receipts.
 */
public class Helper_DeviceInfo {

    /**
     * The ANDROID_ID of this device, which stays the same for this app on this phone until a
     * factory reset. It is compared with the one stored at the user's last login.
     */
    public static String getDeviceUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getDeviceOS_API_LEVEL() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Manufacturer and model, e.g. "Google Pixel 7", written as Firebase_DB_management.getDeviceName
     * writes it: the manufacturer is left out when the model already starts with it, and the first
     * letter is upper case.
     */
    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String name = model.toLowerCase().startsWith(manufacturer.toLowerCase()) ? model : manufacturer + " " + model;
        if (name.isEmpty()) {
            return name;
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
