package com.dallatia.rxcam.network;

import static com.dallatia.rxcam.network.PlayInfo.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import com.dallatia.rxcam.customwidget.DataUpdater;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;

/**
 * STAND-IN for the DVR network/decoder library (a JNI binding whose native half can't be had).
 * It simulates the DVRs listed in the plain data file {@code stubs/dvrs.txt} (read from the file
 * system, relative to the working directory; else the class-path resource {@code /dvrs.txt}) and
 * works out every answer from that file and the calls made. Callbacks go to the
 * {@link DataUpdater} on the library's own thread. Months are 1-based; times are local, through
 * {@link Calendar} in the default time zone.
 */
public class SCDevice {
	private static final String DATA_FILE = "stubs/dvrs.txt";
	private static final long FRAME_MS = 200;
	/** Picture colour of each channel (by channel % 8), for snapshots and drawing. */
	private static final int[] COLOURS = { 0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFFFDD835,
			0xFF8E24AA, 0xFF00ACC1, 0xFFFB8C00, 0xFF6D4C41 };

	private static SCDevice mInstance;

	private final List<Dvr> mDvrs = new ArrayList<Dvr>();
	private final Map<Integer, Dvr> mLogins = new HashMap<Integer, Dvr>();
	private final Map<String, Stream> mLives = new HashMap<String, Stream>();
	private final Map<String, Stream> mPlays = new HashMap<String, Stream>();
	private final Map<Integer, Integer> mMonthResults = new HashMap<Integer, Integer>();
	private final Map<String, SearchChannelObject> mDayResults = new HashMap<String, SearchChannelObject>();
	private final Map<String, Integer> mPtzCommands = new HashMap<String, Integer>();
	private volatile DataUpdater mDataUpdater;
	private ScheduledExecutorService mExecutor;
	private boolean mInit, mSyncRunning, mSyncPaused;
	private int mSyncSpeed = 1;

	/** One simulated DVR, a line of the data file. */
	private static class Dvr {
		String mAddress, mUser, mPassword, mMac;
		int mPort, mChannels, mType;
		/** Recorded minute ranges [from, to) by "YYYY-MM-DD", or by "DD" for the current month. */
		final Map<String, List<int[]>> mDays = new HashMap<String, List<int[]>>();
	}

	/** An open live or playback stream of one channel. Times are in ms since 1970. */
	private static class Stream {
		final int mDvrId, mChannel;
		final long mFlag;
		final boolean mLive;
		boolean mSync, mPaused;
		int mSpeed = 1, mMute, mStreamType;
		/** Start of the play range, play position, time of the last frame tick. */
		long mStart, mPos, mLast;
		/** Recorded [from, to) pieces inside the play range, in order. */
		List<long[]> mRanges;
		OutputStream mRecord;
		ScheduledFuture<?> mFrames;

		Stream(int dvrId, int channel, long flag, boolean live) {
			mDvrId = dvrId;
			mChannel = channel;
			mFlag = flag;
			mLive = live;
		}
	}

	private SCDevice() {
	}

	public static synchronized SCDevice getInstance() {
		if (mInstance == null) {
			mInstance = new SCDevice();
		}
		return mInstance;
	}

	/** Loads the simulated DVRs once; later calls do nothing. */
	public synchronized void init() {
		if (mInit) {
			return;
		}
		mInit = true;
		try {
			File file = new File(DATA_FILE);
			InputStream in = file.isFile() ? new FileInputStream(file) : SCDevice.class.getResourceAsStream("/dvrs.txt");
			if (in == null) {
				return;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (!line.isEmpty() && !line.startsWith("#")) {
						mDvrs.add(parse(line));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Fields: address | port | user | password | channels | type | MAC | recordings. */
	private static Dvr parse(String line) {
		String[] f = line.split("\\|", -1);
		Dvr dvr = new Dvr();
		dvr.mAddress = f[0].trim();
		dvr.mPort = Integer.parseInt(f[1].trim());
		dvr.mUser = f[2].trim();
		dvr.mPassword = f[3].trim();
		dvr.mChannels = Integer.parseInt(f[4].trim());
		dvr.mType = Integer.parseInt(f[5].trim());
		dvr.mMac = f[6].trim();
		for (String day : f[7].split(";")) {
			String[] p = day.trim().split("\\s+");
			if (p.length < 2) {
				continue;
			}
			List<int[]> ranges = new ArrayList<int[]>();
			for (String range : p[1].split(",")) {
				String[] ends = range.split("-");
				ranges.add(new int[] { minutes(ends[0]), minutes(ends[1]) });
			}
			dvr.mDays.put(p[0], ranges);
		}
		return dvr;
	}

	private static int minutes(String hhmm) {
		String[] p = hhmm.trim().split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	/** Clears to black; there is nothing else to prepare, pictures are plain colour fills. */
	public void opengl2Init() {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
	}

	/** Fills the rectangle with the channel's colour while it streams, else black. */
	public void render(int dvrId, int channel, boolean clear, int x, int y, int width, int height) {
		int colour = Color.BLACK;
		synchronized (this) {
			String key = key(dvrId, channel);
			if (!clear && (mLives.containsKey(key) || mPlays.containsKey(key))) {
				colour = COLOURS[channel % COLOURS.length];
			}
		}
		GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
		GLES20.glScissor(x, y, width, height);
		GLES20.glClearColor(Color.red(colour) / 255f, Color.green(colour) / 255f, Color.blue(colour) / 255f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
	}

	public void setDataUpdater(DataUpdater dataUpdater) {
		mDataUpdater = dataUpdater;
	}

	/** Ends the P2P sessions: logs out every device logged in by its DDNS/P2P id. */
	public synchronized void deInitP2P() {
		for (Integer dvrId : new ArrayList<Integer>(mLogins.keySet())) {
			if (!isIp(mLogins.get(dvrId).mAddress)) {
				logoutDevice(dvrId);
			}
		}
	}

	/** Stops every stream, logs every device out and stops the callback thread. */
	public static void destroyAll() {
		SCDevice device = getInstance();
		synchronized (device) {
			device.closeStreams(s -> true);
			device.mLogins.clear();
			device.mSyncRunning = false;
			device.mSyncPaused = false;
			device.mSyncSpeed = 1;
			if (device.mExecutor != null) {
				device.mExecutor.shutdown();
				device.mExecutor = null;
			}
		}
	}

	/**
	 * Blocking login. The address is an IP (its port must match) or a DDNS/P2P id (any port).
	 * Returns a {@link PlayInfo} value; on success fills rsp and logs the device in under dvrId.
	 */
	public synchronized int loginDevice(int dvrId, String address, int port, String user, String password, LoginRsp rsp) {
		init();
		for (Dvr dvr : mDvrs) {
			if (!dvr.mAddress.equalsIgnoreCase(address) || (isIp(dvr.mAddress) && dvr.mPort != port)) {
				continue;
			}
			if (!dvr.mUser.equals(user)) {
				return NetMsgLoginNoUserName.getValue();
			}
			if (!dvr.mPassword.equals(password)) {
				return NetMsgLoginPasswordError.getValue();
			}
			logoutDevice(dvrId);
			mLogins.put(dvrId, dvr);
			rsp.macAddr = (dvr.mMac + '\0').getBytes(StandardCharsets.UTF_8);
			rsp.channelNum = dvr.mChannels;
			rsp.deviceType = dvr.mType;
			return NetMsgLoginSuccess.getValue();
		}
		return NetMsgConnectFail.getValue();
	}

	public synchronized void logoutDevice(final int dvrId) {
		closeStreams(s -> s.mDvrId == dvrId);
		mLogins.remove(dvrId);
	}

	/** The channel count of a logged-in device, else 0. */
	public synchronized int getChannelNum(int dvrId) {
		Dvr dvr = mLogins.get(dvrId);
		return dvr == null ? 0 : dvr.mChannels;
	}

	/** 0 when the device is logged in (every right granted), else -1. */
	public synchronized int getUserRight(int dvrId, UserRightParam userRight) {
		return mLogins.containsKey(dvrId) ? 0 : -1;
	}

	/** Writes a JPEG of the channel's picture (its plain colour) when the channel can be seen. */
	public static void snapshot(int dvrId, int channel, String path, int flag) {
		SCDevice device = getInstance();
		synchronized (device) {
			if (device.device(dvrId, channel) == null) {
				return;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(176, 144, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(COLOURS[channel % COLOURS.length]);
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// the library reports nothing when the picture can't be written
		}
		bitmap.recycle();
	}

	/** Keeps the command as the channel's last PTZ command; -1 when the channel can't be reached. */
	public synchronized int ptzControl(int dvrId, int channel, int command, int spOrpo, int flag) {
		if (device(dvrId, channel) == null) {
			return -1;
		}
		mPtzCommands.put(key(dvrId, channel), command);
		return 0;
	}

	/** The last PTZ command sent to the channel, -1 when none. */
	public synchronized int getLastPtzCommand(int dvrId, int channel) {
		Integer command = mPtzCommands.get(key(dvrId, channel));
		return command == null ? -1 : command;
	}

	// ---- live ----

	public synchronized void liveStart(int dvrId, int channel, int streamType, long flag) {
		Stream s = null;
		if (device(dvrId, channel) != null) {
			Stream old = mLives.get(key(dvrId, channel));
			if (old != null) {
				close(old);
			}
			s = new Stream(dvrId, channel, flag, true);
			s.mStreamType = streamType;
			mLives.put(key(dvrId, channel), s);
		}
		open(1, dvrId, channel, flag, s == null ? NetMsgPreviewOpenStreamFail : NetMsgPreviewOpenStreamSuccess, s);
	}

	public synchronized void liveStop(int dvrId, int channel) {
		Stream s = mLives.get(key(dvrId, channel));
		if (s != null) {
			close(s);
		}
	}

	/** type -1 mutes, 0 plays the sound. */
	public synchronized void liveMute(int dvrId, int channel, int type) {
		Stream s = mLives.get(key(dvrId, channel));
		if (s != null) {
			s.mMute = type;
		}
	}

	public synchronized void liveStartRecord(int dvrId, int channel, String path) {
		startRecord(mLives.get(key(dvrId, channel)), path);
	}

	public synchronized void liveStopRecord(int dvrId, int channel) {
		stopRecord(mLives.get(key(dvrId, channel)));
	}

	// ---- playback ----

	/**
	 * Plays the recordings of the day from the start to the end time (inclusive). Reports
	 * OpenStream, then OpenStreamSuccess, NoData, MutexPlayback (channel already played) or
	 * OpenStreamFail (not logged in).
	 */
	public synchronized void playStart(int dvrId, int channel, int year, int month, int day, int startHour, int startMin,
			int startSec, int endHour, int endMin, int endSec, boolean sync, long flag) {
		Dvr dvr = device(dvrId, channel);
		PlayInfo outcome = NetMsgRecordPlayOpenStreamFail;
		Stream s = null;
		if (dvr != null && mPlays.containsKey(key(dvrId, channel))) {
			outcome = NetMsgRecordPlayMutexPlayback;
		} else if (dvr != null) {
			s = new Stream(dvrId, channel, flag, false);
			s.mSync = sync;
			setRange(s, dvr, year, month, day, startHour, startMin, startSec, endHour, endMin, endSec);
			if (s.mPos < 0) {
				outcome = NetMsgRecordPlayNoData;
				s = null;
			} else {
				outcome = NetMsgRecordPlayOpenStreamSuccess;
				mPlays.put(key(dvrId, channel), s);
			}
		}
		open(2, dvrId, channel, flag, outcome, s);
	}

	public synchronized void playStop(int dvrId, int channel, boolean sync) {
		Stream s = mPlays.get(key(dvrId, channel));
		if (s != null) {
			close(s);
		}
	}

	/** Moves the stream to a new range; with no recording in it the stream ends with NoData. */
	public synchronized void playSeek(int dvrId, int channel, int year, int month, int day, int startHour, int startMin,
			int startSec, int endHour, int endMin, int endSec, boolean sync) {
		Stream s = mPlays.get(key(dvrId, channel));
		if (s == null) {
			return;
		}
		setRange(s, mLogins.get(dvrId), year, month, day, startHour, startMin, startSec, endHour, endMin, endSec);
		if (s.mPos < 0) {
			close(s);
			postInfo(2, NetMsgRecordPlayNoData.getValue(), 0, dvrId, channel, s.mFlag);
		}
	}

	public synchronized void playPause(int dvrId, int channel) {
		Stream s = mPlays.get(key(dvrId, channel));
		if (s != null) {
			s.mPaused = true;
		}
	}

	public synchronized void playResume(int dvrId, int channel) {
		Stream s = mPlays.get(key(dvrId, channel));
		if (s != null) {
			s.mPaused = false;
		}
	}

	/** speed 1, 2 .. 16 plays that many times faster; -2 .. -16 that many times slower. */
	public synchronized void playFF(int dvrId, int channel, int speed) {
		Stream s = mPlays.get(key(dvrId, channel));
		if (s != null) {
			s.mSpeed = speed;
		}
	}

	/** Pauses the stream and moves it one second on (over gaps), with one frame. */
	public synchronized void playSingleFrame(int dvrId, int channel) {
		final Stream s = mPlays.get(key(dvrId, channel));
		if (s == null) {
			return;
		}
		s.mPaused = true;
		if (step(s, 1000)) {
			post(() -> notifyFrame(s));
		}
	}

	/** type 0 plays the sound, 1 or -1 mutes. */
	public synchronized void playMute(int dvrId, int channel, int type) {
		Stream s = mPlays.get(key(dvrId, channel));
		if (s != null) {
			s.mMute = type;
		}
	}

	public synchronized void playRecordStart(int dvrId, int channel, String path) {
		startRecord(mPlays.get(key(dvrId, channel)), path);
	}

	public synchronized void playRecordStop(int dvrId, int channel) {
		stopRecord(mPlays.get(key(dvrId, channel)));
	}

	/** Plays again from the start of the stream's range. */
	public synchronized void playReplayRecord(int dvrId, int channel) {
		Stream s = mPlays.get(key(dvrId, channel));
		if (s != null) {
			s.mPos = next(s, s.mStart);
		}
	}

	/** The play position in seconds since 1970, -1 when the channel is not played. */
	public synchronized long getPlayTime(int dvrId, int channel) {
		Stream s = mPlays.get(key(dvrId, channel));
		return s == null ? -1 : s.mPos / 1000;
	}

	// ---- synchronized playback: streams started with sync=true share one clock ----

	/** Starts the shared clock: sync streams advance from now on. */
	public synchronized void startPlaySync() {
		mSyncRunning = true;
	}

	/** Stops the shared clock; with close also closes the sync streams and resets the clock. */
	public synchronized void stopPlaySync(boolean close) {
		mSyncRunning = false;
		if (close) {
			closeStreams(s -> !s.mLive && s.mSync);
			mSyncPaused = false;
			mSyncSpeed = 1;
		}
	}

	public synchronized void playPauseSync() {
		mSyncPaused = true;
	}

	public synchronized void playResumeSync() {
		mSyncPaused = false;
	}

	public synchronized void playFFSync(int speed) {
		mSyncSpeed = speed;
	}

	/** Holds the shared clock for stepping; each stream then steps with playSingleFrame. */
	public synchronized void playSingleFrameSync() {
		mSyncPaused = true;
	}

	/** The earliest play position of the sync streams, in seconds; -1 when there is none. */
	public synchronized long getPlayTimeSync() {
		long time = -1;
		for (Stream s : mPlays.values()) {
			if (s.mSync && (time < 0 || s.mPos / 1000 < time)) {
				time = s.mPos / 1000;
			}
		}
		return time;
	}

	// ---- search ----

	/** Answers NetMsgSearchMonthDone with the mask of the days recorded: bit (day-1). */
	public synchronized void searchMonth(int dvrId, int year, int month, long flag) {
		Dvr dvr = mLogins.get(dvrId);
		int days = 0;
		if (dvr != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(year, month - 1, 1);
			int last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int day = 1; day <= last; day++) {
				if (!dayRanges(dvr, year, month, day).isEmpty()) {
					days |= 1 << (day - 1);
				}
			}
		}
		mMonthResults.put(dvrId, days);
		postInfo(NetMsgSearchMonthDone.getValue(), days, (dvr != null ? NetMsgQueryOK : NetMsgConnectFail).getValue(), dvrId, 0, flag);
	}

	/** The day mask of the device's last month search. */
	public synchronized int getMonthResult(int dvrId) {
		Integer days = mMonthResults.get(dvrId);
		return days == null ? 0 : days;
	}

	/** Answers NetMsgSearchDayDone; the runs of the day are then read with searchDayDetail. */
	public synchronized void searchDay(int dvrId, int channel, int year, int month, int day, int typeMask, long flag) {
		Dvr dvr = device(dvrId, channel);
		SearchChannelObject result = new SearchChannelObject();
		if (dvr != null) {
			List<int[]> ranges = dayRanges(dvr, year, month, day);
			if (!ranges.isEmpty()) {
				result.times = new ArrayList<TimeInfo>();
				int minute = 0;
				for (int[] range : ranges) {
					addRun(result.times, range[0] - minute, 0);
					addRun(result.times, range[1] - range[0], 1);
					minute = range[1];
				}
				addRun(result.times, 24 * 60 - minute, 0);
			}
		}
		mDayResults.put(key(dvrId, channel), result);
		postInfo(NetMsgSearchDayDone.getValue(), 0, (dvr != null ? NetMsgQueryOK : NetMsgConnectFail).getValue(), dvrId, channel, flag);
	}

	/** The channel's last day search; times is null when there was no data. */
	public synchronized SearchChannelObject searchDayDetail(int dvrId, int channel) {
		SearchChannelObject result = mDayResults.get(key(dvrId, channel));
		return result == null ? new SearchChannelObject() : result;
	}

	private static void addRun(List<TimeInfo> times, int minutes, int flag) {
		if (minutes > 0) {
			TimeInfo timeInfo = new TimeInfo();
			timeInfo.time = minutes;
			timeInfo.flag = flag;
			times.add(timeInfo);
		}
	}

	// ---- internals (called holding the lock unless said otherwise) ----

	private static String key(int dvrId, int channel) {
		return dvrId + "/" + channel;
	}

	private static boolean isIp(String address) {
		return address.matches("\\d+\\.\\d+\\.\\d+\\.\\d+");
	}

	/** The logged-in device when the channel exists on it, else null. */
	private Dvr device(int dvrId, int channel) {
		Dvr dvr = mLogins.get(dvrId);
		return dvr != null && channel >= 0 && channel < dvr.mChannels ? dvr : null;
	}

	/** The merged, ordered minute ranges recorded on the day. */
	private static List<int[]> dayRanges(Dvr dvr, int year, int month, int day) {
		List<int[]> all = new ArrayList<int[]>();
		List<int[]> dated = dvr.mDays.get(String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
		if (dated != null) {
			all.addAll(dated);
		}
		Calendar now = Calendar.getInstance();
		List<int[]> thisMonth = dvr.mDays.get(String.format(Locale.US, "%02d", day));
		if (thisMonth != null && now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) + 1 == month) {
			all.addAll(thisMonth);
		}
		Collections.sort(all, (a, b) -> a[0] - b[0]);
		List<int[]> merged = new ArrayList<int[]>();
		for (int[] range : all) {
			int[] last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
			if (last != null && range[0] <= last[1]) {
				last[1] = Math.max(last[1], range[1]);
			} else {
				merged.add(new int[] { range[0], range[1] });
			}
		}
		return merged;
	}

	/** ms since 1970 of a local time; minutes past 59 roll into the hours. */
	private static long at(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar.getTimeInMillis();
	}

	/** Sets the play range (end second included) and puts the position on its first recording. */
	private static void setRange(Stream s, Dvr dvr, int year, int month, int day, int startHour, int startMin,
			int startSec, int endHour, int endMin, int endSec) {
		s.mStart = at(year, month, day, startHour, startMin, startSec);
		long end = at(year, month, day, endHour, endMin, endSec) + 1000;
		s.mRanges = new ArrayList<long[]>();
		for (int[] range : dayRanges(dvr, year, month, day)) {
			long from = Math.max(at(year, month, day, 0, range[0], 0), s.mStart);
			long to = Math.min(at(year, month, day, 0, range[1], 0), end);
			if (from < to) {
				s.mRanges.add(new long[] { from, to });
			}
		}
		s.mPos = next(s, s.mStart);
	}

	/** The first recorded moment at or after t, -1 past the last recording of the range. */
	private static long next(Stream s, long t) {
		for (long[] range : s.mRanges) {
			if (t < range[1]) {
				return Math.max(t, range[0]);
			}
		}
		return -1;
	}

	/** Moves a playback on by ms, writing a frame; at the end closes it. False when it ended. */
	private boolean step(Stream s, long ms) {
		long t = next(s, s.mPos + ms);
		if (t < 0) {
			close(s);
			postInfo(2, NetMsgRecordPlayClosed.getValue(), 0, s.mDvrId, s.mChannel, s.mFlag);
			return false;
		}
		s.mPos = t;
		writeFrame(s);
		return true;
	}

	/** Reports the opening and its outcome; with a stream, then starts its frames. */
	private void open(final int type, final int dvrId, final int channel, final long flag, final PlayInfo outcome,
			final Stream s) {
		post(() -> {
			notifyInfo(type, (type == 1 ? NetMsgPreviewOpenStream : NetMsgRecordPlayOpenStream).getValue(), 0, dvrId,
					channel, flag);
			notifyInfo(type, outcome.getValue(), 0, dvrId, channel, flag);
			if (s != null) {
				synchronized (SCDevice.this) {
					if (isOpen(s)) {
						s.mLast = System.currentTimeMillis();
						s.mFrames = executor().scheduleAtFixedRate(() -> tick(s), FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
					}
				}
			}
		});
	}

	/** Frame timer (callback thread, not holding the lock). */
	private void tick(Stream s) {
		boolean frame;
		synchronized (this) {
			if (!isOpen(s)) {
				return;
			}
			long now = System.currentTimeMillis();
			long elapsed = now - s.mLast;
			s.mLast = now;
			if (s.mLive) {
				writeFrame(s);
				frame = true;
			} else if (!s.mPaused && (!s.mSync || (mSyncRunning && !mSyncPaused))) {
				int speed = s.mSync ? mSyncSpeed : s.mSpeed;
				frame = step(s, speed > 0 ? elapsed * speed : speed < 0 ? elapsed / -speed : elapsed);
			} else {
				frame = false;
			}
		}
		if (frame) {
			notifyFrame(s);
		}
	}

	private boolean isOpen(Stream s) {
		return (s.mLive ? mLives : mPlays).get(key(s.mDvrId, s.mChannel)) == s;
	}

	private void close(Stream s) {
		(s.mLive ? mLives : mPlays).remove(key(s.mDvrId, s.mChannel));
		if (s.mFrames != null) {
			s.mFrames.cancel(false);
		}
		stopRecord(s);
	}

	private void closeStreams(Predicate<Stream> which) {
		for (Map<String, Stream> streams : Arrays.asList(mLives, mPlays)) {
			for (Stream s : new ArrayList<Stream>(streams.values())) {
				if (which.test(s)) {
					close(s);
				}
			}
		}
	}

	private void startRecord(Stream s, String path) {
		if (s == null) {
			return;
		}
		stopRecord(s);
		try {
			s.mRecord = new FileOutputStream(path);
		} catch (IOException e) {
			s.mRecord = null;
		}
	}

	private void stopRecord(Stream s) {
		if (s == null || s.mRecord == null) {
			return;
		}
		try {
			s.mRecord.close();
		} catch (IOException e) {
			// nothing more can be saved
		}
		s.mRecord = null;
	}

	/** A recording gets 8 bytes a frame: the frame's time. */
	private void writeFrame(Stream s) {
		if (s.mRecord == null) {
			return;
		}
		try {
			s.mRecord.write(ByteBuffer.allocate(8).putLong(s.mLive ? System.currentTimeMillis() : s.mPos).array());
		} catch (IOException e) {
			stopRecord(s);
		}
	}

	private ScheduledExecutorService executor() {
		if (mExecutor == null) {
			mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread thread = new Thread(r, "SCDevice");
				thread.setDaemon(true);
				return thread;
			});
		}
		return mExecutor;
	}

	/** Runs the task on the callback thread, after the tasks posted before it. */
	private void post(Runnable task) {
		executor().execute(task);
	}

	private void postInfo(final int type, final int infoType, final int param, final int dvrId, final int channel,
			final long flag) {
		post(() -> notifyInfo(type, infoType, param, dvrId, channel, flag));
	}

	private void notifyInfo(int type, int infoType, int param, int dvrId, int channel, long flag) {
		DataUpdater dataUpdater = mDataUpdater;
		if (dataUpdater != null) {
			dataUpdater.viewInfoUpdate(type, infoType, param, dvrId, channel, flag);
		}
	}

	private void notifyFrame(Stream s) {
		DataUpdater dataUpdater = mDataUpdater;
		if (dataUpdater != null) {
			dataUpdater.viewUpdate(s.mDvrId, s.mChannel, s.mFlag);
		}
	}
}
