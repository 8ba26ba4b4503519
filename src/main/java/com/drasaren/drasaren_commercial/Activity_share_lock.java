/*
 * Lets the signed-in user grant access to one lock or to a lock group, either to a single
 * recipient or to a recipient group, and records each grant in the Firebase Realtime Database.
 * onCreate wires the form and then calls fetch_Recipient_local, which loads the recipients and
 * chains into UpdateSpinner to fill the recipient, group and lock-group spinners. Choosing a lock
 * reads its row from the local lock database into the static selected_* fields, and the pickers,
 * validators and submit handler all read and write those fields. btn_sharelock_submit validates
 * the form, asks for confirmation and checks Firebase for an equivalent earlier grant. Only then
 * does it hand off to checkIndividualLockShareableToIndividual, sendGroupLockIndividual or
 * sendGroupLockGroup, which write the share records and send notification emails.
 */
package com.drasaren.drasaren_commercial;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * State is split in two. Static fields hold the current selection and share settings; they outlive
 * any one instance and other classes can read them. Instance fields hold the views and per-screen
 * working values. Because the statics keep their values after the activity finishes, onCreate and
 * the listeners reset the ones whose old values would otherwise carry into a new share.
 */
public class Activity_share_lock extends AppCompatActivity {


    /**
     * spinner_lock picks one lock, spinner_lock_group a lock group, spinner_user an individual
     * recipient and spinner_group a recipient group. spinner_mode is filled with two fixed entries
     * in onCreate.
     */
    Spinner spinner_user, spinner_group, spinner_lock_group, spinner_lock, spinner_mode;
    public static List<Integer> selected_user_index = new ArrayList<>();
    private static long numberOfShareHistory = 0;
    private static int currentShareHistoryCounterNumber = 0;
    public SweetAlertDialog loading_share_history;
    /**
     * Progress dialog shown after the user confirms a share. Each confirm handler creates it. The
     * success, duplicate and error branches of the Firebase callback chain that follows dismiss
     * it.
     */
    SweetAlertDialog pls_wait_is_sending;
    /**
     * Details of the lock chosen in spinner_lock, copied from its local database row by the
     * spinner listener, plus the chosen recipient's email and name. The writers read these fields
     * when they build Firebase records, so a correct share needs a lock to have been selected
     * first. shareAccessToken holds the push key generated for the most recent grant.
     */
    public static String selected_share_lock = "", selected_share_email = "", selected_share_role = "", selected_share_user_name = "", selected_share_lock_model = "", selected_share_lock_password = "", unlockingNotif = "", selected_share_lock_version = "", selected_share_lock_lastBatt = "", selected_share_lock_serial = "", selected_share_lock_MACAddress = "", selected_share_lock_id="", selected_share_ownedBy="", selected_shareAccessToken="", shareAccessToken="", selected_lock_id="";
    /**
     * Push key of the groupLocks entry written for a group share. The matching
     * retractableSharingRegistry entry is stored under the same key, so the two records share one
     * id.
     */
    private static String push_key_group_lock = "";
    /**
     * Name and id picked in spinner_group and spinner_lock_group. An empty id means the
     * placeholder at position 0 is selected, and the submit handler rejects that.
     */
    public static String selected_share_group_name = "", selected_share_group_id = "", selected_share_lock_group_name = "", selected_share_lock_group_id = "";
    /**
     * unlockingNotif_boolean follows the unlockingNotif string. selected_lock_isOffline is true
     * when the lock row allows offline access; when it is false, the spinner listener locks the
     * retractable switch on.
     */
    public static boolean unlockingNotif_boolean = false, selected_lock_isOffline = false;
    /**
     * Share permission the current user holds on the selected lock, read from column 17 of the
     * lock row. Value 1 marks a limited permission whose own window (the next two fields) bounds
     * any new share. Value 2 lets a super admin show the allow-share checkbox.
     */
    public static int selected_sharePermissionTypeFromDB = 0;
    /**
     * Bounds of the current user's own access window in Unix seconds, from columns 8 and 9 of the
     * lock row. Both zero means no bound.
     */
    public static long selected_share_startTimeFromDB = 0, selected_share_endTimeFromDB = 0;



    public static long share_friend_number_of_lock = 1;
    /**
     * retractable is true for online-only access that can be withdrawn and false for offline
     * access. ota mirrors otaSwitch. The switch listeners keep OTA off whenever retractable is
     * off.
     */
    public static boolean selected_share_lock_retractable = true, selected_share_lock_ota = false;
    /**
     * For a limited-permission lock this receives the user's own access token
     * (selected_shareAccessToken) just before writing. It is stored as shareAccessTokenByAdmin in
     * the new records.
     */
    public static String share_access_token_from_admin = "";
    /**
     * Numeric type code derived from the model string in the lock spinner listener. Models missing
     * from that mapping get 0.
     */
    public static int selected_share_lock_Type = 0;
    /**
     * The absolute share window is in Unix seconds, with 0 meaning unset. The daily recurring
     * window is in seconds since midnight, with -1 meaning unset. Example: a daily window of 09:00
     * to 17:30 is stored as 32400 and 63000.
     */
    public static double selected_share_lock_startTime = 0, selected_share_lock_endTime = 0, selected_share_lock_startTime_recur = -1, selected_share_lock_endTime_recur = -1;
    /**
     * Permission written into the recipient's record: 1 when a super admin ticks the allow-share
     * checkbox, otherwise 0.
     */
    public static int selected_lock_sharePermissionType = 0;
    /**
     * Serial used to find the lock in retractableSharingRegistry (as lockSerial) and in the
     * recipient's userLocks (as ip45SerialNumber). It is read from column 5, the same column as
     * selected_share_lock_serial.
     */
    public static String selected_share_lock_ip45SerialNumber = "";
    public static String selected_share_lock_sharedByEmail = "";
    /**
     * Containers shown and hidden by the mode controls. ll_lock and ll_lock_group swap with the
     * sharing type, ll_mode follows the duration switch, ll_recurring_menu follows the recurring
     * radio and ll_recurring_time follows the recurring-time switch.
     */
    LinearLayout ll_lock_group,ll_lock, ll_ota, ll_mode, ll_online_access, chooseDurationRelativeView, ll_recurring_time, ll_recurring_menu;
    public static boolean selected_lock_is_shared = false;
    public static ArrayList<String> shareHistoryLockName = new ArrayList<>();
    public static ArrayList<String> shareHistorySharedOnDate = new ArrayList<>();
    public static ArrayList<String> shareHistorySharedTo = new ArrayList<>();
    public static ArrayList<String> shareHistoryStartDate = new ArrayList<>();
    public static ArrayList<String> shareHistoryEndDate = new ArrayList<>();
    public static ArrayList<String> limitedRecipientList = new ArrayList<>();
    public FirebaseDatabase database;
    Switch switch_recurring, chooseDurationSwitch,retractableSwitch,otaSwitch;
    CheckBox checkBox_allowShare, cb_monday, cb_tuesday, cb_wednesday, cb_thursday, cb_friday, cb_saturday, cb_sunday;
    RadioGroup timed_group, sharing_type_group, recipient_type_group;
    RadioButton radio_regular, radio_recurring, radio_recipient_group, radio_recipient_individual, radio_sharing_lock,radio_sharing_lock_group;
    Button btn_start_recur, btn_end_recur;
    TextView startDateTextField,tv_shareModeInfo,tv_shareTimeLimit;
    EditText endDateTextField,startTimeTextField, endTimeTextField;
    SelectedDate mSelectedDateStart, mSelectedDateEnd;
    UserAccountInfo userInfo;
    /**
     * Parallel id and name lists for the recipient-group and lock-group spinners. Index 0 of each
     * holds a placeholder, with an empty id, so a spinner position indexes both lists directly.
     */
    List<String> temp_group_id_list, temp_group_name_list, temp_lock_group_id_list, temp_lock_group_name_list;

    /**
     * Lock list indexed by spinner_lock position, so its order must match the name list given to
     * that spinner's adapter.
     */
    private List<MyDashboardLocks> adminLocklist = new ArrayList<>();
    /**
     * Indices of the ticked weekday boxes, 0 for Sunday through 6 for Saturday. isRecurringValid
     * rebuilds it and the writers read it when they write recurringDays. Example: ticking Monday
     * and Wednesday gives [1, 3].
     */
    private List<Integer> list_dotw = new ArrayList<>();

    /**
     * unixTimeStart and unixTimeEnd hold recurring times as seconds since midnight. unixDateStart
     * and unixDateEnd hold the absolute picks in Unix seconds while the picker callbacks compute
     * them.
     */
    long unixTimeStart = -1, unixTimeEnd = -1, unixDateStart, unixDateEnd;
    /**
     * Raw UTC offset of the device time zone in seconds, e.g. 28800 for UTC+8; getRawOffset
     * ignores daylight saving. It is refreshed when recurring mode is chosen, when a recurring
     * time is picked and when a share is confirmed. It is written as the offset inside
     * selectedRecurringTime.
     */
    int timezone_offset = 0;

    /**
     * Binds the views, resets share settings left over in the static fields, attaches listeners
     * that keep the controls consistent and starts loading recipients. The listeners trigger one
     * another through setChecked. For example, turning OTA on checks radio_regular, and that fires
     * the timed_group listener, which clears the weekday boxes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_lock);
        getSupportActionBar().setTitle(getResources().getString(R.string.share_lock));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        chooseDurationSwitch = findViewById(R.id.choose_duration_switch);
        retractableSwitch = findViewById(R.id.retractable_switch);
        otaSwitch = findViewById(R.id.ota_switch);
        startDateTextField = findViewById(R.id.start_date_textfield);
        endDateTextField = findViewById(R.id.end_date_textfield);
        startTimeTextField = findViewById(R.id.recurring_start_date_textfield);
        endTimeTextField = findViewById(R.id.recurring_end_date_textfield);
        spinner_lock = findViewById(R.id.spinner_lock);
        spinner_user = findViewById(R.id.spinner_user);
        spinner_group = findViewById(R.id.spinner_group);
        spinner_lock_group = findViewById(R.id.spinner_lock_group);

        spinner_mode = findViewById(R.id.spinner_mode);
        recipient_type_group = findViewById(R.id.recipient_type_group);
        radio_recipient_individual = findViewById(R.id.radio_recipient_individual);
        radio_recipient_group = findViewById(R.id.radio_recipient_group);
        sharing_type_group = findViewById(R.id.sharing_type_group);
        radio_sharing_lock = findViewById(R.id.radio_sharing_lock);
        radio_sharing_lock_group = findViewById(R.id.radio_sharing_lock_group);
        tv_shareModeInfo = findViewById(R.id.tv_mode_info);
        tv_shareTimeLimit = findViewById(R.id.tv_shareTimeLimit);
        checkBox_allowShare = findViewById(R.id.checkbox_allowShare);
        chooseDurationRelativeView = findViewById(R.id.choose_duration_relative_view);
        ll_mode = findViewById(R.id.LinearLayout_mode);
        timed_group = findViewById(R.id.timed_access_group);
        radio_regular = findViewById(R.id.radio_regular);
        radio_recurring = findViewById(R.id.radio_recurring);
        ll_recurring_menu = findViewById(R.id.recurring_menu);
        switch_recurring = findViewById(R.id.recurring_choose_duration_switch);
        ll_recurring_time = findViewById(R.id.ll_recurring_time);
        ll_lock = findViewById(R.id.LinearLayout_lock);
        ll_lock_group = findViewById(R.id.LinearLayout_lock_group);


        ll_online_access = findViewById(R.id.ll_online_access);
        ll_ota = findViewById(R.id.ll_ota);

        cb_sunday = findViewById(R.id.recurring_sunday);
        cb_monday = findViewById(R.id.recurring_monday);
        cb_tuesday = findViewById(R.id.recurring_tuesday);
        cb_wednesday = findViewById(R.id.recurring_wednesday);
        cb_thursday = findViewById(R.id.recurring_thursday);
        cb_friday = findViewById(R.id.recurring_friday);
        cb_saturday = findViewById(R.id.recurring_saturday);

        btn_start_recur = findViewById(R.id.btn_start_date_recurring);
        btn_end_recur = findViewById(R.id.btn_end_date_recurring);
        Button btn_start_date = findViewById(R.id.btn_start_date);
        Button btn_end_date = findViewById(R.id.btn_end_date);

        userInfo = UserAccountInfo.getInstance();
        adminLocklist = userInfo.getAdminLockDetailedList();
        // The lock spinner listener indexes adminLocklist by position, so this list must hold the
        // same locks in the same order as getShareableLockNameList, which feeds the spinner
        // adapter below.
        adminLocklist = userInfo.getMyShareableLockList();

        // The static share settings survive from any earlier visit to this screen, so the
        // retractable default and the absolute window are reset before the form is used.
        selected_share_lock_retractable = true;
        selected_share_lock_startTime = 0;
        selected_share_lock_endTime = 0;

        //hide share time limit ui, will be shown when lock selected has share permission = limited
        tv_shareTimeLimit.setVisibility(View.GONE);

        // Only super admins can grant resharing rights. For everyone else the checkbox is hidden
        // and cleared, and the permission written to recipients is forced to 0.
        if(userInfo.isSuperAdmin())
        {
            checkBox_allowShare.setVisibility(View.VISIBLE);
        }
        else
        {
            checkBox_allowShare.setVisibility(View.GONE);
            checkBox_allowShare.setChecked(false);
            selected_lock_sharePermissionType = 0;
        }
        // Sharing a whole lock group is offered only to super admins; other users see just the
        // single-lock option.
        if(userInfo.isSuperAdmin())
        {
            radio_sharing_lock_group.setVisibility(View.VISIBLE);
        }
        else
        {
            radio_sharing_lock_group.setVisibility(View.GONE);
        }

        // Turning the duration switch off returns the form to an unlimited share. The mode panel
        // hides, regular mode is selected and the absolute window goes back to 0, so the writers
        // store empty start and end dates.
        chooseDurationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ll_mode.setVisibility(View.VISIBLE);
            } else {
                ll_mode.setVisibility(View.GONE);
                // Checking radio_regular fires the timed_group listener, which also hides the
                // recurring menu and clears every weekday box.
                radio_regular.setChecked(true);
                radio_recurring.setChecked(false);
                selected_share_lock_startTime = 0;
                selected_share_lock_endTime = 0;
                startDateTextField.setText("");
                endDateTextField.setText("");
            }
        });

        // Keeps the recipient controls consistent with the recipient type. A recipient group
        // cannot receive resharing rights or OTA mode, so both are cleared and the OTA switch is
        // dimmed and made unclickable. Switching back to an individual makes the OTA switch usable
        // again.
        recipient_type_group.setOnCheckedChangeListener((group, checkedId) -> {
            if (radio_recipient_individual.isChecked()) {
                // For an individual, the allow-share box reappears only when the user's own
                // permission on the lock is 2 and a single lock, not a lock group, is being
                // shared.
                if(selected_sharePermissionTypeFromDB == 2 && radio_sharing_lock.isChecked())
                    checkBox_allowShare.setVisibility(View.VISIBLE);
                otaSwitch.setAlpha((float) 1.0);
                otaSwitch.setClickable(true);
                spinner_group.setVisibility(View.GONE);
                spinner_user.setVisibility(View.VISIBLE);

            }
            else if (radio_recipient_group.isChecked())
            {
                checkBox_allowShare.setChecked(false);
                checkBox_allowShare.setVisibility(View.GONE);
                otaSwitch.setChecked(false);
                otaSwitch.setAlpha((float) 0.4);
                otaSwitch.setClickable(false);
                spinner_group.setVisibility(View.VISIBLE);
                spinner_user.setVisibility(View.GONE);
            }
        });

        // Swaps the lock and lock-group panels. OTA and the allow-share box apply only to single
        // locks, so both are hidden when a lock group is shared.
        sharing_type_group.setOnCheckedChangeListener((group, checkedId) -> {
            if (radio_sharing_lock.isChecked()) {
                ll_lock.setVisibility(View.VISIBLE);
                ll_lock_group.setVisibility(View.GONE);
                ll_online_access.setVisibility(View.VISIBLE);
                ll_ota.setVisibility(View.VISIBLE);
                checkBox_allowShare.setVisibility(View.VISIBLE);

            } else if (radio_sharing_lock_group.isChecked())
            {
                ll_lock.setVisibility(View.GONE);
                ll_lock_group.setVisibility(View.VISIBLE);
                ll_online_access.setVisibility(View.VISIBLE);
                ll_ota.setVisibility(View.GONE);
                checkBox_allowShare.setVisibility(View.GONE);
            }
        });

        // Regular mode clears any weekday selection, so isRecurringValid and the writers see none.
        // Recurring mode shows the weekday menu, captures the device offset and turns OTA off,
        // because OTA is only combined with regular timing.
        timed_group.setOnCheckedChangeListener((group, checkedId) -> {
            if (radio_regular.isChecked()) {
                ll_recurring_menu.setVisibility(View.GONE);
                switch_recurring.setChecked(false);
                cb_sunday.setChecked(false);
                cb_monday.setChecked(false);
                cb_tuesday.setChecked(false);
                cb_wednesday.setChecked(false);
                cb_thursday.setChecked(false);
                cb_friday.setChecked(false);
                cb_saturday.setChecked(false);
            } else if (radio_recurring.isChecked()) {
                ll_recurring_menu.setVisibility(View.VISIBLE);
                // getRawOffset returns milliseconds, and dividing by 1000 stores seconds; for
                // UTC+5:30, 19800000 ms becomes 19800.
                timezone_offset = (Calendar.getInstance().getTimeZone().getRawOffset() / 1000);
                otaSwitch.setChecked(false);
            }
        });

        // The recurring-time switch adds a daily time window on top of the weekday selection.
        switch_recurring.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                ll_recurring_time.setVisibility(View.VISIBLE);
            else {
                ll_recurring_time.setVisibility(View.GONE);
                startTimeTextField.setText("");
                endTimeTextField.setText("");
                // -1 marks the recurring times as unset. The writers add startTime and endTime
                // only when both are >= 0, and isRecurringTimeValid rejects them.
                selected_share_lock_startTime_recur = -1;
                selected_share_lock_endTime_recur = -1;
            }
        });

        // Toggles between online access that can be withdrawn (true) and offline access that
        // cannot (false), and updates the explanatory text. Offline access is not combined with
        // OTA, so turning it off also turns OTA off.
        retractableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked)
            {
                selected_share_lock_retractable = true;
                tv_shareModeInfo.setText(getString(R.string.recipient_has_to_have_internet_connectivity_to_access_lock));
                Toast.makeText(Activity_share_lock.this,getString(R.string.online_access_on), Toast.LENGTH_SHORT).show();
            }
            else
            {
                selected_share_lock_retractable = false;
                tv_shareModeInfo.setText(getString(R.string.locks_are_accessible_offline_but_cannot_be_retracted));
                Toast.makeText(Activity_share_lock.this,getString(R.string.online_access_off), Toast.LENGTH_SHORT).show();
                otaSwitch.setChecked(false);
            }


        });

        // OTA goes with online access, regular timing and no resharing, so turning it on forces
        // all three. Checking radio_regular here also clears the weekday boxes through the
        // timed_group listener.
        otaSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked)
            {
                selected_share_lock_ota = true;
                retractableSwitch.setChecked(true);
                radio_recurring.setChecked(false);
                radio_regular.setChecked(true);
                checkBox_allowShare.setChecked(false);
            }
            else
                selected_share_lock_ota = false;

        });

        selected_share_lock_startTime = 0;
        selected_share_lock_endTime = 0;

        // Opens a date-and-time picker. Its result goes to mFragmentCallbackStart, which validates
        // it and sets selected_share_lock_startTime.
        btn_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SublimePickerFragment pickerFrag = new SublimePickerFragment();
                pickerFrag.setCallback(mFragmentCallbackStart);

                // Options
                SublimeOptions options = new SublimeOptions();
                // Both the date and time pages are enabled, so the callback receives a day plus an
                // hour and minute. The selectable range runs from now to 3650 days ahead.
                options.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER
                        | SublimeOptions.ACTIVATE_TIME_PICKER);

                // Limit selectable dates to the next ten years
                options.setDateRange(System.currentTimeMillis(), System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS*365*10);


                Bundle bundle = new Bundle();
                bundle.putParcelable("SUBLIME_OPTIONS", options);
                pickerFrag.setArguments(bundle);


                pickerFrag.setStyle(0, 0);
                pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");

            }
        });

        // Same as the start picker, but the result goes to mFragmentCallbackEnd and sets
        // selected_share_lock_endTime.
        btn_end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SublimePickerFragment pickerFrag = new SublimePickerFragment();
                pickerFrag.setCallback(mFragmentCallbackEnd);

                // Options
                SublimeOptions options = new SublimeOptions();
                options.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER
                        | SublimeOptions.ACTIVATE_TIME_PICKER);

                // Limit selectable dates to the next ten years
                options.setDateRange(System.currentTimeMillis(), System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS*365*10);


                Bundle bundle = new Bundle();
                bundle.putParcelable("SUBLIME_OPTIONS", options);
                pickerFrag.setArguments(bundle);


                pickerFrag.setStyle(1, 0);
                pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
            }
        });

        // Spinner names come from getShareableLockNameList, while the listener reads lock details
        // from adminLocklist at the same position.
        SpinnerAdapter lock_adapter_spinner = new SpinnerAdapter(this, userInfo.getShareableLockNameList());
        spinner_lock.setAdapter(lock_adapter_spinner);
        spinner_lock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Loads the chosen lock's stored row, fills the static selection and configures the
            // form from it. The permission type controls the time-limit banner and the resharing
            // box. The offline flag controls whether offline sharing is allowed. A recurring
            // sharing mode on the lock presets and locks the duration controls to that schedule.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = null;
                String locksUID = adminLocklist.get(position).getLockUID();
                try {
                    // Looks the lock up by its UID in the local lock database; moveToNext moves to
                    // the first matching row. With no row, the getString calls throw and the catch
                    // block prints the exception, so the earlier selection stays in the static
                    // fields.
                    cursor = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_lockid(), new String[]{locksUID});
                    cursor.moveToNext();

                    // A lock whose stored password equals this literal cannot be shared. The
                    // dialog warns at once, and btn_sharelock_submit blocks the share for the same
                    // value.
                    if (cursor.getString(1).equals("123456")) {
                        SweetAlertDialog sDialog = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.ERROR_TYPE);
                        sDialog.setTitleText(getString(R.string.error));
                        sDialog.setContentText(getString(R.string.please_change_the_lock_s_password_before_you_can_share));
                        sDialog.show();
                    }

                    selected_share_lock = spinner_lock.getSelectedItem().toString();
                    // Columns of the lock row as used here: 1 password, 2 model, 3 version, 5
                    // serial, 6 MAC address, 8 and 9 the user's own window in seconds, 11 lock id,
                    // 12 owner, 13 access token, 15 offline flag, 16 sharing mode, 17 permission
                    // type, 22 recurring days, 23 and 24 recurring times, 25 offset.
                    selected_share_lock_password = cursor.getString(1);
                    selected_share_lock_model = cursor.getString(2);
                    selected_share_lock_version = cursor.getString(3);
                    selected_lock_id = cursor.getString(11);
                    selected_share_lock_serial = cursor.getString(5);
                    selected_share_lock_MACAddress = cursor.getString(6);
                    selected_sharePermissionTypeFromDB = cursor.getInt(17);
                    selected_share_startTimeFromDB = cursor.getLong(8);
                    selected_share_endTimeFromDB = cursor.getLong(9);
                    selected_share_lock_id = cursor.getString(11);
                    selected_share_ownedBy = cursor.getString(12);
                    selected_shareAccessToken = cursor.getString(13);

                    // Only the exact strings true and false change unlockingNotif_boolean; any
                    // other value keeps whatever it held before.
                    if (unlockingNotif.equals("true")) {
                        unlockingNotif_boolean = true;
                    } else if (unlockingNotif.equals("false")) {
                        unlockingNotif_boolean = false;
                    }
                    selected_share_lock_ip45SerialNumber = cursor.getString(5);
                    // Boolean.valueOf returns true only for the text true in any letter case, so
                    // null or any other value means offline access is not allowed.
                    selected_lock_isOffline = Boolean.valueOf(cursor.getString(15));

                    // Maps the model string to the numeric Type written to Firebase. GT5100 and
                    // GT5300 share code 7, and any model not listed gets 0.
                    if (selected_share_lock_model.equals("GT2100")) {
                        selected_share_lock_Type = 4;
                    } else if (selected_share_lock_model.equals("GT2002")) {
                        selected_share_lock_Type = 3;
                    } else if (selected_share_lock_model.equals("GT1000")) {
                        selected_share_lock_Type = 2;
                    } else if (selected_share_lock_model.equals("GT3100")) {
                        selected_share_lock_Type = 1;
                    } else if (selected_share_lock_model.equals("GT5100")) {
                        selected_share_lock_Type = 7;
                    } else if (selected_share_lock_model.equals("GT5300")) {
                        selected_share_lock_Type = 7;
                    } else if (selected_share_lock_model.equals("GT5107")) {
                        selected_share_lock_Type = 8;
                    } else if (selected_share_lock_model.equals("GT5109")) {
                        selected_share_lock_Type = 9;
                    } else if (selected_share_lock_model.equals("GT2500")) {
                        selected_share_lock_Type = 10;
                    } else if (selected_share_lock_model.equals("GT2550")) {
                        selected_share_lock_Type = 11;
                    } else if (selected_share_lock_model.equals("GT6200")) {
                        selected_share_lock_Type = 12;
                    } else if (selected_share_lock_model.equals("GT5207")) {
                        selected_share_lock_Type = 13;
                    } else {
                        selected_share_lock_Type = 0;
                    }

                    // A limited permission with a real window shows the user the range that any
                    // new share must fall inside. isSelectedTimeValid enforces the same range on
                    // submit.
                    if(selected_sharePermissionTypeFromDB == 1 && selected_share_startTimeFromDB != 0 && selected_share_endTimeFromDB != 0)
                    {
                        tv_shareTimeLimit.setVisibility(View.VISIBLE);
                        // The stored times are Unix seconds, while SimpleDateFormat.format takes
                        // milliseconds, hence the multiplication by 1000. Japanese locales get a
                        // year-first pattern with 24-hour time.
                        String DATE_FORMAT_NOW = "MMM dd yyyy hh:mm a";
                        if(Locale.getDefault().getLanguage().equals("ja"))
                            DATE_FORMAT_NOW = "yyyy年MM月dd日 HH時mm分";
                        String startTimeFormatted = new SimpleDateFormat(DATE_FORMAT_NOW).format(selected_share_startTimeFromDB*1000);
                        String endTimeFormatted = new SimpleDateFormat(DATE_FORMAT_NOW).format(selected_share_endTimeFromDB*1000);
                        String restrictionMessage = getString(R.string.share_lock_restriction, startTimeFormatted, endTimeFormatted);
                        tv_shareTimeLimit.setText(restrictionMessage);
                        // When the lock row does not allow offline access, online access is
                        // forced: the switch is set on, made unclickable and dimmed. Setting it on
                        // also fires its listener, which sets selected_share_lock_retractable to
                        // true.
                        if(!selected_lock_isOffline) {
                            retractableSwitch.setChecked(true);
                            retractableSwitch.setClickable(false);
                            retractableSwitch.setAlpha((float) 0.3);
                            tv_shareModeInfo.setText("Offline access for the selected lock is blocked by Super Admin");
                        }
                        else
                        {
                            // Offline access is allowed, so the switch is re-enabled, but it is
                            // still reset to online as the starting state for each newly selected
                            // lock.
                            retractableSwitch.setAlpha((float) 1.0);
                            retractableSwitch.setClickable(true);
                            // only adjust text label when not blocked.
                            retractableSwitch.setChecked(true);
                            retractableSwitch.setAlpha((float) 1.0);
                            if(retractableSwitch.isChecked())
                                tv_shareModeInfo.setText(getString(R.string.recipient_has_to_have_internet_connectivity_to_access_lock));
                        }
                    }
                    else
                    {
                        // Same handling of the offline flag as the branch above, but the
                        // time-limit banner is hidden.
                        retractableSwitch.setClickable(true);
                        tv_shareTimeLimit.setVisibility(View.GONE);
                        if(!selected_lock_isOffline) {
                            retractableSwitch.setChecked(true);
                            retractableSwitch.setClickable(false);
                            retractableSwitch.setAlpha((float) 0.3);
                            tv_shareModeInfo.setText("Offline acccess for the selected lock is blocked by Super Admin");
                        }
                        else
                        {
                            retractableSwitch.setAlpha((float) 1.0);
                            retractableSwitch.setClickable(true);
                            // only adjust text label when not blocked.
                            retractableSwitch.setChecked(true);
                            if(retractableSwitch.isChecked())
                                tv_shareModeInfo.setText(getString(R.string.recipient_has_to_have_internet_connectivity_to_access_lock));
                        }

                    }

                    // If the lock was shared to this user on a recurring schedule, the form is
                    // preset to that schedule. The duration controls are then made unclickable so
                    // the same schedule is carried into the new share.
                    String ActionLog = cursor.getString(16);
                    if (ActionLog.equals("NORMAL-RECURR")) {
                        chooseDurationSwitch.setChecked(true);
                        // Column 22 holds weekday indices separated by commas, 0 for Sunday to 6
                        // for Saturday, in the same order as the checkbox array. Example: 1,3,5
                        // ticks Monday, Wednesday and Friday. An empty value leaves the controls
                        // unlocked.
                        if (cursor.getString(22).length() > 0) {
                            String array[] = cursor.getString(22).split(",");
                            radio_regular.setChecked(false);
                            radio_recurring.setChecked(true);
                            switch_recurring.setChecked(false);
                            // All boxes are first cleared and made unclickable, so only the stored
                            // days end up ticked. A value outside 0 to 6 throws and ends in the
                            // catch block.
                            CheckBox[] list_checkbox = {cb_sunday, cb_monday, cb_tuesday, cb_wednesday, cb_thursday, cb_friday, cb_saturday};
                            for (int j = 0; j < list_checkbox.length; j++) {
                                list_checkbox[j].setChecked(false);
                                list_checkbox[j].setClickable(false);
                            }
                            for (String s : array) {
                                list_checkbox[Integer.parseInt(s)].setChecked(true);
                            }
                            //disable this lock choose duration
                            chooseDurationSwitch.setClickable(false);
                            radio_regular.setClickable(false);
                            radio_recurring.setClickable(false);
                            switch_recurring.setClickable(false);
                            btn_start_recur.setClickable(false);
                            btn_end_recur.setClickable(false);
                        }
                    } else if (ActionLog.equals("NORMAL-RECURR-TIMED")) {
                        // Timed recurring mode also restores the stored daily window from columns
                        // 23 and 24 and the offset from column 25.
                        chooseDurationSwitch.setChecked(true);
                        if (cursor.getString(22).length() > 0) {
                            String array[] = cursor.getString(22).split(",");
                            radio_regular.setChecked(false);
                            radio_recurring.setChecked(true);
                            switch_recurring.setChecked(true);
                            CheckBox[] list_checkbox = {cb_sunday, cb_monday, cb_tuesday, cb_wednesday, cb_thursday, cb_friday, cb_saturday};
                            for (int j = 0; j < list_checkbox.length; j++) {
                                list_checkbox[j].setChecked(false);
                                list_checkbox[j].setClickable(false);
                            }
                            for (String s : array) {
                                list_checkbox[Integer.parseInt(s)].setChecked(true);
                            }

                            // A null offset column falls back to 0, which displays as GMT+00:00.
                            timezone_offset = cursor.getString(25) != null ? Integer.parseInt(cursor.getString(25)) : 0;
                            // Seconds since midnight are turned into 12-hour text. Example: 50700
                            // gives minutes (50700 % 3600) / 60 = 5, padded to 05, and hours
                            // floor(50700 / 3600) = 14, shown as 2 PM, so the field reads 2:05 PM
                            // followed by the offset.
                            selected_share_lock_startTime_recur = unixTimeStart = Integer.parseInt(cursor.getString(23));
                            String minutes = String.valueOf((unixTimeStart % 3600) / 60);
                            int hrs = (int) Math.floor(unixTimeStart / 3600.0);
                            String hours = (hrs > 12) ? String.valueOf(hrs % 12) : String.valueOf(hrs);
                            String is_AM = (hrs >= 12) ? "PM" : "AM";
                            if (minutes.length() < 2) {
                                minutes = "0" + minutes;
                            }

                            // The offset label uses the stored offset rather than the device's, so
                            // the time reads in the zone it was set in. For example, 28800 seconds
                            // becomes 28800000 ms and then GMT+08:00.
                            String display = hours + ":" + minutes + " " + is_AM + " (" + createGmtOffsetString(true, true, (timezone_offset * 1000)) + ")";
                            startTimeTextField.setText(display);

                            // The end time is decoded the same way. Both values are also copied
                            // into the recurring selection, which the writers store when the
                            // recurring-time switch is on.
                            selected_share_lock_endTime_recur = unixTimeEnd = Integer.parseInt(cursor.getString(24));
                            String minutes2 = String.valueOf((unixTimeEnd % 3600) / 60);
                            int hrs2 = (int) Math.floor(unixTimeEnd / 3600.0);
                            String hours2 = (hrs2 > 12) ? String.valueOf(hrs2 % 12) : String.valueOf(hrs2);
                            String is_AM2 = (hrs2 >= 12) ? "PM" : "AM";
                            if (minutes2.length() < 2) {
                                minutes2 = "0" + minutes2;
                            }

                            String display2 = hours2 + ":" + minutes2 + " " + is_AM2 + " (" + createGmtOffsetString(true, true, (timezone_offset * 1000)) + ")";
                            endTimeTextField.setText(display2);

                            //disable this lock choose duration
                            chooseDurationSwitch.setClickable(false);
                            radio_regular.setClickable(false);
                            radio_recurring.setClickable(false);
                            switch_recurring.setClickable(false);
                            btn_start_recur.setClickable(false);
                            btn_end_recur.setClickable(false);
                        }
                    } else {
                        // A non-recurring lock unlocks every duration control and clears the
                        // weekday boxes, undoing any lock-down left by a recurring lock chosen
                        // earlier.
                        chooseDurationSwitch.setChecked(false);
                        radio_regular.setChecked(true);
                        radio_recurring.setChecked(false);
                        switch_recurring.setChecked(false);
                        chooseDurationSwitch.setClickable(true);
                        radio_regular.setClickable(true);
                        radio_recurring.setClickable(true);
                        switch_recurring.setClickable(true);
                        btn_start_recur.setClickable(true);
                        btn_end_recur.setClickable(true);
                        CheckBox[] list_checkbox = {cb_sunday, cb_monday, cb_tuesday, cb_wednesday, cb_thursday, cb_friday, cb_saturday};
                        for (int j = 0; j < list_checkbox.length; j++) {
                            list_checkbox[j].setChecked(false);
                            list_checkbox[j].setClickable(true);
                        }
                    }

                    // Only a super admin who holds permission 2 on this lock, and who is not
                    // sharing to a recipient group, can grant resharing rights; otherwise the box
                    // is hidden and cleared.
                    if(userInfo.isSuperAdmin()) {
                        if (selected_sharePermissionTypeFromDB == 2 && !radio_recipient_group.isChecked())
                            checkBox_allowShare.setVisibility(View.VISIBLE);
                        else {
                            checkBox_allowShare.setVisibility(View.GONE);
                            checkBox_allowShare.setChecked(false);
                        }
                    }
                    else
                    {
                        // For other users the permission is forced back to 0, in case the static
                        // field still holds an earlier value.
                        checkBox_allowShare.setVisibility(View.GONE);
                        checkBox_allowShare.setChecked(false);
                        selected_lock_sharePermissionType = 0;
                    }

                    cursor.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The recipient spinner first shows whatever names Firebase_DB_management holds from an
        // earlier load. UpdateSpinner rebuilds it once fetch_Recipient_local finishes. Position 0
        // is the prompt entry.
        ArrayList<String> spinnerArray = new ArrayList<>(Collections.singletonList(getString(R.string.select_a_recipient)));
        spinnerArray.addAll(Firebase_DB_management.limitedRecipientNameList);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_user.setAdapter(adapter);
        spinner_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt, so the list index is position - 1.
                // limitedRecipientNameList holds the first entries of listRecipientName in the
                // same order, so the email at that index belongs to the name shown.
                if (position > 0) {
                    selected_share_email = Firebase_DB_management.listRecipientEmail.get(position-1);
                    selected_share_user_name = Firebase_DB_management.listRecipientName.get(position-1);

                    // Looks the email up among the values of registeredUsersOnPlatform. An empty
                    // result means the recipient has no account, so the user is warned, but the
                    // selection is kept.
                    database = FirebaseDatabase.getInstance();
                    database.getReference("registeredUsersOnPlatform")
                            .orderByValue().equalTo(selected_share_email)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    if (!dataSnapshot.exists())
                                    {
                                        SweetAlertDialog sDialog = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.WARNING_TYPE);
                                        sDialog.setTitleText("Account Not Found");
                                        sDialog.setContentText("Please make sure the user " + selected_share_email + " exists in your group.");
                                        sDialog.setConfirmText("Help");
                                        sDialog.setCancelText(getString(R.string.cancel));
                                        sDialog.setCancelClickListener(sweetAlertDialog -> sweetAlertDialog.dismissWithAnimation());
                                        // The help button opens an external web page through
                                        // ACTION_VIEW and closes the dialog.
                                        sDialog.setConfirmClickListener(sweetAlertDialog -> {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=Qt3wxltkDLc"));
                                            startActivity(intent);
                                            sweetAlertDialog.dismiss();
                                        });
                                        sDialog.show();

                                        Toasty.normal(Activity_share_lock.this, getString(R.string.email_not_found) + " " + selected_share_email, getResources().getDrawable(R.drawable.ic_cancel_black_24dp)).show();

                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                }
                            });
                }
                else
                {
                    // Choosing the prompt stores the prompt text as the email; the submit handler
                    // treats that value as no recipient selected.
                    selected_share_email =  getResources().getString(R.string.select_a_recipient);
                    selected_share_user_name = getResources().getString(R.string.select_a_recipient);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // Both lists carry the placeholder at index 0, so the spinner position indexes
                    // them directly with no offset.
                    selected_share_group_name = temp_group_name_list.get(position);
                    selected_share_group_id = temp_group_id_list.get(position);
                }
                else
                {
                    // btn_sharelock_submit checks for this empty id to reject a share with no
                    // group chosen.
                    selected_share_group_name = getResources().getString(R.string.select_a_group);
                    selected_share_group_id = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_lock_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // Same scheme as the recipient-group spinner, using the lock-group lists built
                    // in UpdateSpinner.
                    selected_share_lock_group_name = temp_lock_group_name_list.get(position);
                    selected_share_lock_group_id = temp_lock_group_id_list.get(position);
                }
                else
                {
                    selected_share_lock_group_name = getResources().getString(R.string.select_a_group);
                    selected_share_lock_group_id = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Two fixed mode labels; the selection handler below has an empty body.
        String[] mode_list = new String[]{getResources().getString(R.string.permanent),
                getResources().getString(R.string.one_time_access)};
        ArrayAdapter<String> adapterMode = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mode_list);
        adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_mode.setAdapter(adapterMode);
        spinner_mode.setAdapter(adapterMode);

        spinner_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Resharing rights and OTA exclude each other, so ticking the box turns OTA off. The
        // permission written to recipients becomes 1 only for a super admin with the box ticked.
        checkBox_allowShare.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked)
                otaSwitch.setChecked(false);
            if(userInfo.isSuperAdmin())
                selected_lock_sharePermissionType = isChecked ? 1 : 0;
            else
                selected_lock_sharePermissionType = 0;
        });

        // Starts the chain that loads recipients and then fills the recipient, group and
        // lock-group spinners for the signed-in user.
        String userUid = FirebaseAuth.getInstance().getUid();
        fetch_Recipient_local(userUid);
    }


    /**
     * Up navigation closes the screen. The method returns true for every item, so every menu
     * selection is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id_select = item.getItemId();
        if(id_select == android.R.id.home) {
            this.finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches the recipient list of the user, keeping a name list limited to the maximum user count,
     * and checks whether each recipient is registered on the platform.
     */
    public void fetch_Recipient_local(String userUid)
    {
        // The progress bar stays up until the last callback of UpdateSpinner's chain, or a
        // cancellation, closes it.
        customProgressBar.ShowProgressBar(this, "pleaseWait");
        // These counters are single-element arrays so the anonymous listeners can update them;
        // captured locals must be effectively final.
        final long[] number_of_user = {0};
        final int[] RecipientCount = {0};

        // The local lists are filled first and published to Firebase_DB_management only when the
        // checks finish, so the spinner is never built from a half-loaded list.
        List<String> listRecipientEmail = new ArrayList<>();
        List<String> listRecipientName = new ArrayList<>();
        List<Boolean> listRecipientExists = new ArrayList<>();
        List<String> limitedRecipientNameList = new ArrayList<>();


        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Each child of userFriendListIndustrial/<uid> is one saved recipient, with friendEmail
        // and friendName fields.
        DatabaseReference ref = database.getReference("userFriendListIndustrial").child(userUid);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()) {
                    number_of_user[0] = snapshot.getChildrenCount();
                    for (final DataSnapshot snapshotIterator : snapshot.getChildren()) {
                        // Each recipient is provisionally marked as existing before the
                        // registration checks run.
                        listRecipientEmail.add(snapshotIterator.child("friendEmail").getValue().toString());
                        listRecipientName.add(snapshotIterator.child("friendName").getValue().toString());
                        listRecipientExists.add(Boolean.valueOf(true));
                        // Only the first MainActivity.Maximum_userLimits names go into the limited
                        // list shown in the spinner, while the full email and name lists keep
                        // every recipient. Example: with a limit of 5 and 8 recipients, the
                        // spinner offers 5 names and listRecipientEmail holds 8.
                        if(RecipientCount[0] < MainActivity.Maximum_userLimits)
                        {
                            limitedRecipientNameList.add(snapshotIterator.child("friendName").getValue().toString());
                            RecipientCount[0]++;
                        }
                    }
                }
                else
                {
                    // With no friend list, the lists are emptied, which sends control to the empty
                    // branch below.
                    limitedRecipientNameList.clear();
                    listRecipientEmail.clear();
                    listRecipientName.clear();
                    listRecipientExists.clear();
                }

                // With no recipients, the empty lists are published and the spinners built
                // straight away, with no registration checks.
                if(listRecipientName.size() == 0)
                {
                    Firebase_DB_management.listRecipientEmail = listRecipientEmail;
                    Firebase_DB_management.listRecipientName = listRecipientName;
                    Firebase_DB_management.listRecipientExists = listRecipientExists;
                    Firebase_DB_management.limitedRecipientNameList = limitedRecipientNameList;
                    Firebase_DB_management.number_of_user = number_of_user[0];
                    Firebase_DB_management.RecipientCount = RecipientCount[0];
                    UpdateSpinner();
                }
                else
                {
                    //check if each user exists in platform
                    int[] check_avail_count = {0};
                    // One registration lookup runs per recipient, and the callbacks can return in
                    // any order. A shared counter, not the loop index, therefore decides when all
                    // have answered.
                    for(int i=0; i < listRecipientEmail.size(); i++) {
                        final int finalI = i;
                        FirebaseDatabase.getInstance().getReference("registeredUsersOnPlatform")
                                .orderByValue().equalTo(listRecipientEmail.get(i))
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (!snapshot.exists())
                                            listRecipientExists.add(finalI, Boolean.valueOf(false));
                                        check_avail_count[0]++;
                                        // When the count reaches the number of recipients, the
                                        // lists are published and UpdateSpinner runs once. If any
                                        // lookup is cancelled, the count stays short and this load
                                        // does not rebuild the spinners.
                                        if (check_avail_count[0] == listRecipientEmail.size()) {
                                            Firebase_DB_management.listRecipientEmail = listRecipientEmail;
                                            Firebase_DB_management.listRecipientName = listRecipientName;
                                            Firebase_DB_management.listRecipientExists = listRecipientExists;
                                            Firebase_DB_management.limitedRecipientNameList = limitedRecipientNameList;
                                            Firebase_DB_management.number_of_user = number_of_user[0];
                                            Firebase_DB_management.RecipientCount = RecipientCount[0];
                                            UpdateSpinner();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                        // A cancelled lookup closes the progress bar and shows the
                                        // database error.
                                        customProgressBar.closeDialog(0);
                                        Toast.makeText(Activity_share_lock.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                customProgressBar.closeDialog(0);
                Toast.makeText(Activity_share_lock.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Updates the recipient, group and lock group spinners.
     */
    public void UpdateSpinner()
    {
        // Rebuilds the recipient spinner from the lists just published. It then reads recipient
        // groups and, only after they arrive, lock groups; the progress bar closes at the end of
        // that chain.
        ArrayList<String> spinnerArray = new ArrayList<>(Collections.singletonList(getString(R.string.select_a_recipient)));
        spinnerArray.addAll(Firebase_DB_management.limitedRecipientNameList);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_user.setAdapter(adapter);

        // Each list starts with its placeholder so spinner positions line up with ids; an empty id
        // marks no selection.
        temp_group_name_list = new ArrayList<>(Collections.singletonList(getString(R.string.select_a_group)));
        temp_group_id_list = new ArrayList<>(Collections.singletonList(""));
        // Groups are stored under GroupManagement/<super admin uid>/<user uid>, one child per
        // group, keyed by the group id.
        FirebaseDatabase.getInstance().getReference("GroupManagement")
                        .child(userInfo.getSuperAdminUID())
                        .child(FirebaseAuth.getInstance().getUid())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            for (final DataSnapshot snapshotIterator : snapshot.getChildren()) {
                                // A group with no groupName shows the null_text string instead,
                                // which keeps the name and id lists the same length.
                                temp_group_name_list.add(snapshotIterator.child("groupName").getValue() != null ? snapshotIterator.child("groupName").getValue().toString() : getString(R.string.null_text));
                                temp_group_id_list.add(snapshotIterator.getKey());
                            }
                        }

                        ArrayAdapter<String> adapter_group = new ArrayAdapter<>(Activity_share_lock.this, android.R.layout.simple_spinner_item, temp_group_name_list);
                        adapter_group.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_group.setAdapter(adapter_group);

                        // The lock-group lists are rebuilt inside the group callback, so the two
                        // reads happen one after the other.
                        temp_lock_group_name_list = new ArrayList<>(Collections.singletonList(getString(R.string.select_a_group)));
                        temp_lock_group_id_list = new ArrayList<>(Collections.singletonList(""));
                        // Lock groups live under lockGroupManagement on the same super admin and
                        // user path. Each child key is a lock-group id, and its name field is the
                        // label.
                        FirebaseDatabase.getInstance().getReference("lockGroupManagement")
                                .child(userInfo.getSuperAdminUID())
                                .child(FirebaseAuth.getInstance().getUid())
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (snapshot.exists()){
                                            for (final DataSnapshot snapshotIterator : snapshot.getChildren()) {
                                                temp_lock_group_name_list.add(snapshotIterator.child("name").getValue() != null ? snapshotIterator.child("name").getValue().toString() : getString(R.string.null_text));
                                                temp_lock_group_id_list.add(snapshotIterator.getKey());
                                            }
                                        }

                                        ArrayAdapter<String> adapter_lock_group = new ArrayAdapter<>(Activity_share_lock.this, android.R.layout.simple_spinner_item,  temp_lock_group_name_list);
                                        adapter_lock_group.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spinner_lock_group.setAdapter(adapter_lock_group);

                                        // End of the loading chain; this closes the progress bar
                                        // opened by fetch_Recipient_local.
                                        customProgressBar.closeDialog(20);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        customProgressBar.closeDialog(0);
                                        Toast.makeText(Activity_share_lock.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        customProgressBar.closeDialog(0);
                        Toast.makeText(Activity_share_lock.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Opens the separate duration screen.
     */
    public void btn_choose_duration(View v) {
        startActivity(new Intent(Activity_share_lock.this, ChooseDurationActivity.class));
    }

    /**
     * Opens the retract-access screen only when there is a network connection; offline, a notice
     * dialog is shown instead. The next two handlers follow the same pattern.
     */
    public void btn_retract_access(View v) {
        if (Helper_Network.haveNetworkConnection(this)) {
            startActivity(new Intent(v.getContext(), Activity_retract_access.class));
        } else {
            SweetAlertDialog sDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
            sDialog.setTitleText(getString(R.string.pls_note));
            sDialog.setContentText(getString(R.string.you_are_not_connected_access_lock));
            sDialog.show();
        }
    }

    public void btn_share_add_user(View v) {
        if (Helper_Network.haveNetworkConnection(this)) {
            startActivity(new Intent(Activity_share_lock.this, Activity_manage_recipients.class));
        } else {
            SweetAlertDialog sDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
            sDialog.setTitleText(getString(R.string.pls_note));
            sDialog.setContentText(getString(R.string.you_are_not_connected_access_lock));
            sDialog.show();
        }
    }

    public void btn_share_history(View v) {
        if (Helper_Network.haveNetworkConnection(this)) {
            startActivity(new Intent(Activity_share_lock.this, Activity_share_history.class));
        } else {
            SweetAlertDialog sDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
            sDialog.setTitleText(getString(R.string.pls_note));
            sDialog.setContentText(getString(R.string.you_are_not_connected_access_lock));
            sDialog.show();
        }
    }

    /**
     * Opens the picker on its time page only. mFragmentCallbackStartRecur keeps just the hour and
     * minute and ignores the date part of the result.
     */
    public void btn_start_recurring(View v) {
        SublimePickerFragment pickerFrag = new SublimePickerFragment();
        pickerFrag.setCallback(mFragmentCallbackStartRecur);

        // Options
        SublimeOptions options = new SublimeOptions();
        options.setPickerToShow(SublimeOptions.Picker.TIME_PICKER);
        options.setDisplayOptions(SublimeOptions.ACTIVATE_TIME_PICKER
        );


        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", options);
        pickerFrag.setArguments(bundle);


        pickerFrag.setStyle(0, 0);
        pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
    }

    /**
     * Same as btn_start_recurring, for the end of the daily window.
     */
    public void btn_end_recurring(View v) {
        SublimePickerFragment pickerFrag = new SublimePickerFragment();
        pickerFrag.setCallback(mFragmentCallbackEndRecur);

        // Options
        SublimeOptions options = new SublimeOptions();
        options.setPickerToShow(SublimeOptions.Picker.TIME_PICKER);
        options.setDisplayOptions(SublimeOptions.ACTIVATE_TIME_PICKER
        );


        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", options);
        pickerFrag.setArguments(bundle);


        pickerFrag.setStyle(0, 0);
        pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
    }
    /**
     * Turns the picked date and time into Unix seconds for the absolute start. The pick is
     * rejected if it falls after an end already chosen, or more than ten minutes in the past;
     * otherwise it is stored and displayed.
     */
    SublimePickerFragment.Callback mFragmentCallbackStart = new SublimePickerFragment.Callback() {

        @Override
        public void onCancelled() {
            // Do nothing.
        }
        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {

            //get conversion times
            mSelectedDateStart = selectedDate;
            // Truncates the picked instant to the start of its UTC day. Example: 1700000000
            // seconds minus 1700000000 % 86400 (80000) gives 1699920000.
            unixDateStart = (mSelectedDateStart.getFirstDate().getTimeInMillis() / 1000) - (mSelectedDateStart.getFirstDate().getTimeInMillis() / 1000) % 86400;

            TimeZone mCurrentTimeZone = Calendar.getInstance().getTimeZone();
            // Formatting with pattern ssZ yields text such as 00+0800. Its last four characters
            // give the offset hours and minutes.
            SimpleDateFormat mTimezoneDate = new SimpleDateFormat("ssZ");
            mTimezoneDate.setTimeZone(mCurrentTimeZone);
            Date startDate = new Date(unixDateStart * 1000);
            final String timeZoneInString_sDate = mTimezoneDate.format(startDate);
            String sTimeZoneOffset_sDate = timeZoneInString_sDate.substring(timeZoneInString_sDate.length() - 4);

            // Adds the picked hour and minute after subtracting the offset read above. Example:
            // 14:30 at +0800 adds (14 - 8) * 3600 + (30 - 0) * 60 = 23400, so 1699920000 becomes
            // 1699943400.
            unixDateStart = unixDateStart + ((hourOfDay - Integer.parseInt(sTimeZoneOffset_sDate.substring(0,2))) * 3600 + (minute - Integer.parseInt(sTimeZoneOffset_sDate.substring(2,4))) * 60);
            //check if selected time valid
            if(selected_share_lock_endTime > 0 && unixDateStart > selected_share_lock_endTime)
            {
                // An end is already set (greater than 0) and this start lies after it, so the pick
                // is rejected and the stored start stays as it was.
                SweetAlertDialog mDialog = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.ERROR_TYPE);
                mDialog.setTitleText(getString(R.string.invalid_time));
                mDialog.setContentText(getString(R.string.error_start_time));
                mDialog.show();
            }
            else if(unixDateStart < System.currentTimeMillis()/1000 - 600)
            {
                // Reached when the start lies more than 600 seconds before now. Picks up to 600
                // seconds in the past are accepted.
                SweetAlertDialog mDialog = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.ERROR_TYPE);
                mDialog.setTitleText(getString(R.string.invalid_time));
                mDialog.setContentText(getString(R.string.selected_time_cannot_be_lower_than_current_time));
                mDialog.show();
            }
            else
            {
                //Update the textfields
                selected_share_lock_startTime = unixDateStart;
                // Only a valid pick reaches this point and updates selected_share_lock_startTime.
                // The label adds the device's Z offset, such as +0800, after GMT.
                Date startDate_frag = new Date(unixDateStart*1000);

                if(Locale.getDefault().getLanguage().equals("ja"))
                {
                    // Japanese locales get a year-first, 24-hour pattern. Other locales get
                    // weekday, month, day, year and 12-hour time.
                    String text = new SimpleDateFormat("E, yyyy年MM月dd日 HH時mm分").format(startDate_frag) + " (GMT" + new SimpleDateFormat("Z").format(startDate_frag) + ")";
                    startDateTextField.setText(text);
                }
                else
                {
                    startDateTextField.setText(new SimpleDateFormat("E, MMM dd yyyy hh:mm a").format(startDate_frag) + " (GMT" + new SimpleDateFormat("Z").format(startDate_frag) + ")");
                }
            }
        }
    };

    /**
     * Mirror of mFragmentCallbackStart for the end of the absolute window, with the order check
     * reversed.
     */
    SublimePickerFragment.Callback mFragmentCallbackEnd = new SublimePickerFragment.Callback() {

        @Override
        public void onCancelled() {
            // Do nothing.
        }
        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {

            //get conversion times
            mSelectedDateEnd = selectedDate;
            // Same day truncation and offset correction as the start callback; the worked example
            // there applies here too.
            unixDateEnd = (mSelectedDateEnd.getFirstDate().getTimeInMillis() / 1000) - (mSelectedDateEnd.getFirstDate().getTimeInMillis() / 1000) % 86400;

            TimeZone mCurrentTimeZone = Calendar.getInstance().getTimeZone();
            SimpleDateFormat mTimezoneDate = new SimpleDateFormat("ssZ");
            mTimezoneDate.setTimeZone(mCurrentTimeZone);
            Date startDate = new Date(unixDateEnd * 1000);
            final String timeZoneInString_sDate = mTimezoneDate.format(startDate);
            String sTimeZoneOffset_sDate = timeZoneInString_sDate.substring(timeZoneInString_sDate.length() - 4);
            unixDateEnd = unixDateEnd + ((hourOfDay - Integer.parseInt(sTimeZoneOffset_sDate.substring(0,2))) * 3600 + (minute - Integer.parseInt(sTimeZoneOffset_sDate.substring(2,4))) * 60);

            //check if selected time valid
            if(selected_share_lock_startTime > 0 && unixDateEnd < selected_share_lock_startTime)
            {
                // A start is already set and this end lies before it, so the pick is rejected and
                // the stored end is left unchanged.
                SweetAlertDialog mDialog = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.ERROR_TYPE);
                mDialog.setTitleText(getString(R.string.invalid_time));
                mDialog.setContentText(getString(R.string.error_end_time));
                mDialog.show();
            }
            else if(unixDateEnd < System.currentTimeMillis()/1000 - 600)
            {
                // Ends more than 600 seconds in the past are rejected as well.
                SweetAlertDialog mDialog = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.ERROR_TYPE);
                mDialog.setTitleText(getString(R.string.invalid_time));
                mDialog.setContentText(getString(R.string.selected_time_cannot_be_lower_than_current_time));
                mDialog.show();
            }
            else
            {
                //Update the textfields
                selected_share_lock_endTime = unixDateEnd;
                // The accepted end has just been stored in selected_share_lock_endTime; it is
                // shown in the end field with the same format rules as the start.
                Date endDate_frag = new Date(unixDateEnd*1000);

                if(Locale.getDefault().getLanguage().equals("ja"))
                {
                    String text = new SimpleDateFormat("E, yyyy年MM月dd日 HH時mm分").format(endDate_frag) + " (GMT" + new SimpleDateFormat("Z").format(endDate_frag) + ")";
                    endDateTextField.setText(text);
                }
                else
                {
                    endDateTextField.setText(new SimpleDateFormat("E, MMM dd yyyy hh:mm a").format(endDate_frag) + " (GMT" + new SimpleDateFormat("Z").format(endDate_frag) + ")");
                }
            }
        }
    };

    /**
     * Stores the daily start as seconds since midnight and refreshes the device offset that is
     * used for the label and for the written record.
     */
    SublimePickerFragment.Callback mFragmentCallbackStartRecur = new SublimePickerFragment.Callback() {

        @Override
        public void onCancelled() {
            // Do nothing.
        }
        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {

            //seconds since midnight
            unixTimeStart = hourOfDay * 3600 + minute * 60;
            // Device offset in seconds; it is multiplied by 1000 again for createGmtOffsetString
            // below.
            timezone_offset = (Calendar.getInstance().getTimeZone().getRawOffset() / 1000);
            String minutes = String.valueOf(minute);
            // Converts to 12-hour text: 14 becomes 2, while 12 stays 12 because only hours above
            // 12 are reduced. Minutes get a leading zero, so 7 becomes 07.
            String hours = (hourOfDay > 12) ? String.valueOf(hourOfDay % 12) : String.valueOf(hourOfDay);
            String is_AM = (hourOfDay >= 12) ? "PM" : "AM";
            if (minutes.length() < 2) {
                minutes = "0" + minutes;
            }

            //check if selected time valid
            if(selected_share_lock_endTime_recur > 0 && unixTimeStart > selected_share_lock_endTime_recur)
            {
                // An end time is set and this start is later, so the pick is rejected and the
                // previous start is kept.
                SweetAlertDialog mDialog = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.ERROR_TYPE);
                mDialog.setTitleText(getString(R.string.invalid_time));
                mDialog.setContentText(getString(R.string.error_start_time));
                mDialog.show();
            }
            else
            {
                selected_share_lock_startTime_recur = unixTimeStart;
                startTimeTextField.setText(hours + ":" + minutes + " " + is_AM + " (" + createGmtOffsetString(true, true, (timezone_offset * 1000)) + ")");
            }
        }
    };

    /**
     * Stores the daily end as seconds since midnight after checking that it is not before the
     * chosen start.
     */
    SublimePickerFragment.Callback mFragmentCallbackEndRecur = new SublimePickerFragment.Callback() {

        @Override
        public void onCancelled() {
            // Do nothing.
        }
        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {

            //seconds since midnight
            unixTimeEnd = hourOfDay * 3600 + minute * 60;
            timezone_offset = (Calendar.getInstance().getTimeZone().getRawOffset() / 1000);
            String minutes = String.valueOf(minute);
            // The hour text here is hourOfDay % 12, so 17 gives 5. Minutes are zero-padded as in
            // the start callback.
            String hours = String.valueOf(hourOfDay % 12);
            String is_AM = (hourOfDay >= 12) ? "PM" : "AM";
            if (minutes.length() < 2) {
                minutes = "0" + minutes;
            }

            //check if selected time valid
            if(selected_share_lock_startTime_recur > 0 && unixTimeEnd < selected_share_lock_startTime_recur)
            {
                // A start exists and this end is earlier, e.g. a start of 61200 (17:00) and an end
                // of 32400 (09:00). The pick is rejected with the start-time message and the
                // stored end is unchanged.
                SweetAlertDialog mDialog = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.ERROR_TYPE);
                mDialog.setTitleText(getString(R.string.invalid_time));
                mDialog.setContentText(getString(R.string.error_start_time));
                mDialog.show();
            }
            else
            {
                // The accepted end is stored for the writers, which add startTime and endTime only
                // when both are >= 0.
                selected_share_lock_endTime_recur = unixTimeEnd;
                endTimeTextField.setText(hours + ":" + minutes + " " + is_AM + " (" + createGmtOffsetString(true, true, (timezone_offset * 1000)) + ")");
            }
        }
    };

    /**
     * Validates the form and starts the share. Checks run in order: network, lock password,
     * sharing type, supported model, recipient chosen, signed-in user, then time and recurrence
     * rules. Each failure shows a message and stops. A confirm dialog follows, then Firebase
     * lookups search for an equivalent earlier grant before a writer is called.
     */
    public void btn_sharelock_submit(final View v) {
        SweetAlertDialog mDialog;
        database = FirebaseDatabase.getInstance();

        if (Helper_Network.haveNetworkConnection(this)) {
            // No share goes ahead while the selected lock's password still equals this literal;
            // the lock spinner listener warns about the same value.
            if (!selected_share_lock_password.equals("123456")) {
                if (radio_sharing_lock.isChecked()) {
                    // Only these model strings can be shared as single locks; any other model
                    // shows the not-supported notice.
                    if (selected_share_lock_model.equals("GT1000")
                            || selected_share_lock_model.equals("GT2002")
                            || selected_share_lock_model.equals("GT2100")
                            || selected_share_lock_model.equals("GT3000")
                            || selected_share_lock_model.equals("GT5100")
                            || selected_share_lock_model.equals("GT5107")
                            || selected_share_lock_model.equals("GT5109")
                            || selected_share_lock_model.equals("GT5300")
                            || selected_share_lock_model.equals("GT2500")
                            || selected_share_lock_model.equals("GT2550")
                            || selected_share_lock_model.equals("GT6200")
                            || selected_share_lock_model.equals("GT5207")) {

                        // An empty email means no recipient has been chosen on this screen at all.
                        if (selected_share_email.equals("")) {
                            mDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                            mDialog.setTitleText(getString(R.string.no_friend_is_added));
                            mDialog.setContentText(getString(R.string.pls_add_a_friend));
                            mDialog.show();
                        }
                        else if ((selected_share_email.equals(getResources().getString(R.string.select_a_recipient)) && radio_recipient_individual.isChecked()) || (selected_share_group_id.length() <= 0  && radio_recipient_group.isChecked())) {
                            // The prompt text as email means the individual prompt is selected,
                            // and an empty group id means the group placeholder is selected.
                            // Either one blocks the share for the matching recipient type.
                            mDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                            mDialog.setTitleText(getString(R.string.invalid_recipient));
                            mDialog.setContentText(getString(R.string.please_select_a_recipient));
                            mDialog.show();
                        }
                        else {
                            FirebaseUser currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                            if (currentFirebaseUser != null) {
                                if (radio_recipient_individual.isChecked())
                                {
                                    // A user cannot share to their own email. Otherwise the three
                                    // validators in the else-if run left to right and stop at the
                                    // first failure, which shows its own toast. isRecurringValid
                                    // also rebuilds list_dotw, which the writers read later.
                                    if (selected_share_email.equals(currentFirebaseUser.getEmail()) ) {
                                        Toasty.normal(Activity_share_lock.this, getString(R.string.you_already_have_this_lock), getResources().getDrawable(R.drawable.ic_error_outline_black_24dp)).show();
                                    } else if (isSelectedTimeValid() && isRecurringValid() && isRecurringTimeValid()) {
                                        String retractable_text = "";
                                        // The confirmation text explains the access mode: offline
                                        // shares cannot be withdrawn, and online ones need the
                                        // recipient to be connected.
                                        if (!selected_share_lock_retractable)
                                            retractable_text = getString(R.string.once_shared_cannot_retract);
                                        else
                                            retractable_text = getString(R.string.user_has_to_be_online_to_access);
                                        SweetAlertDialog dialog = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.NORMAL_TYPE);
                                        dialog.setTitleText(getString(R.string.pls_confirm));
                                        dialog.setContentText(getString(R.string.are_you_sure_you_want_to_share, selected_share_lock, selected_share_email) + retractable_text);
                                        dialog.setConfirmText(getString(R.string.yes));
                                        dialog.setConfirmClickListener(sweetAlertDialog ->
                                        {
                                            dialog.dismissWithAnimation();
                                            // The offset is refreshed at confirm time, so the
                                            // written recurring record uses the device's current
                                            // raw offset.
                                            timezone_offset = (Calendar.getInstance().getTimeZone().getRawOffset() / 1000);
                                            // The user may share only a lock they administer (its
                                            // name is in getAdminLockNameList) or one on which
                                            // they hold limited permission 1. Any other case gets
                                            // the own-lock message.
                                            if(userInfo.getAdminLockNameList().contains(selected_share_lock) || selected_sharePermissionTypeFromDB == 1) {
                                                pls_wait_is_sending = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.PROGRESS_TYPE);
                                                pls_wait_is_sending.setTitleText("");
                                                pls_wait_is_sending.setContentText(getString(R.string.pls_wait_sending_data_to_ur_friend));
                                                pls_wait_is_sending.setCancelable(false);
                                                pls_wait_is_sending.show();
                                                // Reads every grant this user has made, to look for
                                                // an entry equivalent to the one being created.
                                                database.getReference("retractableSharingRegistry")
                                                        .child(userInfo.getUserUID())
                                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                //check if this lock is already shared to the person, if so, prompt user to modify date
                                                                boolean lock_exists_in_retracted = false;
                                                                // An array so that the nested userLocks callback can
                                                                // set it.
                                                                boolean[] lock_exists_in_user = {false};
                                                                // A registry entry counts as the same grant when it
                                                                // has this lock's serial, this recipient's email and
                                                                // a non-group sharingMode, and its window matches.
                                                                // For a timed share, that means the same start and
                                                                // end, or stored times at or below 0. For an
                                                                // unlimited share, both stored times must be 0 and,
                                                                // with OTA on, the stored mode must contain OTA.
                                                                // Example: an earlier unlimited grant matches a new
                                                                // 1700000000 to 1700086400 share.
                                                                for (final DataSnapshot snapshotIterator : snapshot.getChildren()) {
                                                                    //check if ip45serial number exists & shared to email exists &
                                                                    //check offline & start time & end time ota
                                                                    if (snapshotIterator.child("lockSerial").getValue() != null
                                                                            && snapshotIterator.child("lockSerial").getValue().toString().equals(selected_share_lock_ip45SerialNumber)
                                                                            && snapshotIterator.child("sharedToEmail").getValue() != null
                                                                            && snapshotIterator.child("sharedToEmail").getValue().toString().equals(selected_share_email)
                                                                            && snapshotIterator.child("sharingMode").getValue() != null
                                                                            &&!snapshotIterator.child("sharingMode").getValue().toString().contains("GRP")
                                                                            && ((selected_share_lock_startTime > 0 && selected_share_lock_endTime > 0) ?
                                                                            (snapshotIterator.child("shareStartTime").getValue() != null && snapshotIterator.child("shareEndTime").getValue() != null && ((selected_share_lock_startTime == (int) Math.floor(Double.parseDouble(snapshotIterator.child("shareStartTime").getValue().toString()))
                                                                                    && selected_share_lock_endTime == (int) Math.floor(Double.parseDouble(snapshotIterator.child("shareEndTime").getValue().toString()))) || ((int) Math.floor(Double.parseDouble(snapshotIterator.child("shareStartTime").getValue().toString())) <= 0 && (int) Math.floor(Double.parseDouble(snapshotIterator.child("shareEndTime").getValue().toString())) <= 0))): (snapshotIterator.child("shareStartTime").getValue() != null && snapshotIterator.child("shareEndTime").getValue() != null && (int) Math.floor(Double.parseDouble(snapshotIterator.child("shareStartTime").getValue().toString())) == 0 && ((int) Math.floor(Double.parseDouble(snapshotIterator.child("shareEndTime").getValue().toString())) == 0
                                                                            && ( !otaSwitch.isChecked() || (snapshotIterator.child("sharingMode").getValue() != null && snapshotIterator.child("sharingMode").getValue().toString().contains("OTA"))))))
                                                                    )
                                                                        lock_exists_in_retracted = true;
                                                                }
                                                                // Copied into an effectively final local so the
                                                                // following anonymous listeners can read it.
                                                                boolean finalLock_exists_in_retracted = lock_exists_in_retracted;

                                                                // Finds the recipient's uid.
                                                                // registeredUsersOnPlatform maps uid keys to email
                                                                // values, so filtering by value returns the child
                                                                // whose key is the uid.
                                                                database.getReference("registeredUsersOnPlatform")
                                                                        .orderByValue().equalTo(selected_share_email)
                                                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                // If the recipient has no account,
                                                                                // lock_exists_in_user stays false.
                                                                                // checkIndividualLockShareableToIndividual then runs
                                                                                // its own account lookup and reports the missing
                                                                                // email.
                                                                                if (snapshot.exists()) {
                                                                                    for (final DataSnapshot snapshotIterator : snapshot.getChildren()) {
                                                                                        // The query already filtered by value; this
                                                                                        // comparison confirms the exact match before the key
                                                                                        // is used as the recipient's uid.
                                                                                        if (snapshotIterator.getValue().equals(selected_share_email)) {
                                                                                            String sharePermissionFriendUID = snapshotIterator.getKey();
                                                                                            // The recipient's own lock list is searched for this
                                                                                            // serial with the same window.
                                                                                            FirebaseDatabase.getInstance().getReference("userLocks").child(sharePermissionFriendUID)
                                                                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                        @Override
                                                                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                                            //check if the recipient already holds this lock with the same time range
                                                                                                            if (snapshot.exists()) {

                                                                                                                for (final DataSnapshot snapshotIterator : snapshot.getChildren()) {
                                                                                                                    if (snapshotIterator.child("ip45SerialNumber").getValue().toString().equals(selected_share_lock_ip45SerialNumber)) {
                                                                                                                        // For an unlimited share, an existing copy counts
                                                                                                                        // only if its stored start and end are both 0. For a
                                                                                                                        // timed share, both stored values, floored to whole
                                                                                                                        // seconds, must equal the new ones.
                                                                                                                        if (!(selected_share_lock_startTime > 0) && !(selected_share_lock_endTime > 0)) {
                                                                                                                            if ((int) Math.floor(Double.parseDouble(snapshotIterator.child("shareStartTime").getValue().toString())) == 0 && (int) Math.floor(Double.parseDouble(snapshotIterator.child("shareEndTime").getValue().toString())) == 0)
                                                                                                                                lock_exists_in_user[0] = true;
                                                                                                                        } else if ((int) Math.floor(Double.parseDouble(snapshotIterator.child("shareStartTime").getValue().toString())) == (int) Math.floor(selected_share_lock_startTime) && (int) Math.floor(Double.parseDouble(snapshotIterator.child("shareEndTime").getValue().toString())) == (int) Math.floor(selected_share_lock_endTime))
                                                                                                                            lock_exists_in_user[0] = true;
                                                                                                                    }
                                                                                                                }
                                                                                                                // Passes both duplicate flags on. The share goes
                                                                                                                // ahead unless the lock is found both in the
                                                                                                                // registry and in the recipient's lock list.
                                                                                                                checkIndividualLockShareableToIndividual(finalLock_exists_in_retracted, lock_exists_in_user[0]);
                                                                                                            } else {
                                                                                                                checkIndividualLockShareableToIndividual(finalLock_exists_in_retracted, lock_exists_in_user[0]);
                                                                                                            }

                                                                                                        }

                                                                                                        @Override
                                                                                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                                                            // A cancelled read anywhere in this chain dismisses
                                                                                                            // the progress dialog and shows the database error.
                                                                                                            pls_wait_is_sending.dismissWithAnimation();
                                                                                                            Toast.makeText(Activity_share_lock.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                                                                        }
                                                                                                    });

                                                                                        }
                                                                                    }

                                                                                } else {
                                                                                    // If we don't find the recipient in the system..
                                                                                    checkIndividualLockShareableToIndividual(finalLock_exists_in_retracted, lock_exists_in_user[0]);
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                                pls_wait_is_sending.dismissWithAnimation();
                                                                                Toast.makeText(Activity_share_lock.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        });
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                pls_wait_is_sending.dismissWithAnimation();
                                                                Toast.makeText(Activity_share_lock.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                            }
                                                        });

                                            }
                                            else
                                            {
                                                // Shown when the ownership test fails; no progress
                                                // dialog has been opened at this point.
                                                Toasty.normal(Activity_share_lock.this, getString(R.string.you_can_only_share_your_own_lock)).show();
                                            }

                                        });
                                        dialog.setCancelText(getString(R.string.cancel));
                                        dialog.setCancelClickListener(sweetAlertDialog -> sweetAlertDialog.dismissWithAnimation());
                                        dialog.show();
                                    }

                                } else if (radio_recipient_group.isChecked())
                                {
                                    // Sharing a single lock to a recipient group uses the same
                                    // validators and confirmation, then checks the registry
                                    // against the group's name.
                                    if (isSelectedTimeValid() && isRecurringValid() && isRecurringTimeValid()) {
                                        String retractable_text = "";
                                        if (!selected_share_lock_retractable)
                                            retractable_text = getString(R.string.once_shared_cannot_retract);
                                        else
                                            retractable_text = getString(R.string.user_has_to_be_online_to_access);
                                        SweetAlertDialog dialog = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.NORMAL_TYPE);
                                        dialog.setTitleText(getString(R.string.pls_confirm));
                                        dialog.setContentText(getString(R.string.are_you_sure_you_want_to_share_group, selected_share_lock, selected_share_group_name) + retractable_text);
                                        dialog.setConfirmText(getString(R.string.yes));
                                        dialog.setConfirmClickListener(sweetAlertDialog ->
                                        {
                                            dialog.dismissWithAnimation();
                                            timezone_offset = (Calendar.getInstance().getTimeZone().getRawOffset() / 1000);
                                            // Same ownership rule as the individual path.
                                            if(userInfo.getAdminLockNameList().contains(selected_share_lock) || selected_sharePermissionTypeFromDB == 1) {
                                                pls_wait_is_sending = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.PROGRESS_TYPE);
                                                pls_wait_is_sending.setTitleText("");
                                                pls_wait_is_sending.setContentText(getString(R.string.pls_wait_sending_data_to_ur_friend));
                                                pls_wait_is_sending.setCancelable(false);
                                                pls_wait_is_sending.show();
                                                database.getReference("retractableSharingRegistry")
                                                        .child(userInfo.getUserUID())
                                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                //check if this lock is already shared to the group, if so, prompt user to modify date
                                                                boolean lock_exists_in_retracted = false;
                                                                // For a group, a match needs this lock's serial, the
                                                                // group's name in sharedToEmail and a sharingMode
                                                                // containing GRP. A timed share matches only an
                                                                // identical start and end. An unlimited share
                                                                // matches stored times of 0 and, with OTA on, an OTA
                                                                // mode. Unlike the individual path, an earlier
                                                                // unlimited grant does not match a new timed one.
                                                                for (final DataSnapshot snapshotIterator : snapshot.getChildren()) {
                                                                    //check if ip45serial number exists & shared to group exists &
                                                                    //check offline & start time & end time ota
                                                                    if (snapshotIterator.child("lockSerial").getValue() != null
                                                                            && snapshotIterator.child("lockSerial").getValue().toString().equals(selected_share_lock_ip45SerialNumber)
                                                                            && snapshotIterator.child("sharedToEmail").getValue() != null
                                                                            && snapshotIterator.child("sharedToEmail").getValue().toString().equals(selected_share_group_name)
                                                                            && snapshotIterator.child("sharingMode").getValue() != null
                                                                            && snapshotIterator.child("sharingMode").getValue().toString().contains("GRP")
                                                                            && ((selected_share_lock_startTime > 0 && selected_share_lock_endTime > 0) ?
                                                                            (snapshotIterator.child("shareStartTime").getValue() != null && snapshotIterator.child("shareEndTime").getValue() != null && (selected_share_lock_startTime == (int) Math.floor(Double.parseDouble(snapshotIterator.child("shareStartTime").getValue().toString()))
                                                                                    && selected_share_lock_endTime == (int) Math.floor(Double.parseDouble(snapshotIterator.child("shareEndTime").getValue().toString()))))
                                                                            : (snapshotIterator.child("shareStartTime").getValue() != null && snapshotIterator.child("shareEndTime").getValue() != null && (int) Math.floor(Double.parseDouble(snapshotIterator.child("shareStartTime").getValue().toString())) == 0 && ((int) Math.floor(Double.parseDouble(snapshotIterator.child("shareEndTime").getValue().toString())) == 0
                                                                            && (!otaSwitch.isChecked() || (snapshotIterator.child("sharingMode").getValue() != null && snapshotIterator.child("sharingMode").getValue().toString().contains("OTA"))))))
                                                                    )
                                                                        lock_exists_in_retracted = true;
                                                                }
                                                                // No equivalent grant exists, so the history entry,
                                                                // the group's lock entry and the registry entry are
                                                                // written, and each group member is emailed.
                                                                if (!lock_exists_in_retracted) {

                                                                    // Current Unix time in seconds, stored as sharedOn.
                                                                    long mUnix_today = Long.parseLong(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())));
                                                                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                                                                    calendar.setTimeInMillis(mUnix_today * 1000L);
                                                                    String dateString = DateFormat.format("MMM dd, HH:mm", calendar).toString();
                                                                    // The history entry's sharingmode field receives the
                                                                    // value of selected_share_lock_retractable.
                                                                    Boolean is_offline = false;
                                                                    if (selected_share_lock_retractable)
                                                                        is_offline = true;

                                                                    // History entry under MyShareHistory/<user uid>;
                                                                    // push creates a new child key for every share.
                                                                    DatabaseReference mChatBotMessageRef = database.getReference("MyShareHistory").child(userInfo.getUserUID()).push();
                                                                    Map<String, Object> shareLockInfo = new HashMap<>();
                                                                    shareLockInfo.put("lockName", selected_share_lock);
                                                                    shareLockInfo.put("sharedTo", selected_share_group_name);
                                                                    shareLockInfo.put("serialno", selected_share_lock_serial);
                                                                    shareLockInfo.put("lockmodel", selected_share_lock_Type);
                                                                    shareLockInfo.put("sharingmode", is_offline);
                                                                    shareLockInfo.put("sharedOn", mUnix_today);

                                                                    //for limited share permission, pass on the admin's share access token
                                                                    if(selected_sharePermissionTypeFromDB == 1)
                                                                    {
                                                                        // A limited-permission user passes on their own
                                                                        // access token so it is stored alongside the new
                                                                        // grant.
                                                                        share_access_token_from_admin = selected_shareAccessToken;
                                                                    }
                                                                    // push().getKey() generates a unique key on the
                                                                    // client without writing anything. The key becomes
                                                                    // the new grant's shareAccessToken, stored in both
                                                                    // the group lock entry and the registry entry.
                                                                    shareAccessToken = String.valueOf(mChatBotMessageRef.child("lockName").push().getKey());
                                                                    // Unlimited shares store empty strings for the
                                                                    // dates; timed shares store the Unix seconds.
                                                                    if (selected_share_lock_startTime == 0 && selected_share_lock_endTime == 0) {
                                                                        shareLockInfo.put("startDate", "");
                                                                        shareLockInfo.put("endDate", "");
                                                                        mChatBotMessageRef.setValue(shareLockInfo);
                                                                    } else {
                                                                        Calendar startCalendar = Calendar.getInstance(Locale.ENGLISH);
                                                                        startCalendar.setTimeInMillis((long) selected_share_lock_startTime * 1000L);
                                                                        shareLockInfo.put("startDate", selected_share_lock_startTime);
                                                                        Calendar endCalendar = Calendar.getInstance(Locale.ENGLISH);
                                                                        endCalendar.setTimeInMillis((long) selected_share_lock_endTime * 1000L);
                                                                        shareLockInfo.put("endDate", selected_share_lock_endTime);
                                                                        mChatBotMessageRef.setValue(shareLockInfo);

                                                                    }



                                                                    // New lock entry in the recipient group's groupLocks
                                                                    // list under GroupManagement.
                                                                    DatabaseReference mChatBotMessageRef_personalAccess = database.getReference("GroupManagement")
                                                                            .child(userInfo.getSuperAdminUID())
                                                                            .child(FirebaseAuth.getInstance().getUid())
                                                                            .child(selected_share_group_id)
                                                                            .child("groupLocks").push();

                                                                    // This key is reused below as the registry entry's
                                                                    // key, which ties the two records together.
                                                                    push_key_group_lock = mChatBotMessageRef_personalAccess.getKey();
                                                                    Map<String, Object> mUserLockDetails = new HashMap<>();
                                                                    mUserLockDetails.put("Name", selected_share_lock);
                                                                    mUserLockDetails.put("id", selected_lock_id);
                                                                    mUserLockDetails.put("Type", selected_share_lock_Type);
                                                                    // The lock password is stored encrypted;
                                                                    // encryptPassword returns an empty string if
                                                                    // encryption fails.
                                                                    mUserLockDetails.put("Password", encryptPassword(selected_share_lock_password));
                                                                    mUserLockDetails.put("ip45SerialNumber", selected_share_lock_ip45SerialNumber);
                                                                    mUserLockDetails.put("shareStartTime", selected_share_lock_startTime);
                                                                    mUserLockDetails.put("shareEndTime", selected_share_lock_endTime);
                                                                    mUserLockDetails.put("sharedBy", userInfo.getUserEmail());
                                                                    mUserLockDetails.put("ownedBy", selected_share_ownedBy);
                                                                    mUserLockDetails.put("isShared", true);
                                                                    mUserLockDetails.put("shareCount", 1);
                                                                    // 1 when a super admin granted resharing, otherwise
                                                                    // 0.
                                                                    mUserLockDetails.put("sharePermissionType", selected_lock_sharePermissionType);
                                                                    mUserLockDetails.put("shareAccessToken", shareAccessToken);
                                                                    mUserLockDetails.put("isOfflineLock", !selected_share_lock_retractable);
                                                                    // Weekday indices are stored as a map keyed 0, 1, 2
                                                                    // and so on; list_dotw [1, 3] gives {0: 1, 1: 3}.
                                                                    // The offset goes into selectedRecurringTime.
                                                                    if(radio_recurring.isChecked() && list_dotw.size()>0)
                                                                    {
                                                                        Map<String, Object> updatePortMap = new HashMap<>();
                                                                        for(int i=0; i<list_dotw.size(); i++)
                                                                        {
                                                                            updatePortMap.put(String.valueOf(i), list_dotw.get(i));
                                                                        }
                                                                        mUserLockDetails.put("recurringDays", updatePortMap);
                                                                        Map<String, Object> selectedRecurTime = new HashMap<>();
                                                                        selectedRecurTime.put("offset", timezone_offset);
                                                                        mUserLockDetails.put("selectedRecurringTime", selectedRecurTime);
                                                                    }
                                                                    // With a daily window, selectedRecurringTime is
                                                                    // replaced by a map that holds start, end and
                                                                    // offset, so the offset-only map from the block
                                                                    // above does not survive.
                                                                    if(switch_recurring.isChecked() && selected_share_lock_startTime_recur >= 0 && selected_share_lock_endTime_recur >= 0)
                                                                    {
                                                                        Map<String, Object> selectedRecurTime = new HashMap<>();
                                                                        selectedRecurTime.put("startTime", selected_share_lock_startTime_recur);
                                                                        selectedRecurTime.put("endTime", selected_share_lock_endTime_recur);
                                                                        selectedRecurTime.put("offset", timezone_offset);
                                                                        mUserLockDetails.put("selectedRecurringTime", selectedRecurTime);
                                                                    }
                                                                    //check for ota
                                                                    if(radio_recurring.isChecked()) {
                                                                        if (switch_recurring.isChecked()) {
                                                                            // The sharingMode string encodes the timing. The GRP
                                                                            // suffix marks group grants, which the individual
                                                                            // duplicate check skips and the group check
                                                                            // requires.
                                                                            mUserLockDetails.put("sharingMode", "NORMAL-RECURR-TIMED-GRP");
                                                                        } else {
                                                                            mUserLockDetails.put("sharingMode", "NORMAL-RECURR-GRP");
                                                                        }

                                                                    }
                                                                    else
                                                                    {
                                                                        // OTA is written only in regular mode; choosing
                                                                        // recurring mode turns OTA off.
                                                                        if(otaSwitch.isChecked())
                                                                            mUserLockDetails.put("sharingMode", "OTA-GRP");
                                                                        else
                                                                            mUserLockDetails.put("sharingMode", "NORMAL-GRP");
                                                                    }

                                                                    //Check for limited share permission, immediately assign admin their own permission token if that is the case
                                                                    if(selected_sharePermissionTypeFromDB == 1) {
                                                                        mUserLockDetails.put("shareAccessTokenByAdmin", share_access_token_from_admin);
                                                                    }
                                                                    // isOfflineLock is true when offline access was
                                                                    // chosen and false for online access.
                                                                    if(selected_share_lock_retractable)
                                                                    {
                                                                        mUserLockDetails.put("isOfflineLock", false);
                                                                    }
                                                                    else
                                                                    {
                                                                        mUserLockDetails.put("isOfflineLock", true);
                                                                    }
                                                                    // Written without a completion listener, so the flow
                                                                    // continues at once.
                                                                    mChatBotMessageRef_personalAccess.setValue(mUserLockDetails);

                                                                    //share to retractable registry
                                                                    DatabaseReference mChatBotMessageRef_rSystem = database.getReference("retractableSharingRegistry")
                                                                            .child(userInfo.getUserUID())
                                                                            .child(push_key_group_lock);
                                                                    // Registry record listing this grant among the
                                                                    // user's shares. sharedToEmail holds the group name
                                                                    // and sharedToUID the group id, which is what the
                                                                    // group duplicate check reads.
                                                                    Map<String, Object> retractable_system = new HashMap<>();

                                                                    retractable_system.put("allowAccess", true);
                                                                    retractable_system.put("isOfflineLock", !selected_share_lock_retractable);
                                                                    // id equals the entry's own key,
                                                                    // push_key_group_lock.
                                                                    retractable_system.put("id", mChatBotMessageRef_rSystem.getKey());
                                                                    retractable_system.put("lockId", selected_lock_id);
                                                                    retractable_system.put("lockSerial", selected_share_lock_ip45SerialNumber);
                                                                    retractable_system.put("senderUID", userInfo.getUserUID());
                                                                    retractable_system.put("shareAccessToken", shareAccessToken);
                                                                    retractable_system.put("shareAccessTokenByAdmin", share_access_token_from_admin);
                                                                    retractable_system.put("sharedLockName", selected_share_lock);
                                                                    retractable_system.put("sharedOn", mUnix_today);
                                                                    retractable_system.put("sharedToEmail", selected_share_group_name);
                                                                    retractable_system.put("sharedToUID", selected_share_group_id);
                                                                    retractable_system.put("ownedBy", selected_share_ownedBy);

                                                                    retractable_system.put("shareEndTime", selected_share_lock_endTime);
                                                                    retractable_system.put("shareStartTime", selected_share_lock_startTime);

                                                                    System.out.println("cmdcmd ke 4738295234  "+selected_share_group_id);

                                                                    // Reads the recipient group's members and sends one
                                                                    // email to each member with a non-empty memberEmail.
                                                                    // The callback runs after this method returns, by
                                                                    // which time the registry record below has been
                                                                    // built and written.
                                                                    FirebaseDatabase.getInstance().getReference("GroupManagement")
                                                                            .child(userInfo.getSuperAdminUID())
                                                                            .child(FirebaseAuth.getInstance().getUid())
                                                                            .child(selected_share_group_id)
                                                                            .child("groupMembers").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                @Override
                                                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                        if (snapshot.exists())
                                                                                            for (final DataSnapshot snapshotIterator : snapshot.getChildren()) {
                                                                                                if(snapshotIterator.hasChild("memberEmail"))
                                                                                                {
                                                                                                    String email = snapshotIterator.child("memberEmail").getValue(String.class);

                                                                                                    if(email != null && !email.isEmpty())
                                                                                                    {
                                                                                                        System.out.println("cmdcmd ke 4738295234 b "+email);
                                                                                                        // Emails the member with the sender's email, the
                                                                                                        // lock serial and the lock name.
                                                                                                        sendViaMailGun(FirebaseAuth.getInstance().getCurrentUser().getEmail(),selected_share_lock_ip45SerialNumber, email, selected_share_lock);
                                                                                                    }
                                                                                                }
                                                                                            }

                                                                                }
                                                                                @Override
                                                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                                }
                                                                            });

                                                                    // sharePermissionType goes into the registry only
                                                                    // for users with limited permission; the group lock
                                                                    // entry above always carries it.
                                                                    if(selected_sharePermissionTypeFromDB == 1) {
                                                                        retractable_system.put("sharePermissionType", selected_lock_sharePermissionType);
                                                                    }

                                                                    // Same recurring fields as in the group lock entry,
                                                                    // so the registry and the group copy describe the
                                                                    // same schedule.
                                                                    if (radio_recurring.isChecked() && list_dotw.size()>0)
                                                                    {
                                                                        Map<String, Object> updatePortMap = new HashMap<>();
                                                                        for(int i=0; i<list_dotw.size(); i++)
                                                                        {
                                                                            updatePortMap.put(String.valueOf(i), list_dotw.get(i));
                                                                        }
                                                                        retractable_system.put("recurringDays", updatePortMap);
                                                                        Map<String, Object> selectedRecurTime = new HashMap<>();
                                                                        selectedRecurTime.put("offset", timezone_offset);
                                                                        retractable_system.put("selectedRecurringTime", selectedRecurTime);
                                                                    }
                                                                    if (switch_recurring.isChecked() && selected_share_lock_startTime_recur >= 0 && selected_share_lock_endTime_recur >= 0)
                                                                    {
                                                                        Map<String, Object> selectedRecurTime = new HashMap<>();
                                                                        selectedRecurTime.put("startTime", selected_share_lock_startTime_recur);
                                                                        selectedRecurTime.put("endTime", selected_share_lock_endTime_recur);
                                                                        selectedRecurTime.put("offset", timezone_offset);
                                                                        retractable_system.put("selectedRecurringTime", selectedRecurTime);
                                                                    }

                                                                    //check for ota
                                                                    if(radio_recurring.isChecked()) {
                                                                        if (switch_recurring.isChecked()) {
                                                                            retractable_system.put("sharingMode", "NORMAL-RECURR-TIMED-GRP");
                                                                        } else {
                                                                            retractable_system.put("sharingMode", "NORMAL-RECURR-GRP");
                                                                        }

                                                                    }
                                                                    else
                                                                    {
                                                                        if(otaSwitch.isChecked())
                                                                            retractable_system.put("sharingMode", "OTA-GRP");
                                                                        else
                                                                            retractable_system.put("sharingMode", "NORMAL-GRP");
                                                                    }

                                                                    // The registry write completes the grant. The
                                                                    // progress dialog is dismissed and success shown
                                                                    // without waiting for the writes to finish.
                                                                    mChatBotMessageRef_rSystem.setValue(retractable_system);
                                                                    pls_wait_is_sending.dismissWithAnimation();
                                                                    SweetAlertDialog mDialog = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.SUCCESS_TYPE);
                                                                    mDialog.setTitleText(getString(R.string.done));
                                                                    mDialog.setContentText(getString(R.string.successfully_share_to_ur_friend));
                                                                    mDialog.setConfirmText(getString(R.string.dismiss));
                                                                    mDialog.setConfirmClickListener(sweetAlertDialog2 -> {
                                                                        sweetAlertDialog2.dismissWithAnimation();
                                                                    });
                                                                    mDialog.show();
                                                                    // Clears the absolute dates in the form and turns
                                                                    // off resharing and the duration switch; that
                                                                    // switch's listener resets the mode and times to
                                                                    // their unlimited defaults.
                                                                    startDateTextField.setText("");
                                                                    endDateTextField.setText("");
                                                                    checkBox_allowShare.setChecked(false);
                                                                    chooseDurationSwitch.setChecked(false);

                                                                } else {
                                                                    // An equivalent group grant already exists, so
                                                                    // nothing is written.
                                                                    pls_wait_is_sending.dismissWithAnimation();
                                                                    SweetAlertDialog mDialog = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.ERROR_TYPE);
                                                                    mDialog.setTitleText(getString(R.string.error));
                                                                    mDialog.setContentText(getString(R.string.similar_shared_lock_already_exists));
                                                                    mDialog.setConfirmText(getString(R.string.ok));
                                                                    mDialog.show();
                                                                }

                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                pls_wait_is_sending.dismissWithAnimation();
                                                                Toast.makeText(Activity_share_lock.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                            }
                                            else
                                            {
                                                Toasty.normal(Activity_share_lock.this, getString(R.string.you_can_only_share_your_own_lock)).show();
                                            }
                                        });
                                        dialog.setCancelText(getString(R.string.cancel));
                                        dialog.setCancelClickListener(sweetAlertDialog -> sweetAlertDialog.dismissWithAnimation());
                                        dialog.show();
                                    }
                                }
                            } else {
                                Toast.makeText(this, R.string.please_relogin, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        mDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
                        mDialog.setTitleText(getString(R.string.pls_note));
                        mDialog.setContentText(getString(R.string.lock_model_not_supported));
                        mDialog.show();
                    }

                }
                else if (radio_sharing_lock_group.isChecked()) {
                    // Lock-group sharing reuses the recipient checks from the single-lock path and
                    // also requires a lock group to be chosen.
                    if ((selected_share_email.equals(getResources().getString(R.string.select_a_recipient)) && radio_recipient_individual.isChecked()) || (selected_share_group_id.length() <= 0  && radio_recipient_group.isChecked())) {
                        mDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                        mDialog.setTitleText(getString(R.string.invalid_recipient));
                        mDialog.setContentText(getString(R.string.please_select_a_recipient));
                        mDialog.show();
                    }
                    else if (selected_share_lock_group_id.length() <= 0  && radio_sharing_lock_group.isChecked()) {
                        // An empty id means the lock-group placeholder is selected.
                        mDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                        mDialog.setTitleText(getString(R.string.invalid_lock_group));
                        mDialog.setContentText(getString(R.string.please_select_a_lock_group));
                        mDialog.show();
                    }
                    else if(radio_recipient_individual.isChecked()) {
                        // A lock group cannot be shared to the user's own email.
                        if (selected_share_email.equals(FirebaseAuth.getInstance().getCurrentUser().getEmail())) {
                            Toasty.normal(Activity_share_lock.this, getString(R.string.you_already_have_this_lock), getResources().getDrawable(R.drawable.ic_error_outline_black_24dp)).show();
                        } else if (isSelectedTimeValid() && isRecurringValid() && isRecurringTimeValid()) {
                            String retractable_text = "";
                            if (!selected_share_lock_retractable)
                                retractable_text = getString(R.string.once_shared_cannot_retract);
                            else
                                retractable_text = getString(R.string.user_has_to_be_online_to_access);
                            SweetAlertDialog dialog = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.NORMAL_TYPE);
                            dialog.setTitleText(getString(R.string.pls_confirm));
                            dialog.setContentText(getString(R.string.are_you_sure_you_want_to_share_lock_group_individual, selected_share_lock_group_name, selected_share_email) + retractable_text);
                            dialog.setConfirmText(getString(R.string.yes));
                            dialog.setConfirmClickListener(sweetAlertDialog ->
                            {
                                dialog.dismissWithAnimation();
                                timezone_offset = (Calendar.getInstance().getTimeZone().getRawOffset() / 1000);
                                // The ownership test uses selected_share_lock, the lock chosen in
                                // spinner_lock, and the permission type read from that lock's row.
                                if(userInfo.getAdminLockNameList().contains(selected_share_lock) || selected_sharePermissionTypeFromDB == 1) {
                                    pls_wait_is_sending = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.PROGRESS_TYPE);
                                    pls_wait_is_sending.setTitleText("");
                                    pls_wait_is_sending.setContentText(getString(R.string.pls_wait_sending_data_to_ur_friend));
                                    pls_wait_is_sending.setCancelable(false);
                                    pls_wait_is_sending.show();
                                    // Earlier shares of this lock group are stored in its
                                    // sharedInstances list, each with a recipientName.
                                    database.getReference("lockGroupManagement")
                                            .child(userInfo.getSuperAdminUID())
                                            .child(userInfo.getUserUID())
                                            .child(selected_share_lock_group_id)
                                            .child("sharedInstances")
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    //check if this lock group is already shared to the person
                                                    boolean lock_exists_in_retracted = false;
                                                    if (snapshot.exists()) {

                                                        for (final DataSnapshot snapshotIterator : snapshot.getChildren()) {
                                                            String friendEmail = snapshotIterator.child("recipientName").getValue(String.class);
                                                            System.out.println("cmdcmd ke 4890012341323 b "+friendEmail + "   "+ selected_share_email);

                                                            // A share of this lock group to this email already
                                                            // exists; the loop stops at the first match.
                                                            if(friendEmail != null && friendEmail.equals(selected_share_email))
                                                            {
                                                                System.out.println("cmdcmd ke 4890012341323 c "+friendEmail + "   "+ selected_share_email);
                                                                lock_exists_in_retracted = true;
                                                                break;
                                                            }
                                                        }
                                                    }


                                                    // With no earlier share, or an earlier one plus a
                                                    // new share that has both start and end set, the
                                                    // share goes ahead. An existing share followed by a
                                                    // new unlimited one is refused through
                                                    // sendGroupLockIndividual(false).
                                                    if (!lock_exists_in_retracted) {
                                                        sendGroupLockIndividual(true);
                                                    }
                                                    else {
                                                        if(selected_share_lock_endTime != 0 && selected_share_lock_startTime != 0)
                                                        {
                                                            sendGroupLockIndividual(true);
                                                        }
                                                        else
                                                        {
                                                            sendGroupLockIndividual(false);
                                                        }
                                                    }

                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                    pls_wait_is_sending.dismissWithAnimation();
                                                    Toast.makeText(Activity_share_lock.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            });

                                }
                                else
                                {
                                    Toasty.normal(Activity_share_lock.this, getString(R.string.you_can_only_share_your_own_lock)).show();
                                }

                            });
                            dialog.setCancelText(getString(R.string.cancel));
                            dialog.setCancelClickListener(sweetAlertDialog -> sweetAlertDialog.dismissWithAnimation());
                            dialog.show();
                        }
                    }
                    else if(radio_recipient_group.isChecked()) {
                        // Lock group to a recipient group uses the same validation and
                        // confirmation as the individual case, but the duplicate check compares
                        // recipientName with the group name.
                        if (isSelectedTimeValid() && isRecurringValid() && isRecurringTimeValid()) {
                            String retractable_text = "";
                            if (!selected_share_lock_retractable)
                                retractable_text = getString(R.string.once_shared_cannot_retract);
                            else
                                retractable_text = getString(R.string.user_has_to_be_online_to_access);
                            SweetAlertDialog dialog = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.NORMAL_TYPE);
                            dialog.setTitleText(getString(R.string.pls_confirm));
                            dialog.setContentText(getString(R.string.are_you_sure_you_want_to_share_lock_group_group, selected_share_lock_group_name, selected_share_group_name) + retractable_text);
                            dialog.setConfirmText(getString(R.string.yes));
                            dialog.setConfirmClickListener(sweetAlertDialog ->
                            {
                                dialog.dismissWithAnimation();
                                timezone_offset = (Calendar.getInstance().getTimeZone().getRawOffset() / 1000);
                                if(userInfo.getAdminLockNameList().contains(selected_share_lock) || selected_sharePermissionTypeFromDB == 1) {
                                    pls_wait_is_sending = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.PROGRESS_TYPE);
                                    pls_wait_is_sending.setTitleText("");
                                    pls_wait_is_sending.setContentText(getString(R.string.pls_wait_sending_data_to_ur_friend));
                                    pls_wait_is_sending.setCancelable(false);
                                    pls_wait_is_sending.show();
                                    database.getReference("lockGroupManagement")
                                            .child(userInfo.getSuperAdminUID())
                                            .child(userInfo.getUserUID())
                                            .child(selected_share_lock_group_id)
                                            .child("sharedInstances")
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    //check if this lock group is already shared to the group
                                                    boolean lock_exists_in_retracted = false;
                                                    if (snapshot.exists()) {
                                                        System.out.println("cmdcmd ke 4890012341323 "+snapshot);
                                                        for (final DataSnapshot snapshotIterator : snapshot.getChildren()) {
                                                            String friendEmail = snapshotIterator.child("recipientName").getValue(String.class);
                                                            System.out.println("cmdcmd ke 4890012341323 b "+friendEmail + "   "+ selected_share_group_name);

                                                            // An existing share of this lock group to a
                                                            // recipient with the same name as the group counts
                                                            // as a match.
                                                            if(friendEmail != null && friendEmail.equals(selected_share_group_name))
                                                            {
                                                                System.out.println("cmdcmd ke 4890012341323 c "+friendEmail + "   "+ selected_share_group_name);
                                                                lock_exists_in_retracted = true;
                                                                break;
                                                            }
                                                        }
                                                    }


                                                    // Same decision as the individual case: proceed when
                                                    // no share exists or when the new share is timed;
                                                    // otherwise report a similar share.
                                                    if (!lock_exists_in_retracted) {
                                                        sendGroupLockGroup(true);
                                                    }
                                                    else {
                                                        if(selected_share_lock_endTime != 0 && selected_share_lock_startTime != 0)
                                                        {
                                                            sendGroupLockGroup(true);
                                                        }
                                                        else
                                                        {
                                                            sendGroupLockGroup(false);
                                                        }
                                                    }

                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                    pls_wait_is_sending.dismissWithAnimation();
                                                    Toast.makeText(Activity_share_lock.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            });

                                }
                                else
                                {
                                    Toasty.normal(Activity_share_lock.this, getString(R.string.you_can_only_share_your_own_lock)).show();
                                }

                            });
                            dialog.setCancelText(getString(R.string.cancel));
                            dialog.setCancelClickListener(sweetAlertDialog -> sweetAlertDialog.dismissWithAnimation());
                            dialog.show();
                        }
                    }
                }
            } else {
                mDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                mDialog.setTitleText(getString(R.string.error));
                mDialog.setContentText(getString(R.string.please_change_the_lock_s_password_before_you_can_share));
                mDialog.show();
            }
        } else {
            mDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
            mDialog.setTitleText(getString(R.string.pls_note));
            mDialog.setContentText(getString(R.string.you_are_not_connected_access_lock));
            mDialog.show();
        }
    }

    /**
     * Writes a lock-group grant to a recipient group, emails the members and records history.
     * Passing false only dismisses the progress dialog and reports a similar existing share.
     */
    private void sendGroupLockGroup(boolean share_access_valid) {
        if(share_access_valid) {
            long mUnix_today = Long.parseLong(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())));
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            calendar.setTimeInMillis(mUnix_today * 1000L);

            // New sharedInstances child of the chosen lock group. recipientType GROUP, with the
            // group's id and name, identifies who receives the grant.
            DatabaseReference mChatBotMessageRef_personalAccess = database.getReference("lockGroupManagement")
                    .child(userInfo.getSuperAdminUID())
                    .child(FirebaseAuth.getInstance().getUid())
                    .child(selected_share_lock_group_id)
                    .child("sharedInstances")
                    .push();
            Map<String, Object> mUserLockDetails = new HashMap<>();
            mUserLockDetails.put("recipientType", "GROUP");
            mUserLockDetails.put("recipientUID", selected_share_group_id);
            mUserLockDetails.put("recipientName", selected_share_group_name);
            mUserLockDetails.put("shareStartTime", selected_share_lock_startTime);
            mUserLockDetails.put("shareEndTime", selected_share_lock_endTime);
            mUserLockDetails.put("sharePermissionType", selected_lock_sharePermissionType);
            mUserLockDetails.put("allowAccess", true);
            System.out.println("cmdcmd ke 4889912341 "+selected_share_lock_retractable);
            // Offline grants also get isOfflineAccessRetracted set to false; online grants store
            // only isOfflineLock false.
            if(selected_share_lock_retractable)
            {
                mUserLockDetails.put("isOfflineLock", false);
            }
            else
            {
                mUserLockDetails.put("isOfflineLock", true);
                mUserLockDetails.put("isOfflineAccessRetracted", false);
            }
            // Weekday map and offset as in the single-lock writers; a daily window below replaces
            // the offset-only map.
            if(radio_recurring.isChecked() && list_dotw.size()>0)
            {
                Map<String, Object> updatePortMap = new HashMap<>();
                for(int i=0; i<list_dotw.size(); i++)
                    updatePortMap.put(String.valueOf(i), list_dotw.get(i));
                mUserLockDetails.put("recurringDays", updatePortMap);
                Map<String, Object> selectedRecurTime = new HashMap<>();
                selectedRecurTime.put("offset", timezone_offset);
                mUserLockDetails.put("selectedRecurringTime", selectedRecurTime);
            }
            if(switch_recurring.isChecked() && selected_share_lock_startTime_recur>=0 && selected_share_lock_endTime_recur >=0)
            {
                Map<String, Object> selectedRecurTime = new HashMap<>();
                selectedRecurTime.put("startTime", selected_share_lock_startTime_recur);
                selectedRecurTime.put("endTime", selected_share_lock_endTime_recur);
                selectedRecurTime.put("offset", timezone_offset);
                mUserLockDetails.put("selectedRecurringTime", selectedRecurTime);
            }
            // Sharing mode for this record: a recurring mode chosen by whether a daily window is
            // set, otherwise NORMAL-GRP. OTA is not considered here.
            if(radio_recurring.isChecked())
            {
                if(switch_recurring.isChecked())
                    mUserLockDetails.put("sharingMode", "NORMAL-RECURR-TIMED");
                else
                    mUserLockDetails.put("sharingMode", "NORMAL-RECURR");
            }
            else
            {
                mUserLockDetails.put("sharingMode", "NORMAL-GRP");
            }
            //Check for limited share permission, immediately assign admin their own permission token if that is the case
            if(selected_sharePermissionTypeFromDB == 1) {
                // Limited-permission users pass on their own token.
                mUserLockDetails.put("shareAccessTokenByAdmin", share_access_token_from_admin);
            }
            // Written without waiting; the member emails and history follow straight away.
            mChatBotMessageRef_personalAccess.setValue(mUserLockDetails);

            // Sends one email per group member with a non-empty memberEmail. The serial argument
            // is empty because a group of locks is being shared.
            FirebaseDatabase.getInstance().getReference("GroupManagement")
                    .child(userInfo.getSuperAdminUID())
                    .child(FirebaseAuth.getInstance().getUid())
                    .child(selected_share_group_id)
                    .child("groupMembers").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists())
                                    for (final DataSnapshot snapshotIterator : snapshot.getChildren()) {
                                        if(snapshotIterator.hasChild("memberEmail"))
                                        {
                                            String email = snapshotIterator.child("memberEmail").getValue(String.class);

                                            if(email != null && !email.isEmpty())
                                            {
                                                System.out.println("cmdcmd ke 4738295234 b "+email);
                                                sendViaMailGunLockGroup(FirebaseAuth.getInstance().getCurrentUser().getEmail(),"", email, selected_share_lock_group_name);
                                            }
                                        }
                                    }

                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });

            // History entry with shareType LOCKGROUP, holding the lock-group name in place of a
            // lock name.
            Map<String, Object> postValues_share_history = new HashMap<>();
            postValues_share_history.put("lockName", selected_share_lock_group_name);
            postValues_share_history.put("sharedTo", selected_share_group_name);
            postValues_share_history.put("shareType", "LOCKGROUP");

            // Times are in seconds. Both are stored when either one is positive, otherwise both
            // become empty strings. Example: start 1700000000 with end 0 still stores both
            // numbers.
            if(selected_share_lock_startTime * 1000 > 0 || selected_share_lock_endTime * 1000 > 0) {
                postValues_share_history.put("startDate", selected_share_lock_startTime);
                postValues_share_history.put("endDate", selected_share_lock_endTime);
            }
            else {
                postValues_share_history.put("startDate", "");
                postValues_share_history.put("endDate", "");
            }
            // sharedOn is the current Unix time in seconds.
            postValues_share_history.put("sharedOn", System.currentTimeMillis()/1000);
            FirebaseDatabase.getInstance().getReference("MyShareHistory").child(FirebaseAuth.getInstance().getUid()).push().setValue(postValues_share_history);

            // The writes and the member lookup are not awaited; success is shown immediately and
            // the form is reset.
            pls_wait_is_sending.dismissWithAnimation();
            SweetAlertDialog mDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
            mDialog.setTitleText(getString(R.string.done));
            mDialog.setContentText(getString(R.string.successfully_share_to_ur_friend));
            mDialog.setConfirmText(getString(R.string.dismiss));
            mDialog.setConfirmClickListener(sweetAlertDialog2 -> {
                sweetAlertDialog2.dismissWithAnimation();
            });
            mDialog.show();
            startDateTextField.setText("");
            endDateTextField.setText("");
            checkBox_allowShare.setChecked(false);
            chooseDurationSwitch.setChecked(false);
        }
        else{
            // Duplicate case: nothing was written, so only the dialog changes.
            pls_wait_is_sending.dismissWithAnimation();
            SweetAlertDialog mDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            mDialog.setTitleText(getString(R.string.error));
            mDialog.setContentText(getString(R.string.similar_shared_lock_already_exists));
            mDialog.setConfirmText(getString(R.string.ok));
            mDialog.show();
        }
    }

    /**
     * Resolves the recipient's uid and checks that the email belongs to the account group of
     * MainActivity.accountSuperAdminUID. It then writes a lock-group grant of type INDIVIDUAL, a
     * history entry and an email. Passing false only reports a similar existing share.
     */
    private void sendGroupLockIndividual(boolean share_access_valid) {
        if(share_access_valid) {
            // Filters registeredUsersOnPlatform by email value. Each matching child's key is a
            // uid, and the steps below run once for each matching child.
            database.getReference("registeredUsersOnPlatform")
                    .orderByValue().equalTo(selected_share_email)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                for (final DataSnapshot snapshotIterator : snapshot.getChildren()) {
                                    String userUid = snapshotIterator.getKey();
                                    // The recipient must be listed under the groupAccounts members
                                    // with this memberEmail; otherwise the user is asked to add
                                    // them to the group first.
                                    database.getReference("groupAccounts").child(MainActivity.accountSuperAdminUID).child("members").orderByChild("memberEmail").equalTo(selected_share_email)
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    if (snapshot.exists()) { // email exists
                                                        long mUnix_today = Long.parseLong(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())));
                                                        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                                                        calendar.setTimeInMillis(mUnix_today * 1000L);

                                                        DatabaseReference mChatBotMessageRef_personalAccess = database.getReference("lockGroupManagement")
                                                                .child(userInfo.getSuperAdminUID())
                                                                .child(FirebaseAuth.getInstance().getUid())
                                                                .child(selected_share_lock_group_id)
                                                                .child("sharedInstances")
                                                                .push();
                                                        Map<String, Object> mUserLockDetails = new HashMap<>();
                                                        // recipientUID is the resolved platform uid and
                                                        // recipientName the email, which the duplicate check
                                                        // in btn_sharelock_submit compares against.
                                                        mUserLockDetails.put("recipientType", "INDIVIDUAL");
                                                        mUserLockDetails.put("recipientUID", userUid);
                                                        mUserLockDetails.put("recipientName", selected_share_email);
                                                        mUserLockDetails.put("shareStartTime", selected_share_lock_startTime);
                                                        mUserLockDetails.put("shareEndTime", selected_share_lock_endTime);
                                                        mUserLockDetails.put("sharePermissionType", selected_lock_sharePermissionType);
                                                        mUserLockDetails.put("allowAccess", true);
                                                        System.out.println("cmdcmd ke 4889912341 "+selected_share_lock_retractable);
                                                        if(selected_share_lock_retractable)
                                                        {
                                                            mUserLockDetails.put("isOfflineLock", false);
                                                        }
                                                        else
                                                        {
                                                            mUserLockDetails.put("isOfflineLock", true);
                                                            mUserLockDetails.put("isOfflineAccessRetracted", false);
                                                        }
                                                        if(radio_recurring.isChecked() && list_dotw.size()>0) {
                                                            Map<String, Object> updatePortMap = new HashMap<>();
                                                            for (int i = 0; i < list_dotw.size(); i++)
                                                                updatePortMap.put(String.valueOf(i), list_dotw.get(i));
                                                            mUserLockDetails.put("recurringDays", updatePortMap);
                                                            Map<String, Object> selectedRecurTime = new HashMap<>();
                                                            selectedRecurTime.put("offset", timezone_offset);
                                                            mUserLockDetails.put("selectedRecurringTime", selectedRecurTime);
                                                        }
                                                        if(switch_recurring.isChecked() && selected_share_lock_startTime_recur>=0 && selected_share_lock_endTime_recur >=0)
                                                        {
                                                            Map<String, Object> selectedRecurTime = new HashMap<>();
                                                            selectedRecurTime.put("startTime", selected_share_lock_startTime_recur);
                                                            selectedRecurTime.put("endTime", selected_share_lock_endTime_recur);
                                                            selectedRecurTime.put("offset", timezone_offset);
                                                            mUserLockDetails.put("selectedRecurringTime", selectedRecurTime);
                                                        }
                                                        if(radio_recurring.isChecked())
                                                        {
                                                            if(switch_recurring.isChecked())
                                                                mUserLockDetails.put("sharingMode", "NORMAL-RECURR-TIMED");
                                                            else
                                                                mUserLockDetails.put("sharingMode", "NORMAL-RECURR");
                                                        }
                                                        else
                                                        {
                                                            // Non-recurring individual lock-group grants use
                                                            // NORMAL; no OTA mode is written for lock groups.
                                                            mUserLockDetails.put("sharingMode", "NORMAL");
                                                        }
                                                        mChatBotMessageRef_personalAccess.setValue(mUserLockDetails);


                                                        // Same history layout as in sendGroupLockGroup, with
                                                        // the recipient's email as sharedTo.
                                                        Map<String, Object> postValues_share_history = new HashMap<>();
                                                        postValues_share_history.put("lockName", selected_share_lock_group_name);
                                                        postValues_share_history.put("sharedTo", selected_share_email);
                                                        postValues_share_history.put("shareType", "LOCKGROUP");

                                                        if(selected_share_lock_startTime * 1000 > 0 || selected_share_lock_endTime * 1000 > 0) {
                                                            postValues_share_history.put("startDate", selected_share_lock_startTime);
                                                            postValues_share_history.put("endDate", selected_share_lock_endTime);
                                                        }
                                                        else {
                                                            postValues_share_history.put("startDate", "");
                                                            postValues_share_history.put("endDate", "");
                                                        }
                                                        postValues_share_history.put("sharedOn", System.currentTimeMillis()/1000);
                                                        FirebaseDatabase.getInstance().getReference("MyShareHistory").child(FirebaseAuth.getInstance().getUid()).push().setValue(postValues_share_history);

                                                        // Emails the recipient with an empty serial and the
                                                        // lock-group name.
                                                        sendViaMailGunLockGroup(FirebaseAuth.getInstance().getCurrentUser().getEmail(),"", selected_share_email, selected_share_lock_group_name);
                                                        pls_wait_is_sending.dismissWithAnimation();
                                                        SweetAlertDialog mDialog = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.SUCCESS_TYPE);
                                                        mDialog.setTitleText(getString(R.string.done));
                                                        mDialog.setContentText(getString(R.string.successfully_share_to_ur_friend));
                                                        mDialog.setConfirmText(getString(R.string.dismiss));
                                                        mDialog.setConfirmClickListener(sweetAlertDialog2 -> {
                                                            sweetAlertDialog2.dismissWithAnimation();
                                                        });
                                                        mDialog.show();
                                                        startDateTextField.setText("");
                                                        endDateTextField.setText("");
                                                        checkBox_allowShare.setChecked(false);
                                                        chooseDurationSwitch.setChecked(false);
                                                    }
                                                    else
                                                    {
                                                        // The email has an account but is not in the account
                                                        // group, so nothing is written.
                                                        pls_wait_is_sending.dismissWithAnimation();
                                                        Toasty.normal(Activity_share_lock.this, getString(R.string.please_add_user_in_your_group, selected_share_email), getResources().getDrawable(R.drawable.ic_cancel_black_24dp)).show();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                    pls_wait_is_sending.dismissWithAnimation();
                                                    Toast.makeText(Activity_share_lock.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            }
                            else
                            {
                                // No platform account has this email, so the progress dialog
                                // closes and the user is told.
                                pls_wait_is_sending.dismissWithAnimation();
                                Toasty.normal(Activity_share_lock.this, getString(R.string.email_not_found) + " " + selected_share_email, getResources().getDrawable(R.drawable.ic_cancel_black_24dp)).show();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            pls_wait_is_sending.dismissWithAnimation();
                            Toast.makeText(Activity_share_lock.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        else {
            // Duplicate case: only the dialog changes.
            pls_wait_is_sending.dismissWithAnimation();
            SweetAlertDialog mDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            mDialog.setTitleText(getString(R.string.error));
            mDialog.setContentText(getString(R.string.similar_shared_lock_already_exists));
            mDialog.setConfirmText(getString(R.string.ok));
            mDialog.show();
        }
    }

    /**
     * Performs a single-lock share to an individual once the duplicate checks in
     * btn_sharelock_submit are done. It writes only when the lock is missing from the registry or
     * from the recipient's lock list; if both contain it, a similar share is reported.
     */
    private void checkIndividualLockShareableToIndividual(boolean lock_exists_in_retracted, boolean lock_exists_in_user)
    {
        // Example: a registry match of true with a user-list match of false still proceeds, so a
        // new registry entry and a new userLocks entry are both written.
        if (!lock_exists_in_retracted || !lock_exists_in_user) {
            database.getReference("registeredUsersOnPlatform")
                    .orderByValue().equalTo(selected_share_email)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                for (final DataSnapshot snapshotIterator : snapshot.getChildren()) {
                                    // Confirms the exact email before the child key is taken as
                                    // the recipient's uid.
                                    if (snapshotIterator.getValue().equals(selected_share_email)) {
                                        String sharePermissionFriendUID = snapshotIterator.getKey();
                                        // The email must be a member of the account group under
                                        // MainActivity.accountSuperAdminUID.
                                        database.getReference("groupAccounts").child(MainActivity.accountSuperAdminUID).child("members").orderByChild("memberEmail").equalTo(selected_share_email)
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        if (snapshot.exists()) { // email exists

                                                            long mUnix_today = Long.parseLong(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())));
                                                            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                                                            calendar.setTimeInMillis(mUnix_today * 1000);
                                                            String dateString = DateFormat.format("MMM dd, HH:mm", calendar).toString();
                                                            // The history entry stores
                                                            // selected_share_lock_retractable as sharingmode, as
                                                            // in the group writer.
                                                            Boolean is_offline = false;
                                                            if (selected_share_lock_retractable)
                                                                is_offline = true;

                                                            // History entry under MyShareHistory/<user uid>,
                                                            // with empty dates for unlimited shares and Unix
                                                            // seconds otherwise.
                                                            DatabaseReference mChatBotMessageRef = database.getReference("MyShareHistory").child(userInfo.getUserUID()).push();
                                                            Map<String, Object> shareLockInfo = new HashMap<>();
                                                            shareLockInfo.put("lockName", selected_share_lock);
                                                            shareLockInfo.put("sharedTo", selected_share_email);
                                                            shareLockInfo.put("serialno", selected_share_lock_serial);
                                                            shareLockInfo.put("lockmodel", selected_share_lock_Type);
                                                            shareLockInfo.put("sharingmode", is_offline);
                                                            shareLockInfo.put("sharedOn", mUnix_today);

                                                            //for limited share permission, pass on the admin's share access token
                                                            if(selected_sharePermissionTypeFromDB == 1)
                                                            {
                                                                share_access_token_from_admin = selected_shareAccessToken;
                                                            }

                                                            // push().getKey() on a child path creates a fresh
                                                            // unique key without writing. It becomes
                                                            // shareAccessToken in both the registry entry and
                                                            // the recipient's lock entry.
                                                            shareAccessToken = String.valueOf(mChatBotMessageRef.child("lockName").push().getKey());
                                                            if (selected_share_lock_startTime == 0 && selected_share_lock_endTime == 0) {
                                                                shareLockInfo.put("startDate", "");
                                                                shareLockInfo.put("endDate", "");
                                                                mChatBotMessageRef.setValue(shareLockInfo);
                                                            } else {
                                                                Calendar startCalendar = Calendar.getInstance(Locale.ENGLISH);
                                                                startCalendar.setTimeInMillis((long) selected_share_lock_startTime * 1000L);
                                                                String date_start = DateFormat.format("MMM dd yyyy, HH:mm", startCalendar).toString();

                                                                shareLockInfo.put("startDate", selected_share_lock_startTime);

                                                                Calendar endCalendar = Calendar.getInstance(Locale.ENGLISH);
                                                                endCalendar.setTimeInMillis((long) selected_share_lock_endTime * 1000L);
                                                                String date_end = DateFormat.format("MMM dd yyyy, HH:mm", endCalendar).toString();
                                                                shareLockInfo.put("endDate", selected_share_lock_endTime);
                                                                mChatBotMessageRef.setValue(shareLockInfo);

                                                            }

                                                            // Registry entry under a new push key of
                                                            // retractableSharingRegistry/<user uid>; its id
                                                            // field repeats that key.
                                                            DatabaseReference mChatBotMessageRef_rSystem = database.getReference("retractableSharingRegistry")
                                                                    .child(userInfo.getUserUID())
                                                                    .push();
                                                            Map<String, Object> retractable_system = new HashMap<>();

                                                            retractable_system.put("allowAccess", true);
                                                            retractable_system.put("id", mChatBotMessageRef_rSystem.getKey());
                                                            retractable_system.put("lockId", selected_lock_id);
                                                            retractable_system.put("lockSerial", selected_share_lock_ip45SerialNumber);
                                                            retractable_system.put("senderUID", userInfo.getUserUID());
                                                            retractable_system.put("shareAccessToken", shareAccessToken);
                                                            retractable_system.put("shareAccessTokenByAdmin", share_access_token_from_admin);
                                                            retractable_system.put("sharedLockName", selected_share_lock);
                                                            retractable_system.put("sharedOn", mUnix_today);
                                                            retractable_system.put("sharedToEmail", selected_share_email);
                                                            // sharedToUID is the recipient's platform uid and
                                                            // sharedToEmail their email; the individual
                                                            // duplicate check compares that email.
                                                            retractable_system.put("sharedToUID", sharePermissionFriendUID);
                                                            retractable_system.put("ownedBy", selected_share_ownedBy);

                                                            retractable_system.put("shareEndTime", selected_share_lock_endTime);
                                                            retractable_system.put("shareStartTime", selected_share_lock_startTime);

                                                            // Only limited-permission users record the granted
                                                            // permission in the registry; the recipient's lock
                                                            // entry below always carries it.
                                                            if(selected_sharePermissionTypeFromDB == 1) {
                                                                retractable_system.put("sharePermissionType", selected_lock_sharePermissionType);
                                                            }

                                                            if (radio_recurring.isChecked() && list_dotw.size()>0)
                                                            {
                                                                Map<String, Object> updatePortMap = new HashMap<>();
                                                                for(int i=0; i<list_dotw.size(); i++)
                                                                {
                                                                    updatePortMap.put(String.valueOf(i), list_dotw.get(i));
                                                                }
                                                                retractable_system.put("recurringDays", updatePortMap);
                                                                Map<String, Object> selectedRecurTime = new HashMap<>();
                                                                selectedRecurTime.put("offset", timezone_offset);
                                                                retractable_system.put("selectedRecurringTime", selectedRecurTime);
                                                            }
                                                            if(switch_recurring.isChecked() && selected_share_lock_startTime_recur >= 0 && selected_share_lock_endTime_recur >= 0)
                                                            {
                                                                Map<String, Object> selectedRecurTime = new HashMap<>();
                                                                selectedRecurTime.put("startTime", selected_share_lock_startTime_recur);
                                                                selectedRecurTime.put("endTime", selected_share_lock_endTime_recur);
                                                                selectedRecurTime.put("offset", timezone_offset);
                                                                retractable_system.put("selectedRecurringTime", selectedRecurTime);
                                                            }

                                                            //check for ota
                                                            if(radio_recurring.isChecked()) {
                                                                if (switch_recurring.isChecked()) {
                                                                    retractable_system.put("sharingMode", "NORMAL-RECURR-TIMED");
                                                                } else {
                                                                    retractable_system.put("sharingMode", "NORMAL-RECURR");
                                                                }

                                                            }
                                                            else
                                                            {
                                                                // Without recurrence, OTA mode is written when the
                                                                // OTA switch is on. The switch can only be on in
                                                                // regular mode.
                                                                if(otaSwitch.isChecked())
                                                                    retractable_system.put("sharingMode", "OTA");
                                                                else
                                                                    retractable_system.put("sharingMode", "NORMAL");
                                                            }

                                                            // isOfflineLock is the opposite of the retractable
                                                            // choice: true for offline access that cannot be
                                                            // withdrawn.
                                                            retractable_system.put("isOfflineLock", !selected_share_lock_retractable);

                                                            mChatBotMessageRef_rSystem.setValue(retractable_system);

                                                            // The recipient's copy of the lock under
                                                            // userLocks/<recipient uid>, with the password
                                                            // encrypted. The duplicate check in
                                                            // btn_sharelock_submit reads this list by
                                                            // ip45SerialNumber and share times.
                                                            DatabaseReference mChatBotMessageRef_share = database.getReference("userLocks").child(sharePermissionFriendUID).push();
                                                            Map<String, Object> mUserLockDetails = new HashMap<>();
                                                            mUserLockDetails.put("Name", selected_share_lock);
                                                            mUserLockDetails.put("id", selected_lock_id);
                                                            mUserLockDetails.put("Type", selected_share_lock_Type);
                                                            // encryptPassword returns an empty string if
                                                            // encryption fails, and that empty value is what
                                                            // gets stored.
                                                            mUserLockDetails.put("Password", encryptPassword(selected_share_lock_password));
                                                            mUserLockDetails.put("ip45SerialNumber", selected_share_lock_ip45SerialNumber);
                                                            mUserLockDetails.put("shareStartTime", selected_share_lock_startTime);
                                                            mUserLockDetails.put("shareEndTime", selected_share_lock_endTime);
                                                            mUserLockDetails.put("sharedBy", userInfo.getUserEmail());
                                                            mUserLockDetails.put("ownedBy", selected_share_ownedBy);
                                                            mUserLockDetails.put("isShared", true);
                                                            mUserLockDetails.put("shareCount", 1);
                                                            mUserLockDetails.put("sharePermissionType", selected_lock_sharePermissionType);
                                                            mUserLockDetails.put("shareAccessToken", shareAccessToken);
                                                            if(radio_recurring.isChecked() && list_dotw.size()>0)
                                                            {
                                                                Map<String, Object> updatePortMap = new HashMap<>();
                                                                for(int i=0; i<list_dotw.size(); i++)
                                                                {
                                                                    updatePortMap.put(String.valueOf(i), list_dotw.get(i));
                                                                }
                                                                mUserLockDetails.put("recurringDays", updatePortMap);
                                                                Map<String, Object> selectedRecurTime = new HashMap<>();
                                                                selectedRecurTime.put("offset", timezone_offset);
                                                                mUserLockDetails.put("selectedRecurringTime", selectedRecurTime);
                                                            }
                                                            if(switch_recurring.isChecked() && selected_share_lock_startTime_recur >= 0 && selected_share_lock_endTime_recur >= 0)
                                                            {
                                                                Map<String, Object> selectedRecurTime = new HashMap<>();
                                                                selectedRecurTime.put("startTime", selected_share_lock_startTime_recur);
                                                                selectedRecurTime.put("endTime", selected_share_lock_endTime_recur);
                                                                selectedRecurTime.put("offset", timezone_offset);
                                                                mUserLockDetails.put("selectedRecurringTime", selectedRecurTime);
                                                            }

                                                            //check for ota
                                                            if(radio_recurring.isChecked()) {
                                                                if (switch_recurring.isChecked()) {
                                                                    mUserLockDetails.put("sharingMode", "NORMAL-RECURR-TIMED");
                                                                } else {
                                                                    mUserLockDetails.put("sharingMode", "NORMAL-RECURR");
                                                                }

                                                            }
                                                            else
                                                            {
                                                                if(otaSwitch.isChecked())
                                                                    mUserLockDetails.put("sharingMode", "OTA");
                                                                else
                                                                    mUserLockDetails.put("sharingMode", "NORMAL");
                                                            }

                                                            //Check for limited share permission, immediately assign admin their own permission token if that is the case
                                                            if(selected_sharePermissionTypeFromDB == 1) {
                                                                mUserLockDetails.put("shareAccessTokenByAdmin", share_access_token_from_admin);
                                                            }
                                                            if(selected_share_lock_retractable)
                                                            {
                                                                mUserLockDetails.put("isOfflineLock", false);
                                                            }
                                                            else
                                                            {
                                                                mUserLockDetails.put("isOfflineLock", true);
                                                            }

                                                            // Written after the registry entry; neither write is
                                                            // awaited.
                                                            mChatBotMessageRef_share.setValue(mUserLockDetails);

                                                            pls_wait_is_sending.dismissWithAnimation();
                                                            SweetAlertDialog mDialog = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.SUCCESS_TYPE);
                                                            mDialog.setTitleText(getString(R.string.done));
                                                            mDialog.setContentText(getString(R.string.successfully_share_to_ur_friend));
                                                            mDialog.setConfirmText(getString(R.string.dismiss));
                                                            mDialog.setConfirmClickListener(sweetAlertDialog2 -> {
                                                                sweetAlertDialog2.dismissWithAnimation();
                                                            });
                                                            mDialog.show();
                                                            // The email is sent after the success dialog
                                                            // appears; its response or failure shows its own
                                                            // toast.
                                                            sendViaMailGun(FirebaseAuth.getInstance().getCurrentUser().getEmail(), selected_share_lock_ip45SerialNumber, selected_share_email, selected_share_lock );
                                                            startDateTextField.setText("");
                                                            endDateTextField.setText("");
                                                            checkBox_allowShare.setChecked(false);
                                                            chooseDurationSwitch.setChecked(false);
                                                        }
                                                        else
                                                        {
                                                            // Registered but not in the account group, so
                                                            // nothing is written.
                                                            pls_wait_is_sending.dismissWithAnimation();
                                                            Toasty.normal(Activity_share_lock.this, getString(R.string.please_add_user_in_your_group, selected_share_email), getResources().getDrawable(R.drawable.ic_cancel_black_24dp)).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                                        pls_wait_is_sending.dismissWithAnimation();
                                                        Toast.makeText(Activity_share_lock.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }
                                }
                            } else {
                                // No platform account matches the email, so nothing is written.
                                pls_wait_is_sending.dismissWithAnimation();
                                Toasty.normal(Activity_share_lock.this, getString(R.string.email_not_found) + " " + selected_share_email, getResources().getDrawable(R.drawable.ic_cancel_black_24dp)).show();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            pls_wait_is_sending.dismissWithAnimation();
                            Toast.makeText(Activity_share_lock.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        else
        {
            // The lock exists both in the registry and in the recipient's list with the same
            // window, so the share is refused.
            pls_wait_is_sending.dismissWithAnimation();
            SweetAlertDialog mDialog = new SweetAlertDialog(Activity_share_lock.this, SweetAlertDialog.ERROR_TYPE);
            mDialog.setTitleText(getString(R.string.error));
            mDialog.setContentText(getString(R.string.similar_shared_lock_already_exists));
            mDialog.setConfirmText(getString(R.string.ok));
            mDialog.show();
        }
    }

    /**
     * Enforces the limited-permission window: a user holding permission 1 may share only inside
     * their own start and end. All other permission types pass.
     */
    private boolean isSelectedTimeValid() {
        if (selected_sharePermissionTypeFromDB == 1) {
            // Passes if the user's own window is unlimited (both 0) or the new window lies inside
            // it. Example: an own window of 1700000000 to 1700600000 with a new unlimited share (0
            // and 0) fails, because 0 is below the own start.
            if ((selected_share_startTimeFromDB == 0 && selected_share_endTimeFromDB == 0) || (selected_share_lock_startTime >= selected_share_startTimeFromDB && selected_share_lock_endTime <= selected_share_endTimeFromDB)) {
                return true;
            } else {
                String DATE_FORMAT_NOW = "MMM dd yyyy hh:mm a";
                if (Locale.getDefault().getLanguage().equals("ja"))
                    DATE_FORMAT_NOW = "yyyy年MM月dd日 HH時mm分";
                // The toast shows the allowed range, converting the stored seconds to milliseconds
                // for formatting.
                Toast.makeText(this, getString(R.string.share_lock_restriction, new SimpleDateFormat(DATE_FORMAT_NOW).format(selected_share_startTimeFromDB * 1000), new SimpleDateFormat(DATE_FORMAT_NOW).format(selected_share_endTimeFromDB * 1000)), Toast.LENGTH_LONG).show();
                return false;
            }

        }
        return true;
    }

    /**
     * Checks the timing mode. For recurring mode it collects the ticked weekdays into list_dotw, a
     * side effect the writers depend on. Regular mode passes at once and leaves list_dotw as it
     * was.
     */
    private boolean isRecurringValid() {
        boolean ret = true;
        // Make sure user selected a mode
        if (radio_regular.isChecked()) {
            return true;
        }
        if (radio_recurring.isChecked()) {
            // Array order fixes the day indices, 0 for Sunday through 6 for Saturday, which is the
            // same order the lock spinner listener uses when restoring days.
            CheckBox[] list_checkbox = {cb_sunday, cb_monday, cb_tuesday, cb_wednesday, cb_thursday, cb_friday, cb_saturday};
            list_dotw = new ArrayList<>();
            for (int i = 0; i < list_checkbox.length; i++)
                if (list_checkbox[i].isChecked()) {
                    list_dotw.add(i);
                }

            // Recurring mode with no day ticked fails with a toast.
            if (list_dotw.size() <= 0) {
                ret = false;
                Toast.makeText(this, "Please select at least one day of recurrence", Toast.LENGTH_LONG).show();
            }
        } else {
            // With neither mode selected the check also fails, without a message.
            ret = false;
        }
        return ret;
    }

    /**
     * With the daily-window switch on, both recurring times must have been picked; an unset value
     * of -1 fails.
     */
    private boolean isRecurringTimeValid() {
        // Make sure recurring start and end times were selected
        boolean ret = true;
        if (switch_recurring.isChecked()) {
            // Both values must be greater than 0. When the switch is off, the check is skipped.
            if (!(selected_share_lock_startTime_recur > 0 && selected_share_lock_endTime_recur > 0)) {
                ret = false;
                Toast.makeText(this, "Please enter a valid recurrence start/end time", Toast.LENGTH_LONG).show();
            }
        }
        return ret;
    }

    /**
     * Address, title and message of the last push notification built by createNotificationContent.
     */
    String TOPIC;
    String NOTIFICATION_TITLE;
    String NOTIFICATION_MESSAGE;

    /**
     * Builds a push payload from the given title and message and posts it. The same body object
     * goes under both data and notification, and to carries the value held in TOPIC.
     */
    private void createNotificationContent(String selected_share_lock_ip45SerialNumber, String title, String message) {

        TOPIC = "/topics/" + selected_share_lock_ip45SerialNumber; //topic must match with what the receiver subscribed to
        String topic = "/topics/" + selected_share_lock_ip45SerialNumber;

        TOPIC = "/topics/test123";

        NOTIFICATION_TITLE = title;
        NOTIFICATION_MESSAGE = message;

        // title and message come from the arguments, and body repeats the message.
        JSONObject notification = new JSONObject();
        JSONObject notifcationBody = new JSONObject();
        try {
            notifcationBody.put("title", NOTIFICATION_TITLE);
            notifcationBody.put("message", NOTIFICATION_MESSAGE);
            notifcationBody.put("body", message);

            // Requests high priority; to is the topic address held in TOPIC at this point.
            notification.put("to", TOPIC);
            notification.put("priority", "high");
            notification.put("data", notifcationBody);
            notification.put("notification", notifcationBody);
        } catch (JSONException e) {

        }
        sendNotification(notification);
    }

    /**
     * Posts the payload as JSON through the app's shared Volley request queue (MySingleton). A
     * successful response is ignored; an error shows a toast.
     */
    private void sendNotification(JSONObject notification) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(FCM_API, notification,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Activity_share_lock.this, "Request error", Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Headers sent with the notification request: the authorization value from
                // serverKey and a JSON content type.
                params.put("Authorization", serverKey);
                params.put("Content-Type", contentType);
                return params;
            }
        };
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Endpoint built from the drasaren.fcm.base system property, with the public FCM host as the
     * fallback, plus the send path.
     */
    private final String FCM_API = System.getProperty("drasaren.fcm.base", "https://fcm.googleapis.com") + "/fcm/send";
    private final String serverKey = "key=" + "YOUR_FCM_SERVER_KEY";
    private final String contentType = "application/json";

    /**
     * Sends the share-notification email through the Retrofit API client. The request carries a
     * fixed sender and subject, a plain-text line and a template name, plus template variables for
     * the owner, serial and lock name.
     */
    private void sendViaMailGun(String senderEmail, String ip45SerialNumber, String receiverEmail, String lockName) {
        String contest = "hi "+ senderEmail + " has given you lock access to lock " + ip45SerialNumber + "!";
        // The template variables are assembled as JSON text by concatenation. Example: sender a@b,
        // serial S1 and lock Door give an object with ownerName a@b, lockSerial S1 and lockName
        // Door.
        String myData = "{\"ownerName\":\"" + senderEmail + "\", \"lockSerial\":\"" + ip45SerialNumber + "\", \"lockName\":\"" + lockName + "\"}";
        Call<ResponseBody> call = RetrofitClient.getInstance().getApi().sendEmail(
                "The Example Team <noreply@mail.example>",
                receiverEmail,
                "Shared Access Granted",
                contest,
                "new-share-lock-email",
                myData
        );
        // The call is asynchronous, and its callbacks run after the request finishes.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // Only HTTP 200 is handled: the body is parsed as JSON and its message field is
                // shown. A body that is not JSON, or has no message field, ends in a printed stack
                // trace; other status codes produce no feedback.
                if(response.code()==200){
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        Toast.makeText(Activity_share_lock.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();


                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure shows the exception message.
                Toast.makeText(Activity_share_lock.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Lock-group variant of sendViaMailGun. Callers pass an empty serial and the lock-group name,
     * and the text line says lock group access.
     */
    private void sendViaMailGunLockGroup(String senderEmail,String ip45SerialNumber, String receiverEmail, String lockGroup) {
        String contest = "hi "+ senderEmail + " has given you lock group access to lock " + ip45SerialNumber + "!";
        String myData = "{\"ownerName\":\""+ senderEmail + "\", \"lockSerial\":\""+ ip45SerialNumber + "\", \"lockName\":\""+ lockGroup + "\"}";
        Call<ResponseBody> call = RetrofitClient.getInstance().getApi().sendEmail(
                "The Example Team <noreply@mail.example>",
                receiverEmail,
                "Shared Access Granted",
                contest,
                "new-share-lock-email",
                myData
        );
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if(response.code()==200){
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        Toast.makeText(Activity_share_lock.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();


                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(Activity_share_lock.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Encrypts the lock password with CryptLib using a random IV before it is stored in Firebase.
     * If CryptLib cannot be created or encryption throws, the method returns an empty string
     * rather than an exception.
     */
    public String encryptPassword(String original_password) {
        String password = "";

        try {

            CryptLib _crypt = new CryptLib();

            try {
                password = _crypt.encryptPlainTextWithRandomIV(original_password, "YOUR_CRYPT_KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {
            e.printStackTrace();

        }
        return password;
    }

    /**
     * Formats a UTC offset given in milliseconds as text, optionally prefixed with GMT and with a
     * colon between hours and minutes. Example: 19800000 with both flags gives GMT+05:30, and
     * -12600000 gives GMT-03:30.
     */
    public static String createGmtOffsetString(boolean includeGmt,
                                               boolean includeMinuteSeparator, int offsetMillis) {
        // Integer division truncates toward zero, so any seconds part of the offset is dropped.
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // Initial capacity 9 fits the longest result, GMT+hh:mm.
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        // Hours and minutes come from the absolute minute count; 330 minutes give 05 and 30.
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    /**
     * Appends value left-padded with zeros to count digits. Example: count 2 with value 5 gives
     * 05. A value that already has count digits or more is appended unchanged.
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

}
