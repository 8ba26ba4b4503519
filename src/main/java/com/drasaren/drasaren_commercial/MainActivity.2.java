package com.drasaren.drasaren_commercial;

import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.NoSuchPaddingException;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    private static ViewPager viewPager;
    private static MyPagerAdapter myPagerAdapter;
    public static Boolean start_scanning;
    public static Boolean stop_scanning;
    public static Boolean no_lock_found;
    BLEService mService;
    private boolean isLocationNullDialogShown = false;
    Handler mhandler_task = new Handler();

    private boolean add_lock_pressed = false;

    public String token = "";

    public long RetractAccessChildCount = 0;
    public long RetractAccessTotalChild = 0;
    int photo_position = 0;
    private Handler handler = new Handler();
    private Handler handler_disconnect = new Handler();
    private Handler HandlerGpsTime = new Handler();


    Boolean registered_found = false;

    private final String CHANNEL_ID = "drasaRen_notification";
    private final int NOTIFICATION_ID = 1;


    long memberCounter = 0;
    long TotalMemberInGroup = 0;

    public static long currentTimeStampGPS;
    public static Boolean stopScanningForAddLock;

    public ArrayList<String> serial_list_display = new ArrayList<String>();

    private String selectedFilter = "all";
    private String currentSearchText = "";

    public SweetAlertDialog waitForGpsTimeDialog = null;

    boolean get_lock_done = false;
    boolean get_subs_done = false;


    private void setup_photo_slider(){

        myPagerAdapter = new MyPagerAdapter();
        viewPager = findViewById(R.id.myviewpager);

        viewPager.setAdapter(myPagerAdapter);
    }


    // Cycles the dashboard photo slider through its four pages every 5 seconds
    Runnable runnable_slide_photo = new Runnable() {
        @Override
        public void run() {
            // Wraps after index 3, so pages run 1, 2, 3, 0, 1 and so on.
            if(photo_position >= 3){
                photo_position = 0;
            }else{
                photo_position = photo_position + 1;
            }
            viewPager.setCurrentItem(photo_position, true);

            handler.postDelayed(runnable_slide_photo, 5000);
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The bound service must hand back BLEService.LocalBinder, or this cast fails.
            BLEService.LocalBinder binder = (BLEService.LocalBinder) rawBinder;
            mService = binder.getService();

            startNearbyScan();

        }

        public void onServiceDisconnected(ComponentName classname) {

        }
    };


    // Polls the scan flags every 50 ms until a lock connects or none is found
    final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (is_BLE_device()){
                // start_scanning, stop_scanning and no_lock_found must be set before this runs,
                // because unboxing a null Boolean throws.
                if (start_scanning){
                    if (BLEService.mConnectionState == BluetoothProfile.STATE_DISCONNECTED){
                        no_lock_found = false;
                        // Clear the flag first so a scan starts once per request, not on every 50
                        // ms poll.
                        start_scanning = false;
                        if (mService != null){
                            stopScanningForAddLock = false;
                            mService.startscanning();
                        }else{
                            // With no service bound yet, bind it. onServiceConnected then starts
                            // the scan.
                            Intent bindIntent = new Intent(MainActivity.this, BLEService.class);
                            bindService(bindIntent, mConnection,
                                    Context.BIND_AUTO_CREATE);
                        }
                    }else if (BLEService.mConnectionState == BluetoothProfile.STATE_CONNECTING || BLEService.mConnectionState == BluetoothProfile.STATE_CONNECTED){
                        // A link with no connection response is dropped while start_scanning stays
                        // set. Once the state returns to disconnected, a later poll starts a new
                        // scan.
                        if (!BLEService.connection_response){
                            if (mService != null){
                                mService.disconnect();
                            }
                        }
                    }
                }


                if (stop_scanning){
                    stop_scanning = false;
                    if (mService != null){
                        mService.stopScan();
                    }
                }


                // Polling ends here, when no lock was found, when a lock is connected, or when
                // is_BLE_device() is false.
                if (no_lock_found){
                    no_lock_found = false;
                    UI_BLE.BLE_UI = 15;
                    mhandler_task.removeCallbacks(task);
                }else{
                    if (BLEService.mConnectionState == BluetoothProfile.STATE_CONNECTED){
                        mhandler_task.removeCallbacks(task);
                    }else {
                        mhandler_task.postDelayed(task,50);
                    }
                }
            }
        }
    };

    private Runnable task_disconnect = new Runnable() {
        @Override
        public void run() {
            BLEService.Ble_Mode = 0xBB;
        }
    };

    // Waits for a GPS timestamp before granting lock access
    Runnable runnableGpsTime = new Runnable() {
        @Override
        public void run() {
            // A timestamp above zero means GPS time has arrived. Until then this retries every 100
            // ms with no limit.
            if (currentTimeStampGPS > 0){
                if(waitForGpsTimeDialog != null){
                    if (waitForGpsTimeDialog.isShowing()){
                        waitForGpsTimeDialog.cancel();
                    }
                }
                lock_access();
            }else{
                HandlerGpsTime.postDelayed(this,100);
            }
        }
    };


    @Override
    protected void onStop()
    {
        super.onStop();

    }

    /**
     * Returns "" if encryption fails, and the inner catch drops the error silently. Callers must
     * treat "" as failure.
     */
    public String encryptPassword(String password)
    {
        try {
            CryptLib _crypt = new CryptLib();
            try {
                String encryptedPassword = _crypt.encryptPlainTextWithRandomIV(password, "YOUR_CRYPT_KEY");
                return encryptedPassword;
            } catch (Exception e) {

            }
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * Returns "" if decryption fails, so callers cannot tell a failure from an empty password.
     */
    public String decryptPassword(String encryptedPassword)
    {

        try {
            CryptLib _crypt = new CryptLib();
            try {
                String decryptedPassword = _crypt.decryptCipherTextWithRandomIV(encryptedPassword, "YOUR_CRYPT_KEY");
                return decryptedPassword;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";

    }

    public static ArrayList<String> serial_list;

    /**
     * Index i here matches row i of model_filter_model_array, and one row may cover several
     * models. Keep both at six entries.
     */
    Boolean[] model_filter_checked_array = {false,false,false,false,false,false};

    String[][] model_filter_model_array = {
            {"GT2100"},
            {"GT5107","GT5109", "GT5300"},
            {"GT2500"},
            {"GT2550"},
            {"GT6200"},
            {"GT5207"}
    };

    /**
     * Parallel lists: index i of list_nearby_scan pairs with index i of
     * list_nearby_scan_timestamp.
     */
    ArrayList<String> list_nearby_scan = new ArrayList<String>();
    ArrayList<Long> list_nearby_scan_timestamp = new ArrayList<Long>();
    ArrayList<Boolean> list_nearby_scan_show_ripple = new ArrayList<Boolean>();

    boolean is_geofence = false;

    boolean reminded_geofence = false;

    Handler handler_nearby_scan = new Handler();
    // Keeps the list of nearby registered locks, dropping entries not seen for 5 seconds
    Runnable runnable_nearby_scan = new Runnable() {
        @Override
        public void run() {
            boolean display_list_change = false;

            // Walk backwards so that remove(i) never shifts an entry that is still to be checked.
            // Both lists must lose the same index to stay paired.
            for (int i = list_nearby_scan.size()-1; i >= 0;i--){
                // An entry last seen at t=1000 ms is dropped on the first tick after t=6000 ms.
                if (list_nearby_scan_timestamp.get(i) + 5000 < System.currentTimeMillis()){
                    list_nearby_scan.remove(i);
                    list_nearby_scan_timestamp.remove(i);
                    display_list_change = true;
                }
            }

            // Only serials also in serial_list are shown. The shared serial is cleared once
            // consumed so later ticks do not handle it again.
            if (!list_nearby_scan.contains(BLEService.nearby_scan_found_lock_serial) && serial_list.contains(BLEService.nearby_scan_found_lock_serial)){
                list_nearby_scan.add(BLEService.nearby_scan_found_lock_serial);
                list_nearby_scan_timestamp.add(System.currentTimeMillis());
                BLEService.nearby_scan_found_lock_serial = "";
                display_list_change = true;
            }else{
                if(list_nearby_scan.contains(BLEService.nearby_scan_found_lock_serial)){
                    // Refreshing only the timestamp keeps the entry alive without redrawing the
                    // list.
                    list_nearby_scan_timestamp.set(list_nearby_scan.indexOf(BLEService.nearby_scan_found_lock_serial),System.currentTimeMillis());
                    BLEService.nearby_scan_found_lock_serial = "";
                }
            }


            if (display_list_change){
                show_dashboard_list();
            }
            // This always reschedules itself, so it only stops when removed from
            // handler_nearby_scan.
            handler_nearby_scan.postDelayed(runnable_nearby_scan, 50);

        }
    };

}
