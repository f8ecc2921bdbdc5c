/*
 * Provides the form view for adding a new device or editing an existing one. It shows the device
 * name, login mode, IP or P2P id, port, user and password, and checks them. It writes them to the
 * local database through DBhelper and then logs the device in through DevicesManager.
 * initDeviceInfo fills the fields, either from a given device or from defaults. It also keeps
 * snapshot copies in mOldEyeHomeDevice and mSelEyeHomeDevice so later saves can tell what changed.
 * A save runs in this order: saveDeviceDBInfo logs the old connection out on a worker thread and
 * posts SAVE_DEVICE_ACTION to ProcessHandler. doSaveDevice then validates, copies the fields,
 * writes the database and calls loginDevice. Login results come back as Handler messages, which
 * ProcessHandler turns into status text, wait-dialog dismissal and, on success,
 * progressLoginSuccessful.
 */
package com.dallatia.rxcamhd.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.CaptureActivity;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.pushmanager.SmartPushManager;
import com.dallatia.rxcam.util.AppUtil;
import com.quavavel.R;

import java.lang.ref.WeakReference;

/**
 * Usable only through the one-argument constructor, which inflates add_device_item and wires
 * everything up. Callers must call initDeviceInfo before showing a device, and setAddDevHandler to
 * enable the post-login broadcast.
 */
public class SettingDeviceLinearLayout extends LinearLayout {

    private static final String TAG = SettingDeviceLinearLayout.class.getSimpleName();

    private EditText mDeviceNameText;

    /**
     * Position 0 of loginModeArray selects regular IP login, and position 1 selects P2P login; the
     * listener in initView maps them onto setUseDDNSid.
     */
    private Spinner mLoginModeSpinner = null;
    private ArrayAdapter<String> mLoginModeSpinnerAdapter = null;

    private ImageButton mDdnsidOpenCameraBut;
    private ImageButton mIPOpenCameraBut;

    private TableRow mLoginModeTableRow;
    private TableRow mLoginAddressTableRow;
    private TableRow mDevicePortTableRow;

    private EditText mDeviceDDNSidText;
    private EditText mDeviceIPText;
    private EditText mDevicePortText; // 设备端口
    private EditText mUsrNameText; // 用户名
    private EditText mUsrPasswordText; // 用户密码
    private EditText mChnumText;// 通道数目
    private TextView mConnStatusText; // 设备连接状态

    private Context mContext;
    /**
     * For an existing device this is the very object passed to initDeviceInfo, not a copy, so
     * spinner and id-type changes write straight into it.
     */
    private EyeHomeDevice mCurrEyeHomeDevice; // 当前显示的设备信息

    /**
     * Copy of the device as loaded, refreshed by saveDevice after each successful save.
     */
    private EyeHomeDevice mSelEyeHomeDevice;// 单击的设备信息
    /**
     * Shared DevicesManager singleton; it performs logins and logouts and posts connection results
     * to localHandler.
     */
    DevicesManager mDevicesManager;
    /**
     * Stays true once doSaveDevice has inserted a new device, so a second save updates that row
     * instead of inserting a duplicate.
     */
    private boolean isFromDevice = false; // 是否从设备参数界面进入
    /**
     * Read from the "devices_count" preferences under "count" when a new device is set up; it
     * picks the default name suffix and is bumped only when that default name is saved unchanged.
     */
    private int devices_count = 0; // 当前已添加的设备数量

    private DBhelper mDBhelper; // 本地数据库

    private SCDevice mScDevice;// 设备操作 连接断开

    ProgressDialog waitDialog;
    private SmartPushManager smartPushManager;

    /**
     * Snapshot of the device as last loaded or saved. doSaveDevice compares against it for
     * renames, favorites and re-login, and checkDataCorrect uses it to skip the duplicate-name
     * lookup.
     */
    private EyeHomeDevice mOldEyeHomeDevice;

    /**
     * Stops loginDevice from starting a second P2P type-0 login thread while one is still running.
     */
    private boolean onProcessing = false;// 正在处理中
    /**
     * Set by setAddDevHandler and cleared by setAddDevHandlerNull; progressLoginSuccessful
     * broadcasts only while it is true.
     */
    private boolean isOnLine = false;// 是否在线
    /**
     * Set only in doSaveDevice and reset in initDeviceInfo, so loading a device alone never
     * triggers the play broadcast.
     */
    private boolean isSendLoginMSG = false;// 是否发送登录广播,只有界面连接设备成功才发

    /**
     * ProcessHandler created in the constructor; worker threads and DevicesManager post results
     * here so that view updates run on this handler's thread.
     */
    Handler localHandler;

    /**
     * Static and holding only a weak reference, so queued messages do not keep the view alive;
     * messages arriving after the view is collected are dropped.
     */
    static class ProcessHandler extends Handler {

        WeakReference<SettingDeviceLinearLayout> mWeakReference;

        public ProcessHandler(SettingDeviceLinearLayout settingDeviceLinearLayout) {
            super();
            mWeakReference = new WeakReference<SettingDeviceLinearLayout>(
                    settingDeviceLinearLayout);
        }

        public void handleMessage(android.os.Message msg) {

            SettingDeviceLinearLayout mSettingDeviceLinearLayout = mWeakReference.get();

            if (null == mSettingDeviceLinearLayout) {
                return;
            }

            // Optional "close" flag from the sender; only ADD_DEV_CON_FAIL and
            // ADD_DEV_NO_PRODUCT_NAME read it, and they dismiss the wait dialog only when it is
            // true.
            boolean isDismiss = msg.getData().getBoolean("close", false);
            EyeHomeDevice eyeHomeDevice = null;
            switch (msg.what) {
                // arg2 carries the dvr id. The matching device is logged out, marked not logged
                // in, and given connect status -1.
                case Intents.ADD_DEV_LOGIN_NORIGHT:
                    eyeHomeDevice = mSettingDeviceLinearLayout.mDevicesManager
                            .getEyeHomeDeviceByDvrID(msg.arg2);
                    if (eyeHomeDevice != null) {
                        mSettingDeviceLinearLayout.mDevicesManager
                                .deviceLogout(eyeHomeDevice.getDvrId(),
                                        eyeHomeDevice.isUseDDNSid(), eyeHomeDevice.getP2pType(),
                                        eyeHomeDevice.getDdnsid(), false);
                    }
                    if (eyeHomeDevice != null) {
                        eyeHomeDevice.setLogined(false);
                        eyeHomeDevice.setConnectStatus(-1);
                    }
                    // Messages about other devices still update those device objects, but the
                    // status text changes only for the device shown in this form.
                    if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                        mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.no_passwd_right);
                    }
                    break;
                case Intents.ACTION_USER_NO_RIGHT:
                    mSettingDeviceLinearLayout.showToast(R.string.authority_limited);
                    break;
                // arg1 holds a PlayInfo result code. Password error, unknown user name and too
                // many users also log the device out; login fail, connect start and connect fail
                // only change the text.
                case Intents.ADD_DEV_CON_FAIL:
                    if (isDismiss && mSettingDeviceLinearLayout.waitDialog != null && mSettingDeviceLinearLayout.waitDialog.isShowing()) {
                        mSettingDeviceLinearLayout.waitDialog.dismiss();
                    }
                    eyeHomeDevice = mSettingDeviceLinearLayout.mDevicesManager
                            .getEyeHomeDeviceByDvrID(msg.arg2);
                    if (PlayInfo.NetMsgLoginPasswordError.getValue() == msg.arg1) {
                        if (eyeHomeDevice != null) {
                            mSettingDeviceLinearLayout.mDevicesManager
                                    .deviceLogout(eyeHomeDevice.getDvrId(),
                                            eyeHomeDevice.isUseDDNSid(), eyeHomeDevice.getP2pType(),
                                            eyeHomeDevice.getDdnsid(), false);
                        }
                        if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                            mSettingDeviceLinearLayout.mConnStatusText
                                    .setText(R.string.connect_password_err);
                        }

                    } else if (PlayInfo.NetMsgLoginNoUserName.getValue() == msg.arg1) {
                        if (eyeHomeDevice != null) {
                            mSettingDeviceLinearLayout.mDevicesManager
                                    .deviceLogout(eyeHomeDevice.getDvrId(),
                                            eyeHomeDevice.isUseDDNSid(), eyeHomeDevice.getP2pType(),
                                            eyeHomeDevice.getDdnsid(), false);
                        }
                        if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                            mSettingDeviceLinearLayout.mConnStatusText
                                    .setText(R.string.connect_usrname_err);
                        }

                    } else if (PlayInfo.NetMsgLoginFail.getValue() == msg.arg1) {
                        if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                            mSettingDeviceLinearLayout.mConnStatusText
                                    .setText(R.string.connect_fail);
                        }
                    } else if (PlayInfo.NetMsgOverMaxUser.getValue() == msg.arg1) {
                        if (eyeHomeDevice != null) {
                            mSettingDeviceLinearLayout.mDevicesManager
                                    .deviceLogout(eyeHomeDevice.getDvrId(),
                                            eyeHomeDevice.isUseDDNSid(), eyeHomeDevice.getP2pType(),
                                            eyeHomeDevice.getDdnsid(), false);
                        }

                        if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                            mSettingDeviceLinearLayout.mConnStatusText
                                    .setText(R.string.over_max_user);
                        }
                    } else if (PlayInfo.NetMsgConnectStart.getValue() == msg.arg1) {
                        if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                            mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.connect_start);
                        }
                    }else if(PlayInfo.NetMsgConnectFail.getValue() == msg.arg1){
                        if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                            mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.connect_fail);
                        }
                    }

                    // Every branch above ends here, storing the raw arg1 code as the device's
                    // connect status, even for the connect-start code.
                    if (eyeHomeDevice != null) {
                        eyeHomeDevice.setLogined(false);
                        eyeHomeDevice.setConnectStatus(msg.arg1);
                    }

                    break;
                // The "res" value picks the follow-up message: 1 is success, 4 is invalid, 2 or 3
                // is no password right, and anything else is a failure. For example, res 3 for dvr
                // id 7 re-posts ADD_DEV_LOGIN_NORIGHT with arg2 7, which logs device 7 out and
                // shows no_passwd_right.
                case Intents.ADD_DEV_CON_SUCCESSFUL:
                    // Copied into finals before the thread starts, because the Message is recycled
                    // once handleMessage returns and the thread reads these values later.
                    final int dvrId = msg.arg2;
                    final int res = msg.getData().getInt("res");
                    new Thread() {

                        @Override
                        public void run() {
                            try {
                                // Waits one second before dismissing the dialog and classifying
                                // the result.
                                sleep(1000);
                            } catch (InterruptedException e) {
                            }

                            if (mSettingDeviceLinearLayout.waitDialog != null && mSettingDeviceLinearLayout.waitDialog.isShowing()) {
                                mSettingDeviceLinearLayout.waitDialog.dismiss();
                            }

                            if (res == 1) {//登录成功
                                EyeHomeDevice device = mSettingDeviceLinearLayout.mDevicesManager.getEyeHomeDeviceByDvrID(dvrId);
                                if (device != null) {
                                    // Only the success path marks the device logged in, and it
                                    // does so before the follow-up message is posted.
                                    device.setLogined(true);
                                }
                                if (mSettingDeviceLinearLayout.localHandler != null) {
                                    Message message = mSettingDeviceLinearLayout.localHandler.obtainMessage();
                                    message.what = Intents.ADD_DEV_LOGIN_SUCCESSFUL;
                                    message.arg2 = dvrId;
                                    mSettingDeviceLinearLayout.localHandler.sendMessage(message);
                                }

                            } else if (res == 4) {//登录无效
                                if (mSettingDeviceLinearLayout.localHandler != null) {
                                    Message message = mSettingDeviceLinearLayout.localHandler.obtainMessage();
                                    message.what = Intents.ADD_DEV_NO_PRODUCT_NAME;
                                    message.arg2 = dvrId;
                                    mSettingDeviceLinearLayout.localHandler.sendMessage(message);
                                }
                            } else if (res == 2 || res == 3) {//无密码权限
                                if (mSettingDeviceLinearLayout.localHandler != null) {
                                    Message message = mSettingDeviceLinearLayout.localHandler.obtainMessage();
                                    message.what = Intents.ADD_DEV_LOGIN_NORIGHT;
                                    message.arg2 = dvrId;
                                    mSettingDeviceLinearLayout.localHandler.sendMessage(message);
                                }
                            } else {
                                if (mSettingDeviceLinearLayout.localHandler != null) {
                                    Message message = mSettingDeviceLinearLayout.localHandler.obtainMessage();
                                    message.what = Intents.ADD_DEV_CON_FAIL;
                                    // Unknown result codes are sent as NetMsgLoginFail, so the
                                    // ADD_DEV_CON_FAIL branch shows connect_fail without the
                                    // "close" flag.
                                    message.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                                    message.arg2 = dvrId;
                                    mSettingDeviceLinearLayout.localHandler.sendMessage(message);
                                }
                            }
                            super.run();
                        }
                    }.start();
                    break;
                case Intents.ADD_DEV_LOGIN_SUCCESSFUL:
                    mSettingDeviceLinearLayout.progressLoginSuccessful(msg.arg2);
                    break;
                case Intents.ADD_DEV_DUPLICATE_NAME:
                    Toast.makeText(mSettingDeviceLinearLayout.mContext, R.string.duplicate_name,
                            Toast.LENGTH_LONG).show();
                    break;
                // Posted by saveDeviceDBInfo once its logout has finished, so doSaveDevice runs on
                // this handler's thread after the old connection is torn down.
                case Intents.SAVE_DEVICE_ACTION:
                    mSettingDeviceLinearLayout.doSaveDevice();
                    break;
                // The bundle carries "passwd" and "deviceName" for the device whose password was
                // reset.
                case Intents.ACTION_UPDATE_PASSWD_SUCCESSFUL:
                    mSettingDeviceLinearLayout.updatePasswdSuccessful(msg.getData());
                    break;
                // Shows invalid_login for the displayed device; the device object itself is not
                // changed here.
                case Intents.ADD_DEV_NO_PRODUCT_NAME:
                    if (isDismiss && mSettingDeviceLinearLayout.waitDialog != null && mSettingDeviceLinearLayout.waitDialog.isShowing()) {
                        mSettingDeviceLinearLayout.waitDialog.dismiss();
                    }
                    if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2) {
                        mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.invalid_login);
                    }
                    break;
                case Intents.ADD_DEV_DISMISS_WAITDIALOG:
                    if (mSettingDeviceLinearLayout.waitDialog != null && mSettingDeviceLinearLayout.waitDialog.isShowing()) {
                        mSettingDeviceLinearLayout.waitDialog.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Inflation must come first because initView looks up children of the inflated layout.
     * mContext and localHandler must exist before initView and initDevice, since initDeviceInfo
     * reads the context and initDevice registers the handler with DevicesManager.
     */
    public SettingDeviceLinearLayout(Context context) {
        super(context, null);

        LayoutInflater.from(context).inflate(R.layout.add_device_item, this, true);
        mContext = context;

        localHandler = new ProcessHandler(this);

        initView();
        initDevice();
    }

    /**
     * Only calls super: nothing is inflated and no field is initialised, so the other methods
     * cannot be used on an instance built this way.
     */
    public SettingDeviceLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初始化数据
     */
    private void initDevice() {
        // Each singleton is fetched once per instance. Registering localHandler here routes
        // DevicesManager's connection messages to this form even before setAddDevHandler is
        // called.
        if (mDevicesManager == null) {
            mDevicesManager = DevicesManager.getInstance(mContext);
            mDevicesManager.setAddDevHandler(localHandler);
        }

        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(mContext);
        }

        if (mScDevice == null) {
            mScDevice = SCDevice.getInstance();
            mScDevice.init();
        }

        if (smartPushManager == null) {
            smartPushManager = SmartPushManager.getInstance(mContext);
        }
    }

    /**
     * P2P登录显示的界面
     */
    private void showDDNS() {
        // The port row depends on the id type through resetPortText; with no id typed yet the port
        // row stays visible.
        mLoginModeTableRow.setVisibility(View.VISIBLE);
        mLoginAddressTableRow.setVisibility(View.GONE);

        if (mDeviceDDNSidText != null
                && !"".equals(mDeviceDDNSidText.getText().toString().trim())) {
            resetPortText(mDeviceDDNSidText.getText().toString().trim());
        } else {
            mDevicePortTableRow.setVisibility(View.VISIBLE);
        }

    }

    /**
     * regular界面ip直播显示的界面
     */
    private void showDevIP() {
        // The port row is made visible before the id text is cleared. The watcher's
        // resetPortText("") therefore finds it visible and leaves the port text alone.
        mLoginModeTableRow.setVisibility(View.GONE);
        mLoginAddressTableRow.setVisibility(View.VISIBLE);
        mDevicePortTableRow.setVisibility(View.VISIBLE);
        mDeviceDDNSidText.setText("");
    }

    /**
     * 初始化界面
     */
    private void initView() {

        // 设备本地名称
        mDeviceNameText = (EditText) findViewById(R.id.dev_name_text);

        // 登录模式
        mLoginModeSpinner = (Spinner) findViewById(R.id.dev_login_mode_spinner);
        mLoginModeSpinnerAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.loginModeArray));
        mLoginModeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLoginModeSpinner.setAdapter(mLoginModeSpinnerAdapter);
        // Writes into mCurrEyeHomeDevice, so that object must exist before any selection is
        // delivered; initDeviceInfo assigns it before calling setSelection.
        mLoginModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                if (position == 1) {// p2p登录
                    showDDNS();
                    mCurrEyeHomeDevice.setUseDDNSid(true);
                } else if (position == 0) {//regular登录
                    showDevIP();
                    mCurrEyeHomeDevice.setUseDDNSid(false);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        mLoginModeTableRow = (TableRow) findViewById(R.id.login_ddns_id_row);
        mLoginAddressTableRow = (TableRow) findViewById(R.id.dev_ip_text_row);
        mDevicePortTableRow = (TableRow) findViewById(R.id.dev_port_text_row);

        // P2P登录ddnsid
        mDeviceDDNSidText = (EditText) findViewById(R.id.dev_ddns_id_text);
        // Every edit, including the setText calls in initDeviceInfo and scanResult, reruns
        // resetPortText. That updates both the port row and the current device's P2P type.
        mDeviceDDNSidText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
                String ddnsid = s.toString();
                resetPortText(ddnsid);
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 设备IP
        mDeviceIPText = (EditText) findViewById(R.id.dev_ip_text);
        // 设备端口
        mDevicePortText = (EditText) findViewById(R.id.dev_port_text);
        // Default port for a fresh form; initDeviceInfo and resetPortText write the same value for
        // new devices.
        mDevicePortText.setText("6001");
        mDevicePortText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
                String portStr = s.toString();

                if (!portStr.equals("")) {
                    // Only warns with a toast; the entered text is kept as typed.
                    if (Integer.parseInt(portStr) > 65535) {
                        showToast(R.string.device_port_incorrect);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 用户名
        mUsrNameText = (EditText) findViewById(R.id.dev_username_text);
        // 密码
        mUsrPasswordText = (EditText) findViewById(R.id.dev_passwd_text);
        // 通到个数
        mChnumText = (EditText) findViewById(R.id.dev_chnum_text);
        // 设备状态
        mConnStatusText = (TextView) findViewById(R.id.dev_connect_status_text);
        // Called after every field is looked up because it writes into all of them. It leaves the
        // form showing defaults for a new device.
        initDeviceInfo(null);

        mDdnsidOpenCameraBut = (ImageButton) findViewById(R.id.ddns_id_opencamerabut);
        // Both scan buttons share one listener, which tells them apart by view id.
        mDdnsidOpenCameraBut.setOnClickListener(openCameraButListener);

        mIPOpenCameraBut = (ImageButton) findViewById(R.id.ip_opencamerabut);
        mIPOpenCameraBut.setOnClickListener(openCameraButListener);

        //等待密码正确对话框
        waitDialog = new ProgressDialog(mContext);
        waitDialog.setMessage(getResources().getString(R.string.wait_check_passwd_right));
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * 根据ID类型设置端口栏：类型为0或2时隐藏端口，其他类型显示端口，默认为6001
     *
     * @param ddnsId
     */
    private void resetPortText(String ddnsId) {
        // Ids shorter than two characters count as no id. The port row is shown, refilled with
        // 6001 only for a new device, and the P2P type is not updated on this early return. For
        // example, typing "A" re-shows a hidden row with 6001.
        if (ddnsId.equals("") || ddnsId.length() < 2) {
            if (mDevicePortTableRow.getVisibility() == View.GONE) {
                if (!isFromDevice) {
                    mDevicePortText.setText("6001");
                }
                mDevicePortTableRow.setVisibility(View.VISIBLE);
            }

            return;
        }

        // Types 0 and 2 hide the port row and clear its text; every other type shows it. For
        // example, a type-2 id hides and empties the port, and a later type-1 id brings the row
        // back with 6001 for a new device. For an existing device the stored port text is kept.
        int p2pType = AppUtil.checkDDNSIDType(ddnsId);

        if (p2pType == 0 || p2pType == 2) {
            if (mDevicePortTableRow.getVisibility() == View.VISIBLE) {
                mDevicePortText.setText("");
                mDevicePortTableRow.setVisibility(View.GONE);
            }

        } else {
            if (mDevicePortTableRow.getVisibility() == View.GONE) {
                if (!isFromDevice) {
                    mDevicePortText.setText("6001");
                }
                mDevicePortTableRow.setVisibility(View.VISIBLE);
            }
        }

        // Recorded so that checkDataCorrect, setCurrDeviceInfo and loginDevice know whether a port
        // applies and which login path to take.
        mCurrEyeHomeDevice.setP2pType(p2pType);
    }


    /**
     * The port is read from mCurrEyeHomeDevice, so this must run after setCurrDeviceInfo and
     * before doSaveDevice overwrites mOldEyeHomeDevice. The device name is not compared, so a
     * rename alone never forces a re-login.
     */
    private boolean checkCurrDeviceLoginDataChanged() {
        changed:
        {
            // Any differing field jumps out of the labelled block to return true. Only when all
            // five fields match does this return false. The port is compared as setCurrDeviceInfo
            // stored it: its text is empty for P2P ids of types 0 and 2, which have none.
            if (!mOldEyeHomeDevice.getDeviceIP().equals(mDeviceIPText.getText().toString().trim()))
                break changed;
            if (mOldEyeHomeDevice.getDevicePort() != mCurrEyeHomeDevice.getDevicePort())
                break changed;
            if (!mOldEyeHomeDevice.getDdnsid().equals(mDeviceDDNSidText.getText().toString().trim()))
                break changed;
            if (!mOldEyeHomeDevice.getUsrName().equals(mUsrNameText.getText().toString().trim()))
                break changed;
            if (!mOldEyeHomeDevice.getUsrPassword().equals(
                    mUsrPasswordText.getText().toString().trim()))
                break changed;
            else
                return false;

        }

        return true;
    }

    /**
     * 拷贝信息
     *
     * @param usrDevice
     * @param sysDevice
     */
    private void saveDevice(EyeHomeDevice usrDevice, EyeHomeDevice sysDevice) {
        // Copies 13 fields from sysDevice into usrDevice; the channel count and push id are not
        // among them.
        usrDevice.setConnectStatus(sysDevice.getConnectStatus());
        usrDevice.setDdnsid(sysDevice.getDdnsid());
        usrDevice.setDeviceIP(sysDevice.getDeviceIP());
        usrDevice.setDeviceName(sysDevice.getDeviceName());
        usrDevice.setDevicePort(sysDevice.getDevicePort());
        usrDevice.setDvrId(sysDevice.getDvrId());
        usrDevice.setLogined(sysDevice.isLogined());
        usrDevice.setLoginType(sysDevice.getLoginType());
        usrDevice.setUseDDNSid(sysDevice.isUseDDNSid());
        usrDevice.setUsrName(sysDevice.getUsrName());
        usrDevice.setUsrPassword(sysDevice.getUsrPassword());
        usrDevice.setUsrRight(sysDevice.getUsrRight());
        usrDevice.setP2pType(sysDevice.getP2pType());
    }

    /**
     * 判断当前所编辑信息是否有问题
     *
     * @return -1=有问题，0=正常
     */
    private int checkDataCorrect() {
        // Checks run in order. The first failure shows its toast and returns -1, and nothing is
        // written.
        int flag = -1;

        // Device name must not be empty.
        String deviceName = mDeviceNameText.getText().toString().trim();
        // A name of "ERROR" in any letter case is rejected like an empty one.
        if ("".equals(deviceName) || "ERROR".equalsIgnoreCase(deviceName)) {
            showToast(R.string.device_name_incorrect);
            return flag;
        }

        // check duplicated name exist or not, for a new device and an edited one alike
        if (mOldEyeHomeDevice.getDeviceName().equals(deviceName)) {
            // 相同设备名称没有改变
        } else if (mDBhelper.isDeviceNameDuplicate(deviceName)) {
            // Reached only when the name differs from the one in mOldEyeHomeDevice, so an edited
            // device that keeps its name is not flagged against its own row.
            showToast(R.string.duplicate_name);
            return flag;
        }

        // check device ip

        // Device IP must not be empty

        if (!mCurrEyeHomeDevice.isUseDDNSid()) {
            // Regular login needs only a non-empty IP text; its format is not checked here.
            String ip = mDeviceIPText.getText().toString().trim();
            if (ip.length() == 0) {
                showToast(R.string.device_ip_incorrect);
                return flag;
            }
        } else {
            String ddnsid = mDeviceDDNSidText.getText().toString().trim();
            // P2P login needs a non-empty id that passes AppUtil.checkStrIsNumChar.
            if (ddnsid.length() == 0 || !AppUtil.checkStrIsNumChar(ddnsid)) {
                showToast(R.string.device_ddnsid_incorrect);
                return flag;
            }
        }

        String portText = mDevicePortText.getText().toString().trim();

        if (mCurrEyeHomeDevice.isUseDDNSid()) {
            // P2P types 0 and 2 have no port, so an empty port passes for them. Any other type
            // needs one; for example, type 1 with an empty port shows device_port_incorrect.
            if (("".equals(portText)) && (mCurrEyeHomeDevice.getP2pType() != 0 && mCurrEyeHomeDevice.getP2pType() != 2)) {
                showToast(R.string.device_port_incorrect);
                return flag;
            } else if (mCurrEyeHomeDevice.getP2pType() != 0 && mCurrEyeHomeDevice.getP2pType() != 2) {
                Integer.parseInt(portText);
            }

        } else {
            // Regular IP login always needs a port, whatever P2P type was last recorded.
            if ("".equals(portText)) {
                showToast(R.string.device_port_incorrect);
                return flag;
            }

            Integer.parseInt(portText);

        }

        // 用户名不能为空
        String userName = mUsrNameText.getText().toString().trim();
        // Only the user name is required; an empty password is accepted.
        if ("".equals(userName)) {
            showToast(R.string.device_username_incorrect);
            return flag;
        }

        // 密码
        String passwd = mUsrPasswordText.getText().toString().trim();
        if (!"".equals(passwd)) {
            // 用户名不为空，密码输入长度检测
            if (passwd.length() < 1) {
                showPasswdError();
                return flag;
            }

        }
        return 0;
    }

    /**
     * Builds the message from two strings around the fixed number 6.
     */
    private void showPasswdError() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer
                .append(mContext.getString(R.string.limit_password_length_before));
        stringBuffer.append(6);
        stringBuffer.append(mContext
                .getString(R.string.limit_password_length_after));
        Toast.makeText(mContext, stringBuffer.toString(),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置当前编辑的设备信息
     */
    private void setCurrDeviceInfo() {
        // Copies the trimmed field texts into mCurrEyeHomeDevice. For P2P types 0 and 2 the port
        // is not parsed, and the device keeps its previous port value.
        mCurrEyeHomeDevice.setDeviceName(mDeviceNameText.getText().toString().trim());
        mCurrEyeHomeDevice.setDeviceIP(mDeviceIPText.getText().toString().trim());
        if ((mCurrEyeHomeDevice.getP2pType() != 2 && mCurrEyeHomeDevice.getP2pType() != 0)) {
            mCurrEyeHomeDevice.setDevicePort(Integer.valueOf(mDevicePortText.getText().toString()
                    .trim()));
        }

        mCurrEyeHomeDevice.setDdnsid(mDeviceDDNSidText.getText().toString().trim());
        // The push id is set to the same text as the P2P id.
        mCurrEyeHomeDevice.setPushId(mDeviceDDNSidText.getText().toString().trim());

        mCurrEyeHomeDevice.setUsrName(mUsrNameText.getText().toString().trim());
        mCurrEyeHomeDevice.setUsrPassword(mUsrPasswordText.getText().toString().trim());
    }

    /**
     * 保存设备数据
     */
    public void saveDeviceDBInfo() {

        // The status text changes at once, while the logout runs off the calling thread. The
        // logout uses the registered device found by dvr id, so a device not yet registered simply
        // skips it before the save message is posted.
        mConnStatusText.setText(R.string.disconnect);
        new Thread() {
            public void run() {
                if (mDevicesManager != null && mCurrEyeHomeDevice != null) {
                    EyeHomeDevice eyeHomeDevice = mDevicesManager
                            .getEyeHomeDeviceByDvrID(mCurrEyeHomeDevice.getDvrId());
                    if (eyeHomeDevice != null) {
                        // 断开设备
                        mDevicesManager.deviceLogout(eyeHomeDevice.getDvrId(),
                                eyeHomeDevice.isUseDDNSid(), eyeHomeDevice.getP2pType(),
                                eyeHomeDevice.getDdnsid(), false);
                    }
                }
                if (localHandler != null) {
                    localHandler.sendEmptyMessage(Intents.SAVE_DEVICE_ACTION);
                }
                super.run();
            }

            ;
        }.start();
    }

    /**
     * 数据库保存设备信息
     *
     * @return int #-1=有问题，0=正常
     */
    public int doSaveDevice() {
        // Returns -1 when validation fails and nothing is saved, otherwise 0.
        int flag = -1;

        if (checkDataCorrect() == -1) {
            return flag;
        }

        flag = 0;

        setCurrDeviceInfo();
        // The database stores the login mode as 1 for P2P and 0 for regular.
        int p2p = mCurrEyeHomeDevice.isUseDDNSid() ? 1 : 0;

        // Existing device: the row is rewritten by dvr id, and pictures and videos stored under
        // the old name are renamed to the new one.
        if (isFromDevice) {

            // 更新数据库
            mDBhelper.updateEyeHomeDevice(mCurrEyeHomeDevice.getDeviceName(),
                    mCurrEyeHomeDevice.getDeviceIP(),
                    mCurrEyeHomeDevice.getDevicePort(),
                    mCurrEyeHomeDevice.getDdnsid(),
                    mCurrEyeHomeDevice.getUsrName(),
                    mCurrEyeHomeDevice.getUsrPassword(),
                    mCurrEyeHomeDevice.getChannelNum(), p2p, mCurrEyeHomeDevice.getPushId(),
                    mCurrEyeHomeDevice.getDvrId());
            mDBhelper.updataPictureName(mCurrEyeHomeDevice.getDeviceName(),
                    mOldEyeHomeDevice.getDeviceName());
            mDBhelper.updataVideoName(mCurrEyeHomeDevice.getDeviceName(),
                    mOldEyeHomeDevice.getDeviceName());

            // 判断收藏夹是否有记录
            if (mCurrEyeHomeDevice.getDeviceIP().equals(mOldEyeHomeDevice.getDeviceIP())
                    && mCurrEyeHomeDevice.getDdnsid().equals(mOldEyeHomeDevice.getDdnsid())) {
                mDBhelper.updateFavorite(mCurrEyeHomeDevice.getDeviceName(),
                        mOldEyeHomeDevice.getDeviceName());
            } else {
                // 删除收藏夹里面的收藏通道,只有是IP变更或者ddnsid变更才删除
                mDBhelper.deleteAllFavorites(mOldEyeHomeDevice.getDeviceName());
            }

            // Live history entries are renamed only when the name actually changed.
            if (!mOldEyeHomeDevice.getDeviceName().equals(mCurrEyeHomeDevice.getDeviceName())) {
                updateLiveStatus(mOldEyeHomeDevice.getDeviceName(),
                        mCurrEyeHomeDevice.getDeviceName());
            }

            // Must run before the snapshots are refreshed at the end, since it compares the new
            // values against mOldEyeHomeDevice.
            if (checkCurrDeviceLoginDataChanged()) {
                // 编辑时只有相关设备信息改变时，才进行重新登陆操作
                // 断开设备
                mDevicesManager.deviceLogout(mOldEyeHomeDevice.getDvrId(),
                        mOldEyeHomeDevice.isUseDDNSid(), mOldEyeHomeDevice.getP2pType(),
                        mOldEyeHomeDevice.getDdnsid(), false);

                mCurrEyeHomeDevice.setLogined(false);
            }
        } else {

            // 数据库插入数据
            mDBhelper.insertEyeHomeDevice(mCurrEyeHomeDevice.getDeviceName(),
                    mCurrEyeHomeDevice.getDeviceIP(), mCurrEyeHomeDevice.getDevicePort(),
                    mCurrEyeHomeDevice.getDdnsid(), mCurrEyeHomeDevice.getUsrName(),
                    mCurrEyeHomeDevice.getUsrPassword(), mCurrEyeHomeDevice.getChannelNum(), p2p,
                    mCurrEyeHomeDevice.getPushId());
            // The new row's id is read back by device name, which the duplicate-name check in
            // checkDataCorrect keeps unique.
            int id = mDBhelper.getDBid(mCurrEyeHomeDevice.getDeviceName());
            mCurrEyeHomeDevice.setDvrId(id);

            // 插入数据
            mDevicesManager.insertDevice(mCurrEyeHomeDevice);

            // Marks the form as editing this device, so a second save updates the row instead of
            // inserting it again.
            isFromDevice = true;
        }

        // 使用默认名称时更新已添加设备的计数
        if (mCurrEyeHomeDevice.getDeviceName().equals(mContext.getString(R.string.dvr_def_name)
                + (devices_count + 1))) {
            // Runs only when the saved name is still the offered default. For example, with a
            // stored count of 2 the default name ends in 3; saving it stores 3, so the next new
            // device is offered suffix 4.
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("devices_count", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // 向SharedPreferences当中写入数据
            editor.putInt("count", devices_count + 1);
            editor.commit();// 提交修改
        }

        // Lets the coming login success broadcast the play request, provided isOnLine is also set.
        isSendLoginMSG = true;
        loginDevice();

        // 重新拷贝一份当前设备信息
        saveDevice(mSelEyeHomeDevice, mCurrEyeHomeDevice);
        // Both snapshots take the just-saved values after the login has started, so the next save
        // compares against them.
        saveDevice(mOldEyeHomeDevice, mCurrEyeHomeDevice);

        return flag;
    }

    /**
     * 登陆设备
     */
    private void loginDevice() {
        // Clears the channel count and shows the hint; progressLoginSuccessful fills it in again
        // once a positive count is known.
        mChnumText.setHint(R.string.eight);
        mChnumText.setText("");
        mChnumText.setTextColor(getResources().getColor(R.color.mainbg));
        // P2P type-0 devices log in on a thread guarded by onProcessing. It stops any running
        // login thread, polling every second, and posts ADD_DEV_CON_FAIL with NetMsgLoginFail when
        // deviceLogin returns -1.
        if (mCurrEyeHomeDevice.isUseDDNSid()
                && mCurrEyeHomeDevice.getP2pType() == 0) {
            if (!onProcessing) {
                new Thread() {
                    public void run() {
                        onProcessing = true;
                        while (mCurrEyeHomeDevice.isLoginThreadRunning()) {
                            mCurrEyeHomeDevice.setLoginThreadStop(true);
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                            }
                        }

                        if (mDevicesManager.deviceLogin(mCurrEyeHomeDevice) == -1) {
                            if (localHandler != null) {
                                Message msg = localHandler.obtainMessage();
                                msg.what = Intents.ADD_DEV_CON_FAIL;
                                msg.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                                msg.arg2 = mCurrEyeHomeDevice.getDvrId();
                                localHandler.sendMessage(msg);
                            }
                        }
                        onProcessing = false;
                    };
                }.start();
            }
        } else {
            // All other devices wait on a five-second poll for any running login thread to stop.
            // The deviceLogin result is not checked here, so status comes only from handler
            // messages.
            new Thread() {
                public void run() {
                    while (mCurrEyeHomeDevice.isLoginThreadRunning()) {
                        mCurrEyeHomeDevice.setLoginThreadStop(true);
                        try {
                            sleep(5000);
                        } catch (InterruptedException e) {
                        }
                    }

                    mDevicesManager.deviceLogin(mCurrEyeHomeDevice);
                    ;
                }
            }.start();
        }


        // Set right away, before either login thread has finished; handler messages replace it
        // later.
        mConnStatusText.setText(R.string.connect_start);
    }

    /**
     * 设备改名后更新live记录中的设备名称
     *
     * @param DNName old dev_name
     * @param newName new dev_name
     */
    private void updateLiveStatus(String DNName, String newName) {
        // The list is read from the "live" preferences under "datalist"; an empty list is left
        // untouched.
        SharedPreferences saveLiveContent = mContext.getSharedPreferences("live", Context.MODE_PRIVATE);
        String datalist = saveLiveContent.getString("datalist", "").trim();
        if (!datalist.equalsIgnoreCase("")) {

            {
                // Entries are "channel:deviceName:played:position", so only a whole name field
                // equal to the old name is replaced.
                datalist = datalist.replace(":" + DNName + ":", ":" + newName + ":");
                SharedPreferences.Editor editor = saveLiveContent.edit();
                editor.putString("datalist", datalist);
                editor.commit();
            }

        }
    }

    /**
     * 设置连接状态监听
     */
    public void setAddDevHandler() {
        // Enables the play broadcast in progressLoginSuccessful and routes DevicesManager's
        // messages to this form's handler.
        isOnLine = true;
        mDevicesManager.setAddDevHandler(localHandler);
    }

    /**
     * 删除连接状态监听
     */
    public void setAddDevHandlerNull() {
        // Turns the broadcast off and clears DevicesManager's handler, so no further connection
        // messages reach this form.
        isOnLine = false;
        mDevicesManager.setAddDevHandler(null);
    }

    /**
     * 初始化设备信息
     *
     * @param eyeHomeDevice
     */
    public void initDeviceInfo(EyeHomeDevice eyeHomeDevice) {
        // Cleared here so that only a later save, not a plain load, can trigger the play
        // broadcast.
        isSendLoginMSG = false;
        if (eyeHomeDevice != null) {// mycam list option click
            isFromDevice = true;
            // Shares the caller's object, so edits reach it directly; the snapshots below are
            // separate copies.
            mCurrEyeHomeDevice = eyeHomeDevice;
            // 拷贝单击的deviceinfo
            mSelEyeHomeDevice = new EyeHomeDevice();
            mOldEyeHomeDevice = new EyeHomeDevice();
            mDeviceNameText.setText(eyeHomeDevice.getDeviceName());
            mDeviceNameText.setSelection(eyeHomeDevice.getDeviceName().length());
            if (!eyeHomeDevice.isUseDDNSid()) {// IP登录
                showDevIP();
                mLoginModeSpinner.setSelection(0);
                mDeviceIPText.setText(eyeHomeDevice.getDeviceIP());

            } else {// 设备P2P登录
                // showDDNS runs before the id is written. Writing the id then fires the watcher,
                // which sets the port row and the P2P type from it.
                showDDNS();
                mLoginModeSpinner.setSelection(1);
                // An empty stored id is not written, so the field keeps whatever text it already
                // holds.
                if (!"".equals(eyeHomeDevice.getDdnsid()))
                    mDeviceDDNSidText.setText(eyeHomeDevice.getDdnsid());
            }

            // Written after the id text, so the watcher cannot replace it afterward. For types 0
            // and 2 the row stays hidden, yet the text holds the stored port.
            mDevicePortText.setText(String.valueOf(eyeHomeDevice.getDevicePort()));
            mUsrNameText.setText(eyeHomeDevice.getUsrName());
            mUsrPasswordText.setText(eyeHomeDevice.getUsrPassword());
            mChnumText.setText(String.valueOf(eyeHomeDevice.getChannelNum()));
            mChnumText.setTextColor(getResources().getColor(R.color.black));

            // The status shown comes only from the device's logged-in flag, not from its connect
            // status code.
            if (eyeHomeDevice.isLogined()) {
                mConnStatusText.setText(R.string.connect_success);
            } else {
                mConnStatusText.setText(R.string.disconnect);
            }
            // 拷贝单击的deviceinfo
            saveDevice(mSelEyeHomeDevice, eyeHomeDevice);
            // Both snapshots start equal to the loaded device, so an immediate save sees no login
            // data change.
            saveDevice(mOldEyeHomeDevice, mCurrEyeHomeDevice);

        } else {
            // New device: fresh objects and default field values, with a name built from the
            // stored count.
            isFromDevice = false;
            mCurrEyeHomeDevice = new EyeHomeDevice();
            mSelEyeHomeDevice = new EyeHomeDevice();
            mOldEyeHomeDevice = new EyeHomeDevice();
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("devices_count", Context.MODE_PRIVATE);
            // With no stored count this reads 0, so the first default name ends in 1.
            devices_count = sharedPreferences.getInt("count", 0);
            String devName = mContext.getString(R.string.dvr_def_name) + (devices_count + 1);// Default
            // display
            // name

            mDeviceNameText.setText(devName);
            // Places the cursor at the start of the default name.
            mDeviceNameText.setSelection(0);
            // New devices start in regular IP mode.
            mLoginModeSpinner.setSelection(0);
            mDeviceIPText.setText("");
            mUsrPasswordText.setText("");
            mDeviceDDNSidText.setText("");
            mChnumText.setText(R.string.channelnum);
            mChnumText.setTextColor(getResources().getColor(R.color.mainbg));
            // Set after the id text is cleared, so the port shows 6001 whatever the watcher did.
            mDevicePortText.setText("6001");
            // New devices start with user name "Admin" and an empty password.
            mUsrNameText.setText("Admin");
            mConnStatusText.setText(R.string.disconnect);

        }
    }


    /**
     * 重设密码成功
     */
    private void updatePasswdSuccessful(Bundle bundle) {
        // The stored password is changed with a SQL update on dvr_usr keyed by device name, using
        // AppUtil.sqliteEscape on both values. The field and the current device then take the new
        // password, and the device logs in again.
        showToast(R.string.reset_password_success);
        String passwd = bundle.getString("passwd");
        String deviceName = bundle.getString("deviceName");
        String newPass = AppUtil.sqliteEscape(passwd);
        String devName = AppUtil.sqliteEscape(deviceName);
        mDBhelper.getSqlDB().execSQL(
                "update dvr_usr set usrpwd='"
                        + newPass + "' where devicename='" + devName
                        + "'");
        mUsrPasswordText.setText(passwd);
        mCurrEyeHomeDevice.setUsrPassword(passwd);

        loginDevice();

    }

    /**
     * 进度条设备登陆成功
     */
    private void progressLoginSuccessful(int dvrId) {
        // Messages for other dvr ids are ignored; only the device shown here updates the form.
        if (mCurrEyeHomeDevice.getDvrId() == dvrId) {
            mConnStatusText.setText(R.string.connect_success);
            int channelNum = mScDevice.getChannelNum(dvrId);


            // Only a positive channel count from SCDevice is stored and shown; otherwise the field
            // keeps its hint.
            if (channelNum > 0) {
                mCurrEyeHomeDevice.setChannelNum(channelNum);

                // When editing, the snapshot also takes the id, name and login state, so it keeps
                // matching the current device.
                if (isFromDevice) {
                    mOldEyeHomeDevice.setChannelNum(channelNum);
                    mOldEyeHomeDevice.setDvrId(dvrId);
                    mOldEyeHomeDevice.setDeviceName(mCurrEyeHomeDevice.getDeviceName());
                    mOldEyeHomeDevice.setLogined(mCurrEyeHomeDevice.isLogined());
                }
                mChnumText.setText(String.valueOf(channelNum));
                mChnumText.setTextColor(getResources().getColor(R.color.item_text_color));
            }

            // Runs on every login success of the displayed device, even when no channel count was
            // returned.
            smartPushManager.AlarmConstrast(AppUtil.getAllDevMacList(getContext()));

            // The play request is broadcast only while the handler is registered and the login
            // followed a save from this form. It carries "push" true, the device name and channel
            // -1.
            if (isOnLine && isSendLoginMSG) {
                // 跳转到播放界面
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("push", true);
                bundle.putString("devicename", mCurrEyeHomeDevice.getDeviceName());
                bundle.putInt("channel", -1);
                intent.putExtras(bundle);

                intent.setAction(Intents.ACTION_PLAY_LIVE_VIDEO);

                mContext.sendBroadcast(intent);
            }
        }

    }

    /**
     * Short toast used by every validation message.
     */
    private void showToast(int stringId) {
        Toast.makeText(mContext, stringId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static, so all instances share it; set when a scan is started from either button.
     */
    public static boolean isOpenCamera = false;

    /**
     * Casts mContext to Activity, so this view must be built with an Activity context. The scan is
     * started with request code 100, and scanResult expects the same scan id back.
     */
    View.OnClickListener openCameraButListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            isOpenCamera = true;
            Intent intent = new Intent(mContext, CaptureActivity.class);
            switch (v.getId()) {
                case R.id.ddns_id_opencamerabut:
                    // scanResult routes the text by this id.
                    intent.putExtra("scan_id", Intents.SCAN_DEVICE_ID_REQ);
                    break;
                case R.id.ip_opencamerabut:
                    intent.putExtra("scan_id", Intents.SCAN_IP_REQ);
                    break;
            }

            ((Activity) mContext).startActivityForResult(intent,
                    100);// 跳转到Activity设备扫描界面
        }
    };

    /**
     * 接受扫描返回的结果
     *
     * @param textCode 扫描结果
     * @param scanId   扫描id
     */
    public void scanResult(String textCode, int scanId) {
        // Writing the P2P id fires its watcher, which updates the port row and P2P type. Any other
        // scan id is ignored.
        if (scanId == Intents.SCAN_IP_REQ) {// IP扫描
            mDeviceIPText.setText(textCode);
        } else if (scanId == Intents.SCAN_DEVICE_ID_REQ){// P2P扫描
            mDeviceDDNSidText.setText(textCode);
        }
    }

    /**
     * Only calls through to the superclass.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Only calls through to the superclass; the handler registration is not touched here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The spinner writes setUseDDNSid straight into mCurrEyeHomeDevice, which for an existing
     * device is the caller's object. This puts back the mode from the snapshot and leaves every
     * other field as it is.
     */
    public void recoverOldDeviceInfo() {
        if (mCurrEyeHomeDevice != null && mOldEyeHomeDevice != null) {
            mCurrEyeHomeDevice.setUseDDNSid(mOldEyeHomeDevice.isUseDDNSid());
        }
    }

}
