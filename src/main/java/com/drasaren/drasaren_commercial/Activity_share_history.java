/*
 * Shows the signed-in user's lock-sharing history, newest record first, read once from the
 * Firebase path MyShareHistory/<user UID>. onCreate wires the views and calls retriveShareHistory,
 * which also runs again on each swipe-to-refresh. That method clears every list, then its
 * single-value listener copies each child record into six parallel static lists using a shared
 * counter. addToArrayAdapter then copies those lists backwards into six instance lists and passes
 * them to a new ArrayAdapter_shareHistory. The six lists of each set must stay the same length and
 * index-aligned, because row i is built from element i of every list.
 */
package com.drasaren.drasaren_commercial;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_shareHistory;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Activity_share_history extends AppCompatActivity {
    FirebaseDatabase database;
    ListView  listview;
    List<String> bigTextList  =  new ArrayList<>();
    List<String> smallTextList =  new ArrayList<>();
    UserAccountInfo userInfo;
    private TextView tv_msg;
    /**
     * Static, so these lists are shared by every instance of the activity and outlive it;
     * retriveShareHistory clears them before each load.
     */
    public static ArrayList<String> shareHistoryLockName = new ArrayList<>();
    public static ArrayList<String> shareHistorySharedOnDate = new ArrayList<>();
    public static ArrayList<String> shareHistorySharedTo = new ArrayList<>();
    public static ArrayList<String> shareHistoryStartDate = new ArrayList<>();
    public static ArrayList<String> shareHistoryEndDate = new ArrayList<>();
    public static ArrayList<String> shareHistoryShareType = new ArrayList<>();
    /**
     * Next insert index into the static lists; because it is reset to 0 with the clears and
     * incremented once per row, add(index, value) acts as an append.
     */
    private static int currentShareHistoryCounterNumber = 0;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Reversed copies of the static lists that feed the adapter; they are cleared on each load so
     * a refresh does not stack old rows in front of new ones.
     */
    List <String> sharedLockNameList = new ArrayList<>();
    List<String> sharedOnDateList = new ArrayList<>();
    List <String> shareToEmailList = new ArrayList<>();
    List <String> sharedStartTimeList = new ArrayList<>();
    List <String> sharedEndTimeList = new ArrayList<>();
    List<String> sharedTypeList = new ArrayList<>();
    ArrayAdapter_shareHistory shareHistoryAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_history);
        getSupportActionBar().setTitle(getResources().getString(R.string.share_history));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        database = FirebaseDatabase.getInstance();
        userInfo =UserAccountInfo.getInstance();
        listview = (ListView)findViewById(R.id.listview_sharehistory);
        tv_msg = (TextView)findViewById(R.id.tv_msg);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_Layout);
        retriveShareHistory();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is dismissed at once; progress during the reload is shown
                // through customProgressBar instead.
                refreshLayout.setRefreshing(false);
                retriveShareHistory();
            }
        });
    }

    private void retriveShareHistory ()
    {
        // The query runs only when Helper_Network reports a connection; otherwise the else branch
        // shows the offline message and no progress dialog is opened.
        if (Helper_Network.haveNetworkConnection(this))
        {
            customProgressBar.ShowProgressBar(this, "loading");
            tv_msg.setVisibility(View.GONE);
            // Both list sets and the counter are reset before the asynchronous read so that rows
            // from an earlier load or refresh are not kept.
            shareHistoryLockName.clear();
            shareHistorySharedTo.clear();
            shareHistorySharedOnDate.clear();
            shareHistoryStartDate.clear();
            shareHistoryEndDate.clear();
            shareHistoryShareType.clear();

            sharedLockNameList.clear();
            sharedOnDateList.clear();
            shareToEmailList.clear();
            sharedStartTimeList.clear();
            sharedEndTimeList.clear();
            sharedTypeList.clear();
            currentShareHistoryCounterNumber = 0;
            String currentUsrID = userInfo.getUserUID();
            // A single-value listener reads the subtree once and then detaches, so the lists
            // change only when this method runs again.
            database.getReference("MyShareHistory").child(currentUsrID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists())
                    {
                        tv_msg.setVisibility(View.GONE);
                        for (DataSnapshot ds : snapshot.getChildren())
                        {
                            // Each child is read as a raw map. A missing field becomes " N.A " for
                            // name, shared date and recipient, and an empty string for start, end
                            // and type, so every child still adds one entry to all six lists.
                            HashMap value = (HashMap) ds.getValue();
                            String name = (String) (value.containsKey("lockName") ?value.get("lockName").toString() : " N.A ");
                            String sharedOn = value.containsKey("sharedOn") ?value.get("sharedOn").toString() : " N.A ";
                            String sharedTo = value.containsKey("sharedTo")? value.get("sharedTo").toString() : " N.A ";
                            String startDate = value.containsKey("startDate")? value.get("startDate").toString() : "" ;
                            String endDate =  value.containsKey("endDate")? value.get("endDate").toString() : "";
                            String shareType = value.containsKey("shareType")? value.get("shareType").toString(): "";

                            shareHistoryLockName.add(currentShareHistoryCounterNumber, name);
                            shareHistorySharedOnDate.add(currentShareHistoryCounterNumber,sharedOn);
                            shareHistorySharedTo.add(currentShareHistoryCounterNumber,sharedTo);
                            shareHistoryStartDate.add(currentShareHistoryCounterNumber, startDate);
                            shareHistoryEndDate.add(currentShareHistoryCounterNumber, endDate);
                            shareHistoryShareType.add(currentShareHistoryCounterNumber, shareType);
                            currentShareHistoryCounterNumber++;
                        }
                        // Called once after the loop so that the adapter is built from the
                        // complete lists.
                        addToArrayAdapter();

                    }
                    else
                    {
                        // No data exists under the user's node, so only the message is shown and
                        // the progress dialog is closed.
                        tv_msg.setText(getResources().getString(R.string.no_audittrial_history));

                        tv_msg.setVisibility(View.VISIBLE);
                        customProgressBar.closeDialog(10);
                    }


                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // On a read failure, Firebase's error text is shown in place of the list.
                    tv_msg.setText(error.getMessage());
                    tv_msg.setVisibility(View.VISIBLE);
                    customProgressBar.closeDialog(10);
                }
            });
        }
        else
        {
            tv_msg.setText(getResources().getString(R.string.you_are_not_connected_access_lock));
            tv_msg.setVisibility(View.VISIBLE);
            Toasty.normal(this, R.string.you_are_not_connected_access_lock, getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp)).show();
        }

    }
    /**
     * Copies each static list from its last index to its first, so the child read last appears at
     * the top: children read as A, B, C show as C, B, A. Each list is reversed separately, which
     * keeps the rows aligned only because all six lists have equal length.
     */
    private void addToArrayAdapter() {
        for ( int i = shareHistoryLockName.size()-1; i >= 0 ;i--)
        {
            sharedLockNameList.add(shareHistoryLockName.get(i));
        }
        for ( int i = shareHistorySharedOnDate.size()-1; i >= 0 ;i--)
        {
            sharedOnDateList.add(shareHistorySharedOnDate.get(i));
        }

        for (int i = shareHistorySharedTo.size()-1; i >= 0 ;i--)
        {
            shareToEmailList.add(shareHistorySharedTo.get(i));

        }

        for (int i = shareHistoryStartDate.size()-1; i >= 0 ; i--)
        {
            sharedStartTimeList.add(shareHistoryStartDate.get(i));
        }
        for (int i = shareHistoryEndDate.size()-1; i >= 0 ;i--)
        {
            sharedEndTimeList.add(shareHistoryEndDate.get(i));
        }
        for (int i = shareHistoryShareType.size()-1; i >= 0 ;i--)
        {
            sharedTypeList.add(shareHistoryShareType.get(i));
        }

        shareHistoryAdapter = new ArrayAdapter_shareHistory(this, sharedLockNameList,sharedOnDateList,shareToEmailList, sharedStartTimeList, sharedEndTimeList, sharedTypeList);
        listview.setAdapter(shareHistoryAdapter);
        shareHistoryAdapter.notifyDataSetChanged();
        // On the success path, the progress dialog opened by retriveShareHistory is closed here,
        // after the adapter is set.
        customProgressBar.closeDialog(10);



    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow finishes the activity; the method returns true for every item, so no
        // selection is passed on to the superclass.
        if (item.getItemId()==android.R.id.home)
        {
            this.finish();
        }
        return true;
    }
}
