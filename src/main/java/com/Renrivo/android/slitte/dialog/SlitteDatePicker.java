/*
 * Opens a DatePickerDialog as soon as it is constructed and reports the picked date to an
 * IValueCallback. The constructor seeds a Calendar from the given time, limits the picker to whole
 * days between optional min and max bounds, and registers this object as the date listener.
 * onDateSet writes year, month and day into that Calendar, keeping its time of day, and passes the
 * result in seconds. Cancelling passes -1 instead.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.DatePicker;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.renrivo.javaLogger.Log;

import java.util.Calendar;

public class SlitteDatePicker implements DatePickerDialog.OnDateSetListener
{
	private static final String TAG = SlitteDatePicker.class.getName();

	private Calendar							  m_calendar;
	private IValueCallback<Long>				  m_callback;
	private int m_currentHour = -1;
	private int m_currentMinute = -1;

	public SlitteDatePicker(Activity parent, long currentDateMilliSeconds, final IValueCallback<Long> callback, long minDateSeconds, long maxDateSeconds, String title, String message)
	{
		m_callback = callback;
		m_calendar = Calendar.getInstance();

		// A value of 0 or below leaves the Calendar at the current time.
		if( currentDateMilliSeconds > 0 )
			m_calendar.setTimeInMillis(currentDateMilliSeconds);

		int year = m_calendar.get(java.util.Calendar.YEAR);
		int month = m_calendar.get(java.util.Calendar.MONTH);
		int day = m_calendar.get(java.util.Calendar.DAY_OF_MONTH);

		m_currentHour = m_calendar.get(java.util.Calendar.HOUR_OF_DAY);
		m_currentMinute = m_calendar.get(java.util.Calendar.MINUTE);

		DatePickerDialog dlg = new DatePickerDialog(parent, this, year, month, day);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// The bounds go to setTimeInMillis, so they are read as milliseconds. They are cut
			// back to local midnight so that the whole first day stays selectable.
			if( minDateSeconds > 0 ) {
				Calendar minDateSysTime = Calendar.getInstance();
				minDateSysTime.setTimeInMillis(minDateSeconds);
				minDateSysTime.set(Calendar.HOUR_OF_DAY, 0);
				minDateSysTime.set(Calendar.MINUTE, 0);
				minDateSysTime.set(Calendar.SECOND, 0);
				minDateSysTime.set(Calendar.MILLISECOND, 0);
				dlg.getDatePicker().setMinDate(minDateSysTime.getTimeInMillis());
			}

			// A max bound is applied only when it is not below min. With min unset (0 or less),
			// any positive max passes.
			if( maxDateSeconds > 0 && maxDateSeconds >= minDateSeconds) {
				Calendar maxDateSysTime = Calendar.getInstance();
				maxDateSysTime.setTimeInMillis(maxDateSeconds);
				maxDateSysTime.set(Calendar.HOUR_OF_DAY, 0);
				maxDateSysTime.set(Calendar.MINUTE, 0);
				maxDateSysTime.set(Calendar.SECOND, 0);
				maxDateSysTime.set(Calendar.MILLISECOND, 0);
				dlg.getDatePicker().setMaxDate(maxDateSysTime.getTimeInMillis());
			}
		}

		if( title != null )
			dlg.setTitle(title);

		if( message != null )
			dlg.setMessage(message);

		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Hour and minute are written back before -1 is reported, leaving the Calendar's
				// time of day as it was at construction.
				if(m_callback != null) {
					// reset time
					m_calendar.set(java.util.Calendar.HOUR_OF_DAY, m_currentHour);
					m_calendar.set(java.util.Calendar.MINUTE, m_currentMinute);

					m_callback.callback(-1l);
				}
			}
		});

		dlg.show();

	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Log.v(TAG, "onDateSet");
		// Reports only while the picker is shown. The start time was taken in milliseconds, but
		// the result is in seconds: dividing by 1000 drops the remainder, so a Calendar at 90500
		// ms reports 90.
		if(m_callback != null && view.isShown()) {
			m_calendar.set(java.util.Calendar.YEAR, year);
			m_calendar.set(java.util.Calendar.MONTH, monthOfYear);
			m_calendar.set(java.util.Calendar.DAY_OF_MONTH, dayOfMonth);
			m_callback.callback(m_calendar.getTimeInMillis() / 1000);
		}
	}

}
