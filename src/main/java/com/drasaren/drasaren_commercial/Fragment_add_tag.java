package com.drasaren.drasaren_commercial;

import android.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * NFC-tag management fragment; list holds the names shown in its tag list.
 */
public class Fragment_add_tag extends Fragment {
    public static List<String> list = new ArrayList<>();
}
