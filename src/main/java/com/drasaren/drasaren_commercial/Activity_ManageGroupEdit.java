/*
 * Edits one group belonging to the signed-in user: it renames the group, changes its description,
 * adds members from the user's friend list, removes selected members, and deletes the whole group,
 * logging each change as a new entry under individualActivities. The group's id, name and
 * description arrive as intent extras; fetchMemberEdit then loads the current members and the
 * friends who can still be added, and it runs again after every add or delete so the screen
 * matches the database. Member and candidate data sit in public static parallel lists that the
 * dialogs, buttons and list adapters share, and index i in each list of one set must describe the
 * same person. Group data lives under GroupManagement/<super admin UID>/<user UID>/<group id>,
 * while each member's own link to the group lives under groupAccounts/<super admin
 * UID>/userGroups/<member UID>/groups/<group id>; adds and deletes write both places.
 */
package com.drasaren.drasaren_commercial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_ManageGroupEdit;
import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_ManageGroupEditAdd;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The lists below are static, so they outlive any one instance of this activity and are shared by
 * every instance; each fetchMemberEdit clears and refills them.
 */
public class Activity_ManageGroupEdit extends AppCompatActivity {

    /**
     * Form inputs and the member list for the group being edited; et_name and et_desc are seeded
     * from the intent extras and read again by the save button.
     */
    EditText et_name, et_desc;
    ListView lv_delete_members;
    Button btn_add, btn_save;

    /**
     * Public and static, so it can be reached without an instance; in this class it is only bound
     * in onCreate and given the handler that removes the selected members.
     */
    public static Button btn_delete;
    /**
     * The fields default to empty strings, so a launch without extras leaves the form blank and,
     * because extra_id stays empty, skips the member fetch. A successful save overwrites
     * extra_name, so later activity entries carry the new name.
     */
    String extra_name = "", extra_desc = "", extra_id = "";

    /**
     * Current group members in three lists that fetchMemberEdit keeps index-aligned: the member
     * snapshot, its key under groupMembers, and its memberUID child, or the null_text string when
     * that child is absent. The add dialog checks edit_uid_list to hide friends who are already
     * members.
     */
    public static ArrayList<DataSnapshot> edit_snap_list = new ArrayList<>();
    public static ArrayList<String> edit_id_list = new ArrayList<>();
    public static ArrayList<String> edit_uid_list = new ArrayList<>();

    /**
     * Members chosen for removal. The delete button treats each entry as a member snapshot: it
     * removes the entry's own database ref and reads its memberName, memberEmail and memberUID
     * children. fetchMemberEdit empties both lists and refills delete_checked with one false per
     * member.
     */
    public static ArrayList<DataSnapshot> delete_selection = new ArrayList<>();
    public static ArrayList<Boolean> delete_checked = new ArrayList<>();

    /**
     * Friend snapshots picked in the add dialog. Opening the dialog empties this list, and add-all
     * and remove-all change it. The confirm handler walks it and compares its completion count
     * against this list's size.
     */
    public static ArrayList<DataSnapshot> add_selection = new ArrayList<>();

    /**
     * Friends who can be added, held in four parallel lists: snapshot, friend-list key, platform
     * UID and friendEmail. fetchMemberEdit fills them and drops every friend whose email matched
     * no registered user, so after a full fetch all four lists have the same length.
     * recipient_email_list lets the add handler map a picked snapshot back to its UID.
     */
    public static ArrayList<DataSnapshot> recipient_snap_list = new ArrayList<>();
    public static ArrayList<String> recipient_id_list = new ArrayList<>();
    public static ArrayList<String> recipient_uid_list = new ArrayList<>();
    public static ArrayList<String> recipient_email_list = new ArrayList<>();
    /**
     * One flag per row of the filtered candidate list shown in the add dialog. The list is rebuilt
     * every time the dialog opens and kept the same length as the filtered lists.
     */
    public static ArrayList<Boolean> recipient_checked_filtered = new ArrayList<>();
    /**
     * Static handle to the open add dialog; both completion paths of the add flow dismiss it once
     * the activity entry is written.
     */
    public static Dialog dialog_add;

    /**
     * Copies of the recipient lists made each time the dialog opens, with current members removed.
     * These copies, not the static originals, back the dialog's list and its add-all and
     * remove-all buttons.
     */
    ArrayList<String> recipient_uid_list_filtered = new ArrayList<>();
    ArrayList<String> recipient_id_list_filtered = new ArrayList<>();
    ArrayList<DataSnapshot> recipient_snap_list_filtered = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_group_edit);

        // Needs an action bar from the theme, because getSupportActionBar() returns null otherwise
        // and this call would throw. The up arrow it enables is handled in onOptionsItemSelected
        // as a plain finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_name = (EditText) findViewById(R.id.et_group_name);
        et_desc = (EditText) findViewById(R.id.et_group_desc);
        lv_delete_members = (ListView) findViewById(R.id.lv_group_member_delete_list);
        btn_add = (Button) findViewById(R.id.btn_add_member);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_delete = (Button) findViewById(R.id.btn_delete_member);

        // getExtras() returns null when the intent carries no extras; the catch swallows the
        // resulting exception and leaves the three fields at their empty defaults.
        try {
            extra_name = getIntent().getExtras().getString("group_name");
            extra_desc = getIntent().getExtras().getString("group_desc");
            extra_id = getIntent().getExtras().getString("group_id");
        } catch (Exception e) {

        }

        et_name.setText(extra_name);
        et_desc.setText(extra_desc);

        // Only an existing group id triggers the load. With an empty id the static member and
        // candidate lists keep whatever they already hold.
        if (extra_id.length() > 0) {
            // fetch member
            fetchMemberEdit();
        }


        // Opens the add-members dialog. Without a connection nothing is built and the
        // no-connection dialog shows instead. The dialog is recreated on every tap, so its
        // filtered lists and flags always come from the latest fetch.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Helper_Network.haveNetworkConnection(Activity_ManageGroupEdit.this)) {
                    dialog_add = new Dialog(Activity_ManageGroupEdit.this);
                    dialog_add.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_add.setContentView(R.layout.dialog_manage_group_edit_add);
                    dialog_add.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // Sizes the dialog to 90% of the screen in each direction, truncated to whole
                    // pixels. For example, a 1080 × 2340 display gives 972 × 2106.
                    dialog_add.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9),
                            (int) (getResources().getDisplayMetrics().heightPixels * 0.9));
                    // Back or a tap outside dismisses the dialog without writing anything; the
                    // picks stay in add_selection until the next opening clears them.
                    dialog_add.setCancelable(true);
                    dialog_add.setCanceledOnTouchOutside(true);

                    ListView lv_add = (ListView) dialog_add.findViewById(R.id.lv_add);
                    // This local btn_add is the dialog's confirm button and shadows the activity's
                    // field of the same name inside this handler.
                    Button btn_add = (Button) dialog_add.findViewById(R.id.btn_add);
                    Button btn_close = (Button) dialog_add.findViewById(R.id.btn_close);

                    Button btn_remove_all_locks = (Button) dialog_add.findViewById(R.id.btn_remove_all_locks);
                    Button btn_add_all_locks = (Button) dialog_add.findViewById(R.id.btn_add_all_locks);

                    // These are copies, so pruning current members below leaves the static lists
                    // intact. The confirm handler later indexes those static lists by found_index.
                    recipient_uid_list_filtered = new ArrayList<String>(recipient_uid_list);
                    recipient_id_list_filtered = new ArrayList<String>(recipient_id_list);
                    recipient_snap_list_filtered = new ArrayList<DataSnapshot>(recipient_snap_list);

                    // Every candidate starts unticked: one false is added per copied snapshot, so
                    // the flags line up with the copies before the prune.
                    recipient_checked_filtered.clear();

                    for (int i = 0; i < recipient_snap_list_filtered.size(); i++) {
                        recipient_checked_filtered.add(false);
                    }

                    // Walks backwards so that removing index i does not shift entries still to be
                    // visited, and removes the same index from all four filtered lists to keep
                    // them aligned. Example: candidates [A, B, C] with B already a member leave
                    // [A, C] with flags [false, false].
                    for (int i = recipient_snap_list_filtered.size() - 1; i >= 0; i--) {
                        if (edit_uid_list.contains(recipient_uid_list_filtered.get(i))) {
                            recipient_uid_list_filtered.remove(i);
                            recipient_id_list_filtered.remove(i);
                            recipient_snap_list_filtered.remove(i);
                            recipient_checked_filtered.remove(i);
                        }
                    }

                    // The adapter gets the filtered snapshots and their UIDs, so the dialog lists
                    // only friends who are not yet members.
                    ArrayAdapter_ManageGroupEditAdd arrayAdapter_manageGroup_edit = new ArrayAdapter_ManageGroupEditAdd(
                            Activity_ManageGroupEdit.this, recipient_snap_list_filtered, recipient_uid_list_filtered);
                    lv_add.setAdapter(arrayAdapter_manageGroup_edit);
                    arrayAdapter_manageGroup_edit.notifyDataSetChanged();

                    btn_add_all_locks.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Ticks every visible candidate and puts each one into add_selection
                            // unless it is already there, so pressing add-all twice does not
                            // duplicate picks.
                            for (int i = 0; i < recipient_checked_filtered.size(); i++) {
                                recipient_checked_filtered.set(i, true);

                                if (!add_selection.contains(recipient_snap_list_filtered.get(i))) {
                                    add_selection.add(recipient_snap_list_filtered.get(i));
                                }
                            }

                            // A fresh adapter is set so every row redraws with the changed flags.
                            ArrayAdapter_ManageGroupEditAdd arrayAdapter_SettingsForceLock = new ArrayAdapter_ManageGroupEditAdd(
                                    Activity_ManageGroupEdit.this, recipient_snap_list_filtered, recipient_uid_list_filtered);
                            lv_add.setAdapter(arrayAdapter_SettingsForceLock);
                            arrayAdapter_SettingsForceLock.notifyDataSetChanged();
                        }
                    });

                    btn_remove_all_locks.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clears every flag and drops each visible candidate from
                            // add_selection. remove() on an entry that is not present leaves the
                            // list unchanged, so rows that were never ticked cause no error.
                            for (int i = 0; i < recipient_checked_filtered.size(); i++) {
                                recipient_checked_filtered.set(i, false);

                                add_selection.remove(recipient_snap_list_filtered.get(i));
                            }

                            ArrayAdapter_ManageGroupEditAdd arrayAdapter_SettingsForceLock = new ArrayAdapter_ManageGroupEditAdd(
                                    Activity_ManageGroupEdit.this, recipient_snap_list_filtered, recipient_uid_list_filtered);
                            lv_add.setAdapter(arrayAdapter_SettingsForceLock);
                            arrayAdapter_SettingsForceLock.notifyDataSetChanged();
                        }
                    });

                    btn_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The connection is checked again at confirm time because the dialog
                            // can stay open while the network state changes.
                            if (Helper_Network.haveNetworkConnection(Activity_ManageGroupEdit.this)) {
                                // At least one pick is required; with none, an error dialog says
                                // so and nothing is written.
                                if (add_selection.size() >= 1) {
                                    final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Activity_ManageGroupEdit.this);
                                    sweetAlertDialog.setTitleText(getString(R.string.pls_confirm));
                                    sweetAlertDialog.setContentText(getString(R.string.are_you_sure_you_want_to_add_selected_recipients));
                                    sweetAlertDialog.setConfirmText(getString(R.string.yes));
                                    sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            // The confirmation closes before the writes start; the
                                            // busy indicator then stays up until the activity
                                            // entry is saved.
                                            sweetAlertDialog.dismissWithAnimation();

                                            // A one-element array, so the nested callbacks can
                                            // raise a shared counter. Each pick raises it once:
                                            // after its last write succeeds, or straight away when
                                            // the friend cannot be matched. The step that brings
                                            // it to add_selection.size() writes the activity
                                            // entry.
                                            final int add_count[] = {0};

                                            // add members
                                            customProgressBar.ShowProgressBar(Activity_ManageGroupEdit.this, "loading");

                                            // Builds the readable list for the activity entry:
                                            // each name followed by its email in angle brackets,
                                            // with ", " between entries and none after the last.
                                            // Example: picks Ann and Bo with emails e1 and e2 give
                                            // "Ann <e1>, Bo <e2>". A missing name or email becomes
                                            // an empty string.
                                            StringBuilder builder = new StringBuilder();
                                            for (int i = 0; i < add_selection.size(); i++) {
                                                final DataSnapshot selected_snap = add_selection.get(i);

                                                String nameText = selected_snap.child("friendName").getValue() != null ? selected_snap.child("friendName").getValue().toString() : "";
                                                String emailText = selected_snap.child("friendEmail").getValue() != null ? selected_snap.child("friendEmail").getValue().toString() : "";

                                                builder.append(nameText);
                                                builder.append(" <").append(emailText).append(">");

                                                if (i < add_selection.size() - 1) {
                                                    builder.append(", ");
                                                }

                                                // The activity entry reads the builder when its
                                                // write runs, when it holds every selection.

                                                int found_index = recipient_email_list.indexOf(add_selection.get(i).child("friendEmail").getValue() != null ? add_selection.get(i).child("friendEmail").getValue().toString() : getString(R.string.null_text));
                                                // The pick is matched by email against the full
                                                // recipient_email_list, whose index also addresses
                                                // recipient_snap_list and recipient_uid_list. A
                                                // snapshot without friendEmail is looked up by the
                                                // null_text string instead, and a miss (index -1)
                                                // takes the else branch.
                                                if (found_index >= 0) {
                                                    // Copied into a final local so the later callbacks
                                                    // can index the same recipient.
                                                    final int finalI1 = found_index;

                                                    // The member record is keyed by the friend's
                                                    // platform UID under groupMembers, so adding someone
                                                    // already stored there replaces their record rather
                                                    // than creating a second one.
                                                    HashMap<String, Object> memberMap = new HashMap<>();
                                                    // memberEmail and memberName are read from the full
                                                    // recipient list at found_index and fall back to the
                                                    // null_text string when absent; memberUID is the
                                                    // matched platform UID.
                                                    memberMap.put("memberEmail", recipient_snap_list.get(found_index).child("friendEmail").getValue() != null ? recipient_snap_list.get(found_index).child("friendEmail").getValue().toString() : getString(R.string.null_text));
                                                    memberMap.put("memberName", recipient_snap_list.get(found_index).child("friendName").getValue() != null ? recipient_snap_list.get(found_index).child("friendName").getValue().toString() : getString(R.string.null_text));
                                                    memberMap.put("memberUID", recipient_uid_list.get(found_index));

                                                    // First write: the member entry inside the group.
                                                    // The second step runs only from this success
                                                    // listener, so this pick is not counted until the
                                                    // member entry is stored.
                                                    FirebaseDatabase.getInstance().getReference("GroupManagement")
                                                            .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                            .child(FirebaseAuth.getInstance().getUid())
                                                            .child(extra_id)
                                                            .child("groupMembers")
                                                            .child(recipient_uid_list.get(found_index))
                                                            .setValue(memberMap)
                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void unused) {
                                                                    // The group link stored for the member names the
                                                                    // signed-in user as the group's admin and carries
                                                                    // the group id. getCurrentUser() must be non-null
                                                                    // here and in every activity entry below.
                                                                    HashMap<String, Object> hashMap_Group_Accounts = new HashMap<>();
                                                                    hashMap_Group_Accounts.put("groupAdminEmail", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                                                                    hashMap_Group_Accounts.put("groupAdminUID", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                                    hashMap_Group_Accounts.put("groupID", extra_id);

                                                                    // Reads the member's userGroups node once, so the
                                                                    // email can be filled in before the group link is
                                                                    // written under it.
                                                                    FirebaseDatabase.getInstance().getReference("groupAccounts")
                                                                            .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                            .child("userGroups")
                                                                            .child(recipient_uid_list.get(finalI1))
                                                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                @Override
                                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                                    if (!dataSnapshot.hasChild("memberEmail")) {
                                                                                        // store the member's email if it is missing
                                                                                        dataSnapshot.getRef().child("memberEmail").setValue(recipient_email_list.get(finalI1));
                                                                                    }

                                                                                    // Second write: the group link under the member's
                                                                                    // groups, keyed by group id. Its success is what
                                                                                    // counts this pick as done.
                                                                                    dataSnapshot.getRef().child("groups")
                                                                                            .child(extra_id)
                                                                                            .setValue(hashMap_Group_Accounts)
                                                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                                @Override
                                                                                                public void onSuccess(Void unused) {
                                                                                                    add_count[0]++;

                                                                                                    // Only the completion that brings the count up to
                                                                                                    // add_selection.size() logs the activity, so one
                                                                                                    // entry is written per confirm, whichever pick
                                                                                                    // finishes last.
                                                                                                    if (add_count[0] >= add_selection.size()) {
                                                                                                        // all done
                                                                                                        // put activity in db

                                                                                                        final Handler handler = new Handler();
                                                                                                        // Posts the logging step to the calling thread's
                                                                                                        // looper, to run 1000 ms later.
                                                                                                        handler.postDelayed(new Runnable() {
                                                                                                            @Override
                                                                                                            public void run() {
                                                                                                                // Activity type 10 records the addition. The
                                                                                                                // description holds the group name,
                                                                                                                // detailedDescription holds the joined
                                                                                                                // name-and-email list, and timeStamp holds the
                                                                                                                // wall-clock milliseconds at the moment the delayed
                                                                                                                // task runs, not when the confirm was pressed.
                                                                                                                HashMap<String, Object> hashMap_Activity = new HashMap<>();

                                                                                                                hashMap_Activity.put("activityType", 10);
                                                                                                                hashMap_Activity.put("description", extra_name);
                                                                                                                hashMap_Activity.put("timeStamp", System.currentTimeMillis());
                                                                                                                hashMap_Activity.put("detailedDescription", builder.toString());
                                                                                                                hashMap_Activity.put("userEmail", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                                                                                                                hashMap_Activity.put("userUID", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                                                                                hashMap_Activity.put("platform", "Android App");

                                                                                                                // push() creates a new child with a generated key,
                                                                                                                // so each entry is stored separately instead of
                                                                                                                // overwriting the previous one.
                                                                                                                FirebaseDatabase.getInstance().getReference("individualActivities")
                                                                                                                        .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                                                                        .push()
                                                                                                                        .setValue(hashMap_Activity)
                                                                                                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                                                            @Override
                                                                                                                            public void onSuccess(Void unused) {
                                                                                                                                // done
                                                                                                                                dialog_add.dismiss();
                                                                                                                                // After the entry is saved, the add dialog closes,
                                                                                                                                // the busy indicator goes, and fetchMemberEdit
                                                                                                                                // reloads members and candidates so the new members
                                                                                                                                // drop out of the candidate list.
                                                                                                                                customProgressBar.closeDialog(0);
                                                                                                                                fetchMemberEdit();
                                                                                                                            }
                                                                                                                        });
                                                                                                            }
                                                                                                        }, 1000);
                                                                                                    }
                                                                                                }
                                                                                            });
                                                                                }

                                                                                @Override
                                                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                                    customProgressBar.closeDialog(0);
                                                                                }
                                                                            });
                                                                }
                                                            });
                                                } else {
                                                    // not found for some reason
                                                    add_count[0]++;

                                                    // A pick with no email match skips both writes but
                                                    // still counts, so the entry is logged even when
                                                    // some picks could not be added. Its text still
                                                    // names those picks, because the builder took every
                                                    // pick.
                                                    if (add_count[0] >= add_selection.size()) {
                                                        // all done
                                                        // put activity in db

                                                        final Handler handler = new Handler();
                                                        // The same delayed type-10 entry as on the success
                                                        // path: group name and joined list. Once it is
                                                        // saved, the dialog closes and the lists reload.
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                HashMap<String, Object> hashMap_Activity = new HashMap<>();

                                                                hashMap_Activity.put("activityType", 10);
                                                                hashMap_Activity.put("description", extra_name);
                                                                hashMap_Activity.put("timeStamp", System.currentTimeMillis());
                                                                hashMap_Activity.put("detailedDescription", builder.toString());
                                                                hashMap_Activity.put("userEmail", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                                                                hashMap_Activity.put("userUID", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                                hashMap_Activity.put("platform", "Android App");

                                                                FirebaseDatabase.getInstance().getReference("individualActivities")
                                                                        .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                        .push()
                                                                        .setValue(hashMap_Activity)
                                                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                            @Override
                                                                            public void onSuccess(Void unused) {
                                                                                // done
                                                                                dialog_add.dismiss();
                                                                                customProgressBar.closeDialog(0);
                                                                                fetchMemberEdit();
                                                                            }
                                                                        });
                                                            }
                                                        }, 1000);
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    // Declining closes only the confirmation; the add dialog and
                                    // its ticks stay as they were.
                                    sweetAlertDialog.setCancelText(getString(R.string.no));
                                    sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    });
                                    sweetAlertDialog.show();
                                } else {
                                    // Shown when confirm is pressed with nothing picked; the add
                                    // dialog stays open.
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Activity_ManageGroupEdit.this, SweetAlertDialog.ERROR_TYPE);
                                    sweetAlertDialog.setTitleText(getString(R.string.error));
                                    sweetAlertDialog.setContentText(getString(R.string.add_group_at_least_1_members_error_msg_group));
                                    sweetAlertDialog.setConfirmText(getString(R.string.ok));
                                    sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    });
                                    sweetAlertDialog.show();
                                }
                            } else {
                                // Without a connection nothing is written and the add dialog stays
                                // open with its picks.
                                showNoInternetDialog();
                            }
                        }
                    });

                    // Closing keeps the picks in add_selection until the dialog opens again, which
                    // empties it.
                    btn_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog_add.dismiss();
                        }
                    });

                    // Cleared after the handlers are wired but before show(), so a new dialog
                    // never starts with picks left over from the previous one.
                    add_selection.clear();

                    dialog_add.show();
                } else {
                    showNoInternetDialog();
                }
            }
        });

        // Saves name and description as two chained writes, then logs the change. An empty name
        // sets an error on the field and stops before any write. Only the length is checked, so a
        // name of spaces passes.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Helper_Network.haveNetworkConnection(Activity_ManageGroupEdit.this)) {
                    boolean doNotContinue_groupName = false;
                    if (et_name.getText().toString().length() <= 0) {
                        et_name.setError(getString(R.string.please_enter_at_least_one_alphanumeric_character));
                        doNotContinue_groupName = true;
                    }

                    if (!doNotContinue_groupName) {
                        // The busy indicator stays up until the third write, the activity entry,
                        // succeeds.
                        customProgressBar.ShowProgressBar(Activity_ManageGroupEdit.this, "pleaseWait");
                        // Writes groupName alone, leaving members and the other fields of the
                        // group node untouched; groupDesc is written only after this succeeds.
                        FirebaseDatabase.getInstance().getReference("GroupManagement")
                                .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                .child(FirebaseAuth.getInstance().getUid())
                                .child(extra_id).child("groupName")
                                .setValue(et_name.getText().toString())
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void unused) {
                                        // Updated before logging, so this entry and any later add,
                                        // multi-member delete or group-delete entry use the saved
                                        // name.
                                        extra_name = et_name.getText().toString();
                                        // The description is stored as typed, and an empty field
                                        // becomes an empty string; it is not checked.
                                        FirebaseDatabase.getInstance().getReference("GroupManagement")
                                                .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                .child(FirebaseAuth.getInstance().getUid())
                                                .child(extra_id)
                                                .child("groupDesc")
                                                .setValue(et_desc.getText().toString())
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void unused) {
                                                        // put into activity

                                                        HashMap<String, Object> hashMap_Activity = new HashMap<>();

                                                        // Activity type 13 records the edit, with the new
                                                        // group name as its description and no detailed
                                                        // text.
                                                        hashMap_Activity.put("activityType", 13);
                                                        hashMap_Activity.put("description", extra_name);
                                                        hashMap_Activity.put("timeStamp", System.currentTimeMillis());
                                                        hashMap_Activity.put("userEmail", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                                                        hashMap_Activity.put("userUID", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                        hashMap_Activity.put("platform", "Android App");

                                                        FirebaseDatabase.getInstance().getReference("individualActivities")
                                                                .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                .push().setValue(hashMap_Activity).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                            @Override
                                                            public void onSuccess(Void unused) {
                                                                // done

                                                                customProgressBar.closeDialog(0);
                                                            }
                                                        });
                                                    }
                                                });
                                    }
                                });
                    }
                } else {
                    showNoInternetDialog();
                }
            }
        });

        // Removes the members in delete_selection. With nothing selected the tap does nothing, not
        // even a message. The selection check runs before the connection check.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delete_selection.size() > 0) {
                    if (Helper_Network.haveNetworkConnection(Activity_ManageGroupEdit.this)) {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Activity_ManageGroupEdit.this);
                        sweetAlertDialog.setTitleText(getString(R.string.pls_confirm));
                        sweetAlertDialog.setContentText(getString(R.string.are_you_sure_you_want_to_delete_selected_members));
                        sweetAlertDialog.setConfirmText(getString(R.string.yes));
                        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();

                                // The busy indicator stays up until the activity entry is saved,
                                // after which the member list reloads.
                                customProgressBar.ShowProgressBar(Activity_ManageGroupEdit.this, "loading");

                                // Counter shared by the nested callbacks. Each member raises it
                                // once, after both of its removals have completed. A
                                // CompletionListener also runs when a removal fails, so failed
                                // removals are counted too.
                                final int delete_count[] = {0};

                                // Builds "Name <email>" entries joined by ", " from each member's
                                // memberName and memberEmail; missing values become empty strings.
                                StringBuilder builder = new StringBuilder();
                                for (int i = 0; i < delete_selection.size(); i++) {
                                    String nameText = delete_selection.get(i).child("memberName").getValue() != null ? delete_selection.get(i).child("memberName").getValue().toString() : "";
                                    String emailText = delete_selection.get(i).child("memberEmail").getValue() != null ? delete_selection.get(i).child("memberEmail").getValue().toString() : "";

                                    builder.append(nameText);
                                    builder.append(" <").append(emailText).append(">");

                                    if (i < delete_selection.size() - 1) {
                                        builder.append(", ");
                                    }

                                    // finalResult freezes the text built through entry i. With
                                    // three members, the copy for i = 0 holds one entry and the
                                    // copy for i = 2 holds all three.
                                    final String finalResult = builder.toString();
                                    int finalI = i;
                                    // Removes the member's node through the snapshot's own ref.
                                    // The second removal, of the group link in the member's
                                    // userGroups entry, starts when this one completes.
                                    delete_selection.get(i).getRef().removeValue(new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                            // The member's userGroups entry is found by memberUID;
                                            // without that child the null_text string is used as
                                            // the key.
                                            FirebaseDatabase.getInstance().getReference("groupAccounts")
                                                    .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                    .child("userGroups")
                                                    .child(delete_selection.get(finalI).child("memberUID").getValue() != null ? delete_selection.get(finalI).child("memberUID").getValue().toString() : getString(R.string.null_text))
                                                    .child("groups")
                                                    .child(extra_id)
                                                    .removeValue(new DatabaseReference.CompletionListener() {
                                                        @Override
                                                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                            delete_count[0]++;

                                                            // Only the completion that brings the count to
                                                            // delete_selection.size() writes the activity entry.
                                                            if (delete_count[0] >= delete_selection.size()) {
                                                                // delete all done
                                                                // put activity in db

                                                                final Handler handler = new Handler();
                                                                // Posts the logging step to run 1000 ms after the
                                                                // last removal completes.
                                                                handler.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        HashMap<String, Object> hashMap_Activity = new HashMap<>();

                                                                        // delete_selection is still intact here because
                                                                        // fetchMemberEdit runs only after the entry is
                                                                        // saved, so get(0) is the removed member. One member
                                                                        // gives type 9 with that member's name and email and
                                                                        // a fixed description; more members give type 14
                                                                        // with the group name and the joined list.
                                                                        if (delete_selection.size() == 1) {
                                                                            // delete single
                                                                            hashMap_Activity.put("activityType", 9);
                                                                            hashMap_Activity.put("description", "Member has been removed");
                                                                            hashMap_Activity.put("detailedDescription", "");
                                                                            hashMap_Activity.put("memberName", delete_selection.get(0).child("memberName").getValue() != null ? delete_selection.get(0).child("memberName").getValue().toString() : getString(R.string.null_text));
                                                                            hashMap_Activity.put("memberEmail", delete_selection.get(0).child("memberEmail").getValue() != null ? delete_selection.get(0).child("memberEmail").getValue().toString() : getString(R.string.null_text));
                                                                            hashMap_Activity.put("platform", "Android App");
                                                                            hashMap_Activity.put("timeStamp", System.currentTimeMillis());
                                                                            hashMap_Activity.put("userEmail", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                                                                            hashMap_Activity.put("userUID", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                                        } else {
                                                                            // delete multiple
                                                                            hashMap_Activity.put("activityType", 14);

                                                                            hashMap_Activity.put("description", extra_name);

                                                                            hashMap_Activity.put("timeStamp", System.currentTimeMillis());
                                                                            hashMap_Activity.put("detailedDescription", finalResult);
                                                                            hashMap_Activity.put("userEmail", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                                                                            hashMap_Activity.put("userUID", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                                            hashMap_Activity.put("platform", "Android App");
                                                                        }

                                                                        FirebaseDatabase.getInstance().getReference("individualActivities")
                                                                                .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                                .push()
                                                                                .setValue(hashMap_Activity)
                                                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                    @Override
                                                                                    public void onSuccess(Void unused) {
                                                                                        // done
                                                                                        customProgressBar.closeDialog(0);
                                                                                        // Reloading clears delete_selection and
                                                                                        // delete_checked and rebuilds the member list
                                                                                        // without the removed members.
                                                                                        fetchMemberEdit();
                                                                                    }
                                                                                });
                                                                    }
                                                                }, 1000);
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                                }
                            }
                        });
                        // Declining keeps the selection, so the user can confirm again.
                        sweetAlertDialog.setCancelText(getString(R.string.no));
                        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });
                        sweetAlertDialog.show();
                    } else {
                        showNoInternetDialog();
                    }
                }
            }
        });

        // Back leaves with RESULT_CANCELED and an empty intent, so no group data goes back to the
        // caller whatever was saved here.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = new Intent();

                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        };
        // Registered with this activity as lifecycle owner, so the callback is active while the
        // activity is started. logGroupDeletedAndLeave also exits through it.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Reloads the group's members and the friends who can be added, using three chained single
     * reads: this group's groupMembers, the user's friend list, then all registered users to match
     * emails to UIDs. The first callback clears every static member and recipient list, and
     * delete_selection, before refilling them, and the member list view is rebuilt at the end. The
     * busy indicator is shown first and closed on each completing or cancelled read path.
     */
    private void fetchMemberEdit() {
        customProgressBar.ShowProgressBar(Activity_ManageGroupEdit.this, "pleaseWait");
        if (Helper_Network.haveNetworkConnection(Activity_ManageGroupEdit.this)) {
            FirebaseDatabase.getInstance().getReference("GroupManagement")
                    .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                    .child(FirebaseAuth.getInstance().getUid())
                    .child(extra_id)
                    .child("groupMembers")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Clearing happens inside the callback, just before refilling, so the
                            // lists keep their old contents while the read is pending.
                            edit_snap_list.clear();
                            edit_id_list.clear();
                            edit_uid_list.clear();
                            delete_selection.clear();
                            delete_checked.clear();
                            recipient_snap_list.clear();
                            recipient_id_list.clear();
                            recipient_uid_list.clear();
                            recipient_email_list.clear();

                            // A missing groupMembers node leaves the member lists empty; the
                            // friend read still runs.
                            if (dataSnapshot.exists()) {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    edit_snap_list.add(snapshot);
                                    edit_id_list.add(snapshot.getKey());
                                    // Members without memberUID get the null_text string, so
                                    // edit_uid_list stays the same length and order as
                                    // edit_snap_list.
                                    edit_uid_list.add(snapshot.child("memberUID").getValue() != null ? snapshot.child("memberUID").getValue().toString() : getString(R.string.null_text));
                                    delete_checked.add(false);
                                }
                            }

                            FirebaseDatabase.getInstance().getReference("userFriendListIndustrial")
                                    .child(FirebaseAuth.getInstance().getUid())
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            // With no friend list, the recipient lists stay empty
                                            // and the member list is shown straight away.
                                            if (dataSnapshot.exists()) {
                                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                                    recipient_snap_list.add(snapshot);
                                                    recipient_id_list.add(snapshot.getKey());
                                                    // Each friend gets its snapshot, key and email here;
                                                    // its UID is added only after the registered-users
                                                    // read below.
                                                    recipient_email_list.add(snapshot.child("friendEmail").getValue() != null ? snapshot.child("friendEmail").getValue().toString() : Activity_ManageGroupEdit.this.getString(R.string.null_text));
                                                }

                                                // Reads the whole
                                                // registeredIndustrialUsersOnPlatform node to find
                                                // each friend's platform UID by email.
                                                FirebaseDatabase.getInstance().getReference("registeredIndustrialUsersOnPlatform")
                                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                // For each friend, scans the registered users in
                                                                // order and takes the key of the first whose email
                                                                // equals the friend's email exactly, case included.
                                                                // A friend with no match gets the null_text
                                                                // placeholder, so recipient_uid_list gains one entry
                                                                // per friend and stays aligned. The cost is friends
                                                                // × registered users comparisons.
                                                                for (int i = 0; i < recipient_snap_list.size(); i++) {
                                                                    boolean foundInAvailableUsersOnPlatform = false;
                                                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                                                        String availableEmail = snapshot.child("email").getValue() != null ? snapshot.child("email").getValue().toString() : Activity_ManageGroupEdit.this.getString(R.string.null_text);
                                                                        String recipientEmail = recipient_snap_list.get(i).child("friendEmail").getValue() != null ? recipient_snap_list.get(i).child("friendEmail").getValue().toString() : Activity_ManageGroupEdit.this.getString(R.string.null_text);

                                                                        if (availableEmail.equals(recipientEmail)) {
                                                                            recipient_uid_list.add(snapshot.getKey());
                                                                            foundInAvailableUsersOnPlatform = true;
                                                                            break;
                                                                        }
                                                                    }

                                                                    if (!foundInAvailableUsersOnPlatform) {
                                                                        // id has been removed from the users list on platform
                                                                        recipient_uid_list.add(Activity_ManageGroupEdit.this.getString(R.string.null_text));
                                                                    }
                                                                }

                                                                // Walks backwards so that removals do not shift
                                                                // unvisited indexes. Example: friends with emails e1
                                                                // and e2, where only e1 is registered as u1, give
                                                                // UIDs [u1, placeholder]; after this loop only the
                                                                // e1 friend remains, with UID u1.
                                                                for (int i = recipient_snap_list.size() - 1; i >= 0; i--) {
                                                                    if (recipient_uid_list.get(i).equals(Activity_ManageGroupEdit.this.getString(R.string.null_text))) {
                                                                        // if id has been removed from the users list on platform
                                                                        // remove that id from all four recipient lists
                                                                        recipient_uid_list.remove(i);
                                                                        recipient_snap_list.remove(i);
                                                                        recipient_id_list.remove(i);
                                                                        recipient_email_list.remove(i);
                                                                    }
                                                                }

                                                                // The member list is built from edit_snap_list and
                                                                // the groupMembers keys, and is set only once all
                                                                // three reads have finished.
                                                                ArrayAdapter_ManageGroupEdit arrayAdapter_manageGroup_edit = new ArrayAdapter_ManageGroupEdit(
                                                                        Activity_ManageGroupEdit.this, edit_snap_list, edit_id_list);
                                                                lv_delete_members.setAdapter(arrayAdapter_manageGroup_edit);
                                                                arrayAdapter_manageGroup_edit.notifyDataSetChanged();

                                                                customProgressBar.closeDialog(0);
                                                            }

                                                            // A cancelled read hides the busy indicator but sets
                                                            // no new adapter, so the member list view keeps what
                                                            // it showed before.
                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                customProgressBar.closeDialog(0);
                                                            }
                                                        });
                                            } else {
                                                ArrayAdapter_ManageGroupEdit arrayAdapter_manageGroup_edit = new ArrayAdapter_ManageGroupEdit(
                                                        Activity_ManageGroupEdit.this, edit_snap_list, edit_id_list);
                                                lv_delete_members.setAdapter(arrayAdapter_manageGroup_edit);
                                                arrayAdapter_manageGroup_edit.notifyDataSetChanged();

                                                customProgressBar.closeDialog(0);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            customProgressBar.closeDialog(0);
                                        }
                                    });
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            customProgressBar.closeDialog(0);
                        }
                    });
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Error dialog used wherever a step finds no connection; it only informs, and its single OK
     * button dismisses it.
     */
    private void showNoInternetDialog() {
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Activity_ManageGroupEdit.this, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.no_connection));
        sweetAlertDialog.setContentText(getString(R.string.no_internet));
        sweetAlertDialog.setConfirmText(getString(R.string.ok));
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        sweetAlertDialog.show();
    }

    /**
     * Adds the delete-group item from R.menu.delete_group to the action bar menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.delete_group, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The up arrow finishes without setting a result, which Android reports to the caller as
     * RESULT_CANCELED; the delete item opens the confirmation. Every item, matched or not, is
     * reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_delete_group) {
            showDeleteGroupDialog();
        }
        return true;
    }

    /**
     * Deletes the whole group after a warning dialog: first the group node itself, then the group
     * link in each member's userGroups entry, then the activity entry, after which the screen
     * exits.
     */
    private void showDeleteGroupDialog() {
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Activity_ManageGroupEdit.this, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.pls_confirm));
        sweetAlertDialog.setContentText(getString(R.string.are_you_sure_you_want_to_delete_this_group));
        sweetAlertDialog.setConfirmText(getString(R.string.yes));
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                customProgressBar.ShowProgressBar(Activity_ManageGroupEdit.this, "loading");
                // Removing the group node also removes its groupMembers, so the member ids must
                // come from the lists that fetchMemberEdit loaded earlier.
                FirebaseDatabase.getInstance().getReference("GroupManagement")
                        .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                        .child(FirebaseAuth.getInstance().getUid())
                        .child(extra_id)
                        .removeValue(new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                // Counts completed member removals. A CompletionListener also runs
                                // on failure, so each member counts once whether or not its
                                // removal succeeded.
                                final int[] count = {0};
                                // With no members the loop below does not run, so the entry is
                                // logged straight away.
                                if (edit_uid_list.isEmpty()) {
                                    logGroupDeletedAndLeave();
                                }
                                for (int i = 0; i < edit_uid_list.size(); i++) {
                                    // Members are addressed by their key in groupMembers; for
                                    // members added by this screen that key is the member's
                                    // platform UID, since the add handler stores them under it.
                                    FirebaseDatabase.getInstance().getReference("groupAccounts")
                                            .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                            .child("userGroups")
                                            .child(edit_id_list.get(i))
                                            .child("groups")
                                            .child(extra_id)
                                            .removeValue(new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                    count[0]++;
                                                    // The completion that brings the count to the member
                                                    // total logs the deletion, once.
                                                    if (count[0] >= edit_uid_list.size()) {
                                                        logGroupDeletedAndLeave();
                                                    }
                                                }
                                            });
                                }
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
        sweetAlertDialog.show();
    }

    /**
     * Logs the group's deletion (activity 12) and, once written, closes the busy dialog and leaves.
     */
    private void logGroupDeletedAndLeave() {
        // add into activities

        HashMap<String, Object> hashMap_Activity = new HashMap<>();

        // Type 12 marks a group deletion; the group name comes from extra_name, which a save on
        // this screen may have updated.
        hashMap_Activity.put("activityType", 12);
        hashMap_Activity.put("description", extra_name);
        hashMap_Activity.put("timeStamp", System.currentTimeMillis());
        hashMap_Activity.put("userEmail", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        hashMap_Activity.put("userUID", FirebaseAuth.getInstance().getCurrentUser().getUid());
        hashMap_Activity.put("platform", "Android App");

        // Written under the super admin's activity list with a key generated by push().
        FirebaseDatabase.getInstance().getReference("individualActivities")
                .child(Firebase_DB_management.userInfo.getSuperAdminUID()).push().setValue(hashMap_Activity)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // done
                        customProgressBar.closeDialog(0);
                        // Goes through the back dispatcher, so the callback registered in onCreate
                        // runs and the activity finishes with RESULT_CANCELED.
                        Activity_ManageGroupEdit.this.getOnBackPressedDispatcher().onBackPressed();
                    }
                });
    }
}
