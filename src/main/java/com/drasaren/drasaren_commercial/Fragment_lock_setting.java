package com.drasaren.drasaren_commercial;

import android.app.Fragment;

/**
 * Lock-settings fragment; initial_setup is true while a newly added lock still needs its first setup.
 */
public class Fragment_lock_setting extends Fragment {
    public static boolean initial_setup;
}
