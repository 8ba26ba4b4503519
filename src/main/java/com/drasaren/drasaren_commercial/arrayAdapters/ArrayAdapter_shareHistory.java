package com.drasaren.drasaren_commercial.arrayAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasaren.drasaren_commercial.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One row per share-history entry, from six parallel lists. The lock names set the row count, and
 * the other lists are read at the same position. Times are epoch seconds as text; an empty start
 * and end mark a permanent share.
 */
public class ArrayAdapter_shareHistory extends ArrayAdapter<String> {

    private final Context context;
    private final List<String> lockNames, sharedOnDates, sharedToEmails, startTimes, endTimes, shareTypes;

    public ArrayAdapter_shareHistory(Context context, List<String> lockNames, List<String> sharedOnDates, List<String> sharedToEmails,
                                     List<String> startTimes, List<String> endTimes, List<String> shareTypes) {
        super(context, R.layout.listview_arrayadapter_share_history, lockNames);
        this.context = context;
        this.lockNames = lockNames;
        this.sharedOnDates = sharedOnDates;
        this.sharedToEmails = sharedToEmails;
        this.startTimes = startTimes;
        this.endTimes = endTimes;
        this.shareTypes = shareTypes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] colors = {Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listview_arrayadapter_share_history, parent, false);
        rowView.setBackgroundColor(colors[position % 2]);

        TextView lock_name = rowView.findViewById(R.id.lock_name);
        TextView share_type = rowView.findViewById(R.id.share_type);
        TextView shared_to = rowView.findViewById(R.id.shared_to);
        TextView shared_on = rowView.findViewById(R.id.shared_on);
        TextView start_time = rowView.findViewById(R.id.start_time);
        TextView end_time = rowView.findViewById(R.id.End_time);

        lock_name.setText(lockNames.get(position));
        // Only lock-group shares carry a type; single-lock entries have none.
        share_type.setText(shareTypes.get(position).equals("LOCKGROUP") ? context.getString(R.string.lock_group) : "");
        shared_to.setText(context.getString(R.string.shared_to) + " : " + sharedToEmails.get(position));
        shared_on.setText(context.getString(R.string.shared_on) + " : " + formatSeconds(sharedOnDates.get(position)));

        String start = startTimes.get(position);
        String end = endTimes.get(position);
        if (start.isEmpty() && end.isEmpty()) {
            start_time.setText(R.string.permanent_access);
            end_time.setVisibility(View.GONE);
        } else {
            start_time.setText(context.getString(R.string.start_time) + " : " + formatSeconds(start));
            end_time.setText(context.getString(R.string.end_time) + " : " + formatSeconds(end));
        }
        return rowView;
    }

    /**
     * Epoch seconds as a date in the device zone, in the Japanese pattern for Japanese. Text that
     * is not a number, such as " N.A ", is shown as it is.
     */
    private String formatSeconds(String seconds) {
        try {
            long millis = (long) (Double.parseDouble(seconds) * 1000);
            String pattern = Locale.getDefault().getLanguage().equals("ja") ? "yyyy年MM月dd日 HH時mm分" : "MMM dd yyyy hh:mm a";
            return new SimpleDateFormat(pattern).format(new Date(millis));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }
}
