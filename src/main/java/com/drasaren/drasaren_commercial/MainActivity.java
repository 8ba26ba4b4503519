package com.drasaren.drasaren_commercial;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_dashboard;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import java.util.ArrayList;
import java.util.List;

/**
 * Nearly all state here is static, so it belongs to the process rather than to one activity
 * instance. It survives the activity being destroyed and recreated, and every class that reads
 * MainActivity fields directly sees the same values. Implementing the listed interfaces obliges
 * this class to supply onNavigationItemSelected, onConnected, onConnectionSuspended and
 * onConnectionFailed.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    public static boolean allow_lock_access = false;
    public static int Tag_pageNumber = 0;
    public static String PICCTag_UID;
    public static Tag PICCTag;
    public static NfcAdapter mNFCAdapter;
    static AnimationDrawable animation;
    public static Context context;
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
    public static List<MyDashboardLocks> listDashboardLock = new ArrayList<>();
    private static List<MyDashboardLocks> listDashboardLockDisplay = new ArrayList<>();
    private static List<MyDashboardLocks> list_AdminLock = new ArrayList<>();
    private static List<MyDashboardLocks> listSearchedLock = new ArrayList<>();
    public static List<Integer> listLockBattery = new ArrayList<>();
    private static List<Integer> listLockBatteryDisplay = new ArrayList<>();
    public static List<Long> listLockLastSync = new ArrayList<>();
    public static List<Long> listLockLastSyncDisplay = new ArrayList<>();
    public static List<String> list_addon_name = new ArrayList<>();
    public static List<String> list_addon_type = new ArrayList<>();
    private static boolean isSearching = false;
    public static long number_of_lock = 0;
    public static String name = "";
    public static String email = "";
    public static String user_uid = "";
    public static String currentTimestamp = "";
    public static double currentTimestampDouble = 0;
    public static String currentTimeStampFormatted = "";
    public static String superAdminEmail = "";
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
    public static long currentTimeStampGPS = 0;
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
    public static UserAccountInfo mUserAccountInfo;
    public static long NumberOfRecipient = 0;
    public static boolean isUserClickedShutdown = false;
    public static boolean isUserClickedShutdown_refresh = false;

    public static String selected_lock_sharedByMode = "";
    public static String selected_userLocks_id = "";
    public static String selected_lock_ownedBy_uid = "";
    public static String selected_lock_uid = "";

    public static Boolean stopScanningForAddLock = false;
    public static boolean isLockAdded = false;


    public static long totalNeededApproval = 0;
    public static long approvalCounter = 0;
    public static long totalApprovedMembers = 0;

    public static boolean isSomeUserLocksExpired = false;

    public static ArrayList<String> serial_list = new ArrayList<>();
    public static ArrayList<String> super_serial_list = new ArrayList<>();
    /////////////////////////////////////////////////////////////////////////////////////


    /////////////////////////////////////////////////////////////////////////////////////
    private final String CHANNEL_ID;
    /**
     * CHANNEL_ID and NOTIFICATION_ID are final with no initializer, so every constructor must
     * assign each of them exactly once or the class will not compile. The same holds for task
     * further down.
     */
    private final int NOTIFICATION_ID;
    public static LocationListener locationListener;
    public static Location mLastLocation;

    public static double myLocationLatitude =0.0;
    public static double myLocationLongitude=0.0;

    public static GoogleApiClient mGoogleApiClient;



    public static Button fab;
    public static Button fab_access;
    public static Button fab_locationTracking;
    public static Button fab_share;


    DatabaseVariable mDatabaseVariable;
    int photo_position;

    public static Uri photoUrl;

    public SharedPreferences sharedPref;
    BLEService mService;
    private ServiceConnection mConnection;

    /////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////
    //Firebase
    FirebaseDatabase mFirebaseDatabase;
    FirebaseDatabase database;
    DatabaseReference lock;
    DatabaseReference lockDetails;
    DatabaseReference lockRefForUpdating;
    DatabaseReference registered_user;
    Boolean registered_found;
    private long CRC = 0;
    /////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////
    //Interface
    UI_BLE ui_ble;

    SweetAlertDialog tag_update_dialog;
    SweetAlertDialog tag_update_done_dialog;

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
    public SweetAlertDialog waitForGpsTimeDialog;
    private SweetAlertDialog errorDialog;
    Dialog locationDialog;
    Menu nav_menu;
    public String token;


    public long RetractAccessChildCount;

    public long RetractAccessTotalChild;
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

    private String currentSearchText;
    private String selectedFilter;

    private boolean isLocationNullDialogShown;
    private boolean add_lock_pressed;

    Handler mhandler_task;
    private Handler handler;
    private Handler handler_disconnect;
    private Handler HandlerGpsTime;
    long memberCounter;
    long TotalMemberInGroup;
    public ArrayList<String> serial_list_display;
    boolean get_lock_done;
    boolean get_subs_done;
    Boolean[] model_filter_checked_array;
    String[][] model_filter_model_array;
    ArrayList<String> list_nearby_scan;
    ArrayList<Long> list_nearby_scan_timestamp;
    ArrayList<Boolean> list_nearby_scan_show_ripple;
    boolean is_geofence;
    boolean reminded_geofence;
    private Runnable runnable_slide_photo;
    final Runnable task;
    private Runnable task_disconnect;
    Runnable runnableGpsTime;
    Handler handler_nearby_scan;
    Runnable runnable_nearby_scan;

    /////////////////////////////////////////////////////////////////////////////////////
}
