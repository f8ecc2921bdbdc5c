package com.dallatia.rxcam.decode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Short beep (a generated tone, no sound file) and vibration after a snapshot or a QR decode.
 * The beep is played only while the ringer is in normal mode.
 */
public class BeepManager {

	private static final int BEEP_DURATION_MS = 200;
	private static final long VIBRATE_DURATION_MS = 200L;

	private Activity mActivity;
	private boolean mVibrate;
	private boolean mPlayBeep;
	private ToneGenerator mToneGenerator;

	public BeepManager(Activity activity, boolean vibrate) {
		mActivity = activity;
		mVibrate = vibrate;
		updatePrefs();
	}

	/** Re-reads the ringer mode; creates the tone generator the first time a beep is allowed. */
	public void updatePrefs() {
		AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		mPlayBeep = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		if (mPlayBeep && mToneGenerator == null) {
			mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
		}
	}

	public void playBeepSoundAndVibrate() {
		if (mPlayBeep && mToneGenerator != null) {
			mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
		}
		if (mVibrate) {
			Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION_MS);
		}
	}
}
