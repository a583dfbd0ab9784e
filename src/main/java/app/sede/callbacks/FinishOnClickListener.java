/*
 * Dialog button handler that finishes the splash screen it was built with, whatever button it is
 * attached to.
 */
package app.sede.callbacks;

import android.content.DialogInterface;

import com.valnomex.esigna.mobile.sede.views.activities.SplashActivity;

public class FinishOnClickListener implements DialogInterface.OnClickListener {

    public final SplashActivity activity;

    public FinishOnClickListener(final SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.finish();
    }

}
