/*
 * Shows each group member as a list row with name, email and an admin switch, and opens a detail
 * dialog from the row's image. The five lists given to the constructor are all read by the same
 * position index. Tapping the image chains three single Firebase reads: find the uid whose stored
 * value equals the member's email, then load that uid's locks, then its recipients, each read
 * starting inside the previous callback. Toggling the switch asks for confirmation and writes
 * isAdmin under the signed-in user's group account. A refusal or a lost connection flips the
 * switch back, and the shared bypass_dialog flag makes the listener ignore that flip.
 */
package com.drasaren.drasaren_commercial.arrayAdapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.MainActivity;
import com.drasaren.drasaren_commercial.R;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

/**
 * The name list is the adapter's backing list, so the row count follows its size. The email,
 * admin, super and ref id lists are indexed by the same position and must be at least as long, or
 * get throws IndexOutOfBoundsException.
 */
public class ArrayAdapter_UserManagement extends ArrayAdapter<String> {

    private final Context context;

    private ArrayList<String> member_name_list = new ArrayList<String>();
    private ArrayList<String> member_email_list = new ArrayList<String>();
    private ArrayList<Boolean> member_is_admin_list = new ArrayList<Boolean>();
    private ArrayList<Boolean> member_is_super_list = new ArrayList<Boolean>();
    /**
     * Keys of the member entries under groupAccounts/<current uid>/members, used to address the
     * isAdmin write for a row.
     */
    private ArrayList<String> member_ref_id_list;

    /**
     * Set just before a setChecked call that undoes a toggle, so the onCheckedChanged call that
     * follows clears it and returns without prompting again. It is a single field shared by every
     * row of this adapter.
     */
    boolean bypass_dialog = false;

    public ArrayAdapter_UserManagement(Context context, ArrayList<String> member_name_list, ArrayList<String> member_email_list, ArrayList<Boolean> member_is_admin_list, ArrayList<Boolean> member_is_super_list, ArrayList<String> member_ref_id_list) {
        // The layout id here only serves the superclass; getView inflates its rows itself.
        super(context, R.layout.listview_adapter_user_management, member_name_list);
        this.context = context;
        // The caller's lists are kept by reference, so later changes to them show on the next
        // getView; the empty lists from the field initializers are replaced.
        this.member_name_list = member_name_list;
        this.member_email_list = member_email_list;
        this.member_is_admin_list = member_is_admin_list;
        this.member_is_super_list = member_is_super_list;
        this.member_ref_id_list = member_ref_id_list;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is not reused, so each call inflates a new row and attaches new listeners.
        View rowView = layoutInflater.inflate(R.layout.listview_adapter_user_management, parent, false);

        //alternate row background colours
        int[] rowColors = {Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};
        // Even positions get white and odd positions the cream tint; for example position 3 gives
        // 3 % 2 = 1, the second colour.
        rowView.setBackgroundColor(rowColors[position % 2]);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView_member_info);
        TextView tv_member_name = (TextView) rowView.findViewById(R.id.member_name);
        TextView tv_member_email = (TextView) rowView.findViewById(R.id.member_email);

        Switch sw_admin = (Switch) rowView.findViewById(R.id.switch_admin);

        tv_member_name.setText(member_name_list.get(position));
        tv_member_email.setText(member_email_list.get(position));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //set up dialog
                final Dialog dialog_info = new Dialog(context);
                dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_info.setContentView(R.layout.dialog_user_management_info);
                dialog_info.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                // Sizes the dialog to 90% of the screen in each direction; on a 1080 by 2400 pixel
                // display that is 972 by 2160, with the int cast dropping any fraction.
                int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
                int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.90);
                dialog_info.getWindow().setLayout(width, height);

                dialog_info.setCancelable(true);
                dialog_info.setCanceledOnTouchOutside(true);

                //initialize views
                ConstraintLayout cl_info = (ConstraintLayout) dialog_info.findViewById(R.id.cl_info);

                LinearLayout btn_recipients = (LinearLayout) dialog_info.findViewById(R.id.btn_recipients);
                LinearLayout btn_locks = (LinearLayout) dialog_info.findViewById(R.id.btn_locks);

                LinearLayout ll_recipients = (LinearLayout) dialog_info.findViewById(R.id.ll_recipients);
                LinearLayout ll_locks = (LinearLayout) dialog_info.findViewById(R.id.ll_locks);

                ListView lv_recipients = (ListView) dialog_info.findViewById(R.id.listView_recipients);
                ListView lv_locks = (ListView) dialog_info.findViewById(R.id.listView_locks);

                ProgressBar progressBar = (ProgressBar) dialog_info.findViewById(R.id.progressBar);
                Button btn_close = (Button) dialog_info.findViewById(R.id.btn_close);

                // The content stays hidden and the progress bar shows until both the locks and the
                // recipients have loaded. If no uid matches, it stays hidden, but the dialog
                // can still be closed by back or an outside touch. A cancelled read closes it.
                cl_info.setVisibility(View.INVISIBLE);

                // A one-element array lets the anonymous listeners below store the uid they find,
                // since a plain local variable could not be reassigned from inside them.
                final String[] member_uid = {""};

                ValueEventListener getMemberUidListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Every registered user's value is compared as text with this row's email,
                        // and a matching child's key is taken as the uid. Each match starts its
                        // own lock and recipient reads.
                        if (dataSnapshot.exists()){

                            for (DataSnapshot dataSn : dataSnapshot.getChildren()){

                                if (dataSn.getValue().toString().equals(member_email_list.get(position))){

                                    //we have found the uid corresponding to the email of the member that has been selected for information
                                    member_uid[0] = dataSn.getKey();

                                    //get and set the list of locks that this user has access to
                                    FirebaseDatabase.getInstance().getReference().child("userLocks").child(member_uid[0]).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            // Each child under userLocks/<uid> becomes one lock
                                            // row. A missing Name or ip45SerialNumber becomes the
                                            // null_text string, so the two lists always grow
                                            // together and stay the same length.
                                            ArrayList<String> listLockName = new ArrayList<String>();
                                            ArrayList<String> listLockSerial  = new ArrayList<String>();

                                            if (dataSnapshot.exists()){

                                                for (DataSnapshot dataSn : dataSnapshot.getChildren()){

                                                    //collect lock name and serial number for the listview
                                                    listLockName.add(dataSn.child("Name").getValue() != null ? dataSn.child("Name").getValue().toString() : context.getString(R.string.null_text));
                                                    listLockSerial.add(dataSn.child("ip45SerialNumber").getValue() != null ?  dataSn.child("ip45SerialNumber").getValue().toString() : context.getString(R.string.null_text));

                                                }
                                            }

                                            //set the locks adapter
                                            ArrayAdapter_UserInfoLocks arrayAdapter_userInfoLocks = new ArrayAdapter_UserInfoLocks(context, listLockName, listLockSerial);
                                            // The recipients read starts only after the locks
                                            // adapter is set, so the content is revealed once both
                                            // lists are in place.
                                            lv_locks.setAdapter(arrayAdapter_userInfoLocks);
                                            arrayAdapter_userInfoLocks.notifyDataSetChanged();

                                            //get and set the list of recipients of this user
                                            FirebaseDatabase.getInstance().getReference().child("userFriendListIndustrial").child(member_uid[0]).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {

                                                    // Each child under userFriendListIndustrial/<uid>
                                                    // becomes one recipient row, with null_text standing
                                                    // in for a missing friendName or friendEmail so both
                                                    // lists keep equal length.
                                                    ArrayList<String> listUserName = new ArrayList<String>();
                                                    ArrayList<String> listUserEmail = new ArrayList<String>();

                                                    if (dataSnapshot.exists()){

                                                        for (DataSnapshot dataSn : dataSnapshot.getChildren()){

                                                            listUserName.add(dataSn.child("friendName").getValue() != null ? dataSn.child("friendName").getValue().toString() : context.getString(R.string.null_text));
                                                            listUserEmail.add(dataSn.child("friendEmail").getValue() != null ? dataSn.child("friendEmail").getValue().toString() : context.getString(R.string.null_text));

                                                        }
                                                    }

                                                    //set the recipients adapter
                                                    ArrayAdapter_UserInfoRecipients arrayAdapter_userInfoRecipients = new ArrayAdapter_UserInfoRecipients(context, listUserName, listUserEmail);
                                                    lv_recipients.setAdapter(arrayAdapter_userInfoRecipients);
                                                    arrayAdapter_userInfoRecipients.notifyDataSetChanged();

                                                    // This is the only place the progress bar is hidden
                                                    // and the content shown.
                                                    progressBar.setVisibility(View.GONE);
                                                    cl_info.setVisibility(View.VISIBLE);

                                                    //set onclick events when buttons on the dialog is clicked
                                                    btn_recipients.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            // The two buttons act as tabs: the pressed one shows
                                                            // its own list, hides the other, and turns orange
                                                            // while the other turns grey.
                                                            ll_recipients.setVisibility(View.VISIBLE);
                                                            ll_locks.setVisibility(View.GONE);

                                                            btn_recipients.setBackgroundColor(context.getResources().getColor(R.color.drasaren_orange));
                                                            btn_locks.setBackgroundColor(context.getResources().getColor(R.color.cmd_light_grey));

                                                        }
                                                    });

                                                    btn_locks.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            ll_recipients.setVisibility(View.GONE);
                                                            ll_locks.setVisibility(View.VISIBLE);

                                                            btn_recipients.setBackgroundColor(context.getResources().getColor(R.color.cmd_light_grey));
                                                            btn_locks.setBackgroundColor(context.getResources().getColor(R.color.drasaren_orange));

                                                        }
                                                    });

                                                    // The close button is wired only after both reads
                                                    // finish; until then the dialog closes by back or an
                                                    // outside touch.
                                                    btn_close.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            dialog_info.dismiss();

                                                        }
                                                    });

                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                    // A cancelled recipients read closes the dialog and
                                                    // shows the database error message, as the earlier
                                                    // reads do.
                                                    dialog_info.dismiss();
                                                    Toasty.error(context, databaseError.getMessage()).show();

                                                }
                                            });

                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                            dialog_info.dismiss();
                                            Toasty.error(context, databaseError.getMessage()).show();

                                        }
                                    });

                                }

                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                        dialog_info.dismiss();
                        Toasty.error(context, databaseError.getMessage()).show();

                    }
                };

                // The read is asynchronous, so the dialog appears below with its progress bar
                // before any data arrives.
                FirebaseDatabase.getInstance().getReference("registeredUsersOnPlatform").addListenerForSingleValueEvent(getMemberUidListener);

                dialog_info.show();

            }
        });

        // The super admin row is dimmed to 40% opacity, its image and switch stop taking clicks,
        // and its switch is shown as on.
        if (member_is_super_list.get(position)){

            //this user is the "super" admin, disable them
            rowView.setAlpha((float) 0.4);
            imageView.setClickable(false);
            sw_admin.setClickable(false);

            // Checked states in this block are set before the listener is attached below, so they
            // never open the confirmation.
            sw_admin.setChecked(true);

        } else {

            // For other members the switch is turned on only when their admin flag is true;
            // otherwise it keeps the layout's default.
            if (member_is_admin_list.get(position)){

                sw_admin.setChecked(true);

            }

        }

        sw_admin.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // A set flag means this call came from a revert further down; the flag is consumed
                // and nothing else happens.
                if (bypass_dialog){

                    bypass_dialog = false;

                } else {

                    //check internet connection
                    if (!Helper_Network.haveNetworkConnection(context)){

                        // Offline, the toggle is undone straight away and nothing is written.
                        showNoInternetDialog();

                        // The flag must be set before setChecked, because setChecked calls this
                        // listener again with the reversed value while it runs.
                        bypass_dialog = true;
                        sw_admin.setChecked(!isChecked);

                    } else {

                        //pop up a confirmation on whether the admin account privileges should be changed
                        final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                        dialog.setTitleText(R.string.pls_confirm);
                        // The message names the change, enable or disable, taken from isChecked,
                        // and the member's name at this position.
                        dialog.setContentText(context.getString(R.string.are_you_sure_admin_rights, isChecked ? context.getString(R.string.enable) : context.getString(R.string.disable), member_name_list.get(position)));
                        dialog.setConfirmButton(context.getString(R.string.yes), new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog)
                            {

                                // The connection is checked again because it may have dropped
                                // while the confirmation was open.
                                if (!Helper_Network.haveNetworkConnection(context)){

                                    showNoInternetDialog();

                                    bypass_dialog = true;
                                    sw_admin.setChecked(!isChecked);

                                } else {

                                    // Writes the new flag to groupAccounts/<current
                                    // uid>/members/<ref id>/isAdmin; the switch already shows the
                                    // new state, so nothing is changed on screen here.
                                    FirebaseDatabase.getInstance().getReference().child("groupAccounts").child(FirebaseAuth.getInstance().getUid()).child("members").child(member_ref_id_list.get(position)).child("isAdmin").setValue(isChecked);

                                }

                                // The confirmation closes on both branches, after either a write
                                // or a revert.
                                dialog.dismissWithAnimation();

                            }
                        });
                        dialog.setCancelButton(context.getString(R.string.no), new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                // Choosing No undoes the toggle the same way as the offline case,
                                // using the flag to skip the repeated callback.
                                bypass_dialog = true;
                                sw_admin.setChecked(!isChecked);

                                dialog.dismissWithAnimation();

                            }
                        });

                        // Back and outside touches are blocked so the user must pick Yes or No,
                        // and the switch is never left in a new state without either a write or a
                        // revert.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);

                        dialog.show();

                    }

                }

            }

        });

        return rowView;

    }

    /**
     * Shows an error dialog with an OK button that only dismisses it, then a toast with a
     * cloud-off icon. The toast is shown on MainActivity.context while its text and icon come from
     * this adapter's context.
     */
    private void showNoInternetDialog(){

        final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        dialog.setTitleText(context.getString(R.string.no_connection));
        dialog.setContentText(context.getString(R.string.no_internet));
        dialog.setConfirmText(context.getString(R.string.ok));
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog)
            {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        dialog.show();

        Toasty.normal(MainActivity.context,
                context.getString(R.string.you_are_not_connected),
                context.getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp)).show();

    }

}
