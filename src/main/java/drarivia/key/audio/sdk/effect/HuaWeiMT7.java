/*
 * Turns the Huawei setting dts_mode from 3 to 0 and later back to 3, calling SettingsEx$Systemex
 * putInt and getInt through reflection as static methods with a null receiver. Any reflection
 * failure in set marks isSupport false, and restore then skips.
 */
package drarivia.key.audio.sdk.effect;

import android.content.ContentResolver;
import android.content.Context;

import java.lang.reflect.Method;

public class HuaWeiMT7 {
	public static boolean isSupport = true;
	public static boolean needRestore;
	public static Method mtdGetInt, mtdPutInt;
	public static Class clsSystemex;
	public static Context mContext;

	public static void restore() {
		if (!isSupport) {
			return;
		}

		if (needRestore) {
			try {
				// Writing 3 rather than a saved value works because set only changes the setting
				// when it read 3.
				mtdPutInt.invoke(null, mContext.getContentResolver(), "dts_mode", 3);
			} catch (Exception e) {
			}
			needRestore = false;
		}
	}

	public static void set(Context context) {
		mContext = context;
		needRestore = false;

		try {
			clsSystemex = Class.forName("com.huawei.android.provider.SettingsEx$Systemex");
			mtdPutInt = clsSystemex.getDeclaredMethod("putInt", ContentResolver.class,
					String.class, int.class);
			mtdGetInt = clsSystemex.getDeclaredMethod("getInt", ContentResolver.class,
					String.class, int.class);

			Integer current = (Integer) mtdGetInt.invoke(null, mContext.getContentResolver(),
					"dts_mode", 0);
			// Only a current value of 3 is changed; for example 0 or 1 is left as is and
			// needRestore stays false.
			if (current == 3) {
				needRestore = true;
				mtdPutInt.invoke(null, mContext.getContentResolver(), "dts_mode", 0);
			}

			isSupport = true;
		} catch (Exception e) {
			isSupport = false;
			needRestore = false;
			return;
		}

	}
}
