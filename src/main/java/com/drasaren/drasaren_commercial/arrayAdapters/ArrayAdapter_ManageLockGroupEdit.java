/*
 * Builds one row per lock for a screen that edits which locks belong to a group. getView reads the
 * lock at a position, plus the start time, end time and sharing mode at the same index of three
 * parallel lists. It fills in the row's text, icon, colour and checkbox, and writes each checkbox
 * change into the activity's static group_lock_selected_list at that index before asking the
 * activity to refresh its button. The three string lists and the selection list are all read by
 * position, so each must hold at least as many entries as the lock list. Two private helpers turn
 * second counts into clock-time ranges and GMT offset labels.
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

import com.drasaren.drasaren_commercial.Activity_ManageLockGroupEdit;
import com.drasaren.drasaren_commercial.MyDashboardLocks;
import com.drasaren.drasaren_commercial.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ArrayAdapter_ManageLockGroupEdit extends ArrayAdapter<MyDashboardLocks> {

    private final Context context;
    private List<MyDashboardLocks> data_myDashboardLocks;
    private List<String> data;
    private List<String> data_start_time;
    private List<String> data_end_time;
    private List<String> data_sharing_mode;
    private String[] mStringLockNameArray;
    private String[] mStringLockUidArray;


    /**
     * The lists are kept as given rather than copied. The lock list also goes to the superclass,
     * so the row count follows that list's size.
     */
    public ArrayAdapter_ManageLockGroupEdit(Context context, List<MyDashboardLocks> data_myDashboardLocks,
                                            List<String> data_start_time, List<String> data_end_time, List<String> data_sharing_mode) {
        super(context, R.layout.listview_adapter_select_lock, data_myDashboardLocks);
        this.context = context;
        this.data_myDashboardLocks = data_myDashboardLocks;
        this.data_start_time = data_start_time;
        this.data_end_time = data_end_time;
        this.data_sharing_mode = data_sharing_mode;
        mStringLockUidArray = new String[data_myDashboardLocks.size()];

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows alternate by position parity. Even positions use opaque white and odd positions use
        // a light cream.
        int colors[] = {0xFFFFFFFF,0xFFFFF5E6};

        MyDashboardLocks current = data_myDashboardLocks.get(position);
        final String lockName = current.getLockName();
        final String lockType = current.getLockType();
        final String serial = current.getLockSerial();
        final String sharedBy = current.getSharedBy();
        final String lock_start_time = data_start_time.get(position);
        final String lock_end_time = data_end_time.get(position);
        final String lock_sharing_mode = data_sharing_mode.get(position);
        // The number shown on the row is one-based, so position 0 displays "1".
        final String dashBoardIndex = String.valueOf(position + 1);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored. No views or listeners
        // from another row carry over into this one.
        View view = inflater.inflate(R.layout.listview_adapter_select_lock, parent, false);

        ImageView lockIcon = (ImageView) view.findViewById(R.id.ImageView_lock_model);
        final TextView lockNameTV = (TextView) view.findViewById(R.id.TextView_lockname);
        TextView lockSharedBy = (TextView) view.findViewById(R.id.TextView_sharedByEmail);
        final TextView startTimeTV = (TextView) view.findViewById(R.id.TextView_StartTime);
        final TextView endTimeTV = (TextView) view.findViewById(R.id.TextView_EndTime);
        TextView serialTV = (TextView) view.findViewById(R.id.TextView_serial);
        TextView dashboardIndexTV = (TextView) view.findViewById(R.id.dashboard_index);
        TextView shareModeTV = (TextView) view.findViewById(R.id.TextView_shareMode);
        TextView tv_lockExpiry = (TextView) view.findViewById(R.id.tv_lockExpiry);
        TextView tv_sharedByGroup = (TextView) view.findViewById(R.id.TextView_sharedByGroup);
        TextView tv_recurrentAccess = (TextView) view.findViewById(R.id.TextView_recurring_data);
        LinearLayout recurrentDetails = (LinearLayout) view.findViewById(R.id.recurring_container);
        LinearLayout recurringDaysLayout = (LinearLayout) view.findViewById(R.id.ll_recurring_days);

        LinearLayout sundayLayout = (LinearLayout) view.findViewById(R.id.ll_sunday);
        LinearLayout mondayLayout = (LinearLayout) view.findViewById(R.id.ll_monday);
        LinearLayout tuesdayLayout = (LinearLayout) view.findViewById(R.id.ll_tuesday);
        LinearLayout wednesdayLayout = (LinearLayout) view.findViewById(R.id.ll_wednesday);
        LinearLayout thursdayLayout = (LinearLayout) view.findViewById(R.id.ll_thursday);
        LinearLayout fridayLayout = (LinearLayout) view.findViewById(R.id.ll_friday);
        LinearLayout saturdayLayout = (LinearLayout) view.findViewById(R.id.ll_saturday);

        CheckBox checkBox_add = (CheckBox) view.findViewById(R.id.cb_add);

        // The stored selection is applied before the listener is attached. This initial setChecked
        // therefore does not write back to the list or call updateButtonAlpha.
        checkBox_add.setChecked(Activity_ManageLockGroupEdit.group_lock_selected_list.get(position));
        checkBox_add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is captured as final, so each checkbox always updates its own index in
                // the shared static list.
                Activity_ManageLockGroupEdit.group_lock_selected_list.set(position,isChecked);
                ((Activity_ManageLockGroupEdit)context).updateButtonAlpha();
            }
        });

        //provide color in the list
        ConstraintLayout lock_item_layout = (ConstraintLayout)view.findViewById(R.id.lock_item);
        // For example, position 3 gives 3 % 2 = 1, which selects 0xFFFFF5E6. Both colours are
        // fully opaque, so the filter covers the background drawable's own colour.
        lock_item_layout.getBackground().setColorFilter(colors[position % 2], PorterDuff.Mode.SRC_OVER);

        dashboardIndexTV.setText(dashBoardIndex);

        // If anything below throws, such as a null field or a non-numeric time string, the stack
        // trace is printed and the partly filled row is still returned.
        try {
            serialTV.setText(serial);
            // An empty sharedBy takes the else branch, which shows the permanent access text in
            // the shared-by field and hides the start time.
            if (!sharedBy.equals("")) {
                lockSharedBy.setText("Shared By: "+sharedBy);
                if(!lock_sharing_mode.equals("")) {

                    // Both MULTI and MULTI-GRP map to the same label. NORMAL-GRP and any unlisted
                    // mode leave shareModeTV as the layout inflated it.
                    if(lock_sharing_mode.equals("MULTI-OTA")) {
                        shareModeTV.setText("Multi Approval Access - One Time");
                        shareModeTV.setVisibility(View.VISIBLE);
                    }
                    else if(lock_sharing_mode.equals("OTA")) {
                        shareModeTV.setText("One Time Access");
                        shareModeTV.setVisibility(View.VISIBLE);
                    }
                    else if(lock_sharing_mode.equals("MULTI")){
                        shareModeTV.setText("Multi Approval Access");
                        shareModeTV.setVisibility(View.VISIBLE);
                    }
                    else if(lock_sharing_mode.equals("NORMAL-GRP")){
                        // normal group sharing shows no mode label
                    }
                    else if(lock_sharing_mode.equals("MULTI-GRP")) {
                        shareModeTV.setText("Multi Approval Access");
                        shareModeTV.setVisibility(View.VISIBLE);

                    }

                }

                // A value of "0" in either time means there is no access window, so the row shows
                // permanent access instead of dates.
                if(!lock_start_time.equals("0") && !lock_end_time.equals("0")) {
                    String startTimeText = "";
                    String endTimeText = "";

                    // The stored times are epoch seconds. They are multiplied by 1000 because
                    // SimpleDateFormat takes milliseconds.
                    long longStartTime = Long.parseLong(lock_start_time);
                    long longEndTime = Long.parseLong(lock_end_time);
                    SimpleDateFormat dateFormat = null;
                    // A Japanese default language gets a 24-hour pattern with Japanese unit
                    // characters. Every other language gets an abbreviated month and a 12-hour
                    // clock with AM/PM. Both patterns format in the device's default time zone.
                    if(Locale.getDefault().getLanguage().equals("ja")) {
                        dateFormat = new SimpleDateFormat("yyyy年MM月dd日   HH時mm分ss秒");
                        startTimeText = dateFormat.format(longStartTime * 1000);
                        endTimeText = dateFormat.format(longEndTime * 1000);
                    }
                    else {
                        dateFormat = new SimpleDateFormat("MMM dd yyyy hh:mm a");
                        startTimeText = dateFormat.format(longStartTime * 1000);
                        endTimeText = dateFormat.format(longEndTime * 1000);
                    }

                    startTimeTV.setText(context.getResources().getString(R.string.starts)+startTimeText);
                    endTimeTV.setText(context.getResources().getString(R.string.ends)+endTimeText);

                    // The end time is in seconds, so the current time is divided by 1000 before
                    // comparing. An end time already in the past reveals the expiry label.
                    if(longEndTime < (System.currentTimeMillis() / 1000)) {
                        tv_lockExpiry.setVisibility(View.VISIBLE);
                    }

                }
                else {
                    // Only the end-time field is used for the permanent-access text, and the
                    // start-time field is removed from the layout.
                    startTimeTV.setText(null);
                    endTimeTV.setText(context.getResources().getString(R.string.permanent_access));
                    startTimeTV.setVisibility(View.GONE);
                }

            } else {
                lockSharedBy.setText(context.getResources().getString(R.string.permanent_access));
                startTimeTV.setText("");
                endTimeTV.setText("");
                startTimeTV.setVisibility(View.GONE);
            }
            // Each known model code selects a drawable, and GT5100 and GT5300 share one. An
            // unlisted code, or a lock type whose equals call throws, leaves the layout's default
            // image.
            if(lockType.equals("GT1000")) {
                lockIcon.setImageResource(R.drawable.gt1000);
            }
            else if(lockType.equals("GT2000")) {
                lockIcon.setImageResource(R.drawable.gt2000);
            }
            else if(lockType.equals("GT2002")) {
                lockIcon.setImageResource(R.drawable.gt2000_2);
            }
            else if(lockType.equals("GT2003")) {
                lockIcon.setImageResource(R.drawable.gt2000_3);
            }
            else if(lockType.equals("GT3000")) {
                lockIcon.setImageResource(R.drawable.gt3000);
            }
            else if(lockType.equals("GT3002")) {
                lockIcon.setImageResource(R.drawable.gt3000_2);
            }
            else if (lockType.equals("GT2100")) {
                lockIcon.setImageResource(R.drawable.ip45_4th_gen);
            }
            else if(lockType.equals("GT5100")) {
                lockIcon.setImageResource(R.drawable.loto_metalic_lock);
            }
            else if(lockType.equals("GT5107")) {
                lockIcon.setImageResource(R.drawable.loto_red_lock);
            }
            else if(lockType.equals("GT5109")) {
                lockIcon.setImageResource(R.drawable.loto_black_lock);
            }
            else if(lockType.equals("GT5300")) {
                lockIcon.setImageResource(R.drawable.loto_metalic_lock);
            }
            else if(lockType.equals("GT2500")) {
                lockIcon.setImageResource(R.drawable.ip66_shortshackle);
            }
            else if(lockType.equals("GT2550")) {
                lockIcon.setImageResource(R.drawable.anticut);
            }
            else if(lockType.equals("GT6200")) {
                lockIcon.setImageResource(R.drawable.heavyduty);
            }
            else if(lockType.equals("GT5207")) {
                lockIcon.setImageResource(R.drawable.new_lock_loto_nfc);
            }

            lockNameTV.setText(lockName);
            int offsetFromUTC = 0;
            int currentOffset = (Calendar.getInstance().getTimeZone().getRawOffset() / 1000)-offsetFromUTC;
            if(-1 + currentOffset < 86400) {
                int localOffset = Calendar.getInstance().getTimeZone().getRawOffset() / 1000;
            }
            // recurring access details are not shown in this list
            recurringDaysLayout.setVisibility(View.GONE);
            // The recurring-access containers are hidden on every row, whatever the lock's data
            // holds.
            recurrentDetails.setVisibility(View.GONE);
            tv_recurrentAccess.setVisibility(View.GONE);


        } catch (Exception e) {
            e.printStackTrace();

        }
        return view;
    }

    /**
     * Turns two times in seconds into an "HH:MM-HH:MM" string. Each time is shifted by the
     * device's raw zone offset in seconds minus offsetFromUTC. The raw offset leaves out daylight
     * saving.
     */
    private String createRecurTime(int start_time, int end_time, int offsetFromUTC) {
        String recurTime = "";
        String startHour, startMin, endHour, endMin = "";

        // Integer division already drops the fraction, so floor adds nothing. Java's % keeps the
        // sign of its left side, so a negative sum gives a negative hour, which the next step
        // wraps. For example, an offset of -18000 with start_time 3600 gives -14400 / 3600 = -4,
        // and -4 + 24 = 20, shown as "20".
        startHour = String.valueOf((int) Math.floor(((Calendar.getInstance().getTimeZone().getRawOffset() / 1000)-offsetFromUTC+start_time) / 3600)%24);
        if(Integer.parseInt(startHour) < 0) {
            startHour = String.valueOf(Integer.parseInt(startHour)+24);
        }
        // Single-digit values are padded to two characters. With an offset of 32400 and start_time
        // 54000 the sum is 86400, giving 24 % 24 = 0, padded to "00".
        if ((startHour.length()) < 2) {
            startHour = "0" + (startHour);
        }
        // Minutes are the remainder of the same shifted sum within an hour. A negative remainder,
        // such as -30, is wrapped by adding 60.
        startMin = String.valueOf((((Calendar.getInstance().getTimeZone().getRawOffset() / 1000)-offsetFromUTC) + start_time) % 3600 / 60);
        if(Integer.parseInt(startMin) < 0) {
            startMin = String.valueOf(Integer.parseInt(startMin)+60);
        }
        if ((startMin.length()) < 2) {
            startMin = "0" + (startMin);
        }
        // The end time goes through the same shift, wrap and padding steps as the start time, so
        // both halves of the range use the same zone.
        endHour = String.valueOf((int) Math.floor((((Calendar.getInstance().getTimeZone().getRawOffset() / 1000)-offsetFromUTC) + end_time) / 3600)%24);
        if(Integer.parseInt(endHour) < 0) {
            endHour = String.valueOf(Integer.parseInt(endHour)+24);
        }
        if ((endHour.length()) < 2) {
            endHour = "0" + (endHour);
        }
        endMin = String.valueOf((end_time + ((Calendar.getInstance().getTimeZone().getRawOffset() / 1000)-offsetFromUTC)) % 3600 / 60);
        if(Integer.parseInt(endMin) < 0) {
            endMin = String.valueOf(Integer.parseInt(endMin)+60);
        }
        if ((endMin.length()) < 2) {
            endMin = "0" + (endMin);
        }
        recurTime = startHour + ":" + startMin + "-" + endHour + ":" + endMin;
        return recurTime;
    }

    /**
     * Builds a label such as "(GMT +5:30)" from an offset in seconds. The hours are not padded,
     * but the minutes are always two digits.
     */
    private String createGMT(int utcOffset) {
        String gmtTime = "";

        // A negative offset is made positive so that the division and % below work on a positive
        // number, while the minus sign is written into the text. For example, -19800 becomes
        // 19800, giving 5 hours and 1800 / 60 = 30 minutes: "(GMT -5:30)".
        if(utcOffset<0) {
            utcOffset *= -1;
            gmtTime +="(GMT -"+String.valueOf((int)Math.floor(utcOffset / 3600));
            gmtTime+=":";
            String minuteSeconds = String.valueOf(((utcOffset) % 3600)/60);
            gmtTime += (minuteSeconds.length()<2)?("0"+minuteSeconds)+")":(minuteSeconds+")");
        }
        else {
            // A zero offset comes here and yields "(GMT +0:00)". An offset of 3600 yields "(GMT
            // +1:00)".
            gmtTime += "(GMT +" + String.valueOf((int) Math.floor(utcOffset / 3600));
            gmtTime+=":";
            String minuteSeconds = String.valueOf(((utcOffset) % 3600)/60);
            gmtTime += (minuteSeconds.length()<2)?("0"+minuteSeconds)+")":(minuteSeconds+")");
        }

        return gmtTime;
    }
}
