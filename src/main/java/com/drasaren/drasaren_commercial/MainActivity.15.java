package com.drasaren.drasaren_commercial;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static Context context;

    /**
     * listDashboardLock holds every lock. The display list and the battery list below are
     * index-aligned views that are reordered together.
     */
    public static List<MyDashboardLocks> listDashboardLock = new ArrayList<>();
    private static List<MyDashboardLocks> listDashboardLockDisplay = new ArrayList<>();
    private static List<MyDashboardLocks> listSearchedLock = new ArrayList<>();
    private static List<Integer> listLockBatteryDisplay = new ArrayList<>();


    public static UserAccountInfo mUserAccountInfo;



    /**
     * Epoch seconds, as the *1000 conversions in checkRecurringAccess show.
     */
    public static long currentTimeStampGPS = 0;


    private static boolean isSearching = false;




    /**
     * Day codes separated by commas, from "0" (Sunday) to "6" (Saturday). Start and end are
     * seconds after local midnight, and the offset is the lock's UTC offset in seconds.
     */
    public static String selected_recurringDays;
    public static int selected_recurringStart = 0;
    public static int selected_recurringEnd = 0;
    public static int selected_recurringOffset = 0;
    public static String selected_lock_sharedByMode;

    BLEService mService;

    Menu nav_menu;

    ArrayList<String> list_nearby_scan;
    ArrayList<Boolean> list_nearby_scan_show_ripple;
    Handler handler_nearby_scan;
    Runnable runnable_nearby_scan;

    // dialog shown while waiting for the GPS time
    public SweetAlertDialog waitForGpsTimeDialog;
    public ArrayList<String> serial_list_display;
    private Handler HandlerGpsTime;
    Runnable runnableGpsTime;
    private boolean isLocationNullDialogShown;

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


    public String token;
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


}
