/*
 * Expandable device list that lets a user long-press a device group or a channel row and drag a
 * floating copy of it onto the current multi-view layout. On touch-down it records the row,
 * selects it in the PlayVideoViewerManager, and adds an invisible bitmap of the row to the
 * WindowManager. Moves after a long click show and move that image and report the hover position.
 * Release reports the drop with device name, start channel and channel count, and every up or
 * cancel removes the image. setLiveVideoViewerManager must be called before touches arrive,
 * because a touch-down on a row uses the manager.
 */
package com.dallatia.rxcamhd.customwigdet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcamhd.customadapter.ExpandableListAdapter;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;
import com.quavavel.R;

public class DragExpandableListView extends ExpandableListView{
	
	private static final String TAG = DragExpandableListView.class.getSimpleName();
	
	/**
	 * Set by the long-click listener and cleared on up or cancel; dragging and dropping happen
	 * only while it is true.
	 */
	private boolean isOnLongClick=false;
	
	/**
	 * The list's offset on screen (raw minus local touch coordinates), added to list coordinates
	 * to place the floating image in window coordinates.
	 */
	private int mDragOffsetX;
	private int mDragOffsetY;
	
	
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowParams;

	
	private int mItemHalfWidth;//half width of the dragged item view
	private int mItemhalfHeight;//half height of the dragged item view
	/**
	 * Flat list position under the finger at touch-down, or INVALID_POSITION.
	 */
	private int mDragPosition;
	private int mDragListGroupPosition;
	/**
	 * Holds -1 when the touched row is a group header rather than a channel.
	 */
	private int mDragListChildPosition;
	private ImageView mDdragImageView;
	
	/**
	 * Added to the drop y only for single-channel drops while the list is not synced.
	 */
	private int timeBarHeight;
	
	/**
	 * Adapter bound to the device list
	 */
	private ExpandableListAdapter mExpandableListAdapter;
	private PlayVideoViewerManager mPlayVideoViewerManager;
	/**the view get Right from screen*/
	private int mViewGetRight;

	
	private String mSelDeviceName;
	/**
	 * Context object
	 */
	private Context mContext;
	
	/** Device manager backed by the DB*/
	private DevicesManager mDevicesManager;
	
	public interface DragPositionListener{
		
		void draggedToPosition(int x,int y,String deviceName,int start_chanel,int channel_count,boolean isSync);
		
		void draggingToPosition(int x,int y,boolean isAll,int childCount);
		
	}
	public DragExpandableListView(Context context,AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.alpha = 1.0f;
		mWindowParams.format = PixelFormat.TRANSLUCENT; 
		mWindowParams.windowAnimations = 0;
		mWindowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		setOnItemLongClickListener(onItemLongClickListener);
		setOnChildClickListener(onChildClickListener);
		
		if(mDevicesManager == null){
			mDevicesManager = DevicesManager.getInstance(mContext);
		}
	}
	
	public void setLiveVideoViewerManager(PlayVideoViewerManager liveVideoViewerManager){
		this.mPlayVideoViewerManager = liveVideoViewerManager;
	}
	
	/**
	 * Set list sync
	 * @param isSync true - sync
	 */
	public void setSync(boolean isSync)
	{
		getDragExpandableAdapter().setSync(isSync);
	}
	
	/**
	 * Only marks that a drag may start; returning false lets normal long-click handling still run.
	 */
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			isOnLongClick = true;
			
			return false;
		}
	};
	
	OnChildClickListener onChildClickListener = new OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
		
			// In playback mode a tapped channel goes to the adapter's sync list, and a toast
			// appears if the adapter then reports its playback channels full. The click is never
			// consumed.
			if(mPlayVideoViewerManager.getmPlayMode()==Intents.PLAYBACK_MODE&&groupPosition!=-1&&childPosition!=-1)
			{
				mExpandableListAdapter.progressSyncListChild(groupPosition, childPosition);
				if (mExpandableListAdapter.getPlayChannelStatus())
				{
					Toast.makeText(mContext, R.string.full_playback_channel, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		
			return false;
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	
		boolean flag = false;
		int x = (int)ev.getX();
		int y = (int)ev.getY();
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			 // A false result (empty area, or a device not logged in) returns before the list sees
			 // the down, so the rest of that gesture is not delivered here.
			 flag = onClickDown(ev.getX(),ev.getY(),ev.getRawX(),ev.getRawY());
			if(!flag)
				return flag;
			
			break;

		case MotionEvent.ACTION_UP:
			
			// onDrop reads only positions stored at touch-down, not the image, so removing the
			// image first loses nothing.
			if(isOnLongClick&&mDdragImageView!=null&&mDragPosition!=INVALID_POSITION)
			{
				stopDrag();
				onDrop(x, y);
			}
			// fall through: a tap, or a gesture taken away, removes the image added on down too
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			isOnLongClick=false;
			break;
		case MotionEvent.ACTION_MOVE:
			if(isOnLongClick&&mDdragImageView!=null&&mDragPosition!=INVALID_POSITION)
			{
				onDrag(x, y);
			}
			
			// flag is still false here, so during a long press the list's own move handling, which
			// would scroll it, is skipped.
			if(isOnLongClick)
			{
				return flag;
			}
			
			break;
		
		default:
			break;
		}
		
		flag = super.onTouchEvent(ev);
		return flag;
	}
	
	private void captureDragView(Bitmap bm,int x,int y)
	{
		stopDrag();
		// Centres the image on the finger. Example: list at screen x 100, touch at x 40, row width
		// 200 gives window x 100 + 40 - 100 = 40.
		mWindowParams.x = mDragOffsetX + x - mItemHalfWidth;
		mWindowParams.y = mDragOffsetY + y - mItemhalfHeight;
		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		mDdragImageView = iv;
		// Stays hidden until the first drag move, so a plain tap never shows the copy.
		mDdragImageView.setVisibility(View.INVISIBLE);
		mWindowManager.addView(iv, mWindowParams);
		// The list's right edge in its parent, subtracted from x in every hover and drop report.
		mViewGetRight = getRight();
	}
	
	
	private void onDrag(int x,int y)
	{
		ExpandableListAdapter adapter = getDragExpandableAdapter();
		int childCount = 1;
		boolean isAll = false;
		// A group header drags all its children, so the hover report gives the group's child
		// count; a channel row counts as one.
		if (mDragListChildPosition==-1)
		{
			isAll = true;
			childCount= adapter.getChildrenCount(mDragListGroupPosition);	
		}
		// Example: with the right edge at 300, a finger at list x 350 is reported as 50.
		mPlayVideoViewerManager.getCurrMultiViewLayout().draggingToPosition(
				x - mViewGetRight, y, isAll, childCount);


		if (mDdragImageView != null)
		{
			mDdragImageView.setVisibility(View.VISIBLE);
			mWindowParams.x = mDragOffsetX + x - mItemHalfWidth;
			mWindowParams.y = mDragOffsetY + y - mItemhalfHeight;
			mWindowManager.updateViewLayout(mDdragImageView, mWindowParams);
		}
			
	}
	
	
	private ExpandableListAdapter getDragExpandableAdapter()
	{
		// Cached on first use, so an adapter set later is not picked up here.
		if (mExpandableListAdapter == null) {
			mExpandableListAdapter = (ExpandableListAdapter) getExpandableListAdapter();
			}
		return mExpandableListAdapter;
	}
	
	private boolean onClickDown(float x,float y,float rawX,float rawY)
	{
		
		mDragPosition = pointToPosition((int)x, (int)y);
	
		if(mDragPosition==INVALID_POSITION)
		{
			return false;
		}
		
		// Unpacks the flat position into group and child indices; a group header yields child -1.
		long packedPosition = getExpandableListPosition(mDragPosition);
		mDragListGroupPosition = getPackedPositionGroup(packedPosition);
		mDragListChildPosition = getPackedPositionChild(packedPosition);
		
		GroupInfo listGroup = (GroupInfo) getDragExpandableAdapter().getGroup(mDragListGroupPosition);
		// For a normal device group, the channel passed on is the child index itself.
		int channel = mDragListChildPosition;
		if (mDragListChildPosition!=-1)
		{
			ChildInfo listChild = (ChildInfo) getExpandableListAdapter().getChild(mDragListGroupPosition, mDragListChildPosition);
			mSelDeviceName = listChild.getDeviceName();
			
			if (listGroup.isFavorite())
			{
				//Use favorite channel in same device seen as consecutive channels 
				channel = listChild.getChannel() - 1;
			
			}
		}
		else {
			mSelDeviceName = listGroup.getDeviceName();
		}
		
		EyeHomeDevice deviceInfo = mDevicesManager.getEyeHomeDeviceByDevName(mSelDeviceName);
		//ignore devices that are not logged in
		if (!listGroup.isFavorite() && deviceInfo != null&&!deviceInfo.isLogined()) {
			return false;
		}
		
		mPlayVideoViewerManager.selectDeviceItemBGColor(mSelDeviceName, channel);
		if(!listGroup.isFavorite()&&deviceInfo!=null &&  deviceInfo.isLogined())
		{
			// The day search runs only for logged-in devices, not for favourites.
			mPlayVideoViewerManager.searchDaysInMonth(mSelDeviceName);
		}
		// getChildAt counts only visible rows, hence the first visible position is subtracted.
		View itemView = getChildAt(mDragPosition-getFirstVisiblePosition());
		
		if(itemView != null)
        {
			mDragOffsetX = (int)(rawX - x);
			mDragOffsetY = (int)(rawY - y);
            
			mItemHalfWidth = itemView.getWidth()/2;
			mItemhalfHeight = itemView.getHeight()/2;
            
            // The drawing cache is rebuilt and then copied, so the floating image is a snapshot of
            // the row as drawn now.
            itemView.destroyDrawingCache();
            itemView.setDrawingCacheEnabled(true);
            Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());
            captureDragView(bm, (int)x, (int)y);
        }
		// Returns true even when no row view was found; then no image exists, and move and up skip
		// the drag steps.
		return true;
	}
	
	private void onDrop(int x,int y)
	{
		
		ExpandableListAdapter adapter = getDragExpandableAdapter();
		GroupInfo listGroup = (GroupInfo) adapter.getGroup(mDragListGroupPosition);
		int channel = mDragListChildPosition;
		// On a group drop, a favourites group passes its child list, while a device group passes
		// channels 0 to count - 1 as one block. Both reset the current view page first.
		if(channel == -1){
			if (listGroup.isFavorite())
			{
				//add all favorite channel when drop group 
				mPlayVideoViewerManager.resetCurrViewPage();
				mPlayVideoViewerManager.getCurrMultiViewLayout().draggedToPosition(
						x - mViewGetRight, y, listGroup.getListChilds());
		}
		else {
				int count = adapter.getChildrenCount(mDragListGroupPosition);
				mPlayVideoViewerManager.resetCurrViewPage();
				mPlayVideoViewerManager.getCurrMultiViewLayout().draggedToPosition(
						x - mViewGetRight, y, mSelDeviceName, 0, count, false);
			}
		}else{
			if(listGroup.isFavorite()){
				ChildInfo listChild = (ChildInfo) adapter.getChild(mDragListGroupPosition, mDragListChildPosition);
				// For a favorite child, the drop takes device and channel from the child, its
				// channel minus one as on touch-down.
				channel=listChild.getChannel() - 1;
				mSelDeviceName=listChild.getDeviceName();
			}
			
			// A synced drop keeps y and flags sync; otherwise y is shifted down by the time bar
			// height.
			if(mExpandableListAdapter.isSync()){
				mPlayVideoViewerManager.getCurrMultiViewLayout().draggedToPosition(
						x - mViewGetRight, y, mSelDeviceName, channel, 1, true);
			}else{
				mPlayVideoViewerManager.getCurrMultiViewLayout().draggedToPosition(
						x - mViewGetRight, y+timeBarHeight, mSelDeviceName, channel, 1, false);
			}
				
		}
	}
	
	
	/**
	 * something need do after stop drag 
	 */
	private void stopDrag()
	{
	
		// The null check lets this run on every up, cancel and new capture without removing the
		// view twice.
		if (mDdragImageView != null) 
		{
            mWindowManager.removeView(mDdragImageView);
            mDdragImageView = null;
        }
	}
	public void setTimeBarHeight(int timeHeight){
		this.timeBarHeight = timeHeight;
	}
	
}
