/*
 * Shows one row per group member, with the member's name and email read from a Firebase snapshot
 * and alternating background colours. The row count comes from the id list passed to the base
 * adapter, but the text comes from the member list at the same position, so the two lists must
 * line up. Each call inflates a fresh row rather than reusing convertView.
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
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

public class ArrayAdapter_ManageGroupInfo extends ArrayAdapter<String> {
    private final Context context;
    private ArrayList<String> group_id = new ArrayList<>();
    private ArrayList<DataSnapshot> group_member;
    boolean bypass_dialog = false;

    /**
     * The base adapter takes group_id, so getCount follows its size; group_member is kept by
     * reference and indexed by the same positions.
     */
    public ArrayAdapter_ManageGroupInfo(Context context, ArrayList<DataSnapshot> group_member, ArrayList<String> group_id) {
        super(context, R.layout.listview_adapter_manage_group_info_member, group_id);
        this.context = context;
        this.group_member = group_member;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listview_adapter_manage_group_info_member, parent, false);

        int[] colors = {Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};
        // Even positions get the first colour and odd positions get the second, so position 3
        // gives index 1.
        rowView.setBackgroundColor(colors[position % 2]);

        TextView tv_user = rowView.findViewById(R.id.TextView_user);
        TextView tv_user_email = rowView.findViewById(R.id.TextView_user_email);

        // A missing memberName or memberEmail child yields a null value, so the row shows the
        // app's null_text string in its place.
        String user_name = group_member.get(position).child("memberName").getValue() != null ? group_member.get(position).child("memberName").getValue().toString() : context.getString(R.string.null_text);
        String user_email = group_member.get(position).child("memberEmail").getValue() != null ? group_member.get(position).child("memberEmail").getValue().toString() : context.getString(R.string.null_text);
        tv_user.setText(user_name);
        tv_user_email.setText(user_email);

        return rowView;
    }
}
