package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Lock-type chooser list of Activity_Add_Lock_test, one row per lock type caption.
 */
public class ArrayAdapter_addlock extends ArrayAdapter<String> {

    public ArrayAdapter_addlock(Context context, List<String> lockTypes) {
        super(context, android.R.layout.simple_list_item_1, lockTypes);
    }
}
