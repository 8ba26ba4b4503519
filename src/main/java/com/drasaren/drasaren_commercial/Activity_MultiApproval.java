/*
 * Lists the sharing requests made by members of the current user's group in which this user is
 * named as a multi-sharing admin, and lets the user allow or deny each one with a remark. Loading
 * is a chain of single-value Firebase reads: group members under the super admin, then each
 * member's UID looked up by email, then each member's retractable sharing entries. Matching
 * entries are gathered in the static staging lists and appended in reverse to the instance lists,
 * which must stay index-aligned because the adapter rows and updateApprovalStatusToDB both address
 * them by the same row index. Row callbacks open a remark dialog or write straight away, and the
 * local lists change only after the database write succeeds.
 */
package com.drasaren.drasaren_commercial;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drasaren.drasaren_commercial.arrayAdapters.Arrayadapter_MultiApproval;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * This class handles all the Multiple Access requests.
 * The current user can Accept or Reject multiple access requests from other
 * Group members.
 *
 */

public class Activity_MultiApproval extends AppCompatActivity implements ItemRowListener {

    /**
     * Rebuilt with a fresh adapter after every load and after every successful or reverted status
     * change.
     */
    ListView listView;

    /**
     * Staging lists filled by one member's registry read and cleared once copied into the display
     * lists, so each member's batch starts empty.
     */
    public static ArrayList<String> lockName = new ArrayList<String>();
    public static ArrayList<String> email_Id = new ArrayList<String>();
    public static ArrayList<String> startTime = new ArrayList<String>();
    public static ArrayList<String> endTime = new ArrayList<String>();
    public static ArrayList<Boolean> approvalStatus = new ArrayList<Boolean>();
    public static ArrayList<String> fromEmail = new ArrayList<String>();
    public static ArrayList<String> lockSerial = new ArrayList<String>();
    public static ArrayList<String> memberUIDs = new ArrayList<String>();
    public static ArrayList<String> listIds = new ArrayList<String>();
    public static ArrayList<String> remarks = new ArrayList<String>();
    /**
     * Never assigned by the code shown; member UIDs are carried per row in memberUIDs_list
     * instead.
     */
    private String groupMemberUID = "";
    private String superAdminUID = "";
    /**
     * Key under multiSharingAdmins that the load filters on, and the child that
     * updateApprovalStatusToDB writes the decision to.
     */
    private String userUID = ""; //UID which has to approve or reject for multiple access
    private TextView tv_msg;

    /**
     * Display lists handed to the adapter. Entry i in every one of them describes the same row, so
     * any add, set or clear has to touch all of them together.
     */
    List<String> lockName_list = new ArrayList<String>();
    List<String> email_list = new ArrayList<String>();
    List<String> startTime_list = new ArrayList<String>();
    List<String> endTime_list = new ArrayList<String>();
    List<Boolean> approvalStatus_list = new ArrayList<Boolean>();
    /**
     * Holds shared access tokens while they are staged; it is copied in reverse into access_token
     * just like the static staging lists.
     */
    List<String> shared_access_token_list = new ArrayList<String>();
    List<String> access_token = new ArrayList<String>();
    List<String> fromEmail_list = new ArrayList<String>();
    List<String> lockSerial_list = new ArrayList<String>();
    List<String> memberUIDs_list = new ArrayList<String>();
    List<String> listIds_list = new ArrayList<String>();
    List<String> remarks_list = new ArrayList<String>();

    /**
     * Number of children under the group's members node, compared with memberCounter to detect
     * when every email lookup has returned.
     */
    private long totalMembers = 0;
    /**
     * Members whose email was found in the platform registry; getDataFromRetractableAccess
     * compares retractAccessCounter with this to spot the last registry read.
     */
    private long totalValidMemebers = 0;
    private long memberCounter = 0;
    private long retractAccessCounter = 0;
    private SwipeRefreshLayout refreshLayout;

    UserAccountInfo userInfo;
    FirebaseDatabase database;

    Arrayadapter_MultiApproval adapter_MultiApproval;
    Context multiApprovalContext;
    Dialog addRemarks_popUp;
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_approval);
        getSupportActionBar().setTitle(R.string.multi_approval);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kept so the anonymous listeners and dialogs can use the activity as their Context.
        multiApprovalContext = this;
        listView = (ListView) findViewById(R.id.listView_mutliApproval);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        refreshLayout =(SwipeRefreshLayout)findViewById(R.id.refresh_Layout);
        userInfo = UserAccountInfo.getInstance();
        database = FirebaseDatabase.getInstance();
        // Both IDs are read once here. The super admin UID selects the group to scan, and the user
        // UID selects which admin entry counts as a request for this user.
        superAdminUID = userInfo.getSuperAdminUID();
        userUID = userInfo.getUserUID();




        // The first load; a swipe-to-refresh runs the same method again, and that method resets
        // all lists and counters before reading.
        retriveGroupMembers();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // method called when refresh is called
            @Override
            public void onRefresh() {

                // this will stop the animation
                refreshLayout.setRefreshing(false);
                // this is responsible to refresh the data
                retriveGroupMembers();

            }
        });

    }

    /**
     *
     * This method will retrive all the data from the DB
     * Key point here is "Multi Sharing Admins".
     *
     * we are searching for those key to extrate the data.
     * All the data will be added into arrayList
     * it will be displayed to the user.
     *
     */
    private void retriveGroupMembers()
    {
        if (Helper_Network.haveNetworkConnection(multiApprovalContext)) {

            // A refresh starts from scratch. Without these clears, rows from an earlier load would
            // be appended a second time.
            lockName.clear();
            email_Id.clear();
            startTime.clear();
            endTime.clear();
            approvalStatus.clear();
            lockSerial.clear();
            fromEmail.clear();
            memberUIDs.clear();
            remarks.clear();
            listIds.clear();
            shared_access_token_list.clear();

            lockName_list.clear();
            email_list.clear();
            startTime_list.clear();
            endTime_list.clear();
            approvalStatus_list.clear();

            access_token.clear();
            fromEmail_list.clear();
            lockSerial_list.clear();
            memberUIDs_list.clear();
            remarks_list.clear();
            listIds_list.clear();


            // totalMembers is not reset here because it is set from the snapshot before any lookup
            // can finish.
            totalValidMemebers = 0;
            retractAccessCounter = 0;
            memberCounter = 0;

            customProgressBar.ShowProgressBar(this, "pleaseWait");

            // One read of the group's members node. Each child is expected to be a map that may
            // hold memberEmail.
            database.getReference().child("groupAccounts").child(superAdminUID).child("members").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // Fixed before the per-member lookups start, so the counter test at the
                        // end of each lookup has a stable target.
                        totalMembers = dataSnapshot.getChildrenCount();
                        for (DataSnapshot memberSnapshot : dataSnapshot.getChildren()) {
                            HashMap<String, Object> map = (HashMap<String, Object>) memberSnapshot.getValue();
                            // A member with no memberEmail is still looked up with a single space
                            // as the email, so it still increments memberCounter when its lookup
                            // returns.
                            final String memberEmail = (map.containsKey("memberEmail")) ? map.get("memberEmail").toString() : " ";
                            // Looks up a UID by email: registeredUsersOnPlatform maps UID keys to
                            // email values, so the query orders by value and matches the email
                            // exactly.
                            database.getReference().child("registeredUsersOnPlatform").orderByValue().equalTo(memberEmail).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (snapshot.exists()) {

                                        totalValidMemebers += 1;

                                        // Normally a single match; each child's key is the
                                        // member's UID and its value is the email that was stored.
                                        for (DataSnapshot innerData : snapshot.getChildren()) {

                                            final String memberUID = innerData.getKey();
                                            final String memberEmail = innerData.getValue().toString();

                                            getDataFromRetractableAccess(memberUID,memberEmail);

                                            // Sets the empty-list text early but does not make it
                                            // visible; getDataFromRetractableAccess decides
                                            // visibility once its reads have finished.
                                            tv_msg.setText(R.string.no_locks_has_been_received);
                                        }
                                    }
                                    memberCounter += 1;
                                    // Runs after the last lookup only if no email matched. With no
                                    // UIDs there are no registry reads, so the message and
                                    // progress dialog must be handled here. Example: 3 members,
                                    // none registered, so the third lookup sees 3 == 3 and 0 valid
                                    // members.
                                    if (memberCounter == totalMembers && totalValidMemebers == 0) {
                                        tv_msg.setText(R.string.no_locks_has_been_received);
                                        tv_msg.setVisibility(View.VISIBLE);
                                        customProgressBar.closeDialog(10);
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                    customProgressBar.closeDialog(10);
                                    Toast.makeText(multiApprovalContext, "Error :" + error.toString(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {


                        // The group has no members node. The lists were just cleared, so this
                        // shows the empty-list message.
                        if (lockName_list.size() == 0) {
                            tv_msg.setText(R.string.no_locks_has_been_received);

                            tv_msg.setVisibility(View.VISIBLE);

                        } else {
                            tv_msg.setVisibility(View.GONE);
                        }


                        customProgressBar.closeDialog(10);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    customProgressBar.closeDialog(10);
                    Toast.makeText(multiApprovalContext, "Error :" + error.toString(), Toast.LENGTH_LONG).show();
                }
            });

        }
        else {
            // Offline path: the message is shown both inline and as a toast with a cloud-off icon.
            final String message = getResources().getString(R.string.you_are_not_connected_access_lock);
            tv_msg.setText(message);
            tv_msg.setVisibility(View.VISIBLE);

            Toasty.normal(multiApprovalContext,R.string.you_are_not_connected_access_lock,
                    getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp)).show();
        }
    }


    /**
     *
     * This method is based on retractabilty access.
     * Key point here is "Multi Sharing Admins".
     *
     */
    private void getDataFromRetractableAccess(final String memberUID,final String memberEmail) {
        database.getReference().child("retractableSharingRegistry").child(memberUID).orderByChild("multiSharingAdmins").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot itemSnapshot) {
                if (itemSnapshot.exists()) {

                    for (DataSnapshot data : itemSnapshot.getChildren()) {
                        // Entries that name other admins but not this user are skipped entirely.
                        if (data.child("multiSharingAdmins").child(userUID).exists()) {
                            HashMap<String, Object> map = (HashMap<String, Object>) data.child("multiSharingAdmins").child(userUID).getValue();
                            // The stored value goes through toString and Boolean.valueOf, so only
                            // text equal to "true" (any letter case) counts as allowed; a missing
                            // key means not yet allowed.
                            boolean hasAllowed = (map.containsKey("hasAllowed")) ? Boolean.valueOf(map.get("hasAllowed").toString()) : false;
                            // NIL marks a request that has no remark yet.
                            String remark = (map.containsKey("remark")) ? map.get("remark").toString() : "NIL";

                            HashMap<String, Object> map1 = (HashMap<String, Object>) data.getValue();
                            String shareAccessToken = (map1.containsKey("shareAccessToken")) ? map1.get("shareAccessToken").toString() : "no Token";
                            String sharedLockName = (map1.containsKey("sharedLockName")) ? map1.get("sharedLockName").toString() : "";
                            String lockSerial1 = (map1.containsKey("lockSerial")) ? map1.get("lockSerial").toString() : "";
                            String sharedEmail = (map1.containsKey("sharedToEmail")) ? map1.get("sharedToEmail").toString() : "";
                            // Times are parsed as Double so that both integer and decimal stored
                            // values are accepted, then printed with no decimals. Example:
                            // 1700000000000.0 becomes "1700000000000". A missing time becomes "0".
                            Double end_time = (map1.containsKey("shareEndTime")) ? Double.valueOf(map1.get("shareEndTime").toString()) : 0;
                            Double start_time = (map1.containsKey("shareStartTime")) ? Double.valueOf(map1.get("shareStartTime").toString()) : 0;

                            String listId = (map1.containsKey("id")) ? map1.get("id").toString() : "";

                            // fromEmail is the requesting member's email from the lookup, and
                            // email_Id is the recipient the lock was shared to.
                            final String fromEmail1 = memberEmail;
                            String endTime1 = String.format("%.0f", end_time);
                            String startTime1 = String.format("%.0f", start_time);
                            final String sharedUsername = sharedEmail;

                            lockName.add(sharedLockName);
                            approvalStatus.add(hasAllowed);
                            email_Id.add(sharedUsername);
                            startTime.add(startTime1);
                            endTime.add(endTime1);
                            shared_access_token_list.add(shareAccessToken);
                            lockSerial.add(lockSerial1);
                            fromEmail.add(fromEmail1);
                            memberUIDs.add(memberUID);
                            listIds.add(listId);
                            remarks.add(remark);


                        }

                    }

                    final long iterator = lockName_list.size();

                    // Every staging list is copied from its end to its start and appended after
                    // rows from members that have already loaded. Example: staged A,B,C are added
                    // as C,B,A. All lists use the same reversal, so their indexes stay aligned.
                    for (int j = lockName.size()-1; j >= 0; j--) {
                        lockName_list.add(lockName.get(j));
                    }
                    for (int j = email_Id.size()-1; j >= 0; j--) {
                        email_list.add(email_Id.get(j));
                    }
                    for (int j = startTime.size()-1; j >= 0; j--) {
                        startTime_list.add(startTime.get(j));
                    }

                    for (int j = endTime.size()-1; j >= 0; j--) {
                        endTime_list.add(endTime.get(j));
                    }

                    for (int j = approvalStatus.size()-1; j >= 0; j--) {
                        approvalStatus_list.add(approvalStatus.get(j));
                    }



                    for (int i = shared_access_token_list.size()-1; i >= 0; i--) {
                        access_token.add(shared_access_token_list.get(i));
                    }

                    for (int i = lockSerial.size()-1; i >= 0; i--) {
                        lockSerial_list.add(lockSerial.get(i));
                    }

                    for (int i = fromEmail.size()-1; i >= 0; i--) {
                        fromEmail_list.add(fromEmail.get(i));
                    }

                    for (int i = memberUIDs.size()-1; i >= 0; i--) {
                        memberUIDs_list.add(memberUIDs.get(i));
                    }

                    for (int i = listIds.size()-1; i >= 0; i--) {
                        listIds_list.add(listIds.get(i));
                    }

                    for (int i = remarks.size()-1; i >= 0; i--) {
                        remarks_list.add(remarks.get(i));
                    }

                    //Clear all the data
                    lockName.clear();
                    approvalStatus.clear();
                    email_Id.clear();
                    startTime.clear();
                    endTime.clear();
                    shared_access_token_list.clear();
                    lockSerial.clear();
                    fromEmail.clear();
                    memberUIDs.clear();
                    listIds.clear();
                    remarks.clear();

                    retractAccessCounter += 1;

                    // A new adapter is built on the same list objects after each member's batch,
                    // so rows appear step by step as reads return, and the row listener has to be
                    // attached again.
                    adapter_MultiApproval = new Arrayadapter_MultiApproval(Activity_MultiApproval.this, lockName_list, lockSerial_list,
                            email_list, fromEmail_list, startTime_list, endTime_list, approvalStatus_list,remarks_list);
                    listView.setAdapter(adapter_MultiApproval);
                    adapter_MultiApproval.setRowListener(Activity_MultiApproval.this);
                    adapter_MultiApproval.notifyDataSetChanged();
                    customProgressBar.closeDialog(10);

                    // Only the last registry read to finish reaches equality, and it shows or
                    // hides the empty-list message based on the total gathered.
                    if (retractAccessCounter == totalValidMemebers) {



                        if (lockName_list.size() == 0) {
                            tv_msg.setVisibility(View.VISIBLE);
                        } else {
                            tv_msg.setVisibility(View.GONE);

                        }
                    }


                } else {



                    // A member with no sharing entries still counts as one finished read,
                    // otherwise the final comparison could never match.
                    customProgressBar.closeDialog(10);
                    retractAccessCounter += 1;

                    if (retractAccessCounter == totalValidMemebers) {

                        if (lockName_list.size() == 0) {
                            tv_msg.setVisibility(View.VISIBLE);
                        } else {
                            tv_msg.setVisibility(View.GONE);

                        }
                    }


                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On failure the counter is not advanced, so the empty-message check is skipped
                // for this load.
                customProgressBar.closeDialog(10);
                Toast.makeText(multiApprovalContext, "Error :" + databaseError.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }



    @Override
    public void onItemChangeAccess(HashMap<String,Object> map,final boolean status, final int index,boolean hasAllowed) {

        if (Helper_Network.haveNetworkConnection(multiApprovalContext)) {
            // Hides any earlier message before the network write begins.
            tv_msg.setVisibility(View.GONE);
            if (status == false) {   //REJECT

                showPopUpToAddRemark(index,false);

            } else {  // Allow
                updateApprovalStatusToDB(index,status,"");
            }
        }else{
            final String message = getResources().getString(R.string.you_are_not_connected_access_lock);
            tv_msg.setText(message);
            tv_msg.setVisibility(View.VISIBLE);

            // Assumes the row already switched to the requested status, so setting it to !status
            // undoes the visible change.
            approvalStatus_list.set(index,!status);
            adapter_MultiApproval= new Arrayadapter_MultiApproval(multiApprovalContext, lockName_list, lockSerial_list,
                    email_list, fromEmail_list, startTime_list, endTime_list, approvalStatus_list,remarks_list);
            listView.setAdapter(adapter_MultiApproval);
            adapter_MultiApproval.setRowListener(Activity_MultiApproval.this);
            adapter_MultiApproval.notifyDataSetChanged();

            Toasty.normal(multiApprovalContext,R.string.you_are_not_connected_access_lock,
                    getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp)).show();
        }
    }

    @Override
    public void onItemEditAccess(int index) {
        showPopUpToAddRemark(index);

    }

    @Override
    public void onItemDeleteAccess(int index) {
        //Not implemented
    }

    /**
     * Dialog for changing a decision with a radio choice and a remark. The choice is stored in a
     * one-element array because the anonymous listeners can only capture effectively final locals,
     * and the apply handler reads it when clicked.
     */
    private void showPopUpToAddRemark(final int index) {
        addRemarks_popUp = new Dialog(multiApprovalContext);
        addRemarks_popUp.setContentView(R.layout.change_multi_access_pop_up);

        if (addRemarks_popUp != null && addRemarks_popUp.isShowing()) {
            addRemarks_popUp.dismiss();
        }
        //set transparent background for dialog
        addRemarks_popUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addRemarks_popUp.show();

        ImageView closePopUpButton = (ImageView) addRemarks_popUp.findViewById(R.id.img_closePopUp);
        EditText ed_Remarks=(EditText)addRemarks_popUp.findViewById(R.id.ed_remarks);
        Button bt_applyChanges=(Button)addRemarks_popUp.findViewById(R.id.btn_applyChanges);
        RadioGroup radioGroup = (RadioGroup) addRemarks_popUp.findViewById(R.id.groupradio);
        // One-element holder for the radio button last checked, written from inside the listener.
        RadioButton radio[] = new RadioButton[1];


        final boolean[] hasApproved = {false};

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The decision is taken from the label text, matching either the English word or
                // its localized counterpart, so the labels in the layout have to contain one of
                // these four strings.
                radio[0] =(RadioButton)addRemarks_popUp.findViewById(checkedId);
                if(radio[0].getText().toString().contains("Deny")){

                    hasApproved[0] =false;
                }else if(radio[0].getText().toString().contains("拒否")){

                    hasApproved[0] =false;
                }
                else if(radio[0].getText().toString().contains("Allow")){

                    hasApproved[0] =true;
                }
                else if(radio[0].getText().toString().contains("許可")){

                    hasApproved[0] =true;
                }
                // Picking either option makes the remark field and the apply button usable and
                // fully opaque.
                ed_Remarks.setEnabled(true);
                ed_Remarks.setAlpha(1);
                bt_applyChanges.setEnabled(true);
                bt_applyChanges.setAlpha(1);

            }
        });


        bt_applyChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The remark is read only when Apply is clicked, so any text typed before that
                // point is included.
                final String remark = ed_Remarks.getText().toString();

                if(hasApproved[0]==false&&hasApproved[0]==true){
                    if(ed_Remarks.getText().toString()==null||ed_Remarks.getText().toString()==""||ed_Remarks.getText().toString().length()==0){
                        ed_Remarks.setError("Field is empty");
                    }else{

                        updateApprovalStatusToDB(index,hasApproved[0],remark);
                        addRemarks_popUp.dismiss();
                    }

                }else if(hasApproved[0]==false){   //DENY
                    // Both Deny and Allow require a remark that is not empty; with an empty field
                    // the dialog stays open and shows an error on the field.
                    if(ed_Remarks.getText().toString()==null||ed_Remarks.getText().toString()==""||ed_Remarks.getText().toString().length()==0){
                        ed_Remarks.setError("Field is empty");
                    }else{
                        updateApprovalStatusToDB(index,hasApproved[0],remark);
                        addRemarks_popUp.dismiss();
                    }
                }else if(hasApproved[0]==true){  //ALLOW
                    if(ed_Remarks.getText().toString()==null||ed_Remarks.getText().toString()==""||ed_Remarks.getText().toString().length()==0){
                        ed_Remarks.setError("Field is empty");
                    }else{
                        updateApprovalStatusToDB(index,hasApproved[0],remark);
                        addRemarks_popUp.dismiss();
                    }
                }
                else{
                    updateApprovalStatusToDB(index,hasApproved[0],"");
                    addRemarks_popUp.dismiss();
                }
            }
        });

        //Close pop up
        closePopUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                addRemarks_popUp.dismiss();
            }
        });
    }

    /**
     * Remark prompt shown before a denial is written. It reuses the password pop-up layout by
     * hiding its extra texts and relabeling the title, hint and button. Both ways out of the
     * dialog lead to a write, so a denial is never dropped.
     */
    private void showPopUpToAddRemark(final int index, boolean status) {

        addRemarks_popUp = new Dialog(multiApprovalContext);
        addRemarks_popUp.setContentView(R.layout.primary_password_pop_up);
        if (addRemarks_popUp != null && addRemarks_popUp.isShowing()) {
            addRemarks_popUp.dismiss();
        }

        // Back presses and outside touches cannot dismiss it, so the user must close it or add a
        // remark, and each of those ends in updateApprovalStatusToDB.
        addRemarks_popUp.setCancelable(false);

        //set transparent background for dialog
        addRemarks_popUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleTV = (TextView) addRemarks_popUp.findViewById(R.id.pop_up_titleTV);
        TextView dontHavePasswordTV = (TextView) addRemarks_popUp.findViewById(R.id.tv_dont_have_password);
        TextView defaultTV = (TextView) addRemarks_popUp.findViewById(R.id.default2);

        EditText ed_password = (EditText) addRemarks_popUp.findViewById(R.id.ed_primary_password);
        Button button = (Button) addRemarks_popUp.findViewById(R.id.button_startPairing);
        ImageView closePopUpButton = (ImageView) addRemarks_popUp.findViewById(R.id.img_closePopUp);

        defaultTV.setVisibility(View.GONE);
        dontHavePasswordTV.setVisibility(View.GONE);
        titleTV.setText("Would you like to write Remarks ?");
        ed_password.setHint("Remarks ... ");
        button.setText("Add Remark");


        closePopUpButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //Close pop up

                updateApprovalStatusToDB(index,status,"");
                addRemarks_popUp.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                final String remark = ed_password.getText().toString();
                // An empty remark blocks Add Remark and keeps the dialog open; the close icon is
                // the path for skipping the remark.
                if(ed_password.getText().toString()==null||ed_password.getText().toString()==""||ed_password.getText().toString().length()==0){
                    ed_password.setError("Field is empty");
                }else{
                    updateApprovalStatusToDB(index,status,remark);
                    addRemarks_popUp.dismiss();
                }
            }
        });



        // Shown last, after all views and listeners are set up.
        addRemarks_popUp.show();


    }

    //Write the data into DB.
    private void updateApprovalStatusToDB(final  int index,final boolean status,final String remarks) {
        final String memberUID = memberUIDs_list.get(index);
        final String shareAccessToken = access_token.get(index);
        final String listID = listIds_list.get(index);
        // The same path that getDataFromRetractableAccess read the decision from, keyed by the
        // entry's stored id value.
        final DatabaseReference mRef = database.getReference().child("retractableSharingRegistry").child(memberUID).child(listID).child("multiSharingAdmins").child(userInfo.getUserUID());

        HashMap<String, Object> map = new HashMap<String, Object>();

        // updateChildren changes only hasAllowed and remark, leaving any other fields under this
        // admin's entry as they are.
        map.put("hasAllowed", status);
        map.put("remark", remarks);

        mRef.updateChildren(map);
        mRef.updateChildren(map, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // On success the status and remark are mirrored into the display lists and the
                // adapter is rebuilt. On failure the lists are left unchanged and only a toast
                // with the error appears.
                if(databaseError == null) {  //Change adapter only when operation is success.
                    approvalStatus_list.set(index, status);
                    remarks_list.set(index,remarks);

                    adapter_MultiApproval = new Arrayadapter_MultiApproval(multiApprovalContext, lockName_list, lockSerial_list,
                            email_list, fromEmail_list, startTime_list, endTime_list, approvalStatus_list,remarks_list);
                    listView.setAdapter(adapter_MultiApproval);
                    adapter_MultiApproval.setRowListener(Activity_MultiApproval.this);
                    adapter_MultiApproval.notifyDataSetChanged();



                } else {
                    final String message = "Error :" + databaseError.toString();
                    Toast.makeText(multiApprovalContext, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
