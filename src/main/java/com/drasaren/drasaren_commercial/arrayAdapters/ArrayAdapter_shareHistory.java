package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per share-history entry, from six parallel lists.
 */
public class ArrayAdapter_shareHistory extends ArrayAdapter<String> {

    public ArrayAdapter_shareHistory(Context context, List<String> lockNames, List<String> sharedOnDates, List<String> sharedToEmails,
                                     List<String> startTimes, List<String> endTimes, List<String> shareTypes) {
        super(context, android.R.layout.simple_list_item_1, lockNames);
    }
}
