/*
 * Works like HM1 with the dirac parameter: set saves what getParameters("dirac") returns and, when
 * that is not dirac=0, writes dirac=0 and marks needRestore; restore writes the saved string back
 * once and does nothing before set.
 */
package drarivia.key.audio.sdk.effect;

import android.media.AudioManager;

// 小米2A
public class Mi2A {
	public static final String NAME = "dirac";
	public static final String VALUE = "dirac=0";
	public static String restoreValue;
	public static boolean needRestore;
	public static AudioManager audioMgr;

	// 恢复原来的数值
	public static void restore() {
		if (audioMgr == null) {
			return;
		}

		if (needRestore) {
			audioMgr.setParameters(restoreValue);
			needRestore = false;
		}
	}

	// 设置参数
	public static void set(AudioManager audioManager) {
		audioMgr = audioManager;
		needRestore = false;

		// 保存原来的数值
		restoreValue = audioMgr.getParameters(NAME);

		// 先判断是否打开了，"dirac=1"
		if (restoreValue != null) {
			if (!restoreValue.equals(VALUE)) {
				needRestore = true;
				audioMgr.setParameters(VALUE);
			}
		}
	}
}
