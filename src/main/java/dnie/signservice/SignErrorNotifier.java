/*
 * Runnable that shows a short Toast with the error_al_firmar string over the listener's activity.
 */
package dnie.signservice;

import android.widget.Toast;

import app.resources.StringIds;

import com.valnomex.esigna.mobile.sede.views.activities.ConfirmacionActivity;

public class SignErrorNotifier implements Runnable {
    public final SignServiceManager.SignListener listener;

    public SignErrorNotifier(SignServiceManager manager, SignServiceManager.SignListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The listener must be a ConfirmacionActivity. Toast needs a thread with a Looper, so post
        // this to the main thread.
        ConfirmacionActivity activity = (ConfirmacionActivity) listener;
        Toast.makeText(activity, StringIds.error_al_firmar, Toast.LENGTH_SHORT).show();
    }
}
