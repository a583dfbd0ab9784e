package app.sede.callbacks;

import android.content.DialogInterface;

import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;

/**
 * Retry button for a failed activation. It closes the dialog first, then repeats the activation
 * with the same option and retry flag.
 */
public class ConfigRetryListener implements DialogInterface.OnClickListener {

    public final ConfigActivity activity;
    public final int            option;
    public final boolean        retry;

    public ConfigRetryListener(final ConfigActivity activity, final int option, final boolean retry) {
        this.activity = activity;
        this.option = option;
        this.retry = retry;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        ConfigActivity.activateAccount(activity, option, retry);
    }

}
