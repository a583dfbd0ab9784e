/*
 * Dialog button handler that opens the store through the splash screen's helper and then finishes
 * that screen.
 */
package app.sede.callbacks;

import android.content.DialogInterface;

import com.valnomex.esigna.mobile.sede.views.activities.SplashActivity;

public class ExitOnClickListener implements DialogInterface.OnClickListener {

    public final SplashActivity activity;

    public ExitOnClickListener(final SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        SplashActivity.openStore(activity);
        activity.finish();
    }

}
