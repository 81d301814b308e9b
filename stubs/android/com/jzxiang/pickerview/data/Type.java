/*
 * Stand-in for jzxiang's TimePickerDialog (not served; see TimePickerDialog): what the dialog
 * picks. ALL is a date and a time of day.
 */
package com.jzxiang.pickerview.data;

public enum Type {
    ALL
}
