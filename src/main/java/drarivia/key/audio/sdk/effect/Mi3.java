/*
 * Turns off the DiracSound music setting through reflection and turns it on again later. set
 * builds a DiracSound(0, 0) object and, when getMusic reports a nonzero value, calls setMusic(0)
 * and marks needRestore; restore calls setMusic(1). Once set fails, isSupport stays false, and
 * every later set and restore call returns at once.
 */
package drarivia.key.audio.sdk.effect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

// 小米3
public class Mi3 {
	public static boolean isSupport = true;
	public static boolean needRestore;
	public static Method mtdGetMusic, mtdSetMusic;
	public static Object obj;

	public static void restore() {
		if (!isSupport) {
			return;
		}

		if (needRestore) {
			try {
				mtdSetMusic.invoke(obj, 1); // 0-disable, 1-enable
			} catch (Exception e) {
			}
			needRestore = false;
		}
	}

	public static void set() {
		if (!isSupport) {
			return;
		}

		needRestore = false;

		try {
			Class<?> clsDiracSound = Class.forName("android.media.audiofx.DiracSound");
			Constructor<?> constructor = clsDiracSound.getDeclaredConstructor(int.class, int.class);
			obj = constructor.newInstance(0, 0);
			mtdSetMusic = clsDiracSound.getDeclaredMethod("setMusic", int.class);
			mtdGetMusic = clsDiracSound.getDeclaredMethod("getMusic");
			isSupport = true;

			int value = (Integer) mtdGetMusic.invoke(obj);
			if (value != 0) {
				mtdSetMusic.invoke(obj, 0);
				needRestore = true;
			}
		} catch (Exception e) {
			isSupport = false;
			return;
		}

	}
}
