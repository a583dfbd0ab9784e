/*
 * Asks for Dolby to be disabled by broadcasting com.xiaomi.action_dolby_update with enable set to
 * 0; nothing is saved, so restore does nothing.
 */
package drarivia.key.audio.sdk.effect;

import android.content.Context;
import android.content.Intent;

public class Mi2_Old {
    public static Context mContext;

    public Mi2_Old() {
    }

    public static void set(Context context)
    {
        Mi2_Old.mContext = context;

        Intent intent = new Intent("com.xiaomi.action_dolby_update");
        intent.putExtra("enable", 0); // 0 - disable
        context.sendBroadcast(intent);
    }

    // 恢复设置，无须恢复
    public static void restore() {}
}
