/*
 * Lets an admin build a list of member emails on a Firebase Realtime Database platform and then
 * invite them all at once. Adding an email looks it up in registeredUsersOnPlatform and scans
 * groupAccounts so accounts that already own or belong to a group are rejected. Four index-aligned
 * lists hold each pending entry's email, registered flag, admin flag and uid, and are changed
 * together by add, swipe-delete and submit. On submit, unregistered emails go through
 * registerAndUpdateUsers, sendPostRegister (account creation, which returns a uid) and then
 * updateGroupAccounts plus an invite POST, while registered emails go straight to
 * updateGroupAccounts. Each invite POST that returns 200 bumps sent_count on the UI thread, and
 * when sent_count reaches sending_count the progress dialog closes and the activity finishes.
 */
package com.drasaren.drasaren_commercial;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_UserManagementAdd;
import com.drasaren.drasaren_commercial.helper.Helper_EmailValidation;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The activity keeps all pending entries in memory only. Nothing is written to the database until
 * submit is confirmed, so leaving the screen earlier discards the list.
 */
public class Activity_UserManagementAdd extends AppCompatActivity {

    /**
     * These four lists stay index-aligned: each successful add appends to all four, and each
     * confirmed swipe-delete removes the same position from all four. Submit reads index x across
     * them, so updating one list without the others would pair emails with the wrong flags or
     * uids.
     */
    ArrayList<String> list_member_emails = new ArrayList<>();
    /**
     * True when the email was found in registeredUsersOnPlatform. On submit this picks the path:
     * true goes straight to the group write, false goes through account creation first.
     */
    ArrayList<Boolean> list_member_emails_exist = new ArrayList<>();
    /**
     * For registered entries, this holds the key of the matching registeredUsersOnPlatform child.
     * Unregistered entries hold an empty string, because their uid only exists after sign-up.
     */
    ArrayList<String> list_member_emails_uid = new ArrayList<>();
    /**
     * Static, so it outlives a single instance of the screen. onCreate clears it so it starts
     * aligned with the freshly empty instance lists. New entries are added with false.
     */
    public static ArrayList<Boolean> list_member_email_admin = new ArrayList<>();

    /**
     * Replaced with a new adapter on every updateToBeAddedList call rather than refreshed in
     * place.
     */
    ArrayAdapter_UserManagementAdd adapter;

    private SweetAlertDialog alertNoUserInList, alertOverMember;

    // Tells the user that a request or read failed, and closes the busy dialog.
    private final Runnable showSomethingWentWrong = new Runnable() {
        // Kept as a Runnable field so the UI callbacks can call run() directly and the worker
        // threads in sendPost and sendPostRegister can hand it to runOnUiThread, since dialogs
        // must be shown on the main thread.
        @Override
        public void run() {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Activity_UserManagementAdd.this, SweetAlertDialog.ERROR_TYPE);
            sweetAlertDialog.setTitleText(getString(R.string.error));
            sweetAlertDialog.setContentText(getString(R.string.something_went_wrong));
            sweetAlertDialog.show();
            customProgressBar.closeDialog(0);
        }
    };

    TextView tv_member_count;
    ListView lv_members;

    /**
     * local_member_count counts entries added on this screen and is decremented on delete.
     * sending_count and sent_count track the invite POSTs that are still outstanding during a
     * submit.
     */
    int local_member_count = 0,sending_count=0,sent_count=0;
    /**
     * True selects the production invite endpoints, and false selects the ones with the Test
     * suffix. Sign-up always uses the same endpoint either way.
     */
    boolean deployment_environment = true;
    private int total_user = 0;
    /**
     * createPassword draws from this 62-character alphabet: 10 digits, 26 upper-case and 26
     * lower-case letters.
     */
    private final String ALLOWED_CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";


    Button btn_add, btn_submit;
    EditText et_member_email;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_management_add);

        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_member_count=findViewById(R.id.tv_member_count);
        lv_members=findViewById(R.id.listView_to_be_added_members);
        btn_add=findViewById(R.id.btn_add_one_member);
        btn_submit=findViewById(R.id.btn_submit_member);

        et_member_email=findViewById(R.id.editText_member_email);

        // Resets the static admin list so its indexes match the new, empty instance lists.
        list_member_email_admin.clear();

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The connectivity check comes first. When offline, nothing is looked up and only
                // a note dialog is shown.
                if(Helper_Network.haveNetworkConnection(Activity_UserManagementAdd.this)){

                    // Only a valid address continues; an invalid one gets no further handling in
                    // this listener.
                    if(Helper_EmailValidation.isEmailValid(et_member_email.getText().toString())){ //if qualified email check duplication
                        if(!list_member_emails.contains(et_member_email.getText().toString()) && !list_member_emails.contains(et_member_email.getText().toString().toLowerCase())){ //if no duplication on ADDED LIST

                            // The progress dialog stays up while the two database reads run; the
                            // callbacks below close it.
                            customProgressBar.ShowProgressBar(Activity_UserManagementAdd.this,"loading");
                            // One-element arrays let the anonymous listeners below write these
                            // results, since captured locals must be effectively final.
                            final String[] email_s_uid = {""};
                            final boolean[] email_found = {false};
                            final boolean[] email_found_in_other_group = {false};

                            //look up whether the email is already registered on the platform
                            FirebaseDatabase.getInstance().getReference("registeredUsersOnPlatform").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    if(dataSnapshot.exists()){
                                        Iterable<DataSnapshot> email_list= dataSnapshot.getChildren();
                                        // Linear scan of every registered user, comparing the
                                        // stored value with the typed text exactly, so case
                                        // matters. The first match wins, and its child key is
                                        // taken as the uid.
                                        for(DataSnapshot d:email_list){
                                            String email= d.getValue().toString();
                                            if(email.equals(et_member_email.getText().toString())){
                                                email_found[0] = true;
                                                if(d!=null){
                                                    email_s_uid[0] = d.getKey();
                                                }else{
                                                    email_s_uid[0] = getString(R.string.null_text);
                                                }
                                                break;
                                            }
                                        }

                                        // Only a matched email with a non-empty uid goes on to the
                                        // group check. Any other case is treated as an address
                                        // with no account.
                                        if(email_found[0] && email_s_uid[0].length()>0){
                                            String finalEmail_s_uid = email_s_uid[0];
                                            // Reads the whole groupAccounts node in one go, so
                                            // both the owner check and the member scan below work
                                            // on a single snapshot.
                                            FirebaseDatabase.getInstance().getReference("groupAccounts").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {

                                                    // groupAccounts children are keyed by super admin
                                                    // uid. If the found uid is itself a key, that
                                                    // account owns a group and is rejected in the else
                                                    // branch.
                                                    if(!dataSnapshot2.hasChild(finalEmail_s_uid)){

                                                        //check deeper if this acc belongs to other Groups' account
                                                        Iterable<DataSnapshot> allGroups = dataSnapshot2.getChildren();
                                                        // Scans every group's members for a memberEmail
                                                        // equal to the typed text. The break only leaves the
                                                        // inner loop, but the flag stays true, so the
                                                        // outcome is the same.
                                                        for(DataSnapshot groupDS:allGroups){
                                                            DataSnapshot membersDS = groupDS.child("members");
                                                            Iterable<DataSnapshot> allMembers = membersDS.getChildren();
                                                            for(DataSnapshot singleMemberDS:allMembers){
                                                                String otherGroupMemberEmail = singleMemberDS.child("memberEmail").getValue().toString();
                                                                if(otherGroupMemberEmail.equals(et_member_email.getText().toString())){
                                                                    //belongs to other group
                                                                    email_found_in_other_group[0] =true;
                                                                    break;

                                                                }
                                                            }
                                                        }

                                                        // Not in any group: the entry is stored as
                                                        // registered, non-admin, with its uid, and the
                                                        // counter and list view are refreshed.
                                                        if(!email_found_in_other_group[0]){
                                                            list_member_emails.add(et_member_email.getText().toString());
                                                            list_member_emails_exist.add(true);
                                                            list_member_email_admin.add(false);
                                                            list_member_emails_uid.add(finalEmail_s_uid);
                                                            local_member_count++;
                                                            customProgressBar.closeDialog(0);
                                                            updateToBeAddedList();

                                                        }else{
                                                            // Rejected entries are not added, but the list is
                                                            // still redrawn after closing the progress dialog.
                                                            customProgressBar.closeDialog(0);
                                                            updateToBeAddedList();
                                                            SweetAlertDialog pDialog = new SweetAlertDialog(Activity_UserManagementAdd.this, SweetAlertDialog.ERROR_TYPE);
                                                            pDialog.setTitleText(R.string.error);
                                                            pDialog.setContentText(getString(R.string.this_account_already_belongs_in_a_group));
                                                            pDialog.show();
                                                        }

                                                    }else{
                                                        customProgressBar.closeDialog(0);
                                                        updateToBeAddedList();
                                                        SweetAlertDialog pDialog = new SweetAlertDialog(Activity_UserManagementAdd.this, SweetAlertDialog.ERROR_TYPE);
                                                        pDialog.setTitleText(R.string.error);
                                                        pDialog.setContentText(getString(R.string.this_account_already_belongs_in_a_group));
                                                        pDialog.show();

                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                    // A cancelled group read only closes the progress
                                                    // dialog; the entry is not added and no message is
                                                    // shown.
                                                    customProgressBar.closeDialog(0);
                                                }
                                            });
                                        }
                                        else{ //email doesnt exist
                                            // No matching account: the address is stored
                                            // lower-cased with an empty uid, and is marked for
                                            // account creation on submit.
                                            list_member_emails.add(et_member_email.getText().toString().toLowerCase());
                                            list_member_emails_exist.add(false);
                                            list_member_email_admin.add(false);
                                            list_member_emails_uid.add("");
                                            local_member_count++;
                                            customProgressBar.closeDialog(0);
                                            updateToBeAddedList();
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    // A failed platform read shows the shared error dialog, which
                                    // also closes the progress dialog.
                                    showSomethingWentWrong.run();
                                }
                            });

                        }else{
                            // The duplicate is flagged on the input field itself and no lookup is
                            // made.
                            et_member_email.setError(getString(R.string.email_already_exists));
                        }
                    }

                }else{
                    runOnUiThread(() -> {
                        // Skips the dialog if the activity is already finishing or destroyed,
                        // since a dialog cannot be attached to a window that is going away.
                        if(!Activity_UserManagementAdd.this.isFinishing() && !Activity_UserManagementAdd.this.isDestroyed()){
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Activity_UserManagementAdd.this, SweetAlertDialog.NORMAL_TYPE);
                            sweetAlertDialog.setTitleText(getString(R.string.pls_note));
                            sweetAlertDialog.setContentText(getString(R.string.you_are_not_connected_access_lock));
                            sweetAlertDialog.show();
                        }
                    });
                }
            }
        });
        // Initial draw of the member-count text, the add-button state and the empty list.
        updateToBeAddedList();

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing submit with an empty list shows popupAlertNoUSerList instead of the
                // confirmation.
                if(list_member_emails.size()>0){

                    // The group's existing members plus the pending entries must not exceed the
                    // cap. For example, with a cap of 100 and 95 existing members, 5 pending
                    // entries pass but 6 fall through to popupAlertOverMembers.
                    if((Activity_UserManagement.member_count+list_member_emails.size())<=MainActivity.maxUserMember){
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Activity_UserManagementAdd.this, SweetAlertDialog.WARNING_TYPE);
                        sweetAlertDialog.setTitleText(R.string.pls_confirm);
                        sweetAlertDialog.setContentText(getString(R.string.are_you_sure_you_want_to_invite_all_selected_members));
                        sweetAlertDialog.setConfirmText(getString(R.string.yes));
                        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                // Connectivity is checked again at confirm time, since it may have
                                // changed while the dialog was open.
                                if(Helper_Network.haveNetworkConnection(Activity_UserManagementAdd.this)){
                                    sweetAlertDialog.dismissWithAnimation();
                                    customProgressBar.ShowProgressBar(Activity_UserManagementAdd.this,"loading");


                                    //Seperate registered & unregistered users
                                    ArrayList<String> list_email_registered = new ArrayList<>();
                                    ArrayList<Boolean> list_email_registered_admin  = new ArrayList<>();
                                    ArrayList<String> list_email_registered_uid  = new ArrayList<>();
                                    ArrayList<String> list_email_unregistered = new ArrayList<>();
                                    ArrayList<Boolean> list_email_unregistered_admin  = new ArrayList<>();
                                    // Splits the aligned lists into two aligned groups. Registered
                                    // entries keep their uid, while unregistered ones get theirs
                                    // from the sign-up reply.
                                    for(int x=0;x<list_member_emails.size();x++){
                                        if(list_member_emails_exist.get(x)){ //EXIST
                                            list_email_registered.add(list_member_emails.get(x));
                                            list_email_registered_admin.add(list_member_email_admin.get(x));
                                            list_email_registered_uid.add(list_member_emails_uid.get(x));
                                        }else{
                                            list_email_unregistered.add(list_member_emails.get(x));
                                            list_email_unregistered_admin.add(list_member_email_admin.get(x));
                                        }
                                    }
                                    // The super admin uid is the key used for the company lookup,
                                    // the groupAccounts member write and the friend list.
                                    String super_admin_uid = Firebase_DB_management.userInfo.getSuperAdminUID();
                                    String[] company_name ={getString(R.string.null_text)};
                                    // Reads the super admin's company name so it can be sent in
                                    // each sign-up request.
                                    FirebaseDatabase.getInstance().getReference("registeredIndustrialUsersOnPlatform").child(super_admin_uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot3) {
                                            if(dataSnapshot3!=null){
                                                // A missing company child falls back to the
                                                // null_text string, so the sign-up payload always
                                                // has a company value.
                                                company_name[0] =dataSnapshot3.child("company").getValue()!=null?dataSnapshot3.child("company").getValue().toString():getString(R.string.null_text);

                                                FirebaseDatabase.getInstance().getReference("groupAccounts").addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                        // One invite POST is expected for each pending
                                                        // entry, so sending_count is the full list size.
                                                        // sent_count is reset here so finishing waits for
                                                        // this batch only.
                                                        sending_count = list_member_emails.size();
                                                        sent_count = 0 ;
                                                        if(list_email_unregistered.size()>0){
                                                            for(int x=0;x<list_email_unregistered.size();x++){

                                                                String member_name = list_email_unregistered.get(x).split("@")[0];

                                                                // Each unregistered email is signed up first. Its
                                                                // group records and invite are written only after
                                                                // the sign-up reply supplies a uid.
                                                                registerAndUpdateUsers(
                                                                        company_name[0],
                                                                        list_email_unregistered.get(x),
                                                                        member_name,
                                                                        list_email_unregistered_admin.get(x),
                                                                        super_admin_uid,
                                                                        Locale.getDefault().getLanguage());
                                                            }
                                                        }
                                                        if(list_email_registered.size()>0){
                                                            for(int x=0;x<list_email_registered.size();x++){
                                                                String member_name = list_email_registered.get(x).split("@")[0];
                                                                // Registered emails skip sign-up. Passing false
                                                                // makes updateGroupAccounts send the invite for
                                                                // members who already have an account.
                                                                updateGroupAccounts(
                                                                        list_email_registered.get(x),
                                                                        list_email_registered_admin.get(x),
                                                                        super_admin_uid,
                                                                        member_name,
                                                                        list_email_registered_uid.get(x),
                                                                        false);
                                                            }
                                                        }
                                                    }
                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                                        // A cancelled groupAccounts read closes the progress
                                                        // dialog without any message, and nothing is sent.
                                                        customProgressBar.closeDialog(0);
                                                    }
                                                });
                                            }

                                        }
                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            // A cancelled company read likewise closes the
                                            // progress dialog and stops the submit.
                                            customProgressBar.closeDialog(0);
                                        }
                                    });






                                }else{
                                    // When offline at confirm time, the confirmation dialog is not
                                    // dismissed, so the user can retry after reconnecting.
                                    SweetAlertDialog sweetAlertDialog2 = new SweetAlertDialog(Activity_UserManagementAdd.this, SweetAlertDialog.NORMAL_TYPE);
                                    sweetAlertDialog2.setTitleText(getString(R.string.pls_note));
                                    sweetAlertDialog2.setContentText(getString(R.string.you_are_not_connected_access_lock));
                                    sweetAlertDialog2.show();
                                }

                            }
                        });
                        sweetAlertDialog.setCancelText(getString(R.string.no));
                        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });
                        sweetAlertDialog.show();
                    }
                    else{
                        popupAlertOverMembers();
                    }
                }else{

                    popupAlertNoUSerList();
                }
            }

        });

        // Adds swipe-to-dismiss on the pending list. canDismiss returns true, so every row can be
        // swiped.
        SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(lv_members,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {

                            public boolean canDismiss(int position) {
                                return true;
                            }

                            public void onDismiss(ListView listView, final int[] reverseSortedPositions, final int position) {

                                // Hides the swiped row while the confirmation is open. Subtracting
                                // the first visible position turns the adapter position into a
                                // child index; for example, position 7 with first visible 5 gives
                                // child 2.
                                listView.getChildAt(position - listView.getFirstVisiblePosition()).setVisibility(View.INVISIBLE);
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Activity_UserManagementAdd.this);
                                sweetAlertDialog.setTitleText(getString(R.string.pls_confirm));
                                sweetAlertDialog.setContentText(getString(R.string.are_you_sure_you_want_to_delete_jp));
                                sweetAlertDialog.setConfirmText(getString(R.string.yes));
                                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();

                                        // Removes the same index from all four lists so they stay
                                        // aligned.
                                        local_member_count--;
                                        list_member_emails.remove(position);
                                        list_member_emails_exist.remove(position);
                                        list_member_email_admin.remove(position);
                                        list_member_emails_uid.remove(position);
                                        updateToBeAddedList();

                                    }
                                });
                                sweetAlertDialog.setCancelText(getString(R.string.no));
                                sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                });

                                // Backing out of the dialog redraws the list and makes the hidden
                                // row visible again, if its view still exists.
                                sweetAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        updateToBeAddedList();
                                        if(listView.getChildAt(position - listView.getFirstVisiblePosition()) !=null){
                                            try {
                                                listView.getChildAt(position - listView.getFirstVisiblePosition()).setVisibility(View.VISIBLE);
                                            } catch (Exception e) { }
                                        }
                                    }
                                });

                                sweetAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Any dismissal, including the one after a confirmed
                                        // delete, rebuilds the adapter. After a deletion, the
                                        // rebuilt list simply no longer contains that row.
                                        updateToBeAddedList();
                                        if(listView.getChildAt(position - listView.getFirstVisiblePosition()) !=null){
                                            try {
                                                listView.getChildAt(position - listView.getFirstVisiblePosition()).setVisibility(View.VISIBLE);
                                            } catch (Exception e) { }
                                        }
                                    }
                                });

                                sweetAlertDialog.show();




                            }
                        });
        lv_members.setOnTouchListener(touchListener);
        lv_members.setOnScrollListener(touchListener.makeScrollListener());
    }

    /**
     * Error dialog shown when submit is pressed with nothing in the list.
     */
    private void popupAlertNoUSerList() {

        alertNoUserInList = new SweetAlertDialog(Activity_UserManagementAdd.this,SweetAlertDialog.ERROR_TYPE);
        alertNoUserInList.setTitleText(getString(R.string.add_member_list_was_empty));
        alertNoUserInList.setContentText(getString(R.string.add_member_list_was_empty_body));
        alertNoUserInList.setConfirmText(getString(R.string.ok));
        alertNoUserInList.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        alertNoUserInList.show();
    }

    /**
     * Error dialog shown when the pending entries would exceed the cap, which is passed in as the
     * format argument of the message.
     */
    private void popupAlertOverMembers() {

        alertNoUserInList = new SweetAlertDialog(Activity_UserManagementAdd.this,SweetAlertDialog.ERROR_TYPE);
        alertNoUserInList.setTitleText(getString(R.string.add_member_list_was_over));
        alertNoUserInList.setContentText(getString(R.string.add_member_list_was_over_body,String.valueOf(MainActivity.maxUserMember)));
        alertNoUserInList.setConfirmText(getString(R.string.ok));
        alertNoUserInList.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        alertNoUserInList.show();
    }

    /**
     * Builds two payloads that share one generated password. The first carries email, password,
     * company, name and language to create the account. The second carries email, password, name,
     * isAdmin and language, and sendPostRegister forwards it to the invite-without-account
     * endpoint once the uid is known.
     */
    private void registerAndUpdateUsers(
            String company_name,
            String member_email,
            String member_name,
            boolean is_admin,
            String super_admin_uid,
            String language) {

    //==========================PART1 register accounts============================

        HashMap<Object, String> hashMapRegisterInfo = new HashMap<>();
        // The password is generated once so both payloads carry the same value.
        String member_password = createPassword();

        hashMapRegisterInfo.put("email",member_email);
        hashMapRegisterInfo.put("password",member_password);
        hashMapRegisterInfo.put("company",company_name);
        hashMapRegisterInfo.put("name",member_name);
        hashMapRegisterInfo.put("language",language);




        JSONObject jsonObjectRegisterInfo = new JSONObject(hashMapRegisterInfo);

        HashMap<Object, Object> hashMapRegisterInfo2 = new HashMap<>();
        hashMapRegisterInfo2.put("email",member_email);
        hashMapRegisterInfo2.put("password",member_password);
        hashMapRegisterInfo2.put("name",member_name);
        hashMapRegisterInfo2.put("isAdmin",is_admin);
        hashMapRegisterInfo2.put("language",language);


        JSONObject jsonObjectRegisterInfo2 = new JSONObject(hashMapRegisterInfo2);

        // Sign-up always uses signUpWithEmailAndPassword under a base address read from a system
        // property with a built-in default. deployment_environment only decides which invite
        // endpoint follows.
        sendPostRegister(
                jsonObjectRegisterInfo,
                System.getProperty("drasaren.cloudFunctions.base", "https://cloud-functions.example") + "/signUpWithEmailAndPassword",
                jsonObjectRegisterInfo2,
                member_email,
                is_admin,
                super_admin_uid,
                member_name,
                deployment_environment
        );




        //proceed if success >> implemented in sendPostRegister() - when POST sends back response 200

    }


    /**
     * Writes the member record under groupAccounts/<super admin uid>/members/<push key>. Only
     * after that write succeeds does it add a friend-list entry, post a notification under the
     * member's uid and, for registered members, send the invite POST. Passing unregistered=true
     * means sendPostRegister already sends that invite.
     */
    private void updateGroupAccounts( String member_email, boolean is_admin, String super_admin_uid, String member_name, String member_uid, boolean unregistered) {

//=========================PART 2 update group accounts & customer friend used by api=================
        HashMap<Object, Object> hashMapGroupAccounts = new HashMap<>();

        hashMapGroupAccounts.put("isAdmin",is_admin);
        hashMapGroupAccounts.put("memberAddedOn",System.currentTimeMillis());
        hashMapGroupAccounts.put("memberEmail",member_email);
        hashMapGroupAccounts.put("memberName",member_name);



        // push() creates a unique key without a round trip. That key, not member_uid, is what gets
        // stored as memberUid.
        String child_uid = FirebaseDatabase.getInstance().getReference("groupAccounts").child(super_admin_uid).child("members").push().getKey();
        hashMapGroupAccounts.put("memberUid",child_uid);

        // All follow-up writes are chained in onSuccess, so nothing else is written for a member
        // whose group record failed.
        FirebaseDatabase.getInstance().getReference("groupAccounts").child(super_admin_uid).child("members").child(child_uid)
                .setValue(hashMapGroupAccounts).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {

                //Add member email into Industrial friend list
                FirebaseDatabase.getInstance().getReference("userFriendListIndustrial").child(super_admin_uid)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if(dataSnapshot!=null){

                                    boolean exist_in_list =false;

                                    // Scans the super admin's friend list for this email.
                                    // String.valueOf turns a missing friendEmail into the text
                                    // "null" instead of throwing.
                                    for(DataSnapshot ds: dataSnapshot.getChildren()){

                                        if(member_email.equals(String.valueOf(ds.child("friendEmail").getValue()))){
                                            exist_in_list = true;

                                        }
                                    }

                                    // Adds the friend entry only when it is absent, so inviting
                                    // the same email again does not create a duplicate entry.
                                    if(!exist_in_list){
                                        HashMap<Object, Object> hashMapFriendAdd = new HashMap<>();

                                        hashMapFriendAdd.put("allowAccess",true);
                                        hashMapFriendAdd.put("friendEmail",member_email);
                                        hashMapFriendAdd.put("friendName",member_name);
                                        FirebaseDatabase.getInstance().getReference("userFriendListIndustrial").child(super_admin_uid).push().setValue(hashMapFriendAdd);
                                    }

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                // The invitation notification starts with response "none". The group name and
                // message are fixed text.
                HashMap<Object, Object> hashMapNotifyInvite = new HashMap<>();

                hashMapNotifyInvite.put("createdOn",System.currentTimeMillis());
                hashMapNotifyInvite.put("groupName","My First Group");
                hashMapNotifyInvite.put("message","You have been invited to join My First Group");
                hashMapNotifyInvite.put("response","none");
                hashMapNotifyInvite.put("superadminUID",super_admin_uid);

                // The notification is filed under the member's account uid, so for new accounts it
                // is the uid returned by sign-up.
                String child_uid2_key = FirebaseDatabase.getInstance().getReference("industrialNotifications").child(member_uid).child("Accounts").push().getKey();

                FirebaseDatabase.getInstance().getReference("industrialNotifications").child(member_uid).child("Accounts").child(child_uid2_key)
                        .setValue(hashMapNotifyInvite);

                //To send out invitation Email (For registered members only)
                if(!unregistered){
                    HashMap<Object, Object> hashMapEmailInvite = new HashMap<>();
                    hashMapEmailInvite.put("email",member_email);
                    hashMapEmailInvite.put("name",member_name);
                    hashMapEmailInvite.put("isAdmin",is_admin);
                    hashMapEmailInvite.put("language",Locale.getDefault().getLanguage());
                    JSONObject jsonObject2 = new JSONObject(hashMapEmailInvite);
                    if(deployment_environment){
                        sendPost(jsonObject2, System.getProperty("drasaren.cloudFunctions.base", "https://cloud-functions.example") + "/inviteMemberWithAcc");
                    }else {
                        sendPost(jsonObject2, System.getProperty("drasaren.cloudFunctions.base", "https://cloud-functions.example") + "/inviteMemberWithAccTest");
                    }


                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed member write shows the shared error dialog and closes the progress
                // dialog.
                showSomethingWentWrong.run();
            }
        });


    }

    /**
     * Posts the JSON as UTF-8 text on a new thread for each call. A 200 counts toward sent_count
     * on the UI thread, and a 500 shows the error dialog. Other codes and any exception are only
     * printed, and none of them change sent_count.
     */
    public void sendPost(JSONObject post_data,String url_string) {

        new Thread(new Runnable() {
            public void run() {   //run in background
                HttpURLConnection myURLConnecton = null;
                try {

                    URL url = null;
                    url = new URL(url_string);

                    // Wrapped for Firebase Performance Monitoring so the request is recorded as a
                    // network trace.
                    myURLConnecton = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    myURLConnecton.setRequestMethod("POST");
                    myURLConnecton.setRequestProperty("Content-Type","application/text;charset=UTF-8");
                    myURLConnecton.setRequestProperty("Accept","application/text");
                    myURLConnecton.setDoOutput(true);
                    myURLConnecton.setDoInput(true);

                    // Try-with-resources closes the output stream before getResponseCode is
                    // called.
                    try (DataOutputStream out_put_stream = new DataOutputStream(myURLConnecton.getOutputStream())) {
                        out_put_stream.write(post_data.toString().getBytes(StandardCharsets.UTF_8));
                        out_put_stream.flush();
                    }


                    // getResponseCode completes the request and blocks this worker thread until
                    // the status arrives.
                    int responseCode = myURLConnecton.getResponseCode();
                    String responseStr = String.valueOf(responseCode);

                    if(responseStr.equals("200")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Runs on the main thread, so increments from several worker
                                // threads happen one at a time. For example, with three entries
                                // sending_count is 3, and the third 200 closes the progress dialog
                                // and finishes the activity.
                                sent_count++;
                                if(sent_count>=sending_count){
                                    customProgressBar.closeDialog(0);
                                    finish();

                                }


                            }
                        });
                    }else if(responseStr.equals("500")){
                        runOnUiThread(showSomethingWentWrong);

                    }

                } catch (Exception e) {

                    e.printStackTrace();

                } finally {
                    // Releases the connection whether the request succeeded or threw.
                    if (myURLConnecton != null) {
                        myURLConnecton.disconnect();
                    }
                }

            }
        }).start();

    }
    /**
     * Posts the sign-up payload and reads the whole reply on a background thread. After extracting
     * the new uid, it switches to the main thread to write the group records and send the second
     * payload as the invite. A 500 or any exception, including a reply that does not parse, shows
     * the error dialog. Other status codes are ignored.
     */
    public void sendPostRegister(JSONObject post_data_getuid, String url_string_getuid, JSONObject post_data_nextmethod,String next_email,boolean next_isadmin
            ,String next_super_admin_uid,String next_member_name,boolean deployment_environment) {

        new Thread(new Runnable() {
            public void run() {   //run in background
                HttpURLConnection myURLConnecton = null;
                try {
                    URL url = null;
                    url = new URL(url_string_getuid);

                    myURLConnecton = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    myURLConnecton.setRequestMethod("POST");
                    myURLConnecton.setRequestProperty("Content-Type","application/text;charset=UTF-8");
                    myURLConnecton.setRequestProperty("Accept","application/text");
                    myURLConnecton.setDoOutput(true);
                    myURLConnecton.setDoInput(true);

                    DataOutputStream out_put_stream = new DataOutputStream(myURLConnecton.getOutputStream());
                    out_put_stream.write(post_data_getuid.toString().getBytes(StandardCharsets.UTF_8));
                    out_put_stream.flush();
                    out_put_stream.close();


                    int responseCode = myURLConnecton.getResponseCode();
                    String responseStr = String.valueOf(responseCode);

                    if(responseStr.equals("200")){

                        // Reads the reply line by line into one string for JSON parsing.
                        BufferedReader reader= new BufferedReader(new InputStreamReader(myURLConnecton.getInputStream()));
                        StringBuilder result = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line + "\n");
                        }
                        reader.close();
                        String result_in_string  = String.valueOf(result);
                        // The reply body is expected to be a JSON object with a userRecord object
                        // carrying a string uid. Any other shape throws, and the catch below logs
                        // it and reports an error.
                        JSONObject myjson = new JSONObject(result_in_string);

                        JSONObject myjson2 = myjson.getJSONObject("userRecord");
                        String uid = myjson2.getString("uid");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The uid from sign-up becomes member_uid, so the notification
                                // lands under the new account. Passing true stops
                                // updateGroupAccounts from sending a second invite.
                                updateGroupAccounts(next_email,next_isadmin,next_super_admin_uid,next_member_name,uid,true );
                                // This parameter shadows the field of the same name and picks the
                                // production or Test invite endpoint.
                                if(deployment_environment){
                                    sendPost(post_data_nextmethod, System.getProperty("drasaren.cloudFunctions.base", "https://cloud-functions.example") + "/inviteMemberWithoutAcc");
                                }else{
                                    sendPost(post_data_nextmethod, System.getProperty("drasaren.cloudFunctions.base", "https://cloud-functions.example") + "/inviteMemberWithoutAccTest");
                                }





                            }
                        });


                    }else if(responseStr.equals("500")){
                        runOnUiThread(showSomethingWentWrong);

                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    runOnUiThread(showSomethingWentWrong);
                } finally {
                    if (myURLConnecton != null) {
                        myURLConnecton.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Refreshes the count text with the group's member count and the cap. It also disables the add
     * button once pending plus existing members reach 100; for example, 97 existing plus 3 pending
     * greys out the button at alpha 0.4.
     */
    private void updateToBeAddedList() {

        tv_member_count.setText(getString(R.string.you_have_used_up_100_of_member_limit,String.valueOf(Activity_UserManagement.member_count),String.valueOf(MainActivity.maxUserMember)));

        if((local_member_count+Activity_UserManagement.member_count)>=100){
            btn_add.setClickable(false);
            btn_add.setAlpha(0.4f);
        }else{
            btn_add.setClickable(true);
            btn_add.setAlpha(1f);
        }



        // A new adapter is built on each refresh and handed the list objects themselves rather
        // than copies.
        adapter = new ArrayAdapter_UserManagementAdd(Activity_UserManagementAdd.this,list_member_emails,list_member_emails_exist);
        lv_members.setAdapter(adapter);
    }

    /**
     * Each of the 8 characters is an independent SecureRandom pick; nextInt(62) returns 0 to 61,
     * which indexes the alphabet, giving 62^8 possible passwords.
     */
    private String createPassword() {

        final int PASSWORD_LENGHT = 8;
        SecureRandom random = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder(PASSWORD_LENGHT);
        for (int i =0;i<PASSWORD_LENGHT;i++)
            stringBuilder.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return stringBuilder.toString();

    }

    //for back arrow button press in top navigation bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow finishes the activity. The method returns true for every item, so no
        // item is passed on to other handlers.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
