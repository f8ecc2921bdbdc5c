/*
 * Shows one page of video cells as a square GridLayout and lets the user rearrange, close or load
 * videos in them by touch. Cells come from DragGridViewAdapter at the absolute index
 * mCurrPageIndex plus the cell's child index. A press selects a cell and captures its VideoViewer.
 * After a long press, moves float that viewer in a translucent overlay window and may arm a delete
 * bar; the release then swaps two viewers and their PlayVideoData entries, returns the viewer to
 * its cell, or asks the Handler to stop it. A vertical swipe without a long press asks the Handler
 * for the next or previous cell count, and drops from a DragExpandableListView hand the target
 * cell to PlayVideoViewerManager.
 */
package com.dallatia.rxcamhd.customwigdet;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayout;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.VideoViewer;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;

import java.util.List;

/**
 * List drags report points through draggingToPosition and draggedToPosition, and pointToPosition
 * maps those points to cells.
 */
public class MultiViewLayout extends GridLayout implements DragExpandableListView.DragPositionListener {

	private static final String TAG = MultiViewLayout.class.getSimpleName();
	
	private static final int INVALID_POSITION = -1;
	
	private Context mContext;
	
	private PlayVideoViewerManager mPlayVideoViewerManager; 
	
	private Handler mHandler;
	
	public boolean isOnTouch = false;
	
	private List<PlayVideoData> mPlayVideoDataList;
	
	/**
	 * Column count, and also the divisor for the height: each cell is mWidth / mGridLayoutRows by
	 * mHeight / mGridLayoutRows, so a value of 4 gives a 4x4 cell grid.
	 */
	private int mGridLayoutRows = 1; // 取每行的数值
	
	private boolean isFirstShow = true;//第一次显示
	
	/**
	 * Absolute adapter and data-list index. videoViewClick sets both this and mDropPosition to the
	 * pressed cell, and onDrop moves mDropPosition only when the release lands on a cell.
	 */
	private int mDragPosition = INVALID_POSITION;// 拖动项的position
	
	private int mDropPosition = INVALID_POSITION;// 放下项的position.
	
	// 放大至全屏,再双击后状态
	public boolean isScaledToFull = true; 
	
	private int mWidth = 0;
    private int mHeight = 0;
	private int mCurrPage;
	
	/**
	 * Set by the first drag move, so addDragViewInWindow pops and adds the viewer only once per
	 * drag.
	 */
	private boolean isGotoDragView = false;
	
	private boolean isViewPageScrolling = false;

	private int mShowViews = 1;
	
	/**
	 * Absolute index of this page's first cell, page times cell count: page 2 showing 4 cells
	 * gives 8, so child 0 is adapter item 8.
	 */
	private int mCurrPageIndex = 0;
	
	private DragGridViewAdapter mDragGridViewAdapter = null;
	
	public boolean isShowFullBar = false;
	
	private boolean isShowDeleteBar = false;
	
	// dragging VideoViewer.
	private VideoViewer mDragVideoViewer;
	
	private WindowManager mWindowManager;
	
	private WindowManager.LayoutParams mWindowParams;
	
	/**
	 * Screen-minus-local offsets, so local touch points convert into overlay window coordinates.
	 */
	private int mDragOffsetX;
	private int mDragOffsetY;
	
	/**
	 * Half the viewer's size, subtracted so the floating viewer is centred under the finger.
	 */
	private int mHalfItemWidth;
	private int mHalfItemHeight;
	
	private DeleteBtnViewBar mDeleteBtnViewBar; 
	
	private WindowManager.LayoutParams mDeleteBarParams;
	
	/**
	 * Armed while the floating viewer sits above the screen top. On release it blocks the swap and
	 * the selection update, and it makes the release send a stop message.
	 */
	private boolean isCloseVideoView = false;
	
	// 点击的是单画面还是多画面.
	private int showType = 0;
	
	private GestureDetector mGesture;
	
	/**
	 * Y of the last down, used on release to measure swipe distance.
	 */
	int oldY = 0;
	/**
	 * True only after the viewer was really added to the window manager, so stopDrag removes only
	 * what was added.
	 */
	private boolean isAddViewSuccessful = false;
	
	//判断是否弹出过
	private boolean isPopVideoViewer = false;
	
	/**
	 * Sizes are still 0 here, so cells start at zero size until onSizeChanged resizes them. The
	 * page index and cell count are set before initGridView, because initGridView fetches cells
	 * from the adapter through them.
	 */
	public MultiViewLayout(Context context, Handler handler, int currPage, int showViews, 
			List<PlayVideoData> playVideoDataList, DragGridViewAdapter dragGridViewAdapter, 
			PlayVideoViewerManager liveVideoViewerManager) {
		super(context, null);
		this.mContext = context;
		this.mHandler = handler;
		this.setOrientation(LinearLayout.HORIZONTAL);
		// The detector gets every event that onTouchEvent does not reject on down, and feeds long
		// press and double tap to ViewOnTouchListener. Its Handler runs on the constructing
		// thread.
		this.mGesture = new GestureDetector(context, new ViewOnTouchListener(), new Handler());
		initWindowParams();
		this.mCurrPage = currPage;
		this.mCurrPageIndex = currPage * showViews;
		this.mShowViews = showViews;
		this.mPlayVideoDataList = playVideoDataList;
		this.mDragGridViewAdapter = dragGridViewAdapter;
		this.mPlayVideoViewerManager = liveVideoViewerManager;
		initGridView();
	}
	
	/**
	 * Replaces the collaborators only; the grid, page index and cell count stay as built.
	 */
	public void init(Context context, Handler handler, List<PlayVideoData> playVideoDataList, 
			DragGridViewAdapter dragGridViewAdapter, PlayVideoViewerManager liveVideoViewerManager) {
		this.mContext = context;
		this.mHandler = handler;
		this.mPlayVideoDataList = playVideoDataList;
		this.mDragGridViewAdapter = dragGridViewAdapter;
		this.mPlayVideoViewerManager = liveVideoViewerManager;
	}
	
	private void initWindowParams() {
		// 用于拖动VideoViewer的参数
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// NOT_TOUCHABLE lets touches pass through the overlay windows, so the whole gesture keeps
		// reaching this view.
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
	
		mWindowParams.format = PixelFormat.UNKNOWN;
		mWindowParams.windowAnimations = 0;
		mWindowParams.alpha = 0.5f;// 设置透明度
		mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		
		// 用于删除视频的删除按钮的布局参数
		mDeleteBarParams = new WindowManager.LayoutParams();
		mDeleteBarParams.gravity = Gravity.TOP | Gravity.LEFT;
		mDeleteBarParams.x = 0;
		mDeleteBarParams.y = 50;
		mDeleteBarParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mDeleteBarParams.width = WindowManager.LayoutParams.FILL_PARENT;
		mDeleteBarParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mDeleteBarParams.format = PixelFormat.RGBA_8888;
		mDeleteBarParams.windowAnimations = 0;
		mDeleteBtnViewBar = new DeleteBtnViewBar(mContext);
	}
	
	/**
	 * 重新设置显示列
	 */
	private void resetShowView(int showViewCount) {
		// Rounds the request up to a supported layout: 1, 4, 6, 8, 9, 16 or 36 cells in 1, 2, 3,
		// 4, 3, 4 or 6 columns. For example 5 becomes 6 cells in 3 columns, and 12 becomes 16
		// cells in 4 columns. A negative count matches no branch and keeps the previous values.
		if (0 <= showViewCount && showViewCount < 2) {
			mGridLayoutRows = 1;
			mShowViews = 1;
		} else if (1 < showViewCount && showViewCount < 5){
			mGridLayoutRows = 2;
			mShowViews = 4;
		}else if(4 < showViewCount && showViewCount < 7){
			mGridLayoutRows = 3;
			mShowViews = 6;
		}else if(6 < showViewCount && showViewCount <= 8){
			mGridLayoutRows = 4;
			mShowViews = 8;
		}else if(8 < showViewCount && showViewCount <= 9){
			mGridLayoutRows = 3;
			mShowViews = 9;
		}else if(showViewCount > 9 && showViewCount <=16){
			mGridLayoutRows = 4;
			mShowViews = 16;
		}else if (showViewCount > 16){
			mGridLayoutRows = 6;
			mShowViews = 36;
		}
		// GridLayout writes the cells it chose into the children's params (and keeps their extent),
		// and a narrower grid refuses children placed beyond it: the kept children are placed
		// afresh, the undefined count dropping the kept extent.
		for (int i = 0; i < getChildCount(); i++) {
			GridLayout.LayoutParams p = (GridLayout.LayoutParams) getChildAt(i).getLayoutParams();
			p.rowSpec = p.columnSpec = GridLayout.spec(GridLayout.UNDEFINED);
		}
		this.setColumnCount(GridLayout.UNDEFINED);
		//重新设置列
		this.setColumnCount(mGridLayoutRows);
	}

	/**
	 * 初始化显示
	 */
	private void initGridView() {
		// Runs the body only on first show or when there are no children; clearing isFirstShow
		// afterwards is what lets resetVideoViewSize size the cells. Each cell gets a fresh viewer
		// pushed in, its image hidden and its refresh stopped before it is added.
		resetShowView(mShowViews);
		if (isFirstShow || this.getChildCount() == 0) {
			int w = mWidth / mGridLayoutRows;
			int h = mHeight / mGridLayoutRows;
			
			for (int i = 0; i < mShowViews; i++) {
				VideoViewerLayout child = getVideoViewerLayout(i);
				GridLayout.LayoutParams p = new GridLayout.LayoutParams();
				p.width = w;
				p.height = h;
				child.pushVideoViewer();
				child.hideImage();
				child.getVideoViewer().stopRefresh(-1, -1);
				/** 防止当max报错的时候移除View */
				if (this.getChildAt(i) != null) {
					removeViewAt(i);
				}
				this.addView(child, p);
			}

			isFirstShow = false;
		}

		// 重新调整大小.
		resetVideoViewSize(mWidth, mHeight);
	}
	/**显示画面*/
	public void resizeDragItem(int showViews){
		// The page index is updated first so getVideoViewerLayout fetches from the new page start.
		// On page 0 only the difference changes: going from 4 to 9 cells adds items 4 to 8, and
		// going back removes them. On other pages every cell of the new count is added.
		final int oldShowViews = mShowViews;
		this.mCurrPageIndex = mCurrPage * showViews;
		this.mShowViews = showViews;
		
		resetShowView(showViews);
		int w = mWidth / mGridLayoutRows;
		int h = mHeight / mGridLayoutRows;
		if(mCurrPage == 0){
			if(showViews > oldShowViews){
				for(int i = oldShowViews; i < showViews; i++){
					VideoViewerLayout child = getVideoViewerLayout(i);
					GridLayout.LayoutParams p = new GridLayout.LayoutParams();
					p.width = w;
					p.height = h;
					child.pushVideoViewer();
					child.hideImage();
					this.addView(child, p);
				}
				
			} else {
				for(int i = showViews; i < oldShowViews; i++){
					VideoViewerLayout child = getVideoViewerLayout(i);
					child.hideImage();
					this.removeView(child);
				}
			}
		} else {
			for(int i = 0; i < showViews; i++){
				VideoViewerLayout child = getVideoViewerLayout(i);
				GridLayout.LayoutParams p = new GridLayout.LayoutParams();
				p.width = w;
				p.height = h;
				child.pushVideoViewer();
				child.hideImage();
				this.addView(child, p);
			}
		}
		resetVideoViewSize(mWidth, mHeight);
	}

	/** 设置VideoView 布局大小. */
	private void resetVideoViewSize(int viewWidth, int viewHeight) {
		// Does nothing before the first show. Every shown cell becomes visible at one cell size,
		// except the first cell in two layouts. With 6 cells it spans 2x2 of a 3x3 grid, leaving 5
		// cells for the others. With 8 cells it spans 3x3 of a 4x4 grid, leaving 7. The other
		// cells keep the undefined specs from resetShowView and are placed automatically around
		// it.
		int mCellWidth = viewWidth / mGridLayoutRows;
		int mCellHeight = viewHeight / mGridLayoutRows;

		if (!isFirstShow) {
			for (int i = 0; i < mShowViews; i++) {
				VideoViewerLayout child = getVideoViewerLayout(i);
				child.setVisibility(VISIBLE);
				GridLayout.LayoutParams p = (GridLayout.LayoutParams) child.getLayoutParams();
				if (i == 0) { // 第一项.
					GridLayout.Spec row = GridLayout.spec(0, 1);
					GridLayout.Spec col = GridLayout.spec(0, 1);
					p.width = mCellWidth;
					p.height = mCellHeight;
					if (mShowViews == 6) {
						row = GridLayout.spec(0, 2); 
						col = GridLayout.spec(0, 2); 
						p.width = mCellWidth * 2;
						p.height = mCellHeight * 2;
					} else if (mShowViews == 8) {
						row = GridLayout.spec(0, 3);
						col = GridLayout.spec(0, 3);
						p.width = mCellWidth * 3;
						p.height = mCellHeight * 3;
					}
					p.columnSpec = col;
					p.rowSpec = row;
				} else {
					p.width = mCellWidth;
					p.height = mCellHeight;
				}
				child.setLayoutParams(p);
			}
		}
	}

	/**
	 * Stores the size for later layout changes, and tells the handler which page was resized.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		// 重新调整布局大小.
		resetVideoViewSize(w, h);
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = Intents.ACTION_REFRESH_VIDEO_VIEW_RESET_SIZE;
			msg.arg1 = mCurrPage;
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
			// oldY is recorded even while the pager scrolls. Returning false on a miss also
			// bypasses the gesture detector, so a long press or double tap cannot start from empty
			// space.
			case MotionEvent.ACTION_DOWN:
				// 当滑动时，点击无效
				oldY = y;
				if (isViewPageScrolling) {
					return false;
				}
	
				// This is the child index; processDown receives the absolute index.
				int pos = pointToPosition(x, y);
	
				if (pos != INVALID_POSITION) {
					processDown(mCurrPageIndex + pos, x, y, ev);
				} else {
					return false;
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				// Dragging happens only after a long press with a captured viewer, and the delete
				// check is skipped during synchronized play.
				if (!isViewPageScrolling && mDragVideoViewer != null && mDragPosition != INVALID_POSITION && isOnTouch) {
					if(!mPlayVideoViewerManager.isSync()){
						showDeleteButton();
					}
					onDrag(x, y);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A gesture taken away ends as a release off the cells: the viewer goes back to its
				// cell, the windows go, and neither a close nor a layout swipe follows.
				isCloseVideoView = false;
				x = -1;
				y = oldY;
			case MotionEvent.ACTION_UP:
				// 当抬起时，才选中数据. 选中VideoViewer的边框
				if (!isViewPageScrolling && mDragVideoViewer != null && mDragPosition != INVALID_POSITION && isOnTouch) {
					// stopDrag runs first, so the viewer leaves its overlay window before onDrop
					// may push it into a cell.
					stopDrag();
					onDrop(x, y);
				} 
				
				// 判断是否要关闭回放
				if (!isCloseVideoView) {
					// Without an armed close, the manager's current position becomes the drop
					// cell, or the pressed cell if the release missed every cell.
					mPlayVideoViewerManager.setCurrPosition(mDropPosition);
				}
				
				// The bar is removed, and an armed close sends the dragged position to stop; both
				// flags are cleared so the next gesture starts unarmed.
				if (isShowDeleteBar) {
					if (mDeleteBtnViewBar.isShown()) {
						mWindowManager.removeViewImmediate(mDeleteBtnViewBar);
					}
					if (mHandler != null && isCloseVideoView) {
						Message msg = mHandler.obtainMessage();
						msg.what = Intents.ACTION_STOP_SEL_VIDEO;
						msg.arg1 = mDragPosition;
						mHandler.sendMessage(msg);
						isCloseVideoView = false;
					}
					isShowDeleteBar = false;
				}

				//上下滑动多画面
				if (!isOnTouch && !isViewPageScrolling && Math.abs(y - oldY) > 80) {
					boolean isUp = true;
					if (y - oldY > 0) {
						isUp = false;
					}
					selectedMode(isUp);
				}
				isOnTouch = false;
				break;
		}
		mGesture.onTouchEvent(ev);
		return true;
	}
	
	/**
	 * Selects the cell, then prepares a drag if the cell holds a viewer. For example, raw x 500 at
	 * local x 100 gives offset 400, and a half width of 150 puts the window's left edge at 400 +
	 * 100 - 150 = 350.
	 */
	private void processDown(int pos, int x, int y, MotionEvent ev) {
		videoViewClick(pos);
		VideoViewerLayout selVideoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(pos);
		VideoViewer mSelectedVideoViewer = selVideoViewerLayout.getVideoViewer();
		// 有视频正在播放
		if (mSelectedVideoViewer != null) {
			if (ev != null) {
				mDragOffsetX = (int) (ev.getRawX() - x);
				mDragOffsetY = (int) (ev.getRawY() - y);
			}
			
			mHalfItemWidth = mSelectedVideoViewer.getWidth() / 2;
			mHalfItemHeight = mSelectedVideoViewer.getHeight() / 2;
			captureDragView(mSelectedVideoViewer, x, y);
		}
	}
	
	/**
	 * Both positions point at the clicked cell, so a release off every cell counts as dropping the
	 * viewer back where it came from.
	 */
	public void videoViewClick(int pos) {
		mDropPosition = pos;
		mDragPosition = pos;
		mPlayVideoViewerManager.itemPositionClick(pos);
	}
	
	/**
	 * Ends any earlier drag first. The overlay window itself is added only on the first move.
	 */
	private void captureDragView(VideoViewer vv, int x, int y) {
		stopDrag();
		mWindowParams.x = mDragOffsetX + x - mHalfItemWidth;
		mWindowParams.y = mDragOffsetY + y - mHalfItemHeight;
		mDragVideoViewer = vv;
	}
	
	/**
	 * Clearing mDragVideoViewer turns off the drag handling in MOVE and UP until the next press.
	 */
	private void stopDrag() {
		if (mDragVideoViewer != null) {
			if (isGotoDragView) {
				if (isAddViewSuccessful) {
					mWindowManager.removeViewImmediate(mDragVideoViewer);
				}
				isGotoDragView = false;
				isAddViewSuccessful = false;
			}
			mDragVideoViewer = null;
		}
	}
	
	/**
	 * Called before onDrag, so processDeleteAction judges the window position set by the previous
	 * move.
	 */
	private void showDeleteButton() {
		// 如果有Video正在播放
		if (mPlayVideoViewerManager.isUseCurrVideoView()) {
			processDeleteAction();
		}
	}
	
	private void onDrag(int x, int y) {
		addDragViewInWindow();
		if (mDragVideoViewer != null && isAddViewSuccessful) {
			mWindowParams.x = mDragOffsetX + x - mHalfItemWidth;
			mWindowParams.y = mDragOffsetY + y - mHalfItemHeight;
			mWindowManager.updateViewLayout(mDragVideoViewer, mWindowParams);
		}
	}
	
	/**
	 * Pops the viewer through the adapter and removes the delete bar, so showDeleteBar can add the
	 * bar again after the viewer. The viewer is added only if it has no parent, and the window
	 * takes the cell's size; subtracting mCurrPageIndex undoes the index that getVideoViewerLayout
	 * adds back.
	 */
	private void addDragViewInWindow() {
		if (!isGotoDragView && mDragVideoViewer != null) {
			mDragGridViewAdapter.layoutPopVideoViewer(mDragPosition);
			isPopVideoViewer = true;
			if (mDeleteBtnViewBar != null && mDeleteBtnViewBar.getParent()!=null) {
				mWindowManager.removeViewImmediate(mDeleteBtnViewBar);
			}
			if (mDragVideoViewer.getParent() == null) {
				VideoViewerLayout vLayout = getVideoViewerLayout(mDragPosition - mCurrPageIndex);
				mWindowParams.height = vLayout.getHeight();
				mWindowParams.width = vLayout.getWidth();
				mWindowManager.addView(mDragVideoViewer, mWindowParams);
				isAddViewSuccessful = true;
			}
			if(mPlayVideoViewerManager.isUseCurrVideoView() && isOnTouch && !mPlayVideoViewerManager.isSync()){
				showDeleteBar();
			}
			isGotoDragView = true;
		}
	}
	
	/**
	 * A release off the cells leaves mDropPosition equal to mDragPosition, so the viewer goes back
	 * into its own cell. A different cell swaps only if the viewer was popped and no close is
	 * armed.
	 */
	private void onDrop(int x, int y) {
		// 记录drop时的position
		int tempPosition = pointToPosition(x, y);
		if (tempPosition != INVALID_POSITION && tempPosition>=0 && tempPosition<mShowViews) {
			mDropPosition = mCurrPageIndex + tempPosition;
		}
		if (mDropPosition != mDragPosition) {
			if (!isCloseVideoView && isPopVideoViewer) {
				// 将拖动的VideoViewer与放下的VideoViewer交换.
				swapVideoViewer(mDragPosition, mDropPosition);
			}
		}else {
			mDragGridViewAdapter.layoutPushVideoViewer(mDragPosition, mPlayVideoViewerManager.isUseCurrVideoView());
		}
		isPopVideoViewer = false;
	}
	
	/**
	 * Both viewers are popped before either is pushed, so neither still has its old parent. Their
	 * backgrounds are reset to fill, and the PlayVideoData entries are then swapped to match.
	 */
	private void swapVideoViewer(int srcPosition, int desPosition) {
		if (mDragGridViewAdapter != null) {
			VideoViewerLayout srcLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(srcPosition);
			VideoViewerLayout desLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(desPosition);
			VideoViewer desVideoViewer = desLayout.getVideoViewer();
			VideoViewer selectedVideoViewer = srcLayout.getVideoViewer();
			desLayout.popVideoViewer();
			srcLayout.popVideoViewer();
			selectedVideoViewer.setBgWidthHeight(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			desVideoViewer.setBgWidthHeight(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			desLayout.pushVideoViewer(selectedVideoViewer);
			srcLayout.pushVideoViewer(desVideoViewer);
			
			this.requestLayout();
			// 数据交换.
			exchange(srcPosition, desPosition);
		}
	}
	
	/**
	 * Swaps only when both indices are in bounds and different. List.set returns the old element,
	 * which serves as the temporary: with src 2 and des 5, entries 2 and 5 trade places, and the
	 * selection moves to 5 along with the dragged viewer.
	 */
	private void exchange(int srcPosition, int desPosition) {
		int size = mPlayVideoDataList.size();
		if (srcPosition < size && desPosition < size && srcPosition != desPosition) {
			PlayVideoData playVideoDataTemp = mPlayVideoDataList.set(srcPosition, mPlayVideoDataList.get(desPosition));
			mPlayVideoDataList.set(desPosition, playVideoDataTemp);
			// 交换播放中的数据.
			mPlayVideoViewerManager.exchangeTimeBarDate(srcPosition, desPosition);
			videoViewClick(desPosition);
		}
	}
	
	/**
	 * Turns a page-relative cell into an absolute adapter index; a null convertView asks the
	 * adapter for its view at that index.
	 */
	private VideoViewerLayout getVideoViewerLayout(int position){
		// 获取指定的视频画面.
		return (VideoViewerLayout) mDragGridViewAdapter.getView(mCurrPageIndex + position, null, this);
	}

	@Override
	public void draggingToPosition(int x, int y, boolean isGroup, int count) {
		// Reports the drag count and group flag to the manager only while the point is over a
		// cell.
		int dragingPosition = pointToPosition(x, y);
		
		if(dragingPosition != INVALID_POSITION){
			mPlayVideoViewerManager.onViewDragging(isGroup, count);
		}
	}
	
	@Override
	public void draggedToPosition(int x, int y, String deviceName, int channel, int count, boolean isDropSync) {
		int dropPosition = INVALID_POSITION;
		// In playback, y is shifted by the display height minus this view's
		// bottom. For example, 1080 - 980 gives +100.
		if(mPlayVideoViewerManager.getmPlayMode() == Intents.LIVE_MODE){
			dropPosition = pointToPosition(x, y);
		}else{
			dropPosition = pointToPosition(x, y+getBarHight());
		}
		
		if(dropPosition != INVALID_POSITION){
			dropPosition += mCurrPageIndex;
			int currPosition = -1;
			// The synchronized play count is capped at 4: count 7 sets 4, count 3 sets 3, and a
			// single item leaves it unchanged.
			if(count > 1){
				if(count > 4) mPlayVideoViewerManager.setCountSyncPlay(4);
				else{
					mPlayVideoViewerManager.setCountSyncPlay(count);
				}
			}
			if(isDropSync){ // 同步播放
				mPlayVideoViewerManager.onViewStopDragSync(deviceName, channel, count, dropPosition, currPosition, true);
			}else{ // 非同步播放
				mPlayVideoViewerManager.onViewStopDrag(deviceName, channel, count, dropPosition, currPosition, true);
			}
			if(count == 1){
				videoViewClick(dropPosition);//方便下次拖入
			}else{
				mPlayVideoViewerManager.setSelectedVideoViewsBGColor();
			}
		}
	}
	
	/**
	 * 从分组中载入设备上来, 相当于Drag and Drop
	 * @param x
	 * @param y
	 * @param listChilds
	 */
	public void draggedToPosition(int x, int y, List<ChildInfo> listChilds){
		// The drop cell only decides whether anything loads. After every view is stopped, the
		// children load one each into positions 0, 1, 2 and on, in list order.
		int dropPosition = INVALID_POSITION;
		if(mPlayVideoViewerManager.getmPlayMode() == Intents.LIVE_MODE){
			dropPosition = pointToPosition(x, y);
		} else {
			dropPosition = pointToPosition(x, y + getBarHight());
		}
		
		if(dropPosition != INVALID_POSITION){
			dropPosition += mCurrPageIndex;
			int i = 0;
			mPlayVideoViewerManager.stopAllPlayVideoViews();
			mPlayVideoViewerManager.setCountSyncPlay(listChilds.size());//実時同時播放需清除
			for(ChildInfo children : listChilds){
				mPlayVideoViewerManager.onViewStopDrag(children.getDeviceName() , children.getChannel(), 1, i++, -1, true);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private int getBarHight(){
		WindowManager wManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wManager.getDefaultDisplay();
		int height = display.getHeight();
		return height - this.getBottom();
	}
	
	/**
	 * Maps a point to a position in the list.
	 * @param x X in local CO-ORDINATES
	 * @param y Y in local CO-ORDINATES
	 * @return The position of the item which contains the specified point, or
	 *         {@link #INVALID_POSITION} if the point does not intersect an item.
	 */
	private int pointToPosition(int x, int y) {
		// Walks from the last child, so a later-added child wins where cells overlap, and
		// invisible children are skipped. The result is a child index, not an absolute one.
		Rect frame = new Rect();
		final int count = this.getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			final View child = this.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					return i;
				}
			}
		}

		return INVALID_POSITION;
	}
	
	/**
	 * Starts the button unselected. Any exception from the window manager is caught and dropped,
	 * so a failed add leaves isShowDeleteBar unchanged.
	 */
	private void showDeleteBar(){
		try {
			mDeleteBtnViewBar.getmLiveDelBtn().setSelected(false);
			if (mDeleteBtnViewBar.getParent() == null) {
				mWindowManager.addView(mDeleteBtnViewBar, mDeleteBarParams);
			}
			isShowDeleteBar = true;
			mWindowManager.updateViewLayout(mDeleteBtnViewBar, mDeleteBarParams);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 执行删除的动作
	 */
	private void processDeleteAction() {
		// Arms a close once the floating window's top is above -10: offset 60, local y 10 and half
		// height 90 give 60 + 10 - 90 = -20, which selects the button.
		if (isShowDeleteBar) {
			if (mWindowParams.y < -10) {
				mDeleteBtnViewBar.getmLiveDelBtn().setSelected(true);
				isCloseVideoView = true;
			} else {
				mDeleteBtnViewBar.getmLiveDelBtn().setSelected(false);
				isCloseVideoView = false;
			}
			
			mWindowManager.updateViewLayout(mDeleteBtnViewBar, mDeleteBarParams);
		}
	}
	
	public void setShowType(int showType){
		this.showType = showType;
	}
	
	public void setViewPageScrolling(boolean isViewPageScrolling) {
		this.isViewPageScrolling = isViewPageScrolling;
	}

	public int getCurrPageIndex() {
		return mCurrPageIndex;
	}
	
	public int getCurrPage(){
		return mCurrPage;
	}
	
	/**
	 * Steps along 1, 4, 6, 8, 9, 16, 36 cells. A swipe down at 1 or up at 36 sends nothing;
	 * swiping up at 9 asks for 16.
	 */
	private void selectedMode(boolean isUp) {
		if ((isUp || mShowViews != 1) && (!isUp || mShowViews != 36) && mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = Intents.ACTION_SELECT_PAGE_MODE;
			if (mShowViews == 1 && isUp) {
				msg.arg1 = 4;
			}
			if (mShowViews == 4) {
				if(isUp){
					msg.arg1 = 6;
				}else{
					msg.arg1 = 1;
				}
			} else if (mShowViews == 6) {
				if(isUp){
					msg.arg1 = 8;
				}else{
					msg.arg1 = 4;
				}
			} else if (mShowViews == 8) {
				if(isUp){
					msg.arg1 = 9;
				}else{
					msg.arg1 = 6;
				}
			} else if (mShowViews == 9) {
				if(isUp){
					msg.arg1 = 16;
				}else{
					msg.arg1 = 8;
				}
			} else if (mShowViews == 16) {
				if(isUp){
					msg.arg1 = 36;
				}else{
					msg.arg1 = 9;
				}
			} else if (mShowViews == 36) {
				if(!isUp){
					msg.arg1 = 16;
				}
			}
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Gets events from mGesture; the long press sets the isOnTouch flag that MOVE and UP check.
	 */
	class ViewOnTouchListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * isScaledToFull is set by callers. When true, a double tap restores the manager's
		 * previous cell count; otherwise it switches to a single cell.
		 */
		public boolean onDoubleTap(MotionEvent ev) {// 手指双击屏幕会调用此方法
			if (isScaledToFull) {
				mPlayVideoViewerManager.selectedModeAndRefreshViews(mPlayVideoViewerManager.getOldShowViews(), true, false, true);
			} else {
				mPlayVideoViewerManager.selectedModeAndRefreshViews(1, false, true, true);;
			}
			return super.onDoubleTap(ev);
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			// Enables dragging on the following moves and suppresses the swipe check on release.
			isOnTouch = true;

			if (mPlayVideoViewerManager.isUseCurrVideoView() && isOnTouch && !mPlayVideoViewerManager.isSync()) {
				showDeleteBar();
			}
			super.onLongPress(e);
		}
		
	}
}
