/*
 * Runnable used when the sign service already exists. It logs that the service is not created
 * again and passes the manager's current service to the listener's startSignTask.
 */
package dnie.signservice;

import app.fingerprint.api.Logger;

import com.valnomex.esigna.mobile.sede.views.activities.ConfirmacionActivity;

public class ExistingServiceNotifier implements Runnable {
    public final SignServiceManager manager;
    public final SignServiceManager.SignListener listener;

    public ExistingServiceNotifier(SignServiceManager manager, SignServiceManager.SignListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The listener must be a ConfirmacionActivity, or the cast throws ClassCastException.
        // manager.service is read when run executes, not when this object is built.
        Logger.info("SignService", "El servicio de firma ya existía, no se vuelve a crear");
        ((ConfirmacionActivity) listener).startSignTask(manager.service);
    }
}
