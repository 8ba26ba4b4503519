/*
 * Adapter for the lock-type chooser; getView inflates a fresh row for each position and shows the
 * caption at that position.
 */
package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasaren.drasaren_commercial.R;

import java.util.List;

/**
 * Lock-type chooser list of Activity_Add_Lock_test, one row per lock type caption.
 */
public class ArrayAdapter_addlock extends ArrayAdapter<String> {
    private final Context context;
    private List<String> lockTypes;

    public ArrayAdapter_addlock(Context context, List<String> lockTypes) {
        // The same list is passed to ArrayAdapter, so its size sets the row count and getView
        // reads it at the matching position.
        super(context, R.layout.listview_adapter_addlock, lockTypes);
        this.context = context;
        this.lockTypes = lockTypes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused; each call inflates a new row.
        View rowView = inflater.inflate(R.layout.listview_adapter_addlock, parent, false);
        TextView tv_lock_type = (TextView) rowView.findViewById(R.id.tv_lock_type);
        tv_lock_type.setText(lockTypes.get(position));
        return rowView;
    }
}
