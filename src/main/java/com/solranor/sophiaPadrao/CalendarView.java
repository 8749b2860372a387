package com.solranor.sophiaPadrao;

import android.content.Context;

import java.util.Calendar;

/**
 * The platform calendar that reports a picked day to a listener with months counted from 1, and
 * that is moved to a given day the same way.
 */
public class CalendarView extends android.widget.CalendarView {

	public interface DateSelectedListener {
		void onDateSelected(int day, int month, int year);
	}

	public CalendarView(Context context, final DateSelectedListener listener) {
		super(context);
		setOnDateChangeListener(new OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(android.widget.CalendarView view, int year, int month, int dayOfMonth) {
				// The platform counts months from 0, so adding 1 makes January 1.
				listener.onDateSelected(dayOfMonth, month + 1, year);
			}
		});
	}

	public void setDate(int day, int month, int year) {
		Calendar date = Calendar.getInstance();
		// clear() zeroes the time fields, so the date falls at local midnight; for day 5 and month
		// 3, Calendar month 2, which is March, is set.
		date.clear();
		date.set(year, month - 1, day);
		setDate(date.getTimeInMillis());
	}
}
