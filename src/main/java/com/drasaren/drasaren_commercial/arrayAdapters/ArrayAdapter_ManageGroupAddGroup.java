/*
 * Shows one row per recipient with a name, an email and a checkbox, and keeps the selection in
 * static lists on Activity_ManageGroupAddGroup. Each bind restores the checkbox from
 * recipient_checked_list. Each toggle adds or removes that email in recipient_selected_email_list,
 * stores the flag, and sets the opacity of btn_add_group. The name and email lists run in
 * parallel, and the checked list needs an entry for every position.
 */
package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drasaren.drasaren_commercial.Activity_ManageGroupAddGroup;
import com.drasaren.drasaren_commercial.R;

import java.util.ArrayList;

public class ArrayAdapter_ManageGroupAddGroup extends ArrayAdapter<String>
{
    private final Context context;
    private ArrayList<String> recipient_name = new ArrayList<>();
    private ArrayList<String> recipient_email;

    public ArrayAdapter_ManageGroupAddGroup(Context context, ArrayList<String> name, ArrayList<String> email)
    {
        // The email list is the base adapter data, so its size sets the row count.
        super(context, R.layout.listview_adapter_manage_group_add_group, email);
        this.context = context;
        this.recipient_name = name;
        this.recipient_email = email;
    }
    boolean bypass_dialog = false;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.listview_adapter_manage_group_add_group, parent, false);

        int[] colorPair1 = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};

        rowView.setBackgroundColor(colorPair1[position % colorPair1.length]);

        TextView name = (TextView) rowView.findViewById(R.id.TextView_user);
        TextView email = (TextView) rowView.findViewById(R.id.TextView_user_email);
        CheckBox add = (CheckBox) rowView.findViewById(R.id.cb_add);

        String user_name = recipient_name.get(position);
        String user_email = recipient_email.get(position);

        name.setText(user_name);
        email.setText(user_email);

        // The saved state is applied before the listener is attached, so restoring a checked row
        // does not add its email a second time.
        add.setChecked(Activity_ManageGroupAddGroup.recipient_checked_list.get(position));

        add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    Activity_ManageGroupAddGroup.recipient_selected_email_list.add(recipient_email.get(position));
                }
                else {
                    // Removes by value, dropping the first entry equal to this row's email.
                    Activity_ManageGroupAddGroup.recipient_selected_email_list.remove(recipient_email.get(position));
                }
                Activity_ManageGroupAddGroup.recipient_checked_list.set(position, b);

                // The button turns fully opaque only when two or more emails are selected; with
                // zero or one it is set to 40% alpha.
                if(Activity_ManageGroupAddGroup.recipient_selected_email_list.size() > 1) {
                    Activity_ManageGroupAddGroup.btn_add_group.setAlpha(1.0f);
                }
                else {
                    Activity_ManageGroupAddGroup.btn_add_group.setAlpha(0.4f);
                }
            }
        });


        return rowView;
    }
}
