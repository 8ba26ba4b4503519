/*
 * Builds one dashboard list row per lock, using the lock entry, the lock database and three
 * parallel lists passed to the constructor. For each position, getView inflates a fresh row and
 * looks up the lock by its UID in the lock database. It then fills in the owner or group text, the
 * share window, the recurring days and hours shifted to the device time zone, the model image and
 * a pulsing ripple for nearby locks. Battery level and last-sync date come from the parallel lists
 * after the database block, so they are still shown when that block fails. createRecurTime turns
 * the stored recurring seconds-of-day into local "HH:mm-HH:mm" text.
 */
package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasaren.drasaren_commercial.DatabaseVariable;
import com.drasaren.drasaren_commercial.MyDashboardLocks;
import com.drasaren.drasaren_commercial.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ArrayAdapter_dashboard extends ArrayAdapter<MyDashboardLocks> {
    private final Context context;
    private String[] mStringLockUidArray;
    private String[] mStringLockNameArray;
    /**
     * Backing list for the rows; the same list is handed to the superclass, so its size sets how
     * many rows are asked for.
     */
    private List<MyDashboardLocks> data_myDashboardLocks;
    /**
     * Indexed by row position like the lock list; getView reads it without a size check, so a
     * shorter list makes get throw, and the catch block stops the rest of the database-driven
     * setup for that row.
     */
    private List<Boolean> list_nearby_lock;
    private List<String> data;
    /**
     * Battery percentages by row position; getView checks the size first, so missing entries just
     * leave the battery views at their layout defaults.
     */
    private List<Integer> list_battery;
    /**
     * Last-sync times by row position in epoch milliseconds; negative values are skipped.
     */
    private List<Long> list_last_sync;

    /**
     * Stores references to the caller's lists rather than copies, so the caller's changes to them
     * show up the next time rows are drawn.
     */
    public ArrayAdapter_dashboard(Context context, List<MyDashboardLocks> data_myDashboardLocks, List<Boolean> list_nearby_lock, List<Integer> list_batt, List<Long> list_last_sync) {
        super(context, R.layout.listview_adapter_dashboard, data_myDashboardLocks);
        this.context = context;
        this.data_myDashboardLocks = data_myDashboardLocks;
        this.list_nearby_lock = list_nearby_lock;
        this.mStringLockUidArray = new String[data_myDashboardLocks.size()];
        this.list_battery = list_batt;
        this.list_last_sync = list_last_sync;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Two background tints that alternate by row parity, picked below with position % 2.
        int[] colors = {
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#fff5e6")
        };

        // One-based row number shown in the index label, e.g. position 0 shows "1".
        final String manualNumber = String.valueOf(position + 1);

        // Defaults used when the database has no row for this lock; the else branch below sets the
        // same values again.
        String selected_model = "", sharedBy = "", startTime = "", endTime = "", shareMode = "", groupName="", serial = "";
        String[] recurring_days;
        String sharedGroupName = "", sharedGroupType = "" ;
        int start_time = -1, end_time = -1, offset = 0;
        String mode = "NORMAL";
        boolean offlineAccess = false;
        recurring_days = new String[0];

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call, so alpha, visibility and animation changes made for
        // one lock never carry over to another.
        View rowView = inflater.inflate(R.layout.listview_adapter_dashboard, parent, false);

        ImageView dashboard_lock_model = (ImageView) rowView.findViewById(R.id.ImageView_lock_model);
        TextView dashboard_lockname_TV = (TextView) rowView.findViewById(R.id.TextView_lockname);
        TextView tv_owner = (TextView) rowView.findViewById(R.id.TextView_sharedByEmail);
        TextView tv_start = (TextView) rowView.findViewById(R.id.TextView_StartTime);
        TextView tv_end = (TextView) rowView.findViewById(R.id.TextView_EndTime);
        TextView tv_serial = (TextView) rowView.findViewById(R.id.TextView_serial);
        TextView tv_index = (TextView) rowView.findViewById(R.id.dashboard_index);
        TextView tv_shareMode = (TextView) rowView.findViewById(R.id.TextView_shareMode);
        TextView tv_lockExpiry = (TextView) rowView.findViewById(R.id.tv_lockExpiry);
        TextView tv_sharedByGroup = (TextView) rowView.findViewById(R.id.TextView_sharedByGroup);
        TextView tv_recurring_data = (TextView) rowView.findViewById(R.id.TextView_recurring_data);
        TextView tv_offline_access = (TextView) rowView.findViewById(R.id.TextView_offline_access);
        LinearLayout recurring_container = (LinearLayout) rowView.findViewById(R.id.recurring_container);

        LinearLayout ll_recurring_days = (LinearLayout) rowView.findViewById(R.id.ll_recurring_days);
        final LinearLayout ll_sun = (LinearLayout) rowView.findViewById(R.id.ll_sunday);
        final LinearLayout ll_mon = (LinearLayout) rowView.findViewById(R.id.ll_monday);
        final LinearLayout ll_tue = (LinearLayout) rowView.findViewById(R.id.ll_tuesday);
        final LinearLayout ll_wed = (LinearLayout) rowView.findViewById(R.id.ll_wednesday);
        final LinearLayout ll_thurs = (LinearLayout) rowView.findViewById(R.id.ll_thursday);
        final LinearLayout ll_fri = (LinearLayout) rowView.findViewById(R.id.ll_friday);
        final LinearLayout ll_sat = (LinearLayout) rowView.findViewById(R.id.ll_saturday);

        ImageView iv_batt = (ImageView) rowView.findViewById(R.id.iv_battery);
        ImageView iv_lowbatt = (ImageView) rowView.findViewById(R.id.iv_lowbatt);
        TextView tv_last_sync = (TextView) rowView.findViewById(R.id.tv_last_sync);
        TextView tv_batt = (TextView) rowView.findViewById(R.id.tv_battery_level);

        LinearLayout ll_batt = (LinearLayout) rowView.findViewById(R.id.ll_battery);
        LinearLayout ll_info = (LinearLayout) rowView.findViewById(R.id.ll_info);
        LinearLayout ll_ripple_nearby = (LinearLayout) rowView.findViewById(R.id.ll_ripple_nearby);
        LinearLayout lockItemLayout = (LinearLayout) rowView.findViewById(R.id.lock_item);
        // Even positions get the first colour and odd positions the second; SRC_OVER lays the
        // colour over the layout's background drawable.
        int colorPos = position % colors.length;
        lockItemLayout.getBackground().setColorFilter(colors[colorPos], PorterDuff.Mode.SRC_OVER);
        tv_index.setText(manualNumber);
        // The list entry supplies only the UID used for the database lookup and the name shown in
        // the row; everything else comes from the database.
        MyDashboardLocks lockItem = data_myDashboardLocks.get(position);
        String lockId_search = lockItem.getLockUID();
        System.out.println("Search " + lockId_search);
        String lockName_search = lockItem.getLockName();
        System.out.println("Search " + lockName_search);
        System.out.println("Hello checking the search from adapter!");
        Cursor cursor_lock = null;
        try {
            // Looks up the lock by UID; only the first matching row is read, and its columns are
            // fetched by fixed index, so the order of columns in the query must match these
            // indexes.
            cursor_lock = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_lockid(), new String[]{lockId_search});
            if (cursor_lock.moveToNext()) {
                String lockname_DB = cursor_lock.getString(0);
                selected_model = cursor_lock.getString(2);
                String version = cursor_lock.getString(3);
                serial = cursor_lock.getString(5);
                startTime = cursor_lock.getString(8);
                endTime = cursor_lock.getString(9);
                sharedBy = cursor_lock.getString(10);
                String user_id = cursor_lock.getString(11);
                shareMode = cursor_lock.getString(16);
                groupName = cursor_lock.getString(20);
                sharedGroupType = cursor_lock.getString(27);
                sharedGroupName = cursor_lock.getString(28);
                // Boolean.valueOf gives true only for the text "true" in any case; null or any
                // other text gives false.
                offlineAccess = Boolean.valueOf(cursor_lock.getString(15));
                try {
                    // Column 16 is read a second time here; mode decides which recurring-time text
                    // is shown further down.
                    mode = cursor_lock.getString(16);
                }catch(Exception e) {
                    e.printStackTrace();
                }
                // Column 22 holds comma-separated day codes; an empty value keeps the zero-length
                // array, which hides the day strip below.
                if (cursor_lock.getString(22).length() > 0) {
                    recurring_days = cursor_lock.getString(22).split(",");
                }

                // If a value fails to parse, the catch leaves the earlier values in place; if
                // start parses but end does not, only end_time stays -1.
                try {
                    start_time = Integer.parseInt(cursor_lock.getString(23));
                    end_time = Integer.parseInt(cursor_lock.getString(24));
                }catch(Exception e) {
                    e.printStackTrace();
                }

                try {
                    // A stored offset that fails to parse stays 0, which treats the stored times
                    // as UTC when shifted below.
                    offset = Integer.parseInt(cursor_lock.getString(25));
                }catch(Exception e) {
                    e.printStackTrace();
                }

                Log.i("TAG", "selected_model: " + selected_model + " version: " + version  + " serial: " + serial + " sharedBy: " + sharedBy + " startTime: " + startTime + " endTime: " + endTime + " recurring_days: " + Arrays.toString(recurring_days) + " recurring_start_time: " + start_time + " recurring_end_time: " + end_time + " recurring_offset: " + offset + " mode: " + shareMode);

            } else {
                sharedBy = selected_model = shareMode = groupName = serial = startTime = endTime = sharedGroupName =sharedGroupType = "";
                start_time = end_time = -1;
                offset = 0;
                offlineAccess = false;
                mode = "NORMAL";
            }

            // Closed as soon as the columns are read; the finally block checks isClosed, so it
            // does not close the cursor a second time.
            cursor_lock.close();
            tv_serial.setText(serial);

            // An empty sharedBy means the lock is not shared with this user, so the row shows the
            // permanent-access text and hides the start label.
            if (sharedBy.equals("")) {
                tv_owner.setText(context.getResources().getString(R.string.permanent_access));
                tv_start.setText("");
                tv_end.setText("");
                tv_start.setVisibility(View.GONE);
            } else {
                tv_owner.setText("Shared By: " + sharedBy);
                if (!shareMode.equals("")) {
                    // The order of these checks matters because contains matches substrings:
                    // "MULTI-OTA" also contains "MULTI" and "OTA", so the more specific modes must
                    // be tested first. The group variants replace the "Shared By" text with the
                    // group name.
                    if (shareMode.contains("MULTI-GRP")) {
                        tv_shareMode.setText("Multi Approval Access");
                        tv_shareMode.setVisibility(View.VISIBLE);
                        tv_owner.setText("From Group: " + groupName);
                        tv_owner.setVisibility(View.VISIBLE);
                    } else if (shareMode.contains("MULTI-OTA")) {
                        tv_shareMode.setText("Multi Approval Access - One Time");
                        tv_shareMode.setVisibility(View.VISIBLE);
                    } else if (shareMode.contains("MULTI")) {
                        tv_shareMode.setText("Multi Approval Access");
                        tv_shareMode.setVisibility(View.VISIBLE);
                    } else if (shareMode.contains("OTA")) {
                        tv_shareMode.setText("One Time Access");
                        tv_shareMode.setVisibility(View.VISIBLE);
                    } else if (shareMode.contains("NORMAL-GRP")) {
                        tv_owner.setText("From Group: " + groupName);
                        tv_owner.setVisibility(View.VISIBLE);
                    }
                }


                if(offlineAccess) {
                    tv_offline_access.setVisibility(View.VISIBLE);
                } else {
                    tv_offline_access.setVisibility(View.GONE);
                }

                // A start or end value of "0" means no time window, so both time labels are
                // hidden.
                if (startTime.equals("0") || endTime.equals("0")) {
                    tv_start.setText(null);
                    tv_end.setText(context.getResources().getString(R.string.permanent_access));
                    tv_start.setVisibility(View.GONE);
                    tv_end.setVisibility(View.GONE);
                } else {
                    // Stored times are epoch seconds, so they are multiplied by 1000 before
                    // formatting as milliseconds.
                    long startTime_long = Long.parseLong(startTime);
                    long endTime_long = Long.parseLong(endTime);

                    String currentLanguage = Locale.getDefault().getLanguage();
                    String date_start, date_end;

                    // A Japanese default language gets a 24-hour pattern with seconds; every other
                    // language gets a 12-hour pattern with AM/PM. Each pattern uses the default
                    // locale for month names.
                    if (!currentLanguage.equals("ja")) {
                        SimpleDateFormat startdateFormat = new SimpleDateFormat("MMM dd yyyy hh:mm a");
                        date_start = startdateFormat.format(startTime_long * 1000);
                        SimpleDateFormat enddateFormat = new SimpleDateFormat("MMM dd yyyy hh:mm a");
                        date_end = enddateFormat.format(endTime_long * 1000);
                    } else {
                        SimpleDateFormat startdateFormat = new SimpleDateFormat("yyyy年MM月dd日   HH時mm分ss秒");
                        date_start = startdateFormat.format(startTime_long * 1000);
                        SimpleDateFormat enddateFormat = new SimpleDateFormat("yyyy年MM月dd日   HH時mm分ss秒");
                        date_end = enddateFormat.format(endTime_long * 1000);
                    }

                    tv_start.setText(context.getResources().getString(R.string.starts) + date_start);
                    tv_end.setText(context.getResources().getString(R.string.ends) + date_end);

                    // Shows the expiry label once the end time is before now; both values are
                    // compared in seconds.
                    if(endTime_long < (System.currentTimeMillis() / 1000)) {
                        tv_lockExpiry.setVisibility(View.VISIBLE);
                    }
                }

            }

            // Checked outside the sharedBy branch, so a lock-group share always overrides the
            // owner text set earlier, whether or not sharedBy is empty.
            if (shareMode.contains("LOCKGROUP")) {
                tv_owner.setText("From Lock Group: " + groupName);
                tv_owner.setVisibility(View.VISIBLE);

                // A lock group that was itself shared through a user group also gets a second line
                // with that group's name.
                if(sharedGroupType.contains("GROUP")) {
                    tv_sharedByGroup.setVisibility(View.VISIBLE);
                    tv_sharedByGroup.setText("From Group: " + sharedGroupName);
                } else {
                    tv_sharedByGroup.setVisibility(View.GONE);
                }
            }

            // Each known model code picks its own picture, and some codes share one; a code not
            // listed leaves the image set in the layout.
            if (selected_model.equals("GT1000")) {
                dashboard_lock_model.setImageResource(R.drawable.gt1000);
            } else if (selected_model.equals("GT2000")) {
                dashboard_lock_model.setImageResource(R.drawable.gt2000);
            } else if (selected_model.equals("GT2002")) {
                dashboard_lock_model.setImageResource(R.drawable.gt2000_2);
            } else if (selected_model.equals("GT2003")) {
                dashboard_lock_model.setImageResource(R.drawable.gt2000_3);
            } else if (selected_model.equals("GT3000")) {
                dashboard_lock_model.setImageResource(R.drawable.gt3000);
            } else if (selected_model.equals("GT3002")) {
                dashboard_lock_model.setImageResource(R.drawable.gt3000_2);
            } else if (selected_model.equals("GT2100")) {
                dashboard_lock_model.setImageResource(R.drawable.ip45_4th_gen);
            } else if (selected_model.equals("GT5100")) {
                dashboard_lock_model.setImageResource(R.drawable.loto_metalic_lock);
            } else if (selected_model.equals("GT5107")) {
                dashboard_lock_model.setImageResource(R.drawable.loto_red_lock);
            } else if (selected_model.equals("GT5109")) {
                dashboard_lock_model.setImageResource(R.drawable.loto_black_lock);
            } else if (selected_model.equals("GT5300")) {
                dashboard_lock_model.setImageResource(R.drawable.loto_metalic_lock);
            } else if (selected_model.equals("GT2500")) {
                dashboard_lock_model.setImageResource(R.drawable.ip66_shortshackle);
            } else if (selected_model.equals("GT2550")) {
                dashboard_lock_model.setImageResource(R.drawable.anticut);
            } else if (selected_model.equals("GT6200")) {
                dashboard_lock_model.setImageResource(R.drawable.heavyduty);
            } else if (selected_model.equals("GT5207")) {
                dashboard_lock_model.setImageResource(R.drawable.new_lock_loto_nfc);
            }
            dashboard_lockname_TV.setText(lockName_search);

            // Day shift of the recurring window after converting to the local time zone
            int timezone_diff;

            // Moves the recurring start from the stored offset to the device's standard offset;
            // getRawOffset leaves out daylight saving. Example: start 82800, stored offset 0,
            // device offset +3600 gives 86400, which is past the end of the day.
            int new_start_time = start_time + ((Calendar.getInstance().getTimeZone().getRawOffset()/1000) - offset);

            // At or past 86400 the window begins on the next local day, so each day code moves one
            // day later; at -60 or below it moves one day earlier. Values from -59 to 86399 keep
            // the stored day.
            if(new_start_time >= 86400) {
                timezone_diff = 1;
            } else if(new_start_time <= -60) {
                timezone_diff = -1;
            } else {
                timezone_diff = 0;
            }

            // Day codes "0" to "6" map to Sunday to Saturday when there is no shift; with
            // timezone_diff 1 code "0" lights Monday, and with -1 it lights Saturday, wrapping at
            // both ends of the week. Highlighted days are set to full opacity, and codes outside
            // "0" to "6" are ignored.
            if (recurring_days.length > 0) {
                ll_recurring_days.setVisibility(View.VISIBLE);
                for(int i = 0; i < recurring_days.length; i++) {
                    switch (recurring_days[i]) {
                        case "0":
                            if (timezone_diff == 1) {
                                ll_mon.setAlpha((float) 1.0);
                            } else if (timezone_diff == -1) {
                                ll_sat.setAlpha((float) 1.0);
                            } else {
                                ll_sun.setAlpha((float) 1.0);
                            }
                            break;
                        case "1":
                            if (timezone_diff == 1) {
                                ll_tue.setAlpha((float) 1.0);
                            } else if (timezone_diff == -1) {
                                ll_sun.setAlpha((float) 1.0);
                            } else {
                                ll_mon.setAlpha((float) 1.0);
                            }
                            break;
                        case "2":
                            if (timezone_diff == 1) {
                                ll_wed.setAlpha((float) 1.0);
                            } else if (timezone_diff == -1) {
                                ll_mon.setAlpha((float) 1.0);
                            } else {
                                ll_tue.setAlpha((float) 1.0);
                            }
                            break;
                        case "3":
                            if (timezone_diff == 1) {
                                ll_thurs.setAlpha((float) 1.0);
                            } else if (timezone_diff == -1) {
                                ll_tue.setAlpha((float) 1.0);
                            } else {
                                ll_wed.setAlpha((float) 1.0);
                            }
                            break;
                        case "4":
                            if (timezone_diff == 1) {
                                ll_fri.setAlpha((float) 1.0);
                            } else if (timezone_diff == -1) {
                                ll_wed.setAlpha((float) 1.0);
                            } else {
                                ll_thurs.setAlpha((float) 1.0);
                            }
                            break;
                        case "5":
                            if (timezone_diff == 1) {
                                ll_sat.setAlpha((float) 1.0);
                            } else if (timezone_diff == -1) {
                                ll_thurs.setAlpha((float) 1.0);
                            } else {
                                ll_fri.setAlpha((float) 1.0);
                            }
                            break;
                        case "6":
                            if (timezone_diff == 1) {
                                ll_sun.setAlpha((float) 1.0);
                            } else if (timezone_diff == -1) {
                                ll_fri.setAlpha((float) 1.0);
                            } else {
                                ll_sat.setAlpha((float) 1.0);
                            }
                            break;
                    }
                }
            } else {
                ll_recurring_days.setVisibility(View.GONE);
            }

            // NORMAL-RECURR shows the whole day as 0 to 86399 seconds, shifted to local time;
            // NORMAL-RECURR-TIMED shows the stored start and end; any other mode hides the
            // recurring section.
            if(mode.equals("NORMAL-RECURR")) {
                recurring_container.setVisibility(View.VISIBLE);
                tv_recurring_data.setVisibility(View.VISIBLE);
                tv_recurring_data.setText("@ " + createRecurTime(0, 86399, offset));
            } else if(mode.equals("NORMAL-RECURR-TIMED")) {
                recurring_container.setVisibility(View.VISIBLE);
                tv_recurring_data.setVisibility(View.VISIBLE);
                tv_recurring_data.setText("@ " + createRecurTime(start_time, end_time, offset));
            } else {
                recurring_container.setVisibility(View.GONE);
                tv_recurring_data.setVisibility(View.GONE);
            }

            // Nearby locks get a ripple that grows from nothing to 2.5 times its size around its
            // centre while fading from 0.4 alpha to clear. The two animations run together every 2
            // seconds and repeat forever.
            if (list_nearby_lock.get(position)) {
                ll_ripple_nearby.setVisibility(View.VISIBLE);
                AnimationSet animationSet = new AnimationSet(true);

                Animation scaleAnim = new ScaleAnimation(
                        0.0f, 2.5f,
                        0.0f, 2.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                Animation alphaAnim = new AlphaAnimation(0.4f, 0.0f);

                scaleAnim.setDuration(2000);
                scaleAnim.setRepeatCount(Animation.INFINITE);

                alphaAnim.setDuration(2000);
                alphaAnim.setRepeatCount(Animation.INFINITE);

                animationSet.addAnimation(scaleAnim);
                animationSet.addAnimation(alphaAnim);

                ll_ripple_nearby.startAnimation(animationSet);

            }

        } catch (Exception e) {
            // Any failure in the database block, such as a parse error or a short nearby list, is
            // only printed; the row keeps whatever was set before the failure and is still
            // returned.
            System.out.println("Hello checking the lockdb_Query_lockid error : " + e.toString());
        } finally {
            if (cursor_lock != null && !cursor_lock.isClosed()) {
                cursor_lock.close();
            }
        }

        // Battery bands: 100 shows the first icon, 94 to 99 the second, and so on down to 6 to 29
        // the eighth; 5 or less shows the empty icon. Example: 50 falls in 44 to 53 and gets the
        // sixth icon. Values above 100 match no band and keep the layout's icon.
        if(position < list_battery.size()) {
            if (list_battery.get(position) == 100) {
                iv_batt.setImageResource(R.drawable.battery1_new);
            } else if (list_battery.get(position) >= 94 && list_battery.get(position) < 100) {
                iv_batt.setImageResource(R.drawable.battery2_new);
            } else if (list_battery.get(position) >= 84 && list_battery.get(position) < 94) {
                iv_batt.setImageResource(R.drawable.battery3_new);
            } else if (list_battery.get(position) >= 74 && list_battery.get(position) < 84) {
                iv_batt.setImageResource(R.drawable.battery4_new);
            } else if (list_battery.get(position) >= 54 && list_battery.get(position) < 74) {
                iv_batt.setImageResource(R.drawable.battery5_new);
            } else if (list_battery.get(position) >= 44 && list_battery.get(position) < 54) {
                iv_batt.setImageResource(R.drawable.battery6_new);
            } else if (list_battery.get(position) >= 30 && list_battery.get(position) < 44) {
                iv_batt.setImageResource(R.drawable.battery7_new);
            } else if (list_battery.get(position) > 5 && list_battery.get(position) < 30) {
                iv_batt.setImageResource(R.drawable.battery8_new);
            } else if (list_battery.get(position) <= 5) {
                iv_batt.setImageResource(R.drawable.battery_dead);
            }

            // A value of 0 or more shows the info strip; 0 to 25 also shows the low-battery
            // warning, so negative values hide both.
            if (list_battery.get(position) >= 0) {
                ll_info.setVisibility(View.VISIBLE);
                if (list_battery.get(position) <= 25 && list_battery.get(position) >= 0) {
                    ll_batt.setVisibility(View.VISIBLE);
                    iv_lowbatt.setVisibility(View.VISIBLE);
                }
            }
        }

        if(position < list_battery.size()) {
            final int lockBatteryVal = list_battery.get(position);
            // The number is written only when above 0, so a reading of exactly 0 shows the empty
            // icon and the warning but no number.
            if (lockBatteryVal > 0) {
                tv_batt.setText(String.valueOf(lockBatteryVal));
            }
        }

        // The long is passed to SimpleDateFormat.format as a Number, which reads it as epoch
        // milliseconds, unlike the share times above that are in seconds.
        if(position < list_last_sync.size()) {
            if (list_last_sync.get(position) >= 0) {
                if (Locale.getDefault().getLanguage().equals("ja")) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年 MM月 dd日");
                    String last_sync_date = dateFormat.format(list_last_sync.get(position));
                    tv_last_sync.setText(last_sync_date);
                } else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                    String last_sync_date = dateFormat.format(list_last_sync.get(position));
                    tv_last_sync.setText(last_sync_date);
                }
            }
        }


        return rowView;
    }

    /**
     * Formats an offset in seconds as "(GMT +h:mm)" or "(GMT -h:mm)", with the minutes padded to
     * two digits and the hours not padded. Example: -19800 becomes 19800, with 5 hours and 1800
     * seconds left over, which is 30 minutes, giving "(GMT -5:30)".
     */
    private String createGMT(int offset) {
        String gmt = "";
        int offsetInSeconds = offset;

        if (offsetInSeconds < 0) {
            offsetInSeconds = offsetInSeconds * -1;

            gmt = gmt + "(GMT -" + String.valueOf((int)Math.floor(offsetInSeconds/3600));
            gmt = gmt + ":";
            String minutesString = String.valueOf(((offsetInSeconds)%3600)/60);
            if(minutesString.length()<2) {
                minutesString = 0 + minutesString;
            }
            gmt = gmt + minutesString;
            gmt = gmt + ")";

        } else {
            gmt = gmt + "(GMT +" + String.valueOf((int)Math.floor(offsetInSeconds/3600));
            gmt = gmt + ":";
            String minutesString = String.valueOf(((offsetInSeconds)%3600)/60);
            if(minutesString.length()<2) {
                minutesString = 0 + minutesString;
            }
            gmt = gmt + minutesString;
            gmt = gmt + ")";
        }

        return gmt;
    }

    /**
     * Builds "HH:mm-HH:mm" from two seconds-of-day values by shifting each from the stored offset
     * to the device's standard offset and padding each part to two digits. Example: start 3600,
     * end 7200, offset 0, device +19800 gives 23400 and 27000, which show as "06:30-07:30".
     * Shifted values past one day wrap through % 24.
     */
    private String createRecurTime(int start_time, int end_time, int offset) {
        String recur_start = "";

        String start_timeString = String.valueOf((int)Math.floor((start_time + (Calendar.getInstance().getTimeZone().getRawOffset()/1000 - offset))/3600.0)%24);
        // Flooring and % keep the sign, so a negative shift gives a negative hour, which
        // is wrapped by adding 24. Example: start 0, offset 3600, device 0 gives -3600, hour -1,
        // shown as "23".
        if(Integer.parseInt(start_timeString) < 0 ) {
            start_timeString = String.valueOf(Integer.parseInt(start_timeString) + 24);
        }
        // Pads single-digit hours, e.g. "6" becomes "06".
        if(start_timeString.length()<2) {
            start_timeString = 0 + start_timeString;
        }
        recur_start = recur_start + start_timeString + ":";
        // Java's % keeps the sign of the dividend, so a negative shifted time gives negative
        // minutes, which are wrapped by adding 60. Example: -1800 gives -30, which shows as "30",
        // matching the hour "23".
        String minutesString = String.valueOf((start_time + (Calendar.getInstance().getTimeZone().getRawOffset()/1000 - offset))%3600/60);

        if(Integer.parseInt(minutesString) < 0 ) {
            minutesString = String.valueOf(Integer.parseInt(minutesString) + 60);
        }

        if (minutesString.length() < 2) {
            minutesString = 0 + minutesString;
        }
        recur_start = recur_start + minutesString + "-";

        // The end time goes through the same shift, floor, wrap and padding as the start, so both
        // halves use one clock.
        String end_timeString = String.valueOf((int)Math.floor((end_time + (Calendar.getInstance().getTimeZone().getRawOffset()/1000 - offset))/3600.0)%24);
        if(Integer.parseInt(end_timeString) < 0 ) {
            end_timeString = String.valueOf(Integer.parseInt(end_timeString) + 24);
        }
        if(end_timeString.length()<2) {
            end_timeString = 0 + end_timeString;
        }
        recur_start = recur_start + end_timeString + ":";

        // Same minute wrap as the start: the remainder after whole hours, divided by 60, then
        // corrected by 60 when negative.
        String endMinutesString = String.valueOf((end_time + (Calendar.getInstance().getTimeZone().getRawOffset()/1000 - offset))%3600/60);
        if(Integer.parseInt(endMinutesString) < 0 ) {
            endMinutesString = String.valueOf(Integer.parseInt(endMinutesString) + 60);
        }
        if (endMinutesString.length() < 2) {
            endMinutesString = 0 + endMinutesString;
        }
        recur_start = recur_start + endMinutesString;
        return recur_start;
    }
}
