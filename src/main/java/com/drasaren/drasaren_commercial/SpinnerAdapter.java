package com.drasaren.drasaren_commercial;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Lock-name list of the share screen's lock spinner; item p is the name of the lock at p.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, List<String> lockNames) {
        super(context, android.R.layout.simple_spinner_item, lockNames);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
