/*
 * Shows one row per lock serial with a checkbox, choosing a lock image from the serial's leading
 * characters. Selection state lives in the static collection
 * ActivityNearbyScan.selected_serial_array rather than in the adapter: each row's box starts
 * checked when its serial is already in that collection, and ticking or clearing the box adds or
 * removes the serial there, so selections outlast rows that are inflated again.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.drasaren.drasaren_commercial.ActivityNearbyScan;
import com.drasaren.drasaren_commercial.R;

import java.util.List;

public class ArrayAdapter_SelectSerial extends ArrayAdapter<String> {
    private final Context context;
    private List<String> serial_list;

    public ArrayAdapter_SelectSerial(Context context, List<String> serial_list) {
        super(context, R.layout.listview_adapter_quick_unlock_select_serial, serial_list);
        this.context = context;
        this.serial_list = serial_list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int[] colors = new int[] {Color.parseColor("#FFFFFF"), Color.parseColor("#fff5e6")};

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listview_adapter_quick_unlock_select_serial, parent, false);
        ConstraintLayout layout = (ConstraintLayout) rowView.findViewById(R.id.lock_item);
        // The alternating colour is applied as a SRC_OVER colour filter on the layout's existing
        // background drawable instead of replacing the background; position 1 gives 1 % 2 = 1, the
        // second colour.
        layout.getBackground().setColorFilter(colors[position % 2], PorterDuff.Mode.SRC_OVER);

        TextView listViewItemText_serial = rowView.findViewById(R.id.tv_serial);
        ImageView lockIconImage = rowView.findViewById(R.id.iv_lock);
        CheckBox checkBox = rowView.findViewById(R.id.cb_select);

        listViewItemText_serial.setText(serial_list.get(position));

        // Pick the lock icon from the serial's model prefix
        if (serial_list.get(position).startsWith("L")) {
            // For serials starting with "L" the third character picks the image: "8" and "9" each
            // get their own drawable and anything else the default; such serials need at least
            // three characters or charAt(2) throws.
            if (String.valueOf(serial_list.get(position).charAt(2)).equals("8")) {
                lockIconImage.setImageDrawable(context.getDrawable(R.drawable.loto_black_lock));
            } else if (String.valueOf(serial_list.get(position).charAt(2)).equals("9")) {
                lockIconImage.setImageDrawable(context.getDrawable(R.drawable.loto_metalic_lock));
            } else {
                lockIconImage.setImageDrawable(context.getDrawable(R.drawable.loto_red_lock));
            }
        } else if (serial_list.get(position).startsWith("A")) {
            lockIconImage.setImageDrawable(context.getDrawable(R.drawable.ip45_4th_gen));
        } else if (serial_list.get(position).startsWith("F")) {
            lockIconImage.setImageDrawable(context.getDrawable(R.drawable.ip66_shortshackle));
        } else if (serial_list.get(position).startsWith("G")) {
            lockIconImage.setImageDrawable(context.getDrawable(R.drawable.anticut));
        } else {
            // Any other first letter, or an empty serial, for which every startsWith check is
            // false, ends up here.
            lockIconImage.setImageResource(R.drawable.heavyduty);
        }

        // This runs before the listener is attached, so restoring the checked state does not
        // trigger an add to the collection.
        if (ActivityNearbyScan.selected_serial_array.contains(serial_list.get(position))) {
            checkBox.setChecked(true);
        }

        // The listener captures the final position, so it always adds or removes this row's
        // serial.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ActivityNearbyScan.selected_serial_array.add(serial_list.get(position));
                } else {
                    ActivityNearbyScan.selected_serial_array.remove(serial_list.get(position));
                }
            }
        });
        return rowView;
    }
}
