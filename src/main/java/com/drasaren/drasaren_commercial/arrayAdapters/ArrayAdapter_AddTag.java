/*
 * Builds one list row per tag from three parallel lists read at the same position: the name from
 * data, an id from data_id and an origin from data_origin. Rows are numbered from one and striped
 * by position. A tag whose origin is cloud gets a fixed highlight color instead of the stripe.
 */
package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasaren.drasaren_commercial.R;

import java.util.List;

public class ArrayAdapter_AddTag extends ArrayAdapter<String> {
    private final Context context;

    private SparseBooleanArray mSelectedItemsIds;
    public List<String> data;
    private List<String> data_id;
    private List<String> data_origin;


        public ArrayAdapter_AddTag(Context context, List<String> data, List<String> data_id, List<String> data_origin) {
        super(context, R.layout.fragment_manage_tags, data);
        this.context=context;
        this.data=data;
        this.data_id=data_id;
        this.data_origin=data_origin;
        }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final int colorResourcesTag[] = {Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};
            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.listview_adapter_managetag, parent, false);
            // Position parity picks the stripe: even positions take the first color in
            // colorResourcesTag, and odd positions take the second.
            int clrPos = position % 2;
            // Numbering is one-based: position 0 shows 1, and the label built from the tag string,
            // a space, 1 and a colon.
            String displayStr = String.valueOf(position + 1);
            String displayChar = context.getString(R.string.tag) + " " + String.valueOf(position + 1) + ": ";
            rowView.setBackgroundColor(colorResourcesTag[clrPos]);

            TextView tag_name = (TextView) rowView.findViewById(R.id.textView_tagname_new);
            TextView tag_uid = (TextView) rowView.findViewById(R.id.textView_tag_uid);
            TextView tv_tag_from_list = (TextView) rowView.findViewById(R.id.textView_tag_index1);
            TextView tv_tag_index = (TextView) rowView.findViewById(R.id.textView_tag_index);
            tv_tag_from_list.setText(displayStr);
            tv_tag_index.setText(displayChar);
            tag_name.setText(data.get(position));
            tag_uid.setText(data_id.get(position));
            // The row count follows data, so data_id and data_origin need at least as many
            // entries. equals is called on the origin, so a null entry throws. The cloud color
            // replaces the stripe set above.
            if(data_origin.get(position).equals("cloud")){
                tag_uid.setText(data_id.get(position));
                rowView.setBackgroundColor(Color.parseColor("#C9E1FC"));
            }
            return rowView;
        }


}
