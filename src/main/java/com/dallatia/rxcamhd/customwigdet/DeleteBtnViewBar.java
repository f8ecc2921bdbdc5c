/*
 * Inflates the delete-bar layout into this view and measures its delete button once, at
 * construction. Callers can then read the button's natural width before the bar is laid out, and
 * get the button itself.
 */
package com.dallatia.rxcamhd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavavel.R;

public class DeleteBtnViewBar extends LinearLayout
{
	private final static String TAG = DeleteBtnViewBar.class.getSimpleName();

	private int mWidth;//measured width of the delete button

	private Context context = null;//Context of the view
	
	private Button mLiveDelBtn;//delete button defined in layout.

	public DeleteBtnViewBar(Context context)
	{
		this(context, null);
	}
	
	public DeleteBtnViewBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.delete_bar_framelayout, this, true);

		this.context = context;

		mLiveDelBtn = (Button) findViewById(R.id.live_delete_button);

		// An UNSPECIFIED spec of size 0 sets no limit, so the stored width is the button's own
		// content width and not one imposed by a parent.
		int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		
		int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		
		mLiveDelBtn.measure(w, h);

		mWidth = mLiveDelBtn.getMeasuredWidth();

	}

	public int getmWidth()
	{
		return mWidth;
	}

	public Button getmLiveDelBtn()
	{
		return mLiveDelBtn;
	}



}
