package com.drasaren.drasaren_commercial;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import es.dmoral.toasty.Toasty;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static Context context;
    FirebaseDatabase database;

    boolean get_subs_done;

    public static String user_uid;
    public static int maxUserMember,maxUserTags,maxUserMulti; //Firebase Store max user, max tags and max Multi Users

    @SuppressLint("StaticFieldLeak") public static UserAccountInfo mUserAccountInfo;
    public SharedPreferences sharedPref;

    public static String accountSuperAdminUID;

    private static boolean isSearching;
    private SweetAlertDialog errorDialog;

    //Views from XML layouts
    LinearLayout ll_tab_locks, ll_tab_locks_underline, ll_tab_add_ons, ll_tab_add_ons_underline;
    TextView tv_sort_name, tv_sort_serial, tv_sort_descending, tv_tab_locks, tv_tab_add_ons;
    String[][] model_filter_model_array;
    Boolean[] model_filter_checked_array;
    public static SwipeRefreshLayout pull_to_refresh_add_ons, pullToRefresh;

    //Notification Channel Creator
    public void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel("drasaRen_notification", "drasaRen Notification", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Include all notifications");
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }


    private void setupTabs (){
        ll_tab_locks.setOnClickListener(view -> {
            ll_tab_locks_underline.setBackgroundColor(getColor(R.color.drasaren_orange));
            tv_tab_locks.setTextColor(getColor(R.color.drasaren_orange));

            ll_tab_add_ons_underline.setBackgroundColor(getColor(R.color.float_transparent));
            tv_tab_add_ons.setTextColor(getColor(R.color.cmd_text_alt));

            pullToRefresh.setVisibility(View.VISIBLE);
            pull_to_refresh_add_ons.setVisibility(View.GONE);
        });

        ll_tab_add_ons.setOnClickListener(view -> {
            ll_tab_locks_underline.setBackgroundColor(getColor(R.color.float_transparent));
            tv_tab_locks.setTextColor(getColor(R.color.cmd_text_alt));

            ll_tab_add_ons_underline.setBackgroundColor(getColor(R.color.drasaren_orange));
            tv_tab_add_ons.setTextColor(getColor(R.color.drasaren_orange));

            pullToRefresh.setVisibility(View.GONE);
            pull_to_refresh_add_ons.setVisibility(View.VISIBLE);
        });
    }

    private void refreshDashboard (){
        isSearching = false;
        //To Refresh Data...
        if (Helper_Network.haveNetworkConnection(context)){
            //Check Location Permission
            isLocationPermissionEnabled();
            getNumberOfLocksOnFirebaseAndRefresh();

            Firebase_DB_management.fetch_Recipient(user_uid);

            if (!mUserAccountInfo.getSuperAdminUID().equals(mUserAccountInfo.getUserUID())){
                checkSuperAdminAuthSettings();
            }
        }else {
            mUserAccountInfo.clearMyDashboardLockList();
            //Get data from SQLite dB if no internet connection
            Cursor c = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.Query_lock_db, null);
            while (c.moveToNext()) {
                MyDashboardLocks myDashboardLocks = new MyDashboardLocks(
                        c.getString(0), //db ID
                        c.getString(18), //lockType
                        Integer.valueOf(c.getString(17)), //isUserAdmin
                        c.getString(10), //lockOrder
                        c.getString(5), //lock name
                        c.getString(2) //lock Serial
                );
                mUserAccountInfo.addMyDashboardLockList(myDashboardLocks);
            }
            c.close();
            listDashboardLock = mUserAccountInfo.getMyDashboardLockList();
            show_dashboard_list();

            Toasty.normal(context, R.string.you_are_not_connected, getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp)).show();
        }
    }


    public static List<MyDashboardLocks> listDashboardLock = new ArrayList<>();
    private static List<MyDashboardLocks> listSearchedLock = new ArrayList<>();

    private List<MyDashboardLocks> filterLocksByModel (){
        List<MyDashboardLocks> filteredLocks;
        if (isSearching){
            filteredLocks = new ArrayList<>(listSearchedLock);
        }else {
            filteredLocks = new ArrayList<>(listDashboardLock);
        }
        //If the user selected some models, remove locks of the unselected models from the list
        if (Arrays.asList(model_filter_checked_array).contains(true)) {
            for (int i = 0; i < model_filter_checked_array.length; i++) {
                if (!model_filter_checked_array[i]) {
                    for (int j = filteredLocks.size() - 1; j >= 0; j--) {
                        if (Arrays.asList(model_filter_model_array[i]).contains(filteredLocks.get(j).getLockType())) {
                            filteredLocks.remove(j);
                        }
                    }
                }
            }
        }
        return filteredLocks;
    }

    private List<MyDashboardLocks> sortLocks (List<MyDashboardLocks> lockList){
        try {
            setupFilterFunctions();

            if (tv_sort_name.getBackgroundTintList() == ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange)){
                lockList = sortName(lockList);
                if (tv_sort_descending.getBackgroundTintList() == ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange)){
                    Collections.reverse(lockList);
                }
            }else if (tv_sort_serial.getBackgroundTintList() == ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange)){
                lockList = sortSerial(lockList);
                if (tv_sort_descending.getBackgroundTintList() == ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange)){
                    Collections.reverse(lockList);
                }
            }else {
                if (tv_sort_descending.getBackgroundTintList() == ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange)){
                    Collections.reverse(lockList);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  lockList;
    }
    // Sort Name in ascending order with insertion algorithm
    public List<MyDashboardLocks> sortName(List<MyDashboardLocks> list) {
        if (list.size() <= 1) {
            return list;
        }

        // Extract the names from the objects
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            names.add(list.get(i).getLockName());
        }

        // Apply insertion sort algorithm
        for (int i = 1; i < names.size(); i++) {
            String currentName = names.get(i);
            MyDashboardLocks currentObject = list.get(i);
            int j = i - 1;
            while (j >= 0 && names.get(j).compareTo(currentName) > 0) {
                names.set(j + 1, names.get(j));
                list.set(j + 1, list.get(j));
                j--;
            }
            names.set(j + 1, currentName);
            list.set(j + 1, currentObject);
        }

        return list;
    }

    // Sort Serial in ascending order with insertion algorithm
    public List<MyDashboardLocks> sortSerial(List<MyDashboardLocks> list) {
        if (list.size() <= 1) {
            return list;
        }

        // Extract the serials from the objects
        ArrayList<String> serials = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            serials.add(list.get(i).getLockSerial());
        }

        // Apply insertion sort algorithm
        for (int i = 1; i < serials.size(); i++) {
            String currentName = serials.get(i);
            MyDashboardLocks currentObject = list.get(i);
            int j = i - 1;
            while (j >= 0 && serials.get(j).compareTo(currentName) > 0) {
                serials.set(j + 1, serials.get(j));
                list.set(j + 1, list.get(j));
                j--;
            }
            serials.set(j + 1, currentName);
            list.set(j + 1, currentObject);
        }

        return list;
    }

    private void checkPayment() {
        String super_admin_uid = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("superAdminUID", "");
        database.getReference("groupAccounts").child(super_admin_uid).child("members").get().addOnSuccessListener(dataSnapshot -> {
            boolean isMember = false;
            for (DataSnapshot data : dataSnapshot.getChildren()) {
                String email;
                if (data.child("memberEmail").getValue() != null) {
                    email = data.child("memberEmail").getValue().toString();
                } else {
                    email = getString(R.string.null_text);
                }
                if (email.equals(FirebaseAuth.getInstance().getCurrentUser().getEmail())) {
                    isMember = true;
                }
            }
            if (isMember) {
                database.getReference("groupAccounts").child(super_admin_uid).child("payment").get().addOnSuccessListener(dataSnapshot1 -> {
                    if (dataSnapshot1 == null || dataSnapshot1.child("isPaymentValid").getValue() == null) {
                    } else if (!Boolean.parseBoolean(
                            dataSnapshot1.child("isPaymentValid").getValue().toString())) {
                        get_subs_done = true;
                        customProgressBar.closeDialog(20L);
                        errorDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE);
                        if (mUserAccountInfo.isAdmin() || mUserAccountInfo.isSuperAdmin()) {
                            errorDialog.setTitleText(getString(R.string.subscription_ended));
                            errorDialog.setContentText(getString(R.string.please_renew_your_subscription_plan));
                            if (dataSnapshot1.child("specialTrialMode").getValue() != null &&
                                    Boolean.parseBoolean(dataSnapshot1.child("specialTrialMode").getValue().toString())) {
                                errorDialog.setTitleText(getString(R.string.trial_ended));
                                errorDialog.setContentText(getString(R.string.please_subscribe_to_a_new_plan));
                            }
                        } else {
                            errorDialog.setTitleText(getString(R.string.error));
                            errorDialog.setContentText(getString(R.string.please_contact_admin));
                        }
                        errorDialog.setCancelable(false);
                        errorDialog.setCanceledOnTouchOutside(false);
                        errorDialog.setConfirmClickListener(sweetAlertDialog -> MainActivity.this
                                .logout(1, 0));
                        if (!errorDialog.isShowing()) {
                            errorDialog.show();

                            SharedPreferences.Editor speditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_delete_everything());

                            speditor.putBoolean("keep_access", false);
                            speditor.putString("login_email", " ");
                            speditor.putString("login_password", " ");
                            speditor.putString("superAdminUID", "");
                            speditor.putBoolean("isAdmin", false);
                            speditor.putString("rmbMe_password", "");
                            speditor.commit();

                            // unsubscribe user from recipient group
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(user_uid);
                        }
                    } else {
                        get_subs_done = true;
                        //if free trial is expiring in 3 days
                        if ((mUserAccountInfo.isAdmin() || mUserAccountInfo.isSuperAdmin()) && dataSnapshot1.child("specialTrialMode").getValue() != null && Boolean.parseBoolean(dataSnapshot1.child("specialTrialMode").getValue().toString()) == true
                                && System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000 >= (long) (Double.parseDouble(dataSnapshot1.child("trialEndDate").getValue().toString())) * 1000) {
                            SweetAlertDialog reminderDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE);
                            reminderDialog.setTitleText(R.string.trial_reminder);
                            if (Locale.getDefault().getLanguage().equals("ja")) {
                                reminderDialog.setContentText(getString(R.string.trial_reminder_content, new SimpleDateFormat("E, yyyy/MM/dd HH:mm").format((long) (Double.parseDouble(dataSnapshot1.child("trialEndDate").getValue().toString())) * 1000)));
                            } else {
                                reminderDialog.setContentText(getString(R.string.trial_reminder_content, new SimpleDateFormat("E, MMM dd yyyy hh:mm a").format((long) (Double.parseDouble(dataSnapshot1.child("trialEndDate").getValue().toString())) * 1000)));
                            }
                            reminderDialog.setConfirmButton(R.string.ok, new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    reminderDialog.dismissWithAnimation();
                                }
                            });
                            reminderDialog.show();
                        }
                    }
                });
                if (user_uid != null) {
                    try {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        FirebaseDatabase.getInstance().getReference("userLoginDetails").child("MobileAppLogins").child(user_uid).child("appVersion").setValue(packageInfo.versionName);
                        FirebaseDatabase.getInstance().getReference("userLoginDetails").child("MobileAppLogins").child(user_uid).child("lastLoginMobilePlatform").setValue("Android");
                        FirebaseDatabase.getInstance().getReference("userLoginDetails").child("MobileAppLogins").child(user_uid).child("userEmail").setValue(FirebaseAuth.getInstance().getCurrentUser() != null ? FirebaseAuth.getInstance().getCurrentUser().getEmail() : "");
                        FirebaseDatabase.getInstance().getReference("userLoginDetails").child("MobileAppLogins").child(user_uid).child("timeStamp").setValue(System.currentTimeMillis() / 1000);
                    } catch (PackageManager.NameNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                customProgressBar.closeDialog(20L);
                errorDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText(getString(R.string.error));
                errorDialog.setContentText(getString(R.string.please_contact_admin));
                errorDialog.setCancelable(false);
                errorDialog.setCanceledOnTouchOutside(false);
                errorDialog.setConfirmClickListener(sweetAlertDialog -> MainActivity.this.logout(1, 1));
                if (!errorDialog.isShowing()) {
                    errorDialog.show();

                    SharedPreferences.Editor speditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_delete_everything());

                    speditor.putBoolean("keep_access", false);
                    speditor.putString("login_email", " ");
                    speditor.putString("login_password", " ");
                    speditor.putString("superAdminUID", "");
                    speditor.putBoolean("isAdmin", false);
                    speditor.putString("rmbMe_password", "");
                    speditor.commit();

                    // unsubscribe user from recipient group
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(user_uid);
                }
            }
        });
    }

    private void checkUserAccess() {
        SharedPreferences.Editor editor = sharedPref.edit();

        database.getReference("groupAccounts").child(accountSuperAdminUID).child("payment").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    HashMap hashMap = (HashMap) snapshot.getValue();

                    int maxLocks;
                    if (hashMap.containsKey("maxLocks")) {
                        maxLocks = Integer.valueOf(hashMap.get("maxLocks").toString());
                    } else {
                        maxLocks = 50;
                    }

                    int maxUsers;
                    if (hashMap.containsKey("maxUsers")) {
                        maxUsers = Integer.valueOf(hashMap.get("maxUsers").toString());
                    } else {
                        maxUsers = 20;
                    }

                    int maxTags;
                    if (hashMap.containsKey("maxTags")) {
                        maxTags = Integer.valueOf(hashMap.get("maxTags").toString());
                    } else {
                        maxTags = 10;
                    }

                    int maxMulti;
                    if (hashMap.containsKey("maxMulti")) {
                        maxMulti = Integer.valueOf(hashMap.get("maxMulti").toString());
                    } else {
                        maxMulti = 10;
                    }

                    boolean isPaymentValid;
                    if (hashMap.containsKey("isPaymentValid")) {
                        isPaymentValid = Boolean.valueOf(hashMap.get("isPaymentValid").toString());
                    } else {
                        isPaymentValid = false;
                    }

                    maxUserMember = maxUsers;
                    maxUserTags = maxTags;
                    maxUserMulti = maxMulti;

                    editor.putInt("lockLimits", maxLocks);
                    editor.putInt("userLimits", maxUsers);
                    editor.commit();

                    mUserAccountInfo.setMaxLocks(maxLocks);
                    mUserAccountInfo.setMaxUsers(maxUsers);
                    mUserAccountInfo.setPaymentValid(isPaymentValid);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        database.getReference("groupAccounts").child(accountSuperAdminUID).child("members")
                .orderByChild("memberEmail").equalTo(mUserAccountInfo.getUserEmail())
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot data : snapshot.getChildren()) {
                                HashMap hashMap = (HashMap) data.getValue();

                                boolean isAdmin;
                                if (hashMap.containsKey("isAdmin")) {
                                    isAdmin = Boolean.valueOf(hashMap.get("isAdmin").toString());
                                } else {
                                    isAdmin = false;
                                }

                                boolean isSuperAdmin;
                                if (hashMap.containsKey("isSuperAdmin")) {
                                    isSuperAdmin = Boolean.valueOf(hashMap.get("isSuperAdmin").toString());
                                } else {
                                    isSuperAdmin = false;
                                }

                                mUserAccountInfo.setAdmin(isAdmin);
                                mUserAccountInfo.setSuperAdmin(isSuperAdmin);
                                updateAccessChanges();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });

        database.getReference("registeredIndustrialUsersOnPlatform").child(user_uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                HashMap hashMap = (HashMap) snapshot.getValue();

                String username;
                if (hashMap.containsKey("name")) {
                    username = hashMap.get("name").toString();
                } else {
                    username = "";
                }

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("username", username);
                editor.commit();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

}
