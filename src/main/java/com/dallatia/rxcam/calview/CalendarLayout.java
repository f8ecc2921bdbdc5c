package com.dallatia.rxcam.calview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavavel.R;

/**
 * The playback calendar: a title row with previous and next month buttons, and the
 * CalendarView under it. Children given to this layout in XML (e.g. the month text) are put in
 * the title row between the two buttons. The buttons only move the CalendarView; its
 * OnMonthChangeListener updates the rest.
 */
public class CalendarLayout extends LinearLayout {

	private LinearLayout mTitleRow;

	private LinearLayout mTitleCenter;// 月份文字的位置

	private CalendarView mCalendarView;

	public CalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		mTitleRow = new LinearLayout(context);
		mTitleRow.setOrientation(HORIZONTAL);
		mTitleRow.setGravity(Gravity.CENTER_VERTICAL);
		mTitleRow.setBackgroundColor(getResources().getColor(R.color.calendar_title_bg));

		TextView previousBtn = createMonthButton(context, R.string.calendar_previous_month);
		previousBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCalendarView.previousMonth();
			}
		});
		TextView nextBtn = createMonthButton(context, R.string.calendar_next_month);
		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCalendarView.nextMonth();
			}
		});
		mTitleCenter = new LinearLayout(context);
		mTitleCenter.setGravity(Gravity.CENTER);

		mTitleRow.addView(previousBtn);
		mTitleRow.addView(mTitleCenter, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mTitleRow.addView(nextBtn);
		addView(mTitleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mCalendarView = new CalendarView(context);
		addView(mCalendarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView createMonthButton(Context context, int textId) {
		float density = getResources().getDisplayMetrics().density;
		TextView button = new TextView(context);
		button.setText(textId);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		button.setTextColor(getResources().getColor(R.color.calendar_button_text));
		button.setGravity(Gravity.CENTER);
		button.setMinWidth((int) (48 * density));
		button.setMinHeight((int) (40 * density));
		button.setBackgroundResource(R.drawable.calendar_button_bg);
		button.setClickable(true);
		return button;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// XML children come after the title row and the calendar.
		while (getChildCount() > 2) {
			View child = getChildAt(2);
			removeViewAt(2);
			mTitleCenter.addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public CalendarView getMainView() {
		return mCalendarView;
	}
}
