/*
 * Changes the AudioManager global effect from 800 to 900 through reflection, and restore writes
 * 800 back. set looks up getGlobalEffect and setGlobalEffect on each call; if that lookup fails,
 * isSupport becomes false and restore returns at once.
 */
package drarivia.key.audio.sdk.effect;

import android.media.AudioManager;

import drarivia.key.audio.sdk.log.L;

import java.lang.reflect.Method;

public class HTCOneX {
	public static boolean isSupport = true;
	public static boolean needRestore;
	public static Method methodGetEff, methodSetEff;
	public static AudioManager mAudioMgr;

	public static void restore() {
		if (!isSupport) {
			return;
		}

		if (needRestore) {
			try {
				methodSetEff.invoke(mAudioMgr, 800, "com.android.settings");
			} catch (Exception e) {
			}
			needRestore = false;
		}
	}

	public static void set(AudioManager audioManager) {
		mAudioMgr = audioManager;
		needRestore = false;

		try {
			methodGetEff = AudioManager.class.getMethod("getGlobalEffect");
			methodSetEff = AudioManager.class.getMethod("setGlobalEffect",
					int.class, String.class);
			isSupport = true;
		} catch (Exception e) {
			L.d("Exception", e.getMessage());
			isSupport = false;
		}

		try {
			// A failure while reading the effect is swallowed here and leaves needRestore false,
			// so restore will not write 800.
			Integer value = (Integer) methodGetEff.invoke(mAudioMgr);
			if (800 == value) {
				needRestore = true;
				methodSetEff.invoke(mAudioMgr, 900, "com.android.settings");
			}
		} catch (Exception e) {
		}
	}
}
