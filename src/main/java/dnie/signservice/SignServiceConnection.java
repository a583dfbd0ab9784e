/*
 * Receives the bind result for the sign service. On connect, it stores the service in the manager,
 * records the caller's class name if the manager is bound, and starts the sign task on the
 * activity's UI thread. On disconnect, it clears the stored service.
 */
package dnie.signservice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valnomex.esigna.mobile.crypto.signservice.SignService;
import com.valnomex.esigna.mobile.sede.views.activities.ConfirmacionActivity;

public class SignServiceConnection implements ServiceConnection {
    public final SignServiceManager manager;
    public final Activity activity;
    public final SignServiceManager.SignListener listener;

    public SignServiceConnection(SignServiceManager manager, Activity activity, SignServiceManager.SignListener listener) {
        this.manager = manager;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast works only for the SignService.SignBinder of a service in the same process; any
        // other binder throws ClassCastException.
        manager.service = ((SignService.SignBinder) binder).getService();
        if (manager.bound) {
            manager.service.callerClassName = activity.getClass().getName();
        }
        // Android delivers this callback on the main thread, where runOnUiThread runs the task
        // immediately.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ConfirmacionActivity) listener).startSignTask(manager.service);
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Android calls this only when the connection is lost unexpectedly, not on unbindService,
        // so the service field can stay set after an unbind.
        manager.service = null;
    }
}
