package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * A time picker whose minutes move in steps of the given interval (e.g. 15: :00, :15, :30, :45).
 * A minute set off the interval jumps to the next step in the direction the user moved.
 */
public class SlittePeriodTimeDialog extends TimePickerDialog {
    private final int interval;
    private int lastMinute;

    public SlittePeriodTimeDialog(Activity activity, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView, int interval) {
        super(activity, listener, hourOfDay, snap(minute, interval), is24HourView);
        this.interval = interval < 1 ? 1 : interval;
        this.lastMinute = snap(minute, interval);
    }

    private static int snap(int minute, int interval) {
        return interval > 1 ? (minute / interval) * interval : minute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        int snapped = minute;
        if (minute % interval != 0) {
            boolean forward = (minute - lastMinute + 60) % 60 < 30;
            snapped = forward ? ((minute / interval + 1) * interval) % 60 : (minute / interval) * interval;
            if (forward && (minute / interval + 1) * interval >= 60) {
                hourOfDay = (hourOfDay + 1) % 24;
            }
        }
        lastMinute = snapped;
        if (snapped != minute) {
            updateTime(hourOfDay, snapped);
        }
    }
}
