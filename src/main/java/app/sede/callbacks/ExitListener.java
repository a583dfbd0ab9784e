/*
 * Handles the exit button of a configuration dialog. When certificate signing is allowed the
 * dialog is only dismissed and the user stays on the screen. Otherwise the screen closes,
 * returning its procedure id as an RESULT_OK extra named idTmt when that id is positive, or
 * opening MenuActivity when it is zero or negative.
 */
package app.sede.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.util.AppHelper;

import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;
import com.valnomex.esigna.mobile.sede.views.activities.MenuActivity;

public class ExitListener implements DialogInterface.OnClickListener {

    public final ConfigActivity activity;

    public ExitListener(ConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = this.activity.getApplicationContext();

        if (AppHelper.isCertificateSigningAllowed(context)) {
            dialog.dismiss();
        } else {
            dialog.dismiss();

            // A positive tmtId means the screen was opened for a procedure, so the caller receives
            // the id back instead of being sent to the menu.
            if (this.activity.tmtId > 0) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("idTmt", this.activity.tmtId);
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
            } else {
                Intent intent = new Intent(context, MenuActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }
}
