/*
 * Drives a notifications list: each row reads the same index from eleven parallel lists, and the
 * row's type code and status choose its icon, its colouring and what its action button does. A
 * pending login request (type 2) opens a dialog where a super admin can approve or deny. Either
 * choice posts a JSON payload to a cloud function on a background thread, then runs a strictly
 * ordered chain of Realtime Database writes that ends with an activity-log entry, closing the
 * progress dialog and refreshing the hosting activity. Other types open read-only detail dialogs;
 * types 3, 4 and 5 first mark the notification as read. Several callbacks cast the context to
 * Activity_NotificationActivity, so the adapter must be created with that activity.
 */
package com.drasaren.drasaren_commercial.arrayAdapters;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.Activity_NotificationActivity;
import com.drasaren.drasaren_commercial.MainActivity;
import com.drasaren.drasaren_commercial.R;
import com.drasaren.drasaren_commercial.customProgressBar;
import com.drasaren.drasaren_commercial.helper.Helper_DeviceInfo;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * List adapter over parallel lists that share one index: entry i of every list describes
 * notification i. The title list is handed to the superclass, so the row count comes from its
 * size. Every other list must hold at least that many entries, or getView and the dialogs will
 * throw IndexOutOfBoundsException for the extra rows.
 */
public class ArrayAdapter_Notifications extends ArrayAdapter<String> {
    /**
     * Used to inflate rows, resolve strings and colours, and build dialogs. Success and failure
     * callbacks also cast it to Activity_NotificationActivity, so any other context type fails
     * with ClassCastException there.
     */
    private final Context context;
    /**
     * Child key under individualNotifications/<superAdminUID>. The status and isRead writes use it
     * to address this notification's own record.
     */
    ArrayList<String> notification_key = new ArrayList<String>();

    /**
     * Child key for the requesting login. It is used under both userLoginDetails/MobileAppLogins
     * and deviceChangeRequest/<superAdminUID> when a request is approved or denied.
     */
    ArrayList<String> notification_uid = new ArrayList<String>();

    /**
     * Also backs the superclass, so its size is the adapter's count. For hub types 101 to 114 it
     * is shown as the serial and passed as a format argument to the hub strings.
     */
    ArrayList<String> notification_title = new ArrayList<String>();

    /**
     * Second text line of a normal row. For hub types it supplies the second format argument, the
     * email row and the initial placemark text.
     */
    ArrayList<String> notification_desc = new ArrayList<String>();

    /**
     * Preformatted display text rather than a number. It fills the row's third text view and the
     * time field of every dialog, is sent as loginDate, and becomes the header text of SPLITDATE
     * rows.
     */
    ArrayList<String> notification_time = new ArrayList<String>();

    /**
     * Integer code that chooses the icon and the getView branch. Each entry is unboxed for
     * comparison, so a null entry throws NullPointerException.
     */
    ArrayList<Integer> notification_type = new ArrayList<Integer>();

    /**
     * For type 2 the values handled are PENDING, APPROVED and DENIED. For codes outside 2 to 5,
     * ENDOFTHELINE and SPLITDATE mark special rows. The code calls equals on the entry, so it must
     * not be null.
     */
    ArrayList<String> notification_status = new ArrayList<String>();

    /**
     * Epoch milliseconds. It is compared with the notifications_last_checked preference for
     * highlighting and with the current time for the 24-hour expiry of login requests. It is
     * unboxed, so entries must not be null.
     */
    ArrayList<Long> notification_timestamp = new ArrayList<Long>();

    /**
     * Meaning depends on type. Type 2 holds the requesting email. Type 3 holds comma-separated
     * payment fields. Type 4 holds a comma-separated previous and new email pair.
     */
    ArrayList<String> notification_email = new ArrayList<String>();

    /**
     * Login device description. It is shown in the login dialogs and sent as loginDeviceDetails in
     * the approval payload.
     */
    ArrayList<String> notification_device = new ArrayList<String>();

    /**
     * Has no initializer, so it holds only what the constructor passes in. It is read only in the
     * hub dialog for types 111 to 114, where it replaces the placemark text.
     */
    ArrayList<String> notification_place;


    /**
     * Keeps the caller's list objects themselves in the fields rather than copying them, so a
     * change the caller makes to a list shows up the next time a row is drawn.
     */
    public ArrayAdapter_Notifications(Context context,
                                      ArrayList<String> notification_key, ArrayList<String> notification_uid, ArrayList<String> notification_title,
                                      ArrayList<String> notification_desc, ArrayList<String> notification_time,
                                      ArrayList<Integer> notification_type, ArrayList<String> notification_status,
                                      ArrayList<Long> notification_timestamp, ArrayList<String> notification_email,
                                      ArrayList<String> notification_device, ArrayList<String> notification_place) {
        // Passing the title list makes getCount follow notification_title. The layout id is the
        // same one getView inflates.
        super(context, R.layout.listview_adapter_notifications, notification_title);
        this.context = context;
        this.notification_key = notification_key;
        this.notification_uid = notification_uid;
        this.notification_title = notification_title;
        this.notification_desc = notification_desc;
        this.notification_time = notification_time;
        this.notification_type = notification_type;
        this.notification_status = notification_status;
        this.notification_timestamp = notification_timestamp;
        this.notification_email = notification_email;
        this.notification_device = notification_device;
        this.notification_place = notification_place;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parentGroup) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the list view adds the returned row itself; the parent is
        // passed only so layout parameters resolve.
        View rowView = inflater.inflate(R.layout.listview_adapter_notifications, parentGroup, false);

        Activity_NotificationActivity activity_notification = new Activity_NotificationActivity();
        TextView notification_title_tv = (TextView) rowView.findViewById(R.id.info1);
        TextView notification_desc_tv = (TextView) rowView.findViewById(R.id.info2);
        TextView notification_type_tv = (TextView) rowView.findViewById(R.id.info3);
        Button btn_action = (Button) rowView.findViewById(R.id.btn_action);
        LinearLayout ll_normal = (LinearLayout) rowView.findViewById(R.id.ll_normal);
        LinearLayout ll_end = (LinearLayout) rowView.findViewById(R.id.ll_end);
        TextView tv_end = (TextView) rowView.findViewById(R.id.tv_end);
        LinearLayout ll_date = (LinearLayout) rowView.findViewById(R.id.ll_date);
        TextView tv_date = (TextView) rowView.findViewById(R.id.tv_date);
        ImageView notification_icon = (ImageView) rowView.findViewById(R.id.notification_icon);

        // Two-entry palette for alternating row stripes, indexed by position parity.
        int[] background_color = new int[2];
        background_color[0] = R.color.white;
        background_color[1] = R.color.cmd_very_light_grey;

        // position % 2 selects the stripe. Position 4 gives index 0 (white) and position 7 gives
        // index 1 (very light grey).
        ll_normal.setBackgroundTintList(ContextCompat.getColorStateList(context, background_color[position % 2]));

        // The preference holds the epoch millis when notifications were last viewed; it is stored
        // elsewhere. A stored value of 0, or no value, means none has been recorded, so no row is
        // highlighted.
        SharedPreferences Resources_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (Resources_sharedPreferences.getLong("notifications_last_checked", 0) > 0) {
            // A row newer than the last check gets the orange tint, replacing the stripe. With a
            // last check of 1,000 and a row timestamp of 1,500, 1,000 < 1,500, so the row turns
            // orange.
            if (Resources_sharedPreferences.getLong("notifications_last_checked", 0L) < notification_timestamp.get(position)) {
                ll_normal.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.drasaren_orange_light));
            }
        }

        // Default texts. The hub branch further down overwrites the first two with formatted
        // resource strings.
        notification_title_tv.setText(notification_title.get(position));
        notification_desc_tv.setText(notification_desc.get(position));
        // The view named for the type actually shows the time string.
        notification_type_tv.setText(notification_time.get(position));

        // Icon by type code. Codes with no case, such as 1, keep whatever image the row layout
        // declares.
        switch (notification_type.get(position)) {
            case 2:
                notification_icon.setImageResource(R.drawable.loginrequest);
                break;
            case 3:
                notification_icon.setImageResource(R.drawable.paymentfail);
                break;
            case 4:
                notification_icon.setImageResource(R.drawable.usersettingsicon);
                //email change
                break;
            case 5:
                notification_icon.setImageResource(R.drawable.memberremoved);
                break;
            case 101:
                notification_icon.setImageResource(R.drawable.hub_icon);
                break;
            case 102:
                notification_icon.setImageResource(R.drawable.type_102_icon);
                break;
            case 103:
                notification_icon.setImageResource(R.drawable.type_103_icon);
                break;
            case 104:
                notification_icon.setImageResource(R.drawable.type_104_icon);
                break;
            case 111:
                notification_icon.setImageResource(R.drawable.unlock_green_gt2002);
                break;
            case 112:
                notification_icon.setImageResource(R.drawable.unlock_green_gt2002);
                break;
            case 113:
                notification_icon.setImageResource(R.drawable.lock_red_no_text);
                break;
            case 114:
                notification_icon.setImageResource(R.drawable.lock_red_no_text);
                break;

        }

        // Login-request branch. The expiry test runs before the plain PENDING test, so a stale
        // pending request shows as expired and loses the approve/deny path.
        if (notification_type.get(position) == 2) {
            // 86,400,000 ms is 24 hours. A request stamped at 0 and viewed at 90,000,000 gives
            // 86,400,000 < 90,000,000, so it counts as expired while still PENDING.
            if ((notification_timestamp.get(position) + 86400000 < System.currentTimeMillis()) && notification_status.get(position).equals("PENDING")) {
                btn_action.setText(R.string.expired);
                btn_action.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.cmd_light_grey));
                btn_action.setTextColor(context.getColor(R.color.cmd_text_alt));
                btn_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expired requests can still be opened, but only read-only, with approve
                        // and deny hidden.
                        showLoginRequestOnlyDetailsDialog(position);
                    }
                });
            } else if (notification_status.get(position).equals("PENDING")) {
                // Still-pending request within 24 hours: the whole row is painted with the second
                // stripe colour, and tapping opens the actionable dialog.
                btn_action.setText(context.getResources().getString(R.string.pending));
                rowView.setBackgroundColor(ContextCompat.getColor(context, background_color[1]));
                btn_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the approval dialog from the same layout the read-only details
                        // dialog uses.
                        final Dialog dialog_login_request = new Dialog(context);
                        dialog_login_request.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog_login_request.setContentView(R.layout.dialog_notification_login_request);
                        dialog_login_request.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        // The dialog is sized to 90% of the screen width; on a 1,080-pixel-wide
                        // screen, (int)(1080 * 0.9) gives 972 pixels. Height wraps its content.
                        int width = context.getResources().getDisplayMetrics().widthPixels;
                        dialog_login_request.getWindow().setLayout(((int) (width * 0.9)), ViewGroup.LayoutParams.WRAP_CONTENT);

                        // Back press and outside taps both dismiss, which drops the request with
                        // no change.
                        dialog_login_request.setCancelable(true);
                        dialog_login_request.setCanceledOnTouchOutside(true);

                        TextView notification_title_tv = (TextView) dialog_login_request.findViewById(R.id.tv_title);
                        TextView notification_email_tv = (TextView) dialog_login_request.findViewById(R.id.tv_email);
                        TextView notification_device_tv = (TextView) dialog_login_request.findViewById(R.id.tv_device);
                        TextView notification_time_tv = (TextView) dialog_login_request.findViewById(R.id.tv_time);
                        Button btn_approve = dialog_login_request.findViewById(R.id.notification_approve);
                        Button btn_deny = dialog_login_request.findViewById(R.id.notification_deny);

                        notification_title_tv.setText(notification_title.get(position));
                        notification_email_tv.setText(notification_email.get(position));
                        notification_device_tv.setText(notification_device.get(position));
                        notification_time_tv.setText(notification_time.get(position));

                        // Only a super admin may decide. For anyone else both buttons are removed
                        // and the dialog only shows details.
                        if (!MainActivity.mUserAccountInfo.isSuperAdmin()) {
                            btn_approve.setVisibility(View.GONE);
                            btn_deny.setVisibility(View.GONE);
                        }

                        btn_approve.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog closes first, so the progress dialog shown later is
                                // not stacked under it.
                                dialog_login_request.dismiss();

                                // Offline users get a notice and nothing is written or posted.
                                if (Helper_Network.haveNetworkConnection(context)) {
                                    // Without a signed-in Firebase user the writes are skipped and
                                    // the user is asked to log in again.
                                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                        // One-shot read of the super admin's entry, whose value's
                                        // toString is used as the admin email. If the node is
                                        // missing, nothing further happens and no progress dialog
                                        // is shown.
                                        FirebaseDatabase.getInstance().getReference("registeredUsersOnPlatform")
                                                .child(MainActivity.mUserAccountInfo.getSuperAdminUID()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.exists()) {
                                                    String admin_email = dataSnapshot.getValue().toString();

                                                    // Opened here; it is closed either by the final
                                                    // success callback or by closeProgressOnFailure.
                                                    customProgressBar.ShowProgressBar(context, "loading");
                                                    // JSON body for the approval endpoint. It carries
                                                    // the requester's email, the admin email, the owner
                                                    // uid, the login time text, the device details, the
                                                    // decision and the UI language.
                                                    HashMap mHashMap = new HashMap();
                                                    mHashMap.put("email", notification_email.get(position));
                                                    mHashMap.put("adminEmail", admin_email);
                                                    mHashMap.put("ownerUid", MainActivity.mUserAccountInfo.getSuperAdminUID());
                                                    mHashMap.put("loginDate", notification_time.get(position));
                                                    mHashMap.put("loginDeviceDetails", notification_device.get(position));
                                                    mHashMap.put("approvalStatus", "APPROVED");
                                                    // Two-letter language code of the default locale,
                                                    // for example "en".
                                                    mHashMap.put("language", Locale.getDefault().getLanguage());

                                                    JSONObject jsonObj = new JSONObject(mHashMap);
                                                    // Fire-and-forget. sendPost returns at once and its
                                                    // outcome is never reported, so the database chain
                                                    // below proceeds whether or not the request
                                                    // succeeds. The base URL comes from the
                                                    // drasaren.cloudFunctions.base system property, or
                                                    // from the built-in default when it is unset.
                                                    ArrayAdapter_Notifications.this.sendPost(jsonObj, System.getProperty("drasaren.cloudFunctions.base", "https://cloud-functions.example") + "/newDeviceLoginApprovalStatus");

                                                    // First link in a chain where each write starts only
                                                    // after the previous one succeeds. The order is
                                                    // notification status, then isRead, then the login
                                                    // status, then the device-change status, then the
                                                    // activity log. A failure at any link stops the
                                                    // rest, closes the progress dialog and refreshes;
                                                    // writes already made are not undone.
                                                    FirebaseDatabase.getInstance().getReference("individualNotifications").child(MainActivity.mUserAccountInfo.getSuperAdminUID())
                                                            .child(notification_key.get(position)).child("status").setValue("APPROVED").addOnFailureListener(closeProgressOnFailure())
                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    FirebaseDatabase.getInstance().getReference("individualNotifications").child(MainActivity.mUserAccountInfo.getSuperAdminUID())
                                                                            .child(notification_key.get(position)).child("isRead").setValue(true).addOnFailureListener(closeProgressOnFailure())
                                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                @Override
                                                                                public void onSuccess(Void aVoid) {
                                                                                    // The login record is keyed by the requester's uid,
                                                                                    // not by the notification key.
                                                                                    FirebaseDatabase.getInstance().getReference("userLoginDetails").child("MobileAppLogins").child(notification_uid.get(position))
                                                                                            .child("status").setValue("APPROVED").addOnFailureListener(closeProgressOnFailure()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                        @Override
                                                                                        public void onSuccess(Void aVoid) {
                                                                                            // Mirrors the decision under the super admin's
                                                                                            // deviceChangeRequest node for the same uid.
                                                                                            FirebaseDatabase.getInstance().getReference("deviceChangeRequest").child(MainActivity.mUserAccountInfo.getSuperAdminUID())
                                                                                                    .child(notification_uid.get(position)).child("status").setValue("APPROVED").addOnFailureListener(closeProgressOnFailure()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                                @Override
                                                                                                public void onSuccess(Void aVoid) {
                                                                                                    // push().getKey() only generates a unique,
                                                                                                    // time-ordered key locally. Nothing is written until
                                                                                                    // setValue below, and the key is also stored inside
                                                                                                    // the record.
                                                                                                    String key = FirebaseDatabase.getInstance().getReference("activityLogs").child(MainActivity.mUserAccountInfo.getSuperAdminUID()).push().getKey();

                                                                                                    // Raw map so that mixed value types fit: Type is the
                                                                                                    // int 0 and time is a long of epoch millis. The
                                                                                                    // device field is this admin's phone model, not the
                                                                                                    // requester's device.
                                                                                                    Map receiptData = new HashMap<String, String>();
                                                                                                    receiptData.put("key", key);
                                                                                                    receiptData.put("Type", 0);
                                                                                                    receiptData.put("description", "Approved new login device access for " + notification_email.get(position));
                                                                                                    receiptData.put("email", notification_email.get(position));
                                                                                                    receiptData.put("time", System.currentTimeMillis());
                                                                                                    receiptData.put("userUID", MainActivity.mUserAccountInfo.getSuperAdminUID());
                                                                                                    receiptData.put("device", Helper_DeviceInfo.getDeviceModelName());


                                                                                                    FirebaseDatabase.getInstance().getReference("activityLogs").child(MainActivity.mUserAccountInfo.getSuperAdminUID()).child(key).setValue(receiptData).addOnFailureListener(closeProgressOnFailure())
                                                                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                                                @Override
                                                                                                                public void onSuccess(Void aVoid) {
                                                                                                                    // End of a successful chain. Closes the progress
                                                                                                                    // dialog, then refreshes through the hosting
                                                                                                                    // activity, so the row redraws with the APPROVED
                                                                                                                    // status.
                                                                                                                    customProgressBar.closeDialog(0L);
                                                                                                                    Activity_NotificationActivity notificationActivity = (Activity_NotificationActivity) context;
                                                                                                                    notificationActivity.refreshNotifications(false, false);
                                                                                                                }
                                                                                                            });
                                                                                                }
                                                                                            });

                                                                                        }
                                                                                    });
                                                                                }
                                                                            });
                                                                }
                                                            });
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                // A cancelled read, for example one refused by
                                                // database rules, surfaces only as a toast; nothing
                                                // is written or posted.
                                                Toast.makeText(context, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {
                                        Toast.makeText(context, context.getResources().getString(R.string.please_relogin), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                                    pDialog.setTitleText(context.getResources().getString(R.string.pls_note));
                                    pDialog.setContentText(context.getResources().getString(R.string.you_are_not_connected_access_lock));
                                    pDialog.show();
                                }
                            }
                        });

                        // Deny repeats the approve flow with DENIED in the payload and in every
                        // status write.
                        btn_deny.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog_login_request.dismiss();

                                if (Helper_Network.haveNetworkConnection(context)) {
                                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                        FirebaseDatabase.getInstance().getReference("registeredUsersOnPlatform")
                                                .child(MainActivity.mUserAccountInfo.getSuperAdminUID()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.exists()) {
                                                    String admin_email = dataSnapshot.getValue().toString();

                                                    customProgressBar.ShowProgressBar(context, "loading");
                                                    HashMap mHashMap = new HashMap();
                                                    mHashMap.put("email", notification_email.get(position));
                                                    mHashMap.put("adminEmail", admin_email);
                                                    mHashMap.put("ownerUid", MainActivity.mUserAccountInfo.getSuperAdminUID());
                                                    mHashMap.put("loginDate", notification_time.get(position));
                                                    mHashMap.put("loginDeviceDetails", notification_device.get(position));
                                                    mHashMap.put("approvalStatus", "DENIED");
                                                    mHashMap.put("language", Locale.getDefault().getLanguage());

                                                    JSONObject jsonObj = new JSONObject(mHashMap);
                                                    // Same endpoint as approve; only approvalStatus
                                                    // differs.
                                                    ArrayAdapter_Notifications.this.sendPost(jsonObj, System.getProperty("drasaren.cloudFunctions.base", "https://cloud-functions.example") + "/newDeviceLoginApprovalStatus");

                                                    // Same write order as the approve chain. These
                                                    // writes register success listeners only, with no
                                                    // failure listener attached.
                                                    FirebaseDatabase.getInstance().getReference("individualNotifications").child(MainActivity.mUserAccountInfo.getSuperAdminUID())
                                                            .child(notification_key.get(position)).child("status").setValue("DENIED")
                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    FirebaseDatabase.getInstance().getReference("individualNotifications").child(MainActivity.mUserAccountInfo.getSuperAdminUID())
                                                                            .child(notification_key.get(position)).child("isRead").setValue(true)
                                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                @Override
                                                                                public void onSuccess(Void aVoid) {
                                                                                    FirebaseDatabase.getInstance().getReference("userLoginDetails").child("MobileAppLogins").child(notification_uid.get(position))
                                                                                            .child("status").setValue("DENIED").addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                        @Override
                                                                                        public void onSuccess(Void aVoid) {
                                                                                            FirebaseDatabase.getInstance().getReference("deviceChangeRequest").child(MainActivity.mUserAccountInfo.getSuperAdminUID())
                                                                                                    .child(notification_uid.get(position)).child("status").setValue("DENIED").addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                                @Override
                                                                                                public void onSuccess(Void aVoid) {
                                                                                                    // Log key generated locally, as in the approve path.
                                                                                                    String key = FirebaseDatabase.getInstance().getReference("activityLogs").child(MainActivity.mUserAccountInfo.getSuperAdminUID()).push().getKey();

                                                                                                    Map receiptData = new HashMap<String, String>();
                                                                                                    receiptData.put("key", key);
                                                                                                    receiptData.put("Type", 0);
                                                                                                    // Deny log entry; it differs from the approve entry
                                                                                                    // only in its description text.
                                                                                                    receiptData.put("description", "Denied new login device access for " + notification_email.get(position));
                                                                                                    receiptData.put("email", notification_email.get(position));
                                                                                                    receiptData.put("time", System.currentTimeMillis());
                                                                                                    receiptData.put("userUID", MainActivity.mUserAccountInfo.getSuperAdminUID());
                                                                                                    receiptData.put("device", Helper_DeviceInfo.getDeviceModelName());

                                                                                                    FirebaseDatabase.getInstance().getReference("activityLogs").child(MainActivity.mUserAccountInfo.getSuperAdminUID()).child(key).setValue(receiptData)
                                                                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                                                @Override
                                                                                                                public void onSuccess(Void aVoid) {
                                                                                                                    // Closes the progress dialog and refreshes so the
                                                                                                                    // row shows DENIED.
                                                                                                                    customProgressBar.closeDialog(0L);
                                                                                                                    Activity_NotificationActivity notificationActivity = (Activity_NotificationActivity) context;
                                                                                                                    notificationActivity.refreshNotifications(false, false);
                                                                                                                }
                                                                                                            });
                                                                                                }
                                                                                            });

                                                                                        }
                                                                                    });
                                                                                }
                                                                            });
                                                                }
                                                            });
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                                    } else {
                                        Toast.makeText(context, context.getResources().getString(R.string.please_relogin), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                                    pDialog.setTitleText(context.getResources().getString(R.string.pls_note));
                                    pDialog.setContentText(context.getResources().getString(R.string.you_are_not_connected_access_lock));
                                    pDialog.show();
                                }
                            }
                        });

                        // Shown only after both buttons are wired, so a fast tap cannot hit a
                        // button without a listener.
                        dialog_login_request.show();
                    }
                });
            } else if (notification_status.get(position).equals("APPROVED")) {
                // Decided requests are greyed out, and tapping only shows the read-only details.
                btn_action.setText(context.getResources().getString(R.string.approved));
                btn_action.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.cmd_light_grey));
                btn_action.setTextColor(context.getColor(R.color.cmd_text_alt));
                btn_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoginRequestOnlyDetailsDialog(position);
                    }
                });
            } else if (notification_status.get(position).equals("DENIED")) {
                // Same as approved except the text colour, which marks the denial.
                btn_action.setText(context.getResources().getString(R.string.denied));
                btn_action.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.cmd_light_grey));
                btn_action.setTextColor(context.getColor(R.color.blossomred));
                btn_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoginRequestOnlyDetailsDialog(position);
                    }
                });
            }

        } else if (notification_type.get(position) == 3) {
            // Payment-declined notification; its details are parsed from the email field.
            btn_action.setText(context.getResources().getString(R.string.details));
            btn_action.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.cmd_light_grey));
            btn_action.setTextColor(context.getColor(R.color.cmd_text));
            btn_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The read flag is written without waiting, so the dialog opens whether or not
                    // that write lands.
                    if (Helper_Network.haveNetworkConnection(context)) {
                        FirebaseDatabase.getInstance().getReference("individualNotifications").child(MainActivity.mUserAccountInfo.getSuperAdminUID())
                                .child(notification_key.get(position)).child("isRead").setValue(true);
                        final Dialog dialog_payment = new Dialog(context);
                        dialog_payment.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog_payment.setContentView(R.layout.dialog_notification_payment_declined);
                        dialog_payment.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        int width = context.getResources().getDisplayMetrics().widthPixels;
                        dialog_payment.getWindow().setLayout(((int) (width * 0.9)), ViewGroup.LayoutParams.WRAP_CONTENT);

                        dialog_payment.setCancelable(true);
                        dialog_payment.setCanceledOnTouchOutside(true);

                        TextView payment_plan_tv = (TextView) dialog_payment.findViewById(R.id.tv_plan);
                        TextView payment_amount_tv = (TextView) dialog_payment.findViewById(R.id.tv_amount);
                        TextView payment_card_tv = (TextView) dialog_payment.findViewById(R.id.tv_card);
                        TextView payment_time_tv = (TextView) dialog_payment.findViewById(R.id.tv_time);

                        // data holds plan, currency, amount and last card digits
                        String[] data = notification_email.get(position).split(",");
                        // Plan codes "1" to "5" map to named plans; any other first field is shown
                        // as is. For "2,gbp,1999,4242" the plan shows as essential.
                        switch (data[0]) {
                            case "1":
                                payment_plan_tv.setText(context.getResources().getString(R.string.starter));
                                break;
                            case "2":
                                payment_plan_tv.setText(context.getResources().getString(R.string.essential));
                                break;
                            case "3":
                                payment_plan_tv.setText(context.getResources().getString(R.string.professional));
                                break;
                            case "4":
                                payment_plan_tv.setText(context.getResources().getString(R.string.starter_plus));
                                break;
                            case "5":
                                payment_plan_tv.setText(context.getResources().getString(R.string.essential_plus));
                                break;
                            default:
                                payment_plan_tv.setText(data[0]);
                        }

                        // Parses the third field. A non-numeric amount throws
                        // NumberFormatException and the dialog is not shown; fewer than three
                        // fields throws ArrayIndexOutOfBoundsException.
                        float amount = Float.parseFloat(data[2]);
                        String currency = "";
                        // GBP and USD amounts come in minor units, JPY has none
                        switch (data[1].toUpperCase()) {
                            // With "2,gbp,1999,4242", 1999 / 100 gives 19.99. A currency not
                            // listed keeps an empty symbol and an unscaled amount.
                            case "GBP":
                                currency = "£";
                                amount = amount / 100.00f;
                                break;
                            case "JPY":
                                currency = "￥";
                                break;
                            case "USD":
                                currency = "$";
                                amount = amount / 100.00f;
                                break;
                        }

                        // JPY prints no decimals and every other currency prints two. Worked
                        // cases: GBP 1999 gives "£19.99", JPY 1500 gives "￥1500", and an unlisted
                        // EUR 1999 gives "1999.00" with no symbol. The default locale can render
                        // the decimal point as a comma.
                        payment_amount_tv.setText(currency + String.format(Locale.getDefault(), data[1].equalsIgnoreCase("JPY") ? "%.0f" : "%.2f", amount));
                        // Fourth field holds the trailing card digits, shown after a fixed mask; a
                        // missing fourth field throws ArrayIndexOutOfBoundsException.
                        payment_card_tv.setText("**** **** **** " + data[3]);
                        payment_time_tv.setText(notification_time.get(position));

                        Button btn_ok = dialog_payment.findViewById(R.id.btn_ok);
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog_payment.dismiss();
                            }
                        });
                        dialog_payment.show();
                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                        pDialog.setTitleText(context.getResources().getString(R.string.pls_note));
                        pDialog.setContentText(context.getResources().getString(R.string.you_are_not_connected_access_lock));
                        pDialog.show();
                    }
                }
            });
        } else if (notification_type.get(position) == 4) {
            // Email-change notification showing the previous and the new address.
            btn_action.setText(context.getResources().getString(R.string.details));
            btn_action.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.cmd_light_grey));
            btn_action.setTextColor(context.getColor(R.color.cmd_text));
            btn_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Helper_Network.haveNetworkConnection(context)) {
                        FirebaseDatabase.getInstance().getReference("individualNotifications").child(MainActivity.mUserAccountInfo.getSuperAdminUID())
                                .child(notification_key.get(position)).child("isRead").setValue(true);
                        final Dialog dialog_email = new Dialog(context);
                        dialog_email.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog_email.setContentView(R.layout.dialog_notification_email_updated);
                        dialog_email.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        int width = context.getResources().getDisplayMetrics().widthPixels;
                        dialog_email.getWindow().setLayout(((int) (width * 0.9)), ViewGroup.LayoutParams.WRAP_CONTENT);

                        dialog_email.setCancelable(true);
                        dialog_email.setCanceledOnTouchOutside(true);

                        TextView email_title_tv = (TextView) dialog_email.findViewById(R.id.tv_title);
                        TextView email_previous_tv = (TextView) dialog_email.findViewById(R.id.tv_previous);
                        TextView email_new_tv = (TextView) dialog_email.findViewById(R.id.tv_new);
                        TextView email_time_tv = (TextView) dialog_email.findViewById(R.id.tv_time);

                        email_title_tv.setText(notification_title.get(position));
                        // Expects "previous,new". A value without a comma leaves one element, so
                        // data[1] throws ArrayIndexOutOfBoundsException.
                        String[] data = notification_email.get(position).split(",");
                        email_previous_tv.setText(data[0]);
                        email_new_tv.setText(data[1]);
                        email_time_tv.setText(notification_time.get(position));

                        Button btn_ok = dialog_email.findViewById(R.id.btn_ok);
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog_email.dismiss();
                            }
                        });
                        dialog_email.show();
                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                        pDialog.setTitleText(context.getResources().getString(R.string.pls_note));
                        pDialog.setContentText(context.getResources().getString(R.string.you_are_not_connected_access_lock));
                        pDialog.show();
                    }
                }
            });
        } else if (notification_type.get(position) == 5) {
            // Member-removed notification; its dialog shows only the title and an OK button.
            btn_action.setText(context.getResources().getString(R.string.details));
            btn_action.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.cmd_light_grey));
            btn_action.setTextColor(context.getColor(R.color.cmd_text));
            btn_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Helper_Network.haveNetworkConnection(context)) {
                        // Marked read without waiting, as for types 3 and 4.
                        FirebaseDatabase.getInstance().getReference("individualNotifications").child(MainActivity.mUserAccountInfo.getSuperAdminUID())
                                .child(notification_key.get(position)).child("isRead").setValue(true);
                        final Dialog dialog_removed = new Dialog(context);
                        dialog_removed.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog_removed.setContentView(R.layout.dialog_notification_member_removed);
                        dialog_removed.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        int width = context.getResources().getDisplayMetrics().widthPixels;
                        dialog_removed.getWindow().setLayout(((int) (width * 0.9)), ViewGroup.LayoutParams.WRAP_CONTENT);

                        dialog_removed.setCancelable(true);
                        dialog_removed.setCanceledOnTouchOutside(true);

                        TextView removed_title_tv = (TextView) dialog_removed.findViewById(R.id.tv_title);

                        removed_title_tv.setText(notification_title.get(position));

                        Button btn_ok = dialog_removed.findViewById(R.id.btn_ok);
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog_removed.dismiss();
                            }
                        });
                        dialog_removed.show();
                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                        pDialog.setTitleText(context.getResources().getString(R.string.pls_note));
                        pDialog.setContentText(context.getResources().getString(R.string.you_are_not_connected_access_lock));
                        pDialog.show();
                    }
                }
            });
        } else if (notification_status.get(position).equals("ENDOFTHELINE")) {
            // ENDOFTHELINE rows keep the default layout
        } else if (notification_status.get(position).equals("SPLITDATE")) {
            // Date separator row: the normal content is hidden and the time text becomes a section
            // header. It is reached only for type codes outside 2 to 5.
            ll_normal.setVisibility(View.GONE);
            ll_date.setVisibility(View.VISIBLE);
            tv_date.setText(notification_time.get(position));
        } else if (notification_type.get(position) == 101 || notification_type.get(position) == 102
                || notification_type.get(position) == 103 || notification_type.get(position) == 104 ||
                notification_type.get(position) == 111 || notification_type.get(position) == 112 ||
                notification_type.get(position) == 113 || notification_type.get(position) == 114) {
            // Hub types. Each code picks its own title and description resources. Codes 101 to 104
            // format only the title; codes 111 to 114 also pass the title and description into the
            // description string.
            String notification_desc_str = "";
            String notification_type_str = "";
            switch (notification_type.get(position)) {
                case 101:
                    notification_desc_str = context.getString(R.string.notification_hub_title_101, notification_title.get(position));
                    notification_type_str = context.getString(R.string.notification_hub_desc_101);
                    break;
                case 102:
                    notification_desc_str = context.getString(R.string.notification_hub_title_102, notification_title.get(position));
                    notification_type_str = context.getString(R.string.notification_hub_desc_102);
                    break;
                case 103:
                    notification_desc_str = context.getString(R.string.notification_hub_title_103, notification_title.get(position));
                    notification_type_str = context.getString(R.string.notification_hub_desc_103);
                    break;
                case 104:
                    notification_desc_str = context.getString(R.string.notification_hub_title_104, notification_title.get(position));
                    notification_type_str = context.getString(R.string.notification_hub_desc_104);
                    break;
                case 111:
                    notification_desc_str = context.getString(R.string.notification_hub_title_111, notification_title.get(position));
                    notification_type_str = context.getString(R.string.notification_hub_desc_111, notification_title.get(position), notification_desc.get(position));
                    break;
                case 112:
                    notification_desc_str = context.getString(R.string.notification_hub_title_112, notification_title.get(position));
                    notification_type_str = context.getString(R.string.notification_hub_desc_112, notification_title.get(position), notification_desc.get(position));
                    break;
                case 113:
                    notification_desc_str = context.getString(R.string.notification_hub_title_113, notification_title.get(position));
                    notification_type_str = context.getString(R.string.notification_hub_desc_113, notification_title.get(position), notification_desc.get(position));
                    break;
                case 114:
                    notification_desc_str = context.getString(R.string.notification_hub_title_114, notification_title.get(position));
                    notification_type_str = context.getString(R.string.notification_hub_desc_114, notification_title.get(position), notification_desc.get(position));
                    break;
            }

            // Overwrites the default title and description set earlier with the formatted strings.
            notification_title_tv.setText(notification_desc_str);
            notification_desc_tv.setText(notification_type_str);

            // The anonymous listener may capture only effectively final locals. The switch
            // reassigns the originals, so these copies carry the values in.
            String finalNotification_desc_str = notification_desc_str;
            String finalNotification_type_str = notification_type_str;
            btn_action.setText(context.getResources().getString(R.string.details));
            btn_action.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.cmd_light_grey));
            btn_action.setTextColor(context.getColor(R.color.cmd_text));
            btn_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike types 3 to 5, this dialog needs no network and writes no read flag.
                    final Dialog dialog_notification = new Dialog(context);
                    dialog_notification.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_notification.setContentView(R.layout.dialog_notification_from_hub);
                    dialog_notification.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    int width = context.getResources().getDisplayMetrics().widthPixels;
                    dialog_notification.getWindow().setLayout(((int) (width * 0.9)), ViewGroup.LayoutParams.WRAP_CONTENT);

                    dialog_notification.setCancelable(true);
                    dialog_notification.setCanceledOnTouchOutside(true);

                    TextView notification_title_tv = (TextView) dialog_notification.findViewById(R.id.tv_title);
                    TextView notification_serial_tv = (TextView) dialog_notification.findViewById(R.id.tv_serial);
                    TextView notification_time_tv = (TextView) dialog_notification.findViewById(R.id.tv_time);
                    TextView notification_placemark_tv = (TextView) dialog_notification.findViewById(R.id.tv_placemark);
                    TextView notification_1_tv = (TextView) dialog_notification.findViewById(R.id.tv_1);
                    LinearLayout ll_email = (LinearLayout) dialog_notification.findViewById(R.id.ll_email);
                    TextView notification_email_tv = (TextView) dialog_notification.findViewById(R.id.tv_email);

                    notification_title_tv.setText(finalNotification_desc_str);
                    // The raw title is shown as the serial, while the dialog title uses the
                    // formatted string.
                    notification_serial_tv.setText(notification_title.get(position));
                    notification_time_tv.setText(notification_time.get(position));
                    // Starts as the description. Codes 111 to 114 replace it with the place entry
                    // below, and they alone reveal the email row, which shows the description.
                    notification_placemark_tv.setText(notification_desc.get(position));
                    notification_1_tv.setText(finalNotification_type_str);
                    notification_email_tv.setText(notification_desc.get(position));

                    ImageView notification_icon = (ImageView) dialog_notification.findViewById(R.id.tv_notification_icon);

                    switch (notification_type.get(position)) {
                        case 101:
                            notification_icon.setImageResource(R.drawable.hub_icon);
                            break;
                        case 102:
                            notification_icon.setImageResource(R.drawable.type_102_icon);
                            break;
                        case 103:
                            notification_icon.setImageResource(R.drawable.type_103_icon);
                            break;
                        case 104:
                            notification_icon.setImageResource(R.drawable.type_104_icon);
                            break;
                        case 111:
                            notification_icon.setImageResource(R.drawable.unlock_green_gt2002);
                            ll_email.setVisibility(View.VISIBLE);
                            // The only read of notification_place, so that list needs entries only
                            // where these codes occur.
                            notification_placemark_tv.setText(notification_place.get(position));
                            break;
                        case 112:
                            notification_icon.setImageResource(R.drawable.unlock_green_gt2002);
                            ll_email.setVisibility(View.VISIBLE);
                            notification_placemark_tv.setText(notification_place.get(position));
                            break;
                        case 113:
                            notification_icon.setImageResource(R.drawable.lock_red_no_text);
                            ll_email.setVisibility(View.VISIBLE);
                            notification_placemark_tv.setText(notification_place.get(position));
                            break;
                        case 114:
                            notification_icon.setImageResource(R.drawable.lock_red_no_text);
                            ll_email.setVisibility(View.VISIBLE);
                            notification_placemark_tv.setText(notification_place.get(position));
                            break;
                    }

                    Button btn_ok = dialog_notification.findViewById(R.id.btn_ok);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog_notification.dismiss();
                        }
                    });
                    dialog_notification.show();
                }
            });
        }

        // Rows that match no branch, including ENDOFTHELINE, return with the default layout, no
        // button text and no click listener.
        return rowView;
    }

    /**
     * Same layout as the pending dialog, but approve and deny are always hidden whatever the
     * user's role, so nothing can be decided from it.
     */
    private void showLoginRequestOnlyDetailsDialog(int position) {
        final Dialog dialog_login_request = new Dialog(context);
        dialog_login_request.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_login_request.setContentView(R.layout.dialog_notification_login_request);
        dialog_login_request.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        int width = context.getResources().getDisplayMetrics().widthPixels;
        dialog_login_request.getWindow().setLayout(((int) (width * 0.9)), ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog_login_request.setCancelable(true);
        dialog_login_request.setCanceledOnTouchOutside(true);

        TextView notification_title_tv = (TextView) dialog_login_request.findViewById(R.id.tv_title);
        TextView notification_email_tv = (TextView) dialog_login_request.findViewById(R.id.tv_email);
        TextView notification_device_tv = (TextView) dialog_login_request.findViewById(R.id.tv_device);
        TextView notification_time_tv = (TextView) dialog_login_request.findViewById(R.id.tv_time);
        Button btn_approve = dialog_login_request.findViewById(R.id.notification_approve);
        Button btn_deny = dialog_login_request.findViewById(R.id.notification_deny);

        notification_title_tv.setText(notification_title.get(position));
        notification_email_tv.setText(notification_email.get(position));
        notification_device_tv.setText(notification_device.get(position));
        notification_time_tv.setText(notification_time.get(position));
        // Hidden unconditionally, unlike the pending dialog, which hides them only for users who
        // are not super admins.
        btn_approve.setVisibility(View.GONE);
        btn_deny.setVisibility(View.GONE);

        dialog_login_request.show();
    }

    /**
     * Returns a new listener for each link of the approval chain. On any failed write it closes
     * the progress dialog and refreshes, so the list shows whatever writes already landed. The
     * context cast requires the hosting activity.
     */
    private OnFailureListener closeProgressOnFailure() {
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                customProgressBar.closeDialog(0L);
                ((Activity_NotificationActivity) context).refreshNotifications(false, false);
            }
        };
    }

    /**
     * Does the POST on a new thread, because Android forbids network access on the main thread.
     * The method returns before the request is sent and gives the caller no result.
     */
    public void sendPost(JSONObject jsonObject, String sUrl) {
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(sUrl);
                    // Wraps the connection so Firebase Performance Monitoring records the request;
                    // the returned object is still used as an HttpURLConnection.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestMethod("POST");

                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    // setDoOutput(true) is required before writing a body; without it
                    // getOutputStream throws.
                    connection.setDoOutput(true);
                    connection.setDoInput(true);

                    // Try-with-resources closes the stream even if the write fails. The body is
                    // the JSON text encoded as UTF-8.
                    try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {
                        os.write(jsonObject.toString().getBytes(StandardCharsets.UTF_8));

                        os.flush();
                    }

                    // Reading the response code completes the exchange. Neither the 200 nor the
                    // 500 branch takes any action, and no other code is checked.
                    if (String.valueOf(connection.getResponseCode()).equals("200")) {

                    } else if (String.valueOf(connection.getResponseCode()).equals("500")) {

                    }
                } catch (Exception e) {
                    // Any failure, such as a malformed URL, an I/O error or an exception from the
                    // instrumentation, is printed and not rethrown, so the worker thread simply
                    // ends.
                    e.printStackTrace();
                } finally {
                    // Null when the URL could not be built or the connection could not be opened;
                    // otherwise the connection is released whatever the outcome.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
