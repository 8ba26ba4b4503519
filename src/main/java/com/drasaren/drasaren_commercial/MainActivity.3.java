package com.drasaren.drasaren_commercial;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.drasaren.drasaren_commercial.liveTracking.Activity_track_user_location;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import es.dmoral.toasty.Toasty;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    public static Context context;
    public static SwipeRefreshLayout pullToRefresh;
    public SharedPreferences sharedPref;
    public static Button fab_access, fab_share, fab, fab_locationTracking;
    public static boolean lock_settings_status;
    public static ListView dashboard_listview, lv_add_ons;
    public static List<MyDashboardLocks> listDashboardLock = new ArrayList<>();
    public static UserAccountInfo mUserAccountInfo;
    public static FragmentManager fragmentManager;
    Menu nav_menu;
    public static String email, user_uid, currentTimestamp, currentTimeStampFormatted, superAdminEmail;
    SweetAlertDialog sw_logout;
    public static int clickFlag;
    public static int current_icon;
    public static boolean addFriendMode;
    public static boolean user_isAdmin;
    public static String accountSuperAdminUID;
    public static int Maximum_lockLimits;
    public static int Maximum_userLimits;
    public static ArrayList<String> super_serial_list;
    MenuItem menu_manage_subs, menu_notifications_activity;
    FirebaseDatabase database;
    LinearLayout ll_tab_locks, ll_tab_add_ons, ll_tab_locks_underline, ll_tab_add_ons_underline;
    TextView tv_tab_locks, tv_tab_add_ons;
    boolean is_geofence;
    UI_BLE ui_ble;

    private ServiceConnection mConnection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, BLEService.class);
        // Started as a foreground service before the bind further down, so the service is not tied
        // only to this activity's binding. Android expects the service to call startForeground
        // soon after this call.
        this.startForegroundService(intent);

        // With no extras, the bundle is null and the exception is swallowed, so is_geofence stays
        // false.
        try {
            Bundle bundle = getIntent().getExtras();
            is_geofence = bundle.getBoolean("is_geofence");
        }catch (Exception e){
            e.printStackTrace();
        }
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must be set before sw_logout is created below, because that dialog is built from this
        // static context.
        context = this;
        fab_access = findViewById(R.id.fab_access);
        fab_share = findViewById(R.id.fab_share);
        fab = findViewById(R.id.fab);
        fab_locationTracking = findViewById(R.id.fab_locationTracking);
        dashboard_listview = findViewById(R.id.listview_dashboard);
        lv_add_ons = findViewById(R.id.lv_add_ons);
        ll_tab_locks = findViewById(R.id.ll_tab_locks);
        ll_tab_add_ons = findViewById(R.id.ll_tab_add_ons);
        tv_tab_locks = findViewById(R.id.tv_tab_locks);
        tv_tab_add_ons = findViewById(R.id.tv_tab_add_ons);
        ll_tab_locks_underline = findViewById(R.id.ll_tab_locks_underline);
        ll_tab_add_ons_underline = findViewById(R.id.ll_tab_add_ons_underline);
        setupTabs();
        mUserAccountInfo = UserAccountInfo.getInstance();
        database = FirebaseDatabase.getInstance();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        nav_menu = navigationView.getMenu();
        menu_manage_subs = nav_menu.findItem(R.id.nav_manage_subscription);
        menu_notifications_activity = nav_menu.findItem(R.id.nav_notifications_activity);
        sw_logout = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        // Crash reports are tagged with the Firebase UID, or with "NotLoggedIn" when no user is
        // signed in.
        try {
            if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                if (FirebaseAuth.getInstance().getCurrentUser().getUid() != null) {
                    FirebaseCrashlytics.getInstance().setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
                }
            }else{
                FirebaseCrashlytics.getInstance().setUserId("NotLoggedIn");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Values missing from preferences fall back to these defaults: admin true, 50 locks and 20
        // users.
        user_uid = sharedPref.getString("userID", "");
        email = sharedPref.getString("rmbMe_email", "");
        currentTimestamp = sharedPref.getString("currentTimeStamp", "");
        user_isAdmin = sharedPref.getBoolean("isAdmin", true);
        accountSuperAdminUID = sharedPref.getString("superAdminUID", "");
        Maximum_lockLimits = sharedPref.getInt("lockLimits", 50);
        Maximum_userLimits = sharedPref.getInt("userLimits", 20);
        // Push messages for this user arrive on a topic named after the stored user UID.
        FirebaseMessaging.getInstance().subscribeToTopic(user_uid);
        updateUserToken();
        // The singleton is filled before the access checks and the super-admin comparison below,
        // which read it.
        mUserAccountInfo.setAdmin(user_isAdmin);
        mUserAccountInfo.setUserUID(user_uid);
        mUserAccountInfo.setSuperAdminUID(accountSuperAdminUID);
        mUserAccountInfo.setMaxLocks(Maximum_lockLimits);
        mUserAccountInfo.setMaxUsers(Maximum_userLimits);
        mUserAccountInfo.setUserEmail(email);
        mUserAccountInfo.setUserName(sharedPref.getString("username", " "));
        updateAccessChanges();

        checkUserAccess();

        // Only accounts whose UID differs from the super-admin UID run
        // checkSuperAdminAuthSettings.
        if (mUserAccountInfo.getSuperAdminUID().equals(mUserAccountInfo.getUserUID())) {

        } else {

            checkSuperAdminAuthSettings();
        }
        // Called before the offline branch reads DatabaseVariable.db_lock.
        initialize_database();


        // Online with a Firebase user loads locks from Firebase. Online without a Firebase user
        // forces a logout. Offline falls back to the local database.
        if (Helper_Network.haveNetworkConnection(context)) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                getNumberOfLocksOnFirebaseAndRefresh();
                Firebase_DB_management.fetch_Recipient(FirebaseAuth.getInstance().getUid());

            } else {
                Toast.makeText(this, R.string.please_relogin, Toast.LENGTH_SHORT).show();
                logout(0, 0);
            }
        } else {

            // Offline: build the dashboard from the local lock database
            mUserAccountInfo.clearMyDashboardLockList();
            Cursor resultSet_lock_name = DatabaseVariable.db_lock.rawQuery(
                    DatabaseVariable.Query_lock_name_db, null);

            Cursor res2 = DatabaseVariable.db_lock.rawQuery(
                    DatabaseVariable.Query_lock_db, null);
            while (res2.moveToNext()) {
                // These column indexes depend on the column order of Query_lock_db: 0 uid, 2
                // serial, 5 address, 10 open-with, 17 device id, 18 name. Changing the query means
                // updating every index.
                String temp_lock_uid = res2.getString(0);
                String temp_lock_name = res2.getString(18);
                String temp_lock_open_with = res2.getString(10);
                String temp_lock_location_address = res2.getString(5);
                // Column 17 must hold a decimal integer; null or other text throws
                // NumberFormatException here.
                int temp_lock_deviceId_int = Integer.valueOf(res2.getString(17));
                String temp_lock_serial_id = res2.getString(2);
                MyDashboardLocks temp_obj_lock = new MyDashboardLocks(temp_lock_uid, temp_lock_name, temp_lock_deviceId_int, temp_lock_open_with, temp_lock_location_address, temp_lock_serial_id);
                mUserAccountInfo.addMyDashboardLockList(temp_obj_lock);
            }
            res2.close();
            listDashboardLock = mUserAccountInfo.getMyDashboardLockList();

            show_dashboard_list();
        }


        pullToRefresh = findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDashboard();
                // The spinner is cleared as soon as refreshDashboard returns, not when any later
                // data arrives.
                pullToRefresh.setRefreshing(false);
            }
        });
        bindService(new Intent(this, BLEService.class),
                mConnection, Context.BIND_AUTO_CREATE);
        ui_ble = new UI_BLE(context);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fragmentManager = getFragmentManager();

        fab_access.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_access_log(v);
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset on every add-lock tap.
                lock_settings_status = false;
                if (isBluetoothEnabled() && isLocationPermissionEnabled()) {

                    if (Helper_Network.haveNetworkConnection(context)) {

                        // A super admin's limit is checked against local lock rows. Other users
                        // check the super admin's lock count on Firebase.
                        if (mUserAccountInfo.isSuperAdmin()) {

                            // Count starts at 1 to include the lock about to be added
                            Cursor resultSet = DatabaseVariable.db_lock.rawQuery(
                                    DatabaseVariable.Query_lock_db, null);
                            long count_lock = 1;
                            while (resultSet.moveToNext()) {
                                count_lock = count_lock + 1;

                            }
                            // With a limit of 50, 49 stored rows give count 50 and the add goes
                            // ahead; 50 rows give 51 and the limit dialog is shown.
                            if (count_lock <= mUserAccountInfo.getMaxLocks()) {
                                if (checkGps()) {
                                    btn_addlock(v);
                                }
                            } else {
                                new SweetAlertDialog(context)
                                        .setTitleText(context.getResources().getString(R.string.lock_limit))
                                        .setContentText(context.getResources().getString(R.string.max_lock_added))
                                        .setConfirmText(context.getResources().getString(R.string.ok))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                // Dismissing the limit dialog resets clickFlag to 0.
                                                clickFlag = 0;
                                            }
                                        })
                                        .show();
                            }


                        } else {

                            customProgressBar.ShowProgressBar(context, "pleaseWait");

                            // One-off read of the super admin's locks; the listener does not stay
                            // attached.
                            FirebaseDatabase.getInstance().getReference("userLocks").child(mUserAccountInfo.getSuperAdminUID()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    // Cleared before refilling so repeated taps do not accumulate
                                    // serials. Only children that have an ip45SerialNumber are
                                    // added.
                                    super_serial_list.clear();
                                    if (dataSnapshot.exists()) {

                                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                            if (ds.child("ip45SerialNumber").getValue() != null) {
                                                super_serial_list.add(ds.child("ip45SerialNumber").getValue().toString());
                                            }
                                        }

                                    }
                                    // The progress dialog is closed before either outcome is
                                    // shown.
                                    customProgressBar.closeDialog(0L);

                                    // The number of existing lock entries under the super admin is
                                    // compared directly with the limit; with a limit of 50, up to
                                    // 50 entries pass.
                                    if (dataSnapshot.getChildrenCount() <= mUserAccountInfo.getMaxLocks()) {
                                        if (checkGps()) {
                                            btn_addlock(v);
                                        }
                                    } else {
                                        new SweetAlertDialog(context)
                                                .setTitleText(context.getResources().getString(R.string.lock_limit))
                                                .setContentText(context.getResources().getString(R.string.max_lock_added))
                                                .setConfirmText(context.getResources().getString(R.string.ok))
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.dismissWithAnimation();
                                                        clickFlag = 0;
                                                    }
                                                })
                                                .show();
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                        }

                    } else {

                        SweetAlertDialog sw_no_connection = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE);
                        sw_no_connection.setTitleText(
                                MainActivity.this.getString(R.string.no_connection));
                        sw_no_connection.setContentText(
                                MainActivity.this.getString(R.string.no_internet));
                        sw_no_connection.setConfirmText(
                                MainActivity.this.getString(R.string.ok));
                        sw_no_connection.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        });
                        sw_no_connection.show();
                        Toasty.normal(context, R.string.you_are_not_connected,
                                MainActivity.this.getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp)).show();

                    }

                } else {
                    // Reached when either Bluetooth is off or location permission is missing. Both
                    // cases show the same no-Bluetooth text.
                    SweetAlertDialog sw_no_connection = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE);
                    sw_no_connection.setTitleText(
                            MainActivity.this.getString(R.string.no_connection));
                    sw_no_connection.setContentText(
                            MainActivity.this.getString(R.string.no_bluetooth));
                    sw_no_connection.setConfirmText(
                            MainActivity.this.getString(R.string.ok));
                    sw_no_connection.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    });
                    sw_no_connection.show();
                }
            }
        });


        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // Cleared so Activity_MoreOptions opens in its normal mode.
                    addFriendMode = false;
                    Intent intent = new Intent(MainActivity.this, Activity_MoreOptions.class);
                    startActivityFunc(intent, true);
                }
            }
        });

        fab_locationTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loadTracking = new Intent(MainActivity.this, Activity_track_user_location.class);
                startActivityFunc(loadTracking, true);

            }
        });

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }

            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);

                TextView tv_username = (TextView) findViewById(R.id.TextView_user_name);
                TextView tv_email = (TextView) findViewById(R.id.TextView_user_email);
                TextView tv_currentDateTime = (TextView) findViewById(R.id.textView_currentDateTime);
                TextView TextView_adminStatus = (TextView) findViewById(R.id.TextView_adminStatus);
                TextView textView_edition = (TextView) findViewById(R.id.textView_edition);
                // Preferences are re-read on every open, so the name and email show the latest
                // stored values. The sync time and account type still use the fields loaded in
                // onCreate.
                MainActivity.this.sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext());

                if (tv_username != null) {
                    tv_username.setText(sharedPref.getString("username", ""));

                }
                if (tv_email != null) {
                    tv_email.setText(sharedPref.getString("rmbMe_email", ""));

                }

                // An empty stored timestamp shows the label with no time.
                if (currentTimestamp.equals("")) {
                    if (tv_currentDateTime != null) {
                        tv_currentDateTime.setText("Last Sync: ");
                    }
                } else {
                    // Stored timestamp is in seconds
                    long k = Long.parseLong(currentTimestamp);
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    calendar.setTimeInMillis(k * 1000);
                    currentTimeStampFormatted = DateFormat.format("MMM dd yyyy, HH:mm", calendar).toString();

                    if (tv_currentDateTime != null) {
                        tv_currentDateTime.setText("Last Sync: " + currentTimeStampFormatted);
                    }

                }

                // The super-admin test must come first, since a super admin may also have the
                // admin flag set.
                if (user_uid.equals(accountSuperAdminUID)) {

                    TextView_adminStatus.setText(MainActivity.this.getString(R.string.account_type) +
                            MainActivity.this.getString(R.string.super_admin));

                } else if (user_isAdmin) {

                    TextView_adminStatus.setText(MainActivity.this.getString(R.string.account_type) +
                            MainActivity.this.getString(R.string.admin));

                } else {
                    TextView_adminStatus.setText(MainActivity.this.getString(R.string.account_type) +
                            MainActivity.this.getString(R.string.member));


                }
                TextView textView_version = (TextView) findViewById(R.id.textView_version);

                // If the package lookup fails, the version text is left unchanged.
                try {
                    textView_version.setText(MainActivity.this.getString(R.string.app_version) + " " +
                            MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).versionName);

                } catch (Exception ignored) {

                }
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A Japanese default locale gets its own menu icon.
        if (Locale.getDefault().getLanguage().equals("ja")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_ja);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // First run: initialise the last-checked times to now
        if (prefs.getLong("notifications_last_checked", 0) <= 0
                && prefs.getLong("activities_last_checked", 0) <= 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("notifications_last_checked",
                    System.currentTimeMillis());
            editor.putLong("activities_last_checked",
                    System.currentTimeMillis());
            editor.apply();
        }
        checkNewNotification();


        setTitle(getResources().getString(R.string.dashboard));
        current_icon = 0;
        setupFilterFunctions();
        observeAccountType();
        // The Google API client is built only when the Play services check passes.
        if (checkPlayServices()) {

            buildGoogleApiClient();
        }

        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Screens 6 and 7 fall back to 5 on back press, before the drawer or back stack is
                // handled.
                if (current_icon == 6 || current_icon == 7) {
                    current_icon = 5;
                }
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                // An open drawer takes priority: back only closes it.
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    // With nothing on the back stack, back asks before quitting. Confirming
                    // finishes every activity in the task and then ends the process.
                    if (getFragmentManager().getBackStackEntryCount() == 0) {
                        new SweetAlertDialog(MainActivity.this)
                                .setTitleText(getResources().getString(R.string.quit))
                                .setContentText(getResources().getString(R.string.are_you_sure_you_want_to_quit))
                                .setConfirmText(getResources().getString(R.string.yes))
                                .setConfirmClickListener(sDialog -> {
                                    sDialog.dismissWithAnimation();
                                    finishAffinity();
                                    System.exit(0);
                                })
                                .setCancelText(getResources().getString(R.string.no))
                                .show();
                    } else {
                        getSupportFragmentManager().popBackStack();
                    }
                }
            }
        });

        if(Helper_Network.haveNetworkConnection(this)){
            // Key lookup for the super-admin UID matches at most one child. superAdminEmail keeps
            // its previous value when there is no match, when offline, or when the read is
            // cancelled.
            database.getReference().child("registeredUsersOnPlatform").orderByKey().equalTo(Firebase_DB_management.userInfo.getSuperAdminUID()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if(snapshot.exists()) {
                        for(DataSnapshot dataSnapshot : snapshot.getChildren()){
                            superAdminEmail = dataSnapshot.getValue().toString();
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }

    }

}
