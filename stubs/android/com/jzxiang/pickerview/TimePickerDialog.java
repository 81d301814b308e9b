/*
 * Stand-in for jzxiang's TimePickerDialog (a wheel date-time picker, not served): only what the
 * app calls. Android's own pickers do the picking: a DatePickerDialog, then a TimePickerDialog for
 * the time of day; the picked time, kept within the builder's bounds, goes to the OnDateSetListener.
 * The wheels' labels, looping and colours have no counterpart there and are left to Android's.
 */
package com.jzxiang.pickerview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private OnDateSetListener callBack;
    private String cancelString = "";
    private String sureString = "";
    private String titleString = "";
    private long minMillseconds;
    private long maxMillseconds = Long.MAX_VALUE;
    private long currentMillseconds = System.currentTimeMillis();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(currentMillseconds);
        DatePickerDialog dialog = new DatePickerDialog(context,
                (view, year, month, day) -> pickTime(context, year, month, day, current),
                current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(minMillseconds);
        dialog.getDatePicker().setMaxDate(maxMillseconds);
        dialog.setTitle(titleString);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, sureString, dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelString, dialog);
        return dialog;
    }

    /** The day is picked: asks for the time of day, then reports the whole. */
    private void pickTime(Context context, int year, int month, int day, Calendar current) {
        android.app.TimePickerDialog dialog = new android.app.TimePickerDialog(context, (view, hour, minute) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, day, hour, minute);
            // Android's time picker accepts any hour and minute, so this stub moves a time outside
            // the bounds to the nearest bound, where the library's wheels don't offer such times
            // at all. For example, with a minimum of 10:00 on the picked day, picking 09:30 is
            // reported as 10:00.
            long millseconds = Math.max(minMillseconds, Math.min(maxMillseconds, picked.getTimeInMillis()));
            callBack.onDateSet(this, millseconds);
        }, current.get(Calendar.HOUR_OF_DAY), current.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, sureString, dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelString, dialog);
        dialog.show();
    }

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public Builder setCancelStringId(String text) {
            dialog.cancelString = text;
            return this;
        }

        public Builder setSureStringId(String text) {
            dialog.sureString = text;
            return this;
        }

        public Builder setTitleStringId(String text) {
            dialog.titleString = text;
            return this;
        }

        public Builder setYearText(String text) {
            return this;
        }

        public Builder setMonthText(String text) {
            return this;
        }

        public Builder setDayText(String text) {
            return this;
        }

        public Builder setHourText(String text) {
            return this;
        }

        public Builder setMinuteText(String text) {
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            dialog.minMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            dialog.maxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            dialog.currentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            return this;
        }

        /** Type.ALL, the only one: a date and a time of day. */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            return this;
        }

        /**
         * This stub ignores the size, while the library's wheels draw their items at it.
         */
        public Builder setWheelItemTextSize(int size) {
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
