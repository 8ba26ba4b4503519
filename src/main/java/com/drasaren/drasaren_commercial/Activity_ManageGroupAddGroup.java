/*
 * Lets the signed-in user pick at least two registered friends and save them as a named group
 * under the super admin's group tree. fetchRecipients fills four parallel lists (name, email, uid,
 * checked) from the friend list. It then drops every friend whose email matches no registered
 * platform user, so index i in each list describes the same person. The selection is kept as
 * emails in a separate static list, and the save path maps each selected email back to its name
 * and uid with indexOf. Saving writes the group node first, then one membership entry per member,
 * then an activity record, and only after that last write leaves the screen.
 */
package com.drasaren.drasaren_commercial;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_ManageGroupAddGroup;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_ManageGroupAddGroup extends AppCompatActivity {
    ListView lv_group_candidate;
    EditText et_name, et_desc;
    public static Button btn_add_group;
    public static Button btn_add_all_locks;
    public static Button btn_remove_all_locks;
    /**
     * Parallel to recipient_email_list and recipient_uid_list: all three are filled, pruned and
     * read by the same index, so an add or remove on one must be matched on the others.
     */
    ArrayList<String> recipient_name_list = new ArrayList<>();
    ArrayList<String> recipient_email_list = new ArrayList<>();
    ArrayList<String> recipient_uid_list = new ArrayList<>();
    /**
     * Static, so it outlives this activity and is shared by every instance; it holds one flag per
     * candidate at the same index as the email list, and its size bounds the add-all and
     * remove-all loops.
     */
    public static ArrayList<Boolean> recipient_checked_list = new ArrayList<>();
    /**
     * Static list of chosen emails in selection order; the save path turns each into a name and
     * uid via recipient_email_list.indexOf, which returns the first match, so an email listed
     * twice among friends resolves to its first entry.
     */
    public static ArrayList<String> recipient_selected_email_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_group_add_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        btn_add_group = findViewById(R.id.btn_add_group);
        lv_group_candidate = findViewById(R.id.lv_group_candidate);
        et_name = findViewById(R.id.et_group_name);
        et_desc = findViewById(R.id.et_group_desc);
        btn_remove_all_locks = findViewById(R.id.btn_remove_all_locks);
        btn_add_all_locks = findViewById(R.id.btn_add_all_locks);

        // The reads started here finish asynchronously after the click handlers below are set, so
        // the lists may still be empty when a button is first pressed, and the loops then do
        // nothing.
        fetchRecipients();

        btn_add_all_locks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks every candidate and adds each email only if absent, so pressing the button
                // twice leaves no duplicates in the selection; the adapter is then rebuilt from
                // the lists.
                for (int i = 0; i < recipient_checked_list.size(); i++) {
                    recipient_checked_list.set(i, true);
                    if (!recipient_selected_email_list.contains(recipient_email_list.get(i))) recipient_selected_email_list.add(recipient_email_list.get(i));
                }
                updateList();
            }
        });

        btn_remove_all_locks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every flag and removes one occurrence of each candidate's email from the
                // selection before rebuilding the adapter.
                for (int i = 0; i < recipient_checked_list.size(); i++) {
                    recipient_checked_list.set(i, false);
                    recipient_selected_email_list.remove(recipient_email_list.get(i));
                }
                updateList();
            }
        });

        btn_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Helper_Network.haveNetworkConnection(Activity_ManageGroupAddGroup.this)) {
                    // A group needs two or more selected members; with fewer, an error dialog is
                    // shown and nothing is written.
                    if (recipient_selected_email_list.size() >= 2) {
                        boolean error = false;

                        // Any text with a non-space character passes here; a blank name sets the field error.
                        if (et_name.getText().toString().trim().length() > 0) {
                            error = false;
                        } else {
                            et_name.setError(getString(R.string.please_enter_at_least_one_alphanumeric_character));
                            error = true;
                        }

                        if (!error) {
                            customProgressBar.ShowProgressBar(Activity_ManageGroupAddGroup.this, "loading");

                            // push() makes the key on the device before anything is written, so
                            // getKey() below is available at once and serves as both the stored
                            // groupID and the key of each member's groups entry. The path is
                            // GroupManagement/<super admin uid>/<current uid>/<new key>.
                            DatabaseReference group_ref = FirebaseDatabase.getInstance().getReference("GroupManagement")
                                    .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                    .child(FirebaseAuth.getInstance().getUid()).push();

                            HashMap<Object, Object> hm = new HashMap<>();
                            HashMap<Object, Object> members = new HashMap<>();

                            // Builds the member map keyed by uid; a selection of [a, b] gives two
                            // entries, each holding name, email and uid looked up at that email's
                            // index in the parallel lists. Two emails that map to one uid would
                            // leave a single entry.
                            for (int i = 0; i < recipient_selected_email_list.size(); i++) {
                                HashMap<Object, Object> member = new HashMap<>();
                                member.put("memberName", recipient_name_list.get(recipient_email_list.indexOf(recipient_selected_email_list.get(i))));
                                member.put("memberEmail", recipient_selected_email_list.get(i));
                                member.put("memberUID", recipient_uid_list.get(recipient_email_list.indexOf(recipient_selected_email_list.get(i))));

                                members.put(recipient_uid_list.get(recipient_email_list.indexOf(recipient_selected_email_list.get(i))), member);
                            }

                            final String ref_string = group_ref.getKey();
                            // The name is saved as typed; only the blank check above trims it.
                            hm.put("groupName", et_name.getText().toString());
                            hm.put("groupDesc", et_desc.getText().toString());
                            hm.put("groupID", ref_string);
                            hm.put("timeCreated", System.currentTimeMillis());
                            hm.put("groupMembers", members);

                            // Member entries are written only after the group node save succeeds;
                            // on failure saveFailed closes the progress dialog and shows the
                            // message, and the screen stays open.
                            group_ref.setValue(hm)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void unused) {
                                            // One map reused for every member's write below: it
                                            // records the creating admin and the group id.
                                            HashMap<Object, Object> groupAccounts = new HashMap<>();
                                            groupAccounts.put("groupAdminEmail", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                                            groupAccounts.put("groupAdminUID", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                            groupAccounts.put("groupID", ref_string);

                                            // Single-element array so the inner anonymous
                                            // listeners can increment it; it counts finished
                                            // member writes, not reads.
                                            final int[] success_count = {0};
                                            for (int i = 0; i < recipient_selected_email_list.size(); i++) {
                                                int finalI = i;
                                                // For each member, read groupAccounts/<super admin
                                                // uid>/userGroups/<member uid>, then write into that
                                                // node. The reads run concurrently and may finish in
                                                // any order, which is why finalI captures the loop
                                                // index for the callback.
                                                FirebaseDatabase.getInstance().getReference("groupAccounts")
                                                        .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                        .child("userGroups")
                                                        .child(recipient_uid_list.get(recipient_email_list.indexOf(recipient_selected_email_list.get(i))))
                                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                // Stores the member's email only the first time the
                                                                // node is used, so later groups leave it unchanged.
                                                                if (!snapshot.hasChild("memberEmail"))
                                                                    snapshot.getRef().child("memberEmail").setValue(recipient_selected_email_list.get(finalI));
                                                                snapshot.getRef().child("groups").child(ref_string).setValue(groupAccounts)
                                                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                            @Override
                                                                            public void onSuccess(Void unused) {
                                                                                // With three members the activity is logged only on
                                                                                // the third success. If any write fails, saveFailed
                                                                                // reports it and the count never reaches the size,
                                                                                // so no activity is logged and the screen does not
                                                                                // close.
                                                                                success_count[0]++;
                                                                                if (success_count[0] >= recipient_selected_email_list.size()) {
                                                                                    // add activity
                                                                                    HashMap<Object, Object> activity = new HashMap<>();
                                                                                    // The record holds the fixed type code 11, the group
                                                                                    // name as description, the time, the acting user and
                                                                                    // the platform label, stored under
                                                                                    // individualActivities/<super admin uid> with a push
                                                                                    // key.
                                                                                    activity.put("activityType", 11);
                                                                                    activity.put("description", et_name.getText().toString());
                                                                                    activity.put("timeStamp", System.currentTimeMillis());
                                                                                    activity.put("userEmail", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                                                                                    activity.put("userUID", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                                                    activity.put("platform", "Android App");
                                                                                    FirebaseDatabase.getInstance().getReference("individualActivities")
                                                                                            .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                                            .push().setValue(activity)
                                                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                                @Override
                                                                                                public void onSuccess(Void unused) {
                                                                                                    customProgressBar.closeDialog(0L);
                                                                                                    // Goes through the dispatcher so the callback
                                                                                                    // registered below runs, which sets RESULT_CANCELED
                                                                                                    // and finishes; the caller therefore gets the same
                                                                                                    // result whether or not a group was saved.
                                                                                                    getOnBackPressedDispatcher().onBackPressed();
                                                                                                }
                                                                                            })
                                                                                            .addOnFailureListener(saveFailed);
                                                                                }
                                                                            }
                                                                        })
                                                                        .addOnFailureListener(saveFailed);
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError error) {
                                                                // A failed read closes the progress dialog and shows
                                                                // the error, while the other members' reads carry
                                                                // on.
                                                                showErrorDialog(error.getMessage());
                                                            }
                                                        });
                                            }
                                        }
                                    })
                                    .addOnFailureListener(saveFailed);
                        }
                    } else {
                        SweetAlertDialog mDialog = new SweetAlertDialog(Activity_ManageGroupAddGroup.this, SweetAlertDialog.ERROR_TYPE);
                        mDialog.setTitleText(getString(R.string.error));
                        mDialog.setContentText(getString(R.string.add_group_at_least_2_members_error_msg));
                        mDialog.setConfirmText(getString(R.string.ok));
                        mDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });
                        mDialog.show();
                    }
                } else showNoInternetDialog();
            }
        });

        // Every back press, and the programmatic one after a save, ends here: the result is set to
        // RESULT_CANCELED with an empty intent before finishing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    /**
     * Loads the user's friend list and keeps only friends whose email matches a registered
     * platform user. The progress dialog is closed once the second query has finished, or earlier
     * when there is no friend list or a read fails.
     */
    private void fetchRecipients() {
        // Without a connection only the no-internet dialog is shown and the lists keep their
        // current contents.
        if (Helper_Network.haveNetworkConnection(Activity_ManageGroupAddGroup.this)) {
            customProgressBar.ShowProgressBar(Activity_ManageGroupAddGroup.this, "pleaseWait");
            if (FirebaseAuth.getInstance().getUid() != null) {
                FirebaseDatabase.getInstance().getReference("userFriendListIndustrial").child(FirebaseAuth.getInstance().getUid())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // All five lists, including the shared selection, are reset on
                                // each load so a reload neither appends to old entries nor keeps
                                // picks for people no longer listed.
                                recipient_name_list.clear();
                                recipient_email_list.clear();
                                recipient_uid_list.clear();
                                recipient_checked_list.clear();
                                recipient_selected_email_list.clear();

                                if (snapshot.exists()) {
                                    for (DataSnapshot ds : snapshot.getChildren()) {
                                        // A missing name or email becomes the null_text string, so
                                        // every friend still adds exactly one entry to each list
                                        // and the indexes stay aligned; the uid list is filled by
                                        // the second query.
                                        recipient_name_list.add(ds.child("friendName").getValue() != null ? ds.child("friendName").getValue().toString() : getString(R.string.null_text));
                                        recipient_email_list.add(ds.child("friendEmail").getValue() != null ? ds.child("friendEmail").getValue().toString() : getString(R.string.null_text));

                                        recipient_checked_list.add(false);
                                    }

                                    FirebaseDatabase.getInstance().getReference("registeredIndustrialUsersOnPlatform")
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot1) {
                                                    // Compares each friend email with every registered
                                                    // user's email and takes the first match's key as
                                                    // the uid; each pass adds exactly one uid, so
                                                    // recipient_uid_list ends the same length as the
                                                    // email list. Friends [a, b, c] with only a and b
                                                    // registered give [uidA, uidB, null_text].
                                                    for (int i = 0; i < recipient_email_list.size(); i++) {
                                                        boolean matched = false;
                                                        for (DataSnapshot ds : snapshot1.getChildren()) {
                                                            if ((ds.child("email").getValue() != null ? ds.child("email").getValue().toString() : getString(R.string.null_text)).equals(recipient_email_list.get(i))) {
                                                                matched = true;
                                                                recipient_uid_list.add(ds.getKey());
                                                                break;
                                                            }
                                                        }
                                                        if (!matched) recipient_uid_list.add(getString(R.string.null_text));
                                                    }

                                                    // drop friends that are not registered on the platform
                                                    for (int i = recipient_email_list.size() - 1; i >= 0; i--) {
                                                        // The loop walks from the end so removing index i
                                                        // does not shift entries still to be checked; in the
                                                        // example above index 2 is removed and a and b stay
                                                        // at 0 and 1.
                                                        if (recipient_uid_list.get(i).equals(getString(R.string.null_text))) {
                                                            recipient_email_list.remove(i);
                                                            recipient_name_list.remove(i);
                                                            recipient_uid_list.remove(i);
                                                            recipient_checked_list.remove(i);
                                                        }
                                                    }

                                                    // Same adapter setup as updateList, done here so the
                                                    // progress dialog closes only after the pruned lists
                                                    // are in place.
                                                    ArrayAdapter_ManageGroupAddGroup aa = new ArrayAdapter_ManageGroupAddGroup(Activity_ManageGroupAddGroup.this, recipient_name_list, recipient_email_list);
                                                    lv_group_candidate.setAdapter(aa);
                                                    aa.notifyDataSetChanged();
                                                    customProgressBar.closeDialog(0L);
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {
                                                    showErrorDialog(error.getMessage());
                                                }
                                            });
                                } else {
                                    // No friend list: the cleared, empty lists are shown and the
                                    // dialog closed without the second query.
                                    updateList();
                                    customProgressBar.closeDialog(0L);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                showErrorDialog(error.getMessage());
                            }
                        });
            }
        } else showNoInternetDialog();
    }

    /**
     * Replaces the list's adapter with a new one over the current name and email lists; the
     * add-all and remove-all buttons call this after changing the selection.
     */
    public void updateList() {
        ArrayAdapter_ManageGroupAddGroup aa = new ArrayAdapter_ManageGroupAddGroup(this, recipient_name_list, recipient_email_list);
        lv_group_candidate.setAdapter(aa);
        aa.notifyDataSetChanged();
    }

    private void showNoInternetDialog() {
        SweetAlertDialog mDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        mDialog.setTitleText(getString(R.string.no_connection));
        mDialog.setContentText(getString(R.string.no_internet));
        mDialog.setConfirmText(getString(R.string.ok));
        mDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        mDialog.show();
    }

    /**
     * Shared failure handler for every write in the save chain; through showErrorDialog it closes
     * the progress dialog and shows the exception message.
     */
    private final OnFailureListener saveFailed = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            showErrorDialog(e.getMessage());
        }
    };

    /**
     * Closes the progress dialog first so the error is not left behind it; a null message leaves
     * the dialog with only its title.
     */
    private void showErrorDialog(String message) {
        customProgressBar.closeDialog(0L);
        SweetAlertDialog mDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        mDialog.setTitleText(getString(R.string.error));
        if (message != null) mDialog.setContentText(message);
        mDialog.setConfirmText(getString(R.string.ok));
        mDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Each static button is cleared only while it still holds this activity's view, so a newer
        // instance that already assigned its own buttons keeps them, and a destroyed activity's
        // views are not held by the static fields.
        if (btn_add_group == findViewById(R.id.btn_add_group)) btn_add_group = null;
        if (btn_add_all_locks == findViewById(R.id.btn_add_all_locks)) btn_add_all_locks = null;
        if (btn_remove_all_locks == findViewById(R.id.btn_remove_all_locks)) btn_remove_all_locks = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button finishes without setResult, so the caller sees Android's default
        // RESULT_CANCELED; every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
            }
        }
        return true;
    }
}
