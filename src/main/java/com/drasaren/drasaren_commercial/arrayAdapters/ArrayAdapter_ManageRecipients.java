/*
 * Lists recipients by name and email with a checkbox each, keeping the selection in static lists
 * of Activity_manage_recipients. recipient_email backs the adapter's count, and recipient_name
 * must run parallel to it. recipient_checked_list is indexed by the same position and restores
 * each checkbox when its row is rebuilt. The selected email and name lists collect the recipients
 * currently checked.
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

import com.drasaren.drasaren_commercial.Activity_manage_recipients;
import com.drasaren.drasaren_commercial.R;

import java.util.ArrayList;

public class ArrayAdapter_ManageRecipients extends ArrayAdapter<String> {

    private final Context context;
    private final ArrayList<String> recipient_email;
    private final ArrayList<String> recipient_name;

    public ArrayAdapter_ManageRecipients(Context context, ArrayList<String> recipient_email, ArrayList<String> recipient_name) {
        super(context, R.layout.listview_adapter_manage_group_add_group, recipient_email);
        this.context = context;
        this.recipient_email = recipient_email;
        this.recipient_name = recipient_name;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        int[] clr = {Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call instead of reusing the passed-in view, so no earlier
        // listener carries over.
        rowView = inflater.inflate(R.layout.listview_adapter_manage_group_add_group, parent, false);

        //Changes background colour for alternate rows
        rowView.setBackgroundColor((clr[position % 2]));
        TextView username = rowView.findViewById(R.id.TextView_user);
        TextView emailaddress = rowView.findViewById(R.id.TextView_user_email);
        CheckBox cb_add = rowView.findViewById(R.id.cb_add);

        String lockuserstatus = recipient_name.get(position);
        emailaddress.setText(recipient_email.get(position));
        username.setText(lockuserstatus);

        cb_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Restored before the listener is attached, so this setChecked does not add the recipient
        // to the selected lists a second time.
        cb_add.setChecked(Activity_manage_recipients.recipient_checked_list.get(position));
        cb_add.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking appends the email and name; unchecking removes the first entry equal to
                // each value from its list.
                if (isChecked) {
                    Activity_manage_recipients.recipient_selected_email_list.add((recipient_email.get(position)));
                    Activity_manage_recipients.recipient_selected_name_list.add((recipient_name.get(position)));
                } else {
                    Activity_manage_recipients.recipient_selected_email_list.remove((recipient_email.get(position)));
                    Activity_manage_recipients.recipient_selected_name_list.remove((recipient_name.get(position)));
                }
                // Recorded by position so the checkbox comes back in the same state when the row
                // is rebuilt on scroll.
                Activity_manage_recipients.recipient_checked_list.set(position, isChecked);
            }
        });

        return rowView;
    }
}
