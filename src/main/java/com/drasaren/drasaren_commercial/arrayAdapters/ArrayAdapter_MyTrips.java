/*
 * Builds one row per trip from four parallel lists: the constructor copies each list into an
 * array, and getView reads the same index from all of them to fill the trip id, type, live status,
 * validation text and a one-based row number. The row count comes from the trip id list handed to
 * the superclass, so the other three lists need at least as many entries.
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
import java.util.List;

public class ArrayAdapter_MyTrips extends ArrayAdapter<String> {
    private Context context;
    private List<String> data_tripId;
    private ArrayList<String> data_tripType;
    private ArrayList<Boolean> data_tripValidation;
    private ArrayList<String> data_tripLiveStatus;

    private int[] colors = new int[] {Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};
    private String[] mStringArray_tripId;
    private String[] mStringArray_tripType;

    private String[] mStringArray_liveStatus;

    private Boolean[] mBooleanArray_tripValidation;

    public ArrayAdapter_MyTrips(Context context, List<String> data_tripId, List<String> data_tripType, List<String> data_tripLiveStatus, List<Boolean> data_tripValidation) {
        super(context, R.layout.listview_adapter_mytrip, data_tripId);
        this.context = context;
        this.data_tripId = data_tripId;

        this.mStringArray_liveStatus = new String[data_tripLiveStatus.size()];

        this.mStringArray_tripId = new String[data_tripId.size()];
        this.mStringArray_tripType = new String[data_tripType.size()];
        this.mBooleanArray_tripValidation = new Boolean[data_tripValidation.size()];

        // Each list goes into an array of its own size; toArray fills that array and returns it,
        // so rows show the contents the lists had at construction.
        this.mStringArray_tripId = this.data_tripId.toArray(this.mStringArray_tripId);
        this.mStringArray_tripType = data_tripType.toArray(this.mStringArray_tripType);
        this.mStringArray_liveStatus = data_tripLiveStatus.toArray(this.mStringArray_liveStatus);
        this.mBooleanArray_tripValidation = data_tripValidation.toArray(this.mBooleanArray_tripValidation);
    }

    private int position;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.position = position;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated per call and convertView is ignored, so no earlier row's text
        // carries over.
        View rowView = inflater.inflate(R.layout.listview_adapter_mytrip, parent, false);
        // Alternate row background colours
        int colorPos = position % colors.length;
        // Even positions get the first colour and odd ones the second, e.g. position 4 gives 4 % 2
        // = 0.
        rowView.setBackgroundColor(colors[colorPos]);

        TextView listViewItemText_tripId = rowView.findViewById(R.id.tv_tripId);
        TextView listViewItemText_tripType = rowView.findViewById(R.id.tv_tripType);
        TextView listViewItemText_liveStatus = rowView.findViewById(R.id.tv_liveStatus);
        TextView listViewItemText_tripValidity = rowView.findViewById(R.id.tv_tripValidation);
        TextView index_no = rowView.findViewById(R.id.list_index);

        // Displayed numbering starts at 1, so position 0 shows "1".
        index_no.setText(String.valueOf(position + 1));
        listViewItemText_tripId.setText(String.format("%s%s", "Trip Id: ", mStringArray_tripId[position]));
        listViewItemText_liveStatus.setText(String.format("Live Status: %s", mStringArray_liveStatus[position]));
        listViewItemText_tripType.setText(String.format("%s%s", "Trip type: ", mStringArray_tripType[position]));
        // The Boolean is unboxed here, so every validation entry must be non-null; true shows
        // "Valid" and false "Not Valid".
        listViewItemText_tripValidity.setText(String.format("Validation: %s", mBooleanArray_tripValidation[position] ? "Valid" : "Not Valid"));

        return rowView;
    }
}
