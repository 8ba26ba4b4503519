/*
 * Lists a group's members for removal, reading name, email and uid from each member snapshot and
 * falling back to the null_text string when a child is missing. Checking a row adds that snapshot
 * to Activity_ManageGroupEdit.delete_selection and records the flag in delete_checked at the same
 * position. It also sets btn_delete to full opacity while at least one member is selected. The
 * member list and the id list must line up by position, and delete_checked needs an entry for each
 * row.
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
import com.drasaren.drasaren_commercial.Firebase_DB_management;
import com.drasaren.drasaren_commercial.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

public class ArrayAdapter_ManageGroupEdit extends ArrayAdapter<String>
{
    private final Context context;
    private ArrayList<String> group_id = new ArrayList<>();
    private ArrayList<DataSnapshot> group_member;

    public ArrayAdapter_ManageGroupEdit(Context context, ArrayList<DataSnapshot> member, ArrayList<String> id)
    {
        // The id list is the base adapter data and so decides how many rows are shown.
        super(context, R.layout.listview_adapter_manage_group_edit_member, id);
        this.context = context;
        this.group_member = member;
        this.group_id = id;
    }
    boolean bypass_dialog = false;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.listview_adapter_manage_group_edit_member, parent, false);

        int[] colorPair1 = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};

        rowView.setBackgroundColor(colorPair1[position % colorPair1.length]);

        TextView name = (TextView) rowView.findViewById(R.id.TextView_user);
        TextView email = (TextView) rowView.findViewById(R.id.TextView_user_email);
        final CheckBox add = (CheckBox) rowView.findViewById(R.id.cb_delete);


        String user_name = group_member.get(position).child("memberName").getValue() != null ? group_member.get(position).child("memberName").getValue().toString() : context.getString(R.string.null_text);
        String user_email = group_member.get(position).child("memberEmail").getValue() != null ? group_member.get(position).child("memberEmail").getValue().toString() : context.getString(R.string.null_text);
        // A missing memberUID becomes the null_text string, which is then compared with the super
        // admin and current user ids below.
        String uid = group_member.get(position).child("memberUID").getValue() != null ? group_member.get(position).child("memberUID").getValue().toString() : context.getString(R.string.null_text);

        name.setText(user_name);
        email.setText(user_email);

        // The super admin and the current user cannot be removed from the group
        if(uid.equals(Firebase_DB_management.userInfo.getSuperAdminUID()) || uid.equals(FirebaseAuth.getInstance().getUid())) {
            // Hiding the checkbox leaves its stored flag in place; the saved state is still
            // applied on the next line.
            add.setVisibility(View.GONE);
        }

        // The saved state is set before the listener is attached, so restoring it changes neither
        // delete_selection nor the button.
        add.setChecked(Activity_ManageGroupEdit.delete_checked.get(position));

        add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    Activity_ManageGroupEdit.delete_selection.add(group_member.get(position));
                }
                else {
                    // Removes the snapshot object stored for this position, the same one added
                    // when the row was checked.
                    Activity_ManageGroupEdit.delete_selection.remove(group_member.get(position));
                }
                Activity_ManageGroupEdit.delete_checked.set(position, b);

                // Unlike the add-group screen, a single selection is enough to brighten
                // btn_delete; with none it is set back to 40% alpha.
                if(Activity_ManageGroupEdit.delete_selection.size() > 0) {
                    Activity_ManageGroupEdit.btn_delete.setAlpha(1.0f);
                }
                else {
                    Activity_ManageGroupEdit.btn_delete.setAlpha(0.4f);
                }

            }
        });


        return rowView;
    }

}
