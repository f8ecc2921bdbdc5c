/*
 * Shows one month at a time, starting at the current month, with week names rotated so the
 * locale's first week day is in the left column. buildCells turns the shown year and month into
 * one Cell per day with a rectangle taken from the view's current size, so it runs again whenever
 * the month or the size changes. onDraw only paints mCells, and touches are hit-tested against the
 * same rectangles. mTouchedCell is shared by drawing, touch handling and rebuilding. It is
 * re-pointed after each rebuild so its rectangle matches the grid.
 */
package com.dallatia.rxcam.calview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavavel.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Month grid drawn on a Canvas: a row of week day names, then the days of the shown month.
 * Days whose bit is set in the month data (bit day-1) are marked as having recordings; a
 * touched day is selected and kept (also while other months are shown) until another is
 * picked. Month is 1-based. Moving to another month tells the OnMonthChangeListener.
 */
public class CalendarView extends View {

	private static final int COLUMNS = 7;

	private static final int ROWS = 7;// 星期标题一行 + 六周

	private int mYear;

	private int mMonth;// 1-12

	private int mMonthData = 0;// bit (day-1) = 该天有录像

	private Cell[] mCells = new Cell[0];// 当前月的每一天

	private Cell mTouchedCell = null;

	private OnMonthChangeListener mMonthChangeListener;

	private int mFirstDayOfWeek;

	private String[] mWeekNames = new String[COLUMNS];

	private Paint mWeekPaint;

	private Paint mDayPaint;

	private Paint mMarkPaint;

	private Paint mSelectedPaint;

	private int mDayTextColor;

	private int mSelectedTextColor;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar today = Calendar.getInstance();
		mYear = today.get(Calendar.YEAR);
		mMonth = today.get(Calendar.MONTH) + 1;
		mFirstDayOfWeek = today.getFirstDayOfWeek();
		String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
		for (int i = 0; i < COLUMNS; i++) {
			// getShortWeekdays is indexed 1 to 7 from Sunday. With a Monday start (2), i=0 gives
			// (1+0)%7+1=2, Monday, and i=6 gives (1+6)%7+1=1, Sunday.
			mWeekNames[i] = names[(mFirstDayOfWeek - 1 + i) % COLUMNS + 1];
		}

		mDayTextColor = getResources().getColor(R.color.calendar_day_text);
		mSelectedTextColor = getResources().getColor(R.color.calendar_selected_text);
		mWeekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mWeekPaint.setTextAlign(Paint.Align.CENTER);
		mWeekPaint.setColor(getResources().getColor(R.color.calendar_week_text));
		mDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDayPaint.setTextAlign(Paint.Align.CENTER);
		mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMarkPaint.setColor(getResources().getColor(R.color.calendar_marked_bg));
		mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSelectedPaint.setColor(getResources().getColor(R.color.calendar_selected_bg));
		setBackgroundColor(getResources().getColor(R.color.calendar_bg));
		// The width is still 0 here, so every rectangle is empty until onSizeChanged rebuilds. The
		// cells exist anyway, so setmTouchedCell can index them before layout.
		buildCells();
	}

	public void setMonthChangeListener(OnMonthChangeListener listener) {
		this.mMonthChangeListener = listener;
	}

	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public void previousMonth() {
		changeMonth(-1);
	}

	public void nextMonth() {
		changeMonth(1);
	}

	private void changeMonth(int months) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() and day 1 keep the add from clamping a day such as 31. Month 12 plus 1 rolls to
		// month 1 of the next year, and month 1 minus 1 to month 12 of the previous year.
		c.set(mYear, mMonth - 1, 1);
		c.add(Calendar.MONTH, months);
		setShownMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
		if (mMonthChangeListener != null) {
			// The listener runs after the cells are rebuilt, so getYear and getMonth already give
			// the new month.
			mMonthChangeListener.onMonthChanged();
		}
	}

	private void setShownMonth(int year, int month) {
		mYear = year;
		mMonth = month;
		buildCells();
		invalidate();
	}

	/**
	 * @param days bit (day-1) set marks that day of the shown month; 0 clears the marks
	 */
	public void setMonthData(int days) {
		mMonthData = days;
		invalidate();
	}

	/** 选中的日期, 没有选择时为null */
	public Cell getmTouchedCell() {
		return mTouchedCell;
	}

	/**
	 * Selects the day of timeMillis, showing its month first (which tells the listener when
	 * the month changes).
	 */
	public void setmTouchedCell(long timeMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeMillis);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		// This has to be worked out before setShownMonth overwrites mYear and mMonth.
		boolean isMonthChanged = year != mYear || month != mMonth;
		setShownMonth(year, month);
		// mCells now holds the new month, so index day-1 picks that day's cell. This replaces any
		// selection the rebuild kept.
		mTouchedCell = mCells[c.get(Calendar.DAY_OF_MONTH) - 1];
		if (isMonthChanged && mMonthChangeListener != null) {
			mMonthChangeListener.onMonthChanged();
		}
	}

	/**
	 * Lays out the days of the shown month; the selected day, when it is in this month, moves
	 * to its new cell.
	 */
	private void buildCells() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mYear, mMonth - 1, 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Column of day 1. It falls on Wednesday (4) with a Sunday start (1): (4-1+7)%7=3, the
		// fourth column. Adding COLUMNS keeps the value non-negative, as for Sunday (1) with a
		// Monday start (2): (1-2+7)%7=6.
		int offset = (c.get(Calendar.DAY_OF_WEEK) - mFirstDayOfWeek + COLUMNS) % COLUMNS;
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int cellWidth = (getWidth() - left - getPaddingRight()) / COLUMNS;
		int cellHeight = (getHeight() - top - getPaddingBottom()) / ROWS;
		mCells = new Cell[days];
		for (int i = 0; i < days; i++) {
			int index = offset + i;
			int x = left + (index % COLUMNS) * cellWidth;
			// The +1 skips the week-name row. For example, index 10 goes to column 3 of grid row
			// 2.
			int y = top + (index / COLUMNS + 1) * cellHeight;
			mCells[i] = new Cell(mYear, mMonth, i + 1, new Rect(x, y, x + cellWidth, y + cellHeight));
		}
		if (isTouchedCellShown()) {
			// The old Cell objects are dropped, so the selection is moved to the new cell of the
			// same day. Otherwise its rectangle would be stale.
			mTouchedCell = mCells[mTouchedCell.getDayOfMonth() - 1];
		}
	}

	private boolean isTouchedCellShown() {
		return mTouchedCell != null && mTouchedCell.getYear() == mYear && mTouchedCell.getMonth() == mMonth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// 7 columns of 40dp are asked for, and the height is 4/5 of the resolved width.
		int width = resolveSize((int) (COLUMNS * 40 * density), widthMeasureSpec);
		int height = resolveSize(width * 4 / 5, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The cell rectangles depend on the view size, so they are rebuilt here.
		buildCells();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int cellWidth = (getWidth() - left - getPaddingRight()) / COLUMNS;
		int cellHeight = (getHeight() - top - getPaddingBottom()) / ROWS;
		// Text is scaled to the smaller cell side, so it fits in narrow or flat cells.
		float textSize = Math.min(cellWidth, cellHeight) * 0.45f;
		mWeekPaint.setTextSize(textSize * 0.85f);
		mDayPaint.setTextSize(textSize);

		for (int i = 0; i < COLUMNS; i++) {
			float x = left + i * cellWidth + cellWidth / 2f;
			canvas.drawText(mWeekNames[i], x, baseline(mWeekPaint, top, cellHeight), mWeekPaint);
		}

		boolean isSelectedShown = isTouchedCellShown();
		for (Cell cell : mCells) {
			Rect r = cell.getRect();
			float radius = Math.min(r.width(), r.height()) * 0.45f;
			// Comparing only the day is enough because isSelectedShown already matched the year
			// and month.
			boolean isSelected = isSelectedShown && cell.getDayOfMonth() == mTouchedCell.getDayOfMonth();
			if (isSelected) {
				canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, mSelectedPaint);
			} else if ((mMonthData & (1 << (cell.getDayOfMonth() - 1))) != 0) {
				canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, mMarkPaint);
			}
			mDayPaint.setColor(isSelected ? mSelectedTextColor : mDayTextColor);
			canvas.drawText(String.valueOf(cell.getDayOfMonth()), r.exactCenterX(), baseline(mDayPaint, r.top, r.height()), mDayPaint);
		}
	}

	private float baseline(Paint paint, int top, int height) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
		// vertically in the band.
		return top + height / 2f - (fm.ascent + fm.descent) / 2f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Claiming the down event is what makes the matching ACTION_UP arrive here.
				return true;
			case MotionEvent.ACTION_UP:
				Cell cell = cellAt((int) event.getX(), (int) event.getY());
				// An up in the week-name row or on an empty slot hits no cell, so the selection is
				// kept.
				if (cell != null) {
					mTouchedCell = cell;
					invalidate();
					// Lets a click listener read the new day through getmTouchedCell.
					performClick();
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	private Cell cellAt(int x, int y) {
		for (Cell cell : mCells) {
			if (cell.getRect().contains(x, y)) {
				return cell;
			}
		}
		return null;
	}

	public interface OnMonthChangeListener {
		void onMonthChanged();
	}
}
