/*
 * Dialog button listener that carries a user id, username and password fixed at construction and,
 * on click, passes them with the activity to ConfigActivity.saveCredentialsAndFinish. Because the
 * fields are final, the click uses exactly the values supplied when the dialog was built.
 */
package app.sede.callbacks;

import android.content.DialogInterface;

import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;

public class ConfigApplyListener implements DialogInterface.OnClickListener {

    public final ConfigActivity activity;
    public final int idUser;
    public final String username;
    public final String password;

    public ConfigApplyListener(ConfigActivity activity, int idUser, String username, String password) {
        this.activity = activity;
        this.idUser = idUser;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first, then the user id, username and password are handed to
        // saveCredentialsAndFinish.
        dialog.dismiss();
        ConfigActivity.saveCredentialsAndFinish(this.activity, this.idUser, this.username, this.password);
    }
}
