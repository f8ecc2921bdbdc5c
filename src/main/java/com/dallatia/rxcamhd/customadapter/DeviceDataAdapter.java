/*
 * Lists the stored devices, each with an address and channel summary and an icon for its login
 * state. Each row's delete button opens a PromptDialog carrying the row position, the handler and
 * the delete action. ProcessHandler drops the device from the list at once and starts a thread
 * that re-links stored pictures and videos to a numbered deleted-device name, deletes the database
 * record, logs out, clears saved live-view entries, removes the device from DevicesManager, and
 * then compares push bindings against the remaining devices' MAC list. The list comes from
 * DevicesManager at construction and again on refreshList, while addDeviceInfo appends without
 * notifying the view.
 */
package com.dallatia.rxcamhd.customadapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.pushmanager.SmartPushManager;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcamhd.customwigdet.PromptDialog;
import com.quavavel.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceDataAdapter extends BaseAdapter {

    private static final String TAG = DeviceDataAdapter.class.getSimpleName();
    private Context mContext;
    private List<EyeHomeDevice> mDevicesInfoList;
    private DevicesManager mDevicesManager;
    private DBhelper mDBhelper;
    /**
     * Holds the holder of the row bound most recently; each getView call overwrites it.
     */
    private ViewHolder mViewHolder;
    private Handler mHandler;
    private SmartPushManager smartPushManager;

    public class ViewHolder {
        public ImageView mItemImg;
        public TextView mTVItemName;
        public TextView mTVItemInfo;
        public ImageButton mIBItemDel;
    }

    public DeviceDataAdapter(Context c) {
        mContext = c;
        // These fields are still null in a new instance, so each shared manager is always fetched.
        if (mDevicesManager == null) {
            mDevicesManager = DevicesManager.getInstance(mContext);
        }
        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(mContext);
        }
        if (smartPushManager == null) {
            smartPushManager = SmartPushManager.getInstance(mContext);
        }
        // Must follow the DevicesManager assignment above, since loading reads every device from
        // it.
        mDevicesInfoList = loadDevicesInfo();
        // A Handler made with no arguments binds to the constructing thread's Looper, so messages
        // are handled on that thread.
        mHandler = new ProcessHandler(this);
    }

    /**
     * Holds the adapter weakly, so a queued message does not keep the adapter reachable.
     */
    static class ProcessHandler extends Handler {
        WeakReference<DeviceDataAdapter> mWeakReference;

        public ProcessHandler(DeviceDataAdapter deviceDataAdapter) {
            mWeakReference = new WeakReference<DeviceDataAdapter>(
                    deviceDataAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            final DeviceDataAdapter mDeviceDataAdapter = mWeakReference.get();
            switch (msg.what) {
                case Intents.ACTION_DELETE_DEVICE:
                    // msg.arg1 is read as the row position and looked up in the current list.
                    final EyeHomeDevice deviceInfo = (EyeHomeDevice) mDeviceDataAdapter
                            .getItem(msg.arg1);
                    if (deviceInfo.getPushId() != null
                            && !deviceInfo.getPushId().equals("")
                            && !deviceInfo.getPushId().equals("null")) {
                        if (deviceInfo.isUsedPush()) {
                        }
                    }
                    // Database and logout work runs off the UI thread. The row is removed from the
                    // list right away without waiting for that work. The push bindings are
                    // compared with the devices kept once the deletion is done.
                    new Thread() {
                        @Override
                        public void run() {
                            mDeviceDataAdapter.delAndLogout(deviceInfo);
                            mDeviceDataAdapter.smartPushManager.AlarmConstrast(AppUtil
                                    .getAllDevMacList(mDeviceDataAdapter.mContext));
                            super.run();
                        }
                    }.start();

                    // Removed by object rather than index, so the right device goes even if
                    // positions changed since the dialog opened.
                    mDeviceDataAdapter.mDevicesInfoList.remove(deviceInfo);
                    mDeviceDataAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the deletion thread in a fixed order: database re-linking, logout, live-view
     * cleanup, then removal from DevicesManager.
     */
    final void delAndLogout(EyeHomeDevice deviceInfo) {
        if (mDBhelper != null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                    "del_dvr_name_count", Context.MODE_PRIVATE);
            // The counter is stored before use and starts at 0, so the first deletion uses 1 and
            // later ones keep rising across launches.
            int count = sharedPreferences.getInt("count", 0);
            SharedPreferences.Editor editor_pre = sharedPreferences.edit();
            editor_pre.putInt("count", count + 1);
            editor_pre.commit();
            // zero-pad the counter to 8 digits
            String countStr = String.valueOf(count + 1);
            int len = countStr.length();
            // For example, a count of 42 becomes "00000042"; numbers with 8 or more digits are
            // left as they are.
            for (int i = len; i < 8; i++) {
                countStr = "0" + countStr;
            }
            String devName = new StringBuilder(
                    mContext.getString(R.string.device_del_name)).append(
                    countStr).toString();
            // 把所有存储本地的信息和del_dvr_name关联起来
            mDBhelper.updataPictureName(devName, deviceInfo.getDeviceName());
            // Both the picture and the video records are moved to the new name before the device
            // record is deleted.
            mDBhelper.updataVideoName(devName, deviceInfo.getDeviceName());
            mDBhelper.delDevice(deviceInfo.getDeviceName());
        }
        // Logout runs whether or not mDBhelper exists, so a device is always logged out and
        // removed from DevicesManager.
        mDevicesManager.deviceLogout(deviceInfo);
        deleteLiveStatus(deviceInfo.getDeviceName());
        mDevicesManager.deleteDevices(deviceInfo);
    }

    private void deleteLiveStatus(String name) {
        SharedPreferences saveLiveContent = mContext.getSharedPreferences(
                "live", Context.MODE_PRIVATE);
        // An empty or whitespace-only value means nothing is stored, and then nothing is written
        // back.
        String data = saveLiveContent.getString("datalist", "").trim();
        if (!data.equalsIgnoreCase("")) {
            // With name "cam1", the data "1:cam1:1:0;2:cam10:0:3" keeps only "2:cam10:0:3;",
            // because the colons on both sides stop "cam10" from matching.
            String[] dataArray = data.split(";");
            int size = dataArray.length;
            StringBuffer newData = new StringBuffer();
            for (int i = 0; i < size; i++) {
                // Entries are separated by ';', each "channel:deviceName:played:position". An
                // entry whose device name is the name is dropped, and each kept entry gets a
                // trailing ';'. If every entry is dropped, an empty string is stored.
                if (!dataArray[i].contains(":" + name + ":")) {
                    newData.append(dataArray[i]);
                    newData.append(";");
                }
            }
            SharedPreferences.Editor editor = saveLiveContent.edit();
            editor.putString("datalist", newData.toString());
            editor.commit();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the holder kept as their tag, and every field is set again below.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.device_item_info, null);
            mViewHolder.mItemImg = (ImageView) convertView
                    .findViewById(R.id.item_img);
            mViewHolder.mTVItemName = (TextView) convertView
                    .findViewById(R.id.item_device_name);
            mViewHolder.mTVItemInfo = (TextView) convertView
                    .findViewById(R.id.item_info);
            mViewHolder.mIBItemDel = (ImageButton) convertView
                    .findViewById(R.id.item_del);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        EyeHomeDevice deviceInfo = (EyeHomeDevice) getItem(position);
        mViewHolder.mTVItemName.setText(deviceInfo.getDeviceName());
        String strItemInfoStr;
        // Without DDNS the text reads "<login_ip>:<ip>:<port>,<login_chnum>:<channels>"; with DDNS
        // it reads "<login_ddns_id>:<ddnsid>,<login_chnum>:<channels>" and leaves out the port.
        if (!deviceInfo.isUseDDNSid()) {
            strItemInfoStr = new StringBuilder(
                    mContext.getString(R.string.login_ip)).append(":")
                    .toString();
            strItemInfoStr = new StringBuilder(strItemInfoStr)
                    .append(deviceInfo.getDeviceIP()).append(":")
                    .append(deviceInfo.getDevicePort()).append(",").toString();
            strItemInfoStr = new StringBuilder(strItemInfoStr).append(
                    mContext.getString(R.string.login_chnum)).append(":")
                    .toString();
            strItemInfoStr = new StringBuilder(strItemInfoStr).append(
                    deviceInfo.getChannelNum()).toString();
        } else {
            strItemInfoStr = new StringBuilder(
                    mContext.getString(R.string.login_ddns_id)).append(":")
                    .toString();
            strItemInfoStr = new StringBuilder(strItemInfoStr).append(
                    deviceInfo.getDdnsid()).append(",").toString();
            strItemInfoStr = new StringBuilder(strItemInfoStr).append(
                    mContext.getString(R.string.login_chnum)).append(":")
                    .toString();
            strItemInfoStr = new StringBuilder(strItemInfoStr).append(
                    deviceInfo.getChannelNum()).toString();
        }
        // The icon reflects the login flag at bind time, with no live update.
        if (deviceInfo.isLogined()) {
            mViewHolder.mItemImg.setImageResource(R.drawable.list_device);
        } else {
            mViewHolder.mItemImg.setImageResource(R.drawable.list_device_off);
        }
        mViewHolder.mTVItemInfo.setText(strItemInfoStr);

        // A new listener is set on every bind, so a recycled row's button carries its current
        // position and not an old one.
        final int pos = position;
        mViewHolder.mIBItemDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ProcessHandler expects the delete action as msg.what and the row position as
                // msg.arg1.
                new PromptDialog(mContext, pos, mHandler,
                        R.string.delete, R.string.del_device_info,
                        Intents.ACTION_DELETE_DEVICE).show();
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return mDevicesInfoList == null ? 0 : mDevicesInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null, which getCount reports as zero rows.
        return mDevicesInfoList == null ? null : mDevicesInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of -1.
        return -1;
    }

    /**
     * Does not call notifyDataSetChanged, so the list view shows the added device only after a
     * later notification.
     */
    public void addDeviceInfo(EyeHomeDevice deviceInfo) {
        if (mDevicesInfoList == null) {
            mDevicesInfoList = new ArrayList<EyeHomeDevice>();
        }
        mDevicesInfoList.add(deviceInfo);
    }

    /**
     * Returns null rather than an empty list when DevicesManager returns null, so mDevicesInfoList
     * may be null.
     */
    private List<EyeHomeDevice> loadDevicesInfo() {
        List<EyeHomeDevice> devicesInfoList = new ArrayList<EyeHomeDevice>();
        EyeHomeDevice[] eyeHomeDevices = mDevicesManager.getAllDevices();
        if (eyeHomeDevices == null) {
            devicesInfoList = null;
        } else {
            for (int i = 0; i < eyeHomeDevices.length; i++) {
                devicesInfoList.add(eyeHomeDevices[i]);
            }
        }
        return devicesInfoList;
    }

    public void refreshList() {
        // Rebuilds the list from DevicesManager, replacing any devices added through
        // addDeviceInfo.
        mDevicesInfoList = loadDevicesInfo();
        notifyDataSetChanged();
    }

}
