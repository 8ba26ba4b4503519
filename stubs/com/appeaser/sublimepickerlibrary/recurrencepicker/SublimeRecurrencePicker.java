// Stand-in for com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker (SublimePicker, not on
// Maven Central): only its RecurrenceOption type, passed to SublimePickerFragment.Callback. The app never shows a
// recurrence picker, so the only option is "does not repeat".
package com.appeaser.sublimepickerlibrary.recurrencepicker;

public final class SublimeRecurrencePicker {

    private SublimeRecurrencePicker() {
    }

    public enum RecurrenceOption { DOES_NOT_REPEAT }
}
