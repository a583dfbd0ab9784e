/*
 * Dialog button handler that only dismisses the dialog; the activity given to the constructor is
 * neither stored nor used.
 */
package app.sede.callbacks;

import android.content.DialogInterface;

import com.valnomex.esigna.mobile.sede.views.activities.SplashActivity;

public class DismissListener2 implements DialogInterface.OnClickListener {

    public DismissListener2(final SplashActivity activity) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Cerramos el popup
        dialog.dismiss();
    }

}
