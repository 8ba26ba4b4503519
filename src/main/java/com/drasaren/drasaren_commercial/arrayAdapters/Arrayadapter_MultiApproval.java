/*
 * Builds one list row for each access-share request from several parallel lists. The constructor
 * turns every list into an array, and getView reads all of them at the same position. From the
 * remarks text and the approval flag it picks the row's texts, colors and switch state, then
 * formats the stored second timestamps as dates. Taps on the edit area and toggles of the switch
 * go to the listener given through setRowListener, along with the row position. Every list must be
 * at least as long as the email list, because the superclass receives that list and its size sets
 * the row count.
 */
package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.drasaren.drasaren_commercial.ItemRowListener;
import com.drasaren.drasaren_commercial.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class Arrayadapter_MultiApproval extends ArrayAdapter<String>  {
    private final Context context;
    /**
     * This is the same list given to the superclass, so its size sets how many rows are requested
     * and how far position goes.
     */
    private List<String> data_email;
    /**
     * The arrays are all indexed by row position, so entry i of each array describes the same
     * request.
     */
    private String mStringArray_email[], mStringArray_lockName[], mStringArray_shareMode[];
    private String mStringArray_startTime[], mStringArray_endTime[];
    private Boolean mBooleanArray_approvalSatus[];
    private String mStringArray_fromEmail[],mStringArray_lockSerial[], mStringArray_remarks[];

    private ItemRowListener rowListener;
    /**
     * This field is overwritten on each getView call and then holds only the position of the row
     * built last.
     */
    private int position;

    public void setRowListener(ItemRowListener rowListener) {
        this.rowListener = rowListener;
    }

    public Arrayadapter_MultiApproval(Context context, List<String> lockname, List<String> lockserial, List<String> email, List<String> fromEmail, List<String> start_time, List<String> end_time, List<Boolean> approvalSatus, List<String> remarks) {
        super(context, R.layout.listview_arrayadapter_multi_approval, email);
        this.context = context;
        this.data_email = email;
        this.mStringArray_email = new String[email.size()];
        this.mStringArray_lockName = new String[lockname.size()];
        this.mStringArray_startTime = new String[start_time.size()];
        this.mStringArray_endTime = new String[end_time.size()];
        this.mBooleanArray_approvalSatus = new Boolean[approvalSatus.size()];
        this.mStringArray_fromEmail = new String[fromEmail.size()];
        this.mStringArray_lockSerial = new String[lockserial.size()];
        this.mStringArray_remarks = new String[remarks.size()];

        // toArray fills each presized array when it fits and returns it, keeping the list order so
        // the arrays line up index for index.
        this.mStringArray_email = email.toArray(this.mStringArray_email);
        this.mStringArray_lockName = lockname.toArray(this.mStringArray_lockName);
        this.mStringArray_startTime = start_time.toArray(this.mStringArray_startTime);
        this.mStringArray_endTime = end_time.toArray(this.mStringArray_endTime);
        this.mBooleanArray_approvalSatus = approvalSatus.toArray(this.mBooleanArray_approvalSatus);
        this.mStringArray_lockSerial = lockserial.toArray(this.mStringArray_lockSerial);
        this.mStringArray_fromEmail = fromEmail.toArray(this.mStringArray_fromEmail);
        this.mStringArray_remarks = remarks.toArray(this.mStringArray_remarks);

    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        this.position = position;
        // Rows alternate by parity: row 0 is white, row 1 is tinted, row 2 is white again.
        int colors[] = {Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};

        LayoutInflater inflaterNew = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call instead of reusing the passed-in view, so no checked
        // state or listener carries over from another row.
        View rowView = inflaterNew.inflate(R.layout.listview_arrayadapter_multi_approval, parent, false);
        rowView.setBackgroundColor(colors[position % 2]);

        final TextView textView_email = (TextView) rowView.findViewById(R.id.email_id);
        TextView textView_Start_Time = (TextView) rowView.findViewById(R.id.start_time);
        TextView textView_End_Time = (TextView) rowView.findViewById(R.id.End_time);
        TextView textView_Name = (TextView) rowView.findViewById(R.id.lock_status);
        TextView textView_lockName = (TextView) rowView.findViewById(R.id.lock_name);
        TextView textView_fromEmail = (TextView) rowView.findViewById(R.id.tv_sharedFrom_email);
        TextView textView_lockSerial = (TextView) rowView.findViewById(R.id.lock_serial);
        TextView textView_shareAccess = (TextView) rowView.findViewById(R.id.tv_allowAccess);

        TextView textView_approvalStatus = (TextView) rowView.findViewById(R.id.tv_approvalStatus);
        TextView textView_remark = (TextView) rowView.findViewById(R.id.tv_remark);
        LinearLayout llEditAccess = (LinearLayout) rowView.findViewById(R.id.ll_edit_access);
        Switch switch_allowAccess = (Switch) rowView.findViewById(R.id.Switch_allowAccess);


        // "NIL" remarks: no remark to show, request is either approved or still pending
        if (this.mStringArray_remarks[position].contains("NIL")) {
            textView_remark.setVisibility(View.INVISIBLE);
            // On this path the flag is unboxed directly, so it must not be null here; unlike the
            // other branch, a false flag only shows the pending text and leaves the switch
            // unchecked.
            if (this.mBooleanArray_approvalSatus[position]) {
                switch_allowAccess.setChecked(true);
                textView_shareAccess.setTextColor(context.getResources().getColor(R.color.green_1));
                textView_approvalStatus.setTextColor(context.getResources().getColor(R.color.green_1));
                textView_approvalStatus.setText(R.string.allow_approval);
                textView_remark.setVisibility(View.INVISIBLE);
            } else {
                textView_approvalStatus.setText(R.string.pending_approval);
            }
        } else {
            // Any remark without NIL in it is shown after the remarks label, for example a stored
            // remark "late" appears as the label, " : " and "late".
            textView_remark.setText(context.getString(R.string.remarks) + " : " + this.mStringArray_remarks[position]);
            textView_remark.setVisibility(View.VISIBLE);

            Boolean mShareAccess = this.mBooleanArray_approvalSatus[position];
            // A null flag skips this block, so the status texts and switch keep whatever the
            // layout inflates with.
            if (mShareAccess != null) {
                String mShareMode = null;
                if (mShareAccess == true) {
                    mShareMode = context.getString(R.string.allowed);
                    textView_Name.setTextColor(context.getResources().getColor(R.color.green_1));
                    switch_allowAccess.setChecked(true);
                    textView_shareAccess.setTextColor(context.getResources().getColor(R.color.green_1));
                    textView_approvalStatus.setTextColor(context.getResources().getColor(R.color.green_1));
                    textView_approvalStatus.setText(R.string.allow_approval);
                } else {
                    // 0xffff0000 is opaque red in ARGB, used for both the blocked status and the
                    // denial texts.
                    textView_Name.setTextColor(0xffff0000);
                    mShareMode = context.getString(R.string.blocked);
                    switch_allowAccess.setChecked(false);
                    textView_shareAccess.setTextColor(0xffff0000);
                    textView_approvalStatus.setTextColor(0xffff0000);
                    textView_approvalStatus.setText(R.string.deny_approval);
                }
                textView_Name.setText(mShareMode);
            }
        }

        // A null field leaves that text view with its layout default rather than clearing it.
        String baui = this.mStringArray_email[position];
        if (baui != null) {
            textView_email.setText(baui);
        }
        String mLockName = this.mStringArray_lockName[position];
        if (mLockName != null) {
            textView_lockName.setText(mLockName);
        }
        String mfromEmail = this.mStringArray_fromEmail[position];
        if (mfromEmail != null) {
            textView_fromEmail.setText(mfromEmail);
        }
        String mlockSerial = this.mStringArray_lockSerial[position];
        if (mlockSerial != null) {
            textView_lockSerial.setText(mlockSerial);
        }

        String ROW_COLUMN_START_TIME = this.mStringArray_startTime[position];
        if (ROW_COLUMN_START_TIME != null) {
            // The start time is stored as a decimal string of seconds; parseLong throws
            // NumberFormatException on any non-numeric text.
            long sT = Long.parseLong(ROW_COLUMN_START_TIME);
            // Zero start means unlimited access, so the end time view is removed from the layout
            // entirely.
            if (sT == 0) {
                textView_Start_Time.setText(R.string.permanent_access);
                textView_End_Time.setVisibility(View.GONE);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy hh:mm a");
                // The seconds are multiplied by 1000 because SimpleDateFormat takes milliseconds,
                // for example 1700000000 becomes 1700000000000.
                String currentDateandTime = sdf.format(sT * 1000);
                textView_Start_Time.setText(context.getString(R.string.start_time) + " : " +currentDateandTime);
            }
        }

        String ROW_COLUMN_END_TIME = this.mStringArray_endTime[position];
        if (ROW_COLUMN_END_TIME != null) {
            long eT = Long.parseLong(ROW_COLUMN_END_TIME);
            // A zero end time gives empty text; when the start was also zero the view is already
            // GONE, so nothing shows.
            if (eT != 0) {
                SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd yyyy hh:mm a");
                String currentDateandTime2 = sdf2.format(eT * 1000);
                textView_End_Time.setText(context.getString(R.string.end_time) + " : " +currentDateandTime2);
            } else {
                textView_End_Time.setText("");
            }
        }

        llEditAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position used here is the getView parameter, which shadows the field, so
                // each row reports its own index and not the last one built.
                rowListener.onItemEditAccess(position);
            }
        });
        // Attached after the initial setChecked above, so only a user's toggle reports allow or
        // deny for this row.
        switch_allowAccess.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The listener gets null as its first argument and the new checked state passed
                // twice, along with this row's index.
                rowListener.onItemChangeAccess(null, isChecked, position, isChecked);
            }
        });
              // The returned row already has its listeners attached, so the adapter needs no
              // further setup per row.
              return rowView;
    }
}
