/*
 * Opens a SlittePeriodTimeDialog on construction and reports the chosen time of day to an
 * IValueCallback in seconds, or -1 on cancel. The constructor fills a Calendar with the starting
 * hour and minute and derives optional min and max hour/minute bounds. It falls back to a
 * one-minute step when the requested interval is not allowed, then wires the dialog's set and
 * cancel listeners. onTimeChanged keeps m_currentHour and m_currentMinute as the last time inside
 * the bounds and pushes that time back into the dialog, so a change outside the range snaps back.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import java.util.Arrays;
import java.util.Calendar;

public class SlitteTimePicker implements TimePickerDialog.OnTimeSetListener, TimePicker.OnTimeChangedListener
{
	private static final String TAG = SlitteTimePicker.class.getName();

	private Calendar							  m_calendar;
	private IValueCallback<Long>				  m_callback;
	/**
	 * The bounds and the current time are -1 until set. Hours run from 0 to 23, taken from
	 * HOUR_OF_DAY.
	 */
	private int m_minHour = -1;
	private int m_maxHour = -1;
	private int m_minMinute = -1;
	private int m_maxMinute = -1;
	private int m_currentHour = -1;
	private int m_currentMinute = -1;
	private SlittePeriodTimeDialog slittePeriodTimeDialog;

	public SlitteTimePicker(Activity parent,long currentTimeSeconds, final IValueCallback<Long> callback, boolean is24HourView, long minTimeSeconds, long maxTimeSeconds, String title, String message, int minuteInterval)
	{
		m_callback = callback;

		m_calendar = Calendar.getInstance();

		// The value goes to setTimeInMillis, so it is read as milliseconds. Reading hour and
		// minute and setting them again leaves the Calendar unchanged.
		if( currentTimeSeconds >= 0 ) {
			m_calendar.setTimeInMillis(currentTimeSeconds);
			int hour = m_calendar.get(java.util.Calendar.HOUR_OF_DAY);
			int minute = m_calendar.get(java.util.Calendar.MINUTE);
			m_calendar.set(java.util.Calendar.HOUR_OF_DAY, hour);
			m_calendar.set(java.util.Calendar.MINUTE, minute);
		}
		else {
			// With no start time, the date part is the epoch day in the local zone, and only hour
			// and minute come from the current time.
			m_calendar.setTimeInMillis(0);
			m_calendar.set(java.util.Calendar.HOUR_OF_DAY, Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY));
			m_calendar.set(java.util.Calendar.MINUTE,  Calendar.getInstance().get(java.util.Calendar.MINUTE));
		}

		// handle min time
		if( minTimeSeconds > 0 ) {
			Calendar minCal = Calendar.getInstance();
			minCal.setTimeInMillis(minTimeSeconds);
			m_minHour = minCal.get(java.util.Calendar.HOUR_OF_DAY);
			m_minMinute = minCal.get(java.util.Calendar.MINUTE);
		}

		// handle max time
		if( maxTimeSeconds > 0 ) {
			Calendar maxCal = Calendar.getInstance();
			maxCal.setTimeInMillis(maxTimeSeconds);
			m_maxHour = maxCal.get(java.util.Calendar.HOUR_OF_DAY);
			m_maxMinute = maxCal.get(java.util.Calendar.MINUTE);
		}

		// max not valid, reset max and min
		if( m_maxHour < m_minHour ) {
			// Hours and minutes are checked separately. For example, min 9:45 with max 17:30 keeps
			// both hour bounds but resets both minute bounds to -1, because 30 < 45.
			m_maxHour = -1;
			m_minHour = -1;
		}

		// max not valid, reset max and min
		if( m_maxMinute < m_minMinute ) {
			m_maxMinute = -1;
			m_minMinute = -1;
		}

		m_currentHour = m_calendar.get(java.util.Calendar.HOUR_OF_DAY);
		m_currentMinute = m_calendar.get(java.util.Calendar.MINUTE);

		// check if we got a valid value for minute interval
		int[] valid_minute_interval = new int[]{2, 3, 4, 5, 6, 10, 12, 15, 20, 30};
		// The list must stay sorted for binarySearch to work. Any value not in it, such as 7 or 0,
		// becomes 1.
		if( Arrays.binarySearch(valid_minute_interval, minuteInterval) < 0) {
			minuteInterval = 1;
		}

		slittePeriodTimeDialog = new SlittePeriodTimeDialog(parent, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				Log.v(TAG, "SlitteTimePicker - onTimeSet");

				// The callback fires only while the picker is shown. The date part of m_calendar
				// is kept, so the value in seconds includes it.
				if(m_callback != null && view.isShown()) {
					m_calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					m_calendar.set(java.util.Calendar.MINUTE, minute);
					m_callback.callback(m_calendar.getTimeInMillis() / 1000);
				}
			}
		}, m_currentHour, m_currentMinute, is24HourView, minuteInterval);
		slittePeriodTimeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(m_callback != null) {
					m_callback.callback(-1l);
				}
			}
		});


		if( title != null )
			slittePeriodTimeDialog.setTitle(title);

		if( message != null )
			slittePeriodTimeDialog.setMessage(message);

		slittePeriodTimeDialog.show();

	}

	/**
	 * Does the same work as the dialog listener built in the constructor: it sets hour and minute
	 * and reports the result in seconds.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Log.v(TAG, "onTimeSet", new LogData().add("hourOfDay", hourOfDay).add("minute", minute));
		if(m_callback != null && view.isShown()) {
			m_calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			m_calendar.set(java.util.Calendar.MINUTE, minute);
			m_callback.callback(m_calendar.getTimeInMillis() / 1000);
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		Log.v(TAG, "onTimeChanged", new LogData().add("hourOfDay", hourOfDay).add("minute", minute));

		// The check compares hour first, then minute. With min 9:30, a change to 9:15 fails
		// because the hours tie and 15 < 30, while 10:00 passes the min check and then goes to the
		// max check.
		boolean needUpdate;

		// equal or time is over min?
		needUpdate = hourOfDay > m_minHour || (hourOfDay == m_minHour && minute >= m_minMinute);

		// still valid, check max
		if( needUpdate ) {
			// equal or time is under max?
			needUpdate = hourOfDay < m_maxHour || (hourOfDay == m_maxHour && minute <= m_maxMinute);
		}


		// update current time?
		if( needUpdate ) {
			// Only an in-range time is stored. The dialog is then updated with the stored values,
			// so an out-of-range change is undone and an accepted one is written back unchanged.
			m_currentHour = hourOfDay;
			m_currentMinute = minute;
		}

		// update the time picker to a valid time
		slittePeriodTimeDialog.updateTime(m_currentHour, m_currentMinute);
	}

}
