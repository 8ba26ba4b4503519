package com.drasaren.drasaren_commercial;

import android.app.Fragment;

/**
 * Pairing screen shown in MainActivity's container while the phone connects to a lock.
 */
public class Fragment_pairing extends Fragment {
    public static Fragment_pairing newInstance() {
        return new Fragment_pairing();
    }
}
