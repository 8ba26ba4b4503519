/*
 * Signs a user in with Firebase email and password, then routes them by the state of their group
 * account. After sign-in the work runs as a chain of single-value database reads. checkSuperAdmin
 * looks for a group owned by the user, and checkUser otherwise scans every group's members by
 * email. openMainPageAdmin then stores the role, and members whose owner has authentication mode
 * on must pass a per-device check (getDeviceInfo, then checkDeviceChangeRequest) before
 * proceedToDashboard records the device and opens MainActivity. Each step leaves its result in
 * shared fields such as account_SuperAdminUID, payment, isAdmin, userFound and the static email
 * and login_uid, which later steps read, so the steps must run in this order.
 */
package com.drasaren.drasaren_commercial;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.drasaren.drasaren_commercial.helper.Helper_DeviceInfo;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends AppCompatActivity {

    private FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
    EditText login_email, login_password;
    boolean superAdminFound = false;
    long SuperAdmin_currentCount = 0;
    CheckBox CB_rmbMe;
    /**
     * payment mirrors the group's payment/isPaymentValid flag, and userFound is set only by
     * checkUser when a member email matches; notificationActivity reads userFound to pick its
     * target screen.
     */
    boolean payment = false, Admin = false, userFound = false;
    long Total_superAdmin, Total_member, Total_user = 0, user_currentCount = 0;
    boolean isAdmin = false;
    long member_count = 0;
    String check_parent = "";
    /**
     * UID of the group owner whose groupAccounts node applies to this user. It is the user's own
     * UID for an owner, or the matching group's key for a member, and it keys every later path:
     * superAdminSettings, deviceChangeRequest, individualNotifications and the owner's email
     * lookup.
     */
    private String account_SuperAdminUID = "";
    private SweetAlertDialog swDialog;
    public Dialog custom_Dialog;
    private FirebaseAuth mAuth;
    /**
     * Static, so the values outlive this activity instance. email is trimmed in get_value_firebase
     * and is what checkUser compares with each memberEmail and what the device records store.
     */
    private static String email, password;
    private SweetAlertDialog errorDialog;
    Switch s;
    /**
     * True only when the launching intent carries fromTrial=true; it turns on the automatic login
     * in onCreate and changes what Back does.
     */
    boolean from_trial;
    JSONObject json;
    private SweetAlertDialog pls_waitDialog;

    /**
     * Identity of this device, filled once in onCreate. It is compared with the stored login and
     * change-request records and written into new ones.
     */
    String currentDeviceUID = "";
    String currentDevice_OS_version = "";
    String currentDeviceModelName = "";

    /**
     * UID of the signed-in Firebase user, set after a successful sign-in. It is the key under
     * userLoginDetails and deviceChangeRequest, so every step after sign-in depends on it being
     * set.
     */
    private static String login_uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_test_page);

        // Full screen and a hidden soft keyboard on entry, so the prefilled form shows without the
        // keyboard covering it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().setTitle(R.string.login);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mAuth = FirebaseAuth.getInstance();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        LinearLayout login_defocus_editbox=(LinearLayout)findViewById(R.id.LinearLayout_login_defocus_editbox);
        // Tapping the background takes focus away from the text boxes. The ACTION_UP event is
        // consumed after hiding the keyboard; other actions return false so they pass through.
        login_defocus_editbox.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideKeyboard(v);
                    return true;
                }
                return false;
            }
        });

        login_email = findViewById(R.id.editText_login_email);
        login_password = findViewById(R.id.editText_login_password);

        // Prefills the form with the credentials that get_value_firebase saved on the last
        // attempt, whether or not that attempt succeeded.
        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        login_email.setText(prfs.getString("rmbMe_email", ""));
        login_password.setText(prfs.getString("rmbMe_password", ""));

        pls_waitDialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);

        // Device identity is read once here and reused by getDeviceInfo, checkDeviceChangeRequest,
        // sendRequest and proceedToDashboard.
        currentDeviceUID = Helper_DeviceInfo.getDeviceUID(this);

        currentDevice_OS_version = String.valueOf(Helper_DeviceInfo.getDeviceOS_API_LEVEL());
        currentDeviceModelName = Helper_DeviceInfo.getDeviceModelName();

        // getExtras() returns null when the intent has no extras, so the exception is swallowed
        // and from_trial keeps its default of false.
        try {
            from_trial = getIntent().getExtras().getBoolean("fromTrial");
        } catch (Exception e){}
        // In trial mode an overlay covers the form and the login starts at once with the prefilled
        // credentials. The null view reaches hideKeyboard, whose catch absorbs the failure of
        // v.getWindowToken().
        if(from_trial){
            findViewById(R.id.ll_overlay).setVisibility(View.VISIBLE);
            getSupportActionBar().hide();

            btn_login(null);
        }

        // From the trial flow, Back relaunches Login without the fromTrial extra and closes this
        // instance, giving a normal login screen; otherwise it simply closes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                if(from_trial){
                    Intent intent = new Intent(Login.this, Login.class);
                    startActivity(intent);
                    finish();
                }
                else
                    finish();
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Clears the stored "username" on every return to this screen. A successful sign-in writes
        // it again from the Firebase display name.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        SharedPreferences editPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = editPref.edit();

        editor.putString("username", "");
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    public void btn_forgotpassword(View view){
        Intent i = new Intent(this, ForgotPassword.class);
        startActivity(i);
    }

    public void btn_CreateAccount(View v){
        Intent i = new Intent(this, Signup.class);
        startActivity(i);

    }

    public void btn_login(View v){

        // Closes any progress dialog left from an earlier attempt before making a new one, so two
        // never stack. The new dialog is configured here but not shown in this method.
        if(pls_waitDialog!= null && pls_waitDialog.isShowing()){
            pls_waitDialog.dismiss();
        }
        pls_waitDialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
        pls_waitDialog.getProgressHelper().setBarColor(Color.parseColor("#FFA617"));

        pls_waitDialog.setTitleText(getString(R.string.login));
        pls_waitDialog.setContentText(getString(R.string.please_wait));


        // The offline case is checked first, so empty fields are not flagged while there is no
        // network; a toast and a blocking error dialog are shown instead.
        if (Helper_Network.haveNetworkConnection(this) == false){


            Toasty.custom(this,
                    getResources().getString(R.string.you_are_not_connected_access_lock),
                    getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp),
                    getResources().getColor(R.color.white),
                    getResources().getColor(R.color.drasaren_background), 1,true,true).show();

            showErrorDialog();

        }else if (!(login_email.getText().toString().equals(""))) {
            // The email is checked before the password, so only one field error shows at a time.
            // An email of only spaces passes this check and is trimmed to empty in
            // get_value_firebase.
            if (!(login_password.getText().toString().equals(""))) {
                // Sign-in runs asynchronously, so the progress indicator is shown right after the
                // request starts. Later steps close it with closeDialog(0).
                get_value_firebase(v);
                customProgressBar.ShowProgressBar(this, "login");

            } else {
                login_password.setError(getString(R.string.please_enter_password));
            }

        } else {
            login_email.setError(getString(R.string.please_enter_your_email));
        }
    }

    private void showErrorDialog(){
        // Not cancelable, so the only way out is OK, which starts a fresh Login screen.
        SweetAlertDialog errorDialog = new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE);

        errorDialog.setTitleText(getString(R.string.error));
        errorDialog.setContentText(getString(R.string.something_went_wrong));
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setConfirmButton(getString(R.string.ok), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                Intent intent = new Intent(Login.this, Login.class);
                startActivity(intent);
            }
        });
        errorDialog.show();
    }


    public void btn_skip(View v){
        Intent i = new Intent(this, MainActivity.class);
        // Request code 3 is matched in onActivityResult. When MainActivity returns RESULT_OK, this
        // login screen is closed as well.
        startActivityForResult(i,3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK)
                    finish();
        }
    }

    private void get_value_firebase(View v){
        // Credentials are saved to the "remember me" preferences before the network call, so the
        // next visit prefills them even if sign-in fails. commit() writes them synchronously, and
        // the success handler reads rmbMe_email back.
        hideKeyboard(v);
        password = login_password.getText().toString();
        email = login_email.getText().toString();
        email = email.trim();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

        editor.putString("rmbMe_email", email);
        editor.putString("rmbMe_password", password);
        editor.commit();

        if (Helper_Network.haveNetworkConnection(this) == true) {
            // The listener is tied to this activity, so the Tasks API detaches it when the
            // activity stops. The callback then runs on the main thread and can touch views.
            mAuth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (swDialog != null) {
                                if (swDialog.isShowing()) {
                                    swDialog.dismissWithAnimation();
                                }
                            }
                            if (task.isSuccessful()) {
                                // The local final email declared below shadows the static field
                                // for the rest of this callback. It holds the trimmed address
                                // saved by commit() just before sign-in.
                                FirebaseUser currentUser = mAuth.getCurrentUser();



                                //shared preferences of previous user
                                String string_user_uid = currentUser.getUid();
                                final SharedPreferences pref1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                // Name and company come from preferences left by an earlier
                                // session on this device. If none were saved, the defaults are
                                // empty strings.
                                final String firstname = pref1.getString("rmbMe_firstname", "");
                                final String companyName = pref1.getString("rmbMe_companyname", "");
                                final String email = pref1.getString("rmbMe_email","");

                                final DatabaseReference pathRegisteredUsersOnPlatform = mDatabase.getReference("registeredUsersOnPlatform");
                                //check if new user id is registered on industrial user
                                pathRegisteredUsersOnPlatform.child(currentUser.getUid()).setValue(currentUser.getEmail());

                                // If the user has no registeredIndustrialUsersOnPlatform record
                                // yet, one is created with zero counters and a starting credit of
                                // 200. Existing records are left as they are.
                                mDatabase.getReference("registeredIndustrialUsersOnPlatform").child(currentUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if(!dataSnapshot.exists()){
                                                pathRegisteredUsersOnPlatform.child(string_user_uid).setValue(email);
                                                // Integer division drops the milliseconds before the
                                                // cast, so the value is whole seconds: 12,345 ms
                                                // gives 12.0.
                                                Double seconds = (double) (System.currentTimeMillis()/1000);

                                                Map<String, Object> registeredIndustrialUsersOnPlatform = new HashMap<>();
                                                registeredIndustrialUsersOnPlatform.put("company", companyName);
                                                registeredIndustrialUsersOnPlatform.put("email", email.toLowerCase());
                                                registeredIndustrialUsersOnPlatform.put("lastLoggedInPlatform", "ANDROID-Commercial");
                                                registeredIndustrialUsersOnPlatform.put("lastSeenLocation", "");
                                                registeredIndustrialUsersOnPlatform.put("name", firstname);
                                                registeredIndustrialUsersOnPlatform.put("numberOfLocksInAccount", 0);
                                                registeredIndustrialUsersOnPlatform.put("numberOfTotalLockUnlocks", 0);
                                                registeredIndustrialUsersOnPlatform.put("numberOfUsersSharedTo", 0);
                                                registeredIndustrialUsersOnPlatform.put("registeredOn", seconds);
                                                registeredIndustrialUsersOnPlatform.put("shareCreditsRemaining", 200);
                                                registeredIndustrialUsersOnPlatform.put("uid", string_user_uid);
                                                mDatabase.getReference("registeredIndustrialUsersOnPlatform").child(string_user_uid).setValue(registeredIndustrialUsersOnPlatform);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                    }
                                });

                                if (swDialog != null) {
                                    if (swDialog.isShowing()) {
                                        swDialog.dismissWithAnimation();
                                    }
                                }

                                // Stores the user's identity and display name for other screens,
                                // and copies the UID into the static login_uid that every later
                                // step reads.
                                if (currentUser != null) {

                                    SharedPreferences.Editor editor = pref1.edit();
                                    editor.putString("userID", currentUser.getUid());
                                    editor.putString("rmbMe_email", currentUser.getEmail());
                                    editor.putString("rmbMe_password", password);
                                    editor.putString("username", currentUser.getDisplayName());
                                    editor.commit();

                                    login_uid = currentUser.getUid();
                                    final FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();

                                }
                                // Starts the role lookup. Everything after sign-in continues from
                                // this call through chained database callbacks.
                                checkSuperAdmin(login_uid);
                            } else {
                                // Sign-in failed: the progress indicator is closed and a
                                // dismissible message is shown. In trial mode, dismissing it goes
                                // through the Back handler, which reopens a normal login screen.
                                customProgressBar.closeDialog(0);

                                new SweetAlertDialog(Login.this)
                                        .setTitleText(getString(R.string.login))
                                        .setContentText(getString(R.string.login_failed))
                                        .setConfirmText(getString(R.string.dismiss))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                if(from_trial)
                                                    getOnBackPressedDispatcher().onBackPressed();
                                            }
                                        })
                                        .show();


                            }
                        }
                    });

        }
    }


    /**
     * A groupAccounts node keyed by the user's own UID marks the user as a group owner.
     * account_SuperAdminUID is set to that UID before the read, so later steps treat the user as
     * their own owner.
     */
    public void checkSuperAdmin(String log_uid) {

        DatabaseReference reference = mDatabase.getReference("groupAccounts").child(log_uid);
        account_SuperAdminUID = log_uid;
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Boolean.valueOf gives true only for the text "true" in any letter case; any
                    // other stored value counts as unpaid.
                    if (Boolean.valueOf(dataSnapshot.child("payment").child("isPaymentValid").getValue().toString())) {
                        payment = true;
                        superAdminFound = true;
                        isAdmin = true;
                        // Owner with a valid payment: openMainPageAdmin sees payment true and
                        // login_uid as the owner UID, so it goes straight to the dashboard.
                        openMainPageAdmin();

                    } else {
                        superAdminFound = true;
                        isAdmin = true;
                        payment = false;
                        paymentUnSuccessful(true);
                    }
                } else {
                    // No group is owned by this UID, so the user is looked for as a member of
                    // someone else's group.
                    checkUser();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                customProgressBar.closeDialog(0);
                Toast.makeText(Login.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * State from any earlier pass is reset first so a previous match cannot leak into this one.
     * Reads the whole groupAccounts tree in one single-value event.
     */
    public void checkUser() {

        Total_superAdmin = 0;
        Total_member = 0;
        member_count = 0;
        user_currentCount = 0;
        userFound = false;
        isAdmin = false;

        mDatabase.getReference("groupAccounts").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                if (dataSnapshot.exists()) {
                    // Walks every member of every group and compares memberEmail with the static
                    // email using exact, case-sensitive equals. The loop does not stop on a match,
                    // so each matching member runs its own branch.
                    for (DataSnapshot data : dataSnapshot.getChildren()) {

                        if (data.hasChild("members")) {
                            for (DataSnapshot member : data.child("members").getChildren()) {
                                if (member.exists()) {
                                    String mem_email = member.child("memberEmail").getValue().toString();

                                    if (email != null)
                                        if (mem_email.equals(email)) {
                                            userFound = true;
                                            account_SuperAdminUID = data.getKey();
                                            // A match makes the matching group's key the owner
                                            // UID. isAdmin is parsed the same way as the payment
                                            // flag, so only "true" in any case gives true.
                                            isAdmin = Boolean.valueOf(member.child("isAdmin").getValue().toString());

                                            // The group-wide payment flag is copied into the
                                            // UserAccountInfo singleton together with the owner
                                            // UID. A valid payment leads to openMainPageAdmin, and
                                            // an invalid one to the payment screen.
                                            if (data.child("payment").child("isPaymentValid").exists()) {

                                                payment = Boolean.valueOf(data.child("payment").child("isPaymentValid").getValue().toString());

                                                UserAccountInfo instance = UserAccountInfo.getInstance();
                                                instance.setPaymentValid(payment);
                                                instance.setSuperAdminUID(account_SuperAdminUID);

                                                if (payment == true)
                                                    openMainPageAdmin();
                                                else
                                                    paymentUnSuccessful(false);

                                            } else
                                                notificationActivity();
                                        }
                                }
                            }
                        }
                    }
                }
                // With no match anywhere, or no groups at all, the user is sent to
                // notificationActivity, where userFound false selects LoginNotification_Activity.
                if (!userFound) {
                    notificationActivity();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                customProgressBar.closeDialog(0);
                Toast.makeText(Login.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Saves the role for later screens and decides whether a device check is needed. Only the
     * owner skips it; members go through checkAuthenticationMode first.
     */
    public void openMainPageAdmin() {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

        if (payment == true) {
            editor.putBoolean("keep_access", true);
            editor.putString("superAdminUID", account_SuperAdminUID);
            editor.putString("userID", login_uid);
            editor.putBoolean("isAdmin", isAdmin);

            // This compares references. On the checkSuperAdmin path, account_SuperAdminUID was
            // assigned the very object later stored in login_uid, so the owner branch is taken
            // there.
            if (login_uid == account_SuperAdminUID) {
                editor.putString("ACCOUNT_TYPE", "SUPER_ADMIN");
                editor.putBoolean("keep_access", true);

            } else{
                editor.putString("ACCOUNT_TYPE", "MEMBER");
                // A member starts with keep_access false. proceedToDashboard sets it to true once
                // any device check has passed, so a member rejected by that check is left with
                // false.
                editor.putBoolean("keep_access", false);
            }
            editor.commit();

            if (login_uid != account_SuperAdminUID) {
                checkAuthenticationMode();
            }
            else {
                customProgressBar.closeDialog(0);
                proceedToDashboard();
            }

        } else {
            // Without a valid payment, preferences are left untouched and the user is sent to
            // notificationActivity.
            notificationActivity();
        }

    }

    /**
     * Reads the owner's superAdminSettings. Only an isAuthenticationMode value of "true" sends the
     * member into the device check. A missing node, a missing key or any other value goes straight
     * to the dashboard.
     */
    private void checkAuthenticationMode() {
        mDatabase.getReference("groupAccounts").child(account_SuperAdminUID).child("superAdminSettings").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    HashMap<String, Object> settingsData = (HashMap<String, Object>) dataSnapshot.getValue();
                    boolean isAuthenticationMode = false;
                    if (settingsData.containsKey("isAuthenticationMode"))
                        isAuthenticationMode = Boolean.valueOf(settingsData.get("isAuthenticationMode").toString());

                    if (isAuthenticationMode) {
                        getDeviceInfo();
                    } else {
                        proceedToDashboard();
                    }
                } else {
                    proceedToDashboard();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                customProgressBar.closeDialog(0);
            }
        });
    }

    /**
     * Compares the device last recorded for this user under MobileAppLogins with the current
     * device. Only deviceUID decides the branch, and a record with no deviceUID is treated as
     * "N.A" so it fails the match.
     */
    private void getDeviceInfo() {

        mDatabase.getReference("userLoginDetails").child("MobileAppLogins").child(login_uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    String OS_version = null, deviceModel = null, deviceUID = null, status = null, requestToken = null;
                    HashMap<String, Object> data = (HashMap<String, Object>) dataSnapshot.getValue();
                    if (data.containsKey("OS_version"))
                        OS_version = data.get("OS_version").toString();
                    if (data.containsKey("deviceModel"))
                        deviceModel = data.get("deviceModel").toString();
                    if (data.containsKey("deviceUID"))
                        deviceUID = data.get("deviceUID").toString();
                    else
                        deviceUID = "N.A";
                    if (data.containsKey("requestToken"))
                        requestToken = data.get("requestToken").toString();
                    if (data.containsKey("status"))
                        status = data.get("status").toString();
                    // A different or missing recorded device leads to the change-request check.
                    // The same device goes straight to the dashboard, where proceedToDashboard
                    // rewrites the record.
                    if (!deviceUID.equals(currentDeviceUID)) {
                        checkDeviceChangeRequest();
                    }else{
                        proceedToDashboard();
                    }

                }else{
                    checkDeviceChangeRequest();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                customProgressBar.closeDialog(0);
            }
        });
    }

    /**
     * Looks up this user's pending device-change request under the owner's UID. sendRequest writes
     * it and the owner approves or denies it elsewhere; its status decides whether login proceeds.
     */
    public void checkDeviceChangeRequest() {
        mDatabase.getReference("deviceChangeRequest").child(account_SuperAdminUID).child(login_uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The defaults cover missing keys: a single space never equals a device UID,
                    // and an empty status matches none of the three branches below, so no further
                    // call is made.
                    String deviceUID = " ", status = "";
                    Double timeStamp = 0.0;
                    HashMap<String, Object> data = (HashMap<String, Object>) dataSnapshot.getValue();

                    if (data.containsKey("deviceUID"))
                        deviceUID = data.get("deviceUID").toString();

                    if (data.containsKey("status"))
                        status = data.get("status").toString();

                    if (data.containsKey("timeStamp"))
                        timeStamp = Double.valueOf(data.get("timeStamp").toString());

                    if (deviceUID.equals(currentDeviceUID)) {
                        if (status.equals("APPROVED")) {
                            proceedToDashboard();
                        } else if (status.equals("PENDING")) {
                            String msgStatus = "";
                            // Multiplying by 1000 and then converting milliseconds to seconds
                            // divides by 1000 again, so the value equals
                            // System.currentTimeMillis(): 5,000 ms gives 5,000,000, then 5,000.
                            double CurrentTimeStamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() * 1000);
                            // The threshold is 8,640,000. sendRequest stores timeStamp with the
                            // same expression, so the difference is in milliseconds: stored
                            // 1,000,000 and now 9,700,000 give 8,700,000, which is over the limit
                            // and yields "TIMED OUT".
                            if (CurrentTimeStamp - timeStamp > 86400 * 100)
                                msgStatus = "TIMED OUT";
                            else
                                msgStatus = status;
                            showPopUp(msgStatus);
                        } else if (status.equals("DENIED")) {
                            showPopUp(status);
                        }
                    } else {
                        // A request exists for another device, or none exists, so the user is
                        // asked to send a new one for this device.
                        sendRequest();
                    }
                } else {
                    sendRequest();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                customProgressBar.closeDialog(0);
                Toast.makeText(Login.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Maps a request status to a dialog. DENIED and TIMED OUT offer to resend through sendRequest,
     * while PENDING only informs. Any other status shows a plain dialog with empty title and
     * message.
     */
    public void showPopUp(String status) {
        customProgressBar.closeDialog(0);
        String title = "";
        String message = "";

        // A default dialog is created first so that the title, message and show() calls below
        // always have an object, whatever the status.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        if (status.equals("DENIED")) {
            title = getResources().getString(R.string.approval_denied);
            message = getResources().getString(R.string.approval_denied_mgs);

            sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setConfirmText(getResources().getString(R.string.yes));
            sweetAlertDialog.setCancelText(getResources().getString(R.string.no));
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sendRequest();
                    sDialog.dismiss();
                }
            });
            sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                }
            });
        } else if (status.equals("PENDING")) {
            title = getResources().getString(R.string.approval_pending);
            message = getResources().getString(R.string.approval_pending_msg);

            sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
            sweetAlertDialog.setConfirmText("okay");
        } else if (status.equals("TIMED OUT")) {
            title = getResources().getString(R.string.request_time_out);
            message = getResources().getString(R.string.approval_request_time_out_msg);

            sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setConfirmText(getResources().getString(R.string.yes));
            sweetAlertDialog.setCancelText(getResources().getString(R.string.no));
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sendRequest();
                    sDialog.dismiss();
                }
            });
            sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                }
            });
        }
        sweetAlertDialog.setTitle(title);
        sweetAlertDialog.setContentText(message);

        sweetAlertDialog.show();
    }

    /**
     * Asks before sending. On yes, the request record is written first, then the owner's
     * notification, then the email, each step starting in the previous step's completion callback.
     */
    public void sendRequest() {
        customProgressBar.closeDialog(0);

        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        sweetAlertDialog.setTitleText(getResources().getString(R.string.new_login_request));
        sweetAlertDialog.setContentText(getResources().getString(R.string.new_login_request_msg));
        sweetAlertDialog.setConfirmText(getResources().getString(R.string.yes));
        sweetAlertDialog.setCancelText(getResources().getString(R.string.no));
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {

                // Same millisecond-valued expression as in checkDeviceChangeRequest, so the
                // timeout test there compares like with like.
                double CurrentTimeStamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() * 1000);
                // setValue replaces any earlier request at this path, so each user has at most one
                // request per owner, and its status starts as PENDING.
                DatabaseReference reference = mDatabase.getReference("deviceChangeRequest").child(account_SuperAdminUID).child(login_uid);
                Map<String, Object> map = new HashMap<>();
                map.put("deviceModel", currentDeviceModelName);
                map.put("deviceUID", currentDeviceUID);
                map.put("deviceOS_version", currentDevice_OS_version);
                map.put("status", "PENDING");
                map.put("userEmail", email);
                map.put("timeStamp", CurrentTimeStamp);

                reference.setValue(map, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {

                        // push() makes a unique, time-ordered child key. That key is also stored
                        // inside the record as snapKey, so the notification carries its own path.
                        DatabaseReference path = mDatabase.getReference("individualNotifications").child(account_SuperAdminUID);
                        String snapKey2 = path.push().getKey();
                        DatabaseReference headUsers = path.child(snapKey2);
                        Map<String, Object> mapName = new HashMap<>();

                        mapName.put("notificationType", 2);
                        mapName.put("description", getResources().getString(R.string.changing_to_new_device) + " " + currentDeviceModelName);
                        mapName.put("senderUID", login_uid);
                        mapName.put("deviceUID", currentDeviceUID);
                        mapName.put("deviceModel", currentDeviceModelName);
                        mapName.put("senderEmail", email);
                        mapName.put("isRead", false);
                        mapName.put("status", "PENDING");
                        mapName.put("snapKey", snapKey2);
                        mapName.put("timeStamp", CurrentTimeStamp);

                        headUsers.setValue(mapName, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Login.this, SweetAlertDialog.SUCCESS_TYPE);
                                sweetAlertDialog.setContentText(getResources().getString(R.string.new_login_sent_msg));
                                sweetAlertDialog.show();

                                // The success dialog appears once the notification write
                                // completes. Then the owner's email address is looked up and the
                                // email is sent.
                                findSuperAdminEmail(CurrentTimeStamp, currentDeviceModelName);
                            }
                        });
                    }
                });
                sDialog.dismiss();
            }
        });

        sweetAlertDialog.show();
    }

    private void findSuperAdminEmail(Double timeStamp, String loginDevice) {
        // Querying by key with equalTo can return at most one child, because keys are unique. Its
        // value is the email stored at sign-in under registeredUsersOnPlatform.
        mDatabase.getReference().child("registeredUsersOnPlatform").orderByKey().equalTo(account_SuperAdminUID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        String superAdminEmail = data.getValue().toString();
                        sendEmailToSuperAdmin(email, superAdminEmail, loginDevice, timeStamp);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    private void sendEmailToSuperAdmin(String userEmail, String superAdminEmail, String deviceDetails, double timeStamp) {
        // Timestamp treats its argument as milliseconds. The value passed in is numerically the
        // current epoch milliseconds, so the formatted date and time describe when the request was
        // sent.
        Timestamp stamp = new Timestamp((long) timeStamp);
        //convert timestamp to normal date time format
        SimpleDateFormat sd = new SimpleDateFormat("MMM dd, yyyy");
        // Both formatters use the device's default locale and time zone, so the time in the email
        // is local to the requesting device.
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        String loginTime = timeFormat.format(stamp.getTime());
        String loginDate = sd.format(stamp.getTime());


        final String FROM = "The Support Team <noreply@sender.example>";
        final String SUBJECT = getResources().getString(R.string.new_login_request);
        final String TEXT = "";
        final String TEMPLATE = getResources().getString(R.string.email_template_new_device_login_request);

        // The template data is built by hand, and each value is escaped with JSONObject.quote so
        // quotes in an email or model name keep the JSON valid: A"1 becomes "A\"1".
        final String TEMPLATEDATA = "{\"userEmail\":" + JSONObject.quote(userEmail) + ", \"loginDate\":" + JSONObject.quote(loginDate) + ", \"loginTime\":" + JSONObject.quote(loginTime) + ", \"loginDeviceDetails\":" + JSONObject.quote(deviceDetails) + "}";

        Call<ResponseBody> call = RetrofitClient
                .getInstance()
                .getApi()
                .sendEmail(FROM, superAdminEmail, SUBJECT, TEXT, TEMPLATE, TEMPLATEDATA);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a 200 response has its body read and parsed; any other status code is
                // ignored. A transport failure shows the error text in a toast.
                if (response.code() == 200) {
                    try {
                        String s = response.body().string();
                        JSONObject obj = new JSONObject(s);
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(Login.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Records the current device as this user's ACTIVE login, the same record getDeviceInfo
     * compares against next time. So a successful login, including one after an approved request,
     * registers this device.
     */
    public void proceedToDashboard() {
        customProgressBar.closeDialog(0);

        // Same millisecond-valued expression as the change-request timestamps.
        double CurrentTimeStamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() * 1000);

        DatabaseReference reference = mDatabase.getReference("userLoginDetails").child("MobileAppLogins").child(login_uid);
        Map<String, Object> map = new HashMap<>();
        map.put("deviceModel", currentDeviceModelName);
        map.put("deviceUID", currentDeviceUID);
        map.put("deviceOS_version", currentDevice_OS_version);
        map.put("status", "ACTIVE");
        map.put("userEmail", email);
        map.put("timeStamp", CurrentTimeStamp);

        reference.setValue(map, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                // Navigation happens only after the device record is saved. If the write fails,
                // the user stays here with a toast and keep_access is left as it was.
                if (error == null) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    if (login_uid.equals(account_SuperAdminUID)) {
                        editor.putString("ACCOUNT_TYPE", "SUPER_ADMIN");
                    }
                    // Grants keep_access to owners and to members who passed the device check,
                    // replacing the false written for members in openMainPageAdmin.
                    editor.putBoolean("keep_access", true);
                    editor.commit();

                    // Each login adds a history entry under a push key, so entries never overwrite
                    // each other. This write is not awaited before leaving the screen.
                    DatabaseReference refLoginHistory = mDatabase.getReference("userLoginDetails").child("userLoginHistory").child(login_uid).push();
                    Map<String, Object> mapLoginHistory = new HashMap<>();
                    mapLoginHistory.put("deviceModel", currentDeviceModelName);
                    mapLoginHistory.put("deviceUID", currentDeviceUID);
                    mapLoginHistory.put("deviceOS_version", currentDevice_OS_version);
                    mapLoginHistory.put("userEmail", email);
                    mapLoginHistory.put("timeStamp", CurrentTimeStamp);
                    refLoginHistory.setValue(mapLoginHistory);


                    Intent intent = new Intent(Login.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(Login.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Closes the progress indicator and hands routing to notificationActivity, which decides the
     * screen from userFound and account_SuperAdminUID.
     */
    public void paymentUnSuccessful(boolean isAdmin) {
        customProgressBar.closeDialog(0);
        notificationActivity();
    }

    /**
     * Picks the screen for users who cannot go to the dashboard. A member found in another user's
     * group goes to SubscriptionExpiredActivity with handlesPayment false. Owners and users not
     * found go to LoginNotification_Activity with handlesPayment true.
     */
    public void notificationActivity() {
        customProgressBar.closeDialog(0);
        Intent next = new Intent(this, LoginNotification_Activity.class);

        String userUID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Uses equals, so UIDs are compared by value. An owner with an unpaid group never has
        // userFound set, because only checkUser sets it, and so gets LoginNotification_Activity.
        if(!userUID.equals(account_SuperAdminUID) && userFound){
            next = new Intent(this, SubscriptionExpiredActivity.class);
            next.putExtra("handlesPayment", false);
        }
        else
            next.putExtra("handlesPayment", true);

        startActivity(next);
    }

    /**
     * The catch matters: on the trial auto-login path v is null, and the exception from
     * v.getWindowToken() is logged instead of stopping the login.
     */
    public void hideKeyboard(View v) {
        try {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the value at path_tempDB to from, and deletes the source only after the copy
     * succeeds, so a failed write leaves the original data in place.
     */
    private void movefromTempDB(final DatabaseReference path_tempDB, final DatabaseReference from) {
        path_tempDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                from.setValue(dataSnapshot.getValue(), new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                        if (error == null) {
                            path_tempDB.setValue(null);
                        }
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    public void userNotFound() {
    }

}
