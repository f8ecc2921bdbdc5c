package com.dallatia.rxcam.calview;

import android.graphics.Rect;

/**
 * One day of the month grid drawn by CalendarView: its date (month 1-based) and where it is
 * drawn.
 */
public class Cell {

	private int mYear;

	private int mMonth;

	private int mDayOfMonth;

	private Rect mRect;

	public Cell(int year, int month, int dayOfMonth, Rect rect) {
		this.mYear = year;
		this.mMonth = month;
		this.mDayOfMonth = dayOfMonth;
		this.mRect = rect;
	}

	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	public Rect getRect() {
		return mRect;
	}
}
