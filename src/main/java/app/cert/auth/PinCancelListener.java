/*
 * Cancel button of the PIN dialog: closes it and reports error "-11" through the PinListener's
 * error listener; the manager argument is not kept.
 */
package app.cert.auth;

import app.ellaro.PinListener;

import android.content.DialogInterface;

public class PinCancelListener implements DialogInterface.OnClickListener {
    public final CsCertificateManager.PinCallback listener;

    public PinCancelListener(CsCertificateManager manager, CsCertificateManager.PinCallback callback) {
        this.listener = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
		((PinListener)this.listener).listener.onError("-11");
    }
}
