// Stand-in for com.appeaser.sublimepickerlibrary.datepicker.SelectedDate (SublimePicker, not on Maven Central):
// the date picked in SublimePickerFragment.
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

public class SelectedDate {

    private final Calendar firstDate;

    public SelectedDate(Calendar date) {
        this.firstDate = date;
    }

    public Calendar getFirstDate() {
        return firstDate;
    }
}
