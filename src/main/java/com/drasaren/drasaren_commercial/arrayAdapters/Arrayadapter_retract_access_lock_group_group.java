/*
 * Builds one list row per access grant from parallel arrays and lets the user switch a grant
 * between allowed and blocked, writing the change straight to the Firebase Realtime Database
 * through each row's DataSnapshot reference. The constructor copies the input lists into arrays
 * that getView reads at the same position, so all lists must match the email list in length and
 * order. A toggle checks connectivity first. When online it updates the label, the stored status
 * and the node's allowAccess child. When offline it flips the switch back and shows a
 * not-connected toast.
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

import com.drasaren.drasaren_commercial.MainActivity;
import com.drasaren.drasaren_commercial.R;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.firebase.database.DataSnapshot;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Arrayadapter_retract_access_lock_group_group extends ArrayAdapter<String> {

    private final Context context;

    private List<String> data_email;

    private String[] mStringArray_email;
    private String[] mStringArray_lockName;
    private Long[] mLongArray_startTime;
    private Long[] mLongArray_endTime;
    private Boolean[] mBooleanArray_lockStatus;
    private String[] mStringArray_shareMode;
    private DataSnapshot[] mDataSnapshotArray_snap;


    private int position;




    public Arrayadapter_retract_access_lock_group_group(Context context,
                                                        List<String> data_lockName
                                                        , List<String> data_email
                                                        , List<String> data_shareMode
                                                        , List<Long> data_startTime
                                                        , List<Long> data_endTime
                                                        , List<Boolean> data_lockstatus
                                                        , List<DataSnapshot> data_snap
    ) {
        // The row count comes from data_email; each other list needs at least as many entries or
        // getView reads past the end of a shorter array.
        super(context, R.layout.listview_arrayadapter_retract_access_lock_group, data_email);

        this.context = context;

        mStringArray_lockName = new String[data_lockName.size()];
        mStringArray_email = new String[data_email.size()];
        mLongArray_startTime = new Long[data_startTime.size()];
        mLongArray_endTime = new Long[data_endTime.size()];
        mBooleanArray_lockStatus = new Boolean[data_lockstatus.size()];
        mStringArray_shareMode = new String[data_shareMode.size()];
        mDataSnapshotArray_snap = new DataSnapshot[data_snap.size()];


        // The arrays hold the lists' elements as they were at construction; later list edits are
        // not seen by the rows.
        mStringArray_email = data_email.toArray(mStringArray_email);
        mStringArray_lockName = data_lockName.toArray(mStringArray_lockName);
        mLongArray_startTime = data_startTime.toArray(mLongArray_startTime);
        mLongArray_endTime = data_endTime.toArray(mLongArray_endTime);
        mBooleanArray_lockStatus = data_lockstatus.toArray(mBooleanArray_lockStatus);
        mStringArray_shareMode = data_shareMode.toArray(mStringArray_shareMode);
        mDataSnapshotArray_snap = data_snap.toArray(mDataSnapshotArray_snap);


    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        this.position = position;


        int rowColors[] = new int[2];
        rowColors[0] = Color.parseColor("#FFFFFF");
        rowColors[1] = Color.parseColor("#fff5e6");




        // setup the top level view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so no earlier row's state or listener carries
        // over.
        View rowView = inflater.inflate(R.layout.listview_arrayadapter_retract_access_lock_group, parent, false);
        // position % 2 alternates white and tinted rows; expired rows are later repainted grey.
        rowView.setBackgroundColor(rowColors[position % 2]);

        final TextView email_id_view = (TextView) rowView.findViewById(R.id.email_id);
        TextView start_time_view = (TextView) rowView.findViewById(R.id.start_time);
        TextView End_time_view = (TextView) rowView.findViewById(R.id.End_time);
        final TextView text_lock_status = (TextView) rowView.findViewById(R.id.lock_status);
        TextView lock_name_view = (TextView) rowView.findViewById(R.id.lock_name);
        TextView tv_shareMode = (TextView) rowView.findViewById(R.id.tv_shareMode);


        final Switch sw_allowAccess = (Switch) rowView.findViewById(R.id.Switch_allowAccess);


        //======================= assign data ======================
        //---- email_id_view ----
        String email_id = mStringArray_email[position];
        if (email_id != null) email_id_view.setText(email_id);

        //---- lock_name_view ----
        String lock_name = mStringArray_lockName[position];
        if (lock_name != null) lock_name_view.setText(lock_name);

        //---- shareMode ----
        if(mStringArray_shareMode[position].contains("MULTI-OTA")) {
            tv_shareMode.setText(R.string.multi_approval_access_one_time);
        } else if (mStringArray_shareMode[position].contains("MULTI")) {
            tv_shareMode.setText(R.string.multi_approval_access);
        } else if (mStringArray_shareMode[position].contains("NORMAL-RECURR")) {
            tv_shareMode.setText(R.string.recurring_timed_access);
        } else {
            tv_shareMode.setText(R.string.normal_grant_access);
        }


        Long startTimeStr = mLongArray_startTime[position];


        if (startTimeStr != null) {
            // Times are already numeric seconds here, so nothing is parsed, and unboxing happens
            // only after the null check.
            long startTimeInLong = startTimeStr; // in second

            // Zero means permanent access, so the end time view is hidden rather than filled.
            if (startTimeInLong != 0) {

                //---- start_time_view ----
                SimpleDateFormat sdf_Date = new SimpleDateFormat("MMM dd yyyy hh:mm a");
                // Date takes milliseconds, so 1500 seconds becomes 1500000 ms.
                Date netDate = (new Date(startTimeInLong * 1000));
                String dateString = sdf_Date.format(netDate);

                String language = Locale.getDefault().getLanguage();

                // A Japanese locale swaps in a 24-hour pattern that also shows seconds.
                if (language.equals("ja")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日   HH時mm分ss秒");
                    Date netDate2 = (new Date(startTimeInLong * 1000));
                    dateString = sdf.format(netDate2);
                }

                start_time_view.setText(context.getString(R.string.start_time) + " : " + dateString);


            } else {
                start_time_view.setText(R.string.permanent_access);
                End_time_view.setVisibility(View.GONE);
            }

        }

        Long endTimeStr = mLongArray_endTime[position];

        if (endTimeStr != null) {
            long endTimeLong = endTimeStr; // in second

            if (endTimeLong != 0) {

                //---- End_time_view ----
                SimpleDateFormat sdf_Date = new SimpleDateFormat("MMM dd yyyy hh:mm a");
                Date netDate = (new Date(endTimeLong * 1000));
                String dateString = sdf_Date.format(netDate);

                String language = Locale.getDefault().getLanguage();

                if (language.equals("ja")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日   HH時mm分ss秒");
                    Date netDate2 = (new Date(endTimeLong * 1000));
                    dateString = sdf.format(netDate2);
                }

                End_time_view.setText(context.getString(R.string.end_time) + " : " + dateString);

            } else {
                // A zero end time blanks the label but keeps the view visible.
                End_time_view.setText("");
            }

        }


        //---- lock_status_view, sw_allowAccess ----
        if (mBooleanArray_lockStatus[position] != null) {
            if (mBooleanArray_lockStatus[position] == true) {
                text_lock_status.setText(context.getString(R.string.allowed));
                text_lock_status.setTextColor(context.getResources().getColor(R.color.green_1));
                sw_allowAccess.setChecked(true);
            } else {
                text_lock_status.setTextColor(Color.RED);
                text_lock_status.setText(context.getString(R.string.blocked));
                sw_allowAccess.setChecked(false);
            }
        }



        // Attached after the initial setChecked so that restoring the saved state does not trigger
        // a database write.
        sw_allowAccess.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // The check runs before any change, so no label, array or database update happens
                // while disconnected.
                if (Helper_Network.haveNetworkConnection(context)) {

                    if (b == false) {
                        text_lock_status.setText(context.getString(R.string.blocked));
                        text_lock_status.setTextColor(Color.RED);
                    } else {
                        text_lock_status.setText(context.getString(R.string.allowed));
                        text_lock_status.setTextColor(context.getResources().getColor(R.color.green_1));
                    }

                    // The local array is updated before the write so a rebuilt row shows the new
                    // state without waiting for the database.
                    mBooleanArray_lockStatus[position] = b;
                    // Writes the boolean to the allowAccess child of the node this row's snapshot
                    // was read from.
                    mDataSnapshotArray_snap[position].getRef().child("allowAccess").setValue(b);
                } else {
                    // revert the switch when offline
                    sw_allowAccess.setChecked(!b);
                    // The setChecked(!b) above runs inside this listener; CompoundButton does not
                    // re-notify listeners while already dispatching, so the revert does not loop
                    // back here.
                    Toasty.normal(MainActivity.context, R.string.you_are_not_connected, context.getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp)).show();
                }


            }});




        // Rows with a null end time are skipped. Rows
        // whose end time is set and already past are dimmed and their switch stops taking taps.
        if (mLongArray_endTime[position] != null && mLongArray_endTime[position] > 0 && (mLongArray_endTime[position] * 1000) < System.currentTimeMillis()) {
            rowView.setAlpha(0.3f);
            rowView.setBackgroundColor(context.getResources().getColor(R.color.cmd_light_grey));
            sw_allowAccess.setClickable(false);

        }

        return rowView;
    }
}
