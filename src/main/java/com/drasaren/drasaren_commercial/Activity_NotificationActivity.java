/*
 * Shows two tabbed lists for the signed-in account, notifications and activities, each read once
 * from the Firebase Realtime Database under a node keyed by the superAdminUID preference. onCreate
 * binds the views and tab buttons and may pop a dialog built from launch extras. It then calls
 * refreshNotifications, whose callback fills the notification lists and only then calls
 * refreshActivities, so the two reads run one after the other and can share the split_date field.
 * Each read rebuilds a set of parallel lists, one entry per row at the same index, with SPLITDATE
 * separator rows at day changes; showNotificationList and showActivityList reverse those lists,
 * bind them to adapters and keep a floating date header in step with scrolling. New-item badges
 * compare item times with last-checked times kept in default SharedPreferences, which the tab
 * switches and onDestroy update.
 */
package com.drasaren.drasaren_commercial;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_Activities;
import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_Notifications;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * All row data lives in instance fields because the anonymous Firebase and scroll callbacks below
 * read and write them. The lists are cleared and refilled in place, never replaced, so the same
 * list objects are handed to every new adapter and to the scroll listeners that index into them.
 */
public class Activity_NotificationActivity extends AppCompatActivity {




    /**
     * The tab handlers make one of these lists visible and the other gone. Both tab handlers and
     * onDestroy read their visibility to decide which last-checked time to write, so visibility
     * doubles as the record of which tab is open.
     */
    ListView lv_notifications, lv_activities;
    /**
     * The two date text views act as floating headers: the scroll listeners and the post-bind
     * runnables set them to the day of the nearest separator at or above the first visible row.
     * This code only ever makes them visible; nothing here hides them again.
     */
    TextView tv_notifications, tv_activities, tv_date_notifications, tv_date_activities;

    /**
     * Eleven parallel lists describe the notification rows: entry i of every list belongs to row
     * i. Every add path must append to all eleven, and any rollback must remove from each list it
     * touched, or the adapter and the scroll listener would pair values from different rows. A
     * separator row holds empty strings, type -1, timestamp 0, status SPLITDATE and its day label
     * in notification_time.
     */
    ArrayList<String> notification_key = new ArrayList<>();
    ArrayList<String> notification_uid = new ArrayList<>();
    ArrayList<String> notification_title = new ArrayList<>();
    ArrayList<String> notification_desc = new ArrayList<>();
    ArrayList<String> notification_place = new ArrayList<>();
    /**
     * Holds a formatted date and time for a real row, but the day label for a SPLITDATE row; the
     * scroll listener copies that label into the floating header.
     */
    ArrayList<String> notification_time = new ArrayList<>();
    /**
     * The notificationType read from the node, or -1 for a separator row.
     */
    ArrayList<Integer> notification_type = new ArrayList<>();
    ArrayList<String> notification_status = new ArrayList<>();
    /**
     * Item time in milliseconds taken from the timeStamp child, or 0 when that child is absent and
     * for separator rows.
     */
    ArrayList<Long> notification_timestamp = new ArrayList<>();
    /**
     * A shared slot whose meaning depends on the type: the sender email for type 2, plan,
     * currency, amount and card digits joined by commas for type 3, old and new emails joined by a
     * comma for type 4, and empty for the other types and for separators.
     */
    ArrayList<String> notification_email = new ArrayList<>();
    ArrayList<String> notification_device = new ArrayList<>();

    /**
     * Ten parallel lists for the activity rows, aligned by index the same way as the notification
     * lists and using the same separator layout (empty strings, type -1, timestamp 0, status
     * SPLITDATE, day label in activity_time); they carry no place list.
     */
    ArrayList<String> activity_key = new ArrayList<>();
    ArrayList<String> activity_uid = new ArrayList<>();
    ArrayList<String> activity_title = new ArrayList<>();
    ArrayList<String> activity_desc = new ArrayList<>();
    ArrayList<String> activity_time = new ArrayList<>();
    ArrayList<Integer> activity_type = new ArrayList<>();
    ArrayList<String> activity_status = new ArrayList<>();
    ArrayList<Long> activity_timestamp = new ArrayList<>();
    ArrayList<String> activity_email = new ArrayList<>();
    ArrayList<String> activity_device = new ArrayList<>();

    /**
     * Read by refreshNotifications when no user is signed in, to choose between a full logout to
     * the Login screen and a plain finish. onCreate sets it from the launch extras before the
     * first refresh; it is separate from the local of the same name used to decide on the dialog.
     */
    boolean from_notification = false;

    /**
     * Each refresh called with its increment flag true adds 20 to both counters; after a read the
     * fetch count is replaced by the child count, and a count below the limit clears refreshable.
     * Example: on the first call the limit becomes 20; a node with 15 children gives 15 < 20 and
     * refreshable turns false, while 25 children leave it true. The read fetches the whole node
     * either way.
     */
    int notifications_limit_count = 0, notifications_fetch_count = 0;
    int activities_limit_count = 0, activities_fetch_count = 0;
    /**
     * While a was_empty flag is true, the matching refresh does not record its list's first
     * visible position into the last_pos field below.
     */
    boolean refreshable = true, notifications_was_empty = true, activities_was_empty = true;
    /**
     * Receive each list's first visible position at the start of a refresh, but only when the
     * matching was_empty flag is false.
     */
    int last_pos_notifications = 0;
    int last_pos_activities = 0;

    /**
     * Day label of the most recent dated item seen in the current rebuild, or empty before the
     * first one. Both rebuild loops reset and reuse this single field; that works because
     * refreshActivities is only started from the notifications callback after the notification
     * loop and its closing separator are done with it.
     */
    String split_date = "";

    /**
     * Made visible by the rebuild loops when an item is newer than the stored last-checked time
     * for its tab, and hidden by the tab handlers when the user leaves that tab.
     */
    ImageView notifications_badge, activity_badge;



    /**
     * Null until the first successful read with data reaches showActivityList or
     * showNotificationList; the tab handlers check for null before notifying, since a tab can be
     * switched before any data has arrived.
     */
    ArrayAdapter_Activities adapter_activities;
    ArrayAdapter_Notifications adapter_notifications;



    /**
     * Binds the views, shows a dialog when the launch extras carry one of four hub types, installs
     * the tab handlers, records from_notification and finally starts the chained
     * notifications-then-activities load. The two tab buttons are locals captured by both click
     * listeners, so each listener can recolor both buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_activity);

        lv_notifications = findViewById(R.id.listView_notifications);
        lv_activities = findViewById(R.id.listView_activities);

        tv_notifications = findViewById(R.id.tv_notifications);
        tv_activities = findViewById(R.id.tv_activities);

        LinearLayout btn_notifications = findViewById(R.id.btn_notifications);
        LinearLayout btn_activities = findViewById(R.id.btn_activities);

        tv_date_notifications = findViewById(R.id.tv_date_notifications);
        tv_date_activities = findViewById(R.id.tv_date_activities);

        notifications_badge = findViewById(R.id.notifications_badge);
        activity_badge = findViewById(R.id.activity_badge);

        Intent intent = getIntent();

        // This local shadows the field of the same name and only decides whether to build the
        // dialog; the field itself is assigned further down from the extras bundle.
        boolean from_notification = intent.getBooleanExtra("from_notification", false);
        if (from_notification) {

            // The type and timeStamp extras arrive as strings and are parsed here; a missing or
            // non-numeric value makes parseInt or parseLong throw NumberFormatException and
            // onCreate fails before the lists are loaded.
            int type = Integer.parseInt(intent.getStringExtra("type"));
            String serial = intent.getStringExtra("serial");
            String msg = intent.getStringExtra("msg");
            long timeStamp = Long.parseLong(intent.getStringExtra("timeStamp"));
            String placemark = intent.getStringExtra("placemark");


            // timeStamp is used as milliseconds since the epoch and shown with a 24-hour pattern
            // in the device's default locale.
            Date date = new Date(timeStamp);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault());
            String time = simpleDateFormat.format(date);

            // Only these four types get a dialog; any other type with from_notification set just
            // opens the screen on its lists.
            if (type == 111 || type == 112 || type == 113 || type == 114) {
                String title = "";
                String desc = "";

                // Each type picks its own pair of string resources; both title and description are
                // formatted with serial, and the description also with msg.
                switch (type) {
                    case 111:
                        title = getString(R.string.notification_hub_title_111, serial);
                        desc = getString(R.string.notification_hub_desc_111, serial, msg);
                        break;
                    case 112:
                        title = getString(R.string.notification_hub_title_112, serial);
                        desc = getString(R.string.notification_hub_desc_112, serial, msg);
                        break;
                    case 113:
                        title = getString(R.string.notification_hub_title_113, serial);
                        desc = getString(R.string.notification_hub_desc_113, serial, msg);
                        break;
                    case 114:
                        title = getString(R.string.notification_hub_title_114, serial);
                        desc = getString(R.string.notification_hub_desc_114, serial, msg);
                        break;
                }

                // The window is built without a title bar and given a transparent background so
                // the layout's own shapes show through. setLayout runs after setContentView and
                // sets the width to 90% of the screen, truncated to int: a 1080 px wide display
                // gives 972 px, while the height wraps the content.
                Dialog dialog_notification = new Dialog(this);
                dialog_notification.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_notification.setContentView(R.layout.dialog_notification_from_hub);
                dialog_notification.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog_notification.getWindow().setLayout((int)(getResources().getDisplayMetrics().widthPixels * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

                // The dialog closes on back or a tap outside it, as well as through the OK button
                // below.
                dialog_notification.setCancelable(true);
                dialog_notification.setCanceledOnTouchOutside(true);

                TextView tv_title = dialog_notification.findViewById(R.id.tv_title);
                tv_title.setText(title);

                // The email row is forced visible and filled with msg, the same string already
                // passed into the description.
                LinearLayout ll_email = dialog_notification.findViewById(R.id.ll_email);
                ll_email.setVisibility(View.VISIBLE);

                TextView tv_serial = dialog_notification.findViewById(R.id.tv_serial);
                tv_serial.setText(serial);

                TextView tv_time = dialog_notification.findViewById(R.id.tv_time);
                tv_time.setText(time);

                TextView tv_placemark = dialog_notification.findViewById(R.id.tv_placemark);
                tv_placemark.setText(placemark);

                // The description goes into the view with id tv_1, not a view named after it.
                TextView tv_desc = dialog_notification.findViewById(R.id.tv_1);
                tv_desc.setText(desc);

                TextView tv_email = dialog_notification.findViewById(R.id.tv_email);
                tv_email.setText(msg);

                ImageView tv_notification_icon = dialog_notification.findViewById(R.id.tv_notification_icon);

                // 111 and 112 share the unlock_green_gt2002 drawable; 113 and 114 share
                // lock_red_no_text.
                switch (type) {
                    case 111:
                        tv_notification_icon.setImageResource(R.drawable.unlock_green_gt2002);
                        break;
                    case 112:
                        tv_notification_icon.setImageResource(R.drawable.unlock_green_gt2002);
                        break;
                    case 113:
                        tv_notification_icon.setImageResource(R.drawable.lock_red_no_text);
                        break;
                    case 114:
                        tv_notification_icon.setImageResource(R.drawable.lock_red_no_text);
                        break;
                }

                Button btn_ok = dialog_notification.findViewById(R.id.btn_ok);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss is called on the captured local dialog, which Java lets the
                        // inner class use because it is never reassigned.
                        dialog_notification.dismiss();
                    }
                });

                // The dialog is shown while onCreate is still running; the rest of onCreate,
                // including the data load, goes on behind it.
                dialog_notification.show();

            }
        }


        // Switches to the notifications tab and, when leaving the activities tab, stamps the time
        // the activities were last viewed.
        btn_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This block runs only when the activities list is the one on screen. Clicking the
                // already-open notifications tab skips it and just reapplies the colors, so the
                // stored time is not moved forward by repeated taps.
                if (lv_activities.getVisibility() == View.VISIBLE) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Activity_NotificationActivity.this).edit();
                    // Later rebuilds show the activity badge only for items newer than this
                    // moment; because the value is now greater than 0, the badge check in
                    // refreshActivities becomes active from here on.
                    editor.putLong("activities_last_checked", System.currentTimeMillis());

                    activity_badge.setVisibility(View.GONE);

                    // apply writes the preference asynchronously; the badge has already been
                    // hidden, so the screen does not wait on the write.
                    editor.apply();

                    if (adapter_notifications != null) {
                        // Refreshes the notifications adapter that is about to become visible,
                        // guarded because it stays null until a notifications read has produced
                        // data.
                        adapter_notifications.notifyDataSetChanged();
                    }

                }

                // The chosen tab gets an orange tint with white text and the other a light grey
                // tint with the default text color; the activities handler applies the mirror
                // image.
                lv_notifications.setVisibility(View.VISIBLE);
                lv_activities.setVisibility(View.GONE);

                btn_notifications.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(),R.color.drasaren_orange));
                tv_notifications.setTextColor(getColor(R.color.white));
                btn_activities.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(),R.color.cmd_light_grey));
                tv_activities.setTextColor(getColor(R.color.cmd_text));

            }
        });

        // Mirror of the notifications handler: switches to the activities tab and stamps the
        // notifications last-checked time when leaving that tab.
        btn_activities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs only when leaving the notifications tab, so repeated taps on the open
                // activities tab do not move the stored time.
                if (lv_notifications.getVisibility() == View.VISIBLE) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Activity_NotificationActivity.this).edit();
                    // From now on the notifications rebuild raises its badge only for
                    // notifications whose time is later than this value.
                    editor.putLong("notifications_last_checked", System.currentTimeMillis());

                    notifications_badge.setVisibility(View.GONE);

                    editor.apply();

                    if (adapter_activities != null) {
                        // Notifies the activities adapter, which is null until an activities read
                        // has produced data.
                        adapter_activities.notifyDataSetChanged();
                    }

                }

                lv_notifications.setVisibility(View.GONE);
                lv_activities.setVisibility(View.VISIBLE);

                btn_notifications.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(),R.color.cmd_light_grey));
                tv_notifications.setTextColor(getColor(R.color.cmd_text));
                btn_activities.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(),R.color.drasaren_orange));
                tv_activities.setTextColor(getColor(R.color.white));

            }
        });

        // getBoolean returns false when the key is absent, and any exception is swallowed, leaving
        // the field false. This must run before refreshNotifications below, because its signed-out
        // branch reads the field to choose between logging out and simply finishing.
        if (getIntent().getExtras() != null) {
            try {
                this.from_notification = getIntent().getExtras().getBoolean("from_notification");
            } catch (Exception e) {
            }
        }

        // The first load increments both limits, taking them from 0 to 20 before either read
        // starts.
        refreshNotifications(true, true);


    }

    /**
     * Reads the notifications node once, rebuilds the notification lists with day separators,
     * shows them, and then calls refreshActivities with activities_increment. The progress display
     * opened here is closed either in this method's cancel callback or by refreshActivities. With
     * increment false the limit counters stay as they are, so only the contents are reloaded.
     */
    public void refreshNotifications(boolean increment, boolean activities_increment) {

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // Each path that reaches refreshActivities relies on it to close this progress display
            // with closeDialog(0); the cancel callback below closes it itself.
            customProgressBar.ShowProgressBar(Activity_NotificationActivity.this, "loading");

            if (!notifications_was_empty) {
                // Captures the current first visible row before the lists are cleared, when the
                // was_empty flag allows it.
                last_pos_notifications = lv_notifications.getFirstVisiblePosition();
            }

            if (increment) {
                // Both counters grow by 20 together; the fetch count is overwritten in the
                // callback anyway once the real child count is known.
                notifications_limit_count = notifications_limit_count + 20;
                notifications_fetch_count = notifications_fetch_count + 20;
            }

            SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // An empty superAdminUID skips the notifications read entirely and goes straight to
            // activities, leaving the notification lists and adapter untouched.
            if (userSettings.getString("superAdminUID", "").length() > 0) {
                // A single-value listener fires once with the whole node at
                // individualNotifications/<superAdminUID> and then detaches, so later database
                // changes do not rebuild the list until this method is called again. The Realtime
                // Database delivers the callback on the main thread, which is why views are
                // touched directly inside it.
                FirebaseDatabase.getInstance().getReference("individualNotifications").child(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("superAdminUID","")).addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // When the node does not exist, the lists keep whatever they held before
                        // and no adapter is set; control still moves on to the activities read.
                        if (dataSnapshot.exists()) {

                            // Replaces the fetch count with the number of direct children of the
                            // node, every child counted whether or not it later produces a row.
                            notifications_fetch_count = (int) dataSnapshot.getChildrenCount();

                            if (notifications_fetch_count < notifications_limit_count) {
                                refreshable = false;
                            }

                            // All eleven lists are emptied in place before refilling, so a
                            // repeated refresh rebuilds the rows instead of appending duplicates,
                            // and the list objects shared with the current adapter stay the same.
                            notification_key.clear();
                            notification_uid.clear();
                            notification_title.clear();
                            notification_desc.clear();
                            notification_place.clear();
                            notification_type.clear();
                            notification_time.clear();
                            notification_status.clear();
                            notification_timestamp.clear();
                            notification_email.clear();
                            notification_device.clear();

                            // Resetting here makes the first dated child seed a new day instead of
                            // being compared with a label left over from an earlier run or from
                            // the other tab's rebuild.
                            split_date = "";

                            // Children are processed in the order the snapshot yields them; the
                            // rows are built in that order and turned around by
                            // showNotificationList.
                            for (final DataSnapshot productSnapshot : dataSnapshot.getChildren()) {

                                // A child without notificationType is skipped completely, with no
                                // row and no separator. A value that is present but not numeric
                                // makes Integer.valueOf throw NumberFormatException inside the
                                // callback.
                                if (productSnapshot.child("notificationType").getValue() != null) {

                                    // Insert a date separator row whenever the day changes
                                    switch (Integer.valueOf(productSnapshot.child("notificationType").getValue().toString())) {

                                        // The date step covers type 1 as well as every type the
                                        // second switch renders. Type 1 can therefore move
                                        // split_date and emit a separator, yet the second switch
                                        // has no case for it, so it gets no row and its key and
                                        // uid are taken back by the size check after the switch.
                                        case 1:
                                        case 2: // Login request
                                        case 3: // Payment Declined
                                        case 4: // Email Updated
                                        case 5: // removed from member list
                                        case 101:
                                        case 102:
                                        case 103:
                                        case 104:
                                        case 111:
                                        case 112:
                                        case 113:
                                        case 114:





                                            // Shadows the outer userSettings with the same default
                                            // preferences, fetched again for each child.
                                            final SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(Activity_NotificationActivity.this);

                                            // timeStamp, in milliseconds, takes priority; the
                                            // created branch below is used only when timeStamp is
                                            // absent.
                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                SimpleDateFormat simpleDateFormat;
                                                // The badge turns on only when a last-checked time
                                                // has been stored (greater than 0) and this item is
                                                // newer. Example: last checked 5000, item 6000 gives
                                                // 5000 < 6000, badge shown; a stored 0, meaning
                                                // never recorded, keeps the badge hidden however new
                                                // the item is. Nothing in the loop hides the badge
                                                // again.
                                                if (userSettings.getLong("notifications_last_checked", 0) > 0 && userSettings.getLong("notifications_last_checked", 0) < Long.parseLong(productSnapshot.child("timeStamp").getValue().toString())) {
                                                    notifications_badge.setVisibility(View.VISIBLE);
                                                }

                                                // Japanese locales get a year-month-day pattern with
                                                // Japanese unit characters, others a day, full month
                                                // name and year pattern; both use the default locale
                                                // and time zone, so day boundaries follow the
                                                // device's clock.
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    simpleDateFormat = new SimpleDateFormat("yyyy年 MM月 dd日"); // Desired Date Format
                                                }
                                                else {
                                                    simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy"); // Desired Date Format
                                                }
                                                // formattedDate is only a day label, so two items on
                                                // the same calendar day compare equal even when
                                                // their times differ.
                                                String formattedDate = simpleDateFormat.format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))); // Using simpleDateFormat.format()

                                                // A new day closes the previous one. Trace with
                                                // children A and B on day 1 and C on day 2: A seeds
                                                // split_date to day 1 and adds row A; B matches and
                                                // adds row B; C differs, so a separator labelled day
                                                // 1 is added, split_date becomes day 2 and row C
                                                // follows. The closing separator after the loop adds
                                                // day 2, giving A, B, S1, C, S2, which
                                                // showNotificationList reverses to S2, C, S1, B, A.
                                                if (!formattedDate.equals(split_date)) {
                                                    // The first dated item only seeds split_date; there
                                                    // is no previous day yet to close with a separator.
                                                    if (split_date.equals("")) {
                                                        if (productSnapshot.child("timeStamp").getValue() != null) {
                                                            if (Locale.getDefault().getLanguage().equals("ja")) {
                                                                split_date = new SimpleDateFormat("yyyy年 MM月 dd日").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString())));
                                                            }
                                                            else {
                                                                split_date = new SimpleDateFormat("dd MMMM yyyy").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString())));
                                                            }


                                                        }
                                                        else {
                                                            split_date = getString(R.string.null_text);
                                                        }
                                                    }
                                                    else {
                                                        // The separator carries the previous day and is
                                                        // appended after that day's rows; the later reversal
                                                        // moves it in front of them, so it reads as their
                                                        // header.
                                                        notification_key.add("");
                                                        notification_uid.add("");
                                                        notification_title.add("");
                                                        notification_desc.add("");
                                                        notification_place.add("");
                                                        notification_time.add(split_date);
                                                        notification_timestamp.add(Long.valueOf(0));
                                                        notification_type.add(-1);
                                                        notification_status.add("SPLITDATE");
                                                        notification_email.add("");
                                                        notification_device.add("");

                                                        // After closing the old day, split_date moves to
                                                        // this item's day so the following items are
                                                        // compared with it.
                                                        if (productSnapshot.child("timeStamp").getValue() != null) {
                                                            if (Locale.getDefault().getLanguage().equals("ja")) {
                                                                split_date = new SimpleDateFormat("yyyy年 MM月 dd日").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString())));
                                                            }
                                                            else {
                                                                split_date = new SimpleDateFormat("dd MMMM yyyy").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString())));
                                                            }
                                                        }
                                                        else {
                                                            split_date = getString(R.string.null_text);
                                                        }
                                                    }
                                                }

                                            }
                                            else if (productSnapshot.child("created").getValue() != null) {

                                                // created is treated as seconds and multiplied by
                                                // 1000 before use. Example: created 1700 becomes
                                                // 1,700,000 ms, which is then compared with the
                                                // millisecond last-checked value and formatted as a
                                                // day. A non-numeric created value makes parseLong
                                                // throw inside the callback.
                                                if (userSettings.getLong("notifications_last_checked", 0) > 0 && userSettings.getLong("notifications_last_checked", 0) < Long.parseLong(productSnapshot.child("created").getValue().toString()) * 1000) {
                                                    notifications_badge.setVisibility(View.VISIBLE);
                                                }

                                                // The same two day patterns as in the timeStamp
                                                // branch, applied to the converted milliseconds so
                                                // that days from both fields compare alike.
                                                SimpleDateFormat simpleDateFormat = Locale.getDefault().getLanguage().equals("ja") ? new SimpleDateFormat("yyyy年 MM月 dd日") : new SimpleDateFormat("dd MMMM yyyy"); // Desired Date Format
                                                String formattedDate = simpleDateFormat.format(Long.valueOf(Long.parseLong(productSnapshot.child("created").getValue().toString()) * 1000)); // Using simpleDateFormat.format()

                                                // Same day-change logic as the timeStamp branch:
                                                // seed on the first dated item, otherwise close the
                                                // previous day with a separator and move on.
                                                if (!formattedDate.equals(split_date)) {
                                                    if (split_date.equals("")) {
                                                        if (productSnapshot.child("created").getValue() != null) {

                                                            if (Locale.getDefault().getLanguage().equals("ja")) {
                                                                split_date = new SimpleDateFormat("yyyy年 MM月 dd日").format(Long.valueOf(Long.parseLong(productSnapshot.child("created").getValue().toString()) * 1000));
                                                            }
                                                            else {
                                                                split_date = new SimpleDateFormat("dd MMMM yyyy").format(Long.valueOf(Long.parseLong(productSnapshot.child("created").getValue().toString()) * 1000));
                                                            }


                                                        }
                                                        else {
                                                            split_date = getString(R.string.null_text);
                                                        }
                                                    }
                                                    else {
                                                        // Separator for the day being closed, with the same
                                                        // empty fields, type -1 and SPLITDATE status as
                                                        // every other separator.
                                                        notification_key.add("");
                                                        notification_uid.add("");
                                                        notification_title.add("");
                                                        notification_desc.add("");
                                                        notification_place.add("");
                                                        notification_time.add(split_date);
                                                        notification_timestamp.add(Long.valueOf(0));
                                                        notification_type.add(-1);
                                                        notification_status.add("SPLITDATE");
                                                        notification_email.add("");
                                                        notification_device.add("");

                                                        if (productSnapshot.child("created").getValue() != null) {
                                                            if (Locale.getDefault().getLanguage().equals("ja")) {
                                                                split_date = new SimpleDateFormat("yyyy年 MM月 dd日").format(Long.valueOf(Long.parseLong(productSnapshot.child("created").getValue().toString()) * 1000));
                                                            }
                                                            else {
                                                                split_date = new SimpleDateFormat("dd MMMM yyyy").format(Long.valueOf(Long.parseLong(productSnapshot.child("created").getValue().toString()) * 1000));
                                                            }
                                                        }
                                                        else {
                                                            split_date = getString(R.string.null_text);
                                                        }
                                                    }
                                                }

                                            }

                                            // A child with neither timeStamp nor created skips the
                                            // whole date step: split_date is unchanged and its
                                            // row, if rendered, sits under the day currently open.
                                            break;
                                    }



                                    // Key and uid are pushed before it is known whether the second
                                    // switch renders this type; the size check after the switch
                                    // takes them back when it does not. A missing senderUID is
                                    // replaced by the null_text string.
                                    notification_key.add(productSnapshot.getKey());
                                    notification_uid.add(productSnapshot.child("senderUID").getValue() != null ? productSnapshot.child("senderUID").getValue().toString() : getString(R.string.null_text));

                                    // Builds the remaining nine fields for each rendered type; a
                                    // type without a case here adds nothing, which is what the
                                    // size check after the switch detects.
                                    switch (Integer.valueOf(productSnapshot.child("notificationType").getValue().toString())) {
                                        // The description is the login_request_notif string
                                        // formatted with the sender email; status and device model
                                        // come straight from the node.
                                        case 2: // Login request

                                            notification_title.add(getString(R.string.login_request));
                                            notification_desc.add(getString(R.string.login_request_notif, productSnapshot.child("senderEmail").getValue() != null ? productSnapshot.child("senderEmail").getValue().toString() : getString(R.string.null_text)));
                                            notification_place.add("");

                                            if (productSnapshot.child("timeStamp").getValue() != null) {

                                                // Row times use a 24-hour pattern for Japanese and a
                                                // 12-hour pattern with an AM/PM marker otherwise; a
                                                // missing timeStamp shows the null_text string
                                                // instead.
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    notification_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    notification_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            }
                                            else {
                                                notification_time.add(getString(R.string.null_text));
                                            }

                                            // The raw millisecond value is kept alongside the
                                            // formatted one, with 0 when timeStamp is absent.
                                            notification_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : 0);
                                            notification_type.add(Integer.valueOf(productSnapshot.child("notificationType").getValue().toString()));
                                            notification_status.add(productSnapshot.child("status").getValue() != null ? productSnapshot.child("status").getValue().toString() : getString(R.string.null_text));
                                            notification_email.add(productSnapshot.child("senderEmail").getValue() != null ? productSnapshot.child("senderEmail").getValue().toString() : getString(R.string.null_text));

                                            notification_device.add(productSnapshot.child("deviceModel").getValue() != null ? productSnapshot.child("deviceModel").getValue().toString() : getString(R.string.null_text));

                                            break;

                                        // The shown time comes from created (seconds times 1000)
                                        // while the stored timestamp still comes from timeStamp,
                                        // so a row holding only created shows a real time but
                                        // stores 0.
                                        case 3: // Payment Declined

                                            notification_title.add(getString(R.string.payment_declined));
                                            notification_desc.add(getString(R.string.an_attempt_to_renew_your_subscription_failed));
                                            notification_place.add("");

                                            if (productSnapshot.child("created").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    notification_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("created").getValue().toString()) * 1000)));
                                                }
                                                else {
                                                    notification_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("created").getValue().toString()) * 1000)));
                                                }

                                            }
                                            else {
                                                notification_time.add(getString(R.string.null_text));
                                            }


                                            notification_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : 0);
                                            notification_type.add(Integer.valueOf(productSnapshot.child("notificationType").getValue().toString()));
                                            notification_status.add("");
                                            // Four parts are joined with commas in the order plan,
                                            // currency, amount, card digits; amount falls back to
                                            // 0 and the others to null_text. Example: plan basic,
                                            // currency usd, no amount, card 4242 gives
                                            // basic,usd,0,4242.
                                            notification_email.add((productSnapshot.child("plan").getValue() != null ? productSnapshot.child("plan").getValue().toString() : getString(R.string.null_text)) + "," + (productSnapshot.child("currency").getValue() != null ? productSnapshot.child("currency").getValue().toString() : getString(R.string.null_text)) + "," + (productSnapshot.child("amount").getValue() != null ? productSnapshot.child("amount").getValue().toString() : "0") + "," + (productSnapshot.child("cardLast4").getValue() != null ? productSnapshot.child("cardLast4").getValue().toString() : getString(R.string.null_text))) ;

                                            notification_device.add("");

                                            break;

                                        // The description names the member through memberName; the
                                        // email slot packs the old and new addresses as old,new
                                        // with null_text for either one that is missing.
                                        case 4: // Email Updated

                                            notification_title.add(getString(R.string.email_updated));
                                            notification_desc.add(getString(R.string.has_updated_their_email, productSnapshot.child("memberName").getValue() != null ? productSnapshot.child("memberName").getValue().toString() : getString(R.string.null_text)));
                                            notification_place.add("");

                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    notification_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    notification_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            }
                                            else {
                                                notification_time.add(getString(R.string.null_text));
                                            }


                                            notification_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : 0);
                                            notification_type.add(Integer.valueOf(productSnapshot.child("notificationType").getValue().toString()));
                                            notification_status.add("");
                                            notification_email.add((productSnapshot.child("oldEmail").getValue() != null ? productSnapshot.child("oldEmail").getValue().toString() : getString(R.string.null_text)) + "," + (productSnapshot.child("newEmail").getValue() != null ? productSnapshot.child("newEmail").getValue().toString() : getString(R.string.null_text)));

                                            notification_device.add("");

                                            break;

                                        // The title carries superAdminName and the description is
                                        // empty; the type is stored as the literal 5 instead of
                                        // being reparsed from the node.
                                        case 5:

                                            notification_title.add(getString(R.string.you_have_been_removed_from_member_list, productSnapshot.child("superAdminName").getValue() != null ? productSnapshot.child("superAdminName").getValue().toString() : getString(R.string.null_text)));
                                            notification_desc.add("");
                                            notification_place.add("");

                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    notification_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    notification_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            }
                                            else {
                                                notification_time.add(getString(R.string.null_text));
                                            }


                                            notification_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : 0);
                                            notification_type.add(Integer.valueOf(5));
                                            notification_status.add("");
                                            notification_email.add("");
                                            notification_device.add("");

                                            break;

                                        // Hub rows take title, description and placemark as stored
                                        // on the node, each falling back to null_text; these eight
                                        // hub cases are the only ones that put anything into
                                        // notification_place.
                                        case 101: // HUB notifications

                                            notification_title.add(productSnapshot.child("title").getValue() != null ? productSnapshot.child("title").getValue().toString() : getString(R.string.null_text));
                                            notification_desc.add(productSnapshot.child("description").getValue() != null ? productSnapshot.child("description").getValue().toString() : getString(R.string.null_text));
                                            notification_place.add(productSnapshot.child("placemark").getValue() != null ? productSnapshot.child("placemark").getValue().toString() : getString(R.string.null_text));

                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    notification_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    notification_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            }
                                            else {
                                                notification_time.add(getString(R.string.null_text));
                                            }


                                            notification_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : 0);
                                            notification_type.add(Integer.valueOf(productSnapshot.child("notificationType").getValue().toString()));
                                            notification_status.add("");
                                            notification_email.add("");
                                            notification_device.add("");

                                            break;

                                        // Cases 102 through 114 repeat the 101 mapping line for
                                        // line, so a change to how one hub type is shown has to be
                                        // copied to all eight cases to keep them alike.
                                        case 102: // HUB notifications

                                            notification_title.add(productSnapshot.child("title").getValue() != null ? productSnapshot.child("title").getValue().toString() : getString(R.string.null_text));
                                            notification_desc.add(productSnapshot.child("description").getValue() != null ? productSnapshot.child("description").getValue().toString() : getString(R.string.null_text));
                                            notification_place.add(productSnapshot.child("placemark").getValue() != null ? productSnapshot.child("placemark").getValue().toString() : getString(R.string.null_text));

                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    notification_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    notification_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            }
                                            else {
                                                notification_time.add(getString(R.string.null_text));
                                            }


                                            notification_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : 0);
                                            notification_type.add(Integer.valueOf(productSnapshot.child("notificationType").getValue().toString()));
                                            notification_status.add("");
                                            notification_email.add("");
                                            notification_device.add("");

                                            break;

                                        case 103: // HUB notifications

                                            notification_title.add(productSnapshot.child("title").getValue() != null ? productSnapshot.child("title").getValue().toString() : getString(R.string.null_text));
                                            notification_desc.add(productSnapshot.child("description").getValue() != null ? productSnapshot.child("description").getValue().toString() : getString(R.string.null_text));
                                            notification_place.add(productSnapshot.child("placemark").getValue() != null ? productSnapshot.child("placemark").getValue().toString() : getString(R.string.null_text));

                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    notification_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    notification_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            }
                                            else {
                                                notification_time.add(getString(R.string.null_text));
                                            }


                                            notification_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : 0);
                                            notification_type.add(Integer.valueOf(productSnapshot.child("notificationType").getValue().toString()));
                                            notification_status.add("");
                                            notification_email.add("");
                                            notification_device.add("");

                                            break;

                                        case 104: // HUB notifications

                                            notification_title.add(productSnapshot.child("title").getValue() != null ? productSnapshot.child("title").getValue().toString() : getString(R.string.null_text));
                                            notification_desc.add(productSnapshot.child("description").getValue() != null ? productSnapshot.child("description").getValue().toString() : getString(R.string.null_text));
                                            notification_place.add(productSnapshot.child("placemark").getValue() != null ? productSnapshot.child("placemark").getValue().toString() : getString(R.string.null_text));

                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    notification_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    notification_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            }
                                            else {
                                                notification_time.add(getString(R.string.null_text));
                                            }


                                            notification_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : 0);
                                            notification_type.add(Integer.valueOf(productSnapshot.child("notificationType").getValue().toString()));
                                            notification_status.add("");
                                            notification_email.add("");
                                            notification_device.add("");

                                            break;

                                        // 111 to 114 are also the four types onCreate turns into a
                                        // dialog; in the list they are mapped from the node fields
                                        // exactly like 101 to 104.
                                        case 111: // HUB notifications

                                            notification_title.add(productSnapshot.child("title").getValue() != null ? productSnapshot.child("title").getValue().toString() : getString(R.string.null_text));
                                            notification_desc.add(productSnapshot.child("description").getValue() != null ? productSnapshot.child("description").getValue().toString() : getString(R.string.null_text));
                                            notification_place.add(productSnapshot.child("placemark").getValue() != null ? productSnapshot.child("placemark").getValue().toString() : getString(R.string.null_text));

                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    notification_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    notification_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            }
                                            else {
                                                notification_time.add(getString(R.string.null_text));
                                            }


                                            notification_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : 0);
                                            notification_type.add(Integer.valueOf(productSnapshot.child("notificationType").getValue().toString()));
                                            notification_status.add("");
                                            notification_email.add("");
                                            notification_device.add("");

                                            break;

                                        case 112: // HUB notifications

                                            notification_title.add(productSnapshot.child("title").getValue() != null ? productSnapshot.child("title").getValue().toString() : getString(R.string.null_text));
                                            notification_desc.add(productSnapshot.child("description").getValue() != null ? productSnapshot.child("description").getValue().toString() : getString(R.string.null_text));
                                            notification_place.add(productSnapshot.child("placemark").getValue() != null ? productSnapshot.child("placemark").getValue().toString() : getString(R.string.null_text));

                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    notification_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    notification_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            }
                                            else {
                                                notification_time.add(getString(R.string.null_text));
                                            }


                                            notification_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : 0);
                                            notification_type.add(Integer.valueOf(productSnapshot.child("notificationType").getValue().toString()));
                                            notification_status.add("");
                                            notification_email.add("");
                                            notification_device.add("");

                                            break;

                                        case 113: // HUB notifications

                                            notification_title.add(productSnapshot.child("title").getValue() != null ? productSnapshot.child("title").getValue().toString() : getString(R.string.null_text));
                                            notification_desc.add(productSnapshot.child("description").getValue() != null ? productSnapshot.child("description").getValue().toString() : getString(R.string.null_text));
                                            notification_place.add(productSnapshot.child("placemark").getValue() != null ? productSnapshot.child("placemark").getValue().toString() : getString(R.string.null_text));

                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    notification_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    notification_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            }
                                            else {
                                                notification_time.add(getString(R.string.null_text));
                                            }


                                            notification_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : 0);
                                            notification_type.add(Integer.valueOf(productSnapshot.child("notificationType").getValue().toString()));
                                            notification_status.add("");
                                            notification_email.add("");
                                            notification_device.add("");

                                            break;

                                        case 114: // HUB notifications

                                            notification_title.add(productSnapshot.child("title").getValue() != null ? productSnapshot.child("title").getValue().toString() : getString(R.string.null_text));
                                            notification_desc.add(productSnapshot.child("description").getValue() != null ? productSnapshot.child("description").getValue().toString() : getString(R.string.null_text));
                                            notification_place.add(productSnapshot.child("placemark").getValue() != null ? productSnapshot.child("placemark").getValue().toString() : getString(R.string.null_text));

                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    notification_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    notification_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            }
                                            else {
                                                notification_time.add(getString(R.string.null_text));
                                            }


                                            notification_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : 0);
                                            notification_type.add(Integer.valueOf(productSnapshot.child("notificationType").getValue().toString()));
                                            notification_status.add("");
                                            notification_email.add("");
                                            notification_device.add("");

                                            break;
                                    }
                                    // Only key and uid are pushed before the switch, so after a
                                    // type with no case the title list is exactly one shorter.
                                    // Example: before a type 1 child, key and title both hold 7
                                    // entries; the push makes key 8 while title stays 7, so the
                                    // last key and uid are removed and all eleven lists are back
                                    // at 7.
                                    if (notification_title.size() < notification_key.size()) {
                                        notification_key.remove(notification_key.size() - 1);
                                        notification_uid.remove(notification_uid.size() - 1);
                                    }
                                }

                            }

                            // Closes the last day seen, which the earlier loop never closes; after
                            // reversal this becomes the first row. When no child had timeStamp or
                            // created, split_date stays empty and the list gets no separator at
                            // all.
                            if (!split_date.equals("")) {
                                notification_key.add("");
                                notification_uid.add("");
                                notification_title.add("");
                                notification_desc.add("");
                                notification_place.add("");
                                notification_time.add(split_date);
                                notification_timestamp.add(Long.valueOf(0));
                                notification_type.add(-1);
                                notification_status.add("SPLITDATE");
                                notification_email.add("");
                                notification_device.add("");
                            }


                            // Binds the rebuilt lists before the activities read starts, so
                            // notifications appear without waiting for the second round trip.
                            showNotificationList();

                            // The activities read runs only from here, after the notification loop
                            // has finished with split_date.
                            refreshActivities(activities_increment);

                        }
                        else {
                            // A missing notifications node still proceeds to activities so the
                            // progress display is closed at the end of that chain.
                            refreshActivities(activities_increment);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a cancelled read the progress display is closed and the database
                        // error message shown; the activities read is not started on this path.
                        customProgressBar.closeDialog(0);
                        Toast.makeText(Activity_NotificationActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else {
               // With no superAdminUID the progress display stays open until refreshActivities
               // reaches its own empty-UID branch and closes it.
               refreshActivities(activities_increment);
            }


        } else {
            // No signed-in user: a message is shown, and the from_notification field decides how
            // the screen closes.
            Toast.makeText(this, getString(R.string.please_relogin), Toast.LENGTH_SHORT).show();
            if (from_notification) {
                Intent intent = new Intent(this, Login.class);

                // Overwrites the stored login, admin and remember-me entries and clears
                // superAdminUID before opening Login.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putBoolean("keep_access", false);
                editor.putString("login_email", " ");
                editor.putString("login_password", " ");
                editor.putString("superAdminUID", "");
                editor.putBoolean("isAdmin", false);
                editor.putString("rmbMe_password", "");
                editor.apply();

                startActivity(intent);
                // finishAffinity also closes the activities beneath this one in the task that
                // share its affinity, so Back does not return into the signed-out screens.
                finishAffinity();
            }
            else {
                // Opened normally, the screen just closes and returns to whatever launched it.
                finish();
            }
        }
    }

    /**
     * Reads the activities node once, rebuilds the activity lists with day separators and shows
     * them, then closes the progress display opened by refreshNotifications. Called from the end
     * of every refreshNotifications path except a cancelled read, so it is the last step of the
     * load chain.
     */
    public void refreshActivities(boolean increment) {

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {

            if (!activities_was_empty) {
                // Same position capture as for notifications, gated by activities_was_empty.
                last_pos_activities = lv_activities.getFirstVisiblePosition();
            }

            if (increment) {
                // Both activity counters grow by 20; the fetch count is replaced by the real child
                // count once the read returns.
                activities_limit_count = activities_limit_count + 20;
                activities_fetch_count = activities_fetch_count + 20;
            }

            SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Without a superAdminUID there is nothing to read, and the else branch only closes
            // the progress display.
            if (userSettings.getString("superAdminUID", "").length() > 0) {
                // Single read of individualActivities/<superAdminUID>, delivered once on the main
                // thread like the notifications read.
                FirebaseDatabase.getInstance().getReference("individualActivities").child(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("superAdminUID","")).addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing node leaves the activity lists and adapter unchanged and only
                        // closes the progress display.
                        if (dataSnapshot.exists()) {

                            // The same refreshable flag is shared with the notifications read, so
                            // a short result from either read clears it.
                            activities_fetch_count = (int) dataSnapshot.getChildrenCount();

                            if (activities_fetch_count < activities_limit_count) {
                                refreshable = false;
                            }

                            // All ten activity lists are emptied in place so a repeated refresh
                            // does not duplicate rows.
                            activity_key.clear();
                            activity_uid.clear();
                            activity_title.clear();
                            activity_desc.clear();
                            activity_type.clear();
                            activity_time.clear();
                            activity_status.clear();
                            activity_timestamp.clear();
                            activity_email.clear();
                            activity_device.clear();

                            // Required here because the notifications rebuild left its last day
                            // label in this shared field; without the reset the first activity
                            // could be wrongly compared with a notification's day.
                            split_date = "";

                            for (final DataSnapshot productSnapshot : dataSnapshot.getChildren()) {

                                // Children without activityType are skipped; a non-numeric value
                                // throws NumberFormatException from Integer.valueOf inside the
                                // callback.
                                if (productSnapshot.child("activityType").getValue() != null) {

                                    // Insert a date separator row whenever the day changes
                                    switch (Integer.valueOf(productSnapshot.child("activityType").getValue().toString())) {

                                        // Type 14 is absent from this list, so 14 rows never move
                                        // split_date or trigger a separator and sit under
                                        // whichever day is open. The hub types do run this step
                                        // even though the second switch adds no row for them, so
                                        // they can still open a new day and emit a separator.
                                        case 5: // Lock deleted
                                        case 6: // Lock Password changed
                                        case 7: // Account Password changed
                                        case 8: // Account Email changed
                                        case 9: // Member Removed
                                        case 10: // Group Member Added
                                        case 11: // Group Created
                                        case 12: // Group Deleted
                                        case 13: // Group changes

                                        case 19: // Remove Member Bulk

                                        case 101:
                                        case 102:
                                        case 103:
                                        case 104:
                                        case 111:
                                        case 112:
                                        case 113:
                                        case 114:



                                            // Shadows the outer userSettings with the same default
                                            // preferences.
                                            final SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(Activity_NotificationActivity.this);

                                            if (productSnapshot.child("timeStamp").getValue() != null) {

                                                SimpleDateFormat simpleDateFormat;
                                                // Same badge rule as for notifications, against
                                                // activities_last_checked: it needs a stored time
                                                // above 0 and an item newer than it, and nothing in
                                                // the loop hides the badge again.
                                                if (userSettings.getLong("activities_last_checked", 0) > 0 && userSettings.getLong("activities_last_checked", 0) < Long.parseLong(productSnapshot.child("timeStamp").getValue().toString())) {
                                                    activity_badge.setVisibility(View.VISIBLE);
                                                }

                                                // Same day-label patterns as in the notifications
                                                // rebuild, chosen by the default locale's language.
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    simpleDateFormat = new SimpleDateFormat("yyyy年 MM月 dd日"); // Desired Date Format
                                                }
                                                else {
                                                    simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy"); // Desired Date Format
                                                }
                                                String formattedDate = simpleDateFormat.format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))); // Using simpleDateFormat.format()

                                                // Same day-change logic as the notifications loop,
                                                // writing into the activity lists: seed on the first
                                                // dated item, otherwise close the previous day with
                                                // a separator.
                                                if (!formattedDate.equals(split_date)) {
                                                    if (split_date.equals("")) {
                                                        if (productSnapshot.child("timeStamp").getValue() != null) {
                                                            if (Locale.getDefault().getLanguage().equals("ja")) {
                                                                split_date = new SimpleDateFormat("yyyy年 MM月 dd日").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString())));
                                                            }
                                                            else {
                                                                split_date = new SimpleDateFormat("dd MMMM yyyy").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString())));
                                                            }

                                                        }
                                                        else {
                                                            split_date = getString(R.string.null_text);
                                                        }
                                                    }
                                                    else {
                                                        // Separator closing the previous day; it moves to
                                                        // the top of that day's rows when showActivityList
                                                        // reverses the lists.
                                                        activity_key.add("");
                                                        activity_uid.add("");
                                                        activity_title.add("");
                                                        activity_desc.add("");
                                                        activity_time.add(split_date);
                                                        activity_timestamp.add(Long.valueOf(0));
                                                        activity_type.add(-1);
                                                        activity_status.add("SPLITDATE");
                                                        activity_email.add("");
                                                        activity_device.add("");

                                                        // split_date now tracks the newly started day.
                                                        if (productSnapshot.child("timeStamp").getValue() != null) {
                                                            if (Locale.getDefault().getLanguage().equals("ja")) {
                                                                split_date = new SimpleDateFormat("yyyy年 MM月 dd日").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString())));
                                                            }
                                                            else {
                                                                split_date = new SimpleDateFormat("dd MMMM yyyy").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString())));
                                                            }
                                                        }
                                                        else {
                                                            split_date = getString(R.string.null_text);
                                                        }
                                                    }
                                                }

                                            }
                                            else if (productSnapshot.child("created").getValue() != null) {

                                                // created is in seconds and is scaled by 1000 before
                                                // comparing with the millisecond last-checked value;
                                                // example: created 2000 becomes 2,000,000 ms.
                                                if (userSettings.getLong("activities_last_checked", 0) > 0 && userSettings.getLong("activities_last_checked", 0) < Long.parseLong(productSnapshot.child("created").getValue().toString()) * 1000) {
                                                    activity_badge.setVisibility(View.VISIBLE);
                                                }

                                                SimpleDateFormat simpleDateFormat = Locale.getDefault().getLanguage().equals("ja") ? new SimpleDateFormat("yyyy年 MM月 dd日") : new SimpleDateFormat("dd MMMM yyyy"); // Desired Date Format
                                                String formattedDate = simpleDateFormat.format(Long.valueOf(Long.parseLong(productSnapshot.child("created").getValue().toString()) * 1000)); // Using simpleDateFormat.format()

                                                // Day-change handling for created-only items,
                                                // matching the timeStamp branch.
                                                if (!formattedDate.equals(split_date)) {
                                                    if (split_date.equals("")) {
                                                        if (productSnapshot.child("created").getValue() != null) {


                                                            if (Locale.getDefault().getLanguage().equals("ja")) {
                                                                split_date = new SimpleDateFormat("yyyy年 MM月 dd日").format(Long.valueOf(Long.parseLong(productSnapshot.child("created").getValue().toString()) * 1000));
                                                            }
                                                            else {
                                                                split_date = new SimpleDateFormat("dd MMMM yyyy").format(Long.valueOf(Long.parseLong(productSnapshot.child("created").getValue().toString()) * 1000));
                                                            }


                                                        } else {
                                                            split_date = getString(R.string.null_text);
                                                        }
                                                    }
                                                    else {
                                                        // Separator for the day being closed, built like
                                                        // every other activity separator.
                                                        activity_key.add("");
                                                        activity_uid.add("");
                                                        activity_title.add("");
                                                        activity_desc.add("");
                                                        activity_time.add(split_date);
                                                        activity_timestamp.add(Long.valueOf(0));
                                                        activity_type.add(-1);
                                                        activity_status.add("SPLITDATE");
                                                        activity_email.add("");
                                                        activity_device.add("");

                                                        if (productSnapshot.child("created").getValue() != null) {
                                                            if (Locale.getDefault().getLanguage().equals("ja")) {
                                                                split_date = new SimpleDateFormat("yyyy年 MM月 dd日").format(Long.valueOf(Long.parseLong(productSnapshot.child("created").getValue().toString()) * 1000));
                                                            }
                                                            else {
                                                                split_date = new SimpleDateFormat("dd MMMM yyyy").format(Long.valueOf(Long.parseLong(productSnapshot.child("created").getValue().toString()) * 1000));
                                                            }
                                                        }
                                                        else {
                                                            split_date = getString(R.string.null_text);
                                                        }
                                                    }
                                                }

                                            }

                                            // Items with neither time field skip the date step and
                                            // keep split_date as it was.
                                            break;
                                    }



                                    // Pushed before the type switch; the size check after it
                                    // removes both again for types that add no title.
                                    activity_key.add(productSnapshot.getKey());
                                    activity_uid.add(productSnapshot.child("senderUID").getValue() != null ? productSnapshot.child("senderUID").getValue().toString() : getString(R.string.null_text));

                                    // Builds the other eight fields per type; the hub cases at the
                                    // end add nothing.
                                    switch (Integer.valueOf(productSnapshot.child("activityType").getValue().toString())) {
                                        // The description is has_been_deleted formatted with the
                                        // node's description; sender email and device model fill
                                        // the last two slots.
                                        case 5: // Lock Deleted
                                            activity_title.add(getString(R.string.deleted_lock));
                                            activity_desc.add(getString(R.string.has_been_deleted, productSnapshot.child("description").getValue() != null ? productSnapshot.child("description").getValue().toString() : getString(R.string.null_text)));

                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    activity_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    activity_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            } else {
                                                activity_time.add(getString(R.string.null_text));
                                            }

                                            // Raw milliseconds from timeStamp, or 0 when absent.
                                            activity_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : Long.valueOf(0));
                                            activity_type.add(5);
                                            activity_status.add("");
                                            activity_email.add(productSnapshot.child("senderEmail").getValue() != null ? productSnapshot.child("senderEmail").getValue().toString() : getString(R.string.null_text));
                                            activity_device.add(productSnapshot.child("deviceModel").getValue() != null ? productSnapshot.child("deviceModel").getValue().toString() : getString(R.string.null_text));

                                            break;

                                        // Same layout as type 5 with the lock password strings.
                                        case 6: // Lock Password Changed

                                            activity_title.add(getString(R.string.lock_password_update));
                                            activity_desc.add(getString(R.string.lock_password_has_been_changed, productSnapshot.child("description").getValue() != null ? productSnapshot.child("description").getValue().toString() : getString(R.string.null_text)));

                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    activity_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    activity_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            } else {
                                                activity_time.add(getString(R.string.null_text));
                                            }

                                            activity_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : Long.valueOf(0));
                                            activity_type.add(6);
                                            activity_status.add("");
                                            activity_email.add(productSnapshot.child("senderEmail").getValue() != null ? productSnapshot.child("senderEmail").getValue().toString() : getString(R.string.null_text));
                                            activity_device.add(productSnapshot.child("deviceModel").getValue() != null ? productSnapshot.child("deviceModel").getValue().toString() : getString(R.string.null_text));

                                            break;

                                        // Same layout as type 5 with the account password strings.
                                        case 7: // Account Password changed

                                            activity_title.add(getString(R.string.account_password_update));
                                            activity_desc.add(getString(R.string.account_password_has_been_changed, productSnapshot.child("description").getValue() != null ? productSnapshot.child("description").getValue().toString() : getString(R.string.null_text)));

                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    activity_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    activity_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            } else {
                                                activity_time.add(getString(R.string.null_text));
                                            }

                                            activity_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : Long.valueOf(0));
                                            activity_type.add(7);
                                            activity_status.add("");
                                            activity_email.add(productSnapshot.child("senderEmail").getValue() != null ? productSnapshot.child("senderEmail").getValue().toString() : getString(R.string.null_text));
                                            activity_device.add(productSnapshot.child("deviceModel").getValue() != null ? productSnapshot.child("deviceModel").getValue().toString() : getString(R.string.null_text));

                                            break;

                                        // The description shows old and new email through
                                        // from_email_to_email, each falling back to null_text;
                                        // email and device come from the sender fields.
                                        case 8: // Account Email changed

                                            activity_title.add(getString(R.string.account_email_has_been_changed));
                                            activity_desc.add(getString(R.string.from_email_to_email, productSnapshot.child("oldEmail").getValue() != null ? productSnapshot.child("oldEmail").getValue().toString() : getString(R.string.null_text), productSnapshot.child("newEmail").getValue() != null ? productSnapshot.child("newEmail").getValue().toString() : getString(R.string.null_text)));

                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    activity_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    activity_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            } else {
                                                activity_time.add(getString(R.string.null_text));
                                            }

                                            activity_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : Long.valueOf(0));
                                            activity_type.add(8);
                                            activity_status.add("");
                                            activity_email.add(productSnapshot.child("senderEmail").getValue() != null ? productSnapshot.child("senderEmail").getValue().toString() : getString(R.string.null_text));
                                            activity_device.add(productSnapshot.child("deviceModel").getValue() != null ? productSnapshot.child("deviceModel").getValue().toString() : getString(R.string.null_text));

                                            break;

                                        // The description is built from memberEmail with
                                        // member_removed_bulk_details; email and device slots stay
                                        // empty.
                                        case 9: // Member Removed

                                            activity_title.add(getString(R.string.member_removed));
                                            activity_desc.add(getString(R.string.member_removed_bulk_details, productSnapshot.child("memberEmail").getValue() != null ? productSnapshot.child("memberEmail").getValue().toString() : getString(R.string.null_text)));


                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    activity_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    activity_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            } else {
                                                activity_time.add(getString(R.string.null_text));
                                            }

                                            activity_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : Long.valueOf(0));
                                            activity_type.add(9);
                                            activity_status.add("");
                                            activity_email.add("");
                                            activity_device.add("");

                                            break;

                                        // Types 10 to 13 share one shape: the description is
                                        // formatted with the node's description and userEmail, and
                                        // the email and device slots stay empty.
                                        case 10: // Group Member Added

                                            activity_title.add(getString(R.string.group_member_added));
                                            activity_desc.add(getString(R.string.group_member_added_activity, productSnapshot.child("description").getValue() != null ? productSnapshot.child("description").getValue().toString() : getString(R.string.null_text), productSnapshot.child("userEmail").getValue() != null ? productSnapshot.child("userEmail").getValue().toString() : getString(R.string.null_text)));


                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    activity_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    activity_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            } else {
                                                activity_time.add(getString(R.string.null_text));
                                            }

                                            activity_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : Long.valueOf(0));
                                            activity_type.add(10);
                                            activity_status.add("");
                                            activity_email.add("");
                                            activity_device.add("");

                                            break;

                                        case 11: // Group Created

                                            activity_title.add(getString(R.string.group_created));
                                            activity_desc.add(getString(R.string.group_created_activity, productSnapshot.child("description").getValue() != null ? productSnapshot.child("description").getValue().toString() : getString(R.string.null_text), productSnapshot.child("userEmail").getValue() != null ? productSnapshot.child("userEmail").getValue().toString() : getString(R.string.null_text)));


                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    activity_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    activity_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            } else {
                                                activity_time.add(getString(R.string.null_text));
                                            }

                                            activity_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : Long.valueOf(0));
                                            activity_type.add(11);
                                            activity_status.add("");
                                            activity_email.add("");
                                            activity_device.add("");

                                            break;

                                        case 12: // Group Deleted

                                            activity_title.add(getString(R.string.group_deleted));
                                            activity_desc.add(getString(R.string.group_deleted_activity, productSnapshot.child("description").getValue() != null ? productSnapshot.child("description").getValue().toString() : getString(R.string.null_text), productSnapshot.child("userEmail").getValue() != null ? productSnapshot.child("userEmail").getValue().toString() : getString(R.string.null_text)));


                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    activity_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    activity_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            } else {
                                                activity_time.add(getString(R.string.null_text));
                                            }

                                            activity_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : Long.valueOf(0));
                                            activity_type.add(12);
                                            activity_status.add("");
                                            activity_email.add("");
                                            activity_device.add("");

                                            break;

                                        case 13: // Group changes

                                            activity_title.add(getString(R.string.group_details_changed));
                                            activity_desc.add(getString(R.string.group_details_changed_activity, productSnapshot.child("description").getValue() != null ? productSnapshot.child("description").getValue().toString() : getString(R.string.null_text), productSnapshot.child("userEmail").getValue() != null ? productSnapshot.child("userEmail").getValue().toString() : getString(R.string.null_text)));


                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    activity_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    activity_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            } else {
                                                activity_time.add(getString(R.string.null_text));
                                            }

                                            activity_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : Long.valueOf(0));
                                            activity_type.add(13);
                                            activity_status.add("");
                                            activity_email.add("");
                                            activity_device.add("");

                                            break;

                                        // Rendered like the group types but outside the date step,
                                        // so a 14 row never opens a new day by itself.
                                        case 14: // Member Removed

                                            activity_title.add(getString(R.string.member_removed));
                                            activity_desc.add(getString(R.string.member_has_been_removed_successfully, productSnapshot.child("description").getValue() != null ? productSnapshot.child("description").getValue().toString() : getString(R.string.null_text), productSnapshot.child("userEmail").getValue() != null ? productSnapshot.child("userEmail").getValue().toString() : getString(R.string.null_text)));


                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    activity_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    activity_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            } else {
                                                activity_time.add(getString(R.string.null_text));
                                            }

                                            activity_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : Long.valueOf(0));
                                            activity_type.add(14);
                                            activity_status.add("");
                                            activity_email.add("");
                                            activity_device.add("");

                                            break;

                                        // The description is shown as stored on the node, not
                                        // wrapped in a format string.
                                        case 19: // Remove Member Bulk

                                            activity_title.add(getString(R.string.member_removed_bulk));

                                            String description = productSnapshot.child("description").getValue() != null ? productSnapshot.child("description").getValue().toString() : getString(R.string.null_text);

                                            activity_desc.add(description);

                                            if (productSnapshot.child("timeStamp").getValue() != null) {
                                                if (Locale.getDefault().getLanguage().equals("ja")) {
                                                    activity_time.add(new SimpleDateFormat("yyyy年MM月dd日 HH時mm分").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }
                                                else {
                                                    activity_time.add(new SimpleDateFormat("MMM dd yyyy hh:mm a").format(Long.valueOf(Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()))));
                                                }

                                            } else {
                                                activity_time.add(getString(R.string.null_text));
                                            }

                                            activity_timestamp.add(productSnapshot.child("timeStamp").getValue() != null ? Long.parseLong(productSnapshot.child("timeStamp").getValue().toString()) : Long.valueOf(0));
                                            activity_type.add(19);
                                            activity_status.add("");
                                            activity_email.add("");
                                            activity_device.add("");

                                            break;



                                        // The hub types end here without adding a title, so the
                                        // size check below removes their key and uid; they produce
                                        // no activity row but may already have emitted a
                                        // separator.
                                        case 101: // HUB notifications

                                            break;

                                        case 102: // HUB notifications

                                            break;

                                        case 103: // HUB notifications

                                            break;

                                        case 104: // HUB notifications

                                            break;

                                        case 111: // HUB notifications

                                            break;

                                        case 112: // HUB notifications

                                            break;

                                        case 113: // HUB notifications

                                            break;

                                        case 114: // HUB notifications

                                            break;
                                    }
                                    // Rolls back the key and uid pushed before the switch when no
                                    // title was added, keeping all ten lists the same length, as
                                    // the adapter and scroll listener need.
                                    if (activity_title.size() < activity_key.size()) {
                                        activity_key.remove(activity_key.size() - 1);
                                        activity_uid.remove(activity_uid.size() - 1);
                                    }



                                }

                            }

                            // Closes the last open day; after reversal this separator becomes row
                            // 0, and there is none when no child carried a time field.
                            if (!split_date.equals("")) {
                                activity_key.add("");
                                activity_uid.add("");
                                activity_title.add("");
                                activity_desc.add("");
                                activity_time.add(split_date);
                                activity_timestamp.add(Long.valueOf(0));
                                activity_type.add(-1);
                                activity_status.add("SPLITDATE");
                                activity_email.add("");
                                activity_device.add("");
                            }


                            showActivityList();

                            // The last step of the load chain closes the progress display opened
                            // by refreshNotifications.
                            customProgressBar.closeDialog(0);
                        }
                        else {
                            customProgressBar.closeDialog(0);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Unlike the notifications read, a cancelled activities read closes the
                        // progress display without showing the error.
                        customProgressBar.closeDialog(0);
                    }
                });
            }
            else {
                // With no superAdminUID this branch closes the progress display that
                // refreshNotifications opened.
                customProgressBar.closeDialog(0);
            }


        } else {
            // Unlike the notifications method, a missing user here always finishes without
            // clearing any login preferences.
            Toast.makeText(this, getString(R.string.please_relogin), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Reverses the notification lists, binds them to a new adapter and installs a scroll listener
     * that keeps tv_date_notifications showing the day of the nearest separator at or above the
     * first visible row. Called once per successful notifications read, so each call replaces the
     * previous adapter and listener.
     */
    private void showNotificationList()
    {

        // All eleven lists are reversed together so index i still refers to one row. Reading order
        // A, B, S1, C, S2 becomes S2, C, S1, B, A: each separator now precedes the rows of its
        // day, and the last-read rows come first.
        if (notification_title.size() > 0) {
            Collections.reverse(notification_key);
            Collections.reverse(notification_uid);
            Collections.reverse(notification_title);
            Collections.reverse(notification_desc);
            Collections.reverse(notification_place);
            Collections.reverse(notification_time);
            Collections.reverse(notification_type);
            Collections.reverse(notification_status);
            Collections.reverse(notification_timestamp);
            Collections.reverse(notification_email);
            Collections.reverse(notification_device);
        }


        // A fresh adapter is built on each call from the same list objects; the argument order
        // (place last) must match the adapter's constructor.
        adapter_notifications = new ArrayAdapter_Notifications(Activity_NotificationActivity.this, notification_key, notification_uid, notification_title, notification_desc, notification_time, notification_type, notification_status, notification_timestamp, notification_email, notification_device, notification_place);
        lv_notifications.setAdapter(adapter_notifications);

        // setOnScrollListener replaces any listener from a previous call, so only one header
        // updater is active per list.
        lv_notifications.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Runs on every scroll callback and picks the header label from the first visible row.
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                int scrollIndex = lv_notifications.getFirstVisiblePosition();

                // Prints the index, and further down the whole status list, to standard output on
                // each scroll callback.
                System.out.println("cmdcmd ke 299773124123 " + scrollIndex);

                // The size check keeps the index inside the lists; an empty list shows nothing and
                // leaves the header as it was.
                if (notification_status != null && notification_status.size() > scrollIndex) {

                    System.out.println("cmdcmd ke 299773124123 bb " + notification_status + "   " + notification_status.size());
                    // When the first visible row is itself a separator, its own day label becomes
                    // the header.
                    if (notification_status.get(lv_notifications.getFirstVisiblePosition()).equals("SPLITDATE")) {
                        tv_date_notifications.setVisibility(View.VISIBLE);
                        tv_date_notifications.setText(notification_time.get(lv_notifications.getFirstVisiblePosition()));
                    }
                    else if (notification_status.size() > 0) {
                        // Show the nearest date header above the first visible row
                        for (int p = lv_notifications.getFirstVisiblePosition(); p >= 0; p--) {
                            // Otherwise it walks upward to the nearest separator. Example: with
                            // S2, C, S1, B, A and B at index 3 first visible, index 3 is not a
                            // separator, index 2 is S1, so the header shows day 1. If no separator
                            // lies above, the header is left unchanged.
                            if (notification_status.get(p).equals("SPLITDATE")) {
                                tv_date_notifications.setVisibility(View.VISIBLE);
                                tv_date_notifications.setText(notification_time.get(p));
                                break;
                            }
                        }
                    }
                }


            }

        });

        // runOnUiThread runs the Runnable at once when already on the UI thread, as the database
        // callback is, and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                adapter_notifications.notifyDataSetChanged();

                int scrollIndex = lv_notifications.getFirstVisiblePosition();

                if (notification_status != null && notification_status.size() > scrollIndex) {

                    // Only sets the header when the first visible row is a separator; after
                    // reversal row 0 is the closing separator whenever any row was dated, so a
                    // list shown from the top starts with the newest day.
                    if (notification_status.get(lv_notifications.getFirstVisiblePosition()).equals("SPLITDATE")) {
                        tv_date_notifications.setVisibility(View.VISIBLE);
                        tv_date_notifications.setText(notification_time.get(lv_notifications.getFirstVisiblePosition()));
                    }

                }
            }
        });



    }

    /**
     * Activity counterpart of showNotificationList: reverses the ten activity lists, binds a new
     * adapter and keeps tv_date_activities in step with scrolling. Called once per successful
     * activities read.
     */
    private void showActivityList()
    {

        // All ten lists are reversed together, turning each trailing separator into the header of
        // its day and putting the last-read activities first.
        if (activity_title.size() > 0) {
            Collections.reverse(activity_key);
            Collections.reverse(activity_uid);
            Collections.reverse(activity_title);
            Collections.reverse(activity_desc);
            Collections.reverse(activity_time);
            Collections.reverse(activity_type);
            Collections.reverse(activity_status);
            Collections.reverse(activity_timestamp);
            Collections.reverse(activity_email);
            Collections.reverse(activity_device);
        }

        // Built from the same list objects as before, in the order the adapter's constructor takes
        // them; this constructor has no place list.
        adapter_activities = new ArrayAdapter_Activities(Activity_NotificationActivity.this, activity_key, activity_uid, activity_title, activity_desc, activity_time, activity_type, activity_status, activity_timestamp, activity_email, activity_device);
        lv_activities.setAdapter(adapter_activities);

        // Replaces any earlier listener on the activities list.
        lv_activities.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                int scrollIndex = lv_activities.getFirstVisiblePosition();
                System.out.println("Scroll Index: " + scrollIndex);
                if (activity_status != null && activity_status.size() > scrollIndex) {

                    // Same header rule as the notifications list, using scrollIndex for each
                    // lookup.
                    if (activity_status.get(scrollIndex).equals("SPLITDATE")) {
                        tv_date_activities.setVisibility(View.VISIBLE);
                        tv_date_activities.setText(activity_time.get(scrollIndex));
                    }
                    else if (activity_status.size() > 0) {
                        // Show the nearest date header above the first visible row
                        for (int p = scrollIndex; p >= 0; p--) {
                            // Walks upward to the nearest separator and shows its day; with no
                            // separator above, the header stays as it was.
                            if (activity_status.get(p).equals("SPLITDATE")) {
                                tv_date_activities.setVisibility(View.VISIBLE);
                                tv_date_activities.setText(activity_time.get(p));
                                break;
                            }
                        }
                    }
                }


            }

        });

        // Runs at once on the UI thread, refreshes the adapter and sets the header for row 0.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                adapter_activities.notifyDataSetChanged();

                int scrollIndex = lv_activities.getFirstVisiblePosition();
                // Checks both status and time list sizes before indexing, then sets the header
                // only when the first visible row is a separator.
                if (activity_status != null && activity_time != null && activity_status.size() > scrollIndex && activity_time.size() > scrollIndex) {
                    if (activity_status.get(lv_activities.getFirstVisiblePosition()).equals("SPLITDATE")) {
                        tv_date_activities.setVisibility(View.VISIBLE);
                        tv_date_activities.setText(activity_time.get(lv_activities.getFirstVisiblePosition()));
                    }
                }
            }
        });

    }

    /**
     * Stores the current time as last-checked for whichever list is visible when the activity is
     * destroyed, so the next rebuild badges only items newer than this visit. Both checks are
     * independent; if neither list is visible nothing is stored, and apply still runs on the empty
     * edit.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Only the open tab is stamped; the hidden tab keeps its older time and so can still show
        // its badge next time.
        if (lv_notifications.getVisibility() == View.VISIBLE) {
            editor.putLong("notifications_last_checked", System.currentTimeMillis());
        }
        if (lv_activities.getVisibility() == View.VISIBLE) {
            editor.putLong("activities_last_checked", System.currentTimeMillis());
        }

        // apply writes asynchronously, so the destroy path does not wait for the disk write to
        // finish.
        editor.apply();
    }
}
