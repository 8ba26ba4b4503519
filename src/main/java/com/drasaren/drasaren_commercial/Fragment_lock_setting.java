package com.drasaren.drasaren_commercial;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lock-settings fragment; initial_setup is true while a newly added lock still needs its first setup.
 * Its layout holds MainActivity's handlers for lock or proximity mode, the proximity sound and a
 * new lock user.
 */
public class Fragment_lock_setting extends Fragment {
    public static boolean initial_setup;

    public static Fragment_lock_setting newInstance() {
        return new Fragment_lock_setting();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lock_setting, container, false);
    }
}
