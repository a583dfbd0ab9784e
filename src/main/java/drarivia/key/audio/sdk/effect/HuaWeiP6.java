/*
 * Turns off the Dolby mobile effect by binding to the service behind the
 * IDolbyMobileSystemInterface intent and calling its interface through reflection. set loads the
 * classes and methods and starts the bind; the effect only changes later, in onServiceConnected,
 * which wraps the binder with Stub.asInterface and calls setEffectOff. restore turns the effect
 * back on if setEffectOff switched it off and the interface object is still held, then unbinds.
 * set and restore are synchronized on the class and share its static state.
 */
package drarivia.key.audio.sdk.effect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import drarivia.key.audio.sdk.log.L;

import java.lang.reflect.Method;

// dolbymobilesystem
public class HuaWeiP6 {
	public static boolean isBind = false;
	public static boolean needRestore = false;
	public static Context mContext = null;
	public static Object objDolby = null;
	public static Method mtdAsInterface, mtdSetEffectOn, mtdGetEffectOn;
	public static Class clsDolby, clsDolbyStub;

	public static ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			L.d("AudioEff", "onServiceConnected()");
			try {
				objDolby = mtdAsInterface.invoke(null, service);
				setEffectOff();
			} catch (Exception e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			objDolby = null;
		}
	};

	public synchronized static void restore() {
		if (!isBind) {
			return;
		}

		try {			
			if (needRestore) {
				if (objDolby != null) {
					mtdSetEffectOn.invoke(objDolby, true);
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
			clsDolby = Class.forName("android.media.dolby.IDolbyMobileSystemInterface");
			clsDolbyStub = Class.forName("android.media.dolby.IDolbyMobileSystemInterface$Stub");

			// 获取方法
			mtdAsInterface = clsDolbyStub.getDeclaredMethod("asInterface", IBinder.class);

			// 获取方法
			mtdSetEffectOn = clsDolby.getDeclaredMethod("setEffectOn", boolean.class);
			mtdGetEffectOn = clsDolby.getDeclaredMethod("getEffectOn");

			// 第二步，bindService()
			mContext.bindService(new Intent("android.media.dolby.IDolbyMobileSystemInterface"),
					mConnection, Context.BIND_AUTO_CREATE);
			isBind = true;
			L.d("AudioEff", "bindService....");
		} catch (Exception e) {
			isBind = false;
			return;
		}
	}

	public static void setEffectOff() throws Exception {
		// Cleared first, so a failed read or an effect that is already off leaves restore with
		// nothing to undo.
		needRestore = false;
		boolean value = (Boolean) mtdGetEffectOn.invoke(objDolby);
		if (value) {
			needRestore = true;
			mtdSetEffectOn.invoke(objDolby, false);			
		}
	}
}
