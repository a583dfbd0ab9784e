package app.ellaro;

import android.content.Context;

import app.cert.auth.CsCertificateManager;

/**
 * Carries what the PIN step needs. requestPin passes the ciphered key and the certificate
 * text.
 */
public class PinListener implements CsCertificateManager.PinCallback {

    public final String x509;

    public final EllaRoService.ErrorCallback listener;
    public final Context context;
    public final EllaRoService service;
    public final String cipheredKey;

    public PinListener(EllaRoService service, String cipheredKey, EllaRoService.ErrorCallback listener, Context context, String x509) {
        this.service = service;
        this.cipheredKey = cipheredKey;
        this.listener = listener;
        this.context = context;
        this.x509 = x509;
    }
}
