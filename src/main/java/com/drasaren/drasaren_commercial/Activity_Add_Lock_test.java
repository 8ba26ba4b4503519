/*
 * Runs the add-lock flow: the user picks a lock model from a list, and the screen then drives a
 * Bluetooth scan and password exchange through BLEService until the lock is registered. The list
 * click sets static flags shared with MainActivity, UI_BLE and BLEService, then starts
 * backgroundTask, which polls those flags every 10 ms. It reacts to scan state, scan timeouts and
 * the UI_BLE.BLE_UI code by showing password pop-ups or dialogs. After the password is verified it
 * writes the lock to Firebase and to the local SQLite table, and shows a success dialog. Back
 * navigation, the close buttons and the success dialog all set the same shutdown flags before
 * leaving.
 */
package com.drasaren.drasaren_commercial;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_addlock;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.drasaren.drasaren_commercial.helper.Helper_PhoneDetails;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;

/**
 * Also receives add-lock and connection callbacks through AddLockListener, registered in onCreate
 * with BLEService.setAddLockListener; both callbacks are empty here, so the flow is driven by
 * polling static flags instead.
 */
public class Activity_Add_Lock_test extends AppCompatActivity implements AddLockListener {


    /**
     * fragmentManager and fragmentTransaction are assigned only in replaceFragment, and
     * closeFragment pops the back stack through the same fragmentManager.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Fragment fragment;
    ListView listview;

    /**
     * Runs backgroundTask on the main thread; closeFragment and onDestroy remove its pending posts
     * from this handler.
     */
    Handler taskHandler;
    /**
     * Null until mConnection reports the bound service, so every use below checks it for null
     * first.
     */
    BLEService bleService;
    Toast toaster;
    /**
     * Drives runnableBack, which polls back_timeout every 100 ms for the life of the activity.
     */
    Handler handlerBack = new Handler();
    /**
     * Static so the registration step in backgroundTask can dismiss the progress dialog shown
     * after a password is submitted.
     */
    public static SweetAlertDialog pw_dialog;
    /**
     * Holds whichever password dialog was built last, so closeFragment can dismiss it if it is
     * still showing.
     */
    Dialog primaryPassword_popUp;
    UserAccountInfo userInfo;

    /**
     * Static copy of this activity, used as the Context for dialogs that are built from the
     * polling task and the pop-ups.
     */
    public static Context addLockContext;

    /**
     * Static flags shared across the app: isTimeOutMsgEnabled stops a second timeout dialog while
     * one is showing, isBLE_connectionActivated records that a model was picked, and back_timeout
     * makes runnableBack trigger a back press.
     */
    public static boolean isTimeOutMsgEnabled = true,isBLE_connectionActivated = false, isFragmentOpened = false,back_timeout;

    /**
     * Fills bleService once binding completes; until then backgroundTask skips its scan and
     * disconnect calls instead of failing.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to BLEService: cast the IBinder and get the BLEService instance
            BLEService.LocalBinder binder = (BLEService.LocalBinder) service;
            bleService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(R.string.add_lock);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resets the shared add-lock state, registers this activity as the BLEService listener,
        // binds the service, fills the model list, and installs the back-press logic. The selected
        // model is only chosen later, when a list item is clicked.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lock_test);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        addLockContext = this;

        taskHandler = new Handler();
        //new add lock mode
        BLEService.verified_password_done = false;
        MainActivity.scanning_new_lock = true;
        MainActivity.stop_scanning = false;
        isFragmentOpened = false;

        UI_BLE.BLE_UI = 0;

        BLEService.setAddLockListener(this);

        userInfo = UserAccountInfo.getInstance();

        Intent gattServiceIntent = new Intent(this, BLEService.class);
        // BIND_AUTO_CREATE creates BLEService if it is not running; if binding throws, the
        // connection is unbound again at once.
        try {
            bindService(gattServiceIntent, mConnection, BIND_AUTO_CREATE);
        }catch (Exception e){
            e.printStackTrace();
            unbindService(mConnection);
        }

        // The order of this list matters: the click handler maps each position to a model code, so
        // the heavy-duty entry at 0 becomes GT6200 and the weatherproof entry at 6 becomes GT2100.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.heavy_duty_lock));
        list.add(getResources().getString(R.string.smart_anticut));
        list.add(getString(R.string.ip66_5th_gen));
        list.add(getString(R.string.new_smart_lock_padlock));
        list.add(getResources().getString(R.string.smart_mini_padlock));
        list.add(getResources().getString(R.string.smart_lock_out_tag_out));
        list.add(getResources().getString(R.string.smart_ip45_weatherproof_padlock));

        listview = findViewById(R.id.listview_locktype);
        listview.setEnabled(true);
        final ArrayAdapter_addlock adapter_addlock = new ArrayAdapter_addlock(this, list);
        listview.setAdapter(adapter_addlock);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                if(Helper_Network.haveNetworkConnection(Activity_Add_Lock_test.this)){
                    // Counts the locally stored locks by stepping through every row. Starting at
                    // 1, the counter ends at rows + 1, so with a limit of 5, four stored locks
                    // give 5 and pass, while five give 6 and are refused.
                    Cursor cursor = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.Query_lock_db, null);
                    int lock_counter = 1;
                    while (cursor.moveToNext()) {
                        lock_counter++;
                    }
                    cursor.close();

                    if (lock_counter <= userInfo.getMaxLocks()) {
                        if(isBluetoothEnabled()){

                            isBLE_connectionActivated = true;
                            BLEService.disconnect_triggered = false;
                            MainActivity.isUserClickedShutdown = false;
                            // Each case differs only in the model code; the flags after it arm
                            // backgroundTask to start a scan (start_scanning) and keep polling
                            // (isLockAdded false). A position outside 0–6 leaves the model as it
                            // was.
                            switch (position) {

                                case 0:
                                    BLEService.selected_lock_model = "GT6200";
                                    MainActivity.scanning_new_lock = true;
                                    MainActivity.start_scanning = true;
                                    MainActivity.isLockAdded = false;
                                    UI_BLE.add_lock_mode = true;
                                    UI_BLE.BLE_UI = 0;
                                    break;
                                case 1:
                                    BLEService.selected_lock_model = "GT2550";
                                    MainActivity.scanning_new_lock = true;
                                    MainActivity.start_scanning = true;
                                    MainActivity.isLockAdded = false;
                                    UI_BLE.add_lock_mode = true;
                                    UI_BLE.BLE_UI = 0;
                                    break;
                                case 2:
                                    BLEService.selected_lock_model = "GT2500";
                                    MainActivity.scanning_new_lock = true;
                                    MainActivity.start_scanning = true;
                                    MainActivity.isLockAdded = false;
                                    UI_BLE.add_lock_mode = true;
                                    UI_BLE.BLE_UI = 0;
                                    break;
                                case 3:
                                    BLEService.selected_lock_model = "GT5207";
                                    MainActivity.scanning_new_lock = true;
                                    MainActivity.start_scanning = true;
                                    MainActivity.isLockAdded = false;
                                    UI_BLE.add_lock_mode = true;
                                    UI_BLE.BLE_UI = 0;
                                    break;
                                case 4:
                                    BLEService.selected_lock_model = "GT5100";
                                    MainActivity.scanning_new_lock = true;
                                    MainActivity.start_scanning = true;
                                    MainActivity.isLockAdded = false;
                                    UI_BLE.add_lock_mode = true;
                                    UI_BLE.BLE_UI = 0;
                                    break;
                                case 5:
                                    BLEService.selected_lock_model = "GT5107";
                                    MainActivity.scanning_new_lock = true;
                                    MainActivity.start_scanning = true;
                                    MainActivity.isLockAdded = false;
                                    UI_BLE.add_lock_mode = true;
                                    UI_BLE.BLE_UI = 0;
                                    break;
                                case 6:
                                    BLEService.selected_lock_model = "GT2100";
                                    MainActivity.scanning_new_lock = true;
                                    MainActivity.start_scanning = true;
                                    MainActivity.isLockAdded = false;
                                    UI_BLE.add_lock_mode = true;
                                    UI_BLE.BLE_UI = 0;
                                    break;

                                default:
                                    break;
                            }
                                MainActivity.isLockAdded = false;
                                // The address is cleared so the scan looks for a new device rather
                                // than one connected earlier. The polling task is posted before
                                // the fragment opens, so scanning begins while the next screen
                                // slides in.
                                BLEService.mBluetoothDeviceAddress = null;
                                taskHandler.post(backgroundTask);
                                openFragment();

                        }
                    }
                }else{
                    // Without network the lock cannot be registered online, so the flow stops here
                    // with an error dialog plus a toast built on MainActivity's context.
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Activity_Add_Lock_test.this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText(getString(R.string.no_connection));
                    sweetAlertDialog.setContentText(getString(R.string.no_internet));
                    sweetAlertDialog.setConfirmText(getString(R.string.ok));
                    sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    });
                    sweetAlertDialog.show();
                    Toasty.normal(
                            MainActivity.context,
                            R.string.you_are_not_connected,
                            getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp))
                            .show();

                }



            }
        });
        // Starts the 100 ms back_timeout poll; it keeps running until onDestroy removes it.
        handlerBack.post(runnableBack);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if(isFragmentOpened){
                    closeFragment();
                }else{
                    if (bleService != null && isBLE_connectionActivated) {
                        bleService.stopScan();
                        try {
                            // Any exception from disconnect is ignored so the flags below are
                            // still set and the activity still finishes.
                            bleService.disconnect();
                             BLEService.Ble_Mode = 187;
                             BLEService.mBluetoothDeviceAddress = null;
                        }catch (Exception e){

                        }
                    }
                    MainActivity.stopScanningForAddLock = true;
                    UI_BLE.BLE_UI = 0;
                    // Setting isLockAdded to true stops backgroundTask from posting itself again,
                    // which ends the polling loop.
                    MainActivity.isLockAdded = true;
                    UI_BLE.add_lock_mode = true;
                    BLEService.cancel_scaning_triggered = true;
                    BLEService.cancel_scaning_triggered = true;
                    BLEService.disconnect_triggered = true;
                    MainActivity.isUserClickedShutdown = true;
                    finish();
                }
            }
        });

    }

    private void openFragment() {
        // Opens the second add-lock screen over the model list through replaceFragment.
        replaceFragment(new Fragment_addlock2_test(),"Add Lock 2");
    }

    private Boolean isBluetoothEnabled() {
        // Returns true only when the adapter is already on. Otherwise it starts the system enable
        // request and returns false, and the caller does nothing on false.
        Boolean enable = false;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBT = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBT, 0);
        } else {
            enable = true;
        }

        return enable;
    }

    private void timeOutDialog(final Context context) {
        // Disables further timeout dialogs until one of the buttons below is pressed, so the 10 ms
        // poll cannot stack copies while this one is open.
        isTimeOutMsgEnabled = false;
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);

        sweetAlertDialog.setTitleText(context.getResources().getString(R.string.having_trouble));
        sweetAlertDialog.setContentText(context.getResources().getString(R.string.learn_how_to));
        sweetAlertDialog.setConfirmText(context.getResources().getString(R.string.ok_trouble));
        sweetAlertDialog.setCancelable(false);

        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {

                // Picks a help link from the selected model and from whether the phone language is
                // "ja", then opens it with ACTION_VIEW; a model with no branch of its own uses the
                // last generic pair. Timeout dialogs stay enabled again, but scanning is not
                // restarted.
                isTimeOutMsgEnabled = true;

                // The seven models offered in the list match none of these branches, so when
                // picked they all fall to the final else.
                if (BLEService.selected_lock_model.equals("GT1000")) {
                    String url = null;
                    if (Helper_PhoneDetails.phonelangauge().equals("ja")) {
                        url = "https://youtu.be/3YRorE8YkB4";
                    }
                    else {
                        url = "https://youtu.be/XMxmr5Bi1OU";
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                } else if (BLEService.selected_lock_model.equals("GT1001")) {
                    String url = null;

                    if (Helper_PhoneDetails.phonelangauge().equals("ja")) {
                        url = "http://www.lockvendor.example/jp/support/video-luagge";
                    }
                    else {
                        url = "http://www.lockvendor.example/support/video";
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                } else if (BLEService.selected_lock_model.equals("GT2000")) {
                    String url = null;
                    if (Helper_PhoneDetails.phonelangauge().equals("ja")) {
                        url = "http://www.lockvendor.example/jp/support/video-padlock";
                    } else {
                        url = "https://youtu.be/WGyX6n8fJKk";
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                } else if (BLEService.selected_lock_model.equals("GT2002")) {
                    String url = null;
                    if (Helper_PhoneDetails.phonelangauge().equals("ja")) {
                        url = "http://www.lockvendor.example/jp/support/video-luagge";
                    } else {
                        url = "http://www.lockvendor.example/support/video";
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                } else if (BLEService.selected_lock_model.equals("GT2003")) {
                    String url = null;
                    if (Helper_PhoneDetails.phonelangauge().equals("ja")) {
                        url = "http://www.lockvendor.example/jp/support/video-luagge";
                    } else {
                        url = "http://www.lockvendor.example/support/video";
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                } else if (BLEService.selected_lock_model.equals("GT3000")) {
                    String url = null;
                    if (Helper_PhoneDetails.phonelangauge().equals("ja")) {
                        url = "http://www.lockvendor.example/jp/support/video-luagge";
                    } else {
                        url = "http://www.lockvendor.example/support/video";
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                } else if (BLEService.selected_lock_model.equals("GT3002")) {
                    String url = null;
                    if (Helper_PhoneDetails.phonelangauge().equals("ja")) {
                        url = "http://www.lockvendor.example/jp/support/video-luagge";
                    } else {
                        url = "https://youtu.be/0ttfg_jB4yo";
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                } else {
                    String url = null;
                    if (Helper_PhoneDetails.phonelangauge().equals("ja")) {
                        url = "http://www.lockvendor.example/jp/support/video";
                    } else {
                        url = "http://www.lockvendor.example/support/video";
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                }
            }
        });

        sweetAlertDialog.setCancelText(context.getResources().getString(R.string.continue_search));
        // Continue search dismisses the dialog, re-enables timeout dialogs, and sets
        // start_scanning so the next poll of backgroundTask starts a new scan.
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                isTimeOutMsgEnabled = true;
                MainActivity.start_scanning = true;
            }
        });
        sweetAlertDialog.show();
    }

    /**
     * Turns the static back_timeout flag into a real back press on the main thread. The flag is
     * cleared first, so each time it is set produces exactly one back press, which goes through
     * the callback registered in onCreate.
     */
    Runnable runnableBack = new Runnable() {
        @Override
        public void run() {
            if(back_timeout) {
                back_timeout = false;
                getOnBackPressedDispatcher().onBackPressed();
            }
            handlerBack.postDelayed(this, 100);
        }
    };

    /**
     * The main polling loop, posted from the list click and repeating every 10 ms until
     * MainActivity.isLockAdded is true. On each pass it manages scanning, shows the timeout
     * dialog, and acts on UI_BLE.BLE_UI, resetting that code to 0 once handled so it runs only
     * once.
     */
    Runnable backgroundTask = new Runnable() {
        @Override
        public void run() {
            // For a model outside is_BLE_device nothing is handled, but the task still reposts
            // itself while isLockAdded is false.
            if (is_BLE_device()) {
                if (MainActivity.start_scanning) {
                    // A scan starts when the link is disconnected, or when it is connecting or
                    // connected and BLEService.connection_response is set. start_scanning is
                    // cleared so the scan starts only once per request.
                    if ((BLEService.mConnectionState == BluetoothProfile.STATE_DISCONNECTED) ||
                            (((BLEService.mConnectionState == BluetoothProfile.STATE_CONNECTING) ||
                            (BLEService.mConnectionState == BluetoothProfile.STATE_CONNECTED)) && BLEService.connection_response)) {
                        MainActivity.no_lock_found = false;
                        MainActivity.start_scanning = false;
                        if (bleService != null) {
                            bleService.startscanning();
                        }
                    } else if (((BLEService.mConnectionState == BluetoothProfile.STATE_CONNECTING) ||
                            (BLEService.mConnectionState == BluetoothProfile.STATE_CONNECTED)) && !BLEService.connection_response) {
                        if (bleService != null) {
                            MainActivity.start_scanning = true;
                            bleService.disconnect();
                        }
                    }
                }
                // stop_scanning is a one-shot request: it is cleared before stopScan so the stop
                // is sent once.
                if (MainActivity.stop_scanning) {
                    MainActivity.stop_scanning = false;
                    if (bleService != null) {
                        bleService.stopScan();
                    }
                }
                // no_lock_found is cleared whether or not the dialog is shown, so a timeout
                // reported while a dialog is open is dropped rather than queued.
                if (MainActivity.no_lock_found) {
                    MainActivity.no_lock_found = false;
                    if (isTimeOutMsgEnabled) {
                        timeOutDialog(addLockContext);
                    }
                }

                switch (UI_BLE.BLE_UI) {
                    case 1:
                        // Code 1 asks for the lock's primary password, but only while
                        // add_lock_mode is set; clearing it prevents a second pop-up on the next
                        // poll.
                        if (UI_BLE.add_lock_mode) {
                            UI_BLE.add_lock_mode = false;

                            showPopUpToKeyInPrimaryPassword(true);
                            BLEService.ready_update_parameter = true;
                            UI_BLE.BLE_UI = 0;
                        }
                        break;
                    case 3:

                        // Code 3 either registers the lock once the password is verified, or, if
                        // not verified while add_lock_mode is set, asks for the password again.
                        if (BLEService.verified_password_done) {
                            // password verified: register the new lock
                            if (MainActivity.scanning_new_lock) {
                                // Clearing scanning_new_lock makes the whole registration block
                                // run once, even if BLE_UI stays at 3 for later polls.
                                MainActivity.scanning_new_lock = false;
                                boolean other_lock_found = false;
                                Context context = addLockContext;
                                MainActivity.stop_scanning = true;
                                // Stored in seconds as a string; it is reused as addedOn and
                                // lastAccess, and as the first-pair date after being multiplied
                                // back to milliseconds.
                                MainActivity.currentTimestamp = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                                MainActivity.add_old_lock = false;
                                int counter = 1;
                                BLEService.selected_lock_name = "My New Lock " + String.valueOf(counter);
                                // Finds the first unused default name in the local table. If "My
                                // New Lock 1" and "My New Lock 2" exist, the loop checks 1, 2 and
                                // 3 and keeps "My New Lock 3".
                                while (other_lock_found == false) {

                                    if (counter == 0) {
                                        other_lock_found = true;
                                    } else if (lockNameExists(BLEService.selected_lock_name)) {
                                        counter++;
                                        BLEService.selected_lock_name = "My New Lock " + String.valueOf(counter);
                                    } else {
                                        other_lock_found = true;
                                        counter = 0;

                                    }
                                }

                                // Maps the model code to the numeric type stored in Firebase and
                                // in the admin entries. GT5100 and GT5300 both map to 7, and any
                                // model not listed keeps 0.
                                int lockType = 0;

                                if (BLEService.selected_lock_model.equals("GT2100")) {
                                    lockType = 4;
                                } else if (BLEService.selected_lock_model.equals("GT5100")) {
                                    lockType = 7;
                                } else if (BLEService.selected_lock_model.equals("GT5107")) {
                                    lockType = 8; // GT5107
                                } else if (BLEService.selected_lock_model.equals("GT5109")) {
                                    lockType = 9; // GT5109
                                }else if (BLEService.selected_lock_model.equals("GT5300")) {
                                    lockType = 7;
                                }else if (BLEService.selected_lock_model.equals("GT2500")) {
                                    lockType = 10; //GT 2500
                                }else if (BLEService.selected_lock_model.equals("GT2550")) {
                                    lockType = 11; //GT 2550
                                }
                                else if (BLEService.selected_lock_model.equals("GT6200")) {
                                    lockType = 12; //GT 6200
                                }else if (BLEService.selected_lock_model.equals("GT5207")) {
                                    lockType = 13; //GT 5207
                                }

                                int finalLockType = lockType;


                                ///////////////////////////UPLOAD LOCK FIRST PAIR DATE/ADDRESS TO WARRANTY REGISTRY IF NOT YET REGISTERED////////////////
                                FirebaseDatabase mfirebasewarranty = FirebaseDatabase.getInstance();
                                // Writes a warranty record keyed by the serial number only if none
                                // exists yet, so only the first pairing of a lock is recorded.
                                DatabaseReference mwarrantyref = mfirebasewarranty.getReference("lockWarrantyRegistry").child( BLEService.parsedIp45SerialNumber);
                                mwarrantyref.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        if(!snapshot.exists()){

                                            String placemark  =  "No Address Found";
                                            // Reverse geocoding is tried only when at least one
                                            // coordinate is non-zero; if it fails, "No Address
                                            // Found" is kept.
                                            if(BLEService.selected_lock_address_latitude != 0 || BLEService.selected_lock_address_longitude != 0) {
                                                try {
                                                    placemark = Fragment_BLE.getReverseGeoLocationString(BLEService.selected_lock_address_latitude, BLEService.selected_lock_address_longitude);
                                                } catch (Exception e) {

                                                }
                                            }
                                            // currentTimestamp holds seconds, and SimpleDateFormat
                                            // needs milliseconds, so it is multiplied by 1000
                                            // before formatting.
                                            String dataofFirstPairing = new SimpleDateFormat("dd-MMM-yyyy hh-mm a").format(Long.parseLong(MainActivity.currentTimestamp) * 1000);
                                            HashMap mwarrantyHashMap = new HashMap();
                                            mwarrantyHashMap.put("dateOfFirstPair", dataofFirstPairing);
                                            mwarrantyHashMap.put("emailOfRegisterer", userInfo.getUserEmail());
                                            mwarrantyHashMap.put("lockModel", finalLockType);
                                            mwarrantyHashMap.put("lockSerialNumber", BLEService.parsedIp45SerialNumber);
                                            mwarrantyHashMap.put("Placemark", placemark);
                                            mwarrantyHashMap.put("platform", "Android -> Commercial App");
                                            mwarrantyHashMap.put("userIDOfRegisterer", userInfo.getUserUID());
                                            mwarrantyref.updateChildren(mwarrantyHashMap);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError error) {

                                    }
                                });
                                /////////////////////////////////// END UPLOAD LOCK FIRST PAIR DATE////////////////////////////////


                                FirebaseDatabase mfirebase = FirebaseDatabase.getInstance();
                                // The push key created here becomes the lock id everywhere:
                                // BLEService.selected_lock_id, the userLocks entry, the
                                // MyAdminLocks child key, the super-admin copy and the local row.
                                DatabaseReference mref = mfirebase.getReference("userLocks").child(userInfo.getUserUID()).push();
                                mref.child("Name");

                                System.out.println("cmdcmd ke 7799112 b "+mref.getKey());

                                DatabaseReference myadminlocks = mfirebase.getReference("MyAdminLocks").child(userInfo.getUserUID());
                                // Adds the lock to the user's MyAdminLocks only if no entry has
                                // this serial number and the serial is not empty, so pairing the
                                // same lock again does not add a second admin entry.
                                Query myadminlocksquery = myadminlocks.orderByChild("ip45SerialNumber").equalTo(BLEService.parsedIp45SerialNumber);
                                final String[] mKey = {""};
                                String currentAutoPushKeyLock = myadminlocks.push().getKey();
                                mKey[0] = currentAutoPushKeyLock;
                                myadminlocksquery.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (!dataSnapshot.exists()) {
                                            if (!BLEService.parsedIp45SerialNumber.equals("")) {
                                                HashMap mapAdminlocks = new HashMap();
                                                mapAdminlocks.put("ip45SerialNumber", BLEService.parsedIp45SerialNumber);
                                                mapAdminlocks.put("lockAlias", BLEService.selected_lock_name);
                                                mapAdminlocks.put("lockModel", finalLockType);
                                                myadminlocks.child(mref.getKey()).updateChildren(mapAdminlocks);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });

                                // For a user who is not the super admin, the same duplicate check
                                // and write is done under the super admin's MyAdminLocks, with the
                                // name suffixed by the from-admin string.
                                if (!userInfo.isSuperAdmin()) {
                                    DatabaseReference myadminlocks_superAdmin = mfirebase.getReference("MyAdminLocks").child(userInfo.getSuperAdminUID());
                                    Query myadminlocksquery_superAdmin = myadminlocks_superAdmin.orderByChild("ip45SerialNumber").equalTo(BLEService.parsedIp45SerialNumber);
                                    myadminlocksquery_superAdmin.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (!dataSnapshot.exists()) {
                                                if (!BLEService.parsedIp45SerialNumber.equals("")) {
                                                    HashMap mapAdminlocks = new HashMap();
                                                    mapAdminlocks.put("ip45SerialNumber", BLEService.parsedIp45SerialNumber);
                                                    mapAdminlocks.put("lockAlias", BLEService.selected_lock_name + " " + getString(R.string.from_admin_suffix));
                                                    mapAdminlocks.put("lockModel", finalLockType);
                                                    myadminlocks_superAdmin.child(mref.getKey()).updateChildren(mapAdminlocks);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                                }

                                long currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()*1000);
                                // Adds one "Add Lock" entry with eventType 1 under the serial's
                                // lockLogs node; push gives each log entry its own key.
                                DatabaseReference mLogNodeRef = FirebaseDatabase.getInstance().getReference("lockLogs").child(BLEService.parsedIp45SerialNumber);
                                HashMap<String, Object> mapLog = new HashMap<>();
                                mapLog.put("time", currentTime);
                                mapLog.put("updateFrom", userInfo.getUserEmail());
                                mapLog.put("lockName", BLEService.selected_lock_name);
                                mapLog.put("event", "Add Lock");
                                mapLog.put("eventType", 1);
                                mLogNodeRef.push().updateChildren(mapLog);

                                BLEService.selected_lock_id = mref.getKey();

                                /////////////////////////////// ENCRYPT PASSWORD ///////////////////////////
                                String encryptedPassword = encryptPassword(BLEService.selected_lock_password);

                                HashMap mapUserlocks = new HashMap();
                                mapUserlocks.put("Name", BLEService.selected_lock_name);
                                mapUserlocks.put("Password", encryptedPassword);
                                mapUserlocks.put("Type", lockType);
                                mapUserlocks.put("addedOn", MainActivity.currentTimestamp);
                                mapUserlocks.put("firmwareVersion", BLEService.selected_lock_version);
                                mapUserlocks.put("id",BLEService.selected_lock_id);
                                mapUserlocks.put("ip45SerialNumber",BLEService.parsedIp45SerialNumber);
                                mapUserlocks.put("isOfflineLock",true);
                                mapUserlocks.put("lastAccess",MainActivity.currentTimestamp);
                                mapUserlocks.put("ownedBy",userInfo.getUserUID());
                                mapUserlocks.put("sharePermissionType",2);
                                mapUserlocks.put("shareAccessToken","");
                                mapUserlocks.put("shareCount",00);
                                mapUserlocks.put("shareEndTime",000);
                                mapUserlocks.put("shareStartTime",000);
                                mapUserlocks.put("sharedBy","");

                                // updateChildren merges these fields into the node at the pushed
                                // key instead of replacing the node. The new lock is owned by the
                                // current user, with sharePermissionType 2 and empty sharing
                                // fields.
                                mfirebase.getReference("userLocks").child(userInfo.getUserUID()).child(mref.getKey()).updateChildren(mapUserlocks);
                                System.out.println("cmdcmd ke 7799112 a "+mref.getKey());



                                // The super admin gets a matching record under the same lock id,
                                // with the suffixed name, ownedBy set to the super admin, and
                                // fromAdmin pointing back to the user who added it.
                                if (!userInfo.isSuperAdmin()) {
                                    mfirebase.getReference("userLocks").child(userInfo.getSuperAdminUID()).child(BLEService.selected_lock_id);
                                    System.out.println("cmdcmd ke 7799112 a "+BLEService.selected_lock_id);
                                    HashMap mapUserlocks_Superadmin = new HashMap();
                                    mapUserlocks_Superadmin.put("Name", BLEService.selected_lock_name + " " + getString(R.string.from_admin_suffix));
                                    mapUserlocks_Superadmin.put("Password", encryptedPassword);
                                    mapUserlocks_Superadmin.put("Type", lockType);
                                    mapUserlocks_Superadmin.put("addedOn", MainActivity.currentTimestamp);
                                    mapUserlocks_Superadmin.put("firmwareVersion", BLEService.selected_lock_version);
                                    mapUserlocks_Superadmin.put("id", BLEService.selected_lock_id);
                                    mapUserlocks_Superadmin.put("ip45SerialNumber", BLEService.parsedIp45SerialNumber);
                                    mapUserlocks_Superadmin.put("isOfflineLock", true);
                                    mapUserlocks_Superadmin.put("lastAccess", MainActivity.currentTimestamp);
                                    mapUserlocks_Superadmin.put("ownedBy", userInfo.getSuperAdminUID());
                                    mapUserlocks_Superadmin.put("sharePermissionType", 2);
                                    mapUserlocks_Superadmin.put("shareAccessToken","");
                                    mapUserlocks_Superadmin.put("shareCount",00);
                                    mapUserlocks_Superadmin.put("shareEndTime",000);
                                    mapUserlocks_Superadmin.put("shareStartTime",000);
                                    mapUserlocks_Superadmin.put("sharedBy","");
                                    mapUserlocks_Superadmin.put("fromAdmin", userInfo.getUserUID());

                                    mfirebase.getReference("userLocks").child(userInfo.getSuperAdminUID()).child(BLEService.selected_lock_id).updateChildren(mapUserlocks_Superadmin);
                                }

                                // Adds the lock to the local table with the plain password and the
                                // model code. The arguments are positional, so their order must
                                // match lockdb_insert_value, and the lock id is passed twice.
                                DatabaseVariable databaseVariable = new DatabaseVariable(MainActivity.context);
                                DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_insert(), databaseVariable.lockdb_insert_value(
                                        BLEService.selected_lock_name,
                                        BLEService.selected_lock_password,
                                        BLEService.selected_lock_model,
                                        "0",
                                        "0",
                                        BLEService.parsedIp45SerialNumber,
                                        BLEService.selected_lock_address,
                                        "0",
                                        "0",
                                        "0",
                                        "",
                                        BLEService.selected_lock_id,
                                        "",
                                        "",
                                        "0",
                                        "true",
                                        "",
                                        "2",
                                        BLEService.selected_lock_id,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "false",
                                        "",
                                        "",
                                        "",
                                        ""));


                                // Closes the progress dialog shown after the password was
                                // submitted; an exception from dismissing it is only printed, so
                                // the success dialog still appears.
                                if(pw_dialog != null){
                                    try {
                                        pw_dialog.dismissWithAnimation();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                                sweetAlertDialog.setTitleText(context.getResources().getString(R.string.congratulation));
                                sweetAlertDialog.setContentText(context.getResources().getString(R.string.drasaRen_successfully_added));
                                sweetAlertDialog.setConfirmText(context.getResources().getString(R.string.done));
                                sweetAlertDialog.setCancelable(false);
                                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Done sets the same shutdown flags as the back path, with
                                        // isLockAdded true so polling stops, then finishes after a
                                        // short delay.
                                        BLEService.Ble_Mode = 187;
                                        MainActivity.stopScanningForAddLock = true;
                                        UI_BLE.BLE_UI = 0;
                                        MainActivity.isLockAdded = true;
                                        UI_BLE.add_lock_mode = true;
                                        BLEService.cancel_scaning_triggered = true;
                                        BLEService.cancel_scaning_triggered = true;
                                        BLEService.disconnect_triggered = true;
                                        MainActivity.isUserClickedShutdown = true;
                                        BLEService.Ble_Mode = 187;

                                        sDialog.dismiss();

                                        finish_activityWithDelay();
                                    }
                                });
                                sweetAlertDialog.show();
                                // Reset so the next poll does not enter case 3 again.
                                UI_BLE.BLE_UI = 0;
                            }
                        } else if (UI_BLE.add_lock_mode) {
                            // For GTIP661, no pop-up is shown. A fixed password is set and the
                            // verified flags are raised, so the next poll takes the registration
                            // branch.
                            if (BLEService.selected_lock_model.equals("GTIP661")) {
                                UI_BLE.BLE_UI = 0;
                                BLEService.verified_password_done = true;
                                MainActivity.scanning_new_lock = true;
                                BLEService.selected_lock_password = "111111";

                            } else {
                                //we will show popup again to ask for primary password
                                showPopUpToKeyInPrimaryPassword(false);
                                BLEService.ready_update_parameter = true;
                                UI_BLE.BLE_UI = 0;
                            }
                        }
                        break;
                    case 4:
                        UI_BLE.BLE_UI = 0;
                        break;

                    case 38:
                        // Code 38 opens the two-field pop-up that sets a new primary password.
                        showPopUpToKeyInPrimaryPasswordFirsTime(true);
                        UI_BLE.BLE_UI = 0;
                        break;
                    case 27:
                        // Code 27 shows a non-cancelable note whose only button shuts the flow
                        // down, the same way the success dialog does.
                        SweetAlertDialog sweetAlertDialog2 = new SweetAlertDialog(addLockContext, SweetAlertDialog.WARNING_TYPE);
                        sweetAlertDialog2.setTitleText("Note");
                        sweetAlertDialog2.setContentText("Please update your app to the latest version from the playstore inorder to support ");
                        sweetAlertDialog2.setConfirmText("okay");
                        sweetAlertDialog2.setCancelable(false);
                        sweetAlertDialog2.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                BLEService.Ble_Mode = 187;
                                MainActivity.stopScanningForAddLock = true;
                                UI_BLE.BLE_UI = 0;
                                MainActivity.isLockAdded = true;
                                UI_BLE.add_lock_mode = true;
                                BLEService.cancel_scaning_triggered = true;
                                BLEService.cancel_scaning_triggered = true;
                                BLEService.disconnect_triggered = true;
                                MainActivity.isUserClickedShutdown = true;
                                BLEService.Ble_Mode = 187;

                                sDialog.dismiss();
                                finish_activityWithDelay();
                            }
                        });
                        sweetAlertDialog2.show();
                        UI_BLE.BLE_UI = 0;
                        break;

                    default:
                        break;

                }

            }
            // Reposts only while no lock is added; every exit path and the success dialog set
            // isLockAdded true, which ends the loop.
            if (!MainActivity.isLockAdded) {
                taskHandler.postDelayed(this, 10);
            }
        }
    };

    private boolean lockNameExists(String name) {
        // Looks up the name in the local table with a bound parameter; the cursor is closed in
        // finally even if getCount throws.
        Cursor nameCursor = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_name_exist(), new String[]{name});
        try {
            return nameCursor.getCount() > 0;
        } finally {
            nameCursor.close();
        }
    }

    private Boolean is_BLE_device() {
        // Lists the models that take part in the polling scan logic, including all seven models
        // offered in the list.
        if (BLEService.selected_lock_model.equals("GT5100") ||
                BLEService.selected_lock_model.equals("GT5107") ||
                BLEService.selected_lock_model.equals("GT5109") ||
                BLEService.selected_lock_model.equals("GT5300") ||
                BLEService.selected_lock_model.equals("GT1000") ||
                BLEService.selected_lock_model.equals("GT1001") ||
                BLEService.selected_lock_model.equals("GT2002") ||
                BLEService.selected_lock_model.equals("GT2003") ||
                BLEService.selected_lock_model.equals("GT2100") ||
                BLEService.selected_lock_model.equals("GT3002") ||
                BLEService.selected_lock_model.equals("GT2500") ||
                BLEService.selected_lock_model.equals("GT2550")||
                BLEService.selected_lock_model.equals("GT6200")||
                BLEService.selected_lock_model.equals("GT5207")) {
            return true;
        } else {
            return false;
        }
    }

    public String encryptPassword(String plainPassword) {
        // Encrypts with CryptLib using a random IV. Any failure, from construction or from
        // encryption, falls through to the empty-string return, which the caller stores as the
        // password.
        try {
            CryptLib _crypt = new CryptLib();
            try {
                String encrypted_password = _crypt.encryptPlainTextWithRandomIV(plainPassword, "YOUR_CRYPT_KEY");
                return encrypted_password;
            }catch (Exception e){

            }
        } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                break;
        }
        return true;
    }

    public void replaceFragment(Fragment fragment, String tag){
        // The list is disabled while the fragment is shown, so a second model cannot be picked.
        // closeFragment enables it again.
        listview.setEnabled(false);
        fragmentManager = getSupportFragmentManager();
        // The fragment is added to the back stack under the given tag, so closeFragment can undo
        // the replace with popBackStackImmediate; the pop uses the reverse slide animations.
        fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right).addToBackStack(tag);
        fragmentTransaction.replace(R.id.relative_layout_lockModel,fragment);
        fragmentTransaction.commit();
    }
    public void closeFragment(){
        // Stops the flow while keeping the activity open. It dismisses any password pop-up, sets
        // the shutdown flags, removes the polling task and BLEService's add-timeout callback,
        // stops the scan, and pops the fragment. Any exception is printed rather than thrown,
        // which leaves later steps undone.
        try {
            if (primaryPassword_popUp != null && primaryPassword_popUp.isShowing()) {
                primaryPassword_popUp.dismiss();
            }

            MainActivity.stopScanningForAddLock = true;
            UI_BLE.BLE_UI = 0;
            MainActivity.isLockAdded = true;
            UI_BLE.add_lock_mode = true;
            BLEService.cancel_scaning_triggered = true;
            BLEService.cancel_scaning_triggered = true;
            BLEService.disconnect_triggered = true;
            MainActivity.isUserClickedShutdown = true;
            isFragmentOpened = false;
            MainActivity.isLockAdded = true;
            listview.setEnabled(true);
            taskHandler.removeCallbacks(backgroundTask);
            if (bleService != null && isBLE_connectionActivated) {
                bleService.stopScan();
                try{
                    BLEService.Ble_Mode = 187;
                }catch (Exception e){

                }

            }
            // The add-timeout runnable is removed here as well as in onDestroy, so it cannot fire
            // after the user has left the add flow.
            BLEService.addTimeoutHandler.removeCallbacks(BLEService.runAddTimeout);

            fragmentManager.popBackStackImmediate();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Removes both polling runnables and the BLEService add-timeout callback, so none can run
        // against a destroyed activity, then unbinds the service.
        super.onDestroy();
        taskHandler.removeCallbacks(backgroundTask);
        handlerBack.removeCallbacks(runnableBack);
        BLEService.addTimeoutHandler.removeCallbacks(BLEService.runAddTimeout);
        unbindService(mConnection);
    }

    @Override
    public void onAddLockResponse(boolean isSuccessful, boolean isAuthenicated_) {

    }

    @Override
    public void onConnectionChange(int status) {

    }

    public void finish_activityWithDelay(){
        // finish runs on the Timer's thread 500 ms later, giving the dialog time to dismiss first.
        Timer timer = new Timer();
        TimerTask delayedTask = new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        };
        timer.schedule(delayedTask, 500);
    }

    private void showPopUpToKeyInPrimaryPassword(boolean popup_asking_password_the_first_time) {
        // A new Dialog is built on each call and replaces the field, so closeFragment only sees
        // the most recent one.
        primaryPassword_popUp = new Dialog(addLockContext);
        primaryPassword_popUp.setContentView(R.layout.primary_password_pop_up);
        if (primaryPassword_popUp != null && primaryPassword_popUp.isShowing()) {
            primaryPassword_popUp.dismiss();
        }
        primaryPassword_popUp.setCancelable(false);
        primaryPassword_popUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView titleTV = (TextView) primaryPassword_popUp.findViewById(R.id.pop_up_titleTV);
        final TextView dontHavePasswordTV = (TextView) primaryPassword_popUp.findViewById(R.id.tv_dont_have_password);
        final EditText ed_password = (EditText) primaryPassword_popUp.findViewById(R.id.ed_primary_password);
        final Button startPairingButton = (Button) primaryPassword_popUp.findViewById(R.id.button_startPairing);
        final ImageView closeImage = (ImageView) primaryPassword_popUp.findViewById(R.id.img_closePopUp);


        // The length filter caps input at 6 characters, and the submit check also requires exactly
        // 6, so shorter input shows an error on the field.
        final int LENGTH_FOR_PASSWORD = 6;
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(LENGTH_FOR_PASSWORD);
        ed_password.setFilters(filters);


        if(popup_asking_password_the_first_time){
            titleTV.setText(R.string.pls_enter_primary_usesr_pw);
        }else{
            titleTV.setText(R.string.wrong_pw_pls_enter_primary_usesr_pw);
        }


        startPairingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A valid entry stores the password in BLEService.selected_lock_password and sets
                // Ble_Mode to 97. It then swaps this pop-up for the progress dialog, which stays
                // until registration dismisses it.
                if(ed_password.getText().toString() == "" || ed_password.getText().toString().length() != 6){
                    ed_password.setError("Password invalid");
                }else{
                    // Only the first-time pop-up re-arms add_lock_mode, which lets case 1 or case
                    // 3 of backgroundTask show a follow-up pop-up.
                    if(popup_asking_password_the_first_time) {
                        UI_BLE.add_lock_mode = true;
                    }
                    BLEService.selected_lock_password = ed_password.getText().toString();
                    BLEService.Ble_Mode = 97;
                    UI_BLE.BLE_UI = 0;
                    primaryPassword_popUp.dismiss();

                    showAddLockWaitingForPasswordConfirmationAfterSubmittingPasswordLoadingDialog();
                }

            }
        });


        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close abandons this attempt: it clears the new-lock flags, ends with Ble_Mode
                // 187, and closes the fragment only if it is marked open.
                MainActivity.scanning_new_lock = false;
                MainActivity.add_old_lock = false;
                MainActivity.addlock_model = 0;
                BLEService.cancel_scaning_triggered = true;
                BLEService.Ble_Mode = 112;
                UI_BLE.BLE_UI = 0;
                BLEService.Ble_Mode = 187;
                if(isFragmentOpened){
                    closeFragment();
                }
                primaryPassword_popUp.dismiss();
            }
        });

        dontHavePasswordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                primaryPassword_popUp.dismiss();
                // The serial and model go to the forgot-password screen. isFragmentOpened is
                // cleared first so onBackPressed takes the full exit path (stop scan, disconnect,
                // finish) instead of only closing the fragment.
                Intent i = new Intent(Activity_Add_Lock_test.this, ActivityForgotLockPassword.class);
                i.putExtra("serial", BLEService.parsedIp45SerialNumber);
                i.putExtra("model", BLEService.selected_lock_model);
                isFragmentOpened = false;
                onBackPressed();
                startActivity(i);
            }
        });
        primaryPassword_popUp.show();
    }

    private void showPopUpToKeyInPrimaryPasswordFirsTime(boolean popup_asking_password_the_first_time) {
        // Builds the pop-up for choosing a new primary password; unlike the other password pop-up,
        // it has a confirm field and no forgot-password link.
        primaryPassword_popUp = new Dialog(addLockContext);
        primaryPassword_popUp.setContentView(R.layout.primary_password_new_lock_pop_up);
        if (primaryPassword_popUp != null && primaryPassword_popUp.isShowing()) {
            primaryPassword_popUp.dismiss();
        }
        primaryPassword_popUp.setCancelable(false);
        primaryPassword_popUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView titleTV = (TextView) primaryPassword_popUp.findViewById(R.id.pop_up_titleTV);
        final EditText ed_password = (EditText) primaryPassword_popUp.findViewById(R.id.ed_primary_password);
        final EditText ed_password_confirm = (EditText) primaryPassword_popUp.findViewById(R.id.ed_primary_password_confirm);
        final Button startPairingButton = (Button) primaryPassword_popUp.findViewById(R.id.button_startPairing);
        final ImageView closeImage = (ImageView) primaryPassword_popUp.findViewById(R.id.img_closePopUp);


        final int LENGTH_FOR_PASSWORD = 6;
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(LENGTH_FOR_PASSWORD);
        ed_password.setFilters(filters);
        ed_password_confirm.setFilters(filters);


        if (popup_asking_password_the_first_time) {
            titleTV.setText(R.string.pls_enter_primary_usesr_pw);
        } else {
            titleTV.setText(R.string.wrong_pw_pls_enter_primary_usesr_pw);
        }

        startPairingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("cmdcmd ke 8889912344123 ");
                // Both fields must be exactly 6 characters and equal; either failure shows the
                // same error dialog and keeps the pop-up open.
                if(ed_password.getText().toString() == "" || ed_password.getText().toString().length() != 6 ||
                        ed_password_confirm.getText().toString() == "" || ed_password_confirm.getText().toString().length() != 6){
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Activity_Add_Lock_test.this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText(getString(R.string.message));
                    sweetAlertDialog.setContentText(getString(R.string.popup_password_not_required_2));
                    sweetAlertDialog.show();
                }else{
                    if(ed_password.getText().toString().equals(ed_password_confirm.getText().toString())){

                        // One particular six-digit value is refused with the
                        // default_password_is_not_allowed message, even when both fields match.
                        if(ed_password.getText().toString().equals("123456") && ed_password_confirm.getText().toString().equals("123456")){
                            SweetAlertDialog sweetAlertDialog4 = new SweetAlertDialog(Activity_Add_Lock_test.this, SweetAlertDialog.ERROR_TYPE);
                            sweetAlertDialog4.setTitleText(getString(R.string.message));
                            sweetAlertDialog4.setContentText(getString(R.string.default_password_is_not_allowed));
                            sweetAlertDialog4.show();

                        }else {
                            System.out.println("cmdcmd ke 8889912344123 step 1 click");

                            // Sets Ble_Mode to 85, stores the password as both the selected and
                            // the new primary password, and sets BLE_UI to 3, so the next poll of
                            // backgroundTask takes the case-3 branch.
                            BLEService.Ble_Mode = 85;
                            BLEService.selected_lock_password = ed_password.getText().toString();
                            BLEService.new_primary_password = ed_password.getText().toString();
                            UI_BLE.BLE_UI = 3;
                            System.out.println("cmdcmd ke 76899912341 a ");
                            System.out.println("cmdcmd ke 8889912344123 step 5 click");
                            if(BLEService.selected_lock_password.equals(BLEService.new_primary_password)){
                                System.out.println("cmdcmd ke 8889912344123 ");
                            }else{
                                System.out.println("cmdcmd ke 8889912344123 b ");
                            }
                            primaryPassword_popUp.dismiss();

                            showAddLockWaitingForPasswordConfirmationAfterSubmittingPasswordLoadingDialog();
                        }
                    }else{
                        SweetAlertDialog sweetAlertDialog3 = new SweetAlertDialog(Activity_Add_Lock_test.this, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog3.setTitleText(getString(R.string.message));
                        sweetAlertDialog3.setContentText(getString(R.string.popup_password_not_required_2));
                        sweetAlertDialog3.show();
                    }
                }

            }
        });


        // Same abandon steps as the close button of the other password pop-up.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.scanning_new_lock = false;
                MainActivity.add_old_lock = false;
                MainActivity.addlock_model = 0;
                BLEService.cancel_scaning_triggered = true;
                BLEService.Ble_Mode = 112;
                UI_BLE.BLE_UI = 0;
                BLEService.Ble_Mode = 187;
                if(isFragmentOpened){
                    closeFragment();
                }
                primaryPassword_popUp.dismiss();
            }
        });
        primaryPassword_popUp.show();
    }
    private void showAuthenticationErrorDialog() {
        // Builds a non-cancelable error dialog: Cancel abandons the add attempt like the pop-up
        // close buttons do, and Contact Us opens an email chooser.
        final Dialog customerServicePop = new Dialog(addLockContext);
        customerServicePop.setContentView(R.layout.authentication_error);
        customerServicePop.setCancelable(false);

        Button contactUsButton = (Button) customerServicePop.findViewById(R.id.button_contactUs);
        Button cancelButton = (Button) customerServicePop.findViewById(R.id.button_cancel);
        customerServicePop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customerServicePop.dismiss();
                MainActivity.scanning_new_lock = false;
                MainActivity.add_old_lock = false;
                MainActivity.addlock_model = 0;
                BLEService.cancel_scaning_triggered = true;
                BLEService.Ble_Mode = 112;
                UI_BLE.BLE_UI = 0;
                BLEService.Ble_Mode = 187;
                if(isFragmentOpened){
                    closeFragment();
                }
            }
        });

        contactUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fills the recipient, subject and body from string resources. The activity
                // finishes only if the chooser starts; if no app can handle it, a toast is shown
                // instead.
                String[] recipients = {addLockContext.getResources().getString(R.string.customer_support_email)};
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setData(Uri.parse("mailto:"));
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                intent.putExtra(Intent.EXTRA_SUBJECT, addLockContext.getResources().getString(R.string.authentcation_err_email_sub));
                intent.putExtra(Intent.EXTRA_TEXT, addLockContext.getResources().getString(R.string.authentcation_err_email_content));

                try {
                    addLockContext.startActivity(Intent.createChooser(intent, "Send mail..."));
                    finish();
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(addLockContext, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
                customerServicePop.dismiss();
            }
        });
        customerServicePop.show();

    }

    public void makeToast(String text) {
        // Cancels the previous toast before showing a new one, so quick repeated calls replace the
        // message instead of queuing it.
        if (toaster != null) {
            toaster.cancel();
        }
        toaster = Toast.makeText(Activity_Add_Lock_test.this, text, Toast.LENGTH_SHORT);
        toaster.show();
    }

    private void showAddLockWaitingForPasswordConfirmationAfterSubmittingPasswordLoadingDialog() {
        // Replaces the static pw_dialog; setCanceledOnTouchOutside(false) keeps it open until
        // registration dismisses it.
        pw_dialog = new SweetAlertDialog(Activity_Add_Lock_test.this, SweetAlertDialog.PROGRESS_TYPE);

        pw_dialog.setTitleText(getResources().getString(R.string.please_wait));

        pw_dialog.setCanceledOnTouchOutside(false);

        pw_dialog.show();
    }
}
