/*
 * Dialog button listener that closes the dialog on click and does nothing else to the
 * configuration screen.
 */
package app.sede.callbacks;

import android.content.DialogInterface;

import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;

public class DismissListener implements DialogInterface.OnClickListener {

    public DismissListener(ConfigActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
