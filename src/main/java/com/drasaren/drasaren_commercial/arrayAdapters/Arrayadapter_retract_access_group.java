/*
 * Builds one list row per access grant from parallel arrays and shows its lock, grantee, share
 * mode, time window and allow/block state, then reports user actions to an ItemRowListener. The
 * constructor copies each input list into an array, and getView reads every array at the same row
 * position, so all lists must line up entry for entry. Toggling a row's switch sends a map of that
 * row's fields to onItemChangeAccess and updates the stored state. Confirming the trash dialog
 * sends the row's mIntArray_index entry to onItemDeleteAccess. setRowListener must be called
 * before the user can toggle or delete, since both handlers call the listener without a null
 * check.
 */
package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.ItemRowListener;
import com.drasaren.drasaren_commercial.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Arrayadapter_retract_access_group extends ArrayAdapter<String> {

    private final Context context;
    private List<String> data_email;

    private String[] mStringArray_email;
    private String[] mStringArray_lockName;
    private String[] mStringArray_startTime;
    private String[] mStringArray_endTime;
    private Boolean[] mBooleanArray_lockStatus;
    private String[] mStringArray_lockSerial;
    private String[] mStringArray_shareMode;
    private Boolean[] mBooleanArray_is_offline;
    private Integer[] mIntArray_index;
    private String[] mStringArray_sharedToUID;


    /**
     * Read only when the user toggles or deletes, not while rows are built, so it may be set after
     * construction as long as that happens before any interaction.
     */
    private ItemRowListener rowListener;
    public void setRowListener(ItemRowListener rowListener) {
        this.rowListener = rowListener;
    }

    private int position;


    public Arrayadapter_retract_access_group(Context context, List<String> data_lockName
        , List<String> data_lockSerial, List<String> data_email , List<String> data_shareMode
        , List<String> data_startTime, List<String> data_endTime, List<Boolean> data_lockstatus
        , List<Boolean> isOfflines, List<Integer> data_index, List<String> sharedToUIDs
    ) {
        // The adapter's row count comes from data_email, so every other list needs at least that
        // many entries, or getView indexes past the end of a shorter array.
        super(context, R.layout.listview_arrayadapter_retract_access, data_email);

        this.context = context;
        this.data_email = data_email;

        mStringArray_lockName = new String[data_lockName.size()];
        mStringArray_email = new String[data_email.size()];
        mStringArray_startTime = new String[data_startTime.size()];
        mStringArray_endTime = new String[data_endTime.size()];
        mBooleanArray_lockStatus = new Boolean[data_lockstatus.size()];
        mStringArray_lockSerial = new String[data_lockSerial.size()];
        mStringArray_shareMode = new String[data_shareMode.size()];
        mBooleanArray_is_offline = new Boolean[isOfflines.size()];
        mIntArray_index = new Integer[data_index.size()];
        mStringArray_sharedToUID = new String[sharedToUIDs.size()];


        // Each toArray fills the pre-sized array with the list's elements, so rows read these
        // arrays; later edits to the source lists do not change what the arrays hold.
        mStringArray_email = data_email.toArray(mStringArray_email);
        mStringArray_lockName = data_lockName.toArray(mStringArray_lockName);
        mStringArray_startTime = data_startTime.toArray(mStringArray_startTime);
        mStringArray_endTime = data_endTime.toArray(mStringArray_endTime);
        mBooleanArray_lockStatus = data_lockstatus.toArray(mBooleanArray_lockStatus);
        mStringArray_lockSerial = data_lockSerial.toArray(mStringArray_lockSerial);
        mStringArray_shareMode = data_shareMode.toArray(mStringArray_shareMode);
        mBooleanArray_is_offline = isOfflines.toArray(mBooleanArray_is_offline);
        mIntArray_index = data_index.toArray(mIntArray_index);
        mStringArray_sharedToUID = sharedToUIDs.toArray(mStringArray_sharedToUID);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        this.position = position;


        int rowColors[] = new int[2];
        rowColors[0] = Color.parseColor("#FFFFFF");
        rowColors[1] = Color.parseColor("#fff5e6");




        // setup the top level view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so each row starts from the layout's defaults and
        // no earlier row's text, color or listener carries over.
        View rowView = inflater.inflate(R.layout.listview_arrayadapter_retract_access, parent, false);
        // position % 2 picks the stripe: row 3 gives 1, the tinted color; an expired row later
        // replaces this with grey.
        rowView.setBackgroundColor(rowColors[position % 2]);

        final TextView email_id_view = (TextView) rowView.findViewById(R.id.email_id);
        TextView start_time_view = (TextView) rowView.findViewById(R.id.start_time);
        TextView End_time_view = (TextView) rowView.findViewById(R.id.End_time);
        final TextView text_lock_status = (TextView) rowView.findViewById(R.id.lock_status);
        TextView lock_name_view = (TextView) rowView.findViewById(R.id.lock_name);
        TextView lock_serial_view = (TextView) rowView.findViewById(R.id.lock_serial);
        TextView tv_shareMode = (TextView) rowView.findViewById(R.id.tv_shareMode);


        final Switch sw_allowAccess = (Switch) rowView.findViewById(R.id.Switch_allowAccess);
        ImageView trash_bin = (ImageView) rowView.findViewById(R.id.iv_delete_access);


        //======================= assign data ======================
        //---- email_id_view ----
        String email_id = mStringArray_email[position];
        // Null fields are skipped, leaving whatever text the layout defines.
        if (email_id != null) email_id_view.setText(email_id);

        //---- lock_name_view ----
        String lock_name = mStringArray_lockName[position];
        if (lock_name != null) lock_name_view.setText(lock_name);

        //---- lock_serial_view ----
        String lock_serial = mStringArray_lockSerial[position];
        if (lock_serial != null) lock_serial_view.setText(lock_serial);

        //---- tv_shareMode ----
        if(mStringArray_shareMode[position].contains("MULTI-OTA")) {
            tv_shareMode.setText(R.string.multi_approval_access_one_time);
        } else if (mStringArray_shareMode[position].contains("MULTI")) {
            tv_shareMode.setText(R.string.multi_approval_access);
        } else if (mStringArray_shareMode[position].contains("NORMAL-RECURR")) {
            tv_shareMode.setText(R.string.recurring_timed_access);
        } else if (mStringArray_shareMode[position].contains("OTA")) {
            tv_shareMode.setText(R.string.one_time_access);
        } else {
            tv_shareMode.setText(R.string.normal_grant_access);
        }


        String startTimeStr = mStringArray_startTime[position];
        if (startTimeStr != null) {
            // Times arrive as decimal strings of seconds; a non-numeric string makes parseLong
            // throw NumberFormatException.
            long startTimeInLong = Long.parseLong(startTimeStr); // in second

            // A zero start time marks permanent access: the label says so and the end time view is
            // hidden.
            if (startTimeInLong != 0) {

                //---- start_time_view ----
                SimpleDateFormat sdf_Date = new SimpleDateFormat("MMM dd yyyy hh:mm a");
                // Date takes milliseconds, so seconds are scaled by 1000, for example "1500"
                // becomes 1500000 ms.
                Date netDate = (new Date(startTimeInLong * 1000));
                String dateString = sdf_Date.format(netDate);

                String language = Locale.getDefault().getLanguage();

                // In a Japanese locale the English-style pattern is replaced by a 24-hour pattern
                // that also shows seconds.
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

        String endTimeStr = mStringArray_endTime[position];

        if (endTimeStr != null) {
            // Same parsing and formatting as the start time, but a zero end time only blanks the
            // label instead of hiding it.
            long endTimeLong = Long.parseLong(endTimeStr); // in second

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
                End_time_view.setText("");
            }

        }


        //---- lock_status_view, sw_allowAccess ----
        // is_offline, lock_status_mode
        if (mBooleanArray_is_offline[position] == true) { // offline access
            // Offline grants unbox the status without a null check, so offline rows need a
            // non-null status, and every is_offline entry must be non-null for the outer test.
            if (mBooleanArray_lockStatus[position] == true) { // Allow Access
                text_lock_status.setText(context.getString(R.string.allowed));
                text_lock_status.setTextColor(context.getResources().getColor(R.color.green_1));
                sw_allowAccess.setChecked(true);
            } else { // Block Access
                text_lock_status.setTextColor(Color.RED);
                text_lock_status.setText(context.getString(R.string.blocked));
                sw_allowAccess.setChecked(false);
            }



        } else { // online access
            // Online grants may have a null status, which leaves the switch and status text at
            // their layout defaults.
            if (mBooleanArray_lockStatus[position] != null) { // status exist
                if (mBooleanArray_lockStatus[position] == true) { // Allow Access
                    text_lock_status.setText(context.getString(R.string.allowed));
                    text_lock_status.setTextColor(context.getResources().getColor(R.color.green_1));
                    sw_allowAccess.setChecked(true);
                } else { // Block Access
                    text_lock_status.setTextColor(Color.RED);
                    text_lock_status.setText(context.getString(R.string.blocked));
                    sw_allowAccess.setChecked(false);
                }



            }
        }



        // The listener is attached after the initial setChecked calls, so restoring the saved
        // state does not fire it and report a change the user never made.
        sw_allowAccess.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // The map carries the row's identifying fields and the new value; position is the
                // adapter row, while the mIntArray_index entry is passed to the listener as a
                // separate argument.
                HashMap<String, Object> mapMain = new HashMap<>();
                mapMain.put("lockName", mStringArray_lockName[position]);
                mapMain.put("lockSerial", mStringArray_lockSerial[position]);
                mapMain.put("email", mStringArray_email[position]);
                mapMain.put("allowAccess", b);
                mapMain.put("shareMode", mStringArray_shareMode[position]);
                mapMain.put("sharedToUID", mStringArray_sharedToUID[position]);
                mapMain.put("isOffline", mBooleanArray_is_offline[position]);
                mapMain.put("position", position);

                rowListener.onItemChangeAccess(mapMain, b, mIntArray_index[position], true);

                if (b == false) {
                    text_lock_status.setText(context.getString(R.string.blocked));
                    text_lock_status.setTextColor(Color.RED);
                } else {
                    text_lock_status.setText(context.getString(R.string.allowed));
                    text_lock_status.setTextColor(context.getResources().getColor(R.color.green_1));
                }

                // Storing the new value means a later getView for this position, after scrolling,
                // rebuilds the row with the toggled state.
                mBooleanArray_lockStatus[position] = b;
            }
        });


        // Like the guarded block above, a null end time is treated as no end time (0).
        long end_time_long = endTimeStr != null ? Long.parseLong(endTimeStr) : 0; // in second
        // Example: an end time of 1000 seconds is 1000000 ms, far below the current clock, so the
        // row is dimmed, greyed over its stripe color, and its switch stops taking taps; zero
        // never qualifies.
        if (end_time_long > 0 && end_time_long * 1000 < System.currentTimeMillis()) {
            rowView.setAlpha(0.3f);
            rowView.setBackgroundColor(context.getResources().getColor(R.color.cmd_light_grey));
            sw_allowAccess.setClickable(false);
        }

        // Deletion goes through a confirm dialog: only the yes button calls onItemDeleteAccess
        // with this row's mIntArray_index entry, while no just dismisses.
        trash_bin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //---------- show pop-up (warning, are you sure you want to delete) --------
                        new SweetAlertDialog(context)
                                .setTitleText(context.getResources().getString(R.string.pls_confirm))
                                .setContentText(context.getResources().getString(R.string.are_you_sure_you_want_to_delete_jp))
                                .setConfirmText(context.getResources().getString(R.string.yes))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    // yes
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();

                                        rowListener.onItemDeleteAccess(mIntArray_index[position]);
                                    }
                                })
                                .setCancelText(context.getResources().getString(R.string.no))
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .show();

                }
        });




        return rowView;
    }
}
