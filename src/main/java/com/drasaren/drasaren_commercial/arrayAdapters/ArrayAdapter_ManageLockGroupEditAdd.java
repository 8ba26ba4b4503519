/*
 * Renders each lock in a lock-group edit/add list as a row with its name, serial, model image,
 * sharer and share window, plus a checkbox for selecting the lock. Rows come from three parallel
 * lists indexed by position: a MyDashboardLocks for the display fields, a DataSnapshot for share
 * start, end and mode, and a push key that backs the adapter's count. The checkbox reads and
 * writes the static lock_checked_list in Activity_ManageLockGroupEditAdd. It finds its entry by
 * locating the row's push key in lock_snap_push_key_list, so a selection outlives the row views
 * that show it. Two private helpers turn seconds into a recurring time range and a GMT offset
 * label.
 */
package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.drasaren.drasaren_commercial.Activity_ManageLockGroupEditAdd;
import com.drasaren.drasaren_commercial.MyDashboardLocks;
import com.drasaren.drasaren_commercial.R;
import com.google.firebase.database.DataSnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ArrayAdapter_ManageLockGroupEditAdd extends ArrayAdapter<String> {

    private final Context context;
    /**
     * Indexed by the same position as data_myDashboardLocks and lock_push_key; each snapshot
     * supplies shareStartTime, shareEndTime and sharingMode, and getView reads each as "0" when
     * the child is absent.
     */
    private ArrayList<DataSnapshot> selected_locks = new ArrayList<DataSnapshot>();
    private ArrayList<MyDashboardLocks> data_myDashboardLocks = new ArrayList<>();
    /**
     * This list is handed to the superclass, so its size sets the row count; the other two lists
     * must hold at least as many entries or getView throws on get(position).
     */
    private ArrayList<String> lock_push_key = new ArrayList<>();
    boolean bypass_dialog = false;

    public ArrayAdapter_ManageLockGroupEditAdd(Context context, ArrayList<DataSnapshot> selected_locks, ArrayList<MyDashboardLocks> data_myDashboardLocks, ArrayList<String> lock_push_key) {
        super(context, R.layout.listview_adapter_select_lock, lock_push_key);
        this.context = context;
        this.selected_locks = selected_locks;
        this.data_myDashboardLocks = data_myDashboardLocks;
        this.lock_push_key = lock_push_key;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        int[] clr = {Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};

        MyDashboardLocks lock = data_myDashboardLocks.get(position);

        String lockname = lock.getLockName();
        String locktype = lock.getLockType();
        String serial = lock.getLockSerial();
        String shared_by = lock.getSharedBy();

        // Share times are epoch seconds kept in the snapshot; a missing child becomes "0", which
        // the display code below treats as having no time window.
        String lock_share_start_time = selected_locks.get(position).child("shareStartTime").getValue() != null ? selected_locks.get(position).child("shareStartTime").getValue().toString() : "0";
        String lock_share_end_time = selected_locks.get(position).child("shareEndTime").getValue() != null ? selected_locks.get(position).child("shareEndTime").getValue().toString() : "0";
        String lock_share_mode = selected_locks.get(position).child("sharingMode").getValue() != null ? selected_locks.get(position).child("sharingMode").getValue().toString() : "0";

        // One-based number shown on the row, so position 0 displays "1".
        String dashboard_index = String.valueOf(position + 1);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The passed-in rowView is discarded and a new row is inflated on every call, so each view
        // found below starts from the layout's defaults with no earlier listener attached.
        rowView = inflater.inflate(R.layout.listview_adapter_select_lock, parent, false);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.ImageView_lock_model);

        TextView txt_lockname = (TextView) rowView.findViewById(R.id.TextView_lockname);
        TextView txt_shared_by_username = (TextView) rowView.findViewById(R.id.TextView_sharedByEmail);
        TextView txt_lock_share_start_time = (TextView) rowView.findViewById(R.id.TextView_StartTime);
        TextView txt_lock_share_end_time = (TextView) rowView.findViewById(R.id.TextView_EndTime);
        TextView txt_serial = (TextView) rowView.findViewById(R.id.TextView_serial);
        TextView txt_dashboard_index = (TextView) rowView.findViewById(R.id.dashboard_index);
        TextView txt_lock_share_mode = (TextView) rowView.findViewById(R.id.TextView_shareMode);
        TextView txt_lock_expired = (TextView) rowView.findViewById(R.id.tv_lockExpiry);
        TextView txt_shared_by_group = (TextView) rowView.findViewById(R.id.TextView_sharedByGroup);

        //Recurring
        TextView tv_recurring_data = (TextView) rowView.findViewById(R.id.TextView_recurring_data);
        LinearLayout ll_recurring_container = (LinearLayout) rowView.findViewById(R.id.recurring_container);
        LinearLayout ll_recurring_data_days = (LinearLayout) rowView.findViewById(R.id.ll_recurring_days);
        LinearLayout ll_recurring_data_sunday = (LinearLayout) rowView.findViewById(R.id.ll_sunday);
        LinearLayout ll_recurring_data_monday = (LinearLayout) rowView.findViewById(R.id.ll_monday);
        LinearLayout ll_recurring_data_tuesday = (LinearLayout) rowView.findViewById(R.id.ll_tuesday);
        LinearLayout ll_recurring_data_wednesday = (LinearLayout) rowView.findViewById(R.id.ll_wednesday);
        LinearLayout ll_recurring_data_thursday = (LinearLayout) rowView.findViewById(R.id.ll_thursday);
        LinearLayout ll_recurring_data_friday = (LinearLayout) rowView.findViewById(R.id.ll_friday);
        LinearLayout ll_recurring_data_saturday = (LinearLayout) rowView.findViewById(R.id.ll_saturday);

        CheckBox cb_add = (CheckBox) rowView.findViewById(R.id.cb_add);

        //Changes background colour for alternate rows
        ConstraintLayout cl = (ConstraintLayout) rowView.findViewById(R.id.lock_item);

        // Tints alternate by position parity: even rows take the first color and odd rows the
        // second, e.g. position 3 gives 3 % 2 = 1.
        int colorpos = position % 2;
        // Both colors are opaque, so SRC_OVER fully covers the drawable's own color with the
        // chosen tint.
        cl.getBackground().setColorFilter(clr[colorpos], PorterDuff.Mode.SRC_OVER);

        //Set dashboard item index number
        txt_dashboard_index.setText(dashboard_index);

        // The lock's push key must appear in lock_snap_push_key_list, because indexOf returns -1
        // otherwise and the lookup throws outside the try below. The stored state is applied
        // before the listener is attached, so this initial setChecked does not write back into the
        // list.
        cb_add.setChecked(Activity_ManageLockGroupEditAdd.lock_checked_list.get(Activity_ManageLockGroupEditAdd.lock_snap_push_key_list.indexOf(lock_push_key.get(position))));
        cb_add.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Writes to the same index the initial state was read from, so the static list
                // stays the record that later rebuilt rows restore from.
                Activity_ManageLockGroupEditAdd.lock_checked_list.set(Activity_ManageLockGroupEditAdd.lock_snap_push_key_list.indexOf(lock_push_key.get(position)), isChecked);
            }
        });

        // Any exception in here, such as a null lock type or sharer string, is printed and the row
        // is still returned with whatever fields were set before it.
        try {
            //View lock detail data
            txt_serial.setText(serial);

            // An empty sharer is displayed as permanent access with both time fields cleared and
            // the start field hidden.
            if (shared_by.equals("")) {

                txt_shared_by_username.setText(context.getResources().getString(R.string.permanent_access));
                txt_lock_share_start_time.setText("");
                txt_lock_share_end_time.setText("");
                txt_lock_share_start_time.setVisibility(View.GONE);

            } else {
                txt_shared_by_username.setText("Shared By: " + shared_by);

                // Only the recognised mode strings show the mode label; any other value, including
                // the "0" default, leaves the label as the layout defines it.
                if (!lock_share_mode.equals("")) {
                    if (lock_share_mode.equals("MULTI-OTA")) {
                        txt_lock_share_mode.setText("Multi Approval Access - One Time");
                        txt_lock_share_mode.setVisibility(View.VISIBLE);
                    } else if (lock_share_mode.equals("OTA")) {
                        txt_lock_share_mode.setText("One Time Access");
                        txt_lock_share_mode.setVisibility(View.VISIBLE);
                    } else if (lock_share_mode.equals("MULTI")) {
                        txt_lock_share_mode.setText("Multi Approval Access");
                        txt_lock_share_mode.setVisibility(View.VISIBLE);
                    } else if (lock_share_mode.equals("NORMAL-GRP")) {
                    } else if (lock_share_mode.equals("MULTI-GRP")) {

                        txt_lock_share_mode.setText("Multi Approval Access");
                        txt_lock_share_mode.setVisibility(View.VISIBLE);
                    }
                }

                // A time window is shown only when both ends are present; if either is "0" the row
                // shows permanent access instead.
                if (!lock_share_start_time.equals("0") && !lock_share_end_time.equals("0")) {

                    // Parsing through Double accepts values stored with a fractional part, which
                    // the cast then truncates to whole seconds, e.g. "12.7" becomes 12.
                    long lock_share_start_time_long = (long) Double.parseDouble(lock_share_start_time);
                    long lock_share_end_time_long = (long) Double.parseDouble(lock_share_end_time);

                    String start_val, end_val;

                    // Japanese-language devices get a year-month-day pattern with 24-hour time;
                    // all others get month name, day, year and 12-hour time with AM/PM, both in
                    // the device time zone.
                    if (Locale.getDefault().getLanguage().equals("ja")) {
                        start_val = new SimpleDateFormat("yyyy年MM月dd日   HH時mm分ss秒").format(new java.util.Date(lock_share_start_time_long * 1000));
                        end_val = new SimpleDateFormat("yyyy年MM月dd日   HH時mm分ss秒").format(new java.util.Date(lock_share_end_time_long * 1000));
                    } else {
                        start_val = new SimpleDateFormat("MMM dd yyyy hh:mm a").format(new java.util.Date(lock_share_start_time_long * 1000));
                        end_val = new SimpleDateFormat("MMM dd yyyy hh:mm a").format(new java.util.Date(lock_share_end_time_long * 1000));

                    }

                    txt_lock_share_start_time.setText(context.getResources().getString(R.string.starts)+ start_val);
                    txt_lock_share_end_time.setText(context.getResources().getString(R.string.ends)+ end_val);

                    // The seconds were multiplied by 1000 for Date above, so here the current time
                    // is divided by 1000 to compare in seconds; an end of 100 against a now of 200
                    // shows the expiry label.
                    if(lock_share_end_time_long < System.currentTimeMillis()/1000){
                        txt_lock_expired.setVisibility(View.VISIBLE);
                    }

                } else {

                    txt_lock_share_start_time.setText(null);
                    // With no complete window, the end field carries the permanent-access text and
                    // the start field is hidden.
                    txt_lock_share_end_time.setText(context.getResources().getString(R.string.permanent_access));
                    txt_lock_share_start_time.setVisibility(View.GONE);

                }

            }



            // Maps each known lock type code to its model image; an unknown code leaves the
            // layout's default image.
            if (locktype.equals("GT1000")) {
                imageView.setImageResource(R.drawable.gt1000);
            } else if (locktype.equals("GT2000")) {
                imageView.setImageResource(R.drawable.gt2000);
            } else if (locktype.equals("GT2002")) {
                imageView.setImageResource(R.drawable.gt2000_2);
            } else if (locktype.equals("GT2003")) {
                imageView.setImageResource(R.drawable.gt2000_3);
            } else if (locktype.equals("GT3000")) {
                imageView.setImageResource(R.drawable.gt3000);
            } else if (locktype.equals("GT3002")) {
                imageView.setImageResource(R.drawable.gt3000_2);
            } else if (locktype.equals("GT2100")) {
                imageView.setImageResource(R.drawable.ip45_4th_gen);
            } else if (locktype.equals("GT5100")) {
                imageView.setImageResource(R.drawable.loto_metalic_lock);
            } else if (locktype.equals("GT5107")) {
                imageView.setImageResource(R.drawable.loto_red_lock);
            } else if (locktype.equals("GT5109")) {
                imageView.setImageResource(R.drawable.loto_black_lock);
            } else if (locktype.equals("GT5300")) {
                imageView.setImageResource(R.drawable.loto_metalic_lock);
            } else if (locktype.equals("GT2500")) {
                imageView.setImageResource(R.drawable.ip66_shortshackle);
            } else if (locktype.equals("GT2550")) {
                imageView.setImageResource(R.drawable.anticut);
            } else if (locktype.equals("GT6200")) {
                imageView.setImageResource(R.drawable.heavyduty);
            } else if (locktype.equals("GT5207")) {
                imageView.setImageResource(R.drawable.new_lock_loto_nfc);
            }


            //Set lockname as ListView text
            txt_lockname.setText(lockname);

            // Device raw UTC offset in seconds, which excludes daylight saving.
            int dd1 = (int) (Calendar.getInstance().getTimeZone().getRawOffset() / 1000 - 0);
            if(dd1-1 < 86400){
                dd1 = (int) (Calendar.getInstance().getTimeZone().getRawOffset() / 1000);
            }

            // The recurring-schedule views are hidden once the other fields have been filled.
            ll_recurring_data_days.setVisibility(View.GONE);
            ll_recurring_container.setVisibility(View.GONE);
            tv_recurring_data.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowView;
    }

    /**
     * Converts a start and end time, each given in seconds into the day at UTC offset other_tz,
     * into device-local "HH:mm-HH:mm". Example: a device offset of 32400, other_tz 0 and startT
     * 3600 give (32400 - 0 + 3600) / 3600 = 10 hours and (3600 + 32400) % 3600 / 60 = 0 minutes,
     * so "10:00".
     */
    private String createRecurTime(int startT, int endT, int other_tz) {

        String time = "";

        int temp = startT;

        String h1 = String.valueOf(((int) Math.floor((Calendar.getInstance().getTimeZone().getRawOffset() / 1000 - other_tz + temp) / 3600)) % 24);
        // Java's % keeps the dividend's sign, so a shift into the previous day gives a negative
        // hour, which is wrapped by adding 24, e.g. -2 becomes 22.
        if (Integer.parseInt(h1) < 0) {
            h1 = String.valueOf(Integer.parseInt(h1) + 24);
        }
        // Pads single-digit hours to two digits, e.g. "7" becomes "07".
        if (h1.length() < 2) {
            h1 = "0" + h1;
        }

        int dd_temp = (int) (Calendar.getInstance().getTimeZone().getRawOffset() / 1000 - other_tz);
        int m1T = (temp + dd_temp) % 3600;
        String m1 = String.valueOf(m1T / 60);
        // Same sign correction for minutes: a remainder of -1800 seconds gives -30, which becomes
        // 30.
        if (Integer.parseInt(m1) < 0) {
            m1 = String.valueOf(Integer.parseInt(m1) + 60);
        }
        if (m1.length() < 2) {
            m1 = "0" + m1;
        }

        // The end time goes through the same hour and minute steps as the start.
        int temp2 = endT;

        String h2 = String.valueOf(((int) Math.floor((Calendar.getInstance().getTimeZone().getRawOffset() / 1000 - other_tz + temp2) / 3600)) % 24);
        if (Integer.parseInt(h2) < 0) {
            h2 = String.valueOf(Integer.parseInt(h2) + 24);
        }
        if (h2.length() < 2) {
            h2 = "0" + h2;
        }

        dd_temp = (int) (Calendar.getInstance().getTimeZone().getRawOffset() / 1000 - other_tz);
        int m2T = (temp2 + dd_temp) % 3600;
        String m2 = String.valueOf(m2T / 60);
        if (Integer.parseInt(m2) < 0) {
            m2 = String.valueOf(Integer.parseInt(m2) + 60);
        }
        if (m2.length() < 2) {
            m2 = "0" + m2;
        }

        time = h1 + ":" + m1 + "-" + h2 + ":" + m2;

        return time;
    }

    /**
     * Formats an offset in seconds as "(GMT +h:mm)" or "(GMT -h:mm)", padding minutes but not
     * hours. For example, 19800 gives 5 hours and 1800 seconds = 30 minutes, so "(GMT +5:30)",
     * while -18000 gives "(GMT -5:00)".
     */
    private String createGMT(int offset) {

        String gmt = "";
        String tmp = "";

        if (offset < 0) {
            tmp = "(GMT -";
            // Made positive so the hour and minute arithmetic below works on a non-negative value;
            // the sign is already in the prefix.
            offset = offset * -1;
            tmp += String.valueOf((int) Math.floor(offset / 3600));
            tmp += ":";
            String m = String.valueOf((offset % 3600) / 60);
            tmp += (m.length() < 2) ? "0" + m : m;
            tmp += ")";
        } else {
            tmp = "(GMT +";
            tmp += String.valueOf((int) Math.floor(offset / 3600));
            tmp += ":";
            String m = String.valueOf(offset % 3600 / 60);
            tmp += (m.length() < 2) ? "0" + m : m;
            tmp += ")";
        }

        gmt = tmp;

        return gmt;
    }

}
