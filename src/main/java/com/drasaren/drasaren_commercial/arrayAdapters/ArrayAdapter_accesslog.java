package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per lock in the access-log lock list, from parallel serial, model and name lists.
 */
public class ArrayAdapter_accesslog extends ArrayAdapter<String> {

    public ArrayAdapter_accesslog(Context context, List<String> lockSerials, List<String> lockModels, List<String> lockNames) {
        super(context, android.R.layout.simple_list_item_1, lockSerials);
    }
}
