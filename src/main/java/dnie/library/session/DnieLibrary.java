/*
 * Implements CardSigner for an NFC identity card reached through a JCA provider registered at
 * runtime. Shared preferences hold the "requestPin" flag and the card certificate as Gson JSON,
 * and the CAN store is kept to one CAN record. release drives setup: it asks for a CAN when none
 * is stored, opens the reader activity when no tag is known, and otherwise loads the keystore and
 * reports through DnieCallback. loadKeyStore relies on configureProviders to register the card
 * provider with the current tag and CAN. On the first load it saves the certificate and fills the
 * CAN record with the holder's name and serial, and signData then signs with the key under
 * CertFirmaDigital.
 */
package dnie.library.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.Tag;
import android.view.View;
import android.widget.EditText;

import app.certificate.CardSigner;
import app.certificate.CertificateInfo;
import app.certificate.LayoutRes;
import app.certificate.StringRes;
import app.certificate.ViewIdRes;
import dnie.callbacks.CertificateSelectionCallback;
import dnie.callbacks.ConfirmationCallback;
import app.fingerprint.error.FingerprintException;
import app.fingerprint.error.KeyAccessException;
import app.fingerprint.error.ValidationException;
import dnie.library.ui.PinDialogHandler;
import app.fingerprint.api.Logger;

import com.google.gson.Gson;
import com.valnomex.esigna.mobile.crypto.hardwarecert.dnie30.ui.DNIe30Reader;

import de.tsenger.androsmex.data.CANSpecDO;
import de.tsenger.androsmex.data.CANSpecDOStore;

import es.gob.jmulticard.jse.provider.DnieProvider;
import es.gob.jmulticard.ui.passwordcallback.CancelledOperationException;
import es.gob.jmulticard.ui.passwordcallback.DNIeDialogManager;
import es.gob.jmulticard.ui.passwordcallback.DialogUIHandler;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class DnieLibrary implements CardSigner {
    public SharedPreferences.Editor editor;
    public Activity activity;
    /**
     * Static and reassigned by each constructor; holds the "requestPin" flag and the "cert" JSON
     * that getCertificate reads.
     */
    public static SharedPreferences prefs;
    public CANSpecDOStore canStore;
    /**
     * Static so the reader activity can reach the current callback without a reference to this
     * object; release replaces it on each call that finds a CAN.
     */
    public static DnieListener listener;
    /**
     * Set by DnieCallback.onTagRead and handed to the card provider by configureProviders.
     */
    public Tag tag;
    /**
     * Cached after a successful loadKeyStore and reused by signData; set to null on every load
     * failure so the next call reloads.
     */
    public KeyStore keyStore;
    public ConfirmationCallback confirmationView;
    public static DnieLibrary instance;

    public DnieLibrary(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("DnieLibraryAndroid", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.apply();
        canStore = new CANSpecDOStore(activity);
        // Installs the PIN dialog handler in the card library's dialog manager before any card
        // access.
        updateDialogHandler();
    }

    @Override
    public void setStateListener(ConfirmationCallback view) {
        this.confirmationView = view;
    }

    @Override
    public void initialize() throws FingerprintException {

    }

    @Override
    public void setCanListener(CertificateSelectionCallback listener) {
        // Do nothing
    }

    @Override
    public void setFingerprintEnabled(boolean enabled) {
        // Cambiamos las preferencias si se requiere el pin o no
        editor.putBoolean("requestPin", enabled).apply();
        updateDialogHandler();
        // Clearing the static cache also drops a PIN kept while the flag was off.
        if (enabled) PinDialogHandler.cachedPin=null;
    }

    @Override
    public void attachActivity(Activity activity) {
        this.activity = activity;
        // Rebuilds the dialog handler so PIN dialogs open on the new activity.
        updateDialogHandler();
    }

    @Override
    public boolean hasFingerprint() {
        // False when the flag was never written.
        return prefs.getBoolean("requestPin", false);
    }

    @Override
    public void release() {
        // A stored CAN is required; without a tag the reader activity is opened
        CANSpecDO canSpec = null;
        try {
            // saveCanSpec keeps the store to one entry; any exception here, such as an empty
            // store, leaves canSpec null.
            canSpec = (CANSpecDO) canStore.getAll().firstElement();
        } catch (Exception ignored) {
        }

        // Without a CAN it is asked first; the certificate is read from the card at its first reading.
        boolean hasCanSpec = (canSpec != null);
        if (!hasCanSpec)
            requestCan();
        else {
            boolean readFail = false;
            // A fresh callback for each attempt, published statically so the reader activity
            // reports to it.
            listener = new DnieCallback(this);
            if (tag != null) {
                try {
                    // On first load the certificate is saved here, so onTagRead then finds it and
                    // reports success instead of calling release again.
                    loadKeyStore();
                    ((DnieCallback) listener).onTagRead(tag);
                    readFail = false;
                } catch (FingerprintException e) {
                    keyStore = null;
                    Logger.logException("DNIeLibrary", e);
                    readFail = true;
                } catch (CancelledOperationException e) {
                    Logger.logException("DNIeLibrary", e);
                    ((DnieCallback) listener).onPinFailed(2);
                    readFail = false;
                } catch (ValidationException e) {
                    Logger.logException("DNIeLibrary", e);
                    // A wrong CAN is dropped so the next attempt asks for it again.
                    canStore.delete(canSpec);
                    ((DnieCallback) listener).onPinFailed(-1);
                    readFail = false;
                }
            } else
                readFail = true;
            // Reached when no tag is known yet or after a FingerprintException.
            if (readFail) {
                Intent intent = new Intent(activity, DNIe30Reader.class);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Asks for the card's CAN and keeps it in the CAN store, then goes on with release. Cancelling
     * leaves the signature not configured.
     */
    public void requestCan() {
        View view = activity.getLayoutInflater().inflate(LayoutRes.request_can, null);
        final EditText input = view.findViewById(ViewIdRes.editTextRequestCan);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringRes.enter_can);
        builder.setMessage(StringRes.can_description);
        builder.setView(view);
        builder.setPositiveButton(StringRes.aceptar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The typed text is stored as-is with empty name and serial, even when empty;
                // release then runs again and, with a CAN present, goes on to the tag check.
                saveCanSpec(new CANSpecDO(input.getText().toString(), "", ""));
                release();
            }
        });
        builder.setNegativeButton(StringRes.cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmationView.handleSignResult(false, "1100");
            }
        });
        // Back presses and outside touches don't dismiss it, so it is closed through one of its
        // two buttons.
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public CertificateInfo getCardSession() {
        CertificateInfo result = null;
        try {
            X509Certificate cert = getCertificate();
            // Null when no certificate is stored or decoding fails; other exceptions are logged
            // and also give null.
            if (cert != null) result = new CertificateInfo(cert);
        } catch (Exception e) {
            Logger.logException("DNIeLibrary", e);
        }
        return result;
    }

    @Override
    public byte[] signData(byte[] toSign, String algorithm) throws FingerprintException, ValidationException, KeyAccessException {
        try {
            // A cached store is reused; otherwise loading needs the tag and CAN set earlier.
            KeyStore ks = keyStore != null ? keyStore : loadKeyStore();
            if (ks != null) {
                PrivateKey privateKey = (PrivateKey) ks.getKey("CertFirmaDigital", null);
                ks.getCertificate("CertFirmaDigital").getEncoded();
                // The provider is named explicitly, so the card provider signs whatever order
                // configureProviders left the providers in.
                Signature sign = Signature.getInstance(algorithm, "DNIeJCAProvider");
                sign.initSign(privateKey);
                sign.update(toSign);
                return sign.sign();

            } else {
                throw new FingerprintException("Error cargando keystore (ks = null)");
            }
        } catch (CancelledOperationException e) {
            Logger.logException("DNIeLibrary", e);
            throw new KeyAccessException();
        } catch (Exception e) {
            Logger.logException("DNIeLibrary", e);
            throw new ValidationException("Error firmando datos: " + e);
        }
    }

    @Override
    public X509Certificate getCertificate() {
        // Written by storeCertificate as Gson JSON of CertificateInfo; its X509 field is decoded
        // back.
        String encoded = prefs.getString("cert", null);
        if (encoded != null) {
            CertificateInfo info = new Gson().fromJson(encoded, CertificateInfo.class);
            try {
                return CertificateInfo.decodeCertificate(info.X509);
            } catch (CertificateException e) {
                Logger.logException("DNIeLibrary", e);
            }
        }
        return null;
    }

    public final String getCan() {
        CANSpecDO canSpec = null;
        try {
            canSpec = (CANSpecDO) canStore.getAll().firstElement();
        } catch (Exception ignored) {
        }

        if (canSpec != null) {
            String src = canSpec.getCanNumber();
            StringBuilder builder = new StringBuilder("000000");
            builder.append(src);
            // Prefixes six zeros and drops as many leading characters as the CAN has, which keeps
            // the last six: "1234" gives "0000001234", and dropping four characters leaves
            // "001234".
            return builder.toString().substring(src.length());
        }
        return null;
    }

    public KeyStore loadKeyStore() throws FingerprintException, ValidationException, CancelledOperationException {
        try {
            // Registers the card provider with the current tag and CAN; without a stored CAN
            // nothing is registered.
            configureProviders();
            keyStore = KeyStore.getInstance("MRTD");
            keyStore.load(null, null);
            // Only on the first load; once a certificate is stored, later loads skip the subject
            // parsing and the CAN rewrite.
            if (getCertificate() == null) {
                X509Certificate certificate = (X509Certificate) keyStore.getCertificate("CertFirmaDigital");
                storeCertificate(certificate);
                String subject = certificate.getSubjectDN().toString();
                Logger.debug("newCan", "certSubject: " + subject);
                // 12 is the length of "OID.2.5.4.5=", so this points just past it; the nine
                // characters from there (rowLength) become userNif.
                int serialNumberStart = subject.indexOf("OID.2.5.4.5=") + 12;
                int rowLength = 9;
                // 3 skips "CN=", and the name runs from there to the end of the subject with
                // "(FIRMA)" removed.
                int nameSubject = subject.indexOf("CN=") + 3;
                String can = getCan();
                if (can != null) {
                    String userName = subject.substring(nameSubject).replace("(FIRMA)", "");
                    String userNif = subject.substring(serialNumberStart, serialNumberStart + rowLength);
                    CANSpecDO canSpecDO = new CANSpecDO(can, userName, userNif);
                    Logger.debug("newCan", "canNumber: ***\nuserName: " + canSpecDO.getUserName() + "\nuserNif: " + canSpecDO.getUserNif());
                    // Replaces the CAN-only record from requestCan with one carrying the same CAN
                    // plus name and serial.
                    saveCanSpec(canSpecDO);
                }
            }
        } catch (CancelledOperationException e) {
            // Cleared, as below, so signData reloads instead of reusing a store that failed to load.
            keyStore = null;
            throw new CancelledOperationException("Operación cancelada por el usuario");
        } catch (Exception e) {
            keyStore = null;
            Logger.logException("DNIeLibrary", e);
            // The library's message text decides the mapping: "CAN incorrecto" becomes
            // ValidationException, which release answers by deleting the CAN; anything else
            // becomes FingerprintException.
            if (e.getMessage() != null && e.getMessage().contains("CAN incorrecto"))
                throw new ValidationException("Error al montar canal PACE. CAN incorrecto.");
            else
                throw new FingerprintException("No se ha podido recuperar el KeyStore: " + e);
        }
        return keyStore;
    }


    public final void configureProviders() {
        String can = getCan();
        if (can != null) {
            // Removing by name first keeps a single card provider, bound to the current tag and
            // CAN.
            Security.removeProvider("DNIeJCAProvider");
            DnieProvider dnieProvider = new DnieProvider();
            dnieProvider.setProviderTag(tag);
            dnieProvider.setProviderCan(can);
            Security.insertProviderAt(dnieProvider, 1);
            Security.removeProvider("BC");
            // Also inserted at position 1, after the card provider, so BouncyCastle ends up first
            // and the card provider second.
            Security.insertProviderAt(new BouncyCastleProvider(), 1);
            System.setProperty("es.gob.jmulticard.fastmode", "" + false);
        }

    }

    public void saveCanSpec(CANSpecDO canSpec) {
        // Clears every record so the store holds exactly one, the one getCan and release read with
        // firstElement.
        for (CANSpecDO canSpecDO : canStore.getAll()) canStore.delete(canSpecDO);
        canStore.save(canSpec);
    }


    public final void updateDialogHandler() {
        // The handler's requestPin is the inverse of the stored flag, so with "requestPin" false
        // the handler reuses and caches the PIN, and with it true it does neither.
        DialogUIHandler dialogHandler = new PinDialogHandler(activity, !prefs.getBoolean("requestPin", false));
        DNIeDialogManager.setDialogUIHandler(dialogHandler);
    }

    public final boolean storeCertificate(X509Certificate certificate) {
        try {
            // apply writes asynchronously but updates the in-memory preferences at once, so
            // getCertificate sees the value immediately.
            editor.putString("cert", new Gson().toJson(new CertificateInfo(certificate))).apply();
            return true;
        } catch (CertificateEncodingException e) {
            Logger.logException("DNIeLibrary", e);
        }
        // False only when the certificate can't be encoded into CertificateInfo.
        return false;
    }

    /**
     * Marker type; callers cast the static listener to DnieCallback to reach its methods.
     */
    public interface DnieListener {
    }
}
