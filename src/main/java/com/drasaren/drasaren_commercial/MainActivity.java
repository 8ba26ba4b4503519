package com.drasaren.drasaren_commercial;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_dashboard;
import com.drasaren.drasaren_commercial.globalInstance.CurrentSelectedLockInfo;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.drasaren.drasaren_commercial.helper.Helper_DeviceInfo;
import com.drasaren.drasaren_commercial.helper.Helper_Firebase;
import com.drasaren.drasaren_commercial.helper.Helper_NFC;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.drasaren.drasaren_commercial.helper.Helper_PhoneDetails;
import com.drasaren.drasaren_commercial.liveTracking.Activity_track_user_location;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import es.dmoral.toasty.Toasty;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import javax.crypto.NoSuchPaddingException;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Among other jobs, this activity loads dashboard lock status and add-ons, and decides whether
 * the current user may open a shared lock.
 *
 * Nearly all state here is static, so it belongs to the process rather than to one activity
 * instance. It survives the activity being destroyed and recreated, and every class that reads
 * MainActivity fields directly sees the same values. Implementing the listed interfaces obliges
 * this class to supply onNavigationItemSelected, onConnected, onConnectionSuspended and
 * onConnectionFailed.
 *
 * The public static fields are shared state read and written by other screens and by BLEService,
 * not per-instance data. The selected_* fields hold the current lock selection.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Result of the permission checks. It is always written before lock_access() is called, and
     * lock_access() reads it.
     */
    public static boolean allow_lock_access = false;
    public static int Tag_pageNumber = 0;
    /**
     * Static tag state read by the upload task; PICCTag_UID must pass Verify_RX95_UID before
     * anything is sent.
     */
    public static String PICCTag_UID;
    public static Tag PICCTag;
    public static NfcAdapter mNFCAdapter;
    static AnimationDrawable animation;
    public static Context context = null;
    public static int count_addtag;
    public static ListView dashboard_listview;
    public static ListView lv_add_ons;
    public static FragmentManager fragmentManager;
    public static SwipeRefreshLayout pullToRefresh;
    public static SwipeRefreshLayout pull_to_refresh_add_ons;
    private static MyPagerAdapter myPagerAdapter;
    private static ViewPager viewPager;
    private static String owner_locks = "";
    public static SweetAlertDialog unlocking_pd;
    public static SweetAlertDialog retrieving_online_database;
    public static SweetAlertDialog look_for_nfc_tag;
    /**
     * listDashboardLock holds every lock. The display list and the battery list below are
     * index-aligned views that are reordered together.
     * Index-aligned with listLockBattery: removeLock removes the same index from both.
     */
    public static List<MyDashboardLocks> listDashboardLock = new ArrayList<>();
    /**
     * Static, so the list outlives the activity; lock_access looks up the selected lock's position
     * in it.
     */
    private static List<MyDashboardLocks> listDashboardLockDisplay = new ArrayList<>();
    private static List<MyDashboardLocks> list_AdminLock = new ArrayList<>();
    private static List<MyDashboardLocks> listSearchedLock = new ArrayList<>();
    /**
     * listLockBattery and listLockLastSync get one entry per lock, in the order of the dashboard
     * lock list, -1 for a lock that has no lockHardwareStatus node.
     */
    public static List<Integer> listLockBattery = new ArrayList<>();
    private static List<Integer> listLockBatteryDisplay = new ArrayList<>();
    public static List<Long> listLockLastSync = new ArrayList<>();
    public static List<Long> listLockLastSyncDisplay = new ArrayList<>();
    public static List<String> list_addon_name = new ArrayList<>();
    public static List<String> list_addon_type = new ArrayList<>();
    private boolean isSearching = false;
    public static long number_of_lock = 0;
    public static String name = "";
    public static String email = "";
    public static String user_uid = "";
    public static String currentTimestamp = "";
    public static double currentTimestampDouble = 0;
    public static String currentTimeStampFormatted = "";
    public static String superAdminEmail = "";
    //Firebase Store max user, max tags and max Multi Users
    public static int maxUserMember = 0;
    public static int maxUserTags = 0;
    public static int maxUserMulti = 0;
    public static int textview_tag_limit = 5;
    public static NFCCommandIso14443A uploaderHandler = null;
    public static StartLoadFromFileTask loaddataTask = null;
    public static boolean transmission_error = false;
    public static boolean ready_2_pair = false;
    public static boolean look_4_tags = false;
    public static boolean incorrect_pssword = false;
    public static String old_lock_admin_password = "";
    /**
     * Starts as true, while user_isAdmin further down starts as false. They are separate fields,
     * and this class does not derive one from the other.
     */
    public static boolean is_admin = true;
    public static boolean low_batt = false;
    /**
     * Boxed Double, like the selected date fields below, so the same null and == cautions as the
     * Boolean flags apply.
     */
    public static Double version_number = 0.0;
    public static boolean scanning_new_lock = false;
    public static boolean add_old_lock = false;
    public static int addlock_model = 0;
    public static boolean location_permission_granted = false;
    /**
     * These flags are boxed Boolean, unlike most flags here. They start as false, but assigning
     * null would make any unboxing read throw, and == between two Boolean objects compares
     * references.
     */
    public static Boolean start_scanning = false;
    public static Boolean stop_scanning = false;
    public static Boolean reconnecting_lock = false;
    public static Boolean no_lock_found = false;
    public static int clickFlag = 0;
    public static int current_icon = 0;
    public static int shutdown_status = 0;
    public static Boolean dashboard_loading_firstTime = false;
    private static int counter_reset = 0;
    public static boolean googleapi_connected = false;
    public static boolean watch_connected = false;
    public static int tag_num = 0;
    public static int user_num = 0;
    public static int audit_trail_num = 0;
    /**
     * Whole seconds, taken once when the class is initialized rather than when the activity
     * starts. Integer division drops the remainder, so 5,250 ms gives 5. This differs from
     * currentTimestamp above only by letter case, and that one is a String.
     */
    public static long currentTimeStamp = System.currentTimeMillis() / 1000;
    /**
     * Static initializers run in textual order, so this line must stay below currentTimeStamp or
     * it becomes an illegal forward reference. It copies the seconds value once and does not
     * follow later changes to currentTimeStamp.
     */
    public static Double currentTimeStampDouble = (double) currentTimeStamp;
    /**
     * Epoch seconds, as the *1000 conversions in checkRecurringAccess show.
     */
    public static long currentTimeStampGPS = 0;
    /**
     * These are boxed and unboxed in lock_access, so both must be non-null once access is allowed.
     * They are compared against currentTimeStampGPS, so they are in Unix seconds.
     */
    public static Double selected_Start_Date = 0.0;
    public static Double selected_End_Date = 0.0;
    public static String selected_sharedby_uid = "";
    /**
     * Each of these arrays has exactly one slot, index 0. Writes go through firebase_lock[0], so
     * the array reference itself stays the same for anything that holds it.
     */
    public static String[] firebase_lock = {""};
    public static String[] firebase_user = {""};
    public static String[] firebase_user_email = {""};
    public static ArrayList<String> shareHistoryLockName = new ArrayList<>();
    public static ArrayList<String> shareHistorySharedOnDate = new ArrayList<>();
    public static ArrayList<String> shareHistorySharedTo = new ArrayList<>();
    public static ArrayList<String> shareHistoryStartDate = new ArrayList<>();
    public static ArrayList<String> shareHistoryEndDate = new ArrayList<>();
    public static ArrayList<String> list_shareAccesstoken = new ArrayList<>();
    public static ArrayList<String> list_allowAccess = new ArrayList<>();
    public static String allowAccess_firebase = "";
    public static boolean allowAccess_firebase_boolean = false;
    public static boolean tokenFound = false;
    public static ArrayList<String> myadminLockSerialNum = new ArrayList<>();
    public static ArrayList<String> myadminLockModelNum = new ArrayList<>();
    public static ArrayList<String> myadminLockName = new ArrayList<>();
    /**
     * A separate field from number_of_lock above. Both are long and start at 0, so updating one
     * leaves the other unchanged.
     */
    public static long number_of_locks = 0;
    private static int current_lock_num = 0;
    private static int currentLockCountNumber = 0;
    private static int current_lock_number;
    private static String lock_id_temp = "";
    private static String lock_name_temp = "";
    public static String tag_name = "";
    public static String tag_id = "";
    public static long FirebaseTotalTag = 0;
    public static long FirebaseTagCount = 0;
    public static List<String> tag_page_number = new ArrayList<>();
    public static int vertexCount = 15;
    /**
     * The argument is only an initial capacity. The outer list starts with size 0, so get(0)
     * throws until rows are added. vertexCount is read once here and must stay declared above, and
     * changing it later does not resize this list.
     */
    public static ArrayList<ArrayList<String>> tag_id_graph = new ArrayList<ArrayList<String>>(vertexCount);
    public static List<Integer> list_empty_pages = new ArrayList<>();
    public static List<Integer> list_empty_page_size = new ArrayList<>();
    public static int last_page_number = 0;
    public static boolean Tag_deletion = false;
    public static ArrayList<String> firebaseLockList = new ArrayList<>();
    public static long firebase_numberOfChild = 0;
    public static long firebase_child_count = 0;
    public static long numberOfLocksOnFirebase = 0;
    public static long number_of_user = 0;
    private static int current_user_number = 0;
    private static long numberOfShareHistory = 0;
    private static int currentShareHistoryCounterNumber = 0;
    public static String selected_share_lock = "";
    public static String selected_share_email = "";
    public static String selected_share_role = "";
    public static String selected_share_user_name = "";
    public static boolean selected_lock_is_shared = false;
    public static String selectedLockSerial = "";
    public static String selectedLockModel = "";
    public static String selectedLockName = "";
    public static String selectedLockStartTime = "";
    public static String selected_shareAccessToken = "";
    public static String selected_shareAccessTokenByAdmin = "";
    public static int selected_sharePermissionType = 0;
    /**
     * Day codes separated by commas, from "0" (Sunday) to "6" (Saturday). Start and end are
     * seconds after local midnight, and the offset is the lock's UTC offset in seconds.
     */
    public static String selected_recurringDays = "";
    public static int selected_recurringStart = 0;
    public static int selected_recurringEnd = 0;
    public static int selected_recurringOffset = 0;
    public static String unlockingNotif = "";
    public static String selected_share_lock_model = "";
    public static String selected_share_lock_password = "";
    public static String selected_share_lock_version = "";
    public static String selected_share_lock_lastBatt = "";
    public static String selected_share_lock_serial = "";
    public static String selected_share_lock_MACAddress = "";
    /**
     * Starts at 1, unlike the other counters here, which start at 0.
     */
    public static long share_friend_number_of_lock = 1;
    public static boolean selected_share_lock_retractable = false;
    public static String share_access_token_from_admin = "";
    public static int selected_share_lock_Type = 0;
    public static double selected_share_lock_startTime = 0;
    public static double selected_share_lock_endTime = 0;
    public static String selected_share_lock_ip45SerialNumber = "";
    public static String selected_share_lock_sharedByEmail = "";
    public static boolean selected_isOfflineLock;

    public static boolean returnToMainActivityFromElsewhere = false;
    public static boolean turnedOnNFCState = false;
    public static String lockNameOfNFCState = "";

    public static boolean addFriendBoolean = false;
    public static boolean addFriendMode = false;
    public static String lockNameForUpdating = "";

    public static boolean lock_settings_status = false;
    public static boolean isAddingLockMode = false;
    public static boolean stopBackStack = false;
    private static Boolean first_retrieve = false;
    public static boolean user_isAdmin = false;
    public static String accountSuperAdminUID = "";
    public static boolean member_InGroup = false;
    /**
     * These are starting limits only: 20 locks, 0 tags and 50 users. They are plain mutable
     * statics, so any code can overwrite them.
     */
    public static int Maximum_lockLimits = 20;
    public static int Maximun_tagLimits = 0;
    public static int Maximum_userLimits = 50;
    /**
     * Static so other classes can read the signed-in account and the dashboard state without
     * holding this activity.
     */
    @SuppressLint("StaticFieldLeak") public static UserAccountInfo mUserAccountInfo;
    public static long NumberOfRecipient = 0;
    public static boolean isUserClickedShutdown = false;
    public static boolean isUserClickedShutdown_refresh = false;

    public static String selected_lock_sharedByMode = "";
    public static String selected_userLocks_id = "";
    public static String selected_lock_ownedBy_uid = "";
    public static String selected_lock_uid = "";

    public static Boolean stopScanningForAddLock = false;
    public static boolean isLockAdded = false;


    /**
     * These counters are static and shared by both permission checks. Each check resets them
     * before it starts reading.
     */
    public static long totalNeededApproval = 0;
    public static long approvalCounter = 0;
    public static long totalApprovedMembers = 0;

    public static boolean isSomeUserLocksExpired = false;

    public static ArrayList<String> serial_list = new ArrayList<>();
    public static ArrayList<String> super_serial_list = new ArrayList<>();
    /////////////////////////////////////////////////////////////////////////////////////


    /////////////////////////////////////////////////////////////////////////////////////
    private final String CHANNEL_ID = "drasaRen_notification";
    private final int NOTIFICATION_ID = 1;
    public static LocationListener locationListener = null;
    public static Location mLastLocation;

    public static double myLocationLatitude =0.0;
    public static double myLocationLongitude=0.0;

    public static GoogleApiClient mGoogleApiClient;



    public static Button fab;
    public static Button fab_access;
    public static Button fab_locationTracking;
    public static Button fab_share;


    DatabaseVariable mDatabaseVariable;
    int photo_position = 0;

    public static Uri photoUrl;

    public SharedPreferences sharedPref;
    BLEService mService;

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

    /////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////
    //Firebase
    FirebaseDatabase mFirebaseDatabase;
    FirebaseDatabase database;
    DatabaseReference lock;
    DatabaseReference lockDetails;
    DatabaseReference lockRefForUpdating;
    DatabaseReference registered_user;
    Boolean registered_found = false;
    /**
     * Shared by every upload task; 0 until the first CRC is computed.
     */
    private long CRC = 0;
    /////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////
    //Interface
    UI_BLE ui_ble;

    SweetAlertDialog tag_update_dialog;
    SweetAlertDialog tag_update_done_dialog;

    //Views from XML layouts
    TextView tv_tab_locks, tv_tab_add_ons, tv_turnOn, tv_filter_3rd_4th, tv_filter_heavy_duty, tv_cancel,
            tv_filter_loto, tv_filter_LOTO_NFC_Padlock, tv_filter_5th, tv_filter_anticut, tv_filter_count,
            tv_sort_name, tv_sort_serial, tv_sort_time_added, tv_sort_ascending, tv_sort_descending;
    ConstraintLayout cl_filter_expand, cl_filter_menu, cl_sort_expand;
    LinearLayout ll_filter, ll_overlay, ll_sort, ll_tab_add_ons, ll_tab_add_ons_underline,
            ll_tab_locks, ll_tab_locks_underline;
    private PendingIntent mPendingIntent;
    ArrayList<MultiApproval> multiApprovalArrayList;
    RecycleAdapter multiApprovalAdapter;
    private ArrayAdapter_dashboard dashboardAdapter;


    MenuItem menu_manage_subs;
    MenuItem menu_notifications_activity;

    public SweetAlertDialog pDialog;
    public SweetAlertDialog loading_dialog;
    public SweetAlertDialog loading_share_history;
    // dialog shown while waiting for the GPS time
    public SweetAlertDialog waitForGpsTimeDialog = null;
    private SweetAlertDialog errorDialog;
    Dialog locationDialog;
    Menu nav_menu;
    public String token = "";


    /**
     * Together these track how many shareAccessToken reads have returned. That lets the "token not
     * found" outcome be decided once, after the last read.
     */
    public long RetractAccessChildCount = 0;

    public long RetractAccessTotalChild = 0;
    SweetAlertDialog sw_logout;
    ImageView iv_filter, iv_sort;

    // Declare the Handler
    private Handler searchHandler = new Handler(Looper.getMainLooper());
    /**
     * searchHandler is bound to the main looper, so a Runnable posted to it runs on the UI thread
     * whichever thread posts it.
     */
    private Runnable searchRunnable;
    private SearchView searchView;
    private TextInputEditText searchEditText;

    private String currentSearchText = "";
    private String selectedFilter = "all";

    /**
     * Set once the null-location dialog is shown and cleared by waitForGpsTime, so the dialog
     * appears at most once per wait for GPS time.
     */
    private boolean isLocationNullDialogShown = false;
    private boolean add_lock_pressed = false;

    Handler mhandler_task = new Handler();
    private Handler handler = new Handler();
    private Handler handler_disconnect = new Handler();
    private Handler HandlerGpsTime = new Handler();
    long memberCounter = 0;
    long TotalMemberInGroup = 0;
    public ArrayList<String> serial_list_display = new ArrayList<String>();
    boolean get_lock_done = false;
    boolean get_subs_done = false;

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

    // Cycles the dashboard photo slider through its four pages every 5 seconds
    private Runnable runnable_slide_photo = new Runnable() {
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

    /////////////////////////////////////////////////////////////////////////////////////


    private void setup_photo_slider(){

        myPagerAdapter = new MyPagerAdapter();
        viewPager = findViewById(R.id.myviewpager);

        viewPager.setAdapter(myPagerAdapter);
    }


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
        return BLEService.decryptPassword(encryptedPassword);
    }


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
        pull_to_refresh_add_ons = findViewById(R.id.pull_to_refresh_add_ons);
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
        pull_to_refresh_add_ons.setOnRefreshListener(() -> { refreshDashboard(); pull_to_refresh_add_ons.setRefreshing(false); });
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
                                    customProgressBar.closeDialog(0);
                                    Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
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
                        getFragmentManager().popBackStack();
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
                                // Header views are looked up in the header itself: the activity finds
                                // them only once the drawer's menu list has been laid out.
                                TextView txt_username = (TextView) ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.TextView_user_name);
                                editor.putString("username", (ds.child("memberName").getValue().toString()));
                                txt_username.setText(ds.child("memberName").getValue().toString());
                            }

                            TextView txt_in_menu_adminStatus = (TextView) ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.TextView_adminStatus);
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

    private void startActivityFunc(Intent mIntent, boolean needSlideAnimation) {
        startActivity(mIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mConnection must be the same connection object that was passed to bindService.
        unbindService(mConnection);
    }






    @Override
    protected void onRestart() {
        super.onRestart();

    }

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
        // running instance instead of starting a new one. FLAG_MUTABLE, because the NFC service
        // fills the tag into the intent, which an immutable PendingIntent does not take.
        if (!is_BLE_device()) {


            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
                mNFCAdapter = NfcAdapter.getDefaultAdapter(this);

                if (mNFCAdapter != null) {
                    if (mNFCAdapter.isEnabled()) {

                        mPendingIntent = PendingIntent.getActivity
                                (this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_MUTABLE);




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

                Cursor res = DatabaseVariable.db_tag.rawQuery(DatabaseVariable.tagdb_number_lock_exist(), new String[]{BLEService.selected_lock_name});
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
                        Cursor res1 = DatabaseVariable.db_tag.rawQuery(DatabaseVariable.tagdb_Query_name_exist(), new String[]{"Tag" + String.valueOf(tag_counter), BLEService.selected_lock_name});
                        while (res1.moveToNext()) {
                            tag_counter++;
                            res1 = DatabaseVariable.db_tag.rawQuery(DatabaseVariable.tagdb_Query_name_exist(), new String[]{"Tag" + String.valueOf(tag_counter), BLEService.selected_lock_name});
                        }

                        DatabaseVariable.db_tag.execSQL(DatabaseVariable.tagdb_insert(), DatabaseVariable.tagdb_insert_value("Tag" + String.valueOf(tag_counter), PICCTag_UID, BLEService.selected_lock_name));

                        final SweetAlertDialog oDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                        oDialog.setTitleText("");
                        oDialog.setContentText(exist_tagname + " " + getString(R.string.new_tag_is_added));
                        oDialog.setConfirmText(context.getResources().getString(R.string.ok));
                        oDialog.show();

                        List<String> tag_info = new ArrayList<>();
                        Cursor tag_data = DatabaseVariable.db_tag.rawQuery(DatabaseVariable.tagdb_Query_tag_name_in_lock(), new String[]{BLEService.selected_lock_name});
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
        int languageCodeLength = payload[0] & 0x3F;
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
        tempcursor.close();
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
                            customProgressBar.closeDialog(0);
                            Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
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
                                    customProgressBar.closeDialog(0);
                                    Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    customProgressBar.closeDialog(0);
                    Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
            dialog.setTitleText(getString(R.string.pls_note));
            dialog.setContentText(getString(R.string.you_are_not_connected_access_lock));
            dialog.show();
        }
    }

    private void closeDialogAfterFetchingLocks()
    {
        customProgressBar.closeDialog(20);

        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                if(is_geofence)
                {
                    is_geofence = false;

                    Intent intent = new Intent(MainActivity.this, ActivityNearbyScan.class);
                    intent.putExtra("is_geofence", true);
                    startActivity(intent);
                }
                else if(!reminded_geofence)
                {
                    reminded_geofence = true;

                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplication());

                    if(sharedPref.getBoolean("GEOFENCE_REMINDER_KEY", true)
                            && sharedPref.getBoolean("GEOFENCE_CHECKED_KEY", false))
                    {
                        final Dialog dialog = new Dialog(MainActivity.this);
                        dialog.setContentView(R.layout.dialog_geofence_reminder);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.80), ViewGroup.LayoutParams.WRAP_CONTENT);

                        TextView tv_do_not_remind_me = (TextView) dialog.findViewById(R.id.tv_do_not_remind_me);
                        Button btn_take_me_there = (Button) dialog.findViewById(R.id.btn_take_me_there);
                        Button btn_close = (Button) dialog.findViewById(R.id.btn_close);

                        btn_take_me_there.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                dialog.dismiss();

                                Intent intent = new Intent(MainActivity.this, ActivityNearbyScan.class);
                                startActivity(intent);
                            }
                        });

                        btn_close.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                dialog.dismiss();
                            }
                        });

                        tv_do_not_remind_me.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                sharedPref.edit().putBoolean("GEOFENCE_REMINDER_KEY", false).commit();
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                }
            }
        }, 500);
    }

    public void transfer_data()
    {
        Intent intent = new Intent(MainActivity.this, Activity_access_log_lock_list.class);
        startActivityFunc(intent, true);
    }

    public void btn_retract_access(View view)
    {
        if(Helper_Network.haveNetworkConnection(MainActivity.this))
        {
            Intent intent = new Intent(view.getContext(), Activity_retract_access.class);
            startActivityFunc(intent, true);
        }
        else
        {
            SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);

            pDialog.setTitleText(getString(R.string.pls_note))
                    .setContentText(getString(R.string.you_are_not_connected_access_lock))
                    .show();
        }
    }

    public void btn_save_pair(View view)
    {
        EditText editText_lockname2 = (EditText) MainActivity.this.findViewById(R.id.editText_lockname2);
        EditText editText_primarypassword2 = (EditText) MainActivity.this.findViewById(R.id.editText_primarypassword2);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        if (!editText_lockname2.getText().toString().equals(""))
        {
            if (!editText_primarypassword2.getText().toString().equals(""))
            {
                if (editText_primarypassword2.getText().length() >= 6)
                {
                    Cursor cursor_lock = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.Query_lock_db, null);
                    int cursor_lock_count = 1;

                    while (cursor_lock.moveToNext())
                    {
                        cursor_lock_count = cursor_lock_count + 1;
                    }
                    cursor_lock.close();

                    if (cursor_lock_count <= 20)
                    {
                        String lockname = editText_lockname2.getText().toString();
                        String password = editText_primarypassword2.getText().toString();

                        InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm2.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        String query = DatabaseVariable.lockdb_Query_name_exist();
                        Cursor cursor = DatabaseVariable.db_lock.rawQuery(query, new String[]{lockname});
                        boolean name_exists = cursor.moveToNext();
                        cursor.close();

                        if (name_exists)
                        {
                            Toasty.warning(MainActivity.this, getString(R.string.lock_name_duplicated), Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_insert(), mDatabaseVariable.lockdb_insert_value(lockname,
                                    password, BLEService.selected_lock_model
                                    , "0", "0", BLEService.selectedLockIP45Serial, "0", "0"
                                    , "0", "0", null, "", "", "", "0", "true", "", "2", lockname
                                    , "", "", "", "", "0", "0", "0", "", "", "", "", ""));

                            BLEService.selected_lock_name = lockname;
                            BLEService.selected_lock_password = password;
                            TaskManagement.password_varified = false;
                            TaskManagement.password_varified_correct = false;
                            TaskManagement.current_function = 48;

                            Fragment_pairing fragment_pairing = Fragment_pairing.newInstance();
                            fragmentManager.beginTransaction().replace(R.id.container, fragment_pairing).addToBackStack("20").commit();
                            add_lock_pressed = false;
                        }
                    }
                    else
                    {
                        Toasty.warning(MainActivity.this, getString(R.string.max_lock), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    editText_primarypassword2.setError(view.getResources().getString(R.string.password_length));
                }
            }
            else
            {
                editText_primarypassword2.setError(view.getResources().getString(R.string.please_key_in_password));
            }
        }
        else
        {
            editText_lockname2.setError(view.getResources().getString(R.string.please_enter_lock_name));
        }
    }

    public void btn_lock_icon(View view)
    {
        if(Fragment_lock_setting.initial_setup)
        {
            UI_BLE.BLE_UI = 20;
            ui_ble.update();
        }
        else
        {
            BLEService.vicinity_on = false;

            if(current_icon != 1 && current_icon != 2)
            {
                current_icon = 1;
                getSupportActionBar().setTitle(R.string.lock_access);
            }
            else if(current_icon == 2)
            {
                current_icon = 1;
                getSupportActionBar().setTitle(R.string.lock_access);
            }
        }
    }

    public void btn_proximity(View view)
    {
        shutdown_status = 0;

        if(BLEService.selected_lock_role == 0)
        {
            if(Fragment_lock_setting.initial_setup)
            {
                UI_BLE.BLE_UI = 20;
                ui_ble.update();
            }
            else
            {
                BLEService.vicinity_on = true;

                if (current_icon != 1 && current_icon != 2)
                {
                    current_icon = 2;

                    MediaPlayer mp = MediaPlayer.create(MainActivity.this, R.raw.vicinity);
                    if (mp != null)
                    {
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            public void onCompletion(MediaPlayer mp)
                            {
                                mp.stop();
                                mp.reset();
                                mp.release();
                            }
                        });
                        mp.start();
                    }

                    Fragment_BLE.stop_count_down_timer();

                    getSupportActionBar().setTitle(R.string.vicinity_tracking);
                } else if (current_icon == 1)
                {
                    MediaPlayer mp = MediaPlayer.create(MainActivity.this, R.raw.vicinity);
                    if (mp != null)
                    {
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            public void onCompletion(MediaPlayer mp)
                            {
                                mp.stop();
                                mp.reset();
                                mp.release();
                            }
                        });
                        mp.start();
                    }

                    current_icon = 2;
                    getSupportActionBar().setTitle(R.string.vicinity_tracking);
                }
            }
        }
        else
        {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(context.getResources().getString(R.string.user_logged_in))
                    .setContentText(context.getResources().getString(R.string.please_login_as_admin))
                    .setConfirmText(context.getResources().getString(R.string.ok))
                    .show();
        }
    }

    public void btn_proximity_sound(View view)
    {
        shutdown_status = 0;

        if(BLEService.proximity_sound == 1)
        {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
            BLEService.proximity_sound = 2;
        }
        else if(BLEService.proximity_sound == 2)
        {
            BLEService.proximity_sound = 3;
        }
        else if(BLEService.proximity_sound == 3)
        {
            BLEService.proximity_sound = 1;
        }
    }

    public void btn_dash_board(View view)
    {
        if(animation.isRunning())
        {
            animation.stop();
        }

        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        if(user_isAdmin)
        {
            fab.setVisibility(View.VISIBLE);
            fab_share.setVisibility(View.VISIBLE);
        }
        else
        {
            fab.setVisibility(View.GONE);
            fab_share.setVisibility(View.GONE);
        }

        if(dashboard_listview != null)
        {
            dashboard_listview.setVisibility(View.VISIBLE);
        }

        pullToRefresh.setEnabled(true);
        pull_to_refresh_add_ons.setEnabled(true);

        current_icon = 0;
        getSupportActionBar().setTitle(R.string.dashboard);
        show_dashboard_list();
    }

    public void btn_more_function(View view)
    {
        if(animation.isRunning())
        {
            animation.stop();
        }

        if(TaskManagement.password_varified && TaskManagement.password_varified_correct && is_admin == false)
        {
            new SweetAlertDialog(context , SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(context.getResources().getString(R.string.user_logged_in))
                    .setContentText(context.getResources().getString(R.string.please_login_as_admin))
                    .setConfirmText(context.getResources().getString(R.string.ok))
                    .show();
        }
        else if(TaskManagement.password_varified && TaskManagement.password_varified_correct && is_admin)
        {
            Fragment_morefunctions fragment_morefunctions = Fragment_morefunctions.newInstance();
            fragmentManager.beginTransaction().replace(R.id.container, fragment_morefunctions).addToBackStack("8").commit();
        }
    }

    public void btn_change_lock_name(View view)
    {
        if(animation.isRunning())
        {
            animation.stop();
        }

        ready_2_pair = false;

        final TextView lock_name = (TextView) MainActivity.this.findViewById(R.id.textView_pairing_lock_name);
        final EditText new_lock_name = (EditText) MainActivity.this.findViewById(R.id.editText_new_lock_name);
        final LinearLayout confirmation_button = (LinearLayout) MainActivity.this.findViewById(R.id.LinearLayout_edit_name_buttons);
        Button button_new_lock_name_save = (Button) MainActivity.this.findViewById(R.id.button_new_lock_name_save);
        Button button_new_lock_name_cancel = (Button) MainActivity.this.findViewById(R.id.button_new_lock_name_cancel);

        lock_name.setVisibility(View.INVISIBLE);
        new_lock_name.setVisibility(View.VISIBLE);
        confirmation_button.setVisibility(View.VISIBLE);
        new_lock_name.setText(BLEService.selected_lock_name);

        button_new_lock_name_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard(view);

                new SweetAlertDialog(MainActivity.this)
                        .setTitleText(view.getResources().getString(R.string.change_lock_name_nfc))
                        .setContentText(view.getResources().getString(R.string.make) + " " + new_lock_name.getText() + " " + view.getResources().getString(R.string.as_new_name))
                        .setConfirmText(getString(R.string.yes))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(final SweetAlertDialog sweetAlertDialog)
                            {
                                sweetAlertDialog.dismissWithAnimation();

                                String new_name = new_lock_name.getText().toString();

                                String query_name_exist = DatabaseVariable.lockdb_Query_name_exist();
                                Cursor cursor_name_exist = DatabaseVariable.db_lock.rawQuery(query_name_exist, new String[]{new_name});

                                if (cursor_name_exist.moveToNext())
                                {
                                    new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("")
                                            .setContentText(view.getResources().getString(R.string.lock_name_duplicated))
                                            .setConfirmText(getString(R.string.ok))
                                            .show();
                                }
                                else
                                {
                                    String old_name = BLEService.selected_lock_name;

                                    // Names are bound as arguments so quotes in them cannot alter the statements
                                    String updateQuery = "UPDATE " + DatabaseVariable.Element_name_lock + " SET " + DatabaseVariable.D1_lock + " = ? WHERE " + DatabaseVariable.D1_lock + "=?";
                                    DatabaseVariable.db_lock.execSQL(updateQuery, new Object[]{new_name, old_name});

                                    String updateQuery2 = "UPDATE " + DatabaseVariable.Element_name_tag + " SET " + DatabaseVariable.D3_tag + " = ? WHERE " + DatabaseVariable.D3_tag + "=?";
                                    DatabaseVariable.db_tag.execSQL(updateQuery2, new Object[]{new_name, old_name});

                                    String updateQuery3 = "UPDATE " + DatabaseVariable.Element_name_user + " SET " + DatabaseVariable.D3_user + " = ? WHERE " + DatabaseVariable.D3_user + "=?";
                                    DatabaseVariable.db_user.execSQL(updateQuery3, new Object[]{new_name, old_name});

                                    String updateQuery4 = "UPDATE " + DatabaseVariable.Element_name_audittrail + " SET " + DatabaseVariable.D7_audittrail + " = ? WHERE " + DatabaseVariable.D7_audittrail + "=?";
                                    DatabaseVariable.db_audittrail.execSQL(updateQuery4, new Object[]{new_name, old_name});

                                    String updateQuery5 = "UPDATE " + DatabaseVariable.Element_name_location + " SET " + DatabaseVariable.D3_location + " = ? WHERE " + DatabaseVariable.D3_location + "=?";
                                    DatabaseVariable.db_location.execSQL(updateQuery5, new Object[]{new_name, old_name});

                                    lock_name.setText(new_name);
                                    BLEService.selected_lock_name = new_name;

                                    new SweetAlertDialog(MainActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText("")
                                            .setContentText(view.getResources().getString(R.string.update_successfully))
                                            .setConfirmText(getString(R.string.ok))
                                            .show();
                                }

                                lock_name.setVisibility(View.VISIBLE);
                                new_lock_name.setVisibility(View.GONE);
                                confirmation_button.setVisibility(View.GONE);

                                if(!animation.isRunning())
                                {
                                    animation.start();
                                }

                                TaskManagement.current_function = 48;

                                ready_2_pair = true;
                            }
                        })
                        .setCancelText(getString(R.string.no))
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog)
                            {
                                sweetAlertDialog.dismissWithAnimation();

                                lock_name.setVisibility(View.VISIBLE);
                                new_lock_name.setVisibility(View.INVISIBLE);
                                confirmation_button.setVisibility(View.INVISIBLE);

                                if(!animation.isRunning())
                                {
                                    animation.start();
                                }

                                ready_2_pair = true;
                            }
                        })
                        .show();
            }
        });

        button_new_lock_name_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                lock_name.setVisibility(View.VISIBLE);
                new_lock_name.setVisibility(View.INVISIBLE);
                confirmation_button.setVisibility(View.INVISIBLE);

                if(!animation.isRunning())
                {
                    animation.start();
                }

                ready_2_pair = true;
            }
        });
    }

    public void btn_save_newUser(View view)
    {
        EditText editText_newusername = (EditText) MainActivity.this.findViewById(R.id.editText_newusername);
        EditText editText_userpassword = (EditText) MainActivity.this.findViewById(R.id.editText_userpassword);
        EditText editText_userpassword2 = (EditText) MainActivity.this.findViewById(R.id.editText_userpassword2);

        int user_count = 0;
        String user_name_list = DatabaseVariable.userdb_Query_user_name_in_lock();
        Cursor cursor_user_name_list = DatabaseVariable.db_user.rawQuery(user_name_list, new String[]{BLEService.selected_lock_name});

        while (cursor_user_name_list.moveToNext())
        {
            user_count = user_count + 1;
        }

        cursor_user_name_list.close();

        int max_user_count = 5;

        if(BLEService.selected_lock_model.equals("GT2000") || BLEService.selected_lock_model.equals("GT3000"))
        {
            max_user_count = 20;
        }
        else if(BLEService.selected_lock_model.equals("GT1000") || BLEService.selected_lock_model.equals("GT2002"))
        {
            max_user_count = 5;
        }
        else if(BLEService.selected_lock_model.equals("GT3100"))
        {
            max_user_count = 5;
        }

        if(user_count < max_user_count)
        {
            if (!editText_newusername.getText().toString().equals(""))
            {
                if (!editText_userpassword.getText().toString().equals("") && !editText_userpassword2.getText().toString().equals(""))
                {
                    if (editText_userpassword.getText().toString().equals(editText_userpassword2.getText().toString()))
                    {
                        if (editText_userpassword.getText().length() >= 6)
                        {
                            hideKeyboard(view);

                            String user_name_exist = DatabaseVariable.userdb_Query_user_name_exist_in_lock();
                            Cursor cursor_user_name_exist = DatabaseVariable.db_user.rawQuery(user_name_exist, new String[]{BLEService.selected_lock_name, editText_newusername.getText().toString()});

                            if (cursor_user_name_exist.moveToNext())
                            {
                                Toast.makeText(MainActivity.this, view.getResources().getString(R.string.user_name_used), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                String password = "      ";

                                String lock_model = DatabaseVariable.lockdb_Query_model();
                                Cursor cursor_lock_model = DatabaseVariable.db_lock.rawQuery(lock_model, new String[]{BLEService.selected_lock_name});

                                if (cursor_lock_model.moveToNext())
                                {
                                    password = cursor_lock_model.getString(1);
                                }

                                cursor_lock_model.close();

                                String primary_password = DatabaseVariable.userdb_Query_password_exist_in_lock();
                                Cursor cursor_primary_password_exist = DatabaseVariable.db_user.rawQuery(primary_password, new String[]{BLEService.selected_lock_name, editText_userpassword.getText().toString()});

                                if (password.equals(editText_userpassword.getText().toString()))
                                {
                                    Toast.makeText(MainActivity.this, view.getResources().getString(R.string.password_used), Toast.LENGTH_SHORT).show();
                                } else
                                {
                                    if (cursor_primary_password_exist.moveToNext())
                                    {
                                        Toast.makeText(MainActivity.this, view.getResources().getString(R.string.password_used), Toast.LENGTH_SHORT).show();
                                    } else
                                    {
                                        DatabaseVariable.db_user.execSQL(DatabaseVariable.userdb_insert(), DatabaseVariable.userdb_insert_value(editText_newusername.getText().toString(), editText_userpassword.getText().toString(), BLEService.selected_lock_name));
                                    }
                                }
                            }

                            cursor_user_name_exist.close();
                            fragmentManager.popBackStack();
                        }
                        else
                        {
                            editText_userpassword.setError(getString(R.string.password_length));
                        }
                    }
                    else
                    {
                        editText_userpassword.setError(getString(R.string.password_is_not_identical));
                    }
                }
                else
                {
                    if (editText_userpassword.getText().toString().equals(""))
                    {
                        editText_userpassword.setError(getString(R.string.please_key_in_password));
                    }
                    else
                    {
                        editText_userpassword2.setError(getString(R.string.please_key_in_password));
                    }
                }
            }
            else
            {
                editText_newusername.setError(getString(R.string.please_enter_user_name));
            }
        }
        else
        {
            SweetAlertDialog pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE);

            pDialog.setTitleText("")
                    .setContentText(view.getResources().getString(R.string.max_user))
                    .setConfirmText(getString(R.string.ok))
                    .show();
        }
    }

    public void hideKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void initialize_database(){
        /* Database Init */
        mDatabaseVariable = new DatabaseVariable(this);
        DatabaseVariable.db_lock = openOrCreateDatabase(DatabaseVariable.DB_name_lock, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_lock.execSQL(DatabaseVariable.Create_lock_db);
        DatabaseVariable.db_user = openOrCreateDatabase(DatabaseVariable.DB_name_user, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_user.execSQL(DatabaseVariable.Create_user_db);
        DatabaseVariable.db_tag = openOrCreateDatabase(DatabaseVariable.DB_name_tag, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_tag.execSQL(DatabaseVariable.Create_tag_db);
        DatabaseVariable.db_buffer = openOrCreateDatabase(DatabaseVariable.DB_buffer, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_buffer.execSQL(DatabaseVariable.Create_buffer_db);

        DatabaseVariable.db_audittrail = openOrCreateDatabase(DatabaseVariable.DB_name_audittrail, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_audittrail.execSQL(DatabaseVariable.Create_audittrail_db);
        DatabaseVariable.db_location = openOrCreateDatabase(DatabaseVariable.DB_name_location, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_location.execSQL(DatabaseVariable.Create_location_db);
    }

    public void getNumberOfLocksOnFirebaseAndRefresh(){
        if(Helper_Network.haveNetworkConnection(context)) {
            get_lock_done = false; get_subs_done = false;
            customProgressBar.ShowProgressBar(context,"syncLock");
            loading_dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            loading_dialog.getProgressHelper().setBarColor(Color.parseColor("#fff5e6"));
            loading_dialog.setTitleText(getString(R.string.dashboard));
            loading_dialog.setContentText(getString(R.string.loading));
            dashboard_loading_firstTime = true;
            final List<String> list_user_locks = new ArrayList<>();
            database = FirebaseDatabase.getInstance();
            DatabaseReference ref = database.getReference("userLocks").child(user_uid);
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) { // Clear local locks if none in Firebase, else read them from Firebase
                    numberOfLocksOnFirebase = (int) dataSnapshot.getChildrenCount();
                    if(numberOfLocksOnFirebase==0){
                        get_lock_done = true;
                        DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_delete_everything());
                        mUserAccountInfo.clearMyDashboardLockList();
                        listDashboardLock.clear();
                        show_dashboard_list();

                        dashboard_loading_firstTime = false;
                        findGroups();
                    }else {
                        currentTimestamp = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putString("currentTimeStamp", currentTimestamp);
                        editor.commit();
                        read_online_database();
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    customProgressBar.closeDialog(0);
                    Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

            // Remove locks from MyAdminLocks that are no longer in userLocks
            FirebaseDatabase.getInstance().getReference("userLocks")
                    .child(Firebase_DB_management.userInfo.getUserUID())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                                    if (childSnapshot.hasChild("ip45SerialNumber")) {
                                        String ip45SerialNumber = childSnapshot.child("ip45SerialNumber").getValue(String.class);
                                        list_user_locks.add(ip45SerialNumber);
                                        FirebaseDatabase.getInstance().getReference("MyAdminLocks")
                                                .child(Firebase_DB_management.userInfo.getUserUID())
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot snapshot) {
                                                        if (snapshot.exists()) {
                                                            for (DataSnapshot childSnapshot2 : snapshot.getChildren()) {
                                                                if (childSnapshot2.hasChild("ip45SerialNumber")) {
                                                                    String ip45SerialNumber2 = childSnapshot2.child("ip45SerialNumber").getValue(String.class);
                                                                    if (!list_user_locks.contains(ip45SerialNumber2)) {
                                                                        String keyAdminLock = childSnapshot2.getKey();
                                                                        FirebaseDatabase.getInstance().getReference("MyAdminLocks")
                                                                                .child(Firebase_DB_management.userInfo.getUserUID())
                                                                                .child(keyAdminLock)
                                                                                .removeValue()
                                                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                    @Override
                                                                                    public void onSuccess(Void aVoid) {
                                                                                    }
                                                                                });
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {
                                                    }
                                                });
                                    }
                                }
                                for (String ip45Serial : list_user_locks) {

                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
            checkPayment();
        }
    }

    private int getNumberOfLocksOnPhoneDB(){
        Cursor c_lock;
        c_lock = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query(),null);
        return c_lock.getCount();
    }

    private void read_online_database() {
        isSomeUserLocksExpired = false;//Reset on every read of the online database
        if (Helper_Network.haveNetworkConnection(context)) {
            mUserAccountInfo.clearMyDashboardLockList();
            current_lock_number = 0;
            currentTimestamp = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("currentTimeStamp", currentTimestamp);
            editor.commit();
            database = FirebaseDatabase.getInstance();
            DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_delete_everything());
            DatabaseReference ref = database.getReference("userLocks").child(user_uid);
            ref.keepSynced(true);
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_delete_everything());//Clear lockdb before sync
                    firebaseLockList.clear();
                    list_AdminLock.clear();
                    mUserAccountInfo.setAdminLockDetailedList(list_AdminLock);
                    numberOfLocksOnFirebase = dataSnapshot.getChildrenCount();
                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) { // each child is a lock
                        DatabaseReference renameLockReference = childSnapshot.getRef().child("Name");
                        String lockKey = "";
                        lockKey = childSnapshot.getRef().getKey();
                        HashMap map = (HashMap) childSnapshot.getValue();
                        lock_name_temp = map.containsKey("Name") ? map.get("Name").toString() : "";
                        String lock_type = map.containsKey("Type") ? map.get("Type").toString() : "";
                        String lock_password = map.containsKey("Password") ? map.get("Password").toString() : "";
                        String lock_address = map.containsKey("ip45SerialNumber") ? map.get("ip45SerialNumber").toString() : "";
                        String isOfflineLock = map.containsKey("isOfflineLock") ? map.get("isOfflineLock").toString() : "";
                        String sharedBy = map.containsKey("sharedBy") ? map.get("sharedBy").toString() : "";
                        String ownedBy = map.containsKey("ownedBy") ? map.get("ownedBy").toString() : "";
                        owner_locks = ownedBy;
                        String shareAccessToken = map.containsKey("shareAccessToken") ? map.get("shareAccessToken").toString() : "";
                        String serverSharingMode = map.containsKey("sharingMode") ? map.get("sharingMode").toString() : "";
                        int shareCount = 0;
                        if (map.containsKey("shareCount")) {
                            shareCount = Integer.valueOf(map.get("shareCount").toString());
                        }
                        int sharePermissionType = 0;
                        if (map.containsKey("sharePermissionType")) {
                            sharePermissionType = Integer.valueOf(map.get("sharePermissionType").toString());
                        }

                        String serverDBKey = map.containsKey("id") ? map.get("id").toString() : "";
                        String shareAccessTokenByAdmin = map.containsKey("shareAccessTokenByAdmin") ? map.get("shareAccessTokenByAdmin").toString() : "";
                        String accessTokenByAdmin = "";
                        String recurringDays = "";
                        if (map.containsKey("recurringDays")) {
                            recurringDays = daysToString((ArrayList<Integer>) childSnapshot.child("recurringDays").getValue());
                        }
                        int startTime = -1;
                        if (childSnapshot.child("selectedRecurringTime").child("startTime").getValue() != null) {
                            startTime = Integer.valueOf(childSnapshot.child("selectedRecurringTime").child("startTime").getValue().toString());
                        }
                        int endTime = -1;
                        if (childSnapshot.child("selectedRecurringTime").child("endTime").getValue() != null) {
                            endTime = Integer.valueOf(childSnapshot.child("selectedRecurringTime").child("endTime").getValue().toString());
                        }
                        int offset = 0;
                        if (childSnapshot.child("selectedRecurringTime").child("offset").getValue() != null) {
                            offset = Integer.valueOf(childSnapshot.child("selectedRecurringTime").child("offset").getValue().toString());
                        }
                        double shareStartTime = 0;
                        if (map.containsKey("shareStartTime")) {
                            shareStartTime = Double.valueOf(map.get("shareStartTime").toString());
                        }
                        double shareEndTime = 0;
                        if (map.containsKey("shareEndTime")) {
                            shareEndTime = Double.valueOf(map.get("shareEndTime").toString());
                        }
                        long newShareEndTime = (long) shareEndTime;
                        String num_shareStartTime = String.valueOf((long) shareStartTime);
                        String num_shareEndTime = String.valueOf((long) newShareEndTime);
                        String lock_model = "GT1000";
                        if (lock_type.equals("4")) {
                            lock_model = "GT2100";
                        } else if (lock_type.equals("3")) {
                            lock_model = "GT2002";
                        } else if (lock_type.equals("2")) {
                            lock_model = "GT1000";
                        } else if (lock_type.equals("1")) {
                            lock_model = "GT3100";
                        }
                        else if (lock_type.equals("7")) {
                            lock_model = "GT5300";
                        }else if (lock_type.equals("8")) {
                            lock_model = "GT5107";
                        }else if (lock_type.equals("9")) {
                            lock_model = "GT5109";
                        }
                        else if (lock_type.equals("10")) {
                            lock_model = "GT2500";
                        }else if (lock_type.equals("11")) {
                            lock_model = "GT2550";
                        }else if (lock_type.equals("12")) {
                            lock_model = "GT6200";
                        }else if (lock_type.equals("13")) {
                            lock_model = "GT5207";
                        }

                        lock_password = decryptPassword(lock_password);//Decrypt lock password
                        if (ownedBy.equals(user_uid) && !sharedBy.contains("@")) {
                            sharePermissionType = 2;
                        }
                        String tempName = lock_name_temp;
                        if (sharedBy.contains("@")) {
                            renameLockReference.setValue(tempName);
                            lock_name_temp = tempName;
                        } else if (!sharedBy.contains("@")) {
                            MyDashboardLocks myLock = new MyDashboardLocks(lock_name_temp, lockKey, sharePermissionType, sharedBy, lock_address,lock_model );//Lock name,Lock key, Lock permission, shared email, lock address, lock model
                            list_AdminLock.add(myLock);
                        }
                        DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_insert(), mDatabaseVariable.lockdb_insert_value(tempName, lock_password, lock_model, "0", "", lock_address, "0", "0", num_shareStartTime, num_shareEndTime, sharedBy, serverDBKey, ownedBy, shareAccessToken, accessTokenByAdmin, isOfflineLock, serverSharingMode, Integer.toString(sharePermissionType), lockKey, shareAccessTokenByAdmin, "", "", recurringDays, String.valueOf(startTime), String.valueOf(endTime), String.valueOf(offset), "", "", "", "", ""));
                        MyDashboardLocks tempMyDashboardLocks = new MyDashboardLocks(tempName, lockKey, sharePermissionType, sharedBy, lock_address,lock_model );
                        mUserAccountInfo.addMyDashboardLockList(tempMyDashboardLocks);
                        firebaseLockList.add(tempName);
                        current_lock_number++;
                    }
                    listDashboardLock = mUserAccountInfo.getMyDashboardLockList();
                    if ((numberOfLocksOnFirebase == current_lock_number) && (dashboard_loading_firstTime == true)) {
                        get_lock_done = true;
                        dashboard_loading_firstTime = false;
                    }
                    findGroups();
                    show_dashboard_list();
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    customProgressBar.closeDialog(0);
                    Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            pullToRefresh.setEnabled(true);//Enable pull to refresh widget
        }
    }

    private String daysToString(ArrayList<Integer> list){
        String days = "";
        if(list.size()>0){
            for(int i=0;i<list.size();i++){
                if(days.length()>0){
                    days += ",";
                }
                days += String.valueOf(list.get(i));
            }
        }
        return days;
    }

    private void show_dashboard_list() {
        serial_list.clear();
        for (int i = 0; i < listDashboardLock.size(); i++) {
            serial_list.add(listDashboardLock.get(i).getLockSerial());
        }
        // The position is read before the adapter is replaced, because setAdapter resets the
        // scroll. It is restored at the end of this method so the list does not jump back to the
        // top after each refresh.
        int index = dashboard_listview.getFirstVisiblePosition();
        int top = dashboard_listview.getPaddingTop();


        listDashboardLockDisplay = filterLocksByModel();

        listDashboardLockDisplay = sortLocks(listDashboardLockDisplay);

        // These steps run after filtering and sorting, in this order. The low-battery and nearby
        // reorderings come after battery is assigned, and last sync is assigned after both
        // reorderings.
        assignBatteryToDisplayLocks();
        sortPushLowBatteryLocksToTop();
        sortNearbyLocksToTop();
        assignLastSyncToDisplayLocks();

        LinearLayout ll_empty_list = (LinearLayout) findViewById(R.id.ll_empty_list);
        if (listDashboardLockDisplay.size() != 0) ll_empty_list.setVisibility(View.GONE);
        else ll_empty_list.setVisibility(View.VISIBLE);

        // A new adapter and new listeners are attached on every refresh, so the listeners always
        // point at the current display list.
        dashboardAdapter = new ArrayAdapter_dashboard(this, listDashboardLockDisplay, list_nearby_scan_show_ripple, listLockBatteryDisplay, listLockLastSyncDisplay);
        dashboard_listview.setAdapter(dashboardAdapter);
        dashboardAdapter.notifyDataSetChanged();

        lock_settings_status = false;
        UI_BLE.add_lock_mode = false;
        stopBackStack = false;


        // Create the instance of the `SwipeDismissListViewTouchListener` class
        SwipeDismissListViewTouchListener dismissListener = new SwipeDismissListViewTouchListener(dashboard_listview, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                // Every item may be swiped away
                return true;
            }

            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions, int position) {
                // clickFlag stays 2 while the swipe-delete confirmation is pending. The cancel and
                // dismiss handlers set it back to 0.
                clickFlag = 2;
                lock_settings_status = false;
                TaskManagement.password_varified = false;
                TaskManagement.password_varified_correct = false;
                MyDashboardLocks selected_dashboard_lock = listDashboardLockDisplay.get(position);

                String select_lockName = "", select_lockUID = "";
                select_lockName = selected_dashboard_lock.getLockName();
                select_lockUID = selected_dashboard_lock.getLockUID();
                selected_dashboard_lock.getLockSerial();
                String guestRougeInput = "";

                // Column 16 of the lock row holds the role string checked below. If no row
                // matches, the string stays empty, nothing matches, and deletion is offered.
                Cursor c_lock = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_lockid(), new String[]{select_lockUID});

                if (c_lock.moveToNext()) {
                    guestRougeInput = c_lock.getString(16);
                }
                c_lock.close();
                // removeLockGroupOffline later compares this name against the saved last selected
                // lock.
                BLEService.selected_lock_name = select_lockName;

                // The outer check uses "-LOCKGROUP", while the inner branch tests "LOCKGROUP".
                // "OTA" and "MULTI" fall through to the generic message. Returning here leaves the
                // swiped row visible.
                if (guestRougeInput.contains("NORMAL") || guestRougeInput.contains("OTA") || guestRougeInput.contains("MULTI") || guestRougeInput.contains("-LOCKGROUP")) {

                    // "NORMAL-GRP" must be tested before "NORMAL", because it also contains
                    // "NORMAL" and would otherwise get the plain lock message.
                    if (guestRougeInput.contains("NORMAL-GRP")) {
                        Toast.makeText(MainActivity.this, R.string.dont_have_permission_delete_lock_group, Toast.LENGTH_LONG).show();

                    } else if (guestRougeInput.contains("NORMAL")) {

                        Toast.makeText(MainActivity.this, R.string.dont_have_permission_delete_lock, Toast.LENGTH_LONG).show();

                    } else if (guestRougeInput.contains("LOCKGROUP")) {
                        Toast.makeText(MainActivity.this, R.string.dont_have_permission_delete_lock_group_lock, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainActivity.this, R.string.dont_have_permission_delete_lock, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                // ListView children exist only for on-screen rows, so the child index is the
                // adapter position minus the first visible position. For example, position 7 with
                // first visible 5 gives child 2. The row stays hidden while the dialog is open.
                listView.getChildAt(position - listView.getFirstVisiblePosition()).setVisibility(View.INVISIBLE);

                final SweetAlertDialog pDialog = new SweetAlertDialog(context);
                pDialog.setTitleText(context.getResources().getString(R.string.delete_lock));
                pDialog.setContentText(context.getResources().getString(R.string.are_you_sure_you_want_to_delete_jp));
                pDialog.setConfirmText(context.getResources().getString(R.string.yes));
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        // The position indexes listDashboardLockDisplay, not listDashboardLock.
                        removeLock(position);
                    }
                });
                pDialog.setCancelText(context.getResources().getString(R.string.no));
                pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pDialog.dismissWithAnimation();
                        clickFlag = 0;
                        // The row may have scrolled off screen while the dialog was open, and
                        // getChildAt then returns null.
                        if (listView.getChildAt(position - listView.getFirstVisiblePosition()) != null) {
                            try {
                                listView.getChildAt(position - listView.getFirstVisiblePosition()).setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This also runs after a confirmed delete, so clickFlag always returns to
                        // 0 whichever way the dialog closes.
                        pDialog.dismissWithAnimation();
                        clickFlag = 0;
                        if (listView.getChildAt(position - listView.getFirstVisiblePosition()) != null) {
                            try {
                                listView.getChildAt(position - listView.getFirstVisiblePosition()).setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                pDialog.show();


            }
        });


        dashboard_listview.setOnTouchListener(dismissListener);
        dashboard_listview.setOnScrollListener(dismissListener.makeScrollListener());

        dashboard_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long lock_id) {


                // Only the first getMaxLocks() rows of the display order can be opened. Taps on
                // later rows only show the limit dialog.
                if (position < mUserAccountInfo.getMaxLocks()) {
                    MainActivity.this.tapOnLock(listDashboardLockDisplay.get(position), false);
                } else {
                    new SweetAlertDialog(MainActivity.context).setTitleText(context.getResources().getString(R.string.lock_limit)).setContentText(context.getResources().getString(R.string.lock_limit_exceeded)).setConfirmText(context.getResources().getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    }).show();
                }
            }
        });


        dashboard_listview.setSelectionFromTop(index, top);
    }


    public void removeLockGroupOffline(int position) {

        MyDashboardLocks lock = listDashboardLockDisplay.get(position);
        String select_lockName = lock.getLockName();
        String select_lockUID = lock.getLockUID();


        // Everything from "/sharedInstances" onward is dropped. For example,
        // "abc/sharedInstances/x" becomes "abc". A value without that marker is used unchanged.
        String final_finalmac = selected_share_lock_sharedByEmail;
        int indexOfDot = (final_finalmac).indexOf("/sharedInstances");
        if (indexOfDot != -1) {
            final_finalmac = final_finalmac.substring(0, indexOfDot);
        }


        FirebaseDatabase firebaseDatabase2 = FirebaseDatabase.getInstance();
        firebaseDatabase2.getReference("userLocks").child(user_uid);
        String modifiedUid = final_finalmac;
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference databaseRef = database.getReference("lockGroupManagement").child(final_finalmac);

        // This is a one-time asynchronous read. The local deletions below run at once and do not
        // wait for the remote removal or its result.
        databaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                        String key = childSnapshot.getKey();

                        // Only the "locks" child of the group is removed. Other children of the
                        // group node are left untouched.
                        if ("locks".equals(key)) {
                            // Delete the "locks" node of this lock group
                            DatabaseReference locksRef = FirebaseDatabase.getInstance().getReference("lockGroupManagement").child(modifiedUid).child("locks");
                            locksRef.removeValue()
                                    .addOnSuccessListener(aVoid -> {
                                        System.out.println("cmdcmd ke 57799912341 success delete lock: " );
                                    })
                                    .addOnFailureListener(e -> {
                                        System.err.println("cmdcmd ke 57799912341 fail to delete : " +e.getMessage());
                                    });
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // The lock table is cleared by UID, while the user, tag, audit trail and location tables
        // are cleared by lock name.
        DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_deleteBy_lockId(), new Object[]{select_lockUID});
        DatabaseVariable.db_user.execSQL(DatabaseVariable.userdb_delete_value_bylock(), new Object[]{select_lockName});
        DatabaseVariable.db_tag.execSQL(DatabaseVariable.tagdb_delete_value_bylock(), new Object[]{select_lockName});
        DatabaseVariable.db_audittrail.execSQL(DatabaseVariable.audittrail_db_delete_value_bylock(), new Object[]{select_lockName});
        DatabaseVariable.db_location.execSQL(DatabaseVariable.locationdb_delete_value_bylock(), new Object[]{select_lockName});


        mUserAccountInfo.removeAdminLock(select_lockUID);
        mUserAccountInfo.myDashboardLockList.remove(lock);

        // listLockBattery is index-aligned with listDashboardLock, so both are removed at the same
        // index. The size check avoids an out-of-range removal when the battery list is shorter.
        int index = listDashboardLock.indexOf(lock);
        if (index >= 0) {
            listDashboardLock.remove(index);
            if (index < listLockBattery.size()) {
                listLockBattery.remove(index);
            }
        }

        int index1 = listSearchedLock.indexOf(lock);
        // The searched list only changes while a search term is entered.
        if (!searchEditText.getText().toString().isEmpty() && index1 >= 0) {
            listSearchedLock.remove(index1);
            if (index1 < listLockBattery.size()) {
                listLockBattery.remove(index1);
            }
        }
        // The display list is rebuilt only after every source list has been updated.
        show_dashboard_list();
        clickFlag = 0;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String lastSelectedLockName = pref.getString("last_selected_lock_name", "");
        // The saved selection is cleared only when it names the lock being removed. commit writes
        // synchronously.
        if (BLEService.selected_lock_name.equals(lastSelectedLockName)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("last_selected_lock_name", "");
            editor.commit();
        }


    }

    /**
     * Removes the lock shown at display position position from every remote tree that can refer to
     * it, from the local databases and from the in-memory lists, then redraws the dashboard.
     * position indexes listDashboardLockDisplay; the other lists are searched by equality, not by
     * that position. Every Firebase step is a separate single read with its own callback, and
     * nothing waits for another. The local deletes and list updates at the end run straight away,
     * before any of those callbacks.
     */
    public void removeLock(int position) {
        MyDashboardLocks mydashboard_locks = listDashboardLockDisplay.get(position);
        String selected_lock_name = mydashboard_locks.getLockName();
        String selected_UID = mydashboard_locks.getLockUID();
        String selected_serial = mydashboard_locks.getLockSerial();

        // One-element array so the anonymous listener can assign a value that the enclosing method
        // declared. A captured local must stay effectively final.
        final String[] fromadmin = {""};
        DatabaseReference userLocksRef = FirebaseDatabase.getInstance().getReference("userLocks").child(user_uid);


        // Without a lock UID or a super admin UID the method does nothing at all: no activity log,
        // no remote or local removal and no dashboard refresh. An empty UID is treated the same as
        // a null one.
        if (selected_UID != null && mUserAccountInfo.getSuperAdminUID() != null) {
            if (selected_UID.length() > 0) {

                // The log description takes the name from BLEService.selected_lock_name and the
                // serial from the removed entry. For example, name Door and serial A1 give
                // Door(A1).
                String description = BLEService.selected_lock_name+"("+selected_serial+")";
                String detailedDescription = "";

                int activityType = 5; // lock removal

                // Ambil timestamp Unix epoch (milidetik sejak 1 Januari 1970)
                long timeStamp = System.currentTimeMillis();

                // getCurrentUser() is dereferenced below for the UID and email, so a signed-in
                // Firebase user is required here.
                FirebaseAuth auth = FirebaseAuth.getInstance();

// Buat data aktivitas
                Map<String, Object> activityData = new HashMap<>();
                activityData.put("activityType", activityType);
                activityData.put("description", description);
                activityData.put("detailedDescription", detailedDescription);
                activityData.put("platform", "Android App");
                activityData.put("timeStamp", timeStamp);
                activityData.put("userUID", auth.getCurrentUser().getUid());
                activityData.put("userEmail", auth.getCurrentUser().getEmail());

// Simpan ke Firebase Realtime Database
                DatabaseReference logRef = FirebaseDatabase.getInstance().getReference("individualActivities");
                // Stored under individualActivities / super admin UID / push key. push() makes a
                // unique, time-ordered key, so log entries from different devices never overwrite
                // each other.
                logRef.child(Firebase_DB_management.userInfo.getSuperAdminUID())
                        .push()
                        .setValue(activityData)
                        .addOnSuccessListener(aVoid -> {
                        });

                // Everything in this callback depends on the lock UID being a key in the current
                // user's userLocks. If it is not, none of the userLocks or MyAdminLocks cleanup
                // below runs. The group, registry, notification and local steps still run.
                userLocksRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.hasChild(selected_UID)) {
                            // For a non super admin account, the lock is also cleared from the
                            // super admin's userLocks by the same UID key, and from the super
                            // admin's MyAdminLocks by serial. Otherwise, if the entry names a
                            // fromAdmin, the lock is cleared from that admin's copies instead.
                            if (!mUserAccountInfo.isSuperAdmin()) {
                                // This is not admin, need to remove from MyAdminlocks
                                DatabaseReference superAdminLocksRef = FirebaseDatabase.getInstance().getReference("userLocks")
                                        .child(mUserAccountInfo.getSuperAdminUID());
                                superAdminLocksRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot admin_locks_snapshot) {
                                        // userLocks is keyed by lock UID in every account, so the
                                        // super admin's copy is found with the same key.
                                        if (admin_locks_snapshot.hasChild(selected_UID)) {
                                            // remove from SuperAdmin userLock
                                            DatabaseReference selectedAdminLockRef = superAdminLocksRef.child(selected_UID);
                                            selectedAdminLockRef.getRef().removeValue();


                                            // remove from SuperAdmin MyAdminlocks
                                            FirebaseDatabase.getInstance().getReference("MyAdminLocks").child(mUserAccountInfo.getSuperAdminUID())
                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot my_admin_locks_snapshot) {
                                                            if (my_admin_locks_snapshot.exists()) {
                                                                // MyAdminLocks entries have their own keys and are
                                                                // matched by ip45SerialNumber. Every entry with the
                                                                // serial is removed, so duplicates go too.
                                                                for (DataSnapshot child : my_admin_locks_snapshot.getChildren()) {
                                                                    DataSnapshot serialSnapshot = child.child("ip45SerialNumber");
                                                                    // Entries without a serial are skipped. toString
                                                                    // lets a number stored as the serial still compare
                                                                    // as text.
                                                                    if (serialSnapshot.getValue() != null && serialSnapshot.getValue().toString().equals(selected_serial)) {
                                                                        child.getRef().removeValue();
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {}
                                                    });
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                    }
                                });
                            } else if (snapshot.child(selected_UID).child("fromAdmin").getValue() != null &&
                                    snapshot.child(selected_UID).child("fromAdmin").getValue().toString().length() > 0) {
                                //This is admin, need to remove my shared lock
                                String fromadmin_uid = snapshot.child(selected_UID).child("fromAdmin").getValue().toString();
                                fromadmin[0] = fromadmin_uid;
                                // fromAdmin names the admin who granted this lock. Their
                                // MyAdminLocks is cleaned by serial here, and their userLocks by
                                // UID in the read that follows.
                                FirebaseDatabase.getInstance().getReference("MyAdminLocks").child(fromadmin_uid).
                                        addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot my_admin_locks_snapshot) {
                                                if (my_admin_locks_snapshot.exists()) {
                                                    for (DataSnapshot my_admin_lock_snap : my_admin_locks_snapshot.getChildren()) {
                                                        String firebase_selected_serial = my_admin_lock_snap.child("ip45SerialNumber").getValue(String.class);
                                                        if (firebase_selected_serial.equals(selected_serial)) {
                                                            String key = my_admin_lock_snap.getKey();
                                                            FirebaseDatabase.getInstance().getReference("MyAdminLocks").child(fromadmin_uid).child(key).
                                                                    removeValue();
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                //Remove from admin's userLocks value;
                                DatabaseReference ref = FirebaseDatabase.getInstance().getReference("userLocks")
                                        .child(snapshot.child(selected_UID).child("fromAdmin").getValue().toString());
                                // Removes the granting admin's userLocks entry for this UID, but
                                // only if it is still there.
                                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (snapshot.hasChild(selected_UID)) {
                                            ref.child(selected_UID).getRef().removeValue();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });

                            }

                            // remove the lock from my userLocks
                            DatabaseReference selectedLockRef = snapshot.child(selected_UID).getRef();
                            // The user's own entry is removed in every branch. It does not wait
                            // for the admin-side reads above, which only touch the admins' paths.
                            selectedLockRef.removeValue();

                            // Remove from MyAdminLock
                            DatabaseReference myAdminLocRef = FirebaseDatabase.getInstance().getReference("MyAdminLocks").
                                    child(FirebaseAuth.getInstance().getUid());

                            // The current user's own MyAdminLocks is cleaned by serial as well,
                            // because entries there are not keyed by lock UID.
                            myAdminLocRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (snapshot.exists()) {
                                        for (DataSnapshot data_snap : snapshot.getChildren()) {
                                            if (data_snap.hasChild("ip45SerialNumber")) {
                                                // hasChild has just confirmed the value exists, so
                                                // toString here has a value to work on.
                                                String value = data_snap.child("ip45SerialNumber").getValue().toString();
                                                if (value.equals(selected_serial)) {
                                                    data_snap.getRef().removeValue();
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

                /*Remove lockGroupManagement*/
                DatabaseReference adminGroupRef = FirebaseDatabase.getInstance().getReference("lockGroupManagement")
                        .child(Firebase_DB_management.userInfo.getSuperAdminUID());

                // lockGroupManagement under the super admin is read three levels deep: user
                // branch, then group, then its locks map of key to serial. A lock entry matches
                // when its value equals the selected serial.
                adminGroupRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot groupSnap : snapshot.getChildren()) {
                                for (DataSnapshot childGroupSnap : groupSnap.getChildren()) {
                                    for (DataSnapshot locksSnap : childGroupSnap.child("locks").getChildren()) {
                                        String serialValue = locksSnap.getValue(String.class);
                                        String childKey = locksSnap.getKey();    // key lock
                                        String groupKey = childGroupSnap.getKey(); // key Group

                                        if (serialValue != null && serialValue.equals(selected_serial)) {
                                            // The delete path is built from the current user's
                                            // UID, the group key where the match was found and the
                                            // lock key. So only the current user's branch is
                                            // written, even though the scan covers every user
                                            // branch under the super admin.
                                            DatabaseReference targetRef = FirebaseDatabase.getInstance().getReference("lockGroupManagement")
                                                    .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                    .child(Firebase_DB_management.userInfo.getUserUID())
                                                    .child(groupKey)
                                                    .child("locks")
                                                    .child(childKey);

                                            // A DatabaseReference prints as its full location URL.
                                            // It is captured here so both log messages can show
                                            // where the delete was aimed.
                                            String path = targetRef.toString();
                                            targetRef.removeValue()
                                                    .addOnSuccessListener(aVoid -> System.out.println("cmdcmd ke 477999144411 Berhasil hapus di path: " + path + " (Serial: " + serialValue + ")"))
                                                    .addOnFailureListener(e -> System.err.println("cmdcmd ke 477999144411 Gagal hapus di path: " + path + " | Error: " + e.getMessage()));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

                // check whether it's a shared lock or not/////////////////////////////////
                if (!selected_isOfflineLock || !selected_lock_is_shared)
                if(!mUserAccountInfo.isSuperAdmin()){
                    // Reached only when the lock is not both offline and shared, and the user is
                    // not the super admin. It revokes every share of this serial that sits in the
                    // super admin's registry.
                    DatabaseReference retractableSharingRef = FirebaseDatabase.getInstance().getReference("retractableSharingRegistry").child(Firebase_DB_management.userInfo.getSuperAdminUID());

                    // Each registry entry pairs a lockSerial with a sharedToUID. For every match,
                    // four things happen: the entry is removed, the recipient's groupLocks and
                    // userLocks entries for the serial are removed, and the recipient's own
                    // registry is followed one level down. Shares made further down that chain are
                    // not followed here.
                    retractableSharingRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(snapshot.exists()){
                            for(DataSnapshot data_shot : snapshot.getChildren()){
                                if (data_shot.hasChild("lockSerial")){
                                    String firebase_selected_serial = data_shot.child("lockSerial").getValue(String.class);
                                    if(firebase_selected_serial.equals(selected_serial)){
                                        String key = data_shot.getKey();
                                        String temp_sharedTo_user_uid = data_shot.child("sharedToUID").getValue(String.class);
                                        // update retractableSharingRegistry
                                        FirebaseDatabase.getInstance().getReference("retractableSharingRegistry").child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                .child(key).removeValue();

                                        // update GroupManagement
                                        FirebaseDatabase.getInstance().getReference("GroupManagement").child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                        .child(temp_sharedTo_user_uid)
                                                                .child("groupLocks")
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                            // GroupManagement is laid out as superAdmin / sharer
                                            // UID / recipient UID / groupLocks. Here the super
                                            // admin is both the top key and the sharer. Entries
                                            // are matched by ip45SerialNumber, so every entry with
                                            // that serial is removed, including duplicates.
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if(snapshot.exists()){
                                                    for(DataSnapshot data_shot : snapshot.getChildren()){
                                                        if(data_shot.hasChild("ip45SerialNumber")){
                                                            String firebase_selected_serial = data_shot.child("ip45SerialNumber").getValue(String.class);
                                                            if (firebase_selected_serial.equals(selected_serial)){
                                                                String key = data_shot.getKey();
                                                                FirebaseDatabase.getInstance().getReference("GroupManagement").child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                        .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                        .child(temp_sharedTo_user_uid).child("groupLocks").child(key).removeValue();
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });

                                        // update userLocks
                                        FirebaseDatabase.getInstance().getReference("userLocks").child(temp_sharedTo_user_uid)
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        if(snapshot.exists()){
                                                            for(DataSnapshot data_shot : snapshot.getChildren()){
                                                                if(data_shot.hasChild("ip45SerialNumber")){
                                                                    String firebase_selcted_serial = data_shot.child("ip45SerialNumber").getValue(String.class);
                                                                    if (firebase_selcted_serial.equals(selected_serial)){
                                                                        String key = data_shot.getKey();
                                                                        FirebaseDatabase.getInstance().getReference("userLocks").child(temp_sharedTo_user_uid).
                                                                                child(key).removeValue();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });

                                        // need to take care the scenario if it is cascaded sharing
                                        FirebaseDatabase.getInstance().getReference("retractableSharingRegistry").child(temp_sharedTo_user_uid)
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    // Cascade step: shares the recipient passed on for
                                                    // the same serial. They are removed from the
                                                    // recipient's registry, from GroupManagement under
                                                    // superAdmin / recipient / next recipient, and from
                                                    // the next recipient's userLocks.
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        if(snapshot.exists()){
                                                            for(DataSnapshot data_shot : snapshot.getChildren()){
                                                                if(data_shot.hasChild("lockSerial")){
                                                                    String cascade_lockSerial = data_shot.child("lockSerial").getValue(String.class);
                                                                    if(cascade_lockSerial.equals(selected_serial)){
                                                                        String key = data_shot.getKey();
                                                                        String cascade_sharedTo_userUID = data_shot.child("sharedToUID").getValue(String.class);
                                                                        // update retractableSharingRegistry

                                                                        FirebaseDatabase.getInstance().getReference("retractableSharingRegistry").child(temp_sharedTo_user_uid)
                                                                                .child(key).removeValue();

                                                                        // update GroupManagement
                                                                        FirebaseDatabase.getInstance().getReference("GroupManagement").child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                                .child(temp_sharedTo_user_uid)
                                                                                        .child(cascade_sharedTo_userUID)
                                                                                                .child("groupLocks")
                                                                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                if(snapshot.exists()){
                                                                                    for(DataSnapshot data_shot : snapshot.getChildren()){
                                                                                        if(data_shot.hasChild("ip45SerialNumber")){
                                                                                            String firebase_selected_serial = data_shot.child("ip45SerialNumber")
                                                                                                    .getValue(String.class);
                                                                                            if (firebase_selected_serial.equals(selected_serial)){
                                                                                                String key = data_shot.getKey();
                                                                                                FirebaseDatabase.getInstance().getReference("GroupManagement").child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                                                            .child(temp_sharedTo_user_uid)
                                                                                                                    .child(cascade_sharedTo_userUID)
                                                                                                                            .child("groupLocks").child(key).removeValue();
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onCancelled(@NonNull DatabaseError error) {

                                                                            }
                                                                        });

                                                                        // update userLocks
                                                                        FirebaseDatabase.getInstance().getReference("userLocks").child(cascade_sharedTo_userUID)
                                                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                        if(snapshot.exists()){
                                                                                            for(DataSnapshot data_shot : snapshot.getChildren()){
                                                                                                if(data_shot.hasChild("ip45SerialNumber")){
                                                                                                    String firebase_selcted_serial = data_shot.child("ip45SerialNumber")
                                                                                                            .getValue(String.class);
                                                                                                    if (firebase_selcted_serial.equals(selected_serial)){
                                                                                                        String key = data_shot.getKey();
                                                                                                        FirebaseDatabase.getInstance().getReference("userLocks").child(cascade_sharedTo_userUID).
                                                                                                                child(key).removeValue();
                                                                                                    }
                                                                                                }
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
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });

                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
                }


                /////////////////////////////////////////////////////
                if (selected_serial != null && !selected_serial.isEmpty()) {
                    // awsNotifCandidatev2 is keyed by serial, so the whole node for this lock is
                    // deleted if it exists. The step is skipped for a null or empty serial.
                    DatabaseReference REF = FirebaseDatabase.getInstance()
                            .getReference("awsNotifCandidatev2")
                            .child(selected_serial);

                    REF.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                REF.removeValue();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });
                }


                // Every entry in the user's userLocks that carries fromAdmin starts a scan of that
                // admin's registry, not just the entry for the removed lock. The scans are
                // filtered by the selected serial, so an admin named by several entries is read
                // several times. Any matching registry entry is removed each time.
                FirebaseDatabase.getInstance().getReference("userLocks").child(Firebase_DB_management.userInfo.getUserUID())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot userLockSnapshot) {
                            if (userLockSnapshot.exists()) {
                                for (DataSnapshot data_snapshot : userLockSnapshot.getChildren()) {
                                    if (data_snapshot.hasChild("fromAdmin")) {
                                        final String superAdminUID = data_snapshot.child("fromAdmin").getValue(String.class);

                                        // remove from superAdmin's  retractableSharingRegistry
                                        FirebaseDatabase.getInstance().getReference("retractableSharingRegistry").child(superAdminUID)
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if(snapshot.exists()){
                                                    for(DataSnapshot data_shot : snapshot.getChildren() ){
                                                        if (data_shot.hasChild("lockSerial")){
                                                            String lockSerialLocal = data_shot.child("lockSerial").getValue(String.class);
                                                            if(lockSerialLocal.equals(selected_serial)){
                                                                String keyToRemove = data_shot.getKey();
                                                                // sharedToUID is used as a path key straight away,
                                                                // so a matching registry entry is expected to carry
                                                                // it.
                                                                String sharedToUID = data_shot.child("sharedToUID").getValue(String.class);

                                                                // remove from retractableSharingRegistry
                                                                FirebaseDatabase.getInstance().getReference("retractableSharingRegistry")
                                                                        .child(superAdminUID).child(keyToRemove).removeValue();

                                                                // remove from shared user userlocks

                                                                FirebaseDatabase.getInstance().getReference("userLocks").child(sharedToUID)
                                                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                if(snapshot.exists()){
                                                                                    for(DataSnapshot data_shot : snapshot.getChildren()){
                                                                                        if(data_shot.hasChild("ip45SerialNumber")){
                                                                                            String firebase_selected_serial = data_shot.child("ip45SerialNumber")
                                                                                                    .getValue(String.class);
                                                                                            if (firebase_selected_serial.equals(selected_serial)){
                                                                                                String key = data_shot.getKey();
                                                                                                FirebaseDatabase.getInstance().getReference("userLocks").child(sharedToUID).
                                                                                                        child(key).removeValue();
                                                                                            }
                                                                                        }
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
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });




                // check whether my shared user had sharedlock Registry, what I need to do is remove that registry and its values in other UID
                // first gathered all the sharedlock registry from the user which I initally sent to
                FirebaseDatabase.getInstance().getReference("retractableSharingRegistry").child(Firebase_DB_management.userInfo.getUserUID())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            // Shares the current user made of this serial. Each is removed
                            // together with the recipient's groupLocks entry (superAdmin / me /
                            // recipient) and userLocks entry. Then the recipient's own registry is
                            // followed one level down, the same way as in the super admin branch
                            // above.
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if(snapshot.exists()){
                                    for(DataSnapshot data_snap : snapshot.getChildren()){
                                        if (data_snap.hasChild("lockSerial")){
                                            String firebase_lock_serial = data_snap.child("lockSerial").getValue(String.class);
                                            if (firebase_lock_serial.equals(selected_serial)){
                                                String key = data_snap.getKey();
                                                String sharedTo_user_uid = data_snap.child("sharedToUID").getValue(String.class);

                                                // remove from retractableSharingRegistry
                                                FirebaseDatabase.getInstance().getReference("retractableSharingRegistry")
                                                        .child(Firebase_DB_management.userInfo.getUserUID()).child(key).removeValue();

                                                // remove from GroupManagement
                                                FirebaseDatabase.getInstance().getReference("GroupManagement")
                                                        .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                        .child(Firebase_DB_management.userInfo.getUserUID()).child(sharedTo_user_uid)
                                                        .child("groupLocks").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                if(snapshot.exists()){
                                                                    for(DataSnapshot data_shot : snapshot.getChildren()){
                                                                        if(data_shot.hasChild("ip45SerialNumber")){
                                                                            String firebase_selected_serial1 = data_shot.child("ip45SerialNumber").getValue(String.class);
                                                                            if (firebase_selected_serial1.equals(selected_serial)){
                                                                                String key = data_shot.getKey();

                                                                                FirebaseDatabase.getInstance().getReference("GroupManagement")
                                                                                        .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                                                .child(Firebase_DB_management.userInfo.getUserUID())
                                                                                                        .child(sharedTo_user_uid)
                                                                                                                .child("groupLocks").child(key).removeValue();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError error) {

                                                            }
                                                        });


                                                // remove from userLocks
                                                FirebaseDatabase.getInstance().getReference("userLocks").child(sharedTo_user_uid)
                                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                if (snapshot.exists()){
                                                                    for(DataSnapshot data_shot : snapshot.getChildren()){
                                                                        if(data_shot.hasChild("ip45SerialNumber")){
                                                                            String firebase_selected_serial1 = data_shot.child("ip45SerialNumber").getValue(String.class);
                                                                            if (firebase_selected_serial1.equals(selected_serial)){
                                                                                String key1 = data_shot.getKey();
                                                                                FirebaseDatabase.getInstance().getReference("userLocks").child(sharedTo_user_uid)
                                                                                        .child(key1).removeValue();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError error) {

                                                            }
                                                        });

                                                // take care the the cascaded sharing part, if any
                                                FirebaseDatabase.getInstance().getReference("retractableSharingRegistry")
                                                        .child(sharedTo_user_uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    // One level of cascade only. Registry entries of the
                                                    // next recipient are not read.
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        if (snapshot.exists()){
                                                            for (DataSnapshot data_shot : snapshot.getChildren()){
                                                                if(data_shot.hasChild("lockSerial")){
                                                                    String cascade_lockSerial = data_shot.child("lockSerial").getValue(String.class);
                                                                    if(cascade_lockSerial.equals(selected_serial)){
                                                                        String cascade_key = data_shot.getKey();
                                                                        String cascade_sharedTo_userUID = data_shot.child("sharedToUID").getValue(String.class);

                                                                        // remove from GroupManagement
                                                                        FirebaseDatabase.getInstance().getReference("GroupManagement")
                                                                                .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                                .child(sharedTo_user_uid).child(cascade_sharedTo_userUID)
                                                                                .child("groupLocks").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                      if(snapshot.exists()){
                                                                                          for (DataSnapshot ss : snapshot.getChildren()){
                                                                                              if(ss.hasChild("ip45SerialNumber")){
                                                                                                  String firebase_selected_serial = ss.child("ip45SerialNumber").getValue(String.class);
                                                                                                  if(firebase_selected_serial.equals(selected_serial)){
                                                                                                      String key = ss.getKey();
                                                                                                      FirebaseDatabase.getInstance().getReference("GroupManagement")
                                                                                                              .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                                                              .child(sharedTo_user_uid)
                                                                                                              .child(cascade_sharedTo_userUID)
                                                                                                              .child("groupLocks").child(key).removeValue();
                                                                                                  }
                                                                                              }
                                                                                          }
                                                                                      }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                                    }
                                                                                });


                                                                        // remove from retractableSharingRegistry
                                                                        FirebaseDatabase.getInstance().getReference("retractableSharingRegistry")
                                                                                .child(sharedTo_user_uid).child(cascade_key).removeValue();
                                                                        // remove from userLocks

                                                                        FirebaseDatabase.getInstance().getReference("userLocks").child(cascade_sharedTo_userUID)
                                                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                        if(snapshot.exists()){
                                                                                            for(DataSnapshot data_snap1 : snapshot.getChildren()){
                                                                                                if(data_snap1.hasChild("ip45SerialNumber")){
                                                                                                    String firebase_selected_serial2 =
                                                                                                            data_snap1.child("ip45SerialNumber")
                                                                                                            .getValue(String.class);
                                                                                                    if(firebase_selected_serial2.equals(selected_serial)){
                                                                                                        String cascade_key1 = data_snap1.getKey();
                                                                                                        FirebaseDatabase.getInstance().getReference("userLocks")
                                                                                                                .child(cascade_sharedTo_userUID)
                                                                                                                .child(cascade_key1).removeValue();
                                                                                                    }
                                                                                                }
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
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                // Local cleanup runs at once and does not wait for the remote removals above. Only
                // the lock table is keyed by UID. The user, tag, audit trail and location tables
                // are matched by selected_lock_name, so their rows go with any lock stored under
                // that name.
                DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_deleteBy_lockId(), new Object[]{selected_UID});
                DatabaseVariable.db_user.execSQL(DatabaseVariable.userdb_delete_value_bylock(), new Object[]{selected_lock_name});
                DatabaseVariable.db_tag.execSQL(DatabaseVariable.tagdb_delete_value_bylock(), new Object[]{selected_lock_name});
                DatabaseVariable.db_audittrail.execSQL(DatabaseVariable.audittrail_db_delete_value_bylock(), new Object[]{selected_lock_name});
                DatabaseVariable.db_location.execSQL(DatabaseVariable.locationdb_delete_value_bylock(), new Object[]{selected_lock_name});

                // In-memory copies follow the local delete. myDashboardLockList drops the entry by
                // equality.
                mUserAccountInfo.removeAdminLock(selected_UID);
                mUserAccountInfo.myDashboardLockList.remove(mydashboard_locks);
                // listLockBattery is kept index-aligned with listDashboardLock. A battery value is
                // removed at the same index only when that index exists in it. An entry not found
                // there leaves both lists unchanged.
                int removeIndex = listDashboardLock.indexOf(mydashboard_locks);
                if (removeIndex >= 0) {
                    listDashboardLock.remove(removeIndex);
                    if (removeIndex < listLockBattery.size()) {
                        listLockBattery.remove(removeIndex);
                    }
                }
                // listSearchedLock changes only while the search box has text. An empty search box
                // leaves it as it is, even if it still holds the entry.
                int searchedIndex = listSearchedLock.indexOf(mydashboard_locks);
                if (!searchEditText.getText().toString().isEmpty() && searchedIndex >= 0) {
                    listSearchedLock.remove(searchedIndex);
                    if (searchedIndex < listLockBattery.size()) {
                        listLockBattery.remove(searchedIndex);
                    }
                }
                // Redraws only after every in-memory list has dropped the entry.
                show_dashboard_list();
                clickFlag = 0;
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

                // A missing preference reads as an empty string. The saved name is cleared only
                // when it equals BLEService.selected_lock_name.
                String selected_lock_last_time = sharedPreferences.getString("last_selected_lock_name", "");
                if (BLEService.selected_lock_name.equals(selected_lock_last_time)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("last_selected_lock_name", "");
                    // commit writes synchronously, so the cleared name is on disk before the
                    // method returns.
                    editor.commit();
                }


            }

        }

    }

    public void tapOnLock(MyDashboardLocks encapsulate_lock,boolean speed_up){
            if (isBluetoothEnabled() && isLocationPermissionEnabled() && checkGps()) {
                currentTimeStamp = System.currentTimeMillis() / 1000;
                currentTimeStampDouble = (double) currentTimeStamp;

                lock_settings_status = false;
                BLEService.skip_verify_password_UI = false;
                BLEService.is_sendTimeStamp = true;
                BLEService.Ble_Mode = 0;
                BLEService.mBluetoothDeviceAddress = null;
                stopScanningForAddLock = false;
                mhandler_task = new Handler();
                mhandler_task.post(task);
                BLEService.mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                    BLEService.isShackleOpened = false;
                    BLEService.isInitialStateOpened = false;
                    BLEService.isLockInChargingState = false;
                clickFlag = 0;
                scanning_new_lock = false;
                add_old_lock = false;

                current_icon = 1;
                String ID_lock = encapsulate_lock.getLockUID();
                String Name = encapsulate_lock.getLockName();
                BLEService.selected_lock_name = Name;
                BLEService.selected_dashboard_lock = encapsulate_lock;

                    Cursor lock_item = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_lockid(), new String[]{ID_lock});
                    if (lock_item.moveToNext()) {
                        BLEService.selected_lock_password = lock_item.getString(1);
                        BLEService.selected_lock_model = lock_item.getString(2);
                        BLEService.selected_lock_version = lock_item.getString(3);
                        BLEService.selectedLockIP45Serial = lock_item.getString(5);
                        BLEService.selected_lock_address = lock_item.getString(6);
                        selected_Start_Date = Double.valueOf(lock_item.getString(8));
                        selected_End_Date = Double.valueOf(lock_item.getString(9));
                        selected_isOfflineLock = Boolean.valueOf(lock_item.getString(15));
                        selected_lock_sharedByMode = lock_item.getString(16);
                        selected_lock_uid = lock_item.getString(11);//mLock_uid
                        selected_userLocks_id = lock_item.getString(11);//mUserLocks_id
                        selected_lock_ownedBy_uid = lock_item.getString(12);//mOwnedBy_uid
                        selected_share_lock_sharedByEmail = lock_item.getString(10);//email
                        selected_shareAccessToken = lock_item.getString(13);//ShareAccessToken
                        selected_shareAccessTokenByAdmin = lock_item.getString(19);//ShareAccessTokenByAdmin
                        selected_sharePermissionType = lock_item.getInt(17);//SharePermissionType

                        selected_recurringDays = lock_item.getString(22);
                        selected_recurringStart = Integer.parseInt(lock_item.getString(23));
                        selected_recurringEnd = Integer.parseInt(lock_item.getString(24));
                        selected_recurringOffset = Integer.parseInt(lock_item.getString(25));
                    }
                    lock_item.close();

                    if (selected_share_lock_sharedByEmail.equals("")) {
                        selected_lock_is_shared = false;
                    } else {
                        selected_lock_is_shared = true;
                    }
                    CurrentSelectedLockInfo mCurrentSelectedLockInfo = CurrentSelectedLockInfo.getInstance();
                    mCurrentSelectedLockInfo.setLockModel(BLEService.selected_lock_model);
                    mCurrentSelectedLockInfo.setLockSerialNumber(BLEService.selectedLockIP45Serial);
                    mCurrentSelectedLockInfo.setLockName(BLEService.selected_lock_name);
                    mCurrentSelectedLockInfo.setLockPassword(BLEService.selected_lock_password);
                    mCurrentSelectedLockInfo.setLockUid(selected_userLocks_id);
                    mCurrentSelectedLockInfo.setOfflineLock(selected_isOfflineLock);
                    mCurrentSelectedLockInfo.setShareLockMode(selected_lock_sharedByMode);
                    mCurrentSelectedLockInfo.setSharedByEmail(selected_share_lock_sharedByEmail);
                    mCurrentSelectedLockInfo.setOwnedByUid(selected_lock_ownedBy_uid);
                    mCurrentSelectedLockInfo.setShareAccessToken(selected_shareAccessToken);
                    mCurrentSelectedLockInfo.setSharedLock(selected_lock_is_shared);
                    mCurrentSelectedLockInfo.setSharePermissionType(selected_sharePermissionType);
                    mCurrentSelectedLockInfo.setBatteryLevelReceived(false);
                    mCurrentSelectedLockInfo.setTotalTagAuditTrailCount(0);
                    mCurrentSelectedLockInfo.setTotalTagCount(0);

                        mCurrentSelectedLockInfo.setLockRole(0);
                        mCurrentSelectedLockInfo.setLockVersion("1.0"); //Default the version.

                    TaskManagement.current_function = 48;
                    TaskManagement.password_varified = false;
                    TaskManagement.password_varified_correct = false;
                    if ((selected_lock_sharedByMode.contains("LOCKGROUP") && selected_isOfflineLock && Helper_Network.haveNetworkConnection(this)) || (selected_lock_sharedByMode.contains("LOCKGROUP") && !selected_isOfflineLock)) {
                        checkPermissionForLockGroup();
                    } else if ((selected_lock_sharedByMode.contains("LOCKGROUP") && selected_isOfflineLock) ) {
                        // offline lock group lock without network: allow access directly
                        allow_lock_access = true;
                        lock_access();
                    } else if ((selected_isOfflineLock && selected_lock_is_shared && Helper_Network.haveNetworkConnection(this)) || !selected_isOfflineLock) {
                        checkPermissionForSharedLock();
                    } else {
                        allow_lock_access = true;
                        lock_access();
                    }

                    clickFlag = 0;
                }
    }

    private void findGroups(){
        database = FirebaseDatabase.getInstance();
        DatabaseReference mdatabase_member_groupIDs = database.getReference("groupAccounts").child(mUserAccountInfo.getSuperAdminUID()).child("userGroups").child(mUserAccountInfo.getUserUID()).child("groups");
        DatabaseReference mdatabase_groupName = database.getReference("GroupManagement").child(mUserAccountInfo.getSuperAdminUID());
        mdatabase_member_groupIDs.addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            int group_total_num = (int) dataSnapshot.getChildrenCount();
                            final int[] group_access_send_query = {0};
                            for (DataSnapshot group_index : dataSnapshot.getChildren()) {
                                HashMap mapTempGroup = (HashMap) group_index.getValue();
                                String groupID = "", groupAdminUID = "";
                                if (mapTempGroup.containsKey("groupID"))
                                    groupID = mapTempGroup.get("groupID").toString();
                                if (mapTempGroup.containsKey("groupAdminUID"))
                                    groupAdminUID = mapTempGroup.get("groupAdminUID").toString();
                                final String groupAdminUID_cp = groupAdminUID;
                                final String groupID_cp = groupID;
                                mdatabase_groupName.child(groupAdminUID).child(groupID).addListenerForSingleValueEvent(
                                        new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot snapshot) {
                                                if (snapshot.exists()) {
                                                    for (DataSnapshot group_info_index : snapshot.getChildren()) {
                                                        if (group_info_index.getKey().equals("groupName")) {
                                                            mdatabase_groupName.child(groupAdminUID_cp).child(groupID_cp).child("groupLocks").addListenerForSingleValueEvent(
                                                                    new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(DataSnapshot snapshotgroup) {
                                                                            if (snapshotgroup.exists()) {
                                                                                for (DataSnapshot postSnapshot_group : snapshotgroup.getChildren()) {//Each lock data.

                                                                                    String strGroupName = group_info_index.getValue().toString();

                                                                                    int shareLock_SharePermissionType = 0;

                                                                                    String str_postSnapshot_group = postSnapshot_group.getRef().getKey();
                                                                                    HashMap mapTemp = (HashMap) postSnapshot_group.getValue();
                                                                                    String name_forgroup = "";
                                                                                    if (mapTemp.containsKey("Name"))
                                                                                        name_forgroup = mapTemp.get("Name").toString();
                                                                                    lock_name_temp = name_forgroup;
                                                                                    String locktype = "";
                                                                                    if (mapTemp.containsKey("Type"))
                                                                                        locktype = mapTemp.get("Type").toString();

                                                                                    String unlock_password = "";
                                                                                    if (mapTemp.containsKey("Password"))
                                                                                        unlock_password = mapTemp.get("Password").toString();

                                                                                    String ip45SerialNumberGT3 = "";
                                                                                    String groupnameresult = "";
                                                                                    if (mapTemp.containsKey("groupName"))
                                                                                        groupnameresult = mapTemp.get("groupName").toString();
                                                                                    if(mapTemp.containsKey("ip45SerialNumber"))
                                                                                        ip45SerialNumberGT3 = mapTemp.get("ip45SerialNumber").toString();

                                                                                    String isOfflineLock = "";
                                                                                    if(mapTemp.containsKey("isOfflineLock"))
                                                                                        isOfflineLock = mapTemp.get("isOfflineLock").toString();

                                                                                    String SharedBy = "";
                                                                                    if(mapTemp.containsKey("sharedBy"))
                                                                                        SharedBy = mapTemp.get("sharedBy").toString();

                                                                                    String OwnedByUid = "";
                                                                                    if(mapTemp.containsKey("ownedBy"))
                                                                                        OwnedByUid = mapTemp.get("ownedBy").toString();

                                                                                    String tempShareAccessToken = "";
                                                                                    if(mapTemp.containsKey("shareAccessToken"))
                                                                                        tempShareAccessToken = mapTemp.get("shareAccessToken").toString();

                                                                                    String sharingMode_temp = "";
                                                                                    if(mapTemp.containsKey("sharingMode"))
                                                                                        sharingMode_temp = mapTemp.get("sharingMode").toString();

                                                                                    Integer shareCount = 0;
                                                                                    if(mapTemp.containsKey("shareCount"))
                                                                                        shareCount = Integer.valueOf(mapTemp.get("shareCount").toString());

                                                                                    if(mapTemp.containsKey("sharePermissionType"))
                                                                                        shareLock_SharePermissionType = Integer.valueOf(mapTemp.get("sharePermissionType").toString());

                                                                                    String lockid = "";
                                                                                    if(mapTemp.containsKey("id"))
                                                                                        lockid = mapTemp.get("id").toString();

                                                                                    String shareAccessTokenByAdmin = "";
                                                                                    if(mapTemp.containsKey("shareAccessTokenByAdmin"))
                                                                                        shareAccessTokenByAdmin = mapTemp.get("shareAccessTokenByAdmin").toString();

                                                                                    ArrayList<Integer> AL = new ArrayList<>();
                                                                                    String mRecurringDays = "";
                                                                                    if(mapTemp.containsKey("recurringDays"))
                                                                                    {
                                                                                        AL = (ArrayList<Integer>)postSnapshot_group.child("recurringDays").getValue();
                                                                                        mRecurringDays = daysToString(AL);
                                                                                    }

                                                                                    int mRecurringStartTime = -1;
                                                                                    if(postSnapshot_group.child("selectedRecurringTime").hasChild("startTime"))
                                                                                        mRecurringStartTime = Integer.valueOf(postSnapshot_group.child("selectedRecurringTime").child("startTime").getValue().toString());

                                                                                    int mRecurringEndTime = -1;
                                                                                    if(postSnapshot_group.child("selectedRecurringTime").hasChild("endTime"))
                                                                                        mRecurringEndTime = Integer.valueOf(postSnapshot_group.child("selectedRecurringTime").child("endTime").getValue().toString());

                                                                                    int mRecurringOffset = 0;
                                                                                    if(postSnapshot_group.child("selectedRecurringTime").hasChild("offset"))
                                                                                        mRecurringOffset = Integer.valueOf(postSnapshot_group.child("selectedRecurringTime").child("offset").getValue().toString());

                                                                                    double shareStartTime,shareEndTime;
                                                                                    shareStartTime=0;shareEndTime=0;
                                                                                    if(mapTemp.containsKey("shareStartTime"))
                                                                                        shareStartTime = Double.valueOf(mapTemp.get("shareStartTime").toString());
                                                                                    if(mapTemp.containsKey("shareEndTime"))
                                                                                        shareEndTime = Double.valueOf(mapTemp.get("shareEndTime").toString());

                                                                                    long longShareStartTime = (long)shareStartTime;
                                                                                    long longShareEndTime = (long)shareEndTime;
                                                                                    String sLongShareStartTime = String.valueOf(longShareStartTime);
                                                                                     String sLongShareEndTime = String.valueOf(longShareEndTime);

                                                                                    String type1 = "GT1000";
                                                                                    if(locktype.equals("4"))
                                                                                        type1 = "GT2100";
                                                                                    else if(locktype.equals("3"))
                                                                                        type1 = "GT2002";
                                                                                    else if(locktype.equals("2"))
                                                                                        type1 = "GT1000";
                                                                                    else if(locktype.equals("1"))
                                                                                        type1 = "GT3100";
                                                                                    else if(locktype.equals("7"))
                                                                                        type1 = "GT5300";
                                                                                    else if(locktype.equals("8"))
                                                                                        type1 = "GT5107";
                                                                                    else if(locktype.equals("9"))
                                                                                        type1 = "GT5109";
                                                                                    else if(locktype.equals("10"))
                                                                                        type1 = "GT2500";
                                                                                    else if(locktype.equals("11"))
                                                                                        type1 = "GT2550";
                                                                                    else if(locktype.equals("12"))
                                                                                        type1 = "GT6200";
                                                                                    else if(locktype.equals("13"))
                                                                                        type1 = "GT5207";

                                                                                    String strLockPassword = decryptPassword(unlock_password);
                                                                                    String strLockName = lock_name_temp;

                                                                                    if((OwnedByUid.equals(user_uid) && !SharedBy.contains("@")))
                                                                                        shareLock_SharePermissionType = 2;//owned lock

                                                                                    if(SharedBy.contains("@")){ //shared lock: not added to the admin lock list
                                                                                        strLockName = strLockName;
                                                                                }
                                                                                else if(!SharedBy.contains("@")){//non-shared lock under group locks
                                                                                        MyDashboardLocks locks = new MyDashboardLocks(lock_name_temp,str_postSnapshot_group,shareLock_SharePermissionType,SharedBy,ip45SerialNumberGT3, type1);
                                                                                        list_AdminLock.add(locks);
                                                                                    }

                                                                                //Store back to the local lock db
                                                                                DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_insert(), mDatabaseVariable.lockdb_insert_value(lock_name_temp,strLockPassword,type1,"0",""
                                                                                        ,ip45SerialNumberGT3,"0","0",sLongShareStartTime,sLongShareEndTime,SharedBy,lockid
                                                                                        ,OwnedByUid,tempShareAccessToken,"" ,isOfflineLock,sharingMode_temp,
                                                                                        Integer.toString(shareLock_SharePermissionType),str_postSnapshot_group,shareAccessTokenByAdmin,
                                                                                        strGroupName,"",mRecurringDays,
                                                                                        String.valueOf(mRecurringStartTime),String.valueOf(mRecurringEndTime),
                                                                                        String.valueOf(mRecurringOffset),"","","",
                                                                                        "",""));

                                                                                MyDashboardLocks locks = new MyDashboardLocks(lock_name_temp,str_postSnapshot_group,shareLock_SharePermissionType,SharedBy,ip45SerialNumberGT3, type1);
                                                                                mUserAccountInfo.addMyDashboardLockList(locks);
                                                                                firebaseLockList.add(lock_name_temp);
                                                                                listDashboardLock = mUserAccountInfo.getMyDashboardLockList();
                                                                                show_dashboard_list();
                                                                                fetchLockBatteryAndLastSync();
                                                                                }
                                                                            }

                                                                            group_access_send_query[0]++;
                                                                            if(group_access_send_query[0] == group_total_num){//all groups processed
                                                                                fetchLockGroups();
                                                                            }
                                                                        }
                                                                        @Override
                                                                        public void onCancelled(DatabaseError databaseError) {
                                                                            customProgressBar.closeDialog(0);
                                                                            Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }

                                                            );
                                                        }
                                                    }
                                                }else{
                                                    group_access_send_query[0]++;
                                                    if(group_access_send_query[0] == group_total_num){//all groups processed
                                                        fetchLockGroups();
                                                    }
                                                }

                                            }

                                            @Override
                                            public void onCancelled(DatabaseError error) {
                                                customProgressBar.closeDialog(0);
                                                Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                        }
                        else{
                            fetchLockGroups();
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        customProgressBar.closeDialog(0);
                        Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void assignBatteryToDisplayLocks() {
        ArrayList<String> tempArrSN = new ArrayList<String>();
        ArrayList<String> tempDisplayArrSN = new ArrayList<String>();
        ArrayList<Integer> tempArr = new ArrayList<Integer>();
        listLockBatteryDisplay.clear();

        //collect serials and stored battery levels
        for (int i = 0; i < listDashboardLock.size(); i++) {
            tempArrSN.add(listDashboardLock.get(i).getLockSerial());
        }
        for (int i = 0; i < listDashboardLockDisplay.size(); i++) {
            tempDisplayArrSN.add(listDashboardLockDisplay.get(i).getLockSerial());
        }
        for (int i = 0; i < listDashboardLock.size(); i++) {
            if(i < listLockBattery.size())
                tempArr.add(listLockBattery.get(i));
            else
                tempArr.add(-1);
        }

        //if Device is in displayed List, then fetch battery
        for (int i = 0; i < tempDisplayArrSN.size(); i++) {
            if(tempArrSN.indexOf(tempDisplayArrSN.get(i)) != -1)
                listLockBatteryDisplay.add(tempArr.get(tempArrSN.indexOf(tempDisplayArrSN.get(i))));
            else
                listLockBatteryDisplay.add(-1);
        }
    }

    private void assignLastSyncToDisplayLocks() {
        ArrayList<String> tempArrSN = new ArrayList<String>();
        ArrayList<String> tempDisplayArrSN = new ArrayList<String>();
        ArrayList<Long> tempArr = new ArrayList<Long>();
        listLockLastSyncDisplay.clear();

        //collect serials and stored last sync times
        for (int i = 0; i < listDashboardLock.size(); i++) {
            tempArrSN.add(listDashboardLock.get(i).getLockSerial());
        }
        for (int i = 0; i < listDashboardLockDisplay.size(); i++) {
            tempDisplayArrSN.add(listDashboardLockDisplay.get(i).getLockSerial());
        }
        for (int i = 0; i < listDashboardLock.size(); i++) {
            if(i < listLockLastSync.size())
                tempArr.add(listLockLastSync.get(i));
            else
                tempArr.add((long) -1);
        }

        //if Device is in displayed List, then fetch last sync
        for (int i = 0; i < tempDisplayArrSN.size(); i++) {
            if(tempArrSN.indexOf(tempDisplayArrSN.get(i)) != -1)
                listLockLastSyncDisplay.add(tempArr.get(tempArrSN.indexOf(tempDisplayArrSN.get(i))));
            else
                listLockLastSyncDisplay.add((long) -1);
        }
    }

    private void sortPushLowBatteryLocksToTop() {
        //sort for low battery locks
        List<MyDashboardLocks> listDashboardLockDisplayTemp = new ArrayList<>();
        List<Integer> listLockBatteryDisplayTemp = new ArrayList<>();
        List<MyDashboardLocks> listDashboardLockDisplayLowBattery= new ArrayList<>();
        List<Integer> listLockBatteryDisplayLowBattery= new ArrayList<>();
        for (int i = 0; i < listDashboardLockDisplay.size(); i++) {
            if(i <= listLockBatteryDisplay.size()-1) {
                if (listLockBatteryDisplay.get(i) <= 15) {
                    //add to low battery array
                    listDashboardLockDisplayLowBattery.add(listDashboardLockDisplay.get(i));
                    listLockBatteryDisplayLowBattery.add(listLockBatteryDisplay.get(i));
                } else {
                    listDashboardLockDisplayTemp.add(listDashboardLockDisplay.get(i));
                    listLockBatteryDisplayTemp.add(listLockBatteryDisplay.get(i));
                }
            }else{
                listDashboardLockDisplayTemp.add(listDashboardLockDisplay.get(i));
                listLockBatteryDisplayTemp.add(-1);
            }
        }
        listDashboardLockDisplay.clear();
        listLockBatteryDisplay.clear();
        listDashboardLockDisplay.addAll(listDashboardLockDisplayLowBattery);
        listLockBatteryDisplay.addAll(listLockBatteryDisplayLowBattery);
        listDashboardLockDisplay.addAll(listDashboardLockDisplayTemp);
        listLockBatteryDisplay.addAll(listLockBatteryDisplayTemp);
    }

    private void fetchLockGroups() {

        ArrayList<String> user_group_keys = new ArrayList<>();
        ArrayList<String> lg_name = new ArrayList<>();
        ArrayList<String> lg_owner_uid = new ArrayList<>();
        ArrayList<Object> lg_owner_locks = new ArrayList<>();
        ArrayList<String> lg_recipient_type = new ArrayList<>();
        ArrayList<String> lg_recipient_name = new ArrayList<>();
        ArrayList<Long> lg_start_time = new ArrayList<>();
        ArrayList<Long> lg_end_time = new ArrayList<>();
        ArrayList<String> lg_share_mode = new ArrayList<>();
        ArrayList<Boolean> lg_allow_access = new ArrayList<>();
        ArrayList<Boolean> lg_allow_offline = new ArrayList<>();
        ArrayList<Boolean> lg_offline_retract_access = new ArrayList<>();
        ArrayList<Integer> lg_permission_type = new ArrayList<>();
        ArrayList<String> lg_path = new ArrayList<>();

        DatabaseReference user_groups_ref = database
                .getReference("groupAccounts")
                .child(mUserAccountInfo.getSuperAdminUID())
                .child("userGroups")
                .child(mUserAccountInfo.getUserUID())
                .child("groups");

        DatabaseReference lg_ref = database
                .getReference("lockGroupManagement")
                .child(mUserAccountInfo.getSuperAdminUID());

        user_groups_ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    for (DataSnapshot child : snapshot.getChildren()) {
                        user_group_keys.add(child.getKey());
                    }

                    lg_ref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot lg_snapshot) {

                            if (lg_snapshot.exists()) {

                                for (DataSnapshot owner : lg_snapshot.getChildren()) {

                                    String owner_uid = owner.getKey();

                                    Iterator<DataSnapshot> it = owner.getChildren().iterator();

                                    while (it.hasNext()) {

                                        DataSnapshot lg = it.next();

                                        if (lg.hasChild("sharedInstances")) {

                                            Iterator<DataSnapshot> I = lg.child("sharedInstances").getChildren().iterator();

                                            while (I.hasNext()) {

                                                DataSnapshot lg_si = I.next();

                                                if (user_group_keys.contains(lg_si.child("recipientUID").getValue().toString()) || lg_si.child("recipientUID").getValue().toString().equals(FirebaseAuth.getInstance().getUid())) {

                                                    if (lg.hasChild("locks")) {

                                                        String[] locks_arr = new String[(int) lg.child("locks").getChildrenCount()]; //collecting the group's lock keys
                                                        Iterator<DataSnapshot> J = lg.child("locks").getChildren().iterator();

                                                        int k = 0;

                                                        while (J.hasNext()) {
                                                            locks_arr[k] = J.next().getKey();
                                                            k++;
                                                        }

                                                        //add lg attributes
                                                        lg_name.add(lg.child("name").getValue().toString());
                                                        lg_owner_uid.add(owner_uid);
                                                        lg_owner_locks.add(locks_arr);
                                                        lg_recipient_type.add(lg_si.child("recipientType").getValue().toString());
                                                        lg_recipient_name.add(lg_si.child("recipientName").getValue().toString());
                                                        lg_start_time.add((long) Float.parseFloat(lg_si.child("shareStartTime").getValue().toString()));
                                                        lg_end_time.add((long) Float.parseFloat(lg_si.child("shareEndTime").getValue().toString()));
                                                        lg_share_mode.add(lg_si.child("sharingMode").getValue().toString());
                                                        lg_allow_access.add(Boolean.parseBoolean(lg_si.child("allowAccess").getValue().toString()));
                                                        lg_allow_offline.add(Boolean.parseBoolean(lg_si.child("isOfflineLock").getValue().toString()));
                                                        if (lg_si.hasChild("isOfflineAccessRetracted")) {
                                                            lg_offline_retract_access.add(Boolean.parseBoolean(String.valueOf(lg_si.child("isOfflineAccessRetracted").getValue())));
                                                        } else {
                                                            lg_offline_retract_access.add(false);
                                                        }
                                                        lg_permission_type.add(Integer.parseInt(lg_si.child("sharePermissionType").getValue().toString()));
                                                        lg_path.add(lg_si.getRef().toString());
                                                    }

                                                } else {
                                                    MainActivity.this.closeDialogAfterFetchingLocks();
                                                }
                                            }
                                        } else {
                                            MainActivity.this.closeDialogAfterFetchingLocks();
                                        }
                                    }
                                }

                                //dumping lg_owner_locks
                                ArrayList<String> owner_lock_list = new ArrayList<>();
                                for (int a = 0; a < lg_owner_locks.size(); a++) {
                                    owner_lock_list.add(Arrays.toString((Object[]) lg_owner_locks.get(a)));
                                }

                                //fetching each owner's locks, processed once all have arrived
                                final DataSnapshot[] owner_locks_snapshot = new DataSnapshot[lg_owner_uid.size()];

                                final int fetch_locks_count = lg_owner_uid.size();
                                final int[] fetch_locks_index = {0};

                                for (int b = 0; b < lg_owner_uid.size(); b++) {

                                    final int finalB = b; // variable to store b temporarily

                                    FirebaseDatabase.getInstance()
                                            .getReference("userLocks")
                                            .child(lg_owner_uid.get(b))
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                                    owner_locks_snapshot[finalB] = snapshot;
                                                    fetch_locks_index[0]++;

                                                    if (fetch_locks_count == fetch_locks_index[0]) {

                                                        MainActivity.this.fetchLockBatteryAndLastSync();

                                                        for (int c = 0; c < owner_locks_snapshot.length; c++) {

                                                            if (!lg_allow_offline.get(c) || !lg_offline_retract_access.get(c)) {

                                                                for (DataSnapshot mDatasnapshot : owner_locks_snapshot[c].getChildren()) {

                                                                    String lock_firebase_uid = mDatasnapshot.getKey();

                                                                    if (Arrays.asList((String[]) lg_owner_locks.get(c)).contains(lock_firebase_uid)) {

                                                                        DatabaseReference ref = mDatasnapshot.getRef();
                                                                        DatabaseReference mNameReference = ref.child("Name");

                                                                        final String modifiedLockUid = ref.getKey() + c; //lock key suffixed with the group index

                                                                        HashMap<String, Object> map = (HashMap<String, Object>) mDatasnapshot.getValue();

                                                                        lock_name_temp = map.containsKey("Name") ? map.get("Name").toString() : "";

                                                                        String Type = "";
                                                                        String Password = "";
                                                                        String ip45SerialNumber = "";
                                                                        String isOfflineLock = "";
                                                                        String sharedBy = "";
                                                                        String ownedBy = "";
                                                                        String shareAccessToken = "";
                                                                        int shareCount = 0;
                                                                        String recurringDays = "";
                                                                        int startTime = -1;
                                                                        int endTime = -1;
                                                                        int offset = 0;

                                                                        if (Type != null) {
                                                                            Type = map.containsKey("Type") ? map.get("Type").toString() : "";
                                                                        }
                                                                        if (Password != null) {
                                                                            Password = map.containsKey("Password") ? map.get("Password").toString() : "";
                                                                        }
                                                                        if (ip45SerialNumber != null) {
                                                                            ip45SerialNumber = map.containsKey("ip45SerialNumber") ? map.get("ip45SerialNumber").toString() : "";
                                                                        }
                                                                        if (isOfflineLock != null) {
                                                                            isOfflineLock = map.containsKey("isOfflineLock") ? map.get("isOfflineLock").toString() : "";
                                                                        }
                                                                        if (sharedBy != null) {
                                                                            sharedBy = map.containsKey("sharedBy") ? map.get("sharedBy").toString() : "";
                                                                        }
                                                                        if (ownedBy != null) {
                                                                            ownedBy = map.containsKey("ownedBy") ? map.get("ownedBy").toString() : "";
                                                                        }
                                                                        if (shareAccessToken != null) {
                                                                            shareAccessToken = map.containsKey("shareAccessToken") ? map.get("shareAccessToken").toString() : "";
                                                                        }

                                                                        String shareMode = (map.containsKey("sharingMode") ? map.get("sharingMode").toString() : "") + "-LOCKGROUP";

                                                                        shareCount = map.containsKey("shareCount") ? Integer.valueOf(map.get("shareCount").toString()) : 0;

                                                                        int permissionType = map.containsKey("sharePermissionType") ? Integer.valueOf(map.get("sharePermissionType").toString()) : 0;

                                                                        String lockLogId = map.containsKey("id") ? map.get("id").toString() : "";

                                                                        String shareAccessTokenByAdmin1 = map.containsKey("shareAccessTokenByAdmin") ? map.get("shareAccessTokenByAdmin").toString() : "";

                                                                        if (map.containsKey("recurringDays")) {
                                                                            ArrayList<Integer> _recurringDays = (ArrayList<Integer>) mDatasnapshot.child("recurringDays").getValue();
                                                                            recurringDays = MainActivity.this.daysToString(_recurringDays);
                                                                        }

                                                                        startTime = mDatasnapshot.child("selectedRecurringTime").child("startTime").getValue()!=null ? Integer.valueOf(mDatasnapshot.child("selectedRecurringTime").child("startTime").getValue().toString()) : -1;
                                                                        endTime = mDatasnapshot.child("selectedRecurringTime").child("endTime").getValue()!=null ? Integer.valueOf(mDatasnapshot.child("selectedRecurringTime").child("endTime").getValue().toString()) : -1;
                                                                        offset = mDatasnapshot.child("selectedRecurringTime").child("offset").getValue()!=null ? Integer.valueOf(mDatasnapshot.child("selectedRecurringTime").child("offset").getValue().toString()) : 0;

                                                                        double shareStartTime = map.containsKey("shareStartTime") ? Double.valueOf(map.get("shareStartTime").toString()) : 0;
                                                                        double shareEndTime = map.containsKey("shareEndTime") ? Double.valueOf(map.get("shareEndTime").toString()) : 0;

                                                                        //raise share start/end times that are below the lock group's times
                                                                        shareStartTime = shareStartTime < lg_start_time.get(c) ? lg_start_time.get(c) : shareStartTime;
                                                                        shareEndTime = (shareEndTime < lg_end_time.get(c)) ? lg_end_time.get(c) : shareEndTime;


                                                                        final String startDateTime = String.valueOf((long) shareStartTime);
                                                                        final String endDateTime = String.valueOf((long) shareEndTime);

                                                                        String model = "0";
                                                                        if (Type.equals("4")) {
                                                                            model = "GT2100";
                                                                        } else if (Type.equals("3")) {
                                                                            model = "GT2002";
                                                                        } else if (Type.equals("2")) {
                                                                            model = "GT1000";
                                                                        } else if (Type.equals("1")) {
                                                                            model = "GT3100";
                                                                        } else if (Type.equals("7")) {
                                                                            model = "GT5300";
                                                                        } else if (Type.equals("8")) {
                                                                            model = "GT5107";
                                                                        } else if (Type.equals("9")) {
                                                                            model = "GT5109";
                                                                        } else if (Type.equals("10")) {
                                                                            model = "GT2500";
                                                                        } else if (Type.equals("11")) {
                                                                            model = "GT2550";
                                                                        } else if (Type.equals("12")) {
                                                                            model = "GT6200";
                                                                        } else if (Type.equals("13")) {
                                                                            model = "GT5207";
                                                                        } else {
                                                                            model = "GT1000";
                                                                        }
                                                                        //decrypting password
                                                                        String password = MainActivity.this.decryptPassword(Password);


                                                                        permissionType = (ownedBy.equals(MainActivity.user_uid) && !sharedBy.contains("@")) ? 2 : permissionType;

                                                                        String lockNameTemp = lock_name_temp;

                                                                        if (sharedBy.contains("@")) {
                                                                            mNameReference.setValue(lockNameTemp);
                                                                            lock_name_temp = lockNameTemp;
                                                                        } else if (!sharedBy.contains("@")) {

                                                                            MyDashboardLocks mAdminLock = new MyDashboardLocks(lock_name_temp, modifiedLockUid, permissionType, sharedBy, ip45SerialNumber, model);
                                                                            list_AdminLock.add(mAdminLock);
                                                                        }

                                                                        String lockPath = lg_path.get(c).substring(63, lg_path.get(c).length());

                                                                        permissionType = lg_permission_type.get(c) < permissionType ? lg_permission_type.get(c) : permissionType; //use the more constrained permissionType

                                                                        String lg_name_value = lg_name.get(c);

                                                                        //adding lockGroup lock entry to db_lock
                                                                        DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_insert(), mDatabaseVariable.lockdb_insert_value(MainActivity.lock_name_temp, password, model, "0", "", ip45SerialNumber, "0", endDateTime, startDateTime, endDateTime, lockPath, lockLogId, ownedBy, shareAccessToken, "", String.valueOf(lg_allow_offline.get(c)), shareMode, Integer.toString(permissionType), modifiedLockUid, shareAccessTokenByAdmin1, lg_name_value, "", recurringDays, String.valueOf(startTime), String.valueOf(endTime), String.valueOf(offset), "", lg_recipient_type.get(c), lg_recipient_name.get(c), "",""));

                                                                        MyDashboardLocks mDashboardLock = new MyDashboardLocks(lock_name_temp, modifiedLockUid, permissionType, lockPath, ip45SerialNumber, model);
                                                                        mUserAccountInfo.addMyDashboardLockList(mDashboardLock);
                                                                        firebaseLockList.add(lock_name_temp);
                                                                        current_lock_number++;

                                                                    }
                                                                }
                                                            }

                                                        }

                                                        listDashboardLock = mUserAccountInfo.getMyDashboardLockList();

                                                        MainActivity.this.show_dashboard_list();

                                                        customProgressBar.closeDialog(20);
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {
                                                    customProgressBar.closeDialog(0);
                                                    Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            } else {
                                MainActivity.this.fetchLockBatteryAndLastSync();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            customProgressBar.closeDialog(0);
                            Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    MainActivity.this.fetchLockBatteryAndLastSync();
                    FirebaseDatabase.getInstance()
                            .getReference("lockGroupManagement")
                            .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                    if (snapshot.exists()) {

                                        for (DataSnapshot snapshot1 : snapshot.getChildren()) {

                                            String owner_uid = snapshot1.getKey();

                                            Iterator<DataSnapshot> it = snapshot1.getChildren().iterator();

                                            while (it.hasNext()) {

                                                DataSnapshot lg = it.next();

                                                if (lg.hasChild("sharedInstances")) {

                                                    Iterator<DataSnapshot> I = lg.child("sharedInstances").getChildren().iterator();

                                                    MainActivity.this.fetchLockBatteryAndLastSync();

                                                    while (I.hasNext()) {

                                                        DataSnapshot lg_si = I.next();

                                                        if (Firebase_DB_management.userInfo.getUserUID().contains(lg_si.child("recipientUID").getValue().toString()) ||
                                                                lg_si.child("recipientUID").getValue().toString().equals(FirebaseAuth.getInstance().getUid())) {

                                                            if (lg.hasChild("locks")) {

                                                                String[] locks_arr = new String[(int) lg.child("locks").getChildrenCount()]; //collecting the group's lock keys
                                                                Iterator<DataSnapshot> J = lg.child("locks").getChildren().iterator();

                                                                int k = 0;

                                                                while (J.hasNext()) {
                                                                    locks_arr[k] = J.next().getKey();
                                                                    k++;
                                                                }

                                                                //add lg attributes
                                                                lg_name.add(lg.child("name").getValue().toString());
                                                                lg_owner_uid.add(owner_uid);
                                                                lg_owner_locks.add(locks_arr);
                                                                lg_recipient_type.add(lg_si.child("recipientType").getValue().toString());
                                                                lg_recipient_name.add(lg_si.child("recipientName").getValue().toString());
                                                                lg_start_time.add((long) Float.parseFloat(lg_si.child("shareStartTime").getValue().toString()));
                                                                lg_end_time.add((long) Float.parseFloat(lg_si.child("shareEndTime").getValue().toString()));
                                                                lg_share_mode.add(lg_si.child("sharingMode").getValue().toString());
                                                                lg_allow_access.add(Boolean.parseBoolean(lg_si.child("allowAccess").getValue().toString()));
                                                                lg_allow_offline.add(Boolean.parseBoolean(lg_si.child("isOfflineLock").getValue().toString()));
                                                                if (lg_si.hasChild("isOfflineAccessRetracted")) {
                                                                    lg_offline_retract_access.add(Boolean.parseBoolean(String.valueOf(lg_si.child("isOfflineAccessRetracted").getValue())));
                                                                } else {
                                                                    lg_offline_retract_access.add(false);
                                                                }
                                                                lg_permission_type.add(Integer.parseInt(lg_si.child("sharePermissionType").getValue().toString()));
                                                                lg_path.add(lg_si.getRef().toString());
                                                            }

                                                        }

                                                    }
                                                }
                                            }
                                        }

                                        //dumping lg_owner_locks
                                        ArrayList<String> owner_lock_list = new ArrayList<>();
                                        for (int a = 0; a < lg_owner_locks.size(); a++) {
                                            owner_lock_list.add(Arrays.toString((Object[]) lg_owner_locks.get(a)));
                                        }

                                        //fetching each owner's locks, processed once all have arrived
                                        final DataSnapshot[] owner_locks_snapshot = new DataSnapshot[lg_owner_uid.size()];

                                        final int fetch_locks_count = lg_owner_uid.size();
                                        final int[] fetch_locks_index = {0};

                                        for (int b = 0; b < lg_owner_uid.size(); b++) {

                                            final int finalB = b; // variable to store b temporarily

                                            FirebaseDatabase.getInstance()
                                                    .getReference("userLocks")
                                                    .child(lg_owner_uid.get(b))
                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                                                            owner_locks_snapshot[finalB] = snapshot;
                                                            fetch_locks_index[0]++;

                                                            if (fetch_locks_count == fetch_locks_index[0]) {

                                                                MainActivity.this.fetchLockBatteryAndLastSync();

                                                                for (int c = 0; c < owner_locks_snapshot.length; c++) {

                                                                    if (!lg_allow_offline.get(c) || !lg_offline_retract_access.get(c)) {

                                                                        for (DataSnapshot mDatasnapshot : owner_locks_snapshot[c].getChildren()) {

                                                                            String lock_firebase_uid = mDatasnapshot.getKey();

                                                                            if (Arrays.asList((String[]) lg_owner_locks.get(c)).contains(lock_firebase_uid)) {

                                                                                DatabaseReference ref = mDatasnapshot.getRef();
                                                                                DatabaseReference mNameReference = ref.child("Name");

                                                                                final String modifiedLockUid = ref.getKey() + c; //lock key suffixed with the group index

                                                                                HashMap<String, Object> map = (HashMap<String, Object>) mDatasnapshot.getValue();

                                                                                lock_name_temp = map.containsKey("Name") ? map.get("Name").toString() : "";

                                                                                String Type = "";
                                                                                String Password = "";
                                                                                String ip45SerialNumber = "";
                                                                                String isOfflineLock = "";
                                                                                String sharedBy = "";
                                                                                String ownedBy = "";
                                                                                String shareAccessToken = "";
                                                                                int shareCount = 0;
                                                                                String recurringDays = "";
                                                                                int startTime = -1;
                                                                                int endTime = -1;
                                                                                int offset = 0;

                                                                                if (Type != null) {
                                                                                    Type = map.containsKey("Type") ? map.get("Type").toString() : "";
                                                                                }
                                                                                if (Password != null) {
                                                                                    Password = map.containsKey("Password") ? map.get("Password").toString() : "";
                                                                                }
                                                                                if (ip45SerialNumber != null) {
                                                                                    ip45SerialNumber = map.containsKey("ip45SerialNumber") ? map.get("ip45SerialNumber").toString() : "";
                                                                                }
                                                                                if (isOfflineLock != null) {
                                                                                    isOfflineLock = map.containsKey("isOfflineLock") ? map.get("isOfflineLock").toString() : "";
                                                                                }
                                                                                if (sharedBy != null) {
                                                                                    sharedBy = map.containsKey("sharedBy") ? map.get("sharedBy").toString() : "";
                                                                                }
                                                                                if (ownedBy != null) {
                                                                                    ownedBy = map.containsKey("ownedBy") ? map.get("ownedBy").toString() : "";
                                                                                }
                                                                                if (shareAccessToken != null) {
                                                                                    shareAccessToken = map.containsKey("shareAccessToken") ? map.get("shareAccessToken").toString() : "";
                                                                                }
                                                                                String shareMode = (map.containsKey("sharingMode") ? map.get("sharingMode").toString() : "") + "-LOCKGROUP";

                                                                                shareCount = map.containsKey("shareCount") ? Integer.valueOf(map.get("shareCount").toString()) : 0;

                                                                                int permissionType = map.containsKey("sharePermissionType") ? Integer.valueOf(map.get("sharePermissionType").toString()) : 0;

                                                                                String lockLogId = map.containsKey("id") ? map.get("id").toString() : "";

                                                                                String shareAccessTokenByAdmin1 = map.containsKey("shareAccessTokenByAdmin") ? map.get("shareAccessTokenByAdmin").toString() : "";

                                                                                if (map.containsKey("recurringDays")) {
                                                                                    ArrayList<Integer> _recurringDays = (ArrayList<Integer>) mDatasnapshot.child("recurringDays").getValue();
                                                                                    recurringDays = MainActivity.this.daysToString(_recurringDays);
                                                                                }

                                                                                startTime = mDatasnapshot.child("selectedRecurringTime").child("startTime").getValue()!=null ? Integer.valueOf(mDatasnapshot.child("selectedRecurringTime").child("startTime").getValue().toString()) : -1;
                                                                                endTime = mDatasnapshot.child("selectedRecurringTime").child("endTime").getValue()!=null ? Integer.valueOf(mDatasnapshot.child("selectedRecurringTime").child("endTime").getValue().toString()) : -1;
                                                                                offset = mDatasnapshot.child("selectedRecurringTime").child("offset").getValue()!=null ? Integer.valueOf(mDatasnapshot.child("selectedRecurringTime").child("offset").getValue().toString()) : 0;

                                                                                double shareStartTime = map.containsKey("shareStartTime") ? Double.valueOf(map.get("shareStartTime").toString()) : 0;
                                                                                double shareEndTime = map.containsKey("shareEndTime") ? Double.valueOf(map.get("shareEndTime").toString()) : 0;

                                                                                //raise share start/end times that are below the lock group's times
                                                                                shareStartTime = shareStartTime < lg_start_time.get(c) ? lg_start_time.get(c) : shareStartTime;
                                                                                shareEndTime = (shareEndTime < lg_end_time.get(c)) ? lg_end_time.get(c) : shareEndTime;

                                                                                final String startDateTime = String.valueOf((long) shareStartTime);
                                                                                final String endDateTime = String.valueOf((long) shareEndTime);

                                                                                String model = "0";
                                                                                if (Type.equals("4")) {
                                                                                    model = "GT2100";
                                                                                } else if (Type.equals("3")) {
                                                                                    model = "GT2002";
                                                                                } else if (Type.equals("2")) {
                                                                                    model = "GT1000";
                                                                                } else if (Type.equals("1")) {
                                                                                    model = "GT3100";
                                                                                } else if (Type.equals("7")) {
                                                                                    model = "GT5300";
                                                                                } else if (Type.equals("8")) {
                                                                                    model = "GT5107";
                                                                                } else if (Type.equals("9")) {
                                                                                    model = "GT5109";
                                                                                } else if (Type.equals("10")) {
                                                                                    model = "GT2500";
                                                                                } else if (Type.equals("11")) {
                                                                                    model = "GT2550";
                                                                                } else if (Type.equals("12")) {
                                                                                    model = "GT6200";
                                                                                } else if (Type.equals("13")) {
                                                                                    model = "GT5207";
                                                                                } else {
                                                                                    model = "GT1000";
                                                                                }
                                                                                //decrypting password
                                                                                String password = MainActivity.this.decryptPassword(Password);


                                                                                permissionType = (ownedBy.equals(MainActivity.user_uid) && !sharedBy.contains("@")) ? 2 : permissionType;

                                                                                String lockNameTemp = lock_name_temp;

                                                                                if (sharedBy.contains("@")) {
                                                                                    mNameReference.setValue(lockNameTemp);
                                                                                    lock_name_temp = lockNameTemp;
                                                                                } else if (!sharedBy.contains("@")) {

                                                                                    MyDashboardLocks mAdminLock = new MyDashboardLocks(lock_name_temp, modifiedLockUid, permissionType, sharedBy, ip45SerialNumber, model);
                                                                                    list_AdminLock.add(mAdminLock);
                                                                                }

                                                                                String lockPath = lg_path.get(c).substring(63, lg_path.get(c).length());

                                                                                permissionType = lg_permission_type.get(c) < permissionType ? lg_permission_type.get(c) : permissionType; //use the more constrained permissionType

                                                                                String lg_name_value = lg_name.get(c);

                                                                                //adding lockGroup lock entry to db_lock
                                                                                DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_insert(), mDatabaseVariable.lockdb_insert_value(MainActivity.lock_name_temp, password, model, "0", "", ip45SerialNumber, "0", endDateTime, startDateTime, endDateTime, lockPath, lockLogId, ownedBy, shareAccessToken, "", String.valueOf(lg_allow_offline.get(c)), shareMode, Integer.toString(permissionType), modifiedLockUid, shareAccessTokenByAdmin1, lg_name_value, "", recurringDays, String.valueOf(startTime), String.valueOf(endTime), String.valueOf(offset), "", lg_recipient_type.get(c), lg_recipient_name.get(c), "",""));

                                                                                MainActivity.this.mDatabaseVariable.lockdb_insert_value(MainActivity.lock_name_temp, password, model, "0", "", ip45SerialNumber, "0", "0", startDateTime, endDateTime, lockPath, lockLogId, ownedBy, shareAccessToken, "", String.valueOf(false), shareMode, Integer.toString(permissionType), modifiedLockUid, shareAccessTokenByAdmin1, lg_name.get(c), "", recurringDays, String.valueOf(startTime), String.valueOf(endTime), String.valueOf(offset), "", "", "", "","");

                                                                                MyDashboardLocks mDashboardLock = new MyDashboardLocks(lock_name_temp, modifiedLockUid, permissionType, lockPath, ip45SerialNumber, model);
                                                                                mUserAccountInfo.addMyDashboardLockList(mDashboardLock);
                                                                                firebaseLockList.add(lock_name_temp);
                                                                                current_lock_number++;

                                                                            }
                                                                        }
                                                                    }

                                                                }

                                                                listDashboardLock = mUserAccountInfo.getMyDashboardLockList();

                                                                MainActivity.this.show_dashboard_list();

                                                                customProgressBar.closeDialog(20);
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                        }
                                                    });
                                        }
                                    } else {
                                        MainActivity.this.fetchLockBatteryAndLastSync();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                customProgressBar.closeDialog(0);
                Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Getting the battery level and last sync time of the user's locks
    private void fetchLockBatteryAndLastSync(){
        listLockBattery.clear();
        listLockBatteryDisplay.clear();
        listLockLastSync.clear();
        if (Helper_Network.haveNetworkConnection(MainActivity.this)) {
                FirebaseDatabase.getInstance().getReference("lockHardwareStatus").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        List<MyDashboardLocks> mLockList = mUserAccountInfo.getMyDashboardLockList();
                        String lock_serial;
                        for (int ii=0;ii<mLockList.size();ii++){
                            lock_serial = mLockList.get(ii).getLockSerial();

                            // A lock with no status node gets -1 in all three lists, so the list
                            // indexes stay those of the lock list.
                            if (snapshot.hasChild(lock_serial)){
                                // -1 marks a lock whose status node has no batteryLevel.
                                listLockBattery.add(snapshot.child(lock_serial).child("batteryLevel").getValue()!=null?Integer.parseInt(snapshot.child(lock_serial).child("batteryLevel").getValue().toString()):-1);
                                listLockBatteryDisplay.add(snapshot.child(lock_serial).child("batteryLevel").getValue()!=null?Integer.parseInt(snapshot.child(lock_serial).child("batteryLevel").getValue().toString()):-1);

                                if (snapshot.child(lock_serial).child("lastUpdated").getValue()!=null){
                                    // A value containing a decimal point is scaled by 1000 and
                                    // floored, for example "12.3456" becomes 12345.6 and then
                                    // 12345. Integer strings are stored unscaled.
                                    if (snapshot.child(lock_serial).child("lastUpdated").getValue().toString().contains(".")){
                                        double mDoubleLastUpdate = Double.parseDouble(snapshot.child(lock_serial).child("lastUpdated").getValue().toString())*1000;
                                        mDoubleLastUpdate = Math.floor(mDoubleLastUpdate);
                                        listLockLastSync.add(((long) mDoubleLastUpdate));
                                    }
                                    else {
                                        listLockLastSync.add(Long.parseLong(snapshot.child(lock_serial).child("lastUpdated").getValue().toString()));
                                    }
                                }
                                else {
                                    // -1 marks a lock with no lastUpdated value.
                                    listLockLastSync.add((long) -1);
                                }
                            } else {
                                listLockBattery.add(-1);
                                listLockBatteryDisplay.add(-1);
                                listLockLastSync.add((long) -1);
                            }
                        }

                        // Add-ons are fetched only after the status lists are filled, so
                        // show_dashboard_list in that callback sees them.
                        fetchUserAddOns();

                        closeDialogAfterFetchingLocks();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        customProgressBar.closeDialog(0);
                        Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        else{
            show_dashboard_list();
            closeDialogAfterFetchingLocks();
        }
    }


    /**
     * Loads the user's add-on names and types, then shows the dashboard. It reads under the
     * signed-in user's uid, so a user must be signed in.
     */
    private void fetchUserAddOns(){
        if (Helper_Network.haveNetworkConnection(MainActivity.this)){
            FirebaseDatabase.getInstance().getReference("userAddons").child(FirebaseAuth.getInstance().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The lists are cleared only once data arrives, so they are replaced in one
                    // step rather than emptied early.
                    list_addon_name.clear();
                    list_addon_type.clear();
                    if (snapshot.exists()){
                        for (DataSnapshot ds:snapshot.getChildren()){
                            // list_addon_name and list_addon_type are parallel, with one index per
                            // add-on child.
                            list_addon_name.add(ds.getKey());
                            list_addon_type.add(ds.child("type").getValue().toString());
                        }
                    }
                    lv_add_ons.setAdapter(new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1, list_addon_name));
                    show_dashboard_list();

                    closeDialogAfterFetchingLocks();
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }
        else {
            show_dashboard_list();
            closeDialogAfterFetchingLocks();
        }
    }

    //options for retractable sharing
    //verify if user has the permission to access locks.
    public void retractable_sharing_dashboard() {
        try {
            if (Helper_Network.haveNetworkConnection(context)) {
                customProgressBar.ShowProgressBar(context, "permission");
                pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog.setTitleText(getString(R.string.processing));
                pDialog.setCancelable(true);
                // Resets the count and found flag before any async read, because both are fields
                // that callbacks update later.
                RetractAccessChildCount = 0;
                tokenFound = false;
                database = FirebaseDatabase.getInstance();
                database.getReference("registeredUsersOnPlatform").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        //check all users until found a match to sharedByEmail
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            //compare the retrieved email (encrypted based)
                            //compare with the one retrieved from lock
                            if (ds.getValue().toString().equals(Helper_Firebase.DecodeString(selected_share_lock_sharedByEmail))) {
                                final String ownerID = ds.getKey().toString();
                                final DatabaseReference registryReference = database.getReference("retractableSharingRegistry").child(ds.getKey());

                                registryReference.orderByChild("shareAccessToken").equalTo(selected_shareAccessToken);

                                registryReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        for (DataSnapshot support : dataSnapshot.getChildren()) {
                                            RetractAccessTotalChild = dataSnapshot.getChildrenCount();

                                            support.getRef().child("shareAccessToken").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    // Every registry entry's token is read separately.
                                                    // Only a match triggers the extra allowAccess read.
                                                    if (dataSnapshot.getValue().toString().equals(selected_shareAccessToken)) {
                                                        tokenFound = true;
                                                        dataSnapshot.getRef().getParent().child("allowAccess").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                allowAccess_firebase = dataSnapshot.getValue().toString();
                                                                // Boolean.valueOf gives true only for "true" in any
                                                                // letter case. Any other text means no access.
                                                                allowAccess_firebase_boolean = Boolean.valueOf(allowAccess_firebase);
                                                                if (allowAccess_firebase_boolean) {
                                                                    allow_lock_access = true;
                                                                    customProgressBar.closeDialog(10);
                                                                    lock_access();
                                                                } else if (allowAccess_firebase_boolean == false) {
                                                                    allow_lock_access = false;//when it is false, this is not allowed to access lock
                                                                    customProgressBar.closeDialog(10);
                                                                    lock_access();
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                                customProgressBar.closeDialog(0);
                                                                Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                    // Counted for every entry, whether it matches or
                                                    // not. When the last one returns and nothing
                                                    // matched, access is denied here. When something
                                                    // matched, the allowAccess read decides instead.
                                                    RetractAccessChildCount++;
                                                    if (RetractAccessTotalChild == RetractAccessChildCount) {
                                                        if (!tokenFound) {
                                                            {
                                                                allow_lock_access = false;
                                                                customProgressBar.closeDialog(10);
                                                                lock_access();
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                    customProgressBar.closeDialog(0);
                                                    Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        customProgressBar.closeDialog(0);
                                        Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        customProgressBar.closeDialog(0);
                        Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                //user pressed the menu in offline mode
                clickFlag = 0;
                current_icon = 0;
                SweetAlertDialog sDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                sDialog.setTitleText(getString(R.string.pls_note));
                sDialog.setContentText("Sorry you need to be in online to access this lock");
                sDialog.show();

                Toasty.normal(getApplicationContext(), getString(R.string.you_are_not_connected_access_lock), getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp)).show();
            }
        } catch (Exception e){}
    }

    /**
     * Second layer for locks passed on by an admin. It finds users whose stored value equals the
     * sharer email. If that user is the lock owner, checking finishes at once. Otherwise that
     * user's own registry entry for the token must allow access, and in MULTI mode every admin
     * must approve. Relies on the database field already being set by
     * checkPermissionForSharedLock.
     */
    private void twoLayerCheckingForSharedLock(){
        //compare the token and check allowAccess
        totalApprovedMembers = 0;
        approvalCounter = 0;
        multiApprovalArrayList = new ArrayList<MultiApproval>();

        if (Helper_Network.haveNetworkConnection(MainActivity.this)){
            String sharedEmail = selected_share_lock_sharedByEmail;
            // Unlike retractable_sharing_dashboard, the sharer email is matched here without
            // decoding.
            database.getReference().child("registeredUsersOnPlatform").orderByValue().equalTo(sharedEmail).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()){
                        for (DataSnapshot ds:dataSnapshot.getChildren()){
                            // The owner needs no registry check, so checking finishes with the
                            // access value the caller already set.
                            if (ds.getKey().equals(selected_lock_ownedBy_uid)){
                                finishChecking();
                                continue;
                            }

                            Query query = database.getReference("retractableSharingRegistry").child(ds.getKey()).orderByChild("shareAccessToken").equalTo(selected_shareAccessToken);
                            query.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()){
                                        for (DataSnapshot snapshot:dataSnapshot.getChildren()){

                                            HashMap<String, Object> mapContent = (HashMap<String, Object>) snapshot.getValue();
                                            boolean foundAllowAccess;
                                            // A missing allowAccess key counts as denied.
                                            if (mapContent.containsKey("allowAccess")){
                                                foundAllowAccess = Boolean.valueOf(mapContent.get("allowAccess").toString());
                                            }
                                            else{
                                                foundAllowAccess = false;
                                            }
                                            allow_lock_access = foundAllowAccess;//false by default
                                            // Outside MULTI mode, an allowed entry is enough.
                                            // MULTI entries that are denied, or have no
                                            // multiSharingAdmins, end in finishChecking below.
                                            if (!(selected_lock_sharedByMode.contains("MULTI")) && foundAllowAccess){
                                                finishChecking();
                                            }
                                            else if (allow_lock_access && selected_lock_sharedByMode.contains("MULTI") && mapContent.containsKey("multiSharingAdmins")){
                                                //check if muti_sharing required more than one approval
                                                query.getRef().child(snapshot.getKey()).child("multiSharingAdmins").addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        // Every admin under multiSharingAdmins must have
                                                        // hasAllowed true. For example, 3 admins with 2
                                                        // approvals means access is denied. An empty admins
                                                        // node gives 0 needed and 0 approved, so it counts
                                                        // as fully approved.
                                                        totalNeededApproval = dataSnapshot.getChildrenCount();
                                                        for (DataSnapshot data:dataSnapshot.getChildren()){
                                                            HashMap<String, Object> value = (HashMap<String, Object>) data.getValue();
                                                            String emailOfAdminChecking = value.get("adminEmail").toString();
                                                            // parseBoolean treats only "true" in any letter case
                                                            // as approval.
                                                            Boolean foundHasAllowed = Boolean.parseBoolean(value.get("hasAllowed").toString());

                                                            MultiApproval multiApproval = data.getValue(MultiApproval.class);
                                                            multiApprovalArrayList.add(multiApproval);
                                                            if (foundHasAllowed == true){
                                                                totalApprovedMembers++;
                                                            }

                                                            approvalCounter++;
                                                        }
                                                        if (approvalCounter == totalNeededApproval){
                                                            if (totalNeededApproval == totalApprovedMembers){
                                                                allow_lock_access = true;
                                                                customProgressBar.closeDialog(10);
                                                                lock_access();
                                                            }
                                                            else {
                                                                allow_lock_access = false;
                                                                customProgressBar.closeDialog(10);
                                                                lock_access();
                                                            }
                                                            for (int i=0;i<multiApprovalArrayList.size();i++){
                                                                MultiApproval multiApproval = multiApprovalArrayList.get(i);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {
                                                        customProgressBar.closeDialog(0);
                                                        Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                            else{
                                                finishChecking();
                                            }
                                        }
                                    }
                                    else {
                                        // No registry entry carries the token for this sharer, so
                                        // access is denied.
                                        allow_lock_access = false;
                                        finishChecking();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    customProgressBar.closeDialog(0);
                                    Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                    else {
                        // No registered user has the sharer email, so access is denied.
                        allow_lock_access = false;
                        finishChecking();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    customProgressBar.closeDialog(0);
                    Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else {
            SweetAlertDialog sDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
            sDialog.setTitleText(getString(R.string.pls_note));
            sDialog.setContentText(getString(R.string.you_are_not_connected_access_lock));
            sDialog.show();
        }
    }

    /**
     * Entry point for opening a shared lock. The steps run in order: confirm the owner is
     * registered, then confirm the owner's userLocks still holds this lock, then find the registry
     * entry for the token, and finally apply allowAccess, the admin second layer and MULTI
     * approval. Each step starts only from the previous callback.
     */
    public void checkPermissionForSharedLock(){
        if (Helper_Network.haveNetworkConnection(MainActivity.this)){
            customProgressBar.ShowProgressBar(context, "permission");
            //check the "userLocks" first whether the lock has been added or not.
            totalApprovedMembers = 0;
            approvalCounter = 0;
            multiApprovalArrayList = new ArrayList<MultiApproval>();

            database = FirebaseDatabase.getInstance();
            DatabaseReference databaseReference = database.getReference("retractableSharingRegistry").child(selected_lock_ownedBy_uid);


            final Query query;
            // With no admin token the user's own share token is looked up, otherwise the admin's.
            // selected_shareAccessTokenByAdmin must not be null, since equals is called on it.
            if (selected_shareAccessTokenByAdmin.equals("")){
                query = databaseReference.orderByChild("shareAccessToken").equalTo(selected_shareAccessToken);
            }
            else{
                query = databaseReference.orderByChild("shareAccessToken").equalTo(selected_shareAccessTokenByAdmin);
            }

            // Checks that the owner uid exists as a key under registeredUsersOnPlatform.
            Query checkFirebaseDB = database.getReference("registeredUsersOnPlatform").orderByKey().equalTo(selected_lock_ownedBy_uid);
            checkFirebaseDB.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()){
                        database.getReference("userLocks").child(selected_lock_ownedBy_uid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                boolean isFound = false;
                                if (dataSnapshot.exists()){
                                    for (DataSnapshot data:dataSnapshot.getChildren()){
                                        // A lock counts as still added only if both its serial
                                        // matches the lock selected over BLE and its ownedBy
                                        // matches the owner uid.
                                        if (data.child("ip45SerialNumber").getValue().toString().equals(BLEService.selectedLockIP45Serial) && data.child("ownedBy").getValue().toString().equals(selected_lock_ownedBy_uid)){
                                            isFound = true;
                                        }
                                    }
                                }
                                if (isFound){
                                    //check if the current user is allowed to access lock or not.
                                    query.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                                    HashMap<String, Object> mapContent = (HashMap<String, Object>) ds.getValue();
                                                    boolean foundAllowAccess;
                                                    if (mapContent.containsKey("allowAccess")){
                                                        foundAllowAccess = Boolean.valueOf(mapContent.get("allowAccess").toString());
                                                    }
                                                    else{
                                                        foundAllowAccess = false;
                                                    }
                                                    allow_lock_access = foundAllowAccess;//false by default
                                                    // An allowed entry reached through an admin token is
                                                    // checked again against the admin's own access.
                                                    if (allow_lock_access == true && !selected_shareAccessTokenByAdmin.equals("")){
                                                        //check the true owner of the lock
                                                        twoLayerCheckingForSharedLock();
                                                    }
                                                    else if (allow_lock_access == false) {
                                                        // For an offline lock that was shared, a denial is
                                                        // also written back to the registry entry as
                                                        // isOfflineAccessRetracted.
                                                        if (selected_isOfflineLock && selected_lock_is_shared) {
                                                            //mark the offline access as retracted
                                                            ds.getRef().child("isOfflineAccessRetracted").setValue(true);
                                                        }
                                                        finishChecking();
                                                    } else if (allow_lock_access == true && selected_lock_sharedByMode.contains("MULTI")) {
                                                        if (mapContent.containsKey("multiSharingAdmins")){
                                                            //check if muti_sharing required more than one approval
                                                            query.getRef().child(ds.getKey()).child("multiSharingAdmins").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                    totalNeededApproval = dataSnapshot.getChildrenCount();
                                                                    for (DataSnapshot ds: dataSnapshot.getChildren()){
                                                                        HashMap<String, Object> value = (HashMap<String, Object>) ds.getValue();
                                                                        String emailOfAdminChecking = value.get("adminEmail").toString();
                                                                        Boolean foundHasAllowed = Boolean.parseBoolean(value.get("hasAllowed").toString());

                                                                        MultiApproval multiApproval = ds.getValue(MultiApproval.class);
                                                                        multiApprovalArrayList.add(multiApproval);
                                                                        if (foundHasAllowed == true){
                                                                            totalApprovedMembers++;
                                                                        }

                                                                        approvalCounter++;
                                                                    }

                                                                    if (approvalCounter == totalNeededApproval){
                                                                        if (totalNeededApproval == totalApprovedMembers){
                                                                            allow_lock_access = true;
                                                                            customProgressBar.closeDialog(10);
                                                                            lock_access();
                                                                        }
                                                                        else {
                                                                            allow_lock_access = false;
                                                                            customProgressBar.closeDialog(10);
                                                                            lock_access();
                                                                        }
                                                                        for (int i=0;i<multiApprovalArrayList.size();i++){
                                                                            MultiApproval multiApproval = multiApprovalArrayList.get(i);
                                                                        }
                                                                    }

                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {
                                                                    customProgressBar.closeDialog(0);
                                                                    Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }
                                                    } else {
                                                        finishChecking();
                                                    }
                                                }
                                            } else {
                                                allow_lock_access = false;
                                                customProgressBar.closeDialog(10);
                                                lock_access();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            customProgressBar.closeDialog(0);
                                            Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                else {
                                    // The lock is no longer in the owner's userLocks, so access is
                                    // denied.
                                    allow_lock_access = false;
                                    customProgressBar.closeDialog(10);
                                    lock_access();
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                customProgressBar.closeDialog(0);
                                Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    customProgressBar.closeDialog(0);
                    Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else {
            SweetAlertDialog sDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
            sDialog.setTitleText(getString(R.string.pls_note));
            sDialog.setContentText(getString(R.string.you_are_not_connected_access_lock));
            sDialog.show();
        }
    }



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
                                                    customProgressBar.closeDialog(0);
                                                    Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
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
                    customProgressBar.closeDialog(0);
                    Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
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
                    // first. onResume turns tag dispatch on only while no Bluetooth lock is
                    // selected, so it is turned on here for the NFC lock just chosen.
                    mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_MUTABLE);
                    enableForegroundMode();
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

    private void testingTimer(){
        // a Timer whose tasks repeat with a fixed delay of 1 second
        Timer timer = new Timer();
        boolean isDaemon = false;
        timer = new Timer(isDaemon);

        for(int i = 0; i < 10; i++) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                }
            }, 0, 1000);
        }
        // stopping the timer
        timer.cancel();
    }







    /**
     * Starts the GPS-time poll after 100 ms and shows a progress dialog. A new dialog is built
     * only when none exists or the old one is no longer showing, so repeated calls never stack
     * dialogs.
     */
    public void waitForGpsTime(){
        HandlerGpsTime.postDelayed(runnableGpsTime,100);
        isLocationNullDialogShown = false;
        if(waitForGpsTimeDialog == null){
            waitForGpsTimeDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            waitForGpsTimeDialog.setTitleText(getString(R.string.initializing));
            waitForGpsTimeDialog.setCanceledOnTouchOutside(false);
            waitForGpsTimeDialog.setCancelButton(R.string.cancel, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    waitForGpsTimeDialog.cancel();
                    // Cancelling also removes the pending poll, so it stops until waitForGpsTime
                    // is called again.
                    HandlerGpsTime.removeCallbacks(runnableGpsTime);
                }
            });
            waitForGpsTimeDialog.showCancelButton(true);
            waitForGpsTimeDialog.show();
        }else if(!waitForGpsTimeDialog.isShowing()){
            waitForGpsTimeDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            waitForGpsTimeDialog.setTitleText(getString(R.string.initializing));
            waitForGpsTimeDialog.setCanceledOnTouchOutside(false);
            waitForGpsTimeDialog.setCancelButton(R.string.cancel, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    waitForGpsTimeDialog.cancel();
                    HandlerGpsTime.removeCallbacks(runnableGpsTime);
                }
            });
            waitForGpsTimeDialog.showCancelButton(true);
            waitForGpsTimeDialog.show();
        }
    }



    /**
     * Decides whether a recurring share may open the lock now. It needs selected_recurringDays and
     * selected_lock_sharedByMode to be non-null. Only "NORMAL-RECURR" and "NORMAL-RECURR-TIMED"
     * are restricted; any other mode returns true.
     */
    public boolean checkRecurringAccess(){
        boolean isValidRecurringDay = false;
        boolean isValidTimeRange = false;
        String[] recurring_days = new String[0];
        List<String> recurring_days_done = new ArrayList<String>();
        // we get the list of recurring days
        if(selected_recurringDays.length() > 0) {
            recurring_days = selected_recurringDays.split(",");
        }
        if(recurring_days.length > 0){
            for(int s = 0; s < recurring_days.length; s++){
                String s_day = recurring_days[s];
                // Codes "0" to "6" stand for Sunday to Saturday. Any other code, including one
                // with spaces around it, is skipped without notice.
                switch (s_day){
                    case "0":
                        recurring_days_done.add("Sun");
                        break;
                    case "1":
                        recurring_days_done.add("Mon");
                        break;
                    case "2":
                        recurring_days_done.add("Tue");
                        break;
                    case "3":
                        recurring_days_done.add("Wed");
                        break;
                    case "4":
                        recurring_days_done.add("Thu");
                        break;
                    case "5":
                        recurring_days_done.add("Fri");
                        break;
                    case "6":
                        recurring_days_done.add("Sat");
                        break;

                }
            }
        }
        // get the current day of the week
        String current_day = "";
        // The lock's offset is in seconds and becomes milliseconds here; the GPS time is in
        // seconds too. For example, an offset of 19800 gives 19800000 ms and the zone "GMT+05:30",
        // so the weekday is the lock's local weekday, not the phone's.
        Calendar cc = Calendar.getInstance(TimeZone.getTimeZone(MainActivity.createGmtOffsetString(true, true, selected_recurringOffset*1000)));
        cc.setTimeInMillis(currentTimeStampGPS*1000);
        // Calendar numbers Sunday as 1, one more than the stored day codes. Both are mapped to the
        // same short names so they can be compared.
        int currentDay = cc.get(Calendar.DAY_OF_WEEK);
        switch(currentDay){
            case(1):
                current_day = "Sun";
                break;
            case(2):
                current_day = "Mon";
                break;
            case(3):
                current_day = "Tue";
                break;
            case(4):
                current_day = "Wed";
                break;
            case(5):
                current_day = "Thu";
                break;
            case(6):
                current_day = "Fri";
                break;
            case(7):
                current_day = "Sat";
                break;
        }
        // if matched current day, now time to check if the current time is within the NORMAL-RECURR-TIMED time range if sharedByMode is NORMAL-RECURR-TIMED
        if(selected_lock_sharedByMode.equals("NORMAL-RECURR")){
            // we only allow opening if met the day

            if(recurring_days_done.size() > 0){
                if(recurring_days_done.contains(current_day)){
                    isValidRecurringDay = true;
                }else{
                    return false;
                }
            }else{
                return false;
            }

            return isValidRecurringDay;
        }else if(selected_lock_sharedByMode.equals("NORMAL-RECURR-TIMED")){
            // we only allow opening if met the day and time requirement
            if(recurring_days_done.size() > 0){
                if(recurring_days_done.contains(current_day)){
                    isValidRecurringDay = true;
                }else{
                    return false;
                }
            }else{
                return false;
            }

            // next, we check the timed
            if(isValidRecurringDay == true){
                Calendar start_c = Calendar.getInstance(TimeZone.getTimeZone(MainActivity.createGmtOffsetString(true, true, selected_recurringOffset*1000)));
                start_c.setTimeInMillis(currentTimeStampGPS*1000);
                // Start and end are seconds after local midnight. For example, 34200 gives hour 9
                // and minute 30. Leftover seconds are dropped and SECOND is set to 0.
                start_c.set(Calendar.HOUR_OF_DAY, (int) Math.floor(selected_recurringStart / 3600));
                start_c.set(Calendar.MINUTE, (int) Math.floor((selected_recurringStart % 3600)/60));
                start_c.set(Calendar.SECOND, 0);
                // The GPS time is a whole number of seconds times 1000, so the millisecond field
                // is already 0 and dividing by 1000 loses nothing.
                long start_unix_sec = start_c.getTimeInMillis() / 1000;

                Calendar end_c = Calendar.getInstance(TimeZone.getTimeZone(MainActivity.createGmtOffsetString(true, true, selected_recurringOffset*1000)));
                end_c.setTimeInMillis(currentTimeStampGPS*1000);
                end_c.set(Calendar.HOUR_OF_DAY, (int) Math.floor(selected_recurringEnd / 3600));
                end_c.set(Calendar.MINUTE, (int) Math.floor((selected_recurringEnd % 3600)/60));
                end_c.set(Calendar.SECOND, 0);
                long end_unix_sec = end_c.getTimeInMillis() / 1000;

                // Both bounds are strict, so opening exactly at the start or end second is
                // refused. Start and end are set on the same local day, so a window only passes
                // when end is later than start; one that crosses midnight never does.
                if(currentTimeStampGPS > start_unix_sec &&
                    currentTimeStampGPS < end_unix_sec){
                    isValidTimeRange = true;
                }else{
                    isValidTimeRange = false;
                    return false;
                }
            }

            return isValidTimeRange;
        }else{
            // other sharing modes have no recurring restriction
            return true;
        }
    }

    /**
     * Builds a zone ID that TimeZone.getTimeZone accepts. For example, -12600000 ms is -210
     * minutes, which gives "GMT-03:30". Sub-minute parts are cut off toward zero.
     */
    public static String createGmtOffsetString(boolean includeGmt,
                                               boolean includeMinuteSeparator, int offsetMillis) {

        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // Nine characters is the longest output, "GMT+hh:mm".
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }
    /**
     * Left-pads the value with zeros to count digits. A value longer than count is appended whole
     * and is never cut.
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    private void updateUserToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // If fetching the token fails, nothing is written and nothing is retried.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // save the token
                        HashMap<String, Object> tokenData = new HashMap<>();
                        tokenData.put("updateTime", System.currentTimeMillis() / 1000);
                        tokenData.put("isLatest", true);

                        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                            // Each device token is a key under the user's uid, with updateTime in
                            // epoch seconds.
                            FirebaseDatabase.getInstance().getReference("userMessagingToken").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(token).setValue(tokenData).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    // This read starts only after the write succeeds, so the new
                                    // token is already stored. The loops below leave it alone
                                    // while they update the other entries.
                                    FirebaseDatabase.getInstance().getReference("userMessagingToken").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            if (snapshot.exists()) {
                                                for (DataSnapshot dd : snapshot.getChildren()) {
                                                    String uid = dd.getKey();
                                                    if (!uid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                                        // A device token must belong to one account only, so
                                                        // it is removed from every other uid that still
                                                        // lists it.
                                                        if (dd.hasChild(token)) {
                                                            // this token registered from other account meaning this is not latest account anymore
                                                            dd.getRef().child(token).removeValue();
                                                        }
                                                    }
                                                }
                                                // for own person, if found other token not equal to new one, then we set isLatest to false
                                                for (DataSnapshot myDD : snapshot.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).getChildren()) {
                                                    // Older tokens of the same user are kept but marked
                                                    // not latest.
                                                    if (!myDD.getKey().equals(token)) {
                                                        // we got other token
                                                        FirebaseDatabase.getInstance().getReference("userMessagingToken")
                                                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                                .child(myDD.getKey())
                                                                .child("isLatest")
                                                                .setValue(false);
                                                    }
                                                }
                                            }
                                        }

                                        // Read errors are ignored, so the token entries stay as
                                        // they were.
                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });
                                }
                            });


                            // check to remove token not equal to new token
                            FirebaseDatabase.getInstance().getReference("userMessagingTokenv2").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (snapshot.exists()) {
                                        for (DataSnapshot token_dd : snapshot.getChildren()) {
                                            String token_dd_key = token_dd.getKey();
                                            if (!token_dd_key.equals(token)) {
                                                // not equal then we delete from here
                                                FirebaseDatabase.getInstance().getReference("userMessagingTokenv2").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(token_dd_key).removeValue();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });


                        }

                    }
                });
    }


    private void startNearbyScan(){

        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // These flags are set before scanning starts, so the service is already in nearby mode
            // when the first result arrives.
            mService.nearby_scan_mode = true;
            mService.allow_connection_to_lock = false;
            mService.startscanning();
            // the repeated check
            handler_nearby_scan.postDelayed(runnable_nearby_scan, 100);
        }
    }
    private void stopNearbyScan(){
        // The mode flag is cleared even when Bluetooth is off. The scan and the pending checks are
        // stopped only while the adapter is on.
        mService.nearby_scan_mode = false;

        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            mService.stopScan();
            handler_nearby_scan.removeCallbacks(runnable_nearby_scan);
            // This clears every pending callback and message on this handler, not only the nearby
            // check.
            handler_nearby_scan.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Moves locks found by the nearby scan to the top and keeps their relative order within each
     * group. For example, display [A,B,C] with nearby [C,A] becomes [A,C,B] with ripple
     * [true,true,false]. The battery list must be index-aligned with the display list, because
     * both are reordered by the same index.
     */
    private void sortNearbyLocksToTop(){
        serial_list_display.clear();
        for(int s = 0; s < listDashboardLockDisplay.size(); s++){
            serial_list_display.add(listDashboardLockDisplay.get(s).getLockSerial());
        }

        List<MyDashboardLocks> listDashboardLockDisplay_copy = new ArrayList<>();
        List<Integer> listLockBattery_copy = new ArrayList<>();
        List<String> serial_list_display_copy = new ArrayList<>();
        List<String> serial_list_display_copy_existing = new ArrayList<>();
        // The ripple list is rebuilt to match the new display order one to one.
        list_nearby_scan_show_ripple.clear();



        for(int s = 0; s < listDashboardLockDisplay.size(); s++){
            serial_list_display_copy_existing.add(listDashboardLockDisplay.get(s).getLockSerial());
        }



        for(int s = 0; s < serial_list_display_copy_existing.size(); s++){
            if(list_nearby_scan.contains(serial_list_display_copy_existing.get(s))){
                serial_list_display_copy.add(serial_list_display_copy_existing.get(s));
                listDashboardLockDisplay_copy.add(listDashboardLockDisplay.get(s));
                listLockBattery_copy.add(listLockBatteryDisplay.get(s));
                list_nearby_scan_show_ripple.add(true);
            }
        }

        for(int s = 0; s < serial_list_display_copy_existing.size(); s++){
            if(!list_nearby_scan.contains(serial_list_display_copy_existing.get(s))){
                serial_list_display_copy.add(serial_list_display_copy_existing.get(s));
                listDashboardLockDisplay_copy.add(listDashboardLockDisplay.get(s));
                listLockBattery_copy.add(listLockBatteryDisplay.get(s));
                list_nearby_scan_show_ripple.add(false);
            }
        }


        // New lists are assigned instead of editing in place, so no one reads a half-reordered
        // list.
        listDashboardLockDisplay = new ArrayList<>(listDashboardLockDisplay_copy);
        listLockBatteryDisplay = new ArrayList<>(listLockBattery_copy);

    }

    /**
     * Matching is done against lowercased fields, so the caller must lowercase the text or capital
     * letters will never match. The filter runs over the full lock list, not the current display
     * order.
     */
    private void performSearch(String text){
        List<MyDashboardLocks> filteredList = new ArrayList<>();
        if(text.isEmpty()){
            // means no search, show back everything
            isSearching = false;
            show_dashboard_list();

        }else{
            isSearching = true;
            for(MyDashboardLocks lock : listDashboardLock){
                if(
                        lock.getLockName().toLowerCase().contains(text) ||
                        lock.getLockSerial().toLowerCase().contains(text) ||
                        lock.getSharedBy().toLowerCase().contains(text)
                ){
                    filteredList.add(lock);
                }
            }


            listSearchedLock = filteredList;
            show_dashboard_list();
        }
    }

    private void checkNewNotification(){
        //NOTIFICATION CHECK
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is a one-element array so both anonymous listeners can share and change it.
        // Once either listener sets it, the other listener does not reset the icon. Nothing here
        // sets it back to false.
        Boolean[] keep = {false};

        // This listener stays attached and sees only the newest entry, so each change to the
        // latest entry refreshes the badge.
        FirebaseDatabase.getInstance().getReference("individualNotifications").child(mUserAccountInfo.getSuperAdminUID()).limitToLast(1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){
                    for(DataSnapshot dd:snapshot.getChildren()){
                        if(dd.hasChild("timeStamp")){
                            // A stored time of 0 means the list was never checked, and then the
                            // badge is not shown. A "timeStamp" child is used before "created".
                            // The value must be a plain number or parseLong throws.
                            if(sharedPref.getLong("notifications_last_checked", 0) > 0 &&
                                    sharedPref.getLong("notifications_last_checked", 0) <
                                            Long.parseLong(dd.child("timeStamp").getValue().toString())
                            ){
                                if(Locale.getDefault().getLanguage().equals("ja")){
                                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_active_ja);
                                }else{
                                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_active);
                                }
                                nav_menu.findItem(R.id.nav_notifications_activity).setIcon(R.drawable.notifications_active_badge);
                                keep[0] = true;
                            }else{
                                if(keep[0] == false){
                                    if(Locale.getDefault().getLanguage().equals("ja")){
                                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_ja);
                                    }else{
                                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon);
                                    }
                                    nav_menu.findItem(R.id.nav_notifications_activity).setIcon(R.drawable.baseline_notifications_active_24);
                                }
                            }
                        }else if(dd.hasChild("created")){
                            if(sharedPref.getLong("notifications_last_checked", 0) > 0 &&
                                    sharedPref.getLong("notifications_last_checked", 0) <
                                            Long.parseLong(dd.child("created").getValue().toString()) * 1000
                            ){
                                if(Locale.getDefault().getLanguage().equals("ja")){
                                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_active_ja);
                                }else{
                                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_active);
                                }
                                nav_menu.findItem(R.id.nav_notifications_activity).setIcon(R.drawable.notifications_active_badge);
                                keep[0] = true;
                            }else{
                                if(keep[0] == false){
                                    if(Locale.getDefault().getLanguage().equals("ja")){
                                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_ja);
                                    }else{
                                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon);
                                    }
                                    nav_menu.findItem(R.id.nav_notifications_activity).setIcon(R.drawable.baseline_notifications_active_24);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // This mirrors the notification listener for activities and uses its own last-checked
        // time, but the same menu icon and flag.
        FirebaseDatabase.getInstance().getReference("individualActivities").child(mUserAccountInfo.getSuperAdminUID()).limitToLast(1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){
                    for(DataSnapshot dd:snapshot.getChildren()){
                        if(dd.hasChild("timeStamp")){
                            if(sharedPref.getLong("activities_last_checked", 0) > 0 &&
                                    sharedPref.getLong("activities_last_checked", 0) <
                                            Long.parseLong(dd.child("timeStamp").getValue().toString())
                            ){
                                if(Locale.getDefault().getLanguage().equals("ja")){
                                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_active_ja);
                                }else{
                                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_active);
                                }
                                nav_menu.findItem(R.id.nav_notifications_activity).setIcon(R.drawable.notifications_active_badge);
                                keep[0] = true;
                            }else{
                                if(keep[0] == false){
                                    if(Locale.getDefault().getLanguage().equals("ja")){
                                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_ja);
                                    }else{
                                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon);
                                    }
                                    nav_menu.findItem(R.id.nav_notifications_activity).setIcon(R.drawable.baseline_notifications_active_24);
                                }
                            }
                        }else if(dd.hasChild("created")){
                            if(sharedPref.getLong("activities_last_checked", 0) > 0 &&
                                    sharedPref.getLong("activities_last_checked", 0) <
                                            Long.parseLong(dd.child("created").getValue().toString())
                            ){
                                if(Locale.getDefault().getLanguage().equals("ja")){
                                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_active_ja);
                                }else{
                                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_active);
                                }
                                nav_menu.findItem(R.id.nav_notifications_activity).setIcon(R.drawable.notifications_active_badge);
                                keep[0] = true;
                            }else{
                                if(keep[0] == false){
                                    if(Locale.getDefault().getLanguage().equals("ja")){
                                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_ja);
                                    }else{
                                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon);
                                    }
                                    nav_menu.findItem(R.id.nav_notifications_activity).setIcon(R.drawable.baseline_notifications_active_24);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void setupFilterFunctions()
    {

        searchEditText = findViewById(R.id.tiet_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No action needed before text changes
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remove any previous search tasks
                searchHandler.removeCallbacks(searchRunnable);

                // Delay the search operation by a certain time
                searchRunnable = () -> performSearch(s.toString().toLowerCase());
                // Debounce: each edit cancels the pending search and restarts a 100 ms timer, so
                // only the last edit in a burst searches. s.toString() runs when the runnable
                // fires, so it reads the text as it is at that moment.
                searchHandler.postDelayed(searchRunnable, 100);


            }
        });



        ll_overlay = findViewById(R.id.ll_overlay);
        cl_filter_menu = findViewById(R.id.cl_filter);
        cl_sort_expand = findViewById(R.id.cl_sort_expand);
        cl_filter_expand = findViewById(R.id.cl_filter_expand);
        ll_sort = findViewById(R.id.ll_sort);
        ll_filter = findViewById(R.id.ll_filter);

        tv_sort_name = findViewById(R.id.tv_sort_name);
        tv_sort_serial = findViewById(R.id.tv_sort_serial);
        tv_sort_time_added = findViewById(R.id.tv_sort_time_added);
        tv_sort_descending = findViewById(R.id.tv_sort_descending);
        tv_sort_ascending = findViewById(R.id.tv_sort_ascending);
        TextView[] tv_sort_list = {tv_sort_name, tv_sort_serial, tv_sort_time_added};
        TextView[] tv_sort_setting_list = {tv_sort_descending, tv_sort_ascending};

        tv_filter_3rd_4th = findViewById(R.id.tv_filter_3rd_4th);
        tv_filter_loto = findViewById(R.id.tv_filter_loto);
        tv_filter_5th = findViewById(R.id.tv_filter_5th);
        tv_filter_anticut = findViewById(R.id.tv_filter_anticut);
        tv_filter_heavy_duty = findViewById(R.id.tv_filter_heavy_duty);
        tv_filter_LOTO_NFC_Padlock = findViewById(R.id.tv_filter_LOTO_NFC_Padlock);
        TextView[] tv_filter_list = {tv_filter_3rd_4th, tv_filter_loto, tv_filter_5th, tv_filter_anticut, tv_filter_heavy_duty, tv_filter_LOTO_NFC_Padlock};

        iv_sort = findViewById(R.id.iv_sort);
        iv_filter = findViewById(R.id.iv_filter);

        tv_filter_count = findViewById(R.id.tv_filter_count);


        ll_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anything other than GONE, including INVISIBLE, counts as open, so the click
                // closes it.
                if (cl_sort_expand.getVisibility() == View.GONE) {
                    sortMenu(true);
                } else {
                    sortMenu(false);
                }
            }
        });


        ll_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cl_filter_expand.getVisibility() == View.GONE) {
                    filterMenu(true);
                } else {
                    filterMenu(false);
                }
            }
        });


        //sort function
        for (int i = 0; i < tv_sort_list.length; i++) // sort by
        {
            // Copied into an effectively final local so the listener can capture it.
            int finalI = i;
            tv_sort_list[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Set TextView State
                    for (int x = 0; x < tv_sort_list.length; x++) {
                        // Single-select: only the clicked sort field is highlighted, and all the
                        // others are reset.
                        if (x == finalI) {
                            tv_sort_list[x].setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange));
                            tv_sort_list[x].setTextColor(getColor(R.color.white));
                        } else {
                            tv_sort_list[x].setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_light_grey));
                            tv_sort_list[x].setTextColor(getColor(R.color.cmd_text));
                        }
                    }
                    show_dashboard_list();
                }
            });


        }

        for (int i = 0; i < tv_sort_setting_list.length; i++) // descending /ascending
        {
            int finalI = i;
            tv_sort_setting_list[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Set TextView State
                    for (int x = 0; x < tv_sort_setting_list.length; x++) {
                        if (x == finalI) {
                            tv_sort_setting_list[x].setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange));
                            tv_sort_setting_list[x].setTextColor(getColor(R.color.white));
                        } else {
                            tv_sort_setting_list[x].setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_light_grey));
                            tv_sort_setting_list[x].setTextColor(getColor(R.color.cmd_text));
                        }
                    }
                    show_dashboard_list();
                }
            });

        }


        for (int i = 0; i < tv_filter_list.length; i++) // filter by model
        {
            int finalI = i;
            tv_filter_list[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Set TextView State
                    if (tv_filter_list[finalI].getBackgroundTintList() == ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange)) {
                        tv_filter_list[finalI].setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_light_grey));
                        tv_filter_list[finalI].setTextColor(getColor(R.color.cmd_text));
                    } else {
                        tv_filter_list[finalI].setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange));
                        tv_filter_list[finalI].setTextColor(getColor(R.color.white));
                    }

                    // update the filter checked array
                    int filterCount = 0;
                    for (int x = 0; x < tv_filter_list.length; x++) {
                        if (tv_filter_list[x].getBackgroundTintList() == ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange)) {
                            filterCount++;
                            // Index x of model_filter_checked_array matches the order of
                            // tv_filter_list. The array must already hold at least six entries. It
                            // is rebuilt from the tints on every click, so the tint is the only
                            // stored selection state.
                            model_filter_checked_array[x] = true;
                        } else {
                            model_filter_checked_array[x] = false;
                        }
                    }


                    // Shows how many model filters are highlighted; 0 when none are.
                    tv_filter_count.setText(String.valueOf(filterCount));


                    show_dashboard_list();
                }
            });

        }


        // Tapping the dimmed overlay closes both menus.
        ll_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMenu(false);
                filterMenu(false);
            }
        });


    }


    /**
     * Opening the sort menu collapses the filter menu and resets its colours, so at most one menu
     * is open. The overlay is visible only while a menu is open.
     */
    private void sortMenu(boolean bool) {
        cl_sort_expand.setVisibility(bool ? View.VISIBLE : View.GONE);
        ll_sort.setBackgroundTintList(bool ? ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange) : ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_light_grey));
        iv_sort.setImageTintList(bool ? ContextCompat.getColorStateList(getApplicationContext(), R.color.white) : ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_text));

        if (bool) {
            cl_filter_expand.setVisibility(View.GONE);
            ll_filter.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_light_grey));
            iv_filter.setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_text));
            tv_filter_count.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_text_alt));
            tv_filter_count.setTextColor(getColor(R.color.white));
        }


        ll_overlay.setVisibility(bool ? View.VISIBLE : View.GONE);

    }

    /**
     * Mirror of sortMenu: opening the filter menu closes the sort menu. The count badge inverts to
     * a white background while the filter panel is open.
     */
    private void filterMenu(boolean bool) {
        cl_filter_expand.setVisibility(bool ? View.VISIBLE : View.GONE);
        ll_filter.setBackgroundTintList(bool ? ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange) : ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_light_grey));
        iv_filter.setImageTintList(bool ? ContextCompat.getColorStateList(getApplicationContext(), R.color.white) : ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_text));
        tv_filter_count.setBackgroundTintList(bool ? ContextCompat.getColorStateList(getApplicationContext(), R.color.white) : ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_text_alt));
        tv_filter_count.setTextColor(bool ? getColor(R.color.cmd_text) : getColor(R.color.white));

        if (bool) {
            cl_sort_expand.setVisibility(View.GONE);
            ll_sort.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_light_grey));
            iv_sort.setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_text));
        }


        ll_overlay.setVisibility(bool ? View.VISIBLE : View.GONE);

    }


     @Override
     public boolean dispatchTouchEvent(MotionEvent event) {
         View v = getCurrentFocus();
         // Only acts on ACTION_UP or ACTION_MOVE while an EditText outside android.webkit has
         // focus. The event is always passed on to super, so views still receive the touch.
         if ( v != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
             final int[] scrcoords = new int[2];
             v.getLocationOnScreen(scrcoords);
             // Converts the raw screen touch into the focused field's parent coordinates, so it
             // can be compared with getLeft/getRight. Example: field at screen x 100 with left 20
             // and a touch at raw x 90 gives x = 90 + 20 - 100 = 10, which is below 20 and so
             // outside.
             final float x = event.getRawX() + v.getLeft() - scrcoords[0];
             final float y = event.getRawY() + v.getTop() - scrcoords[1];
             // hide the keyboard when touching outside the focused text field
             if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                 hideKeyboard();
             }
         }
         return super.dispatchTouchEvent(event);
     }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token whichever field has focus. The keyboard belongs to
        // the window, not to that one field.
        inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * onPreExecute runs on the UI thread and prepares the CRC and uploader state. doInBackground
     * then does the NFC transfer to PICCTag.
     */
    public class StartLoadFromFileTask extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog dialog = new ProgressDialog(MainActivity.this);
        private NFCCommandIso14443A.NFCCommandStatus updateBinStatus;
        private boolean isrunning = false;

        @Override
        protected void onPreExecute() {
            try {
                // prepare_send_out_data is called twice, for the CRC and for init. Both calls must
                // yield the same bytes or the CRC will not match the data sent. On IOException,
                // CRC keeps its previous value.
                CRC = crc.CRC(TaskManagement.prepare_send_out_data());
            } catch (IOException e) {
                e.printStackTrace();
            }

            uploaderHandler.init(TaskManagement.prepare_send_out_data()); //transmit file

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Stays true after a normal finish; only onCancelled resets it.
            this.isrunning = true;
            // Defaults to the upload-buffer error status. It is replaced only when the tag UID
            // check passes and the upload runs.
            this.updateBinStatus = NFCCommandIso14443A.NFCCommandStatus.CMD_UPLOADBUFFEREXCEPTIONERR;

            if (Verify_RX95_UID(PICCTag_UID))
                this.updateBinStatus = uploaderHandler.APDUsendUpdateBinaryNew(false, PICCTag, CRC,this);
            return null;
        }

        protected boolean getstatus() {
            return this.isrunning;
        }
        @Override
        protected void onCancelled(){this.isrunning=false;}

        @Override
        protected void onPostExecute(Void result) {
            // The lock's chip took the frame, which carries the lock's saved password, so the
            // lock's functions (btn_more_function) are open.
            if (this.updateBinStatus == NFCCommandIso14443A.NFCCommandStatus.CMD_SUCCESS) {
                TaskManagement.password_varified = true;
                TaskManagement.password_varified_correct = true;
            }
        }
    }


    /**
     * position is 0 until onBindViewHolder assigns it.
     */
    public final class SimpleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        TextView tv_email,tv_approval;


        public SimpleItemHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            tv_email = (TextView) view.findViewById(R.id.tv_email);
            tv_approval = (TextView) view.findViewById(R.id.tv_approvalStatus);
        }

        @Override
        public void onClick(View view){


        }
    }

    private class RecycleAdapter extends RecyclerView.Adapter {
        public View v;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final int[] colors = new int[]{Color.parseColor("#FFFFFF"),Color.parseColor("#fff5e6")};

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_multi_approval, parent, false);
            RecyclerView.ViewHolder vh = new SimpleItemHolder(v);

            int colorPos = ((SimpleItemHolder) vh).position % colors.length;
            v.setBackgroundColor(colors[0]);

            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final int[] colors = new int[]{Color.parseColor("#FFF5E6"),Color.parseColor("#FFFFFF")};

            ((SimpleItemHolder)holder).position = position;

            // Set the color for the current position
            int colorPos = ((SimpleItemHolder) holder).position % colors.length;
            // Set on every bind because recycled holders keep their old background. Stripes
            // alternate: even positions get #FFF5E6 and odd ones white (position 3 gives 3 % 2 =
            // 1, white).
            holder.itemView.setBackgroundColor(colors[colorPos]);

            // position indexes the same list whose size getItemCount reports.
            MultiApproval multiApproval = multiApprovalArrayList.get(position);

            ((SimpleItemHolder) holder).tv_email.setText(multiApproval.getAdminEmail());

            // Status rules: allowed shows "Approved" in green. Otherwise a null remark means
            // pending, a blank or whitespace-only remark shows "Not Approved", and any other
            // remark is shown as is, all in red. The green colour reads from the static context,
            // which must be set first.
            if (multiApproval.getHasAllowed())
            {
                ((SimpleItemHolder) holder).tv_approval.setText("Approved");
                ((SimpleItemHolder) holder).tv_approval.setTextColor(context.getResources().getColor(R.color.green_1));
            }
            else
            {
                // if approved is false, check for remark and message
                if (multiApproval.getRemark()==null)
                {
                    ((SimpleItemHolder) holder).tv_approval.setText(R.string.pending_approval);
                    ((SimpleItemHolder) holder).tv_approval.setTextColor(Color.RED);
                }
                else
                {
                    // trim() makes a remark of only spaces count as empty.
                    if (multiApproval.getRemark().trim().length()==0)
                    {
                        ((SimpleItemHolder) holder).tv_approval.setText("Not Approved");
                        ((SimpleItemHolder) holder).tv_approval.setTextColor(Color.RED);
                    }
                    else
                    {
                        ((SimpleItemHolder) holder).tv_approval.setText(multiApproval.getRemark());
                        ((SimpleItemHolder) holder).tv_approval.setTextColor(Color.RED);
                    }

                }
            }
        }

        @Override
        public int getItemCount() {
            return multiApprovalArrayList.size();
        }
    }



    private void checkingMultiApproval_status()
    {
    }

    class MyPagerAdapter extends PagerAdapter {
        /**
         * Must not exceed the lengths of res and backgroundcolor, or instantiateItem indexes past
         * their ends.
         */
        int NumberOfPages = 4;
        int[] res = {R.drawable.advert1, R.drawable.advert2,
                R.drawable.advert3, R.drawable.advert4};
        int[] backgroundcolor = {Color.WHITE, Color.WHITE,
                Color.WHITE, Color.WHITE};
        @Override
        public int getCount() {
            return NumberOfPages;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's LinearLayout itself, so the page view and its key
            // object are the same instance.
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView mImageView = new ImageView(MainActivity.this);
            mImageView.setImageResource(res[position]);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mImageView.setLayoutParams(new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT));

            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each advert page opens a browser intent; positions outside 0..3 do nothing
                    // on click.
                    if (position==0){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/store/page"));
                        startActivityFunc(browserIntent, true);
                    }
                    else if (position==1){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/store/page"));
                        startActivityFunc(browserIntent, true);
                    }
                    else if (position==2){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/store/page"));
                        startActivityFunc(browserIntent, true);
                    }
                    else if (position==3){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/store/page"));
                        startActivityFunc(browserIntent, true);
                    }
                }
            });

            LinearLayout ll = new LinearLayout(MainActivity.this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ActionBar.LayoutParams imagePos =
                    new ActionBar.LayoutParams(
                            ActionBar.LayoutParams.WRAP_CONTENT,
                            ActionBar.LayoutParams.WRAP_CONTENT);
            ll.setBackgroundColor(backgroundcolor[position]);
            ll.setLayoutParams(imagePos);
            ll.addView(mImageView);

            container.addView(ll);
            return ll;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds because instantiateItem always returns a LinearLayout.
            container.removeView((LinearLayout)object);
        }
    }

}
