/*
 * Fills one row view per lock for a list whose row count comes from the push-key list, while the
 * lock details and share data are read from two other lists at the same index. getView takes the
 * name, type, serial and sharer from a MyDashboardLocks entry and the share start, end and mode
 * from a Firebase DataSnapshot. It then sets text, formatted dates, an expiry marker and a model
 * image on a newly inflated row. Two private helpers turn second counts into text: createRecurTime
 * builds an HH:MM-HH:MM window shifted into the device's zone, and createGMT builds a signed
 * offset label.
 */
package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasaren.drasaren_commercial.MyDashboardLocks;
import com.drasaren.drasaren_commercial.R;
import com.google.firebase.database.DataSnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The three lists are treated as parallel: getView indexes selected_locks and
 * data_myDashboardLocks by the same position as lock_push_key, so both must hold at least as many
 * entries, in the same order.
 */
public class ArrayAdapter_ManageLockGroupAddGroup extends ArrayAdapter<String>
{
    private final Context context;
    /**
     * One snapshot per row; only its shareStartTime, shareEndTime and sharingMode children are
     * read.
     */
    private ArrayList<DataSnapshot> selected_locks = new ArrayList<>();
    private ArrayList<MyDashboardLocks> data_myDashboardLocks = new ArrayList<MyDashboardLocks>();
    private ArrayList<String> lock_push_key;
    boolean bypass_dialog=false;

    /**
     * Stores references to the caller's lists, replacing the empty defaults, so later changes to
     * them show on the next getView and a null argument fails at the first get. Passing
     * lock_push_key to super makes ArrayAdapter's count follow its size.
     */
    public ArrayAdapter_ManageLockGroupAddGroup(Context context, ArrayList<DataSnapshot> selected_locks_snap,
                                                ArrayList<MyDashboardLocks> data, ArrayList<String> lock_push_key)
    {
        super(context, R.layout.listview_adapter_dashboard, lock_push_key);
        this.context = context;
        this.selected_locks = selected_locks_snap;
        this.data_myDashboardLocks = data;
        this.lock_push_key = lock_push_key;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final int[] Colors = {Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};

        MyDashboardLocks myDashboardLocks = data_myDashboardLocks.get(position);
        String lock_name = myDashboardLocks.getLockName();
        String lock_type = myDashboardLocks.getLockType();
        String rawSerial = myDashboardLocks.getLockSerial();
        String shardBy = myDashboardLocks.getSharedBy();
        // A missing child defaults to "0". For the two times that means permanent access below;
        // for sharingMode, "0" matches none of the known modes, so no mode label is set.
        String startString = (selected_locks.get(position).child("shareStartTime").getValue() != null ?
                selected_locks.get(position).child("shareStartTime").getValue().toString() : "0");
        String endString = (selected_locks.get(position).child("shareEndTime").getValue() != null ?
                selected_locks.get(position).child("shareEndTime").getValue().toString() : "0");
        String shareMode = (selected_locks.get(position).child("sharingMode").getValue() != null ?
                selected_locks.get(position).child("sharingMode").getValue().toString() : "0");
        // The shown index is one-based: position 0 displays "1".
        String pos = String.valueOf(position + 1);


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call instead of reusing convertView, so visibility
        // changes such as a shown expiry label never carry over from another lock's row.
        View mView = inflater.inflate(R.layout.listview_adapter_dashboard, parent, false);

        final ImageView myImageLock = (ImageView) mView.findViewById(R.id.ImageView_lock_model);
        TextView txtlock_Name = (TextView) mView.findViewById(R.id.TextView_lockname);
        TextView txtshard_by = (TextView) mView.findViewById(R.id.TextView_sharedByEmail);
        TextView txtstart_date = (TextView) mView.findViewById(R.id.TextView_StartTime);
        TextView txtend_date = (TextView) mView.findViewById(R.id.TextView_EndTime);
        TextView txtLock_serial = (TextView) mView.findViewById(R.id.TextView_serial);
        TextView txtIndex = (TextView) mView.findViewById(R.id.dashboard_index);
        TextView txtShareMode = (TextView) mView.findViewById(R.id.TextView_shareMode);
        TextView txtLockExpiry = (TextView) mView.findViewById(R.id.tv_lockExpiry);
        TextView txtSharedByGroup = (TextView) mView.findViewById(R.id.TextView_sharedByGroup);
        TextView txt_recurring_data = (TextView) mView.findViewById(R.id.TextView_recurring_data);
        LinearLayout ll_recurring_container = (LinearLayout) mView.findViewById(R.id.recurring_container);
        LinearLayout ll_recurring_days = (LinearLayout) mView.findViewById(R.id.ll_recurring_days);
        LinearLayout ll_Sunday = (LinearLayout) mView.findViewById(R.id.ll_sunday);
        LinearLayout ll_Monday = (LinearLayout) mView.findViewById(R.id.ll_monday);
        LinearLayout ll_Tuesday = (LinearLayout) mView.findViewById(R.id.ll_tuesday);
        LinearLayout ll_Wednesday = (LinearLayout) mView.findViewById(R.id.ll_wednesday);
        LinearLayout ll_Thursday = (LinearLayout) mView.findViewById(R.id.ll_thursday);
        LinearLayout ll_Friday = (LinearLayout) mView.findViewById(R.id.ll_friday);
        LinearLayout ll_Saturday = (LinearLayout) mView.findViewById(R.id.ll_saturday);
        LinearLayout data_item = mView.findViewById(R.id.lock_item);
        // Backgrounds alternate by position parity: position 4 gives 4 % 2 = 0 and the first
        // color, position 3 gives 1 and the second.
        data_item.getBackground().setColorFilter(Colors[position%2], PorterDuff.Mode.SRC_OVER);

        txtIndex.setText(pos);


        // Any exception in this block, such as a null sharer or type string or a non-numeric time,
        // is printed and the row is returned as filled so far. Every later step, including the
        // image, the name and hiding the recurring views, is then skipped.
        try
        {
            txtLock_serial.setText(rawSerial);

            // A non-empty sharer marks a lock shared with this user; an empty one is the user's
            // own lock, handled in the else branch.
            if(!shardBy.equals(""))                             //Sub User List
            {
                txtshard_by.setText("Shared By: " + shardBy);

                // MULTI-GRP shows the same text as MULTI. NORMAL-GRP and any unlisted mode set
                // neither text nor visibility, leaving the label as the layout defines it.
                if(!shareMode.equals(""))
                {
                    if(shareMode.equals("MULTI-OTA"))
                    {
                        txtShareMode.setText("Multi Approval Access - One Time");
                        txtShareMode.setVisibility(View.VISIBLE);
                    }
                    else if(shareMode.equals("OTA"))
                    {
                        txtShareMode.setText("One Time Access");
                        txtShareMode.setVisibility(View.VISIBLE);
                    }
                    else if(shareMode.equals("MULTI"))
                    {
                        txtShareMode.setText("Multi Approval Access");
                        txtShareMode.setVisibility(View.VISIBLE);
                    }
                    else if(shareMode.equals("NORMAL-GRP"))
                    {
                    }
                    else if(shareMode.equals("MULTI-GRP"))
                    {
                        txtShareMode.setText("Multi Approval Access");
                        txtShareMode.setVisibility(View.VISIBLE);
                    }
                }

                // Either bound being "0", including a missing child, counts as permanent access:
                // the end field shows that text and the start field is hidden.
                if(startString.equals("0")||endString.equals("0"))
                {
                    txtstart_date.setText(null);
                    txtend_date.setText(context.getResources().getString(R.string.permanent_access));
                    txtstart_date.setVisibility(View.GONE);
                }
                else
                {
                    // Both times are Unix seconds; Long.parseLong throws on non-numeric text,
                    // which the outer catch handles.
                    long start_secs = Long.parseLong(startString);
                    long end_secs = Long.parseLong(endString);

                    String start_on_date = "";
                    String end_on_date = "";

                    // A Japanese default locale gets a 24-hour pattern with seconds; every other
                    // locale gets month abbreviation, day, year and 12-hour time with an AM/PM
                    // marker. Multiplying by 1000L turns seconds into the milliseconds
                    // SimpleDateFormat expects, and the default time zone is used.
                    if(Locale.getDefault().getLanguage().equals("ja"))
                    {
                        start_on_date = new SimpleDateFormat("yyyy\u5E74MM\u6708dd\u65E5   HH\u6642mm\u5206ss\u79D2").format(start_secs*1000L);
                        end_on_date = new SimpleDateFormat("yyyy\u5E74MM\u6708dd\u65E5   HH\u6642mm\u5206ss\u79D2").format(end_secs*1000L);
                    }
                    else
                    {
                        start_on_date = new SimpleDateFormat("MMM dd yyyy hh:mm a").format(start_secs*1000L);
                        end_on_date = new SimpleDateFormat("MMM dd yyyy hh:mm a").format(end_secs*1000L);
                    }

                    txtstart_date.setText(context.getResources().getString(R.string.starts) + start_on_date);
                    txtend_date.setText(context.getResources().getString(R.string.ends) + end_on_date);

                    // The comparison is done in whole seconds: an end of 1000 against a current
                    // time of 2000 seconds shows the expiry label, while a future end leaves it as
                    // the layout sets it.
                    if(end_secs < System.currentTimeMillis() / 1000)
                    {
                        txtLockExpiry.setVisibility(View.VISIBLE);
                    }

                }


            }
            else                                                //Main User List
            {
                // The user's own locks show the permanent-access text in the sharer field and hide
                // the start date.
                txtshard_by.setText(context.getResources().getString(R.string.permanent_access));
                txtstart_date.setText("");
                txtend_date.setText("");
                txtstart_date.setVisibility(View.GONE);
            }

        // Maps the lock type code to a model image. GT5100 and GT5300 share one image, and an
        // unlisted code leaves the layout's default image.
        if(lock_type.equals("GT1000"))
        {
            myImageLock.setImageResource(R.drawable.gt1000);
        }
        else if(lock_type.equals("GT2000"))
        {
        myImageLock.setImageResource(R.drawable.gt2000);
        }
        else if(lock_type.equals("GT2002"))
        {
           myImageLock.setImageResource(R.drawable.gt2000_2);
        }
        else if(lock_type.equals("GT2003"))
        {
            myImageLock.setImageResource(R.drawable.gt2000_3);
        }
        else if(lock_type.equals("GT3000"))
        {
            myImageLock.setImageResource(R.drawable.gt3000);
        }
        else if(lock_type.equals("GT3002"))
        {
            myImageLock.setImageResource(R.drawable.gt3000_2);
        }
        else if(lock_type.equals("GT2100"))
        {
            myImageLock.setImageResource(R.drawable.ip45_4th_gen);
        }
        else if(lock_type.equals("GT5100"))
        {
            myImageLock.setImageResource(R.drawable.loto_metalic_lock);
        }
        else if(lock_type.equals("GT5107"))
        {
            myImageLock.setImageResource(R.drawable.loto_red_lock);
        }
        else if(lock_type.equals("GT5109"))
        {
           myImageLock.setImageResource(R.drawable.loto_black_lock);
        }
        else if(lock_type.equals("GT5300"))
        {
            myImageLock.setImageResource(R.drawable.loto_metalic_lock);
        }
           else if(lock_type.equals("GT2500"))
        {
            myImageLock.setImageResource(R.drawable.ip66_shortshackle);
        }
        else if(lock_type.equals("GT2550"))
        {
            myImageLock.setImageResource(R.drawable.anticut);
        }
        else if(lock_type.equals("GT6200"))
        {
            myImageLock.setImageResource(R.drawable.heavyduty);
        }
        else if(lock_type.equals("GT5207"))
        {
            myImageLock.setImageResource(R.drawable.new_lock_loto_nfc);
        }

        txtlock_Name.setText(lock_name);



            int utcOffset = (Calendar.getInstance().getTimeZone().getRawOffset() / 1000) - 0;

            if ((utcOffset - 1) < 86400) {
                int localOffset = Calendar.getInstance().getTimeZone().getRawOffset() / 1000;
            }

            // Recurring schedule is not shown in this list
            ll_recurring_days.setVisibility(View.GONE);
            ll_recurring_container.setVisibility(View.GONE);
            txt_recurring_data.setVisibility(View.GONE);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return mView;
    }



    /**
     * Formats a start and end time of day, given in seconds, as HH:MM-HH:MM after moving them from
     * the zone timeZone (an offset in seconds) into the device's raw offset, which leaves daylight
     * saving out. Each hour is the shifted value divided by 3600 and taken mod 24, and each minute
     * is the remainder mod 3600 divided by 60. A negative hour gets 24 added, a negative minute
     * gets 60 added, and single digits get a leading zero.
     */
    private String createRecurTime(int startTime, int endTime, int timeZone)
    {
        // With startTime 3600, timeZone 0 and a device offset of 19800: 3600 + 19800 = 23400, and
        // 23400 / 3600 = 6, giving hour "06". Then 23400 % 3600 = 1800 and 1800 / 60 = 30, giving
        // minutes "30".
        String conv_tz = String.valueOf((int) Math.floor(((startTime + (Calendar.getInstance().getTimeZone().getRawOffset() / 1000 - timeZone)) / 3600))%24);

        // Java's % keeps the sign of the dividend: startTime 0 with timeZone 3600 on a zero-offset
        // device gives -3600 / 3600 = -1, -1 % 24 = -1, and adding 24 makes 23.
        if(Integer.parseInt(conv_tz) < 0)
        {
            int temp = Integer.parseInt(conv_tz);
            temp += 24;
            conv_tz = String.valueOf(temp);
        }


        if(conv_tz.length() < 2)
            conv_tz = "0" + conv_tz;

        String format_time = conv_tz + ":";

        conv_tz = String.valueOf(((startTime + (Calendar.getInstance().getTimeZone().getRawOffset() / 1000 - timeZone)) % 3600) / 60);

        if(Integer.parseInt(conv_tz) < 0)
        {
            int temp = Integer.parseInt(conv_tz);
            temp += 60;
            conv_tz = String.valueOf(temp);
        }

        if(conv_tz.length() < 2)
            conv_tz = "0" + conv_tz;

        format_time += conv_tz + "-";

        // The end time goes through the same steps on its own, so a window such as 22:00-02:00
        // keeps its order and wraps past midnight.
        conv_tz = String.valueOf((int) Math.floor(((endTime + (Calendar.getInstance().getTimeZone().getRawOffset() / 1000 - timeZone)) / 3600))%24);

        if(Integer.parseInt(conv_tz) < 0)
        {
            int temp = Integer.parseInt(conv_tz);
            temp += 24;
            conv_tz = String.valueOf(temp);
        }

        if(conv_tz.length() < 2)
            conv_tz = "0" + conv_tz;

        format_time += conv_tz + ":";

        conv_tz = String.valueOf(((endTime + (Calendar.getInstance().getTimeZone().getRawOffset() / 1000 - timeZone)) % 3600) / 60);

        if(Integer.parseInt(conv_tz) < 0)
        {
            int temp = Integer.parseInt(conv_tz);
            temp += 60;
            conv_tz = String.valueOf(temp);
        }

        if(conv_tz.length() < 2)
            conv_tz = "0" + conv_tz;

        format_time += conv_tz;

        return(format_time);

    }


    /**
     * Builds "(GMT ±H:MM)" from an offset in seconds; the hour is not zero-padded but the minutes
     * are. An offset of 3600 gives "(GMT +1:00)", and 0 falls into the else branch as "(GMT
     * +0:00)".
     */
    private String createGMT(int timeZone)
    {
        String GMT = "";

        if(timeZone < 0)
        {
            // Flipping the sign first keeps the division and remainder non-negative: -19800
            // becomes 19800, 19800 / 3600 = 5 and 1800 / 60 = 30, giving "(GMT -5:30)".
            timeZone *= -1;
            GMT = "(GMT -" + String.valueOf((int) Math.floor(timeZone / 3600));
            GMT += ":";
            String mint = String.valueOf((timeZone % 3600) / 60);

            if(mint.length() < 2)
                mint = "0" + mint;

            GMT += mint;
            GMT += ")";
        }
        else
        {
            GMT = "(GMT +" + String.valueOf((int) Math.floor(timeZone / 3600));
            GMT += ":";
            String mint = String.valueOf((timeZone % 3600) / 60);

            if(mint.length() < 2)
                mint = "0" + mint;

            GMT += mint;
            GMT += ")";
        }

        return(GMT);
    }


}
