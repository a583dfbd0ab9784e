package app.ellaro;

import android.content.Context;

import app.cert.auth.CsCertificateManager;

/**
 * Carries what the PIN step needs. requestPin passes the ciphered key as user and the certificate
 * text as serial.
 */
public class PinListener implements CsCertificateManager.PinCallback {

    public final String serial;

    public final EllaRoService.ErrorCallback listener;
    public final Context context;
    public final EllaRoService service;
    public final String user;

    public PinListener(EllaRoService service, String user, EllaRoService.ErrorCallback listener, Context context, String serial) {
        this.service = service;
        this.user = user;
        this.listener = listener;
        this.context = context;
        this.serial = serial;
    }
}
