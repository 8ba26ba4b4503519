/*
 * Shows each email about to be added as a member, with a label saying whether it is registered and
 * an admin switch. Row count follows the email list; the registered flags come from a second list
 * read by the same position. The switch state is read from and written back to the static
 * Activity_UserManagementAdd.list_member_email_admin at the row's position, so that list must be
 * at least as long as the email list.
 */
package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.drasaren.drasaren_commercial.Activity_UserManagementAdd;
import com.drasaren.drasaren_commercial.R;

import java.util.ArrayList;

public class ArrayAdapter_UserManagementAdd extends ArrayAdapter<String> {

    private final Context context;

    private ArrayList<String> member_email_list = new ArrayList<String>();
    private ArrayList<Boolean> member_email_exists_list = new ArrayList<Boolean>();
    private ArrayList<Boolean> member_email_admin_list = new ArrayList<Boolean>();

    /**
     * Both lists are kept by reference, so changes the caller makes appear the next time rows are
     * built.
     */
    public ArrayAdapter_UserManagementAdd(Context context, ArrayList<String> member_email_list, ArrayList<Boolean> member_email_exists_list) {
        super(context, R.layout.listview_adapter_user_management_add, member_email_list);
        this.context = context;
        this.member_email_list = member_email_list;
        this.member_email_exists_list = member_email_exists_list;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call, so no colour or listener from an earlier row
        // carries over.
        View rowView = layoutInflater.inflate(R.layout.listview_adapter_user_management_add, parent, false);

        //alternate row background colours
        int[] rowColors = {Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};
        rowView.setBackgroundColor(rowColors[position % 2]);

        TextView tv_member_email = (TextView) rowView.findViewById(R.id.member_email);
        TextView tv_member_exists = (TextView) rowView.findViewById(R.id.member_exists);

        Switch sw_admin = (Switch) rowView.findViewById(R.id.switch_admin);

        tv_member_email.setText(member_email_list.get(position));

        tv_member_exists.setText(member_email_exists_list.get(position) ? context.getString(R.string.this_email_is_registered) : context.getString(R.string.this_email_is_not_registered));
        // Only unregistered emails get red text; registered ones keep the layout's colour.
        if (!member_email_exists_list.get(position)){
            tv_member_exists.setTextColor(context.getColor(R.color.blossomred));
        }

        // The switch is set before its listener is attached, so restoring the saved state does not
        // write it back again.
        sw_admin.setChecked(Activity_UserManagementAdd.list_member_email_admin.get(position));

        sw_admin.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Each toggle goes straight into the static list, so the choice survives the row
                // being rebuilt when it scrolls back into view.
                Activity_UserManagementAdd.list_member_email_admin.set(position, isChecked);

            }

        });

        return rowView;

    }



}
