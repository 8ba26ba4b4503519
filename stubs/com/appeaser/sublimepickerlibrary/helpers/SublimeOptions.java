// Stand-in for com.appeaser.sublimepickerlibrary.helpers.SublimeOptions (SublimePicker, not on Maven Central):
// which pickers SublimePickerFragment shows, and the date range, carried as a Parcelable.
package com.appeaser.sublimepickerlibrary.helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class SublimeOptions implements Parcelable {

    public static final int ACTIVATE_DATE_PICKER = 0x01;
    public static final int ACTIVATE_TIME_PICKER = 0x02;

    public enum Picker { DATE_PICKER, TIME_PICKER }

    private int displayOptions = ACTIVATE_DATE_PICKER | ACTIVATE_TIME_PICKER;
    private Picker pickerToShow = Picker.DATE_PICKER;
    private long minDate = Long.MIN_VALUE, maxDate = Long.MIN_VALUE;

    public SublimeOptions() {
    }

    public SublimeOptions setDisplayOptions(int displayOptions) {
        this.displayOptions = displayOptions;
        return this;
    }

    public SublimeOptions setPickerToShow(Picker picker) {
        this.pickerToShow = picker;
        return this;
    }

    public SublimeOptions setDateRange(long minDate, long maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        return this;
    }

    public boolean isDatePickerActive() {
        return (displayOptions & ACTIVATE_DATE_PICKER) != 0;
    }

    public boolean isTimePickerActive() {
        return (displayOptions & ACTIVATE_TIME_PICKER) != 0;
    }

    public Picker getPickerToShow() {
        return pickerToShow;
    }

    /** {minDate, maxDate} in ms; Long.MIN_VALUE where unset. */
    public long[] getDateRange() {
        return new long[]{minDate, maxDate};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(displayOptions);
        dest.writeString(pickerToShow.name());
        dest.writeLong(minDate);
        dest.writeLong(maxDate);
    }

    public static final Creator<SublimeOptions> CREATOR = new Creator<SublimeOptions>() {
        @Override
        public SublimeOptions createFromParcel(Parcel in) {
            SublimeOptions options = new SublimeOptions();
            options.displayOptions = in.readInt();
            options.pickerToShow = Picker.valueOf(in.readString());
            options.minDate = in.readLong();
            options.maxDate = in.readLong();
            return options;
        }

        @Override
        public SublimeOptions[] newArray(int size) {
            return new SublimeOptions[size];
        }
    };
}
