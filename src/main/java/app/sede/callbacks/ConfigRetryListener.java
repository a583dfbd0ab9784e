package app.sede.callbacks;

import android.content.DialogInterface;

import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;

/**
 * Retry button for a failed activation. It closes the dialog first, then repeats the activation
 * with the same user id and finish flag.
 */
public class ConfigRetryListener implements DialogInterface.OnClickListener {

    public final ConfigActivity activity;
    public final int            idUser;
    public final boolean        finishOnAccept;

    public ConfigRetryListener(final ConfigActivity activity, final int idUser, final boolean finishOnAccept) {
        this.activity = activity;
        this.idUser = idUser;
        this.finishOnAccept = finishOnAccept;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        ConfigActivity.activateAccount(activity, idUser, finishOnAccept);
    }

}
