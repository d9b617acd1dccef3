/*
 * Plays short system tones for button presses, dialing, finishing and warning events through one
 * ToneGenerator created when the class loads. Each public method passes one of the int constants
 * to soundTone. soundTone starts that tone on the shared generator and only logs whether it
 * started.
 */
package jp.co.velralio.advop.ecoinfo.util;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

public class SoundGenerator {
	private static final String TAG = Tag.PREFIX + SoundGenerator.class.getSimpleName();
	/**
	 * Passed unchanged to ToneGenerator.startTone as the tone type. Each constant is used by
	 * exactly one public method.
	 */
	public static final int INPUT_CONFIRM = 107;
	public static final int INVALIDITY = 108;
	public static final int ORIGINATION = 109;
	public static final int NORMAL_FINISH = 110;
	public static final int PREPARE_FINISH = 111;
	public static final int SICKLY_WARNING1 = 112;
	public static final int SICKLY_WARNING2 = 113;
	public static final int SICKLY_WARNING3 = 114;
	public static final int HARD_WARNING = 115;

	/**
	 * Created once when the class first loads and shared by every play method.
	 */
	static ToneGenerator toneGenerator = null;
	static {
		// 100 is the top of ToneGenerator's 0 to 100 volume range.
		toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
	}

	/**
	 * input品ボタン押下音の再生
	 */
	public static void soundInput() {
		soundTone(SoundGenerator.INPUT_CONFIRM);
	}

	/**
	 * 無効なボタン押下音の再生
	 */
	public static void soundInvalidity() {
		soundTone(SoundGenerator.INVALIDITY);
	}

	/**
	 * 発信音の再生
	 */
	public static void soundOrigination() {
		soundTone(SoundGenerator.ORIGINATION);
	}

	/**
	 * 終了音の再生
	 */
	public static void soundNormalFinish() {
		soundTone(SoundGenerator.NORMAL_FINISH);
	}

	/**
	 * Unlike the methods above, this one and the warning variants below differ only in the
	 * constant they pass.
	 */
	public static void soundPrepareFinish() {
		soundTone(SoundGenerator.PREPARE_FINISH);
	}

	public static void soundSicklyWarning1() {
		soundTone(SoundGenerator.SICKLY_WARNING1);
	}

	public static void soundSicklyWarning2() {
		soundTone(SoundGenerator.SICKLY_WARNING2);
	}

	public static void soundSicklyWarning3() {
		soundTone(SoundGenerator.SICKLY_WARNING3);
	}

	public static void soundHardWarning() {
		soundTone(SoundGenerator.HARD_WARNING);
	}

	/**
	 * 指定した音で再生
	 * @param sound 音
	 */
	private static void soundTone(int sound) {
		// startTone returns false when the tone could not start. The result is only logged, so
		// callers cannot detect the failure.
		boolean flg = toneGenerator.startTone(sound);
		Log.i(TAG, "Tone Type " + sound + "  = " + flg);
	}

}
