package com.drasaren.drasaren_commercial;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The public static fields are shared state read and written by other screens and by BLEService,
 * not per-instance data. Treat them as the current lock selection.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static Context context;
    public static NfcAdapter mNFCAdapter;
    public static boolean scanning_new_lock,
            allow_lock_access,
            selected_lock_is_shared, selected_isOfflineLock,
            isSomeUserLocksExpired;
    public static String user_uid, selected_shareAccessToken,
            selected_share_lock_sharedByEmail,
            selected_lock_sharedByMode, selected_lock_ownedBy_uid,
            selected_lock_uid;
    public static int clickFlag, current_icon;
    public static long currentTimeStampGPS;
    /**
     * These are boxed and unboxed in lock_access, so both must be non-null once access is allowed.
     * They are compared against currentTimeStampGPS, so they are in Unix seconds.
     */
    public static Double selected_Start_Date, selected_End_Date;
    public static FragmentManager fragmentManager;


    public static LocationListener locationListener = null;


    TextView tv_cancel, tv_turnOn;

    Dialog locationDialog;
    /**
     * Never reset, so the null-location dialog appears at most once per activity instance.
     */
    private boolean isLocationNullDialogShown = false;
    FirebaseDatabase database;

    RecycleAdapter multiApprovalAdapter;

    public SweetAlertDialog waitForGpsTimeDialog;

    /**
     * Static, so the list outlives the activity; lock_access looks up the selected lock's position
     * in it.
     */
    private static List<MyDashboardLocks> listDashboardLockDisplay = new ArrayList<MyDashboardLocks>();



    /**
     * Decides allow_lock_access for a lock reached through a lock group. The owner's userLocks
     * must hold an entry whose ip45SerialNumber matches the selected lock, and the sharer's
     * lockGroupManagement record must allow access. Every answered path ends in lock_access.
     */
    private void checkPermissionForLockGroup(){
        if (Helper_Network.haveNetworkConnection(this)) {
            customProgressBar.ShowProgressBar(context, "permission");
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            Query myQuery = mDatabase.child("userLocks").child(selected_lock_ownedBy_uid);
            myQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing owner node, no matching serial and a missing group record all deny
                    // access.
                    if (dataSnapshot.exists()) {
                        //need to loop here
                        boolean accessLock = false;
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            if(snapshot.hasChild("ip45SerialNumber")) {
                                String ip45_key = snapshot.child("ip45SerialNumber").getValue(String.class);
                                // Only the first matching entry starts the group lookup; the break
                                // below keeps a duplicate serial from issuing a second query.
                                if (ip45_key != null && ip45_key.equals(BLEService.selectedLockIP45Serial)) {
                                    accessLock = true;
                                    FirebaseDatabase.getInstance().getReference().child("lockGroupManagement").child(selected_share_lock_sharedByEmail).addListenerForSingleValueEvent(
                                            new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    customProgressBar.closeDialog(0);
                                                    if (dataSnapshot.exists()) {
                                                        // Read as text, so a stored boolean and the string
                                                        // "true" both pass; any other text, in any case
                                                        // except "true", denies.
                                                        boolean allowAccess = Boolean.parseBoolean(dataSnapshot.child("allowAccess").getValue().toString());
                                                        if(allowAccess) {
                                                            allow_lock_access = true;
                                                            lock_access();
                                                        }else{
                                                            // The retraction flag is written without waiting for
                                                            // the result. The denial below proceeds whether the
                                                            // write succeeds or fails.
                                                            if (selected_isOfflineLock){
                                                                Map<String, Object> data = new HashMap<>();
                                                                data.put("isOfflineAccessRetracted", true);

                                                                DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
                                                                mDatabase.child("lockGroupManagement")
                                                                        .child(selected_share_lock_sharedByEmail)
                                                                        .updateChildren(data)
                                                                        .addOnSuccessListener(aVoid -> {
                                                                            System.out.println("Success update isOfflineAccessRetracted ke true");
                                                                        })
                                                                        .addOnFailureListener(e -> {
                                                                            System.err.println("Fail update: " + e.getMessage());
                                                                        });
                                                            }
                                                            allow_lock_access = false;
                                                            lock_access();
                                                        }

                                                    } else {
                                                        allow_lock_access = false;
                                                        lock_access();
                                                    }
                                                }
                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                }
                                            });
                                    break;
                                }
                            }
                        }
                        // Without a match the nested query never ran, so the progress dialog is
                        // closed here instead.
                        if(!accessLock) {
                            customProgressBar.closeDialog(0);
                            allow_lock_access = false;
                            lock_access();
                        }
                    } else {
                        customProgressBar.closeDialog(0);
                        allow_lock_access = false;
                        lock_access();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }else {
            // Without a network only this note is shown. allow_lock_access keeps its previous
            // value and lock_access is not called.
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
            sweetAlertDialog.setTitleText(getString(R.string.pls_note))
                    .setContentText(getString(R.string.you_are_not_connected_access_lock));
            sweetAlertDialog.show();
        }
    }

    /**
     * Re-runs the access decision with whatever allow_lock_access currently holds.
     */
    private void finishChecking(){
        customProgressBar.closeDialog(10);
        lock_access();
    }

    /**
     * Routes an allowed lock to the BLE screen or NFC pairing and shows the blocked message
     * otherwise. A non-zero start date adds a time window check against GPS time.
     */
    public void lock_access() {
        if (allow_lock_access) {
            if (selected_Start_Date != 0){ // if start date = 0, its not a schedule lock, skip the time check, else do the time check here,
                // No GPS fix has arrived yet (the timestamp starts at 0), so the check waits
                // instead of comparing against nothing.
                if (currentTimeStampGPS <= 0){
                    waitForGpsTime();
                } else if (selected_Start_Date < currentTimeStampGPS && selected_End_Date > currentTimeStampGPS ) {
                    if (checkRecurringAccess()){
                        UI_BLE.pls_wait_content = getResources().getString(R.string.press_power_on_button_to_begin);
                        UI_BLE.BLE_UI = 18;
                        startBleActivity();
                    }else {
                        current_icon = 0;
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                        sweetAlertDialog.setTitleText(getString(R.string.pls_note))
                                .setContentText("Sorry you don't have permission to open this lock");
                        sweetAlertDialog.show();
                        Toasty.normal(getApplicationContext(), "Sorry you don't have permission to open this lock", getResources().getDrawable(R.drawable.ic_block_black_24dp)).show();
                    }
                } else {
                    current_icon = 0;

                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                    sweetAlertDialog.setTitleText(getString(R.string.pls_note))
                            .setContentText("Sorry you don't have permission to open this lock");
                    sweetAlertDialog.show();
                    Toasty.normal(getApplicationContext(), "Sorry you don't have permission to open this lock", getResources().getDrawable(R.drawable.ic_block_black_24dp)).show();
                }
            }else {
                // Same model set as is_BLE_device; a new BLE model has to be added to both lists.
                // A model in neither list does nothing here.
                if (BLEService.selected_lock_model.equals("GT1000") | BLEService.selected_lock_model.equals("GT1001") || BLEService.selected_lock_model.equals("GT2002") || BLEService.selected_lock_model.equals("GT3002")|| BLEService.selected_lock_model.equals("GT2003") || BLEService.selected_lock_model.equals("GT2100") || BLEService.selected_lock_model.equals("GT5100") || BLEService.selected_lock_model.equals("GT5300") || BLEService.selected_lock_model.equals("GT5107") || BLEService.selected_lock_model.equals("GT5109") || BLEService.selected_lock_model.equals("GT2500") || BLEService.selected_lock_model.equals("GT2550")|| BLEService.selected_lock_model.equals("GT6200") || BLEService.selected_lock_model.equals("GT5207")) {
                    startBleActivity();
                } else if (BLEService.selected_lock_model.equals("GT2000") || BLEService.selected_lock_model.equals("GT3000")) {
                    // NFC locks are paired through Fragment_pairing, which needs NFC switched on
                    // first.
                    if(!mNFCAdapter.isEnabled()) {
                        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("")
                                .setContentText(getString(R.string.NFC_is_not_turned_on))
                                .setConfirmText(getString(R.string.ok)).show();
                    }else {
                        TaskManagement.current_function = 48;
                        Fragment_pairing f_pairing = Fragment_pairing.newInstance();
                        fragmentManager.beginTransaction().replace(R.id.container, f_pairing).addToBackStack("29").commit();
                    }
                }
            }
        } else {
            clickFlag = 0;
            current_icon =  0;

            // Multi-approval shares show who must approve instead of the blocked dialog; the toast
            // below is shown in both branches.
            if (selected_lock_sharedByMode.contains("MULTI")) {
                showMultiApprovalList();

            }else {
                // A shared offline lock that is blocked is also taken off the dashboard list.
                if (selected_isOfflineLock && selected_lock_is_shared)
                    removeLock(listDashboardLockDisplay.indexOf(BLEService.selected_dashboard_lock));

                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                sweetAlertDialog.setTitleText(getString(R.string.pls_note))
                        .setContentText(getString(R.string.sorry_your_lock_access_is_blocked_by_the_admin));
                sweetAlertDialog.show();
            }
            Toasty.normal(getApplicationContext(), getString(R.string.sorry_your_lock_access_is_blocked_by_the_admin), getResources().getDrawable(R.drawable.ic_block_black_24dp)).show();

        }
    }

    /**
     * The extra key is spelled "selected_lock_owendBy_uid"; the receiving side has to read that
     * exact key.
     */
    private void startBleActivity() {
        Intent intent = new Intent(this, Activity_BLE.class);
        intent.putExtra("selected_lock_owendBy_uid", selected_lock_ownedBy_uid);
        intent.putExtra("selected_shareAccessToken", selected_shareAccessToken);
        intent.putExtra("selected_lock_sharedByMode", selected_lock_sharedByMode);
        intent.putExtra("selected_lock_uid", selected_lock_uid);
        startActivityFunc(intent, false);
        // These session flags are reset each time the BLE screen is opened so state from the
        // previous lock does not carry over.
        BLEService.verified_password_done = false; // reset the verified flag
        scanning_new_lock = false;
        BLEService.notification_stay_connected = 0;
        BLEService.notification_stay_connected_showed1 = false;
        BLEService.notification_stay_connected_showed2 = false;
        Fragment_BLE.get_init_battery_level_done = false;
        Fragment_BLE.get_battery_level_counter = 0;
        Fragment_BLE.reconnect_msg_show = false;

    }


    /**
     * Returns whether GPS is on and prompts for the location settings when it is not. The listener
     * is registered either way, so the timestamp starts updating once GPS is turned on.
     */
    public boolean checkGps(){
        LocationManager location_manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean isGpsEnable = false;
        if (!location_manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.location_permission));
            builder.setMessage(getString(R.string.gps_for_scanning));

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityFunc(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), true);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int id) {
                    clickFlag = 0;
                    dialog.cancel();
                }
            });
            builder.show();
        } else {
            isGpsEnable = true;
        }

        // The listener is static and registered only once. Later calls, even from a new activity
        // instance, do not add a second one. Fine location permission must already be granted, or
        // requestLocationUpdates throws a SecurityException.
        if (locationListener == null ) {
            locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    try {
                        // Only GPS fixes set the time, which lets the schedule check rely on
                        // satellite time rather than network fixes. Milliseconds are cut to whole
                        // seconds, e.g. 5999 becomes 5.
                        if (location != null && LocationManager.GPS_PROVIDER.equals(location.getProvider())) { // filter out network location update
                            currentTimeStampGPS = location.getTime() / 1000;
                        } else  if (location == null && !isLocationNullDialogShown){ //location was temporarily null
                            if (waitForGpsTimeDialog.isShowing())
                                waitForGpsTimeDialog.cancel();


                            isLocationNullDialogShown = true; // make sure it only shows once, this prevents duplicate dialog
                            new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.error))
                                    .setContentText(getString(R.string.location_null))
                                    .setConfirmText(getString(R.string.ok))
                                    .setConfirmClickListener(sweetAlertDialog -> sweetAlertDialog.dismissWithAnimation())
                                    .show();

                        }
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };
            // Updates at most every 1000 ms, with no minimum distance, so time keeps advancing
            // while the phone is still.
            location_manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
        }
        return isGpsEnable;
    }

    /**
     * Returns true only when Bluetooth is already on and usable. A permission request or enable
     * prompt returns false at once, and the caller has to check again after the user answers.
     */
    public Boolean isBluetoothEnabled() {
        Boolean isEnabled = false;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // From Android 12 the scan and connect runtime permissions must be held before the adapter
        // is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is also used for the location permission, so results from both
                // arrive with the same code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 1);
            }else {
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 0);
                } else {
                    isEnabled = true;
                }
            }
        } else if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 0);
        } else {
            isEnabled = true;
        }
        return isEnabled;
    }

    /**
     * Returns false whenever fine location is missing, even while a prompt is on screen.
     */
    public boolean isLocationPermissionEnabled() {
        Boolean isPermissionEnabled = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            isPermissionEnabled = false;
            // Once the user has chosen not to be asked again, the system dialog would not appear,
            // so the app settings page is opened instead.
            if (PermissionUtils.neverAskAgainSelected(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.location_permission))
                        .setMessage(getString(R.string.location_permission_enabling))
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityFunc(intent, true);
                            }
                        })
                        .create();
                dialog.show();
            } else {
                requestLocation();
            }
        }
        return isPermissionEnabled;
    }

    /**
     * One dialog is reused so repeated calls do not stack windows. setContentView recreates the
     * views, so the click listeners are bound again on every call.
     */
    private void requestLocation() {
        if (locationDialog == null)
            locationDialog = new Dialog(context);

        locationDialog.setContentView(R.layout.location_access_permission);
        locationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!locationDialog.isShowing())
            locationDialog.show();

        tv_cancel = locationDialog.findViewById(R.id.tv_close);
        tv_turnOn = locationDialog.findViewById(R.id.tv_turnOn);
        tv_turnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 1);
                locationDialog.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.dismiss();
            }
        });
    }


    /**
     * Deletes the user's lock entries whose shareEndTime is at or before the current Unix second,
     * then refreshes the dashboard.
     */
    private void checkExpiredShareLocks() {
        long currentUnixTime = System.currentTimeMillis() / 1000L;

        database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("userLocks").child(user_uid);

        // Firebase orders children with no shareEndTime before numbers, so they also match endAt.
        // The zero check below keeps those entries.
        Query query = myRef.orderByChild("shareEndTime").endAt(currentUnixTime); //list of shareLock that already expired

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        HashMap dataHashMap =
                                (HashMap) snapshot.getValue();
                        long shareEndTime = 0;
                        if (dataHashMap.containsKey("shareEndTime")) {
                           shareEndTime = Long.valueOf(dataHashMap.get("shareEndTime").toString());
                        }

                        // A missing or zero end time marks a lock that does not expire; only real
                        // end times are removed.
                        if (shareEndTime != 0) {
                            myRef.child(snapshot.getKey()).removeValue();
                        }
                    }
                    // The removals are not awaited, so the refresh can still see entries that are
                    // being deleted.
                    isSomeUserLocksExpired = false;
                    refreshDashboard();
                }else {
                    isSomeUserLocksExpired = false;
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * A new dialog and adapter are created on every call; multiApprovalAdapter always refers to
     * the latest one.
     */
    private void showMultiApprovalList() {
        // admin multi email approval list
        final Dialog custom_dialog;
        custom_dialog = new Dialog(context);
        custom_dialog.setContentView(R.layout.multi_approval_list_dialog);
        custom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        custom_dialog.show();
        Button bt_okay = custom_dialog.findViewById(R.id.bt_okay);
        RecyclerView recyclerView = custom_dialog.findViewById(R.id.rv_multiApproval);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        multiApprovalAdapter = new RecycleAdapter();
        recyclerView.setAdapter(multiApprovalAdapter);
        multiApprovalAdapter.notifyDataSetChanged();
        bt_okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                custom_dialog.dismiss();
            }
        });
    }

    /**
     * Must list the same models as the BLE branch in lock_access.
     */
    private Boolean is_BLE_device() {
       if ( BLEService.selected_lock_model.equals("GT5100") || BLEService.selected_lock_model.equals("GT5107") || BLEService.selected_lock_model.equals("GT5109")|| BLEService.selected_lock_model.equals("GT5300") || BLEService.selected_lock_model.equals("GT1000") || BLEService.selected_lock_model.equals("GT1001") || BLEService.selected_lock_model.equals("GT2002") || BLEService.selected_lock_model.equals("GT2003") || BLEService.selected_lock_model.equals("GT2100") || BLEService.selected_lock_model.equals("GT3002") || BLEService.selected_lock_model.equals("GT2500") || BLEService.selected_lock_model.equals("GT2550")|| BLEService.selected_lock_model.equals("GT6200") || BLEService.selected_lock_model.equals("GT5207") ) {
            return true;
        }
        else {
            return false;
        }
    }




    private void testAddress(){
        try{
            Firebase_DB_management.getReverseGeoLocationString(1.4461680221631303, 103.70707620567919);

        }catch (Exception e){
        }
    }

    private void testingCodeFun(){
        byte[] user_passwod_hex_byte_data = new byte[2];
        int user_input_password = 0x1000;
        for (int i = user_passwod_hex_byte_data.length - 1; i >= 0; i--) {
            // Index 1-i puts the low byte first: 0x1000 becomes {0x00, 0x10}.
            user_passwod_hex_byte_data[1-i] = (byte) (user_input_password & 0xFF);
            user_input_password >>= 8;
        }

        for (byte data : user_passwod_hex_byte_data) {
            int a = data;
        }

        byte[] message = new byte[8];

        int userPass = 0x0FFF;
        for (int i = message.length - 1; i >= 0; i--) {
            // Here the low byte goes last: 0x0FFF leaves message[6] = 0x0F, message[7] = 0xFF and
            // the rest zero.
            message[i] = (byte) (userPass & 0xFF);
            userPass >>= 8;
        }

        // 2^12 = 4096 = 4^6, the number of six-digit passcodes made only of the digits 1 to 4.
        double usedOffline_Passcode_Total_Combination = Math.pow(2, 12);//4096;


        //should be 6 digits -1
        String passcode = "123432";
        String passOne = "";
        for (int i = 0; i < passcode.length(); i++) {
            char c = passcode.charAt(i);
            int passCodeInput = Integer.parseInt("" + c);
            passCodeInput -= 1 ;

            passOne = passOne + passCodeInput;
        }

        passcode = "222222";
        String passTwo = "";
        char[]  cs  = new char[6];
        passcode.getChars(0, 6, cs, 0 );
        for (int i = 0; i < cs.length; i++) {
            char c = passcode.charAt(i);
            int passCodeInput = Integer.parseInt("" + c);
            // toBinaryString adds no padding, so each 2 contributes "10" and "222222" gives
            // "101010101010".
            String passcodeBin = Integer.toBinaryString(passCodeInput);
            passTwo = passTwo + passcodeBin;
        }


        String val = "63";
        int a = Integer.parseInt(val);
        String aa = Integer.toBinaryString(a);

        // 63 is "111111"; padding to twelve places gives "000000111111", the layout
        // convertDeciToPasscode reads.
        aa = String.format("%12s", aa).replace(' ', '0');

        for (int i = 0; i < aa.length(); i+=2) {
            String fInput = "" + aa.charAt(i) +  aa.charAt(i+1) ;
        }



        for (int i = 0; i < usedOffline_Passcode_Total_Combination; i++) {
            String passcodeInput = convertDeciToPasscode(i);
        }


    }


//    convert decimal to passcode
    private String convertDeciToPasscode(int i) {
        // Turns a value from 0 to 4095 into a six-digit passcode using only the digits 1 to 4. It
        // pads the value to twelve bits, takes two bits at a time from the lowest pair and raises
        // each pair (0 to 3) by one. Example: 63 is "000000111111", the pairs from the right give
        // "333000", and the result is "444111"; 0 gives "111111".
        String decimalToBinary = Integer.toBinaryString(i);
        // %12s pads but never truncates, so the input must stay below 4096 to keep exactly six
        // pairs.
        decimalToBinary = String.format("%12s", decimalToBinary).replace(' ', '0');

        String finalProduct = "";
        // Walking from the end makes the lowest bit pair the first digit, which is the order
        // convertPasscodeToDecimal reverses.
        for (int a = decimalToBinary.length() - 1; a >= 0; a -= 2) {
                String fInput = "" + decimalToBinary.charAt(a - 1) + decimalToBinary.charAt(a);

                int resB = Integer.parseInt(fInput, 2);
                finalProduct = finalProduct + resB;
            }

            String finalPasscode = "";
            for (int a = 0; a < finalProduct.length(); a++) {
                int t = Integer.parseInt("" + finalProduct.charAt(a)) + 1;
                finalPasscode = finalPasscode + t;
            }

            return finalPasscode;
        }


    /**
     * Inverse of convertDeciToPasscode: it reverses the digits, lowers each by one, writes each as
     * two bits and parses the bits as one number. Example: "444111" reversed is "111444", minus
     * one is "000333", bits "000000111111", result 63.
     */
    private int convertPasscodeToDecimal(String passcode) {
        String minusOne = "";
        for (int a = passcode.length() - 1; a >= 0; a--) {
            // Each digit must be 1 to 4, so that after subtracting one it fits in two bits and the
            // pairs stay aligned.
            int t = Integer.parseInt("" + passcode.charAt(a)) - 1;
            minusOne = minusOne + t;
        }



        String passcodeToBinary = "";
        for (int a = 0; a < minusOne.length(); a++) {
            String passcodeBin = Integer.toBinaryString(Integer.parseInt("" + minusOne.charAt(a)));
            passcodeBin = String.format("%2s", passcodeBin).replace(' ', '0');
            passcodeToBinary = passcodeToBinary + passcodeBin;
        }


        // Six digits give twelve bits, so the result lies between 0 and 4095.
        int passcodeToDeci = Integer.parseInt(passcodeToBinary, 2);

        return passcodeToDeci;
    }
}
