package com.drasaren.drasaren_commercial;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.drasaren.drasaren_commercial.helper.Helper_NFC;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static List<MyDashboardLocks> listDashboardLock = new ArrayList<>();
    public static UserAccountInfo mUserAccountInfo;

    public static String user_uid;

    public static GoogleApiClient mGoogleApiClient;
    public static Location mLastLocation;
    public static boolean location_permission_granted = false;
    public static int current_icon;
    public static Context context = null;
    public static boolean googleapi_connected = false, selected_lock_is_shared;

    public static NFCCommandIso14443A uploaderHandler;
    private static int currentLockCountNumber;
    public static ArrayList<String> myadminLockSerialNum, myadminLockModelNum, myadminLockName;
    public static long number_of_locks;

    private boolean add_lock_pressed;
    public static Boolean stopScanningForAddLock;

    FirebaseDatabase database;
    private PendingIntent mPendingIntent;
    public static NfcAdapter mNFCAdapter;
    public static boolean transmission_error;
    public SweetAlertDialog pDialog;

    public static boolean ready_2_pair, look_4_tags;
    public static Tag PICCTag;
    public static String PICCTag_UID;
    public static SweetAlertDialog look_for_nfc_tag;
    public static StartLoadFromFileTask loaddataTask;

    public static ArrayList<String> serial_list;

    private void deleteAccountConfirm(){
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_account_confirm);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        final EditText et_delete = (EditText)dialog.findViewById(R.id.et_delete);
        Button btn_confirm_delete = (Button)dialog.findViewById(R.id.btn_confirm_delete);
        Button btn_cancel_delete = (Button)dialog.findViewById(R.id.btn_cancel_delete);

        btn_confirm_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String confirm_auto = et_delete.getText().toString();

                if(confirm_auto.equals(getString(R.string.delete_caps))){
                    final SweetAlertDialog pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                    pDialog.setTitleText(getString(R.string.account_deletion_requested));
                    pDialog.setContentText(getString(R.string.delete_account_success_msg));
                    pDialog.show();
                    sendDeleteAccountRequest();
                    dialog.dismiss();
                }else{
                    final SweetAlertDialog pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText(getString(R.string.error));
                    pDialog.setContentText(getString(R.string.delete_account_error_msg));
                    pDialog.show();
                }
            }
        });

        btn_cancel_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void sendDeleteAccountRequest(){
        final String userEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        Call<ResponseBody> call = RetrofitClient.getInstance().getApi().sendEmail(
                "postmaster@mail.example",
                userEmail,
                "Account Deletion",
                "",
                "delete-account-request",
                "{\"test\":\"test\"}"
        );
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.code() == 200){
                    try {
                        JSONObject obj = new JSONObject(response.body().string());
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });


        //Send Delete Account request notification to support
        String emailBody = "Account Deletion Request from user \n" + "Email: " + FirebaseAuth.getInstance().getCurrentUser().getEmail() + " \nTimeStamp: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()) + " \nApps: " + "drasaRen Commercial";
        Call<ResponseBody> call2 = RetrofitClient.getInstance().getApi().sendEmail(
                "postmaster@mail.example",
                "support@vendor.example",
                "Account Deletion Request",
                emailBody,
                "",
                "{\"test\": \"test\"}"
        );
        call2.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.code() == 200){
                    try {
                        JSONObject obj = new JSONObject(response.body().string());
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

        //Send Delete Account request notification to the developer
        String emailBodyDev = "Account Deletion Request from user \n" + "Email: " + FirebaseAuth.getInstance().getCurrentUser().getEmail() + " \nTimeStamp: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()) + " \nApps: " + "drasaRen Commercial";
        Call<ResponseBody> call3 = RetrofitClient.getInstance().getApi().sendEmail(
                "postmaster@mail.example",
                "developer@partner.example",
                "Account Deletion Request",
                emailBodyDev,
                "",
                "{\"test\": \"test\"}"
        );
        call3.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.code() == 200){
                    try {
                        JSONObject obj = new JSONObject(response.body().string());
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });


        //Save request to firebase
        Map<String, Object> accountDeleteRequestMap = new HashMap<>();
        accountDeleteRequestMap.put("accountEmail", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        accountDeleteRequestMap.put("timeStamp", System.currentTimeMillis());
        accountDeleteRequestMap.put("lastLoggedInPlatform", "ANDROID");
        accountDeleteRequestMap.put("accountUID", FirebaseAuth.getInstance().getCurrentUser().getUid());
        FirebaseDatabase.getInstance().getReference("accountDeleteRequest").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(accountDeleteRequestMap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {// If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                location_permission_granted = true;
            } else {
                PermissionUtils.setShouldShowStatus(this, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }


    public void enableForegroundMode() {
        mNFCAdapter = NfcAdapter.getDefaultAdapter(this);

        if (mNFCAdapter != null) {
            IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            IntentFilter[] mFilters = new IntentFilter[]{tag,};
            mNFCAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, null);
        }
    }

    public void disableForegroundMode() {
        if (mNFCAdapter != null) {
            mNFCAdapter.disableForegroundDispatch(this);
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            PICCTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            PICCTag_UID = Helper_NFC.ConvertHexByteArrayToString(PICCTag.getId());

            if (look_4_tags) {
                int tag_counter = 0;boolean tag_found = false;String exist_tagname = "";
                if(look_for_nfc_tag != null) {
                    look_for_nfc_tag.dismissWithAnimation();
                }

                Cursor res = DatabaseVariable.db_tag.rawQuery(DatabaseVariable.tagdb_number_lock_exist(BLEService.selected_lock_name), null);
                while (res.moveToNext()) {
                    tag_counter++;
                    String[] tempstring = PICCTag_UID.split( " ");
                    String[] tempstring2 = res.getString(1).split(" ");
                    // match on the second and third bytes of the UID
                    if(tempstring[1].equals(tempstring2[1]) &&
                            tempstring[2].equals(tempstring2[2])) {
                        exist_tagname = res.getString(0);
                        tag_found = true;
                    }
                }
                if (tag_counter == 0)
                    tag_counter++;


                if (tag_found == true) {//if tag exist
                    final SweetAlertDialog oDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                    oDialog.setTitleText("");
                    oDialog.setContentText(exist_tagname + " " + getString(R.string.has_been_added));
                    oDialog.setConfirmText(context.getResources().getString(R.string.ok));
                    oDialog.show();
                } else {
                    int MAX_tags = 5;
                    if (BLEService.selected_lock_model.equals("GT2000") || BLEService.selected_lock_model.equals("GT3000"))
                        MAX_tags = 20;
                    else if (BLEService.selected_lock_model.equals("GT1000"))
                        MAX_tags = 5;
                    else if (BLEService.selected_lock_model.equals("GT2002") || BLEService.selected_lock_model.equals("GT2003"))
                        MAX_tags = 5;
                    else if (BLEService.selected_lock_model.equals("GT3100"))
                        MAX_tags = 5;

                    if (tag_counter < MAX_tags) {

                        // find the first unused "TagN" name
                        Cursor res1 = DatabaseVariable.db_tag.rawQuery(DatabaseVariable.tagdb_Query_name_exist("Tag" + String.valueOf(tag_counter), BLEService.selected_lock_name), null);
                        while (res1.moveToNext()) {
                            tag_counter++;
                            res1 = DatabaseVariable.db_tag.rawQuery(DatabaseVariable.tagdb_Query_name_exist("Tag" + String.valueOf(tag_counter), BLEService.selected_lock_name), null);
                        }

                        DatabaseVariable.db_tag.execSQL(DatabaseVariable.tagdb_insert_value("Tag" + String.valueOf(tag_counter), PICCTag_UID, BLEService.selected_lock_name));

                        final SweetAlertDialog oDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                        oDialog.setTitleText("");
                        oDialog.setContentText(exist_tagname + " " + getString(R.string.new_tag_is_added));
                        oDialog.setConfirmText(context.getResources().getString(R.string.ok));
                        oDialog.show();

                        List<String> tag_info = new ArrayList<>();
                        Cursor tag_data = DatabaseVariable.db_tag.rawQuery(DatabaseVariable.tagdb_Query_tag_name_in_lock(BLEService.selected_lock_name), null);
                        while (tag_data.moveToNext()) {
                            tag_info.add(tag_data.getString(0));
                        }

                        tag_data.close();

                        ListView listview_taglist = (ListView) findViewById(R.id.listview_taglist);

                    } else {
                        final SweetAlertDialog oDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                        oDialog.setTitleText("");
                        oDialog.setContentText(exist_tagname + " " + getString(R.string.max_tag_5));
                        oDialog.setConfirmText(context.getResources().getString(R.string.ok));
                        oDialog.show();
                    }
                }
                look_4_tags = false;
            } else {
                byte[] RequestForAuthentication = NFCCommandIso14443A.APDUsendSelectAppli(PICCTag);
                if ((RequestForAuthentication[0] == (byte) 0x90) && (RequestForAuthentication[1] == (byte) 0x00)) {
                    if(ready_2_pair) {
                        transmission_error = false; // first transmission is ok
                        uploaderHandler = new NFCCommandIso14443A();
                        loaddataTask = new StartLoadFromFileTask();
                        loaddataTask.execute();
                    }
                }
            }
        }
    }

    public boolean Verify_RX95_UID(String UID) {
        if (UID == null)
            return false;

        byte[] UID_Hex = Helper_NFC.ConvertStringToHexBytesArray(UID);
        if ((UID_Hex[0] != (byte) 0x02)) {
            return false;
        } else
            return true;
    }

    private String readText(NdefRecord record) throws UnsupportedEncodingException {
        byte[] payload = record.getPayload();
        // status byte: bit 7 selects the text encoding, the low bits give the language code length
        String textEncoding = ((payload[0] & 0x80) == 0) ? "UTF-8" : "UTF-16";
        int languageCodeLength = payload[0] & 0x33;
        return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
    }

    private void show_snackbar(String msg){
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), msg, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(Color.parseColor("#D0389AE0"));
        snackbar.setActionTextColor(Color.parseColor("#FFFFEE19"));
        snackbar.show();
    }

    public void btn_addlock(View view){
        serial_list.clear();
        for(int i=0; i<listDashboardLock.size(); i++){
            serial_list.add(listDashboardLock.get(i).getLockSerial());
        }

        current_icon = 20;
        add_lock_pressed = true;
        selected_lock_is_shared = false;
        BLEService.skip_verify_password_UI = false;
        stopScanningForAddLock = false;
        Cursor tempcursor = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.Query_lock_db, null);
        int lockCount = 1;
        while (tempcursor.moveToNext()) {
            lockCount++;
        }
        if (mUserAccountInfo.isSuperAdmin()){
            if(lockCount <= mUserAccountInfo.getMaxLocks()){
                Intent intent = new Intent(MainActivity.this, Activity_Add_Lock_test.class);
                startActivityFunc(intent, true);

            }
        }else{
            customProgressBar.ShowProgressBar(this, "pleaseWait");
            FirebaseDatabase.getInstance()
                    .getReference("userLocks")
                    .child(MainActivity.mUserAccountInfo.getSuperAdminUID())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            customProgressBar.closeDialog(0);
                            if (dataSnapshot.getChildrenCount() <= mUserAccountInfo.getMaxLocks()) {
                                Intent intent = new Intent(MainActivity.this, Activity_Add_Lock_test.class);
                                startActivityFunc(intent, true);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getResources().getString(R.string.setting))
                .setContentText(context.getResources().getString(R.string.this_device_does_not_support_NFC))
                .setConfirmText(context.getResources().getString(R.string.ok)).show();
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        googleapi_connected = false;
    }

    @Override
    public void onConnected(Bundle arg0) {
        googleapi_connected = true;
        if (isLocationPermissionEnabled())
            get_location();
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        mGoogleApiClient.connect();
    }

    public static void get_location() {
        if (googleapi_connected) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (mLastLocation != null) {
                    BLEService.selected_lock_address_latitude = (float) mLastLocation.getLatitude();
                    BLEService.selected_lock_address_longitude = (float) mLastLocation.getLongitude();
                }
            }
        }
    }

    public void btn_access_log(View view){
        if (Helper_Network.haveNetworkConnection(context)) {
            customProgressBar.ShowProgressBar(context, "pleaseWait");

            pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getString(R.string.processing));
            pDialog.setCancelable(true);
            myadminLockSerialNum.clear();
            myadminLockModelNum.clear();
            myadminLockName.clear();

            database = FirebaseDatabase.getInstance();
            database.getReference("MyAdminLocks").child(user_uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    number_of_locks = dataSnapshot.getChildrenCount();
                    if (number_of_locks == 0) {
                        Toasty.normal(context, R.string.no_locks_on_firebase, getResources().getDrawable(R.drawable.ic_announcement_black_24dp)).show();
                        closeDialogAfterFetchingLocks();
                    } else {
                        currentLockCountNumber=0;
                        for (DataSnapshot MyAdmin : dataSnapshot.getChildren()) {
                            database.getReference("MyAdminLocks").child(user_uid).child(MyAdmin.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    String myadmin_LockSerial="";
                                    String MLlockModel = "";
                                    String MLlockName="";
                                    for (DataSnapshot lockdata : dataSnapshot.getChildren()) {
                                        if (lockdata.getKey().equals("ip45SerialNumber")) {
                                            myadmin_LockSerial = lockdata.getValue().toString();
                                        }
                                        else if(lockdata.getKey().equals("lockModel")){
                                            MLlockModel = lockdata.getValue().toString();
                                        }
                                        else if(lockdata.getKey().equals("lockAlias")){
                                            MLlockName = lockdata.getValue().toString();
                                        }
                                    }
                                        myadminLockSerialNum.add(currentLockCountNumber, myadmin_LockSerial);
                                        myadminLockModelNum.add(currentLockCountNumber, MLlockModel);
                                        myadminLockName.add(currentLockCountNumber,MLlockName);
                                        currentLockCountNumber++;
                                    if (number_of_locks==currentLockCountNumber) {
                                        transfer_data();
                                        customProgressBar.closeDialog(10);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        } else {
            final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
            dialog.setTitleText(getString(R.string.pls_note));
            dialog.setContentText(getString(R.string.you_are_not_connected_access_lock));
            dialog.show();
        }
    }

}
