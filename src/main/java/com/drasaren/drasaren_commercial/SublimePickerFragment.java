package com.drasaren.drasaren_commercial;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

/**
 * Date/time/recurrence picker dialog that reports the choice through its Callback. It reads the
 * SublimeOptions from the "SUBLIME_OPTIONS" argument: which of the date and time pickers to show,
 * and the selectable date range. It never repeats.
 */
public class SublimePickerFragment extends DialogFragment {
    Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SublimeOptions options = getArguments() != null ? getArguments().getParcelable("SUBLIME_OPTIONS") : null;
        if (options == null) {
            options = new SublimeOptions();
        }
        final boolean dateActive = options.isDatePickerActive();
        final boolean timeActive = options.isTimePickerActive();

        View view = getLayoutInflater().inflate(R.layout.fragment_sublime_picker, null);
        final DatePicker datePicker = view.findViewById(R.id.date_picker);
        final TimePicker timePicker = view.findViewById(R.id.time_picker);
        datePicker.setVisibility(dateActive ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(timeActive ? View.VISIBLE : View.GONE);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(requireContext()));

        // Long.MIN_VALUE marks a bound that was not set.
        long[] range = options.getDateRange();
        if (range[0] != Long.MIN_VALUE) {
            datePicker.setMinDate(range[0]);
        }
        if (range[1] != Long.MIN_VALUE) {
            datePicker.setMaxDate(range[1]);
        }

        return new AlertDialog.Builder(requireContext())
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The picked day keeps the current time of day, and the picked hour and
                    // minute are handed over apart from it. A hidden picker gives today or now.
                    Calendar date = Calendar.getInstance();
                    if (dateActive) {
                        date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    }
                    int hourOfDay = timeActive ? timePicker.getHour() : date.get(Calendar.HOUR_OF_DAY);
                    int minute = timeActive ? timePicker.getMinute() : date.get(Calendar.MINUTE);
                    mCallback.onDateTimeRecurrenceSet(new SelectedDate(date), hourOfDay, minute,
                            SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> mCallback.onCancelled())
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        mCallback.onCancelled();
    }

    public interface Callback {
        void onCancelled();

        void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                     SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule);
    }
}
