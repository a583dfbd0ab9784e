/*
 * Handles the PIN dialog's submit button. The typed PIN must decrypt the ciphered private key
 * carried by the PinListener, and on success the key and its certificate are imported into
 * CsCertificateManager under that PIN and a positive result is sent. Wrong PINs count toward a
 * limit kept on the service.
 */
package app.cert.auth;

import app.ellaro.PinListener;
import app.certificate.StringRes;
import app.util.AppUtils;
import app.fingerprint.api.Logger;

import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class PinSubmitListener implements View.OnClickListener {
    public final CsCertificateManager.PinCallback callback;
    public final AppCompatEditText pinText;
    public final AlertDialog dialog;

    public PinSubmitListener(CsCertificateManager manager, CsCertificateManager.PinCallback callback, AppCompatEditText pinText, AlertDialog dialog) {
        this.callback = callback;
        this.pinText = pinText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String pin = this.pinText.getText().toString();
        PinListener pinListener = (PinListener) this.callback;
        // The count rises before the check; from 0, three wrong PINs in a row reach 3, which
        // closes the dialog with "-9", and a correct PIN resets it to 0.
        pinListener.service.retryCount++;
        byte encryptedKey[] = Base64.decode(pinListener.cipheredKey, Base64.DEFAULT);
        byte decrypted[] = AppUtils.decryptWithPassword(pin, encryptedKey);

        if (decrypted == null) {
            if (pinListener.service.retryCount == 3) {
                dialog.dismiss();
				pinListener.service.retryCount = 0;
				pinListener.listener.onError("-9");
            } else {
                pinText.setError(pinListener.context.getString(StringRes.error_pin_incorrecto));
            }
        } else {
			pinListener.service.retryCount = 0;
            byte certificate[] = Base64.decode(pinListener.x509, Base64.DEFAULT);

            try {
				// The decrypted bytes are themselves base64 of a PKCS#8 RSA key.
				byte[] keyData = Base64.decode(decrypted, Base64.DEFAULT);
				PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyData);
				KeyFactory factory = KeyFactory.getInstance("RSA");
				PrivateKey key = factory.generatePrivate(spec);
				// The typed PIN also becomes the PIN of the local keystore that importPrivateKey
				// builds.
				pinListener.service.manager.importPrivateKey(key, certificate, pin);

				if (dialog != null) {
					dialog.dismiss();
				}

				((CsCertificateManager.PinErrorCallback)pinListener.listener).owner.confirmationCallback.handleSignResult(Boolean.TRUE, "");
            } catch (Exception e) {
				if (dialog != null) {
					dialog.dismiss();
				}

				// Key-parsing or import failures close the dialog and report "-10".
				pinListener.listener.onError("-10");
				Logger.logError("DNIeLibrary",e);
            }
        }
    }
}
