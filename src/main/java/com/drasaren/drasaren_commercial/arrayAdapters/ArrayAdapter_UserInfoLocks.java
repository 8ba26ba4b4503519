/*
 * Fills each row with two strings taken from the same index of two parallel lists and alternates
 * the row background by position parity. The first list is the one handed to the superclass, so it
 * sets the row count and the second list must be at least as long as the first.
 */
package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasaren.drasaren_commercial.R;

import java.util.ArrayList;

public class ArrayAdapter_UserInfoLocks extends ArrayAdapter<String> {
    private final Context context;
    private ArrayList<String> list_1 = new ArrayList<>();
    private ArrayList<String> list_2 = new ArrayList<>();

    public ArrayAdapter_UserInfoLocks(Context context, ArrayList<String> list_1, ArrayList<String> list_2) {
        super(context, R.layout.listview_adapter_user_info_locks, list_1);
        this.context = context;
        this.list_1 = list_1;
        this.list_2 = list_2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Built on each call; position % 2 picks the shade, so position 2 gets the first colour
        // and position 3 the second.
        int[] colors = new int[] {Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listview_adapter_user_info_locks, parent, false);

        rowView.setBackgroundColor(colors[position % 2]);

        TextView text_info1 = rowView.findViewById(R.id.info1);
        TextView text_info2 = rowView.findViewById(R.id.info2);

        text_info1.setText(list_1.get(position));
        text_info2.setText(list_2.get(position));

        return rowView;
    }
}
