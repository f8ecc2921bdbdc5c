/*
 * Holds the app's shared constants. These are intent action strings that broadcasts and receivers
 * must match exactly, and int codes grouped by feature: live view, PTZ, playback, local playback,
 * remote configuration, password update, device adding, network callback states, copy and scan
 * requests, and user right indices. It also holds three mutable static flags. Nothing here
 * computes anything, so a sender and a receiver agree only by using the same value. Codes are
 * unique only within their own block, and 0, 1, 222, 223, 401, 10001 and 10002 each belong to more
 * than one name, so the number alone does not say which name was meant.
 */
package com.dallatia.rxcam.customwidget;

public class Intents {
	
	/**
	 * A broadcast matches a receiver only by an identical string, so changing any of these values
	 * cuts off every sender or filter that still uses the old text.
	 */
	public static final String ACTION_PROGRESS_SMART_SUBSCRIBE = "com.dallatia.intent.action.smart.SUBSCRIBE";
	public static final String ACTION_PROGRESS_SMART_MSG = "com.dallatia.intent.action.smart.RECEIVE";
	public static final String ACTION_DISABLE_DEVICE_PUSH = "com.dallatia.intent.action.DISABLE_DEVICE_PUSH";
	public static final String ACTION_ENABLE_DEVICE_PUSH = "com.dallatia.intent.action.ENABLE_DEVICE_PUSH";
	
	public static final String ACTION_PROGRESS_LT_MSG = "com.dallatia.intent.action.PROGRESS_LT_MSG";
	
	/**
	 * This is the Google Cloud Messaging receive action, outside the com.dallatia namespace, so a
	 * receiver filtering on it gets push messages delivered by that service.
	 */
	public static final String ACTION_PROGRESS_TK_MSG = "com.google.android.c2dm.intent.RECEIVE";
	/**
	 * Bind and unbind each have four actions (start, end, successful and fail), and the two sets
	 * differ only by BIND versus UNBIND in the string.
	 */
	public static final String ACTION_PUSH_DEVICE_BIND_START = "com.dallatia.intent.action.DEVICE_BIND_START";
	public static final String ACTION_PUSH_DEVICE_BIND_END = "com.dallatia.intent.action.DEVICE_BIND_END";
	public static final String ACTION_PUSH_DEVICE_BIND_SUCCESSFUL = "com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL";
	public static final String ACTION_PUSH_DEVICE_BIND_FAIL = "com.dallatia.intent.action.DEVICE_BIND_FAIL";

	public static final String ACTION_PUSH_DEVICE_UNBIND_START = "com.dallatia.intent.action.DEVICE_UNBIND_START";
	public static final String ACTION_PUSH_DEVICE_UNBIND_END = "com.dallatia.intent.action.DEVICE_UNBIND_END";
	public static final String ACTION_PUSH_DEVICE_UNBIND_SUCCESSFUL = "com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL";
	public static final String ACTION_PUSH_DEVICE_UNBIND_FAIL = "com.dallatia.intent.action.DEVICE_UNBIND_FAIL";
	
	// Intent与Action常量
	public static final String ACTION_PROGRESS_PLAY_ALARM_VIDEO = "com.dallatia.intent.action.PROGRESS_PLAY_ALARM_VIDEO";
	public static final String ACTION_PLAY_LIVE_VIDEO = "com.dallatia.intent.action.PLAY_LIVE_VIDEO";
	public static final String ACTION_PLAY_ALARM_VIDEO = "com.dallatia.intent.action.PLAY_ALARM_VIDEO";
	/**
	 * Uses the com.dallatia.rxcamhd prefix unlike the other actions, so senders and receivers must
	 * use this exact string.
	 */
	public static final String ACTION_LOGIN_DATA_CHANGE_REFRESH_VIEW = "com.dallatia.rxcamhd.LOGIN_DATA_CHANGE";

	/**
	 * Shares the smart segment of its string with the subscribe and receive actions at the top.
	 */
	public static final String ACTION_START_SMART_INIT = "com.dallatia.intent.action.smart.INIT";
	
	public static final String ACTION_SHOW_ALARM_DIALOG = "com.dallatia.intent.action.SHOW_ALARM_DIALOG";
	/**
	 * The string ends in REGISTER_GCM; the ONBOOT part of the name does not appear in the value.
	 */
	public static final String ACTION_REGISTER_GCM_ONBOOT = "com.dallatia.intent.action.REGISTER_GCM";
	
	/**
	 * This is the platform's own connectivity broadcast, outside the com.dallatia namespace, so it
	 * arrives from the system rather than from this app.
	 */
	public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	
	/**
	 * Its value is 0, the same as LIVE_MODE, NET_MSG_CONNECT_START, ON, PICTURE and other zero
	 * codes, so its meaning depends on which handler receives it.
	 */
	public static final int ACTION_DELETE_FILES = 0;
	
	/**
	 * The live-view codes run from 101 to 150, and 103 and 104 are not assigned.
	 */
	public static final int ACTION_SELECTED_SHOWVIEWS_MODE = 101;
	public static final int ACTION_PLAY_VIDEOS_BY_DEVICE_MANAGER = 102;
	
	public static final int ACTION_HIDE_VIDEO_VIEW = 105;
	public static final int ACTION_USER_NO_RIGHT = 106;
	public static final int ACTION_USE_CHANNEL_NO_RIGHT = 107;
	public static final int ACTION_STOP_RELAY_VIDEO = 108;
	public static final int ACTION_REFRESH_VIDEO_VIEW = 109;
	
	/**
	 * The PTZ codes fill 110 to 116 consecutively, with the four arrows at 112 to 115 and stop at
	 * 116.
	 */
	public static final int ACTION_PTZ_TOOL_SHOW = 110;
	public static final int ACTION_PTZ_TOOL_HIDE = 111;
	public static final int ACTION_PTZ_ARROW_UP = 112;
	public static final int ACTION_PTZ_ARROW_DOWN= 113;
	public static final int ACTION_PTZ_ARROW_LEFT = 114;
	public static final int ACTION_PTZ_ARROW_RIGHT = 115;
	public static final int ACTION_PTZ_STOP = 116;
	
	public static final int ACTION_PLAY_PREVIOUS_CHANNEL = 117;
	public static final int ACTION_PLAY_NEXT_CHANNEL = 118;
	public static final int ACTION_RESET_ALL_VIDEO_WINDOWS_FULLSCREEN = 119;
	public static final int ACTION_RESET_ALL_VIDEO_WINDOWS_NORMALSCREEN = 120;
	
	public static final int ACTION_PLAY_PREVIOUS_PAGE = 121;
	public static final int ACTION_PLAY_NEXT_PAGE = 122;
	public static final int ACTION_RESTORE_DATA = 123;
	public static final int ACTION_RESET_HIDE_MENU_TIME = 124;
	
	public static final int ACTION_STOPALL_PLAY_VIDEOS = 125;
	public static final int ACTION_SET_ALL_VIEWS_FULLSCREEN = 126;
	public static final int ACTION_REFRESH_CHANNEL_MSG = 127;
	public static final int ACTION_LIVE_PLAY_FAIL = 128;
	public static final int ACTION_LIVE_RELAY_PLAY = 129;
	public static final int ACTION_SNAPSHOT_TOAST = 130;
	public static final int ACTION_NO_SDCARD_TOAST = 131;
	public static final int ACTION_REFRESH_DEV_LIST_ADD_FAVORITE = 132;
	public static final int ACTION_STOP_RELAY_VIDEO_TOAST = 133;
	
	public static final int ACTION_STOP_ALL_VIDEOS = 134;
	public static final int ACTION_STOP_SEL_VIDEO = 135;
	/**
	 * Its value is 136, unlike ACTION_UPDATE_PASSWD_SUCCESS further down at 301, so a handler must
	 * use the name whose value it switches on.
	 */
	public static final int ACTION_UPDATE_PASSWD_SUCCESSFUL = 136;
	public static final int ACTION_REFRESH_VIDEO_VIEW_RESET_SIZE = 137;
	public static final int ACTION_EXIT_APP = 138;
	
	public static final int ACTION_SET_RECORD_BTN_IMAGE = 139;
	public static final int ACTION_SELECT_PLAY_VIDEO_TYPE = 140;
	public static final int ACTION_SELECT_PAGE_MODE = 141;
	
	public static final int ACTION_SET_TOOL_BAR_STATE = 142;
    public static final int ACTION_DELETE_DEVICE = 143;
    
    public static final int ACTION_SET_SOUND = 144;
    public static final int ACTION_REFRESH_STOP_STOPALL_BTN = 145;
    public static final int ACTION_REFRESH_STOPALL_BTN = 146;
    public static final int ACTION_REFRESH_PLAY_FAIL = 147;
    public static final int ACTION_RESTORE_PLAY = 148;
    public static final int ACTION_REFRESH_DEV_LIST_DEL_FAVORITE = 149;
    public static final int ACTION_STOP_PLAY_VIDEO_SCROLL_VIEW = 150;
    
    // 回放
    public static final int ACTION_INIT_DEFAULT_TIME_BAR = 201;
    /**
     * The playback codes continue one by one from 201 to 221, and after that two names share each
     * of 222 and 223.
     */
    public static final int ACTION_REFRESH_TIME_BAR_INFO = 202;
    public static final int ACTION_PLAY_IN_PROGRESS = 203;
    public static final int ACTION_RESET_DEFAULT_TIME_BAR = 204;
    public static final int ACTION_REFRESH_TIME_BAR = 205;
    public static final int ACTION_COLOSE_WAIT_DIALOG = 206;
    
    public static final int ACTION_SEARCH_CHANNEL_DAY = 207;
    public static final int ACTION_SEARCH_DAY_DONE = 208;
    public static final int ACTION_REFRESH_PLAYBACKTIME_BARS = 209;
    public static final int ACTION_RESET_PROGRESSDRAG = 210;
    public static final int ACTION_REFRESH_TIME_BAR_BY_TIME = 211;
    public static final int ACTION_SWAP_DATEINFO = 212;
    public static final int ACTION_TIME_BAR_STOP_SCROLL = 213;
    public static final int ACTION_SEARCH_CHANNEL_PLAYTIME_EXIST = 214;
    public static final int ACTION_INVALIDATE_TIME_BAR_BY_POS = 215;
    public static final int ACTION_SET_PLAYBACK_SEL_VIEW = 216;
    public static final int ACTION_SEARCH_DEVICE_DAYS_IN_MONTH = 217;
    public static final int ACTION_SEARCH_CHANNEL_PLAYTIME_DONE = 218;
    public static final int ACTION_PLAYBACK_VIDEO_NOT_FIND_DATE = 219;
    public static final int ACTION_SEARCH_DAYS = 220;
    public static final int ACTION_DELAY_TIME_BACKGROUND = 221;
    public static final int ACTION_SEARCH_MONTH_FAIL = 222;
    /**
     * Has the same value, 222, as ACTION_SEARCH_MONTH_FAIL, so a Java switch can hold only one
     * case label for the pair.
     */
    public static final int ACTION_PROGRESS_LOAD_DEVS = 222;
    
    
    public static final int ACTION_SEARCH_DAY_FAIL = 223;
    /**
     * Has the same value, 223, as ACTION_SEARCH_DAY_FAIL, with the same single-case-label limit in
     * a switch.
     */
    public static final int ACTION_SAVE_RECORDS_MSG = 223;
    
    
    // 本地回放
    public static final int ACTION_LOCAL_PLAY_SUCCESS = 401;
    /**
     * The local playback codes are 401 to 405, and 401 is also INIT_AND_CONSTRAST_SMART_PUSH
     * further down.
     */
    public static final int ACTION_LOCAL_PLAY_FAIL = 402;
    public static final int ACTION_LOCAL_PLAY_REFRESH_SEEKBAR = 403;
    public static final int ACTION_LOCAL_PLAY_END = 404;
    
    public static final int ACTION_TIMEBAR_TOUCHEVENT = 405;
    
    public static final int ACTION_SNAPSHOT_ALL_FINISH = 501;
    
    // 远程配置
    public static final int ACTION_GET_CONF_INFO_DATA = 1101;
    /**
     * The remote configuration codes are 1101 to 1108; only 1106 is a SET, and every other code is
     * a GET.
     */
    public static final int ACTION_GET_CONF_LIVE_DATA = 1102;
    public static final int ACTION_GET_CONF_MAINSTREAM_DATA = 1103;
    public static final int ACTION_GET_CONF_SUBSTREAM_DATA = 1104;
    public static final int ACTION_GET_CONF_NETWORK_DATA = 1105;
    public static final int ACTION_SET_CONF_NETWORK_DATA = 1106;
    public static final int ACTION_GET_CONF_SCHEDULE_DATA = 1107;
    public static final int ACTION_GET_CONF_USER_DATA = 1108;
    
	/**
	 * These three are not constants: they start false and keep whatever any code in the process
	 * writes to them.
	 */
	public static boolean isStartInit = false;
	public static boolean isInitLib = false;
	public static boolean isDeInitLib = false;
	
	// 界面模式
	public static final int GOTO_MAINVIEW = 100;

	// 下载更新密码
	public static final int ACTION_UPDATE_PASSWD_SUCCESS = 301;
	/**
	 * The password update codes are 301 to 304, separate from ACTION_UPDATE_PASSWD_SUCCESSFUL at
	 * 136.
	 */
	public static final int ACTION_UPDATE_PASSWD_FAIL = 302;
	public static final int ACTION_PROCESS_UPDATE_PASSWD = 303;
	public static final int ACTION_DISMISS_UPDATE_PASSWD_DIALOG = 304;
	
	// 视频服务
	public static final int LIVE_MODE = 0;
	/**
	 * Each LIVE_MODE_n holds the number in its name, and LIVE_MODE is 0.
	 */
	public static final int LIVE_MODE_1 = 1;
	public static final int LIVE_MODE_4 = 4;
	public static final int LIVE_MODE_9 = 9;
	public static final int LIVE_MODE_16 = 16;
	public static final int LIVE_MODE_6 = 6;
	public static final int LIVE_MODE_8 = 8;
	public static final int LIVE_MODE_32 = 32;
	public static final int LIVE_MODE_36 = 36;
	
	/**
	 * The play types are 0, 1 and 2, in the order clear, balance, fluent.
	 */
	public static final int LIVE_PLAY_TYPE_CLEAR = 0;
	public static final int LIVE_PLAY_TYPE_BALANCE = 1;
	public static final int LIVE_PLAY_TYPE_FLUENT = 2;
	
	public static final int BYTES_SIZE = 32;
	/**
	 * Results 0 to 2 overlap the play type values above, so the two sets cannot be mixed in one
	 * field.
	 */
	public static final int PROCESS_LOGIN_RESULT = 0;
	public static final int PROCESS_LIVE_RESULT = 1;
	public static final int PROCESS_PLAYBACK_RESULT = 2;
	
	// 退出程序
	public static final int EXIT_APP = 1000;
	
	// 退出进度框
	public static final int GOBACK_PROGRESS = 1001;
	
	// 快照GridView刷新
	public static final int SNAPSHOT_GRID_VIEW_REFRESH = 700;
	// 快照自动切换到下一张图片
	public static final int SNAPSHOT_PLAY_NEXT_IMAGE = 701;
	
	// 帮助加载完成，取消进度框
	public static final int HELP_PAGE_LOAD_FINISH = 702;
	
	// 录像列表刷新
	public static final int RECORDLIST_VIEW_REFRESH = 800;

	// 视频
	public static final int PLAYBACK_MODE = 1;
	/**
	 * LOCALVIDEO and PLAYBACK_MODE are both 1.
	 */
	public static final int LOCALVIDEO = 1;
	
	// 报警视频数据更新
	public static final int ALARM_DATA_REFRESH = 900;
	// 检查更新信息和版本  
	public static final int CHECK_UPDATE_VERSION = 901;
	// 连接更新服务器失败
	public static final int CONNECT_UPDATE_SERVER_FAIL = 902;
	// 显示关于布局
	public static final int SHOW_ABOUT_VIEW = 904;
	// 按报警查看视频
	public static final int PLAY_ALARM_DATA = 905;
	// 报警下载对话框确定  
	public static final int ALARM_PROMPTDIALOG_OK = 906;
	
	// 账号登陆标记  
	public static final int UPDATE_PASSWORD_LOGINED = 600;
	/**
	 * 610 sits inside the device-add block, between DEV_LOGIN_AGAIN at 609 and
	 * ADD_DEV_NO_PRODUCT_NAME at 611.
	 */
	public static final int SAVE_DEVICE_ACTION = 610;
	
	/**
	 * 500 is next to ACTION_SNAPSHOT_ALL_FINISH at 501.
	 */
	public static final int ACTION_CLOSE_SETTING_LAYOUT = 500;
	
	// 连接动作标记  
	public static final int ADD_DEV_CON_SUCCESSFUL = 601;
	/**
	 * The device-add codes run from 601 to 611, with 610 declared separately above.
	 */
	public static final int ADD_DEV_CON_FAIL = 602;
	public static final int ADD_DEV_DUPLICATE_NAME = 603;
	public static final int ADD_DEV_LOGIN_SUCCESSFUL = 604;
	public static final int ADD_DEV_LOGIN_NORIGHT = 605;
	public static final int ADD_DEV_DISMISS_WAITDIALOG = 606;
	public static final int ADD_DEV_SHOW_WAITDIALOG = 607;
	public static final int DEV_MAN_DATA_REFRESH = 608;
	public static final int DEV_LOGIN_AGAIN = 609;
	public static final int ADD_DEV_NO_PRODUCT_NAME = 611;
	
	// 初始化
	public static final int INIT_AND_CONSTRAST_SMART_PUSH = 401;
	// 退出动作
	public static final int DESTROY_INIT = 2000;
	
	// 关闭或者打开推送
	public static final int OPEN_OR_CLOSE_SMART_PUSH_CALL_BACK = 400;
	
	// 网络消息回调状态
	public static final int NET_MSG_CONNECT_START = 0;
    /**
     * The network callback states are numbered 0 to 28 with no gaps, in the order the declarations
     * appear.
     */
    public static final int NET_MSG_CONNECT_SUCCESS = 1;
    public static final int NET_MSG_CONNECT_FAIL = 2;
    public static final int NET_MSG_CONNECT_CLOSED = 3;
    public static final int NET_MSG_LOGIN_REQUEST = 4;
    public static final int NET_MSG_LOGIN_SUCCESS = 5;
    public static final int NET_MSG_LOGIN_USER_LOGINED = 6;
    public static final int NET_MSG_LOGIN_NO_USER_NAME = 7;
    public static final int NET_MSG_LOGIN_PASSWORD_ERROR = 8;
    public static final int NET_MSG_LOGIN_FAIL = 9;
    public static final int NET_MSG_LOGIN_NO_RIGHT = 10;
    
    /**
     * The numbering continues here without a break from NET_MSG_LOGIN_NO_RIGHT at 10.
     */
    public static final int NET_MSG_IP_FILTER = 11;
    public static final int NET_MSG_OVER_MAX_USER = 12;
    public static final int NET_MSG_PREVIEW_WAIT_LOGIN = 13;
    public static final int NET_MSG_PREVIEW_OPEN_STREAM = 14;
    public static final int NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS = 15;
    public static final int NET_MSG_PREVIEW_OPEN_STREAM_FAIL = 16;
    public static final int NET_MSG_PREVIEW_STREAM_CLOSED = 17;
    public static final int NET_MSG_PREVIEW_DEV_OFF_LIVE = 18;
    public static final int NET_MSG_PREVIEW_DEV_ON_LIVE = 19;
    public static final int NET_MSG_PREVIEW_CLOSE_VIDEO = 20;
    public static final int NET_MSG_PREVIEW_MAX_PREV_NUM_ERR = 21;
    public static final int NET_MSG_RECORD_PLAY_CLOSED = 22;
    public static final int NET_MSG_RECORD_PLAY_NO_DATA = 23;
    public static final int NET_MSG_RECORD_PLAY_WAIT_LOGIN = 24;
    public static final int NET_MSG_RECORD_PLAY_OPEN_STREAM = 25;
    public static final int NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS = 26;
    public static final int NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL = 27;
    public static final int NET_MSG_RECORD_PLAY_MUTEX_PLAYBACK = 28;
    
    // 点中图片时   判断是否拷贝通道时或者是数据  类型  
    public static final int TYPE_OF_COPY_CHANNEL = 0;
    /**
     * These are 0 and 1, which is separate from the COPY_CHANNELS and COPY_WEEK request codes
     * below.
     */
    public static final int TYPE_OF_COPY_WEEK = 1;

    /**
     * COPY_CHANNELS and COPY_WEEK have the same values as SCAN_IP_REQ and SCAN_DEVICE_ID_REQ,
     * 10001 and 10002.
     */
    public static final int COPY_CHANNELS = 10001;
    public static final int COPY_WEEK = 10002;
    
    public static final int REFRASH_BUTTON_BACKGROUND = 10004;
    
    /**
     * 10003 is used only by SCAN_PUSH_ID_REQ, and 10004 is REFRASH_BUTTON_BACKGROUND.
     */
    public static final int SCAN_IP_REQ = 10001;
	public static final int SCAN_DEVICE_ID_REQ = 10002;
	public static final int SCAN_PUSH_ID_REQ = 10003;
	
    //权限  
    public static final int USER_RIGHT_DISK_MANAGE_INDEX = 28;
    /**
     * The right indices cover 25 to 31, but they are declared 28 to 31 first and then 25 to 27.
     */
    public static final int USER_RIGHT_MAINTAIN_INDEX = 29;
    public static final int USER_RIGHT_PARAMETER_INDEX = 30;
    public static final int USER_RIGHT_LOG_SEARCH_INDEX = 31;
	public static final int USER_RIGHT_MANUAL_RECORD_INDEX = 25;
	public static final int USER_RIGHT_SEQ_CONTROL_INDEX = 26;
	public static final int USER_RIGHT_REMOTE_LOGIN_INDEX = 27;
	/**
	 * ON is 0 and OFF is 1, so any nonzero value compared against these means OFF.
	 */
	public static final int ON = 0;
	public static final int OFF = 1;
	
	/**
	 * Its value is 0, the same as ON and TYPE_OF_COPY_CHANNEL.
	 */
	public static final int PICTURE = 0;
	
}
