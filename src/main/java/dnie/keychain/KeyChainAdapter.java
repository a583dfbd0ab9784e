package dnie.keychain;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.util.Log;

import app.certificate.CertificateInfo;
import app.certificate.CardSigner;
import dnie.callbacks.CertificateSelectionCallback;
import dnie.callbacks.ConfirmationCallback;
import app.fingerprint.error.FingerprintException;
import app.fingerprint.error.KeyAccessException;
import app.fingerprint.error.ValidationException;
import app.fingerprint.api.Logger;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

/**
 * Implementación del almacén de claves android para generar firmas electrónicas (implementa CardSigner).
 */
public class KeyChainAdapter implements CardSigner {
    /**
     * Static slot for a shared adapter; this class never assigns it itself.
     */
    public static KeyChainAdapter instance;
    // Contexto en el que se llama (generalmente, actividad principal)
    public Activity activity;
    // Listener para conocer cuándo se ha resuelto el proceso de elección del certificado
    public CertificateSelectionCallback callback;
    /**
     * Cached first certificate of the chain; once set, getCertificate returns it without asking
     * the KeyChain again.
     */
    public X509Certificate certificate;
    /**
     * Cached alias; while null, getAlias reloads it from the preferences under the key "alias".
     */
    public String alias;
    public SharedPreferences preferences;

    // Listener del estado del proceso de firma
    public ConfirmationCallback view;

    /**
     * A null activity throws IllegalArgumentException before any field is set.
     */
    public KeyChainAdapter(Activity context) {
        // La actividad padre es necesaria para mostrar los distintos diálogos
        if (context == null) {
            throw new IllegalArgumentException("Es necesaria una actividad padre para " +
                    "mostrar los diálogos de seleccion de certificado");
        }

        this.activity = context;
        // The private preferences file keeps the chosen alias across restarts; getAlias reads it
        // back from there.
        this.preferences = activity.getSharedPreferences("DnieLibraryAndroid", Context.MODE_PRIVATE);
    }

    @Override
    public void setStateListener(ConfirmationCallback listener) {
        this.view = listener;
    }

    /**
     * Opens the system picker limited to RSA keys. The alias is stored in preferences and memory
     * before the callback runs, so getCardSession sees the new choice.
     */
    @Override
    public void initialize() throws FingerprintException {
        // Navegación por el KeyChain para elegir el certificado a utilizar
        KeyChain.choosePrivateKeyAlias(activity, new KeyChainAliasCallback() {
            @Override
            public void alias(final String alias) {
                // Runnable que notifica al callback tras guardar la información
                Runnable notificarCallback = new Runnable() {
                    @Override
                    public void run() {
                        CertificateInfo datosSession = getCardSession();

                        callback.onCertificateSelected(datosSession);
                    }
                };

                // Almacena el alias en las preferencias
                preferences.edit().putString("alias", alias).apply();
                // Set even when null, so a cancelled selection also clears the alias held in
                // memory, and the certificate of an earlier choice.
                KeyChainAdapter.this.alias = alias;
                certificate = null;

                // Si el usuario cancela la selección, no hay alias
                if (alias != null) {
                    try {
                        // Only the first entry of the chain is kept.
                        if (KeyChain.getCertificateChain(activity, alias) != null) {
                            certificate = KeyChain.getCertificateChain(activity, alias)[0];
                        }
                    } catch (KeyChainException e) {
                        Logger.error("Choose Alias", e.getMessage());
                        Logger.logException("DNIeLibrary", e);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag; the certificate stays null and the
                        // callback still runs.
                        Thread.currentThread().interrupt();
                    }
                }

                // Runs on every path, including cancel and KeyChain errors; the session passed on
                // is null when no certificate is known.
                notificarCallback.run();
            }
        }, new String[]{"RSA"}, null, null, -1, null);
    }

    @Override
    public void setCanListener(CertificateSelectionCallback listener) {
        callback = listener;
    }

    @Override
    public void attachActivity(Activity context) {
        // Later KeyChain calls use this activity; the preferences stay those opened in the
        // constructor.
        activity = context;
    }

    /**
     * Reports success when an alias is known, otherwise failure with code "1100".
     */
    @Override
    public void release() {
        if (getAlias() != null) {
            view.handleSignResult(Boolean.TRUE, "");
        } else {
            view.handleSignResult(Boolean.FALSE, "1100");
        }
    }

    /**
     * Returns null when no certificate is available. Issuer and subject names are the text after
     * the first "CN" plus three characters, up to the next comma: "CN=Test, O=X" gives "Test".
     * With no "CN" in the name, only the first two characters are dropped.
     */
    @Override
    public CertificateInfo getCardSession() {
        X509Certificate certificado = getCertificate();

        if (certificado == null) {
            return null;
        }

        String base64 = null;

        try {
            // If encoding fails, base64 stays null and the session is still built.
            base64 = CertificateInfo.encodeCertificate(certificado);
        } catch (CertificateEncodingException e) {
            Logger.logException("DNIeLibrary", e);
        }

        // Validity text is "notBefore - notAfter", both in MM/dd/yyyy.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        String validez = sdf.format(certificado.getNotBefore()) + " - " + sdf.format(certificate.getNotAfter());

        Log.d("ISSUER", certificado.getIssuerDN().getName());
        Log.d("SUBJECT", certificado.getSubjectDN().getName());

        String issuerName = certificado.getIssuerDN().getName();
        issuerName = issuerName.substring(issuerName.indexOf("CN") + 3, issuerName.length());
        if (issuerName.contains(",")) {
            issuerName = issuerName.substring(0, issuerName.indexOf(","));
        }

        String subjectName = certificado.getSubjectDN().getName();
        subjectName = subjectName.substring(subjectName.indexOf("CN") + 3, subjectName.length());
        if (subjectName.contains(",")) {
            subjectName = subjectName.substring(0, subjectName.indexOf(","));
        }

        CertificateInfo card = new CertificateInfo(issuerName, subjectName, validez, base64, "", getAlias());
        card.certificate = certificado;

        return card;
    }

    @Override
    public void setFingerprintEnabled(boolean fingerprintEnabled) {
        // No se utiliza en esta implementación, se mantiene por compatibilidad con el interfaz
    }

    /**
     * Signs with the KeyChain private key of the stored alias, using mechanism as the Signature
     * algorithm name, e.g. "SHA256withRSA". Returns null without signing when no alias is known.
     * Signature and algorithm failures become ValidationException; key access failures and
     * interruption become FingerprintException.
     */
    @Override
    public byte[] signData(byte[] data, String mechanism) throws FingerprintException, ValidationException, KeyAccessException {
        byte[] signedData = null;

        String alias = getAlias();
        if (alias != null) {
            try {
                // Refreshes the cached certificate from the chain before signing.
                X509Certificate[] chain = KeyChain.getCertificateChain(activity.getApplicationContext(), getAlias());
                if (chain == null) throw new FingerprintException();
                certificate = chain[0];
                PrivateKey key = KeyChain.getPrivateKey(activity.getApplicationContext(), this.alias);
                Signature signature = Signature.getInstance(mechanism);
                signature.initSign(key);
                signature.update(data);
                signedData = signature.sign();
            } catch (SignatureException e) {
                Logger.error("KeychainAdapter - sign", "java.security.SignatureException" + e.getMessage());
                throw new ValidationException();
            } catch (NoSuchAlgorithmException e) {
                Logger.error("KeychainAdapter - sign", "NoSuchAlgorithmException" + e.getMessage());
                throw new ValidationException();
            } catch (KeyChainException e) {
                Logger.error("KeychainAdapter - sign", "KeyChainException" + e.getMessage());
                throw new FingerprintException();
            } catch (InvalidKeyException e) {
                Logger.error("KeychainAdapter - sign", "InvalidKeyException" + e.getMessage());
                throw new FingerprintException();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller before reporting the failure.
                Thread.currentThread().interrupt();
                throw new FingerprintException();
            }
        }

        return signedData;
    }

    /**
     * A null or empty alias, or one no longer in the KeyChain, yields null. On KeyChain errors the
     * field is left unchanged and returned as it is.
     */
    @Override
    public X509Certificate getCertificate() {
        // Si ya se obtuvo, se devuelve
        if (certificate != null) {
            return certificate;
        }

        // Si no, se intenta obtener (obtenemos solo el primero de la cadena)
        try {
            String alias = getAlias();
            if (alias != null && !alias.isEmpty()) {
                X509Certificate[] chain = KeyChain.getCertificateChain(activity.getApplicationContext(), getAlias());
                certificate = chain != null ? chain[0] : null;
            } else {
                certificate = null;
            }
        } catch (KeyChainException e) {
            Logger.logException("DNIeLibrary", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return certificate;
    }

    /**
     * Memory first, then preferences; null when nothing is stored under "alias".
     */
    public String getAlias() {
        // Obtiene el nombre del certificado previamente seleccionado (preferencias -> memoria)
        if (alias == null) {
            alias = preferences.getString("alias", null);
        }
        return alias;
    }

    @Override
    public boolean hasFingerprint() {
        // Signing through the KeyChain never uses the fingerprint here.
        return false;
    }
}
