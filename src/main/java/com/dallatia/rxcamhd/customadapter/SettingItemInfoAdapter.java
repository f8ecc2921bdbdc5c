/*
 * Supplies the rows of a settings menu list. The constructor reads the setting string array once,
 * keeps only the four entries it recognises, and pairs each with an icon. getView inflates or
 * recycles a row and fills in its icon and name. Once a selected string resource id is set,
 * getView also paints the matching row highlighted and the other rows transparent.
 */
package com.dallatia.rxcamhd.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavavel.R;

import java.util.ArrayList;
import java.util.List;

public class SettingItemInfoAdapter extends BaseAdapter
{
	private static final String TAG = SettingItemInfoAdapter.class.getSimpleName();
	
	/**
	 * Context object
	 */
	private Context mContext;
	
	/**List of setting items built from resources*/
	List<SettingItem> itemList;
	
	/**String resource id of the selected item's name*/
	private int mSelectedTag = -1;

	/** Inflater for the item layout. */
	private LayoutInflater mInflater = null;
	
	private ViewHolder mViewHolder;

	/**
	 * The list is built once, here, from the resources of the Context passed in, and is not
	 * rebuilt later.
	 */
	public SettingItemInfoAdapter(Context mContext)
	{
		super();
		this.mContext = mContext;
		this.itemList = this.getSettingItemList();
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// A new row stores its holder as the view tag, so a recycled row only reads the tag
			// and does not search the layout again.
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.setting_item_info, null);
			mViewHolder.mItemImg = (ImageView) convertView.findViewById(R.id.setting_item_img);
			mViewHolder.mTVItemName = (TextView) convertView.findViewById(R.id.setting_item_name);
			convertView.setTag(mViewHolder);
		}
		else
		{
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		SettingItem item = (SettingItem) getItem(position);
		// The row's view id becomes the icon's resource id, so each of the four kinds of row
		// carries a distinct id.
		convertView.setId(item.itemImag);
		mViewHolder.mItemImg.setImageResource(item.itemImag);
		mViewHolder.mTVItemName.setText(item.itemName);
		
		// highlight the selected item's background
		if(mSelectedTag > 0){			
			// The selection is matched by text, ignoring case. Example: with the favourites string
			// id set, only the row built from that entry gets the selected background.
			if(item.itemName.equalsIgnoreCase(mContext.getString(mSelectedTag))){
				convertView.setBackgroundResource(R.drawable.item_selected_bg);			
			}else{
				convertView.setBackgroundResource(R.color.transparent);
			}
		}
		
		return convertView;
	}

	@Override
	public int getCount()
	{
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return itemList == null ? null : itemList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return -1;
	}

	public class SettingItem
	{
		public String itemName;// item name
		public int itemImag;// image of item

		public SettingItem(String itemName, int itemImag){
			this.itemName = itemName;
			this.itemImag = itemImag;
		}
	}

	public class ViewHolder
	{
		public ImageView mItemImg;
		public TextView mTVItemName;
	}
	
	/**
	 * Get setting item data list
	 * @return item data list
	 */
	private List<SettingItem> getSettingItemList(){
		
		List<SettingItem> itemList = new ArrayList<SettingItem>();
		
		// Each entry is checked against four menu strings in turn, and an entry that matches none
		// is dropped. The list keeps the array's order and can hold fewer rows than the array.
		String[] items = this.mContext.getResources().getStringArray(R.array.str_arr_setting);

		SettingItem item = null;
		for (int i = 0; i < items.length; i++)
		{
			item = null;
			
			if (this.mContext.getString(R.string.menu_device_title).equals(items[i]))
			{
				item = new SettingItem(items[i], R.drawable.setting_devicemanage);
			}
			else if (this.mContext.getString(R.string.setting_favorites).equals(items[i]))
			{
				item = new SettingItem(items[i], R.drawable.setting_myfavorites);
			}
			else if (this.mContext.getString(R.string.menu_alarm_title).equals(items[i]))
			{
				item = new SettingItem(items[i], R.drawable.menu_alarm);
			}
			else if (this.mContext.getString(R.string.menu_about_title).equals(items[i]))
			{
				item = new SettingItem(items[i], R.drawable.setting_help);
			}			
			
			if(item != null){
				itemList.add(item);	
			}
						
		}
		
		return itemList;
	}

	public int getmSelectedTag() {
		return mSelectedTag;
	}

	/**
	 * The new value appears only when rows are next drawn, because this setter does not notify the
	 * list.
	 */
	public void setmSelectedTag(int mSelectedTag) {
		this.mSelectedTag = mSelectedTag;
	}
	
}
