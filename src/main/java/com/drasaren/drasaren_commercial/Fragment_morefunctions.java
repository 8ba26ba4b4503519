package com.drasaren.drasaren_commercial;

import android.app.Fragment;

/**
 * More-functions menu for the selected lock, shown in MainActivity's container.
 */
public class Fragment_morefunctions extends Fragment {
    public static Fragment_morefunctions newInstance() {
        return new Fragment_morefunctions();
    }
}
