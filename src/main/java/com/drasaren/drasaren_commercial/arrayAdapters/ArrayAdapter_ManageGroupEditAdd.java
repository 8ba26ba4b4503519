/*
 * Lists contacts that can be added to the group being edited, reading friendName and friendEmail
 * from each snapshot with null_text as the fallback. Checking a row adds its snapshot to
 * Activity_ManageGroupEdit.add_selection and stores the flag in recipient_checked_filtered at that
 * position. It also sets the btn_add view inside the static dialog_add to full opacity while
 * anything is selected. The recipient snapshots, the uid list and recipient_checked_filtered must
 * line up by position.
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

import com.drasaren.drasaren_commercial.Activity_ManageGroupEdit;
import com.drasaren.drasaren_commercial.R;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

public class ArrayAdapter_ManageGroupEditAdd extends ArrayAdapter<String>
{
    private final Context context;
    private ArrayList<String> recipient_uid = new ArrayList<>();
    private ArrayList<DataSnapshot> recipients;

    public ArrayAdapter_ManageGroupEditAdd(Context context, ArrayList<DataSnapshot> recip, ArrayList<String> uid)
    {
        // The uid list is the base adapter data, so its size sets the row count.
        super(context, R.layout.listview_adapter_manage_group_edit_add_member, uid);
        this.context = context;
        this.recipients = recip;
        this.recipient_uid = uid;
    }
    boolean bypass_dialog = false;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.listview_adapter_manage_group_edit_add_member, parent, false);

        int[] colorPair1 = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};

        rowView.setBackgroundColor(colorPair1[position % colorPair1.length]);

        TextView name = (TextView) rowView.findViewById(R.id.TextView_user);
        TextView email = (TextView) rowView.findViewById(R.id.TextView_user_email);
        final CheckBox add = (CheckBox) rowView.findViewById(R.id.cb_add);

        String user_name = recipients.get(position).child("friendName").getValue() != null ? recipients.get(position).child("friendName").getValue().toString() : context.getString(R.string.null_text);
        String user_email = recipients.get(position).child("friendEmail").getValue() != null ? recipients.get(position).child("friendEmail").getValue().toString() : context.getString(R.string.null_text);

        name.setText(user_name);
        email.setText(user_email);

        // The state comes from the filtered flag list, which must stay in step with the recipients
        // shown here. It is set before the listener is attached, so restoring it makes no
        // selection change.
        add.setChecked(Activity_ManageGroupEdit.recipient_checked_filtered.get(position));

        add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    Activity_ManageGroupEdit.add_selection.add(recipients.get(position));
                }
                else {
                    // Removes this position's snapshot object, the same one added when the row was
                    // checked.
                    Activity_ManageGroupEdit.add_selection.remove(recipients.get(position));
                }
                Activity_ManageGroupEdit.recipient_checked_filtered.set(position, b);

                if(Activity_ManageGroupEdit.add_selection.size() > 0) {
                    // btn_add is looked up in dialog_add on every toggle, so that dialog must
                    // exist before any row is checked. One selection is enough for full opacity,
                    // and none sets it back to 40%.
                    Activity_ManageGroupEdit.dialog_add.findViewById(R.id.btn_add).setAlpha(1.0f);
                }
                else {
                    Activity_ManageGroupEdit.dialog_add.findViewById(R.id.btn_add).setAlpha(0.4f);
                }

            }
        });


        return rowView;
    }

}
