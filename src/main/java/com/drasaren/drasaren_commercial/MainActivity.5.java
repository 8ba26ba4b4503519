package com.drasaren.drasaren_commercial;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.drasaren.drasaren_commercial.helper.Helper_DeviceInfo;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.drasaren.drasaren_commercial.helper.Helper_PhoneDetails;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    BLEService mService;

    public static boolean turnedOnNFCState = false;
    public static String lockNameOfNFCState;
    private Handler handler_disconnect;
    private Runnable task_disconnect;
    public SharedPreferences sharedPref;
    public static Context context;
    public static boolean user_isAdmin;

    FirebaseDatabase database;
    Handler mhandler_task;
    final Runnable task;

    public static String accountSuperAdminUID;

    public static Button fab;
    public static Button fab_share;
    public static UserAccountInfo mUserAccountInfo;
    public static boolean isUserClickedShutdown;
    public static boolean isUserClickedShutdown_refresh;
    MenuItem menu_notifications_activity;


    /**
     * Listens continuously, so admin status and the shown name follow every later change under
     * this group's members while the listener stays attached. Only the entry whose memberEmail
     * equals the signed-in user's email is applied; with no match, nothing is changed.
     */
    private void observeAccountType() {
        DatabaseReference usrRef = FirebaseDatabase.getInstance().getReference().child("groupAccounts").child(accountSuperAdminUID).child("members");
        usrRef.addValueEventListener(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    for (com.google.firebase.database.DataSnapshot ds : dataSnapshot.getChildren()) {

                        // String.equals is case-sensitive, so an email stored with different
                        // capitals does not match and that member's settings are not applied.
                        if (ds.child("memberEmail").getValue() != null && ds.child("memberEmail").getValue().toString().equals(FirebaseAuth.getInstance().getCurrentUser().getEmail())) {

                            SharedPreferences.Editor editor = sharedPref.edit();

                            if (ds.child("isAdmin").getValue() != null) {
                                // Boolean.parseBoolean gives true only for "true" in any letter
                                // case; any other text, such as "1" or "yes", counts as not admin.
                                user_isAdmin = Boolean.parseBoolean(ds.child("isAdmin").getValue().toString());
                                editor.putBoolean("isAdmin", user_isAdmin);
                            }else{
                                // A member entry with no isAdmin field is treated and stored as a
                                // plain member.
                                user_isAdmin = false;
                                editor.putBoolean("isAdmin", false);
                            }

                            if (ds.child("memberName").getValue() != null) {
                                TextView txt_username = (TextView) findViewById(R.id.TextView_user_name);
                                editor.putString("username", (ds.child("memberName").getValue().toString()));
                                txt_username.setText(ds.child("memberName").getValue().toString());
                            }

                            TextView txt_in_menu_adminStatus = (TextView) findViewById(R.id.TextView_adminStatus);
                            // The super admin check compares uids and comes first, so the super
                            // admin label wins whatever the isAdmin flag says.
                            if (MainActivity.user_uid.equals(accountSuperAdminUID)) {
                                txt_in_menu_adminStatus.setText(getString(R.string.account_type)+getString(R.string.super_admin));
                            } else if (user_isAdmin == true) {
                                txt_in_menu_adminStatus.setText(getString(R.string.account_type)+ getString(R.string.admin));
                            } else {
                                txt_in_menu_adminStatus.setText(getString(R.string.account_type)+ getString(R.string.member));
                            }

                            // commit() writes synchronously, so the isAdmin and username values
                            // are saved together before the callback returns.
                            editor.commit();

                        }

                    }

                }

            }
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
    }

    /**
     * Admins and super admins get both buttons shown, fully opaque and enabled, plus the
     * notifications menu item. Everyone else gets them hidden with GONE, which also frees their
     * layout space, and disabled. fab, fab_share, mUserAccountInfo and menu_notifications_activity
     * must all be set before this runs.
     */
    private void updateAccessChanges() {
        if (mUserAccountInfo.isSuperAdmin() || mUserAccountInfo.isAdmin()) {
            fab.setAlpha(1f);
            fab_share.setAlpha(1f);
            fab_share.setEnabled(true);
            fab.setEnabled(true);
            fab.setVisibility(View.VISIBLE);
            fab_share.setVisibility(View.VISIBLE);
        } else {
            fab.setAlpha(0.3f);
            fab_share.setAlpha(0.3f);
            fab.setVisibility(View.GONE);
            fab_share.setVisibility(View.GONE);
            fab_share.setEnabled(false);
            fab.setEnabled(false);
        }

        if (mUserAccountInfo.isSuperAdmin() || mUserAccountInfo.isAdmin()) {
            menu_notifications_activity.setVisible(true);
        } else {
            menu_notifications_activity.setVisible(false);
        }
    }

    /**
     * One-shot read of the group's settings. The active-device check runs only when
     * isAuthenticationMode is present and reads as "true"; a missing node or key skips it.
     */
    private void checkSuperAdminAuthSettings() {
        String uid = accountSuperAdminUID;
        database.getReference().child("groupAccounts").child(uid).child("superAdminSettings").addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // A node with children comes back from getValue() as a map, which is why this
                    // cast holds for the settings node.
                    HashMap<String, Object> Dict_connectDetails = (HashMap<String, Object>) dataSnapshot.getValue();

                    Boolean isAuthenticationMode = false;
                    // Boolean.valueOf on a string is true only for "true" in any letter case.
                    if(Dict_connectDetails.containsKey("isAuthenticationMode")){isAuthenticationMode = Boolean.valueOf(Dict_connectDetails.get("isAuthenticationMode").toString());
                    }
                    if(isAuthenticationMode == true) {
                        checkActiveDevice();
                    }
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });
    }

    //to check if user is on another device //if on same device, continue

    public static String user_uid;

    /**
     * Compares the device UID stored at this user's last login with this phone's UID and shows the
     * forced logout dialog on any mismatch. If the record exists without a deviceUID key, the
     * "N.A" default also fails to match and triggers the dialog. If there is no record at all,
     * nothing happens.
     */
    private void checkActiveDevice() {
        String uid = user_uid;

        String _DUID = Helper_DeviceInfo.getDeviceUID(MainActivity.this);
        database.getReference().child("userLoginDetails").child("MobileAppLogins").child(uid).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    HashMap<String, Object> Dict_connectDetails = (HashMap<String, Object>) dataSnapshot.getValue();

                    String OS_version = "N.A";
                    if(Dict_connectDetails.containsKey("OS_version")){OS_version = Dict_connectDetails.get("OS_version").toString();
                    }
                    String deviceModel = "N.A";
                    if(Dict_connectDetails.containsKey("deviceModel")){deviceModel = Dict_connectDetails.get("deviceModel").toString();
                    }
                    String deviceUID = "N.A";
                    if(Dict_connectDetails.containsKey("deviceUID")){deviceUID = Dict_connectDetails.get("deviceUID").toString();
                    }
                    String requestToken = "N.A";
                    if(Dict_connectDetails.containsKey("requestToken")){requestToken = Dict_connectDetails.get("requestToken").toString();
                    }
                    String status = "N.A";
                    if(Dict_connectDetails.containsKey("status")){status = Dict_connectDetails.get("status").toString();
                    }

                    if (deviceUID.equals(_DUID)) {
                        //same device, continue
                    } else {
                        logOutPopUp();
                    }


                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });
    }

    /**
     * The isShowing guard stops repeated checks from stacking the dialog. It cannot be cancelled,
     * so confirming and running a full logout (mode 0) is the only way out. sw_logout must be
     * created before this is called.
     */
    private void logOutPopUp() {

        if (!sw_logout.isShowing()) {
            sw_logout.setContentText("This account has been logged into a new device !");
            sw_logout.setConfirmText("Okay");
            sw_logout.setCancelable(false);
            sw_logout.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    logout(0,0);
                }
            });
            sw_logout.show();
        }

    }

    SweetAlertDialog sw_logout;
    private void startActivityFunc(Intent mIntent, boolean needSlideAnimation) {
        startActivity(mIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mConnection must be the same connection object that was passed to bindService.
        unbindService(mConnection);
    }

    private ServiceConnection mConnection;






    @Override
    protected void onRestart() {
        super.onRestart();

    }

    public static boolean scanning_new_lock = false;

    @Override
    protected void onResume() {
        super.onResume();

        // disconnect_triggered is set before disconnect() so the flag is already in place when the
        // disconnect is handled. The nearby scan restarts 1000 ms later, giving the disconnect
        // time to finish first.
        if (mService!=null){
            mService.stopScan();
            mService.disconnect_triggered = true;
            mService.disconnect();

            //delay start scan by 1 seconds
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    startNearbyScan();
                }
            }, 1000);

        }

        // Resets the static flags shared with the lock screens so state from an earlier connection
        // does not carry into the next one.
        scanning_new_lock = false;
        Activity_BLE.Activity_JustDisconnectTriggered = false;
        Activity_BLE.Activity_CancelTriggered = false;
        BLEService.mBluetoothDeviceAddress = null;
        BLEService.wrong_password = false;

        // These are one-shot flags. They are cleared before acting, so the refresh and rating
        // check run once for each time they are set.
        if ((isUserClickedShutdown == true) || (isUserClickedShutdown_refresh == true)) {
            isUserClickedShutdown = false;
            isUserClickedShutdown_refresh = false;

            handler_disconnect.postDelayed(task_disconnect, 1000);


            //write the current App version into the preferences
            if (Helper_Network.haveNetworkConnection(context)) {
                SharedPreferences bleCheckVersion = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = bleCheckVersion.edit();

                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                    // The exception is swallowed, so if the package lookup fails neither the
                    // version nor the rating prompt is updated.
                    editor.putString("currentVersionName", getPackageManager().getPackageInfo(getPackageName(), 0).versionName.toString());
                    editor.commit();
                    AppRater.app_launched(MainActivity.this,pInfo.versionCode);
                } catch (Exception e) {
                }
            }

            refreshDashboard();
        }

        Fragment_BLE.stop_count_down_timer();
        // removeCallbacksAndMessages(null) drops everything pending on this handler, including
        // task.
        mhandler_task.removeCallbacks(task);
        mhandler_task.removeCallbacksAndMessages(null);

        // This is also a one-shot flag. It is cleared before the dialog is shown, so the notice
        // appears once for each time the flag is set.
        if (turnedOnNFCState == true) {
            turnedOnNFCState = false;

            SweetAlertDialog sw_nfcStateIndication = new SweetAlertDialog(MainActivity.context, SweetAlertDialog.NORMAL_TYPE);
            sw_nfcStateIndication.setTitle(lockNameOfNFCState);
            sw_nfcStateIndication.setContentText(getString(R.string.this_lock_is_in_NFC_and_bluetooth_mode_now));
            sw_nfcStateIndication.setConfirmText(getString(R.string.ok));
            sw_nfcStateIndication.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sw_nfcStateIndication.dismiss();
                }
            });

            sw_nfcStateIndication.show();
        }


        BLEService.quick_scan_mode = false;
        BLEService.nearby_scan_mode = false;

        // NFC foreground dispatch is used only on non-BLE devices, and only when NFC hardware
        // exists and is switched on. SINGLE_TOP with CLEAR_TOP delivers tag intents to this
        // running instance instead of starting a new one. FLAG_IMMUTABLE is required for
        // PendingIntents on newer Android versions.
        if (!is_BLE_device()) {


            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
                mNFCAdapter = NfcAdapter.getDefaultAdapter(this);

                if (mNFCAdapter != null) {
                    if (mNFCAdapter.isEnabled()) {

                        mPendingIntent = PendingIntent.getActivity
                                (this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_IMMUTABLE);




                        enableForegroundMode();
                    }
                }
            }
        }


        checkNewNotification();
        checkPlayServices();

        show_dashboard_list();

    }


    @Override
    protected void onPause() {
        super.onPause();

        // This mirrors the condition in onResume, so dispatch is disabled exactly when it may have
        // been enabled.
        if (!is_BLE_device()) {
            disableForegroundMode();
        }

        if (mService!=null){
            stopNearbyScan();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The client is connected only if it has already been built; a null client is skipped.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }

    }



    public static GoogleApiClient mGoogleApiClient;
    public static NfcAdapter mNFCAdapter;
    private PendingIntent mPendingIntent;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nearby_scan_menu, menu);

        MenuItem item = menu.findItem(R.id.menu_nearby_scan);
        item.setIconTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.white));

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                Intent intent = new Intent(MainActivity.this, ActivityNearbyScan.class);
                startActivity(intent);

                // Returning false leaves the click unconsumed, so normal menu dispatch still
                // reaches onOptionsItemSelected.
                return false;
            }
        });


        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_button_tutorial) {
            String url = "http://www.lockvendor.example/support/video";
            // Only the language code "ja" selects the Japanese page; every other language gets the
            // default URL.
            if(Helper_PhoneDetails.phonelangauge().equals("ja")) {
                url = "http://www.lockvendor.example/jp/support/video";
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivityFunc(intent, true);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_shop) {
            if(Helper_PhoneDetails.phonelangauge().equals("ja")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.lockvendor.example/jp/sales/retailer"));
                startActivityFunc(intent, true);
            }else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.lockvendor.example/sales/"));
                startActivityFunc(intent, true);
            }
        } else if (id == R.id.nav_tutorial) {
            if(Helper_PhoneDetails.phonelangauge().equals("ja")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.lockvendor.example/jp/support/video"));
                startActivityFunc(intent, true);
            }else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.lockvendor.example/support/video"));
                startActivityFunc(intent, true);
            }
        } else if (id == R.id.nav_manual) {
            if(Helper_PhoneDetails.phonelangauge().equals("ja")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.lockvendor.example/jp/support/catalog-manual"));
                startActivityFunc(intent, true);
            }else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.lockvendor.example/support/catalog-manual"));
                startActivityFunc(intent, true);
            }
        } else if (id == R.id.nav_faq) {
            if(Helper_PhoneDetails.phonelangauge().equals("ja")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.lockvendor.example/jp/support/faq"));
                startActivityFunc(intent, true);
            }else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.lockvendor.example/support/"));
                startActivityFunc(intent, true);
            }
        } else if (id == R.id.nav_contact) {
            if(Helper_PhoneDetails.phonelangauge().equals("ja")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.lockvendor.example/jp/contact"));
                startActivityFunc(intent, true);
            }else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.lockvendor.example/contact"));
                startActivityFunc(intent, true);
            }
        } else if (id == R.id.nav_privacy) {
            if(Helper_PhoneDetails.phonelangauge().equals("ja")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.lockvendor.example/jp/privacy-policy"));
                startActivityFunc(intent, true);
            }else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.lockvendor.example/privacy-policy"));
                startActivityFunc(intent, true);
            }
        } else if (id == R.id.nav_manage_subscription) {
            boolean isConnectedToNetwork = Helper_Network.haveNetworkConnection(MainActivity.this);

            if(isConnectedToNetwork) {
                Intent mIntent = new Intent(MainActivity.this, Activity_ManageSubscription.class);
                startActivityFunc(mIntent, true);
            }else{
                SweetAlertDialog sw_noLockList_for_Access = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
                sw_noLockList_for_Access.setTitleText(getString(R.string.pls_note));
                sw_noLockList_for_Access.setContentText(getString(R.string.you_are_not_connected_access_lock));
                sw_noLockList_for_Access.show();
            }
        } else if (id == R.id.nav_notifications_activity) {
            boolean isConnectedToNetwork = Helper_Network.haveNetworkConnection(MainActivity.this);
            if(isConnectedToNetwork) {
                startActivityFunc(new Intent(MainActivity.this, Activity_NotificationActivity.class), true);
            }else{
                SweetAlertDialog sw_noLockList_for_Access = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
                sw_noLockList_for_Access.setTitleText(getString(R.string.pls_note));
                sw_noLockList_for_Access.setContentText(getString(R.string.you_are_not_connected_access_lock));
                sw_noLockList_for_Access.show();
            }
        }
        else if (id == R.id.nav_logout) {
            logout(0,0);
        } else if (id == R.id.nav_delete_account) {
            deleteAccount();
        } else if (id == R.id.NewsDynamic) {
            startActivityFunc(new Intent(MainActivity.this, NewsDynamic.class), true);

        }

        // The drawer is closed after every item, including logout, which also finishes the
        // activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * With _i == 0 this is a full sign-out: the local lock data and saved credentials are wiped,
     * the user is signed out of Firebase and Facebook, and the Login screen opens. With _i == 1
     * the session is kept and the user is sent to SubscriptionExpiredActivity if not super admin
     * and recheck != 1, otherwise to LoginNotification_Activity. Any other non-zero _i only
     * removes the token. Every step runs only after the FCM token fetch succeeds.
     */
    private void logout(int _i, int recheck) {
        customProgressBar.ShowProgressBar(this,"pleaseWait");

        //1.) Delete FCM Token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get the current FCM registration token
                        String token = task.getResult();


                        //2.) delete this token

                        try {
                            customProgressBar.closeDialog(0);
                            // removeValue() is not awaited. The try/catch stops a failure in
                            // building the reference from blocking the navigation below.
                            DatabaseReference usrRef = FirebaseDatabase.getInstance().getReference().child("userMessagingToken").child(FirebaseAuth.getInstance().getUid()).child(token);
                            usrRef.removeValue();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        if (_i != 0) {


                            if (_i == 1) {

                                Intent intent = new Intent();
                                // Result code 30 is returned to the calling activity on both the
                                // redirect and full sign-out paths.
                                setResult(30, intent);

                                Intent mIntent;
                                if (!mUserAccountInfo.isSuperAdmin() && recheck!=1) {
                                    //Regular User Member
                                    mIntent = new Intent(MainActivity.this, SubscriptionExpiredActivity.class);
                                    mIntent.putExtra("handlesPayment", false);
                                } else {
                                    //SuperAdmin or Members
                                    mIntent = new Intent(MainActivity.this, LoginNotification_Activity.class);
                                    mIntent.putExtra("handlesPayment", true);
                                }

                                startActivityFunc(mIntent, true);
                                finish();
                            }


                        } else {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_delete_everything());
                            editor.putBoolean("keep_access", false);
                            // The email and password are reset to a single space while the other
                            // keys get an empty string, so readers must treat both as cleared.
                            editor.putString("login_email", " ");
                            editor.putString("login_password", " ");
                            editor.putString("superAdminUID", "");
                            editor.putBoolean("isAdmin", false);
                            editor.putString("rmbMe_password", "");
                            editor.commit();

                            // The topic name is the user's uid. user_uid is not cleared here.
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(user_uid);
                            FirebaseAuth.getInstance().signOut();
                            LoginManager.getInstance().logOut();
                            Intent intent = new Intent();
                            setResult(30, intent);
                            Intent mIntent = new Intent(MainActivity.this, Login.class);
                            startActivityFunc(mIntent, true);
                            finish();
                        }


                    }
                });

    }

    /**
     * Only the Yes button calls deleteAccountConfirm(); No just closes the dialog.
     */
    private void deleteAccount() {
        SweetAlertDialog sd = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        sd.setTitleText(getString(R.string.delete_account));
        sd.setContentText(getString(R.string.delete_account_msg));
        sd.setConfirmButton(getString(R.string.yes), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {

                deleteAccountConfirm();
                sd.dismissWithAnimation();
            }
        });
        sd.setCancelButton(getString(R.string.no), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sd.dismissWithAnimation();
            }
        });
        sd.show();
    }





}
