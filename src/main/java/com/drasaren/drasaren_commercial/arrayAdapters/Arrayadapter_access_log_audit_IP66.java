/*
 * Fills the same audit-log row layout as the other adapter from eight parallel lists copied into
 * arrays. Each row gets alternating backgrounds, localized lock status, a role icon and a map tap
 * handler. It differs in the closing steps: lock events with audit values 249 to 254 replace the
 * email, icon and status but get no banded estimate. The raw lock-back value is written as plain
 * text, and the date and time are formatted for every row, lock events included.
 */
package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasaren.drasaren_commercial.MapActivity;
import com.drasaren.drasaren_commercial.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Arrayadapter_access_log_audit_IP66 extends ArrayAdapter<String> {

    private final Context context;
    private List<String> data_email;
    private ArrayList<Long> data_time;
    private ArrayList<String> data_address;
    private ArrayList<String> data_lock_status;
    private List<Double> data_longitude;
    private List<Double> data_latitude;

    /**
     * Indexed by row position; all arrays but the coordinate pair must hold an entry for every
     * email, while the coordinate arrays are length-checked before use.
     */
    private String[] mStringArray_email;
    private Long[] mLongArray_time;
    private String[] mStringArray_address;
    private String[] mStringArray_lock_status;
    private Integer[] mIntegerArray_auditDeciValue;
    private Long[] mLongArray_lockBackTime;
    private Double[] mDoubleArray_longitude;
    private Double[] mDoubleArray_latitude;

    private int position;

    public Arrayadapter_access_log_audit_IP66(Context context, List<String> data, List<Long> data_time,
                                              List<String> data_address, List<String> data_lock_status,
                                              List<Integer> data_audit_deci, List<Long> data_lock_back_time,
                                              List<Double> data_longitude, List<Double> data_latitude) {

        // Passing the email list to the superclass makes its size the row count that bounds each
        // position used in getView.
        super(context, R.layout.access_log_audittrail_detail, data);
        this.context = context;
        this.data_email = data;
        this.data_longitude = data_longitude;
        this.data_latitude = data_latitude;

        mStringArray_email = new String[data.size()];
        mLongArray_time = new Long[data_time.size()];
        mStringArray_address = new String[data_address.size()];
        mStringArray_lock_status = new String[data_lock_status.size()];
        mIntegerArray_auditDeciValue = new Integer[data_audit_deci.size()];
        mLongArray_lockBackTime = new Long[data_lock_back_time.size()];

        mDoubleArray_longitude = new Double[data_longitude.size()];
        mDoubleArray_latitude = new Double[data_latitude.size()];

        // toArray fills each presized array in list order, so the same index gives one row's
        // values across all arrays.
        mStringArray_email = data.toArray(mStringArray_email);
        mLongArray_time = data_time.toArray(mLongArray_time);
        mStringArray_address = data_address.toArray(mStringArray_address);
        mStringArray_lock_status = data_lock_status.toArray(mStringArray_lock_status);
        mIntegerArray_auditDeciValue = data_audit_deci.toArray(mIntegerArray_auditDeciValue);
        mLongArray_lockBackTime = data_lock_back_time.toArray(mLongArray_lockBackTime);

        mDoubleArray_longitude = data_longitude.toArray(mDoubleArray_longitude);
        mDoubleArray_latitude = data_latitude.toArray(mDoubleArray_latitude);

    }


    /**
     * Inflates a new row for each position; the audit-value checks near the end overwrite the
     * email, icon and status set before them.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        this.position = position;
        // Position 0 gets white and position 1 the tinted color, alternating down the list.
        int colorPos = position % 2;
        int[] colors = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.access_log_audittrail_detail, parent, false);

        rowView.setBackgroundColor(colors[colorPos]);

        TextView textView_email = (TextView) rowView.findViewById(R.id.TextView_email);
        TextView textView_time = (TextView) rowView.findViewById(R.id.TextView_time);
        TextView textView_date = (TextView) rowView.findViewById(R.id.textView_date);
        TextView TextView_lockStatus = (TextView) rowView.findViewById(R.id.TextView_lockStatus);
        TextView TextView_address = (TextView) rowView.findViewById(R.id.TextView_address);
        TextView textView_lockBackTime = (TextView) rowView.findViewById(R.id.textView_time);
        ImageView imageView_role = (ImageView) rowView.findViewById(R.id.imageView_role);

        if (mStringArray_email[position] != null)
            textView_email.setText(mStringArray_email[position]);
        if (mStringArray_lock_status[position] != null) {
            // Green unless the status equals the localized unlocked string or the literal
            // UNLOCKED, which turn it red.
            if (!mStringArray_lock_status[position].equals(context.getResources().getString(R.string.unlocked)) &&
                    !mStringArray_lock_status[position].equals("UNLOCKED")) {
                TextView_lockStatus.setTextColor(context.getResources().getColor(R.color.green_1));
            } else {
                TextView_lockStatus.setTextColor(Color.RED);
            }
            // The raw values UNLOCKED and LOCKED become localized strings; anything else is shown
            // unchanged.
            if (mStringArray_lock_status[position].equals("UNLOCKED")) {
                TextView_lockStatus.setText(context.getResources().getString(R.string.unlocked));
            } else if (mStringArray_lock_status[position].equals("LOCKED")) {
                TextView_lockStatus.setText(context.getResources().getString(R.string.locked));
            } else {
                TextView_lockStatus.setText(mStringArray_lock_status[position]);
            }
        }
        if (mStringArray_address[position] != null)
            TextView_address.setText(mStringArray_address[position]);


        // contains is called on the email, so this entry must be non-null; a tag match wins over a
        // passcode match, and rows matching neither keep the lock-back view at its layout
        // visibility.
        if (mStringArray_email[position].contains(context.getResources().getString(R.string.tag))) {
            imageView_role.setImageResource(R.drawable.tag_icon);
            textView_lockBackTime.setVisibility(View.VISIBLE);
        } else if (mStringArray_email[position].contains(context.getResources().getString(R.string.passcode_name))) {
            imageView_role.setImageResource(R.drawable.passcode_icon);
            textView_lockBackTime.setVisibility(View.VISIBLE);

        } else {
            imageView_role.setImageResource(R.drawable.phone_bluetooth_icon);
        }

        // Captures the final position parameter, so the handler reads this row's coordinates when
        // the tap arrives.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Double longitudeDouble = 0.0;
                Double latitudeDouble = 0.0;
                // Only the 20 newest rows have coordinates; an older row keeps 0.0, no location.
                longitudeDouble = position < mDoubleArray_longitude.length ? mDoubleArray_longitude[position] : 0.0;
                latitudeDouble = position < mDoubleArray_latitude.length ? mDoubleArray_latitude[position] : 0.0;
                // Open the location on the map when the coordinates are valid
                if (latitudeDouble != 0.0 && longitudeDouble != 0.0 && latitudeDouble > -90
                        && longitudeDouble > -180 && latitudeDouble < 90 && longitudeDouble < 180) {
                    // A coordinate of exactly 0.0 skips the map, and the bounds are strict, so 90
                    // or 180 themselves are rejected.
                    Intent mapIntent = new Intent(context, MapActivity.class);
                    mapIntent.putExtra("latitude", latitudeDouble);
                    mapIntent.putExtra("longitude", longitudeDouble);
                    context.startActivity(mapIntent);
                }
            }
        });


        // From audit value 250 to 254 these are the device lock event
        if (mIntegerArray_auditDeciValue[position] >= 250 &&
                mIntegerArray_auditDeciValue[position] <= 254) {
            // The comparison unboxes the audit value, so each entry must be non-null; no estimated
            // lock-back text is built for these rows.
            imageView_role.setImageResource(R.drawable.lock_icon);
            textView_lockBackTime.setVisibility(View.VISIBLE);
            textView_email.setText(R.string.lock_manually);
            TextView_lockStatus.setText(R.string.locked);
            TextView_lockStatus.setTextColor(context.getResources().getColor(R.color.green_1));
        }
        // Audit value 249 is a failed lock event
        if (mIntegerArray_auditDeciValue[position] == 249) {
            // Written as a separate if rather than an else-if, but 249 lies outside 250 to 254, so
            // at most one of the two blocks runs for a row.
            imageView_role.setImageResource(R.drawable.passcode_icon);
            textView_lockBackTime.setVisibility(View.VISIBLE);
            textView_email.setText(R.string.lock_failed);
            TextView_lockStatus.setText(R.string.unlocked);
            TextView_lockStatus.setTextColor(context.getResources().getColor(R.color.red));
        }
        // Shows the stored number as is, so 45 appears as 45, in the view looked up by
        // textView_time; a null entry leaves its layout text.
        if (mLongArray_lockBackTime[position] != null)
            textView_lockBackTime.setText(String.valueOf(mLongArray_lockBackTime[position]));
        // Runs for every row with a non-null time, lock events included, so those rows also show
        // their date and time.
        if (mLongArray_time[position] != null) {
            long longTime = mLongArray_time[position];
            Timestamp stamp = new Timestamp(longTime);
            Date date = new Date(stamp.getTime());
            SimpleDateFormat sdf;
            // A Japanese default language picks a 24-hour pattern with localized unit characters;
            // other languages get month name, day, year and a 12-hour AM/PM clock.
            if(Locale.getDefault().getLanguage().equals("ja")){
                sdf = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5   HH\u6642mm\u5206ss\u79d2");
            }
            else {
                sdf = new SimpleDateFormat("MMM dd yyyy   hh:mm a");
            }
            String string_time = sdf.format(stamp.getTime());
            // Both patterns put exactly three spaces between the date and time parts, so index 0
            // is the date and index 1 the time; changing that gap in either pattern breaks index
            // 1.
            String[] milliSplit = string_time.split("   ");
            String dateString = milliSplit[0];
            textView_time.setText(milliSplit[1].trim());
            textView_date.setText(dateString);
        }

        return rowView;
    }
}
