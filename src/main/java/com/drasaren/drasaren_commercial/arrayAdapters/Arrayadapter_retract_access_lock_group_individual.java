/*
 * Shows one list row per shared-access record for a lock or a lock group, with its share mode,
 * time window and access state, and lets the owner switch access on or off or delete the record.
 * The constructor copies parallel lists into arrays. getView and its listeners read those arrays
 * by row position, and write back into the lockStatus and retract-offline arrays so a re-bound row
 * shows the latest choice. Each toggle writes allowAccess under the row's DataSnapshot reference
 * and calls sendEmailGrantAccess or sendMailgunRetractAccess, either for the row's email or once
 * per group member read from GroupManagement.
 */
package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.Activity_retract_access_lock_group;
import com.drasaren.drasaren_commercial.Firebase_DB_management;
import com.drasaren.drasaren_commercial.MainActivity;
import com.drasaren.drasaren_commercial.R;
import com.drasaren.drasaren_commercial.RetrofitClient;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapter over parallel arrays: row i takes entry i from every array below, so each list must
 * describe the same share records in the same order.
 */
public class Arrayadapter_retract_access_lock_group_individual extends ArrayAdapter<String> {

    private final Context context;
    private String[] mStringArray_lockName;
    private String[] mStringArray_email;
    private String[] mStringArray_shareMode;
    private Long[] mLongArray_startTime;
    private Long[] mLongArray_endTime;
    /**
     * For online rows true means allowed and false means blocked; for offline rows true means
     * offline access is still granted and false means a retract is pending; the switch listeners
     * overwrite entries so a re-bound row matches the last toggle.
     */
    private Boolean[] mBooleanArray_lockStatus;
    /**
     * Set to true when offline access is switched off; getView then makes the offline switch
     * non-clickable and greys the row.
     */
    private Boolean[] mBooleanArray_retract_offline;
    /**
     * Used as the group key under GroupManagement when isGroup is true, to find the members who
     * should receive mail.
     */
    private String[] mStringArray_shared_to_uid;
    /**
     * Each snapshot's getRef() is the database node that the toggles write allowAccess into and
     * that the delete button removes.
     */
    private DataSnapshot[] mDataSnapshotArray_snap;
    private int position;
    private List<String> data_email;

    /**
     * Chooses which of the two switches a row shows: true shows the offline switch, false the
     * online one.
     */
    private Boolean[] mBooleanArray_is_offline;
    /**
     * When true, every grant or retract mails each member of the row's group; when false only the
     * row's own email is mailed.
     */
    private Boolean isGroup;

    public Arrayadapter_retract_access_lock_group_individual(Context context, List<String> mStringArray_lockName, List<String> mStringArray_email,
                                                             List<String> mStringArray_shareMode, List<Long> mLongArray_startTime, List<Long> mLongArray_endTime, List<Boolean> mBooleanArray_lockStatus, List<Boolean> mBooleanArray_is_offline, List<DataSnapshot> mDataSnapshotArray_snap,List<Boolean> mBooleanArray_retract_offline, List<String> mStringArray_shared_to_uid, Boolean isGroup) {
        // The superclass gets the email list, so the row count equals its size and every other
        // list must have at least that many entries, or getView throws
        // ArrayIndexOutOfBoundsException.
        super(context, R.layout.listview_arrayadapter_retract_access_lock_group, mStringArray_email);
        this.context = context;
        // Each array is pre-sized to its list so that List.toArray(T[]) below fills it in place
        // and returns that same array.
        this.mStringArray_email = new String[mStringArray_email.size()];
        this.mStringArray_lockName = new String[mStringArray_lockName.size()];
        this.mLongArray_startTime = new Long[mLongArray_startTime.size()];
        this.mLongArray_endTime = new Long[mLongArray_endTime.size()];
        this.mBooleanArray_lockStatus = new Boolean[mBooleanArray_lockStatus.size()];
        this.mStringArray_shareMode = new String[mStringArray_shareMode.size()];
        this.mBooleanArray_is_offline = new Boolean[mBooleanArray_is_offline.size()];
        this.mBooleanArray_retract_offline = new Boolean[mBooleanArray_retract_offline.size()];
        this.mDataSnapshotArray_snap = new DataSnapshot[mDataSnapshotArray_snap.size()];
        this.mStringArray_shared_to_uid = new String[mStringArray_shared_to_uid.size()];
        this.isGroup = isGroup;

        this.mStringArray_email = mStringArray_email.toArray(this.mStringArray_email);
        this.mStringArray_lockName = mStringArray_lockName.toArray(this.mStringArray_lockName);
        this.mLongArray_startTime = mLongArray_startTime.toArray(this.mLongArray_startTime);
        this.mLongArray_endTime = mLongArray_endTime.toArray(this.mLongArray_endTime);
        this.mBooleanArray_lockStatus = mBooleanArray_lockStatus.toArray(this.mBooleanArray_lockStatus);
        this.mStringArray_shareMode = mStringArray_shareMode.toArray(this.mStringArray_shareMode);
        this.mBooleanArray_is_offline = mBooleanArray_is_offline.toArray(this.mBooleanArray_is_offline);
        this.mBooleanArray_retract_offline = mBooleanArray_retract_offline.toArray(this.mBooleanArray_retract_offline);
        this.mDataSnapshotArray_snap = mDataSnapshotArray_snap.toArray(this.mDataSnapshotArray_snap);
        this.mStringArray_shared_to_uid = mStringArray_shared_to_uid.toArray(this.mStringArray_shared_to_uid);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        this.position = position;
        int colors[] = {Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listview_arrayadapter_retract_access_lock_group, parent, false);
        // position % 2 alternates the two colours: rows 0, 2, 4 get the first and rows 1, 3, 5 the
        // second; lines further down may override this for retracted or expired rows.
        rowView.setBackgroundColor(colors[position % 2]);
        final TextView email_id = (TextView) rowView.findViewById(R.id.email_id);
        final TextView start_time = (TextView) rowView.findViewById(R.id.start_time);
        final TextView end_time = (TextView) rowView.findViewById(R.id.End_time);
        final TextView text_lock_status = (TextView) rowView.findViewById(R.id.lock_status);
        TextView lock_name = (TextView) rowView.findViewById(R.id.lock_name);
        TextView tv_shareMode = (TextView) rowView.findViewById(R.id.tv_shareMode);
        Switch sw_allowAccess = (Switch) rowView.findViewById(R.id.Switch_allowAccess);
        Switch Switch_allowAccess_offline = (Switch) rowView.findViewById(R.id.Switch_allowAccess_offline);
        ImageView iv_delete_access = (ImageView) rowView.findViewById(R.id.iv_delete_access);

        String email_view = mStringArray_email[position];
        // A null email or lock name leaves the text the layout provides.
        if (email_view != null) {
            email_id.setText(email_view);
        }


        String lockName_view = mStringArray_lockName[position];
        if (lockName_view != null) {
            lock_name.setText(lockName_view);
        }

        // The order of checks matters because "MULTI-OTA" also contains "MULTI": "MULTI-OTA" shows
        // the one-time text, "MULTI" the multi-approval text, "NORMAL-RECURR" the recurring text,
        // and anything else the normal grant text. Each entry must be non-null because contains is
        // called on it directly.
        if(mStringArray_shareMode[position].contains("MULTI-OTA")){
            tv_shareMode.setText(R.string.multi_approval_access_one_time);
        }else if(mStringArray_shareMode[position].contains("MULTI")){
            tv_shareMode.setText(R.string.multi_approval_access);
        }else if(mStringArray_shareMode[position].contains("NORMAL-RECURR")){
            tv_shareMode.setText(R.string.recurring_timed_access);
        }else{
            tv_shareMode.setText(R.string.normal_grant_access);

        }

        Long start_time_view = mLongArray_startTime[position];
        if (start_time_view != null) {
            // Times are stored in seconds and multiplied by 1000 for Date, so a stored 1500
            // becomes 1500000 ms; a start of 0 means permanent access.
            long  start_timestamp_cmd = start_time_view;

            if (start_timestamp_cmd != 0) {
                // convert seconds to milliseconds
                Date date = new Date(start_timestamp_cmd * 1000L);
                // format of the date
                SimpleDateFormat jdf = new SimpleDateFormat("MMM dd yyyy hh:mm a");
                jdf.setTimeZone(TimeZone.getDefault());
                String java_date = jdf.format(date);
                // For a Japanese default locale, the formatted string is replaced with a 24-hour
                // pattern that also shows seconds; both formatters use the device's default time
                // zone.
                if(Locale.getDefault().getLanguage().equals("ja")) {
                    SimpleDateFormat jdf_jpn = new SimpleDateFormat("yyyy年MM月dd日   HH時mm分ss秒");
                    java_date = jdf_jpn.format(date);
                }
                start_time.setText(context.getString(R.string.start_time)+" : "+java_date);
            } else{
                // Permanent access has no window, so the end-time view is hidden altogether rather
                // than left blank.
                start_time.setText(R.string.permanent_access);
                end_time.setVisibility(View.GONE);

            }

        }

        Long end_time_view = mLongArray_endTime[position];
        if (end_time_view != null) {
            long  end_timestamp_cmd = end_time_view;
            // An end time of 0 keeps the view but clears its text; a permanent start has already
            // hidden it.
            if (end_timestamp_cmd != 0) {
                // convert seconds to milliseconds
                Date date = new Date(end_timestamp_cmd * 1000L);
                // format of the date
                SimpleDateFormat jdf = new SimpleDateFormat("MMM dd yyyy hh:mm a");
                jdf.setTimeZone(TimeZone.getDefault());
                String java_date = jdf.format(date);
                if(Locale.getDefault().getLanguage().equals("ja")) {
                    SimpleDateFormat jdf_jpn = new SimpleDateFormat("yyyy年MM月dd日   HH時mm分ss秒");
                    java_date = jdf_jpn.format(date);
                }

                end_time.setText(context.getString(R.string.end_time)+" : "+java_date);
            } else{
                end_time.setText("");
            }

        }



        // Offline rows show only the offline switch, checked while access is still granted and
        // unchecked while a retract is waiting to take effect.
        if (mBooleanArray_is_offline[position]){ // offline
            text_lock_status.setTextColor(context.getResources().getColor(R.color.cmd_text_alt));
            text_lock_status.setText(context.getResources().getString(R.string.offline_access));
            sw_allowAccess.setVisibility(View.GONE);
            Switch_allowAccess_offline.setVisibility(View.VISIBLE);
            String lock_status;
            if (mBooleanArray_lockStatus[position]){
                lock_status=context.getString(R.string.offline_access);
                Switch_allowAccess_offline.setChecked(true);
            }else{
                lock_status=context.getString(R.string.waiting_successful_retract);
                Switch_allowAccess_offline.setChecked(false);
            }

            // After a retract has been flagged the offline switch no longer reacts to taps and the
            // row turns grey, so that row can't re-grant access.
            if (mBooleanArray_retract_offline[position]){
                Switch_allowAccess_offline.setClickable(false);
                rowView.setBackgroundColor(Color.parseColor("#cfcccc"));
            }

            text_lock_status.setText(lock_status);
        }else{ //online normal
            // A null status skips this block, so neither the switch visibility nor the checked
            // state nor the status text is set here.
            if (mBooleanArray_lockStatus[position] != null){
                Switch_allowAccess_offline.setVisibility(View.GONE);
                String lock_status;
                if (mBooleanArray_lockStatus[position]){ //access true
                    lock_status = context.getString(R.string.allowed);
                    text_lock_status.setTextColor(context.getResources().getColor(R.color.green_1));
                    sw_allowAccess.setChecked(true);
                }else{
                    text_lock_status.setTextColor(Color.RED);
                    lock_status = context.getString(R.string.blocked);
                    sw_allowAccess.setChecked(false);

                }

                text_lock_status.setText(lock_status);
            }
        }

        // Listeners are attached only after the checked states above are set, so binding a row
        // never fires a database write or an email.
        sw_allowAccess.setOnCheckedChangeListener(  new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The snapshot is read when the switch changes, using the position captured for
                // this row.
                final DataSnapshot snapshot_obj = mDataSnapshotArray_snap[position];

                // The cached status is updated before the write, so if the list re-binds this row
                // it already shows the new state.
                if (Helper_Network.haveNetworkConnection(context)) {
                    String lock_status;
                    mBooleanArray_lockStatus[position] = isChecked;
                    if (!isChecked) { // if switched to closed
                        lock_status = context.getString(R.string.blocked);
                        text_lock_status.setTextColor(Color.RED);

                        // For a group, members are read once from GroupManagement/<super admin
                        // UID>/<current user UID>/<shared_to_uid>/groupMembers. If that node is
                        // missing nothing is sent; members without a memberEmail, or with an empty
                        // one, are skipped; each remaining member gets one retract email.
                        if (isGroup) {
                            // notify every member of the group
                            FirebaseDatabase.getInstance().getReference("GroupManagement")
                                    .child(Firebase_DB_management.userInfo.getSuperAdminUID()).child(FirebaseAuth.getInstance().getUid())
                                    .child(mStringArray_shared_to_uid[position]).child("groupMembers")
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                for (DataSnapshot groupMembers : dataSnapshot.getChildren()) {
                                                    if (groupMembers.hasChild("memberEmail")) {
                                                        String memberEmail = groupMembers.child("memberEmail").getValue(String.class);
                                                            if (memberEmail != null && !memberEmail.isEmpty()) {
                                                                System.out.println("cmdcmd ke 4738295234 b "+ memberEmail );
                                                                sendMailgunRetractAccess(mStringArray_lockName[position],  "", memberEmail, Firebase_DB_management.userInfo.getUserUID());
                                                            }
                                                    }

                                                }
                                            }
                                        }

                                        // A cancelled read is ignored, so no email goes out,
                                        // although the database write below still happens.
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                        } else {
                            // A single share mails only the row's email address.
                            sendMailgunRetractAccess(mStringArray_lockName[position], "", mStringArray_email[position], Firebase_DB_management.userInfo.getUserUID());
                        }

                    } else {
                        lock_status = context.getString(R.string.allowed);
                        text_lock_status.setTextColor(context.getResources().getColor(R.color.green_1));

                        // Same member lookup as the blocked branch, but each member with an email
                        // gets a grant email instead.
                        if (isGroup) {
                            // notify every member of the group
                            FirebaseDatabase.getInstance().getReference("GroupManagement")
                                    .child(Firebase_DB_management.userInfo.getSuperAdminUID()).child(FirebaseAuth.getInstance().getUid())
                                    .child(mStringArray_shared_to_uid[position]).child("groupMembers")
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                for (DataSnapshot groupMembers : dataSnapshot.getChildren()) {
                                                    if (groupMembers.hasChild("memberEmail")) {
                                                        String memberEmail = groupMembers.child("memberEmail").getValue(String.class);
                                                            if (memberEmail != null && !memberEmail.isEmpty()) {
                                                                System.out.println("cmdcmd ke 4738295234 b "+ memberEmail );
                                                                sendEmailGrantAccess(mStringArray_lockName[position],  "", memberEmail, Firebase_DB_management.userInfo.getUserUID());
                                                            }
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                        } else {
                            sendEmailGrantAccess(mStringArray_lockName[position], "", mStringArray_email[position], Firebase_DB_management.userInfo.getUserUID());
                        }

                    }

                    // The emails above run asynchronously and do not wait for the allowAccess
                    // write that follows, which stores isChecked under the row's node.
                    text_lock_status.setText(lock_status);

                    // to update firebase db if changed
                    snapshot_obj.getRef().child("allowAccess").setValue(isChecked);
                }else{
                    // Without a connection nothing is written and no email is sent; the switch is
                    // set back and a toast says the device is offline.
                    sw_allowAccess.setChecked(!isChecked);
                    Toasty.normal(MainActivity.context,R.string.you_are_not_connected, context.getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp)).show();
                }
            }
        });

        Switch_allowAccess_offline.setOnCheckedChangeListener(  new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (Helper_Network.haveNetworkConnection(context)) {
                    // Both cached flags change before any dialog shows, so the cancel path below
                    // must put them back.
                    mBooleanArray_retract_offline[position] = !isChecked;
                    mBooleanArray_lockStatus[position] = isChecked;

                    if (!isChecked) { // switched to off offline access
                        // Keeps a reference to this listener so that the cancel handler can
                        // reattach it after restoring the switch.
                        final CompoundButton.OnCheckedChangeListener offlineListener = this;
                        // Turning offline access off needs confirmation: nothing is written and no
                        // email goes out until Yes is pressed. The cached flags above are already
                        // updated before the dialog appears.
                        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                        pDialog.setTitleText(context.getString(R.string.pls_note));
                        pDialog.setContentText(context.getString(R.string.retract_offline_access_desc));
                        pDialog.setConfirmText(context.getString(R.string.yes));
                        pDialog.setCancelText(context.getString(R.string.no));
                        // The dialog can't be dismissed by back or outside taps, so the flags set
                        // above are always either confirmed or restored.
                        pDialog.setCancelable(false);

                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog pDialog) {

                                // Confirming shows the waiting-for-retract status in grey; the
                                // switch stays off and the row only turns grey the next time it is
                                // bound.
                                String lock_status=context.getString(R.string.waiting_successful_retract);
                                text_lock_status.setTextColor(Color.GRAY);
                                text_lock_status.setText(lock_status);

                                // Writes allowAccess false for this record before the retract
                                // emails are requested.
                                mDataSnapshotArray_snap[position].getRef().child("allowAccess").setValue(false);

                                // Same member lookup as the online switch: each group member with
                                // a non-empty memberEmail gets one retract email.
                                if (isGroup) {
                                    // notify every member of the group
                                    FirebaseDatabase.getInstance().getReference("GroupManagement")
                                            .child(Firebase_DB_management.userInfo.getSuperAdminUID()).child(FirebaseAuth.getInstance().getUid())
                                            .child(mStringArray_shared_to_uid[position]).child("groupMembers")
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.exists()) {
                                                        for (DataSnapshot groupMembers : dataSnapshot.getChildren()) {
                                                            if (groupMembers.hasChild("memberEmail")) {
                                                                String memberEmail = groupMembers.child("memberEmail").getValue(String.class);
                                                                    if (memberEmail != null && !memberEmail.isEmpty()) {
                                                                        System.out.println("cmdcmd ke 4738295234 b "+ memberEmail );
                                                                        sendMailgunRetractAccess(mStringArray_lockName[position],  "", memberEmail, Firebase_DB_management.userInfo.getUserUID());
                                                                    }
                                                            }

                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });
                                } else {
                                    // A single share mails only the row's email address.
                                    sendMailgunRetractAccess(mStringArray_lockName[position], "", mStringArray_email[position], Firebase_DB_management.userInfo.getUserUID());

                                }

                                pDialog.dismiss();
                            }
                        });

                        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog pDialog) {

                                // undo
                                mBooleanArray_retract_offline[position] = false;
                                // Restores the granted state: the retract flag is cleared and the
                                // status is marked as granted again.
                                mBooleanArray_lockStatus[position] = true;
                                // The listener is detached while the switch is checked again,
                                // because otherwise setChecked(true) would fire this listener and
                                // run the grant branch, with its emails and its database write.
                                Switch_allowAccess_offline.setOnCheckedChangeListener(null);
                                Switch_allowAccess_offline.setChecked(true);
                                Switch_allowAccess_offline.setOnCheckedChangeListener(offlineListener);
                                pDialog.dismiss();
                            }
                        });
                        pDialog.show();
                    }else  { // switched to on offline access
                        // Switching offline access back on sends the grant emails, by group member
                        // or to the row's email, before updating the row and the database.
                        if (isGroup) {
                            // notify every member of the group
                            FirebaseDatabase.getInstance().getReference("GroupManagement")
                                    .child(Firebase_DB_management.userInfo.getSuperAdminUID()).child(FirebaseAuth.getInstance().getUid())
                                    .child(mStringArray_shared_to_uid[position]).child("groupMembers")
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                for (DataSnapshot groupMembers : dataSnapshot.getChildren()) {
                                                    if (groupMembers.hasChild("memberEmail")) {
                                                        String memberEmail = groupMembers.child("memberEmail").getValue(String.class);
                                                            if (memberEmail != null && !memberEmail.isEmpty()) {
                                                                System.out.println("cmdcmd ke 4738295234 b "+ memberEmail );
                                                                sendEmailGrantAccess(mStringArray_lockName[position],  "", memberEmail, Firebase_DB_management.userInfo.getUserUID());
                                                            }
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                        } else {
                            sendEmailGrantAccess(mStringArray_lockName[position], "", mStringArray_email[position], Firebase_DB_management.userInfo.getUserUID());
                        }

                        String lock_status=context.getString(R.string.offline_access);
                        text_lock_status.setTextColor(Color.GRAY);
                        text_lock_status.setText(lock_status);
                        // A white background replaces any grey left from an earlier retract on
                        // this row view.
                        rowView.setBackgroundColor(Color.parseColor("#ffffff"));

                        // Stores allowAccess true under the row's node; no confirmation is asked
                        // when access is granted.
                        mDataSnapshotArray_snap[position].getRef().child("allowAccess").setValue(true);

                    }


                }else{
                    // Without a connection nothing is written and no email is sent; the switch is
                    // set back and the offline toast is shown.
                    Switch_allowAccess_offline.setChecked(!isChecked);
                    Toasty.normal(MainActivity.context,R.string.you_are_not_connected, context.getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp)).show();
                }
            }
        });

        // An expired window is found by turning the end time in seconds into milliseconds and
        // comparing it with the clock; a stored end of 1000 becomes 1000000 ms, which is long
        // past, so the row fades to 30% opacity and turns grey. Only the online switch is made
        // non-clickable here, and this overrides the earlier background colours.
        if(mLongArray_endTime[position]>0) {
            long end_timestamp_cmd = mLongArray_endTime[position];
            // grey out access that has already expired
            if (end_timestamp_cmd * 1000L < System.currentTimeMillis()) {
                rowView.setAlpha((float) 0.3);

                rowView.setBackgroundColor(context.getResources().getColor(R.color.cmd_light_grey));
                sw_allowAccess.setClickable(false);

            }
        }

        iv_delete_access.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deleting asks for confirmation first; nothing is removed unless Yes is pressed.
                new SweetAlertDialog(context)
                        .setTitleText(context.getResources().getString(R.string.pls_confirm))
                        .setContentText(context.getResources().getString(R.string.are_you_sure_you_want_to_delete_jp))
                        .setConfirmText(context.getResources().getString(R.string.yes))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                // Removes the whole record node. When the task completes, whether
                                // it succeeded or not, the hosting activity rebuilds its lists, so
                                // the context must be an Activity_retract_access_lock_group or the
                                // cast throws ClassCastException.
                                mDataSnapshotArray_snap[position].getRef().removeValue()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                ((Activity_retract_access_lock_group) context).initializeListViews();
                                            }
                                        });
                            }
                        })
                        .setCancelText(context.getResources().getString(R.string.no))
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Cancel only closes the dialog; the record and the list stay as
                                // they are.
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();

            }
        });
        return rowView;
    }


    /**
     * Sends a grant email to email_who. It runs only for a signed-in user with an email, reads the
     * creator's platform record once, and then posts a templated message through the Retrofit API.
     * The text parameter is not used in the request.
     */
    public void sendEmailGrantAccess( String object_text, String text, String email_who , String createdBy) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, or a user without an email, the method returns without reading
        // or sending anything.
        if (currentUser != null && currentUser.getEmail() != null) {
            // The creator's record under registeredIndustrialUsersOnPlatform must exist; if it
            // doesn't, or the read is cancelled, no email is sent.
            FirebaseDatabase.getInstance().getReference("registeredIndustrialUsersOnPlatform").child(createdBy).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot messageSnapshot) {
                    if (! messageSnapshot.exists()) {
                        return;
                    }  final String ownerName = messageSnapshot.child("name").getValue(String.class);
                    String subject = "Share Access Granted";

                    // Both values come from object_text, so the lock name fills the lockName and
                    // lockSerial fields of the JSON, and ownerName carries the signed-in user's
                    // email. For example, a lock named Door "A" produces "lockName":"Door \"A\"".
                    String lockSerial = jsonEscape(object_text);
                    String lockName = jsonEscape(object_text);
                    String ownerEmail = jsonEscape(Firebase_DB_management.userInfo.getUserEmail());
                    String json = "{\"lockName\":\"" + lockSerial + "\",\"lockSerial\":\"" + lockName + "\",\"ownerName\":\"" + ownerEmail + "\"}";

                    // The request names the new-share-lock-group-email template and is sent
                    // asynchronously, so the caller never learns the outcome; the result is only
                    // logged.
                    RetrofitClient.getInstance()
                            .getApi()
                            .sendEmail("The Example Team <noreply@sender.example>", email_who, subject, "", "new-share-lock-group-email" , json)
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    // A successful reply logs the body text, and reading that body
                                    // can throw IOException, which is printed. A non-2xx reply
                                    // logs only its status code, and a transport failure prints
                                    // its stack trace.
                                    if (response.isSuccessful()) {
                                        try {
                                            Log.d("Mailgun", "Success: " + (response.body() == null ? "" : response.body().string()));
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Log.e("Mailgun", "Error code: " + response.code());
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    t.printStackTrace();
                                }
                            });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }

            });
        }



    }
    /**
     * Sends a retract email to email_who. It needs the same signed-in user and creator record as
     * sendEmailGrantAccess, but uses the retract-access-email template and a two-field JSON body
     * with lockSerial (the lock name from object_text) and ownerName (the signed-in user's email).
     */
    public void sendMailgunRetractAccess(String object_text, String text, String email_who, String createdBy) {
        System.out.println("cmdcmd ke 477990012341 b "+ object_text + "   " +text+ "   " +email_who+ "   " +createdBy );
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getEmail() != null) {

            FirebaseDatabase.getInstance().getReference("registeredIndustrialUsersOnPlatform").child(createdBy).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot messageSnapshot) {
                    if (! messageSnapshot.exists()) {
                        return;
                    }  final String ownerName = messageSnapshot.child("name").getValue(String.class);
                    String subject = "Your lock access has been retracted !";
                    // The lock name is escaped before it is spliced into the hand-built JSON
                    // string, so a quote inside a name can't end the value early.
                    String lockSerial = jsonEscape(object_text);
                    String ownerEmail = jsonEscape(Firebase_DB_management.userInfo.getUserEmail());
                    String json = "{\"lockSerial\":\"" + lockSerial + "\",\"ownerName\":\"" + ownerEmail + "\"}";

                    // This is sent asynchronously like the grant email; the outcome is only
                    // logged, and the callers do not retry on failure.
                    RetrofitClient.getInstance()
                            .getApi()
                            .sendEmail("The Example Team <noreply@sender.example>", email_who, subject, "", "retract-access-email" , json)
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    if (response.isSuccessful()) {
                                        try {
                                            Log.d("Mailgun", "Success: " + (response.body() == null ? "" : response.body().string()));
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Log.e("Mailgun", "Error code: " + response.code());
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    t.printStackTrace();
                                }
                            });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }

            });
        }
    }

    /**
     * Escapes backslashes first and quotes second, since escaping quotes first would let the later
     * backslash pass double the backslashes just added. For example, a\b becomes a\\b and say "hi"
     * becomes say \"hi\". A null value becomes an empty string, and no other characters are
     * changed.
     */
    private String jsonEscape(String value) {
        if (value == null) return "";
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

}
