package app.sede.callbacks;

import android.content.DialogInterface;

import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;

public class ConfigApplyListener implements DialogInterface.OnClickListener {

    public final ConfigActivity activity;
    public final int index;
    public final String text;
    public final String message;

    public ConfigApplyListener(ConfigActivity activity, int index, String text, String message) {
        this.activity = activity;
        this.index = index;
        this.text = text;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first, then the index, text and message are handed to
        // saveCredentialsAndFinish.
        dialog.dismiss();
        ConfigActivity.saveCredentialsAndFinish(this.activity, this.index, this.text, this.message);
    }
}
