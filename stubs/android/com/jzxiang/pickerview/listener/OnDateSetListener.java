/*
 * Stand-in for jzxiang's TimePickerDialog (not served; see TimePickerDialog): told the time that
 * was picked.
 */
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    /** millseconds: the picked time, in milliseconds since the epoch. */
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
