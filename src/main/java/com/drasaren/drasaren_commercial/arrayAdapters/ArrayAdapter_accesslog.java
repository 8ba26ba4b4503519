package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasaren.drasaren_commercial.R;

import java.util.List;

/**
 * One row per lock in the access-log lock list, from parallel serial, model and name lists. The
 * serials set the row count; a row shows the lock's name and serial. Clicks are handled by the
 * activity.
 */
public class ArrayAdapter_accesslog extends ArrayAdapter<String> {

    private final Context context;
    private final List<String> lockSerials, lockNames;

    public ArrayAdapter_accesslog(Context context, List<String> lockSerials, List<String> lockModels, List<String> lockNames) {
        super(context, R.layout.listview_adapter_accesslog, lockSerials);
        this.context = context;
        this.lockSerials = lockSerials;
        this.lockNames = lockNames;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] colors = {Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listview_adapter_accesslog, parent, false);
        rowView.setBackgroundColor(colors[position % 2]);

        TextView tv_lockName = rowView.findViewById(R.id.tv_lockName);
        TextView tv_serial = rowView.findViewById(R.id.tv_serial);
        tv_lockName.setText(lockNames.get(position));
        tv_serial.setText(lockSerials.get(position));
        return rowView;
    }
}
