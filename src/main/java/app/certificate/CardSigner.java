/*
 * Declares the contract a signer implementation fulfils: handing back a CertificateInfo session
 * and an X509Certificate, accepting two callback listeners and an Activity, initialize and release
 * calls, a fingerprint on/off switch with a matching query, and signing of byte arrays under a
 * named algorithm.
 */
package app.certificate;

import android.app.Activity;

import dnie.callbacks.CertificateSelectionCallback;
import dnie.callbacks.ConfirmationCallback;
import app.fingerprint.error.FingerprintException;
import app.fingerprint.error.KeyAccessException;
import app.fingerprint.error.ValidationException;

import java.security.cert.X509Certificate;

public interface CardSigner {
    CertificateInfo getCardSession();

    void setCanListener(CertificateSelectionCallback canRequestListener);

    void setStateListener(ConfirmationCallback stateListener);

    void release();

    /**
     * Signs the provided data with the given signature algorithm.
     *
     * @param contents  raw byte content to sign
     */
    byte[] signData(byte[] contents, String algorithm) throws FingerprintException, ValidationException, KeyAccessException;

    X509Certificate getCertificate();

    /**
     * Apart from signData, this is the only method here that declares a checked exception, so
     * every caller must handle or rethrow FingerprintException.
     */
    void initialize() throws FingerprintException;

    void attachActivity(Activity activity);

    void setFingerprintEnabled(boolean enabled);

    boolean hasFingerprint();
}
