package com.drasaren.drasaren_commercial;

import android.app.Fragment;

import java.io.IOException;

/**
 * Fragment showing an opened lock: battery level, count-down and reconnect message.
 */
public class Fragment_BLE extends Fragment {
    public static int get_battery_level_counter;
    public static boolean get_init_battery_level_done;
    public static boolean reconnect_msg_show;

    public static void stop_count_down_timer() {
    }

    public static String getReverseGeoLocationString(double latitude, double longitude) throws IOException {
        return null;
    }
}
