/*
 * Builds one list row for each MyDashboardLocks item in the lock search list. getView inflates the
 * dashboard row layout and looks up the item's lock UID in DatabaseVariable.db_lock. From the
 * first matching row it fills the serial, the sharer or group, the share-mode label, the time
 * window, the expiry marker and the model image. The constructor keeps the caller's list, and
 * getView reads it by position, so the list must stay in step with the adapter's items. A failure
 * during lookup or formatting is logged and the partly filled row is still returned.
 */
package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasaren.drasaren_commercial.DatabaseVariable;
import com.drasaren.drasaren_commercial.MyDashboardLocks;
import com.drasaren.drasaren_commercial.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

// The list of myLocks which are provisioned to user to access
public class Arrayadapter_search_lock extends ArrayAdapter<MyDashboardLocks>
{
    /**
     * Used to get the LayoutInflater and string resources in getView.
     */
    private final Context context;                                  // Current Context
    private List<String> data;
    private String[] mStringLockUidArray;
    private String[] mStringLockNameArray; 

    /**
     * Same reference that is handed to super, so the adapter's count and this list always describe
     * the same items.
     */
    private List<MyDashboardLocks> data_myDashboardLocks;       // List<MyDashboardLocks>

    public Arrayadapter_search_lock(Context context, List<MyDashboardLocks> data) {
        super(context, R.layout.listview_adapter_dashboard, data);
        this.context = context;
        this.data_myDashboardLocks = data;
        // Sized from the list as it is at construction, so it does not grow when the list grows
        // later.
        mStringLockUidArray = new String[data.size()];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cursor cursor = null;
        // Two row colours that alternate.
        int[] intArrColor = {Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};
        // One-based row number, so position 0 shows "1".
        String indexValue = String.valueOf(position+1);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the ListView attaches the returned row itself.
        View rowView = inflater.inflate(R.layout.listview_adapter_dashboard, parent, false);
        ImageView idImageView_lockModel = (ImageView) rowView.findViewById(R.id.ImageView_lock_model);
        TextView idTextViewLockName = (TextView) rowView.findViewById(R.id.TextView_lockname);
        TextView idTextViewEmail = (TextView) rowView.findViewById(R.id.TextView_sharedByEmail);
        TextView idTextViewfromTime = (TextView) rowView.findViewById(R.id.TextView_StartTime);
        TextView idTextViewtoTime = (TextView) rowView.findViewById(R.id.TextView_EndTime);
        TextView idTextViewSerial = (TextView) rowView.findViewById(R.id.TextView_serial);
        TextView idTextViewDashboardIndex = (TextView) rowView.findViewById(R.id.dashboard_index);
        TextView TV_shareMode = (TextView) rowView.findViewById(R.id.TextView_shareMode);
        TextView lockExpiry = (TextView) rowView.findViewById(R.id.tv_lockExpiry);
        TextView sharedByGroup = (TextView) rowView.findViewById(R.id.TextView_sharedByGroup);

        // Change background color of the rows
        int colorPos = position % intArrColor.length;
        // colorPos is position % 2, so position 0 takes the first colour and position 3 takes the
        // second (3 % 2 = 1).
        rowView.setBackgroundColor(intArrColor[colorPos]);

        // Set value to Dashboard Index
        idTextViewDashboardIndex.setText(indexValue);

        // Empty defaults stand if no DB row matches; then the "not shared" branch runs and the
        // image keeps the layout default.
        String strLockModel = "",strLockVersion ="";
        String serialUID = "";
        String startTime = "";
        String endTime = "";
        String sharedBy = "";
        String shareModeDash = "";
        String groupName = "";

        MyDashboardLocks myLock = data_myDashboardLocks.get(position);
        String lockUID = myLock.getLockUID();
        // The name comes from the list item, not the DB. It is set at the end of the try, or in
        // the catch if a failure happens earlier.
        String lockName = myLock.getLockName();

        // Fetch lock details from DB (first matching row only)
        try{
            // The lock UID is the only bound argument, and the fixed column indices below depend
            // on the column order of lockdb_Query_lockid's result.
            cursor = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_lockid(), new String[]{lockUID});
            // moveToNext is called once, so only the first matching row is read.
            if (cursor.moveToNext()){
                // Replaces the list item's UID with the value stored in column 0.
                lockUID = cursor.getString(0);
                strLockModel = cursor.getString(2);
                strLockVersion = cursor.getString(3);
                serialUID = cursor.getString(5);
                startTime = cursor.getString(8);
                endTime = cursor.getString(9);
                // Columns 10 and 16 are mapped from SQL NULL to "" so the equals checks below can
                // run; a NULL in columns 2, 8 or 9 makes a later equals call throw, and the catch
                // handles it.
                sharedBy = cursor.isNull(10) ? "" : cursor.getString(10);
                String shareModeLock = cursor.getString(11);
                shareModeDash = cursor.isNull(16) ? "" : cursor.getString(16);
                groupName = cursor.getString(20);
            }
            cursor.close();

            // Set values in various fields
            idTextViewSerial.setText(serialUID);

            // If shared by email address display it here
            if(!sharedBy.equals("")){
                idTextViewEmail.setText("Shared By: " + sharedBy);

                // MULTI-OTA, OTA and MULTI only set the mode label. NORMAL-GRP only swaps the
                // sharer line for the group. MULTI-GRP does both. Any other value leaves the label
                // as the layout has it.
                if (!shareModeDash.equals("")) {
                    if (shareModeDash.equals("MULTI-OTA")) {
                        TV_shareMode.setText("Multi Approval Access - One Time");
                        TV_shareMode.setVisibility(View.VISIBLE);
                    } else if (shareModeDash.equals("OTA")) {
                        TV_shareMode.setText("One Time Access");
                        TV_shareMode.setVisibility(View.VISIBLE);
                    } else if (shareModeDash.equals("MULTI")) {
                        TV_shareMode.setText("Multi Approval Access");
                        TV_shareMode.setVisibility(View.VISIBLE);
                    } else if(shareModeDash.equals("NORMAL-GRP")){
                        // Overwrites the "Shared By" text set just above.
                        idTextViewEmail.setText("From Group: " + groupName);
                        idTextViewEmail.setVisibility(View.VISIBLE);
                    } else if (shareModeDash.equals("MULTI-GRP")) {

                        TV_shareMode.setText("Multi Approval Access");
                        TV_shareMode.setVisibility(View.VISIBLE);

                        idTextViewEmail.setText("From Group: " + groupName);
                        idTextViewEmail.setVisibility(View.VISIBLE);
                    }
                }

                // Hide startTime if startTime or endTime is 0
                if(startTime.equals("0") || endTime.equals("0")){
                    //Access Permanent
                    idTextViewfromTime.setText(null);
                    // Either bound equal to "0" is treated as permanent access, even if the other
                    // bound holds a time.
                    idTextViewtoTime.setText(context.getResources().getString(R.string.permanent_access));
                    idTextViewfromTime.setVisibility(View.GONE); // Hides the field to occupy space on UI
                }
                // Expired if endTime < currentTime
                else {
                    //Timed Access
                    long from = Long.parseLong(startTime);
                    // Times are stored as seconds since the epoch and multiplied by 1000 for
                    // SimpleDateFormat; e.g. 1700000000 becomes 1700000000000 ms. A non-numeric
                    // value throws and is logged by the catch below.
                    long to = Long.parseLong(endTime);
                    String fromTime = "";
                    String toTime = "";

                    // Display user readable format
                    if (Locale.getDefault().getLanguage().equals("ja")) {
                        // The default locale's language picks the pattern, and both patterns
                        // format in the device's default time zone.
                        SimpleDateFormat jdf = new SimpleDateFormat("yyyy年MM月dd日   HH時mm分ss秒");
                        fromTime = jdf.format(from * 1000);
                        toTime = jdf.format(to * 1000);
                    } else {
                        // "hh" is 12-hour time, so it needs the "a" AM/PM marker to be
                        // unambiguous.
                        SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy hh:mm a");
                        fromTime = df.format(from * 1000);
                        toTime = df.format(to * 1000);
                    }
                    idTextViewfromTime.setText(context.getResources().getString(R.string.starts)+fromTime);
                    idTextViewtoTime.setText(context.getResources().getString(R.string.ends)+toTime);
                    // Both sides are in seconds, so with to = 1700000000 the marker shows once the
                    // clock passes that second. This only makes it visible; otherwise the freshly
                    // inflated row keeps the layout default.
                    if (to < System.currentTimeMillis() / 1000) {
                        lockExpiry.setVisibility(View.VISIBLE);
                    }
                }
            }
            // For Permanent Access
            else{
                // With no sharer, the permanent-access text goes in the sharer line and both time
                // lines are cleared.
                idTextViewEmail.setText(context.getResources().getString(R.string.permanent_access));
                idTextViewfromTime.setText("");
                idTextViewtoTime.setText("");
                idTextViewfromTime.setVisibility(View.GONE);
            }

            // Set the image for the lock model
            if(strLockModel.equals("GT1000")){
                // Model codes map to drawables; GT5100 and GT5300 share an image, and an unknown
                // code keeps the layout default.
                idImageView_lockModel.setImageResource(R.drawable.gt1000);
            } else if(strLockModel.equals("GT2000")){
                idImageView_lockModel.setImageResource(R.drawable.gt2000);
            } else if(strLockModel.equals("GT2002")){
                idImageView_lockModel.setImageResource(R.drawable.gt2000_2);
            } else if(strLockModel.equals("GT2003")){
                idImageView_lockModel.setImageResource(R.drawable.gt2000_3);
            } else if(strLockModel.equals("GT3000")){
                idImageView_lockModel.setImageResource(R.drawable.gt3000);
            } else if(strLockModel.equals("GT3002")){
                idImageView_lockModel.setImageResource(R.drawable.gt3000_2);
            } else if(strLockModel.equals("GT2100")){
                idImageView_lockModel.setImageResource(R.drawable.ip45_4th_gen);
            } else if(strLockModel.equals("GT5100")){
                idImageView_lockModel.setImageResource(R.drawable.loto_metalic_lock);
            } else if(strLockModel.equals("GT5107")){
                idImageView_lockModel.setImageResource(R.drawable.loto_red_lock);
            } else if(strLockModel.equals("GT5109")){
                idImageView_lockModel.setImageResource(R.drawable.loto_black_lock);
            } else if(strLockModel.equals("GT5300")){
                idImageView_lockModel.setImageResource(R.drawable.loto_metalic_lock);
            }

            // Setting the lock name
            idTextViewLockName.setText(lockName);
        }

        catch (Exception e){
            // The warning is logged with the class name as its tag.
            Log.w("Arrayadapter_search_lock", "Could not show lock details", e);
            idTextViewLockName.setText(lockName);
        }

        // Any exception in the lookup is logged; the row still has its background, index and name,
        // plus whatever was set before the failure.
        return rowView;
    }
}
