/*
 * Click listener for a dialog shown by ConfigActivity. It keeps that activity only to pass it to
 * the static ConfigActivity.logout, and it dismisses the dialog itself.
 */
package app.sede.callbacks;

import android.content.DialogInterface;

import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;

public class LogoutListener implements DialogInterface.OnClickListener {

    public final ConfigActivity activity;

    public LogoutListener(ConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Logout runs before the dialog closes, whichever button fired this listener.
        ConfigActivity.logout(this.activity);
        dialog.dismiss();
    }
}
