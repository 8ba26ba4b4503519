/*
 * Each time the screen comes back, it reads the user's recipients into the list. Once that read
 * succeeds, it reads the group's members and keeps as candidates only those whose email is neither
 * a recipient's nor the signed-in user's. The two reads are nested so that the second can filter
 * with the emails the first collected. The add button clears the selection state and opens the
 * picker, which works on the static candidate lists filled here. One progress dialog covers both
 * reads and is closed at whichever point the chain stops.
 */
package com.drasaren.drasaren_commercial;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recipient management screen; its static lists are shared with Activity_ManageRecipientsAddGroup and ArrayAdapter_ManageRecipients.
 * It lists the user's recipients (userFriendListIndustrial/<uid>) and offers as new recipients the
 * members of the account's group (groupAccounts/<superAdminUID>/members) that are neither
 * recipients yet nor the user.
 */
public class Activity_manage_recipients extends AppCompatActivity {
    /**
     * Candidates for Activity_ManageRecipientsAddGroup: emails and names at the same index. The
     * checked list and the selection lists are emptied before that screen starts, which then adds
     * one unchecked flag per candidate.
     */
    public static List<String> recipient_email = new ArrayList<>();
    public static List<String> recipient_name = new ArrayList<>();
    public static List<Boolean> recipient_checked_list = new ArrayList<>();
    public static List<String> recipient_selected_email_list = new ArrayList<>();
    public static List<String> recipient_selected_name_list = new ArrayList<>();

    ListView lv_recipients;
    TextView tv_msg;
    Button btn_add_recipient;
    UserAccountInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_recipients);
        getSupportActionBar().setTitle(R.string.manage_recipient);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        userInfo = UserAccountInfo.getInstance();

        lv_recipients = findViewById(R.id.lv_recipients);
        tv_msg = findViewById(R.id.tv_msg);
        btn_add_recipient = findViewById(R.id.btn_add_recipient);

        btn_add_recipient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lists are static and outlive this activity, so picks from an earlier visit
                // would otherwise still be there.
                recipient_checked_list.clear();
                recipient_selected_email_list.clear();
                recipient_selected_name_list.clear();
                startActivity(new Intent(Activity_manage_recipients.this, Activity_ManageRecipientsAddGroup.class));
            }
        });
    }

    /**
     * Reloads on every return, so recipients added on the next screen show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadRecipients();
    }

    private void loadRecipients() {
        // Stays up until the member read ends; either failure callback also closes it.
        customProgressBar.ShowProgressBar(this, "loading");
        // A single read with no live listener; fresh data comes only from the next onResume.
        FirebaseDatabase.getInstance().getReference("userFriendListIndustrial").child(userInfo.getUserUID())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Captured by the inner listener, which uses these emails to leave out
                        // existing recipients.
                        final List<String> friendEmails = new ArrayList<>();
                        List<Map<String, String>> rows = new ArrayList<>();
                        for (DataSnapshot friend : snapshot.getChildren()) {
                            Map<String, String> row = new HashMap<>();
                            // A missing name or email shows as a single space. A missing email is
                            // also added to friendEmails as " ".
                            row.put("name", friend.child("friendName").getValue() != null ? friend.child("friendName").getValue().toString() : " ");
                            row.put("email", friend.child("friendEmail").getValue() != null ? friend.child("friendEmail").getValue().toString() : " ");
                            rows.add(row);
                            friendEmails.add(row.get("email"));
                        }
                        // Each row's "name" goes to the first text line and "email" to the second.
                        lv_recipients.setAdapter(new SimpleAdapter(Activity_manage_recipients.this, rows, android.R.layout.simple_list_item_2,
                                new String[]{"name", "email"}, new int[]{android.R.id.text1, android.R.id.text2}));
                        // The empty-state message shows only when the user has no recipients at
                        // all.
                        tv_msg.setVisibility(rows.size() > 0 ? View.GONE : View.VISIBLE);

                        // Reached only after the recipient read succeeds; if that read is
                        // cancelled, the candidate lists keep whatever an earlier load left in
                        // them.
                        FirebaseDatabase.getInstance().getReference("groupAccounts").child(userInfo.getSuperAdminUID()).child("members")
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot members) {
                                        // Cleared only when the members arrive, so the picker
                                        // never sees a half-built list from this load.
                                        recipient_email.clear();
                                        recipient_name.clear();
                                        String myEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                                        for (DataSnapshot member : members.getChildren()) {
                                            Object email = member.child("memberEmail").getValue();
                                            // Matching is exact and case-sensitive. Example:
                                            // members a@x, b@x and me@x, recipients [a@x] and
                                            // signed-in me@x leave candidates [b@x]. A member
                                            // without memberEmail is skipped.
                                            if (email != null && !friendEmails.contains(email.toString()) && !email.toString().equals(myEmail)) {
                                                recipient_email.add(email.toString());
                                                // A name is added for each email added, so the two
                                                // lists stay index-aligned; a missing name becomes "
                                                // ".
                                                recipient_name.add(member.child("memberName").getValue() != null ? member.child("memberName").getValue().toString() : " ");
                                            }
                                        }
                                        // Closed only after the candidates are ready; by then the
                                        // recipient list is already on screen.
                                        customProgressBar.closeDialog(0);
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
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no menu item reaches the superclass; home just finishes
        // back to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
