/*
 * Dialog button listener whose click only dismisses the dialog, leaving the configuration screen
 * as it is.
 */
package app.sede.callbacks;

import android.content.DialogInterface;

import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;

public class CancelListener implements DialogInterface.OnClickListener {

    public CancelListener(ConfigActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
