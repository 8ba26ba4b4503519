/*
 * Lists candidate recipients from static lists on Activity_manage_recipients and, when the add
 * button is tapped, writes each selected recipient as a new child under the signed-in user's
 * "userFriendListIndustrial" node in the Firebase Realtime Database. The selected emails and names
 * are read index by index from static lists on Activity_manage_recipients. A network check and a
 * non-empty selection both gate the write. A progress dialog covers the writes, and each
 * successful write appends the recipient to Firebase_DB_management's static lists before closing
 * the screen. Write errors and a missing connection are reported with error dialogs.
 */
package com.drasaren.drasaren_commercial;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_ManageRecipients;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.List;

public class Activity_ManageRecipientsAddGroup extends AppCompatActivity {

    ListView lv_candidate_new_recipient;
    Button btn_add_group;

    /**
     * list_user, list_email and list_exists are parallel lists filled only in the write callback,
     * one entry per recipient whose write succeeded, so index i in each describes the same
     * recipient.
     */
    List<String> list_user = new ArrayList<String>();
    List<String> list_email = new ArrayList<String>();
    List<Boolean> list_exists = new ArrayList<Boolean>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_recipients_add_group);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_recipient);

        lv_candidate_new_recipient = (ListView) this.findViewById(R.id.lv_candidate_new_recipient);
        btn_add_group = (Button) this.findViewById(R.id.btn_add_group);

        // Appends one false per recipient email to the shared checked list so its indexes reach
        // those of the email list; any flags already in it are kept, not reset.
        for(int i = 0; i < Activity_manage_recipients.recipient_email.size(); i++){
            Activity_manage_recipients.recipient_checked_list.add(false);
        }

        // Both static lists are cast to ArrayList, so this line throws ClassCastException if
        // either holds another List implementation.
        ArrayAdapter_ManageRecipients arrayAdapter_manageRecipients = new ArrayAdapter_ManageRecipients(this, (ArrayList<String>) Activity_manage_recipients.recipient_email, (ArrayList<String>) Activity_manage_recipients.recipient_name);
        lv_candidate_new_recipient.setAdapter(arrayAdapter_manageRecipients);
        arrayAdapter_manageRecipients.notifyDataSetChanged();


        btn_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked before anything else; without a connection nothing is
                // written and only the no-internet dialog appears.
                if (Helper_Network.haveNetworkConnection(Activity_ManageRecipientsAddGroup.this)) {
                    if(Activity_manage_recipients.recipient_selected_email_list.size() > 0){

                        // The dialog stays up until a write callback closes it on either the
                        // success or the error path.
                        customProgressBar.ShowProgressBar(Activity_ManageRecipientsAddGroup.this, "loading");
                        //clear recipient list of data
                        Firebase_DB_management.database.getReference("userFriendList").child(Firebase_DB_management.userInfo.getUserUID()).child("").setValue("");

                        // The node is keyed by the user's UID, so each account's recipients are
                        // stored apart.
                        final DatabaseReference myRef = Firebase_DB_management.database.getReference("userFriendListIndustrial").child(Firebase_DB_management.userInfo.getUserUID());

                        // Emails and names are read by the same index, so the name list must be at
                        // least as long as the email list or get(i) throws
                        // IndexOutOfBoundsException.
                        for(int i = 0; i < Activity_manage_recipients.recipient_selected_email_list.size(); i++) {

                            final String finalUser_email = Activity_manage_recipients.recipient_selected_email_list.get(i);
                            final String finalUser_name = Activity_manage_recipients.recipient_selected_name_list.get(i);

                            // push() makes a new unique child key, so adding the same email twice
                            // creates two entries instead of overwriting one; selecting two
                            // recipients yields two new children.
                            DatabaseReference myRefNew = myRef.push();
                            myRefNew.child("allowAccess").setValue(true);
                            myRefNew.child("friendEmail").setValue(finalUser_email);
                            myRefNew.child("friendName").setValue(finalUser_name);
                            // The id field stores the push key itself, and only this write has a
                            // completion listener, so success is judged by the id write alone.
                            myRefNew.child("id").setValue(myRefNew.getKey(), new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                    if (databaseError == null) {
                                        list_user.add(finalUser_name);
                                        list_email.add(finalUser_email);
                                        list_exists.add(true);

                                        // Firebase_DB_management's three static lists get the same
                                        // values in the same order, keeping them index-aligned
                                        // like the local lists.
                                        Firebase_DB_management.listRecipientName.add(finalUser_name);
                                        Firebase_DB_management.listRecipientEmail.add(finalUser_email);
                                        Firebase_DB_management.listRecipientExists.add(true);

                                        customProgressBar.closeDialog(0L);
                                        // finish() runs from each successful callback, so the
                                        // screen closes once a write has been confirmed.
                                        finish();
                                    } else {
                                        // On failure the database error is shown both as a toast
                                        // and in an error dialog; nothing is added to the local or
                                        // static lists.
                                        customProgressBar.closeDialog(0L);
                                        Toast.makeText(Activity_ManageRecipientsAddGroup.this, "Error: " + databaseError.toString(), Toast.LENGTH_LONG).show();
                                        SweetAlertDialog pDialog = new SweetAlertDialog(Activity_ManageRecipientsAddGroup.this, SweetAlertDialog.ERROR_TYPE);
                                        pDialog.setTitleText(getString(R.string.error));
                                        pDialog.setContentText(getString(R.string.faild_send_data_firbase));
                                        pDialog.setConfirmText(getString(R.string.ok));
                                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog dialog) {
                                                dialog.dismissWithAnimation();
                                            }
                                        });
                                        pDialog.show();
                                    }
                                }
                            });
                        }
                    }
                    else{

                        // Reached when no recipient is selected; the user is told a group needs at
                        // least one member, and the database is not touched.
                        SweetAlertDialog pDialog = new SweetAlertDialog(Activity_ManageRecipientsAddGroup.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText(getString(R.string.error));
                        pDialog.setContentText(getString(R.string.add_group_at_least_1_members_error_msg));
                        pDialog.setConfirmText(getString(R.string.ok));
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                            }
                        });
                        pDialog.show();
                    }


                }
                else {
                    showNoInternetDialog();
                }






            }
        });

    }

    /**
     * Shows a dismiss-only error dialog, used when the network check before writing fails.
     */
    private void showNoInternetDialog() {
        SweetAlertDialog pDialog = new SweetAlertDialog(Activity_ManageRecipientsAddGroup.this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(getString(R.string.no_connection));
        pDialog.setContentText(getString(R.string.no_internet));
        pDialog.setConfirmText(getString(R.string.ok));
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                dialog.dismissWithAnimation();
            }
        });
        pDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent resultIntent = new Intent();
        // Result code 0 is the value of Activity.RESULT_CANCELED.
        setResult(0, resultIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow closes the screen; the method returns true for every item,
        // so each menu selection counts as handled here.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }

}
