/*
 * Shows a lock's access history in a list. It reads the general audit trail for the lock serial
 * from Firebase, then, depending on the lock model, appends tag or passcode audit entries and
 * shows the combined rows. InitializerFields runs on create and on each swipe refresh; its query
 * callback chains into tagAduit or passcodeAudit, whose callbacks call updateArrayAdapterView once
 * their last child has been read. Records are held as parallel lists that each load path grows
 * together, one entry per list per record. updateArrayAdapterView passes the static lists to
 * SortAuditLogs2, copies the results back in reverse into instance lists, and binds them to one of
 * two adapters.
 */
package com.drasaren.drasaren_commercial;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.arrayAdapters.Arrayadapter_access_log_audit;
import com.drasaren.drasaren_commercial.arrayAdapters.Arrayadapter_access_log_audit_IP66;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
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

public class Activity_access_log_audit extends AppCompatActivity {

    private String serial;
    private String lockModel;
    private TextView tv_msg;
    /**
     * Parallel per-record lists: index i of every list describes the same audit entry. They are
     * static, so they outlive an activity instance, and InitializerFields empties them before each
     * load.
     */
    public static ArrayList<String> auditEmail = new ArrayList<>();
    public static ArrayList<Long> auditTime = new ArrayList<>();
    public static ArrayList<String> auditlockStatus = new ArrayList<>();
    public static ArrayList<String> auditAddress = new ArrayList<>();
    public static ArrayList<Integer>auditDeci_Value = new ArrayList<>();
    public static ArrayList<Long>auditLockBackTime = new ArrayList<>();
    public static ArrayList<Double>auditLongitude = new ArrayList<>();
    public static ArrayList<Double>auditLatitude = new ArrayList<>();
    /**
     * number_of_Access holds the child count of the query whose callback is running, and
     * currentAccessCountNumber counts the children handled so far; each callback compares the two
     * to detect its last child.
     */
    public static long number_of_Access                                                              = 0;
    private static int currentAccessCountNumber                                                   = 0;
    ListView listview;
    private FirebaseDatabase database;
    private SwipeRefreshLayout refreshLayout;
    Context context;
    public SweetAlertDialog loading_dialog;
    View rootView = null;

    /**
     * Instance lists filled by updateArrayAdapterView from the sorted static lists in reverse
     * order; these are the lists handed to the adapters.
     */
    List<String> addressList = new ArrayList();
    List<String> lockStatusList = new ArrayList();
    List<Long> timeList = new ArrayList();
    List<String> emailList = new ArrayList<>();
    List<Integer>auditDeciValueList=new ArrayList<>();
    List<Long>lockBackTimeList=new ArrayList<>();
    List<Double>longitudeList = new ArrayList<>();
    List<Double>latitudeList = new ArrayList<>();

    /**
     * Only one adapter is built per load: the IP66 one when lockModel is "10", the other one for
     * every other model.
     */
    Arrayadapter_access_log_audit_IP66 access_log_audit_ip66;
    Arrayadapter_access_log_audit accesslogAuditAdapter;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_log_audit);

        // The launching intent must carry both the "lockserial" and "lockModel" extras; if either
        // is missing, the chained calls throw a NullPointerException here.
        serial = getIntent().getExtras().get("lockserial").toString();
        lockModel = getIntent().getExtras().get("lockModel").toString();
        getSupportActionBar().setTitle(serial);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listview = (ListView) findViewById(R.id.access_audit_list_view);
        tv_msg =  findViewById(R.id.tv_msg);

        refreshLayout = findViewById(R.id.refresh_Layout);



        InitializerFields();



        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once because InitializerFields shows its own
                // progress bar while loading.
                refreshLayout.setRefreshing(false);
                InitializerFields();
            }
        });




    }



    /**
     * Starts one load. Offline, it only shows a message. Online, it clears all lists, shows
     * progress, and queries the general AuditTrail node, and the rest of the chain runs from the
     * callbacks.
     */
    private void InitializerFields(){
        if(Helper_Network.haveNetworkConnection(Activity_access_log_audit.this)) {
            // Both the static and the instance lists are cleared here; updateArrayAdapterView
            // appends to the instance lists, so without this every row would appear again after
            // each refresh.
            auditEmail.clear();
            auditTime.clear();
            auditlockStatus.clear();
            auditAddress.clear();
            auditDeci_Value.clear();
            auditLockBackTime.clear();
            auditLongitude.clear();
            auditLatitude.clear();


            emailList.clear();
            timeList.clear();
            lockStatusList.clear();
            addressList.clear();
            auditDeciValueList.clear();
            lockBackTimeList.clear();
            longitudeList.clear();
            latitudeList.clear();


            loading_dialog = new SweetAlertDialog(Activity_access_log_audit.this, SweetAlertDialog.PROGRESS_TYPE);
            loading_dialog.setTitleText(getString(R.string.loading));
            // This progress bar is closed by customProgressBar.closeDialog on each path that ends
            // a load: after binding the adapter, on an empty result, or on a cancelled query.
            customProgressBar.ShowProgressBar(Activity_access_log_audit.this, "loading");
            database = FirebaseDatabase.getInstance();


            DatabaseReference adminOldref = database.getReference("AuditTrail").child(serial);
            // orderByChild with limitToLast(500) returns at most the 500 children with the largest
            // time values, delivered in ascending time order.
            Query adminrecentPostsQuery = adminOldref.orderByChild("time").limitToLast(500);
            adminrecentPostsQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    number_of_Access = dataSnapshot.getChildrenCount();

                    // Even with no general entries, the model-specific trail is still read. Only
                    // models "7", "8" and "9" read passcode entries; "4", "10" and every other
                    // model read tag entries.
                    if (number_of_Access == 0) {
                        if (lockModel.equals("4") || lockModel.equals("10")) {
                            tagAduit();
                        }
                        else if(lockModel.equals("7")||lockModel.equals("8")||lockModel.equals("9")){
                            passcodeAudit();
                        }else {
                            tagAduit();
                        }
                    }else {
                        tv_msg.setVisibility(View.GONE);
                        // Reset so that inserts start at index 0 and the last-child check below
                        // counts only this snapshot's children.
                        currentAccessCountNumber = 0;
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                            // Each missing key falls back to a default: " N.A " for email and
                            // status, "Address not found" for the address, and 0 for time and
                            // coordinates.
                            HashMap value = (HashMap) postSnapshot.getValue();

                            String emailString = null;
                            String lockedStatusString = " N.A ";
                            String placeMarkString = "Address not found";
                            long timestamp = 0;
                            double Longitude = 0.0;
                            double Latitude = 0.0;
                            if (value.containsKey("userEmail")) {
                                emailString = value.get("userEmail").toString();
                            } else {
                                emailString = " N.A ";
                            }
                            if (value.containsKey("lockedStatus")) {
                                lockedStatusString = value.get("lockedStatus").toString();
                            } else {
                                lockedStatusString = " N.A ";
                            }

                            if (value.containsKey("Placemark")) {
                                placeMarkString = value.get("Placemark").toString();
                            } else {
                                placeMarkString = "Address not found";
                            }
                            if (value.containsKey("time")) {
                                // A value that is not a plain integer string throws
                                // NumberFormatException inside the callback; the coordinate parses
                                // below behave the same way for non-numeric text.
                                timestamp = Long.parseLong(value.get("time").toString());
                            } else {
                                timestamp = 0;
                            }
                            if (value.containsKey("Longitude")) {
                                Longitude = Double.parseDouble(value.get("Longitude").toString());
                            } else {
                                    Longitude = 0.0;
                            }
                            if (value.containsKey("Latitude")) {
                                Latitude = Double.parseDouble(value.get("Latitude").toString());
                            } else {
                                    Latitude = 0.0;
                            }

                            // The lists were just cleared and the counter starts at 0, so
                            // inserting at currentAccessCountNumber appends; for example, the
                            // third child goes to index 2 of every list. Deci value and lock-back
                            // time are fixed at 0 for general entries.
                            auditEmail.add(currentAccessCountNumber, emailString);
                            auditTime.add(currentAccessCountNumber, timestamp);
                            auditlockStatus.add(currentAccessCountNumber, lockedStatusString);
                            auditAddress.add(currentAccessCountNumber, placeMarkString);
                            auditDeci_Value.add(currentAccessCountNumber, 0);
                            auditLockBackTime.add(currentAccessCountNumber, 0L);
                            auditLongitude.add(currentAccessCountNumber, Longitude);
                            auditLatitude.add(currentAccessCountNumber, Latitude);

                            currentAccessCountNumber = currentAccessCountNumber + 1;
                            // The model-specific query starts only after the last child is stored,
                            // so its rows are appended after every general row.
                            if (number_of_Access == currentAccessCountNumber) {
                                if (lockModel.equals("4") || lockModel.equals("10")) {
                                    tagAduit();
                                }
                                else if(lockModel.equals("7")||lockModel.equals("8")||lockModel.equals("9")){
                                    passcodeAudit();
                                }else {
                                    tagAduit();
                                }
                            }
                        }
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled general query ends the load here; no tag or passcode query is
                    // started.
                    customProgressBar.closeDialog(10);
                    Toast.makeText(Activity_access_log_audit.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            tv_msg.setText(getResources().getString(R.string.you_are_not_connected_access_lock));
            tv_msg.setVisibility(View.VISIBLE);
            Toasty.normal(Activity_access_log_audit.this,R.string.you_are_not_connected_access_lock, getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp)).show();
        }
    }

    /**
     * Reads at most 100 passcode audit children for the serial, ordered by updateTime, and appends
     * one row per child after any general rows already loaded. Each row gets the unlocked status
     * string, the no-address string and coordinates of 0.
     */
    private void passcodeAudit(){
        database = FirebaseDatabase.getInstance();
        DatabaseReference oldref = database.getReference("directionalPassCodeAuditTrail").child(serial);
        Query recentPostsQuery = oldref.orderByChild("updateTime").limitToLast(100);

        recentPostsQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    number_of_Access = dataSnapshot.getChildrenCount();
                    currentAccessCountNumber = 0;
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        HashMap value = (HashMap) postSnapshot.getValue();
                        // Fields missing from a child keep these defaults; lockBackTime is parsed
                        // as an int and widened to long.
                        String directionalPasscodeString = "";
                        String passcodeNameString = " N.A ";
                        long auditTrailTime = 0,lockbackTime=0;
                        int auditDeciValue=0;
                        if (value.containsKey("directionalPasscode")) {
                            directionalPasscodeString = value.get("directionalPasscode").toString();
                        }
                        if (value.containsKey("passcodeName")) {
                            passcodeNameString = value.get("passcodeName").toString();
                        }
                        if (value.containsKey("auditTrailTime")) {
                            auditTrailTime = Long.parseLong(value.get("auditTrailTime").toString());
                        }
                        if (value.containsKey("auditDeciValue")) {
                            auditDeciValue = Integer.parseInt(value.get("auditDeciValue").toString());
                        }
                        if (value.containsKey("lockBackTime")) {
                            lockbackTime = Integer.parseInt(value.get("lockBackTime").toString());
                        }

                        // The child's position is added to its timestamp, so children with equal
                        // times get distinct values; for example, three children at 5000 store
                        // 5000, 5001 and 5002.
                        auditTime.add(auditTrailTime+currentAccessCountNumber);
                        auditEmail.add(getString(R.string.passcode_name) + passcodeNameString);
                        auditlockStatus.add(getString(R.string.unlocked));
                        auditAddress.add(getString(R.string.no_address_found));
                        auditDeci_Value.add(auditDeciValue);
                        auditLockBackTime.add(lockbackTime);
                        auditLongitude.add((double)0);
                        auditLatitude.add((double)0);
                        currentAccessCountNumber = currentAccessCountNumber + 1;

                        // The adapter is rebuilt only once, after the last child of this snapshot.
                        if (currentAccessCountNumber == number_of_Access) {
                            updateArrayAdapterView();
                        }
                    }
                } else {
                    // With no passcode children, the empty message shows only if the general trail
                    // also gave nothing; otherwise the general rows are displayed.
                    if (auditEmail.size() == 0) {
                        tv_msg.setText(getResources().getString(R.string.no_audittrial_history));
                        tv_msg.setVisibility(View.VISIBLE);
                        customProgressBar.closeDialog(10);
                        Toast.makeText(Activity_access_log_audit.this, R.string.no_audittrial_history, Toast.LENGTH_SHORT).show();
                    } else {
                        updateArrayAdapterView();
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled query, any general rows already loaded are still shown, and the
                // error toast appears only when there are none.
                if (auditEmail.size() == 0) {
                    customProgressBar.closeDialog(10);
                    Toast.makeText(Activity_access_log_audit.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    updateArrayAdapterView();
                }
            }
        });
    }

    /**
     * Same flow as passcodeAudit but for tag entries: up to 500 children ordered by updateTime,
     * and each row's first column combines the tag id and tag name.
     */
    public void  tagAduit(){
        database = FirebaseDatabase.getInstance();
        DatabaseReference oldref = database.getReference("tagAuditTrail").child(serial);
        Query recentPostsQuery = oldref.orderByChild("updateTime").limitToLast(500);

        recentPostsQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()){
                    number_of_Access = dataSnapshot.getChildrenCount();
                    currentAccessCountNumber = 0;
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        HashMap value = (HashMap) postSnapshot.getValue();
                        String tagIdString =null;
                        String tagNameString = " N.A ";
                        long auditTrailTime = 0,lockbackTime=0;
                        int auditDeciValue=0;
                        if (value.containsKey("tagId")) {
                            tagIdString = value.get("tagId").toString();
                        }else {
                            tagIdString= " N.A " ;
                        }

                        if (value.containsKey("tagName")) {
                            tagNameString = value.get("tagName").toString();
                        }else {
                            tagNameString = " N.A " ;
                        }
                        if (value.containsKey("auditTrailTime")) {
                            auditTrailTime = Long.parseLong(value.get("auditTrailTime").toString());
                        }
                        if (value.containsKey("auditDeciValue")) {
                            auditDeciValue = Integer.parseInt(value.get("auditDeciValue").toString());
                        }
                        if (value.containsKey("lockBackTime")) {
                            lockbackTime = Integer.parseInt(value.get("lockBackTime").toString());
                        }

                        auditTime.add(auditTrailTime+currentAccessCountNumber);
                        // The email column is reused as the row's label, in the form tag-id label
                        // + id + two spaces + tag-name label + name, with " N.A " for either
                        // missing part.
                        auditEmail.add(getString(R.string.tag_id_audit)+tagIdString+"  "+getString(R.string.tag_name_audit)+tagNameString);
                        auditlockStatus.add(getString(R.string.unlocked));
                        auditAddress.add(getString(R.string.no_address_found));
                        auditDeci_Value.add(auditDeciValue);
                        auditLockBackTime.add(lockbackTime);
                        auditLongitude.add((double)0);
                        auditLatitude.add((double)0);
                        currentAccessCountNumber = currentAccessCountNumber + 1;

                        if (currentAccessCountNumber == number_of_Access) {
                            updateArrayAdapterView();
                        }
                    }

                }else {
                    // As in passcodeAudit, the no-history message appears only when no general
                    // rows were loaded either.
                    if(auditEmail.size()==0) {
                        tv_msg.setText(getResources().getString(R.string.no_audittrial_history));
                        tv_msg.setVisibility(View.VISIBLE);
                        customProgressBar.closeDialog(10);
                        Toast.makeText(Activity_access_log_audit.this, R.string.no_audittrial_history, Toast.LENGTH_SHORT).show();
                    }else {
                        updateArrayAdapterView();
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled tag query still shows the general rows when there are any.
                if (auditEmail.size() == 0) {
                    customProgressBar.closeDialog(10);
                    Toast.makeText(Activity_access_log_audit.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    updateArrayAdapterView();
                }
            }
        });
    }

    /**
     * Runs once per load, after the model-specific query finishes or fails with general rows
     * present. The static lists are sorted together, and the instance lists are then filled from
     * them and bound to the list view.
     */
    private void updateArrayAdapterView(){

        // The static fields are reassigned to the list objects returned by the SortAuditLogs2
        // getters, so later reads and the next clear use those lists.
        SortAuditLogs2 sortAuditLogs2 = new SortAuditLogs2(auditTime,auditAddress,auditEmail,auditlockStatus,auditDeci_Value,auditLockBackTime,auditLongitude,auditLatitude);
        auditTime = sortAuditLogs2.getTime();
        auditAddress = sortAuditLogs2.getAddress();
        auditEmail = sortAuditLogs2.getEmail();
        auditlockStatus = sortAuditLogs2.getLockStatus();
        auditDeci_Value = sortAuditLogs2.getAuditDeciValue();
        auditLockBackTime = sortAuditLogs2.getLockBacktime();
        auditLongitude = sortAuditLogs2.getLongitude();
        auditLatitude = sortAuditLogs2.getLatitude();

        // Each list is copied from its last index down to 0, so the last element of a sorted
        // static list becomes the first row; for example, static times [a, b, c] give timeList [c,
        // b, a].
        for (int i = auditEmail.size() - 1; i >= 0; i--) {
            emailList.add(auditEmail.get(i));
        }
        for (int i = auditTime.size() - 1; i >= 0; i--) {
            timeList.add(auditTime.get(i));
        }
        for (int i = auditAddress.size() - 1; i >= 0; i--) {
            addressList.add(auditAddress.get(i));
        }
        for (int i = auditlockStatus.size() - 1; i >= 0; i--) {
            lockStatusList.add(auditlockStatus.get(i));
        }
        for(int i=auditDeci_Value.size()-1; i>=0; i--){
            auditDeciValueList.add(auditDeci_Value.get(i));
        }
        for(int i=auditLockBackTime.size()-1; i>=0; i--){
            lockBackTimeList.add(auditLockBackTime.get(i));
        }

        // Only the 20 most recent coordinates are kept
        int nLongitude = 1;
        // The counter starts at 1 and is checked after each add, so the 20th add raises it to 21
        // and breaks. A shorter list, such as 5 items, ends when i reaches -1 after 5 adds. The
        // coordinate lists therefore hold up to 20 items, while the other row lists hold every
        // row.
        for(int i=auditLongitude.size()-1; i>=0;){
            longitudeList.add(auditLongitude.get(i));
            nLongitude = nLongitude +1;
            if(nLongitude<=20){
                i--;
            }else {
                break;
            }
        }
        int nLatitude = 1;
        for(int i=auditLatitude.size()-1; i>=0;){
            latitudeList.add(auditLatitude.get(i));
            nLatitude = nLatitude +1;
            if(nLatitude<=20){
                i--;
            }else {
                break;
            }
        }

            // A new adapter is created on every load instead of reusing the old one, so it always
            // gets the freshly filled instance lists.
            if(lockModel.equals("10")){
                access_log_audit_ip66 = new Arrayadapter_access_log_audit_IP66(this, emailList, timeList, addressList, lockStatusList, auditDeciValueList, lockBackTimeList,longitudeList,latitudeList);
                listview.setAdapter(access_log_audit_ip66);
                access_log_audit_ip66.notifyDataSetChanged();
            }else {
                accesslogAuditAdapter = new Arrayadapter_access_log_audit(this, emailList, timeList, addressList, lockStatusList, auditDeciValueList, lockBackTimeList,longitudeList,latitudeList);
                listview.setAdapter(accesslogAuditAdapter);
                accesslogAuditAdapter.notifyDataSetChanged();
            }




        // Closes the progress bar opened in InitializerFields, ending the normal load path.
        customProgressBar.closeDialog(10);

    }

    /**
     * The toolbar's up arrow closes the activity; every item, handled or not, is reported as
     * consumed by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Turns a decimal number string into a string of arrow characters, one per digit. Digits are
     * taken from the lowest place up with % 10 and / 10 and then reversed, so they come out in
     * their original order; for example, "312" first gives the characters for 2, 1, 3 and then 3,
     * 1, 2. Non-numeric input throws NumberFormatException.
     */
    private String convertToEmoji(String number) {
        int n = Integer.valueOf(number);

        String tmp = "";
        while (n != 0) {
            int temp = n % 10;
            tmp += getEmojiByUnicode(temp);
            n = n / 10;
        }
        String result = "";
        // Reversal is done per char, which keeps each arrow whole because all four code points fit
        // in a single Java char.
        for(int i = tmp.length()-1; i >= 0; i--) {
            result += tmp.charAt(i);
        }
        return result;
    }
    // Maps a digit 1-4 to an arrow character; any other digit gives U+0000
    private String getEmojiByUnicode(int unicode){
        switch(unicode){
            case 1: return new String(Character.toChars(0x2B06) );
            case 2: return new String(Character.toChars(0x2B05) );
            case 3: return new String(Character.toChars(0x2B07) );
            case 4: return new String(Character.toChars(0x27A1) );
            default: return new String(Character.toChars(0) );
        }
    }
}
