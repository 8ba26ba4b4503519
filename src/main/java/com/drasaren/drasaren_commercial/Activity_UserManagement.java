/*
 * Lists the members of the signed-in super admin's group and deletes a member when their row is
 * swiped away and the deletion is confirmed. Members are read from groupAccounts/<uid>/members on
 * every resume into five parallel lists that back the adapter. A confirmed swipe removes the
 * member node and that index from every list. It then deletes matching entries from the super
 * admin's friend list and starts select_uid_user. select_uid_user looks up the removed member's
 * UID by email and clears their locks shared by the super admin, the retract-registry entries
 * shared to them, and their whole friend list. The static selected_email passes the removed email
 * from the swipe handler into select_uid_user.
 */
package com.drasaren.drasaren_commercial;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_UserManagement;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Activity_UserManagement extends AppCompatActivity {
    ListView lv_members;
    Button btn_add;
    private ArrayAdapter_UserManagement adapter;
    /**
     * The five member lists are parallel: index i of each describes the same row, so entries must
     * always be added and removed together. The adapter receives these same list objects, so
     * changing them and calling notifyDataSetChanged updates the rows.
     */
    ArrayList<String> member_name = new ArrayList<>();
    ArrayList<String> member_email = new ArrayList<>();
    ArrayList<Boolean> member_is_admin = new ArrayList<>();
    ArrayList<Boolean> member_is_super = new ArrayList<>();
    ArrayList<String> member_ref_id = new ArrayList<>();
    /**
     * Shared between the swipe handler and select_uid_user. It must be set before select_uid_user
     * runs, because that method trims it and looks it up.
     */
    private static String selected_email = "";
    /**
     * Written by the email lookup in select_uid_user and then used as the child key under
     * userLocks and userFriendListIndustrial.
     */
    private static String uid_member_deleted = "";
    private static String matched_child_key = "";
    private static String matched_child_key_retract = "";
    private static String user_selected_user_locks = "";
    private static String email_superadmin = "";
    /**
     * Set to the child count of the members node on each fetch that finds data.
     */
    public static int member_count;
    List<String> list_lock_admin = new ArrayList<>();
    List<String> list_deleted_admin = new ArrayList<>();
    private boolean availableDelLocks = false;
    private boolean availableDelRetract = false;
    private boolean availableDelAdmin = false;
    public SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title is set here, so the action bar shows the activity's default label, with an up
        // arrow.
        setContentView(R.layout.activity_user_management);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lv_members = (ListView) findViewById(R.id.listView_members);
        btn_add = (Button) findViewById(R.id.btn_add_member);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_UserManagement.this, Activity_UserManagementAdd.class);
                startActivity(intent);
            }
        });

        // Swipe-to-dismiss on the member list. canDismiss decides which rows may be swiped, and
        // onDismiss asks for confirmation before anything is deleted.
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(lv_members,
                new SwipeDismissListViewTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        // Super-admin rows cannot be swiped away, so the group owner can never be
                        // removed from this list.
                        return !member_is_super.get(position);
                    }

                    @Override
                    public void onDismiss(final ListView listView, int[] reverseSortedPositions, final int position) {

                        // getChildAt counts only the visible rows, so the list position is offset
                        // by the first visible position. For example, row 12 with row 10 at the
                        // top is child 2. The row is hidden while the dialog is open.
                        listView.getChildAt(position - listView.getFirstVisiblePosition()).setVisibility(View.INVISIBLE);

                        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Activity_UserManagement.this);
                        sweetAlertDialog.setTitleText(getString(R.string.pls_confirm));
                        sweetAlertDialog.setContentText(getString(R.string.are_you_sure_you_want_to_delete_jp));
                        sweetAlertDialog.setConfirmText(getString(R.string.yes));
                        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                // The member node is removed using member_ref_id at this position,
                                // before the lists below shift their indexes.
                                FirebaseDatabase.getInstance().getReference("groupAccounts")
                                        .child(FirebaseAuth.getInstance().getUid())
                                        .child("members")
                                        .child(member_ref_id.get(position))
                                        .removeValue();

                                // Remember the removed member's email for the cleanup below
                                selected_email = member_email.get(position);


                                // Remove from the array list used in View
                                member_ref_id.remove(position);
                                member_name.remove(position);
                                member_email.remove(position);
                                member_is_admin.remove(position);
                                member_is_super.remove(position);
                                // The removal from the lists is applied at once and does not wait
                                // for the database write to finish.
                                adapter.notifyDataSetChanged();

                                // By now selected_email already holds the removed member's email,
                                // even though the lists no longer contain that row.
                                // select_uid_user trims it in place.
                                select_uid_user();
                                // Copied into a final local so the friend-list callback below
                                // matches this deletion's email, even if the static field is
                                // changed before the callback runs. The copy is made after
                                // select_uid_user has trimmed the field.
                                final String removedEmail = selected_email;


                                // Reads the signed-in user's friend list. For each entry whose
                                // friendEmail equals the removed email, ignoring case, it deletes
                                // the node with the same key under the super admin's friend list.
                                // The key is reused from one user's list under another UID.
                                FirebaseDatabase.getInstance()
                                        .getReference("userFriendListIndustrial")
                                        .child(Firebase_DB_management.userInfo.getUserUID())
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if (snapshot.exists()) {
                                                    // Loop through the friend list
                                                    for (DataSnapshot snapshot1 : snapshot.getChildren()) {

                                                        // hasChild skips entries without a friendEmail
                                                        // before the string comparison.
                                                        if (snapshot1.hasChild("friendEmail") && snapshot1.child("friendEmail").getValue(String.class).equalsIgnoreCase(removedEmail)) {

                                                            String friendKey = snapshot1.getKey(); // Get the matched node key
                                                            DatabaseReference superAdminRef = FirebaseDatabase.getInstance()
                                                                    .getReference("userFriendListIndustrial")
                                                                    .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                    .child(friendKey);

                                                            // Remove the friendKey node from the super admin's friend list
                                                            superAdminRef.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                            }
                        });
                        sweetAlertDialog.setCancelText(getString(R.string.no));
                        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });

                        // Cancelling the dialog (for example with Back) refreshes the list and
                        // makes the hidden row visible again. The null check covers a row that has
                        // scrolled off screen in the meantime.
                        sweetAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                                // show the row again when cancelled


                                adapter.notifyDataSetChanged();
                                if (listView.getChildAt(position - listView.getFirstVisiblePosition()) != null) {
                                    try {
                                        listView.getChildAt(position - listView.getFirstVisiblePosition()).setVisibility(View.VISIBLE);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        });
                        // Dismiss also fires after a confirmed delete has called
                        // dismissWithAnimation. By then the same position holds the next member,
                        // so un-hiding it shows that row again.
                        sweetAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                // show the row again when dismissed


                                adapter.notifyDataSetChanged();
                                if (listView.getChildAt(position - listView.getFirstVisiblePosition()) != null) {
                                    try {
                                        listView.getChildAt(position - listView.getFirstVisiblePosition()).setVisibility(View.VISIBLE);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        });


                        sweetAlertDialog.show();
                    }
                });

        lv_members.setOnTouchListener(touchListener);
        lv_members.setOnScrollListener(touchListener.makeScrollListener());
    }

    private void fetchMembers() {
        // Only a super admin loads members. For other roles the list stays empty and no adapter is
        // created.
        if (Firebase_DB_management.userInfo.isSuperAdmin()) {
            if (FirebaseAuth.getInstance().getUid() != null) {
                FirebaseDatabase.getInstance().getReference("groupAccounts")
                        .child(FirebaseAuth.getInstance().getUid())
                        .child("members")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // When the members node does not exist, the lists and the adapter
                                // are left as they were, so the last loaded rows stay on screen.
                                if (dataSnapshot.exists()) {
                                    // Clearing first keeps a repeated resume from appending
                                    // duplicate rows.
                                    member_ref_id.clear();
                                    member_name.clear();
                                    member_email.clear();
                                    member_is_admin.clear();
                                    member_is_super.clear();
                                    member_count = (int) dataSnapshot.getChildrenCount();
                                    for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                                        member_ref_id.add(snapshot.getKey());
                                        // A missing name or email is shown as the null_text
                                        // string, and a missing admin or super-admin flag counts
                                        // as false. A present flag is cast straight to boolean.
                                        member_name.add(snapshot.child("memberName").getValue() != null ?
                                                snapshot.child("memberName").getValue().toString() : getString(R.string.null_text));
                                        member_email.add(snapshot.child("memberEmail").getValue() != null ?
                                                snapshot.child("memberEmail").getValue().toString() : getString(R.string.null_text));
                                        member_is_admin.add(snapshot.child("isAdmin").getValue() != null ?
                                                (boolean) snapshot.child("isAdmin").getValue() : false);
                                        member_is_super.add(snapshot.child("isSuperAdmin").getValue() != null ?
                                                (boolean) snapshot.child("isSuperAdmin").getValue() : false);
                                    }

                                    // A new adapter is built on each fetch but wraps the same list
                                    // objects that the swipe handler later changes.
                                    adapter = new ArrayAdapter_UserManagement(Activity_UserManagement.this,
                                            member_name,
                                            member_email,
                                            member_is_admin,
                                            member_is_super,
                                            member_ref_id);


                                    lv_members.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
            }
        }
    }

    private void select_uid_user() {

        // Trimming means surrounding spaces in the stored member email do not stop the exact-value
        // query below from matching.
        selected_email = selected_email.trim();
        final String removedEmail = selected_email;

        // access preferences for current super admin email
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The super admin's own email is read from the default preferences under "rmbMe_email",
        // with an empty-string default. Locks are only deleted when their sharedBy equals this
        // email.
        String email_super_admin = sharedPref.getString("rmbMe_email", "");

        DatabaseReference userRef;
        userRef = FirebaseDatabase.getInstance().getReference("registeredUsersOnPlatform");
        // registeredUsersOnPlatform is queried by child value, so a child whose value equals the
        // email exactly, including case, is found, and its key is taken as that user's UID.
        Query selectedUserNodeBYEmail = userRef.orderByValue().equalTo(selected_email);
        selectedUserNodeBYEmail.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    // If several users share the email, only the first child returned is used.
                    Iterator iterator = snapshot.getChildren().iterator();
                    if (iterator.hasNext()) {
                        DataSnapshot ds = (DataSnapshot) iterator.next();
                        uid_member_deleted = ds.getKey();
                    }

                    // All three cleanups below depend on the UID found above. They run
                    // concurrently and in no guaranteed order.
                    if (uid_member_deleted != null && !uid_member_deleted.isEmpty()) {

                        // delete user locks from user lock node
                        DatabaseReference deleteLocksBySharedByEmail = FirebaseDatabase.getInstance().
                                getReference("userLocks")
                                .child(uid_member_deleted);
                        // Collects the keys of the removed user's lock entries whose sharedBy
                        // equals the super admin's email, ignoring case, and then deletes each
                        // one. Entries shared by anyone else are kept.
                        deleteLocksBySharedByEmail.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                // Create a list to store the keys of the nodes that match the condition
                                List<String> matchingKeys = new ArrayList<>();

                                for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                                    String sharedBy = childSnapshot.child("sharedBy").getValue(String.class);
                                    if (sharedBy != null && sharedBy.equalsIgnoreCase(email_super_admin)) {
                                        // If it matches, add the key to the list of matching keys
                                        matchingKeys.add(childSnapshot.getKey());
                                    }
                                }

                                // Delete the matching nodes
                                for (String key : matchingKeys) {
                                    // The outcome of each delete is not acted on, so a failed
                                    // removal is not retried or reported.
                                    deleteLocksBySharedByEmail.child(key).removeValue().addOnCompleteListener(task -> {
                                        if (task.isSuccessful()) {
                                        } else {
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                            }
                        });

                        // Retract user from retractableSharingRegistry (key of selectedEmailList)
                        DatabaseReference dbrefDeleteNodeRetract = FirebaseDatabase.getInstance()
                                .getReference("retractableSharingRegistry")
                                .child(Firebase_DB_management.userInfo.getUserUID());

                        dbrefDeleteNodeRetract.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {


                                // Create a list to store the keys of the nodes that match the condition
                                List<String> matchingKeysRetract = new ArrayList<>();

                                for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                                    String sharedToEmail = childSnapshot.child("sharedToEmail").getValue(String.class);
                                    if (sharedToEmail != null && sharedToEmail.equalsIgnoreCase(removedEmail)) {
                                        // If it matches, add the key to the list of matching keys
                                        matchingKeysRetract.add(childSnapshot.getKey());
                                    }
                                }

                                // Delete the matching nodes
                                for (String key : matchingKeysRetract) {
                                    dbrefDeleteNodeRetract.child(key).removeValue().addOnCompleteListener(task -> {
                                        if (task.isSuccessful()) {
                                        } else {
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }
                        });


                        //delete userFriendListIndustrial
                        DatabaseReference dbrefDeleteAdminFriendList = FirebaseDatabase.getInstance()
                                .getReference("userFriendListIndustrial")
                                .child(uid_member_deleted);

                        dbrefDeleteAdminFriendList.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                List<String> matchingKeysFriendAdmin = new ArrayList<>();


                                // When the friend list does not exist, no keys are collected and
                                // no deletes are sent.
                                if (snapshot.exists()) {
                                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                        // Get the node key
                                        String nodeKey = dataSnapshot.getKey();
                                        matchingKeysFriendAdmin.add(nodeKey); // Add the node key to the list
                                    }
                                }
                                // Delete all collected nodes
                                for (String key : matchingKeysFriendAdmin) {
                                    dbrefDeleteAdminFriendList.child(key).removeValue().addOnCompleteListener(task -> {
                                        if (task.isSuccessful()) {
                                        } else {
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume means members added in Activity_UserManagementAdd appear when
        // the user comes back to this screen.
        fetchMembers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home/up closes the screen, but every menu item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
