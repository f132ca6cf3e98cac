/*
 * Stand-in for JZXiang TimePickerDialog 1.0.1 (not served on Maven Central).
 */
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    /** Called when the sure button is pressed, with the picked time (seconds cleared). */
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
