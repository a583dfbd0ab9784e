/*
 * Switches the dirac_enabled audio parameter off through AudioManager and can put it back later.
 * set saves the string getParameters returns and, unless it already equals dirac_enabled=0, writes
 * that value and marks needRestore.
 */
package drarivia.key.audio.sdk.effect;

import android.media.AudioManager;

public class HM1 {
    public static final String NAME = "dirac_enabled";
    public static final String VALUE = "dirac_enabled=0";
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

        // 先判断是否打开了，"dirac_enabled=1"
        if (restoreValue != null) {
            // A null reply or one already equal to dirac_enabled=0 leaves needRestore false, so
            // restore writes nothing.
            if (!restoreValue.equals(VALUE)) {
                needRestore = true;
                audioMgr.setParameters(VALUE);
            }
        }
    }
}
