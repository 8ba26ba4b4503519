/*
 * Supplies list rows for a list of user name strings: the constructor copies the list into an
 * array, and getView inflates one row per position, shades it by position parity and shows that
 * position's string.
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

import java.util.List;

public class ArrayAdapter_ManageUser extends ArrayAdapter<String> {
    private final Context context;
    private List<String> data;

    /**
     * Two row backgrounds picked by position modulo the array length, so rows alternate; position
     * 5 gives 5 % 2 = 1, the second colour.
     */
    private int[] colors = new int[] {Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};
    private String[] mStringArray;

    public ArrayAdapter_ManageUser(Context context, List<String> data) {
        super(context, R.layout.listview_adapter_manageuser, data);
        this.context = context;
        this.data = data;
        this.mStringArray = new String[data.size()];

        // toArray fills the presized array and returns it; rows read from this array, so they show
        // the list as it stood at construction.
        this.mStringArray = this.data.toArray(this.mStringArray);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused.
        View rowView = inflater.inflate(R.layout.listview_adapter_manageuser, parent, false);
        // Alternate row background colours
        int colorPos = position % colors.length;
        rowView.setBackgroundColor(colors[colorPos]);

        TextView listViewItemText = rowView.findViewById(R.id.TextView_username);
        listViewItemText.setText(mStringArray[position]);

        return rowView;
    }
}
