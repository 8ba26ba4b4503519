/*
 * Builds the rows of a list of locks shared through a group. The adapter gets one list of lock
 * objects and three more lists of start time, end time and sharing-mode codes, all read by the
 * same row position. getView inflates a row and fills in the serial, the name and the sharer's
 * email. It also sets the sharing-mode label, the start and end times or permanent access, the
 * expiry marker and a picture chosen by lock type code. The recurring-schedule views are always
 * hidden. Two private helpers turn seconds-of-day values and UTC offsets into display strings.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Only the row position links the lock list and the three string lists, so all four must stay the
 * same length and in the same order.
 */
public class ArrayAdapter_GroupLocks extends ArrayAdapter<MyDashboardLocks>
{
    private final Context context;
    private List<MyDashboardLocks> data_myDashboardLocks;
    private List<String> data_start_time;
    private List<String> data_end_time;
    private List<String> data_sharing_mode;
    private List<String> data;
    private String mStringLockNameArray[];
    private String mStringLockUidArray[];


    public ArrayAdapter_GroupLocks(Context context,List<MyDashboardLocks> data_myDashboardLocks, List<String> data_start_time, List<String> data_end_time, List<String> data_sharing_mode) {
        // Passing the lock list to the superclass makes the row count come from that list alone.
        super(context,R.layout.listview_adapter_dashboard, data_myDashboardLocks);
        this.context = context;
        this.data_myDashboardLocks = data_myDashboardLocks;
        this.data_start_time = data_start_time;
        this.data_end_time = data_end_time;
        this.data_sharing_mode = data_sharing_mode;
        this.mStringLockUidArray=new String[data_myDashboardLocks.size()];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // These are the two alternating row tints, picked by even or odd position.
        String labelcolor[]={"#FFFFFF","#fff5e6"};
        MyDashboardLocks myDashboardObject=data_myDashboardLocks.get(position);
        String lockName 		= myDashboardObject.getLockName();
        String lockType 		= myDashboardObject.getLockType();
        String lockSerial 		= myDashboardObject.getLockSerial();
        String sharingEmail 	= myDashboardObject.getSharedBy();
        String start_time 		= data_start_time.get(position);
        String end_time 		= data_end_time.get(position);
        String sharing_mode 	= data_sharing_mode.get(position);
        // Rows are shown counting from one, so position 0 is labelled "1".
        String currentRow		= String.valueOf(position+1);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so a new row view is inflated and filled on every call.
        View rowView = inflater.inflate(R.layout.listview_adapter_dashboard, parent, false);
        ImageView    imageView			= (ImageView) rowView.findViewById(R.id.ImageView_lock_model);
        TextView 	 xtextViewLockName 	= (TextView) rowView.findViewById(R.id.TextView_lockname);
        TextView    textViewSharingEmail = (TextView) rowView.findViewById(R.id.TextView_sharedByEmail);
        final TextView      textViewStartTime 	= (TextView) rowView.findViewById(R.id.TextView_StartTime);
        TextView    textViewEndTime 	= (TextView) rowView.findViewById(R.id.TextView_EndTime);
        TextView      textViewSerial 	= (TextView) rowView.findViewById(R.id.TextView_serial);
        final TextView      textViewIndex 	= (TextView) rowView.findViewById(R.id.dashboard_index);
        TextView    textViewSharingMode = (TextView) rowView.findViewById(R.id.TextView_shareMode);
        TextView    textViewLockExpiry = (TextView) rowView.findViewById(R.id.tv_lockExpiry);
        TextView    textViewSharedByGroup = (TextView) rowView.findViewById(R.id.TextView_sharedByGroup);

        final TextView      textView_recurring_data = (TextView) rowView.findViewById(R.id.TextView_recurring_data);
        LinearLayout layout_time_permanent = (LinearLayout) rowView.findViewById(R.id.recurring_container);
        final LinearLayout ll_recurring_days = (LinearLayout) rowView.findViewById(R.id.ll_recurring_days);
        final LinearLayout ll_sunday = (LinearLayout) rowView.findViewById(R.id.ll_sunday);
        final LinearLayout ll_monday = (LinearLayout) rowView.findViewById(R.id.ll_monday);
        final LinearLayout ll_tuesday = (LinearLayout) rowView.findViewById(R.id.ll_tuesday);
        final LinearLayout ll_wednesday = (LinearLayout) rowView.findViewById(R.id.ll_wednesday);
        final LinearLayout ll_thursday = (LinearLayout) rowView.findViewById(R.id.ll_thursday);
        final LinearLayout ll_friday = (LinearLayout) rowView.findViewById(R.id.ll_friday);
        final LinearLayout ll_saturday = (LinearLayout) rowView.findViewById(R.id.ll_saturday);
        LinearLayout layout_lock          = (LinearLayout) rowView.findViewById(R.id.lock_item);

        // Change the color of the layout (alternate)
        int color = position % 2;
        // position % 2 picks the tint. For example, position 3 gives 1, so the row gets the second
        // color, which SRC_OVER paints over the row's background drawable.
        layout_lock.getBackground().setColorFilter(Color.parseColor(labelcolor[color]), PorterDuff.Mode.SRC_OVER);

        textViewIndex.setText(currentRow);

        // Any exception in this block, such as a null field or a non-numeric time, is printed. The
        // row is then returned with whatever was filled in before the failure.
        try {
            textViewSerial.setText(lockSerial);

            // A non-empty sharer email means the lock was shared with this user, so the sharing
            // mode and time window apply. An empty email shows permanent access in the email field
            // instead.
            if(!sharingEmail.equals("")) {

                textViewSharingEmail.setText("Shared By: " + sharingEmail);


                // Each known mode code maps to a fixed label. NORMAL-GRP and any unknown code
                // leave the mode view as the layout defines it.
                if (!sharing_mode.equals("")) {
                    if (sharing_mode.equals("MULTI-OTA")) {
                        textViewSharingMode.setText("Multi Approval Access - One Time");
                        textViewSharingMode.setVisibility(View.VISIBLE);
                    } else if (sharing_mode.equals("OTA")) {
                        textViewSharingMode.setText("One Time Access");
                        textViewSharingMode.setVisibility(View.VISIBLE);
                    } else if (sharing_mode.equals("MULTI")) {
                        textViewSharingMode.setText("Multi Approval Access");
                        textViewSharingMode.setVisibility(View.VISIBLE);
                    } else if (sharing_mode.equals("NORMAL-GRP")) {
                        // normal group sharing shows no mode label
                    } else if (sharing_mode.equals("MULTI-GRP")) {
                        textViewSharingMode.setText("Multi Approval Access");
                        textViewSharingMode.setVisibility(View.VISIBLE);
                    }
                }


                // decoding start/end time
                if(!start_time.equals("0") && !end_time.equals("0"))
                {
                    // Times are stored as Unix seconds in strings, and "0" in either one means no
                    // time window. They are multiplied by 1000 because SimpleDateFormat takes
                    // milliseconds; for example, 90 becomes 90000.
                    long start_time_long = Long.parseLong(start_time);
                    long end_time_long = Long.parseLong(end_time);
                    String sdate="";
                    String edate="";
                    // A Japanese default locale gets a 24-hour pattern with kanji unit labels, and
                    // every other locale gets month, day and year with a 12-hour clock and AM/PM.
                    // Both patterns format in the device's default time zone.
                    if(Locale.getDefault().getLanguage().equals("ja")) {
                        sdate = (new SimpleDateFormat("yyyy年MM月dd日   HH時mm分ss秒")).format(start_time_long * 1000);
                        edate = (new SimpleDateFormat("yyyy年MM月dd日   HH時mm分ss秒")).format(end_time_long * 1000);
                    }
                    else {
                        sdate = (new SimpleDateFormat("MMM dd yyyy hh:mm a")).format(start_time_long * 1000);
                        edate = (new SimpleDateFormat("MMM dd yyyy hh:mm a")).format(end_time_long * 1000);
                    }
                    textViewStartTime.setText(context.getResources().getString(R.string.starts)+sdate);
                    textViewEndTime.setText(context.getResources().getString(R.string.ends)+edate);
                    // The end time is compared in seconds with the current time. A window that has
                    // passed still shows its dates and also shows the expiry marker.
                    if (end_time_long < System.currentTimeMillis()/1000) {
                        textViewLockExpiry.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // With no window, both time views are hidden. The permanent-access text set on
                    // the end view therefore does not appear.
                    textViewStartTime.setText(null);
                    textViewEndTime.setText(context.getResources().getString(R.string.permanent_access));
                    textViewStartTime.setVisibility(View.GONE);
                    textViewEndTime.setVisibility(View.GONE);
                }
            }
            else{
                // Here only the start view is hidden. The end view is emptied but keeps the
                // visibility set by the layout.
                textViewSharingEmail.setText(context.getResources().getString(R.string.permanent_access));
                textViewStartTime.setText("");
                textViewEndTime.setText("");
                textViewStartTime.setVisibility(View.GONE);
            }

            // The lock type code picks the picture, and some codes share one drawable, such as
            // GT5100 and GT5300. A code not listed here keeps the layout's default image.
            if(lockType.equals("GT1000"))
                imageView.setImageResource(R.drawable.gt1000);
            else if(lockType.equals("GT2000"))
                imageView.setImageResource(R.drawable.gt2000);
            else if(lockType.equals("GT2002"))
                imageView.setImageResource(R.drawable.gt2000_2);
            else if(lockType.equals("GT2003"))
                imageView.setImageResource(R.drawable.gt2000_3);
            else if(lockType.equals("GT3000"))
                imageView.setImageResource(R.drawable.gt3000);
            else if(lockType.equals("GT3002"))
                imageView.setImageResource(R.drawable.gt3000_2);
            else if(lockType.equals("GT2100"))
                imageView.setImageResource(R.drawable.ip45_4th_gen);
            else if(lockType.equals("GT5100"))
                imageView.setImageResource(R.drawable.loto_metalic_lock);//silver
            else if(lockType.equals("GT5107"))
                imageView.setImageResource(R.drawable.loto_red_lock);//red
            else if(lockType.equals("GT5109"))
                imageView.setImageResource(R.drawable.loto_black_lock);//black
            else if(lockType.equals("GT5300"))
                imageView.setImageResource(R.drawable.loto_metalic_lock);//silver long body
            else if(lockType.equals("GT2500"))
                imageView.setImageResource(R.drawable.ip66_shortshackle);//short shackle
            else if(lockType.equals("GT2550"))
                imageView.setImageResource(R.drawable.anticut);//anticut
            else if(lockType.equals("GT6200"))
                imageView.setImageResource(R.drawable.heavyduty);//heavyduty
            else if(lockType.equals("GT5207"))
                imageView.setImageResource(R.drawable.new_lock_loto_nfc);//loto nfc

            xtextViewLockName.setText(lockName);

            int rawmin = 0;
            if(Calendar.getInstance().getTimeZone().getRawOffset()/1000 - rawmin <= 86400) {
                int rawoffsetmin = Calendar.getInstance().getTimeZone().getRawOffset()/1000;
            }

            // recurring schedule is not shown for group locks
            ll_recurring_days.setVisibility(View.GONE);
            layout_time_permanent.setVisibility(View.GONE);
            textView_recurring_data.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowView;
    }

    /**
     * value1 and mintue are the start and end of a window as seconds after midnight, in a zone
     * whose offset from UTC is utc_offset seconds. Each is shifted into the device's raw offset,
     * which leaves out daylight saving, and returned as "HH:MM-HH:MM". For example, with a device
     * at +32400, utc_offset 0 and value1 3600, (32400 + 3600) / 3600 gives 10, so the start is
     * "10:00".
     */
    private String createRecurTime(int value1, int mintue, int utc_offset) {
        String returnString = "";
        String hour;
        String minute;
        String hour1_c;
        String minute1_c;

        // The division inside Math.floor is integer division, so the value is already cut toward
        // zero. A negative hour such as -1, from a device at 0, utc_offset 7200 and value1 3600,
        // becomes 23 after adding 24.
        hour = String.valueOf((int) Math.floor(((Calendar.getInstance().getTimeZone().getRawOffset()/1000) - utc_offset + value1) / 3600) % 24);
        if (Integer.parseInt(hour) < 0) {
            int hh = Integer.parseInt(hour) + 24;
            hour = String.valueOf(hh);
        }
        if (hour.length() < 2) {
            hour = "0" + hour;
        }
        // The shifted seconds are taken modulo 3600 and then divided by 60 to give minutes. A
        // negative result such as -30 gets 60 added, which makes it 30, before it is padded to two
        // digits.
        minute = String.valueOf((value1 + ((Calendar.getInstance().getTimeZone().getRawOffset()/1000) - utc_offset)) % 3600 / 60);
        if (Integer.parseInt(minute) < 0) {
            int mm = Integer.parseInt(minute);
            mm = mm + 60;
            minute = String.valueOf(mm);
        }
        if (minute.length() < 2) {
            minute = "0" + minute;
        }

        // The end hour uses the same shift and wrap as the start hour, applied to mintue.
        hour1_c = String.valueOf((int) Math.floor((((Calendar.getInstance().getTimeZone().getRawOffset()/1000) - utc_offset) + mintue) / 3600) % 24);
        if (Integer.parseInt(hour1_c) < 0) {
            int hh = Integer.parseInt(hour1_c) + 24;
            hour1_c = String.valueOf(hh);
        }
        if (hour1_c.length() < 2) {
            hour1_c = "0" + hour1_c;
        }
        minute1_c = String.valueOf((mintue + ((Calendar.getInstance().getTimeZone().getRawOffset()/1000) - utc_offset)) % 3600 / 60);
        if (Integer.parseInt(minute1_c) < 0) {
            int mm = Integer.parseInt(minute1_c);
            mm = mm + 60;
            minute1_c = String.valueOf(mm);
        }
        if (minute1_c.length() < 2) {
            minute1_c = "0" + minute1_c;
        }
        return returnString = hour + ":" + minute + "-" + hour1_c + ":" + minute1_c;
    }

    /**
     * Turns an offset in seconds into a label such as "(GMT -5:30)" for -19800 or "(GMT +1:00)"
     * for 3600. Zero takes the plus branch, which gives "(GMT +0:00)".
     */
    private String createGMT(int utc_offset) {
        String returnString = "";
        String hour;
        String minute;
        if (utc_offset < 0) {
            // The sign is taken out first so that the hour and minute arithmetic below always
            // works on a non-negative value.
            utc_offset = utc_offset * -1;
            returnString = "(GMT -";
            hour = String.valueOf((int) Math.floor(utc_offset / 3600));
            returnString += hour + ":";
            minute = String.valueOf(utc_offset % 3600 / 60);

            if (minute.length() < 2) {
                minute = "0" + minute;
            }
            returnString += minute + ")";
        } else {
            returnString = "(GMT +";
            // Hours are not zero-padded, so they show as one digit below ten. Minutes are always
            // padded to two digits.
            hour = String.valueOf((int) Math.floor(utc_offset / 3600));
            returnString += hour + ":";
            minute = String.valueOf(utc_offset % 3600 / 60);

            if (minute.length() < 2) {
                minute = "0" + minute;
            }
            returnString += minute + ")";
        }
        return returnString;
    }
}
