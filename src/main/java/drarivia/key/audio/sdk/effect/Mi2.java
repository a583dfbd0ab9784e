/*
 * Turns off Dolby on the service behind the android.dolby.IDs intent and restores it later,
 * calling its binder interface through reflection. set loads IDs, IDs$Stub and the setDsOn and
 * getDsOn methods, then binds; the change itself happens in onServiceConnected through setDsOff.
 * restore switches Dolby back on only when setDsOff turned it off and the interface object is
 * still held, then unbinds and clears both flags.
 */
package drarivia.key.audio.sdk.effect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import drarivia.key.audio.sdk.log.L;

import java.lang.reflect.Method;

// 小米2
public class Mi2 {
	public static boolean isBind = false;
	public static boolean needRestore = false;
	public static Context mContext = null;
	public static Object objIDs = null;
	public static Method mtdAsInterface, mtdSetDs, mtdGetDs;
	public static Class clsIDs, clsIDsStub;

	public static ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			L.d("AudioEff", "onServiceConnected()");
			try {
				objIDs = mtdAsInterface.invoke(null, service);
				setDsOff();
			} catch (Exception e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			objIDs = null;
		}
	};

	public synchronized static void restore() {
		if (!isBind) {
			return;
		}

		try {			
			if (needRestore) {
				if (objIDs != null) {
					mtdSetDs.invoke(objIDs, true);
				}
			}
			mContext.unbindService(mConnection);
		} catch (Exception e) {
		}

		isBind = false;
		needRestore = false;
	}

	public synchronized static void set(Context context) {
		// isBind blocks a second bind until restore unbinds and clears it.
		if (context == null || isBind) {
			return;
		}

		mContext = context;

		try {
			// 构造
			clsIDs = Class.forName("android.dolby.IDs");
			clsIDsStub = Class.forName("android.dolby.IDs$Stub");
			// 获取方法
			mtdAsInterface = clsIDsStub.getDeclaredMethod("asInterface", IBinder.class);
			// 获取方法
			mtdSetDs = clsIDs.getDeclaredMethod("setDsOn", boolean.class);
			mtdGetDs = clsIDs.getDeclaredMethod("getDsOn", boolean[].class);

			// 第二步，bindService()
			mContext.bindService(new Intent("android.dolby.IDs"), mConnection,
					Context.BIND_AUTO_CREATE);
			isBind = true;
			L.d("AudioEff", "bindService....");
		} catch (Exception e) {
			isBind = false;
			return;
		}
	}

	public static void setDsOff() throws Exception {
		needRestore = false;
		// getDsOn fills this one-element array and returns an int; only a return of 0 together
		// with bools[0] true counts as on. For example, a return of 0 with false, or any nonzero
		// return, leaves needRestore false and Dolby untouched.
		boolean[] bools = new boolean[1];
		int value = (Integer) mtdGetDs.invoke(objIDs, bools);
		if (value == 0 && bools[0] == true) {
			needRestore = true;
			mtdSetDs.invoke(objIDs, false);			
		}
	}
}
