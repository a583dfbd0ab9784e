/*
 * Shows the splash screen's update dialog when run, but skips it once the activity is finishing,
 * so no dialog opens over a closing screen.
 */
package app.sede.callbacks;

import com.valnomex.esigna.mobile.sede.views.activities.SplashActivity;

public class SplashUpdateRunnable implements Runnable {

    public final SplashActivity activity;

    public SplashUpdateRunnable(final SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            SplashActivity.showUpdateDialog(activity);
        }
    }

}
