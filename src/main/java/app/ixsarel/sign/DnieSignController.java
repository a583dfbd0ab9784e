/*
 * Drives certificate selection, PIN login and signing against a PKCS#11 token through one shared
 * controller. The constructor initializes the module through Pkcs11Operations and posts the result
 * to a main-thread handler, which sets state to 1 or 4 and tells the listener. signData and
 * requestPinAndSign refuse to work unless state is 1. initialize lists the token's certificates in
 * a dialog and stores the chosen one as JSON under the selectedAPCert preference, which
 * getCardSession and getCertificate decode later. requestPinAndSign logs in with a typed or cached
 * PIN and reports through confirmationCallback, while signData finds the key matching the first
 * token certificate and signs with it.
 */
package app.ixsarel.sign;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import app.certificate.CertificateInfo;
import app.signing.token.library.core.LayoutIds;
import app.signing.token.library.core.StringIds;
import app.certificate.ViewIdRes;
import app.fingerprint.error.FingerprintException;
import app.fingerprint.error.KeyAccessException;
import app.fingerprint.error.ValidationException;
import dnie.callbacks.CertificateSelectionCallback;
import dnie.callbacks.ConfirmationCallback;
import app.certificate.select.CertificateListener;
import app.certificate.select.CertificateSelector;
import app.fingerprint.api.Logger;

import com.google.gson.Gson;

import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

public class DnieSignController extends CertificateSelector {
    /**
     * Filled lazily by getInstance. On the main thread the posted state message runs after
     * getInstance has stored the new controller here, so the handler's lookup hands listeners this
     * same object.
     */
    public static DnieSignController instance;
    /**
     * PIN kept after a successful dialog login while requestPin is off, so requestPinAndSign can
     * log in again without a dialog; null until then.
     */
    public String cachedPin;
    /**
     * Set once the constructor has posted the initialization result, whether that result was
     * success or failure.
     */
    public boolean p11Ready = false;

    // state: 1 = reader ready, 4 = error
    public DnieSignController(final Activity activity) {
        super(activity);
        // The state and the listener belong on the main thread, whichever thread builds the controller.
        final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Code 1 means the module initialized; the listener gets an empty message.
                    case 1:
                        state = 1;
                        if (listener != null) listener.onCertificateChosen(DnieSignController.getInstance(DnieSignController.this.activity), state, "");
                        return true;
                    // Code 4 carries the error text in msg.obj, which must be non-null for
                    // toString here.
                    case 4:
                        state = 4;
                        if (listener != null) listener.onCertificateChosen(DnieSignController.getInstance(DnieSignController.this.activity), state, msg.obj.toString());
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        if (!p11Ready) {
            try {
                // initialize reports its own failures as false, which is posted as state 4 with a
                // fixed text; thrown exceptions go to the catch below instead. sendMessage only
                // queues the message, so state changes later on the main thread, not before the
                // constructor returns.
                handler.sendMessage(Pkcs11Operations.initialize(this.activity.getApplicationContext()) ? handler.obtainMessage(1) : handler.obtainMessage(4, "p11Initialize ERROR"));
                this.p11Ready = true;
                Logger.info("BR301 monitor", "p11Initialized!!!!");
            } catch (Exception e) {
                Logger.info("BR301 monitor", "p11Initialize ERROR");
                Logger.error("DNIeLibrary", e);
                this.state = 4;
                // Only a thrown exception lands here, and it is reported with state 4 and the
                // exception text. The shared instance is not assigned yet, so this one is passed.
                if (listener != null) listener.onCertificateChosen(this, state, e.toString());
            }
        }
    }

    /**
     * The activity is used only when the first controller is built; later calls return the
     * existing controller whatever activity they pass.
     */
    public static DnieSignController getInstance(Activity activity) {
        if (instance == null) {
            instance = new DnieSignController(activity);
        }
        return instance;
    }

    @Override
    public void setStateListener(ConfirmationCallback callback) {
        // Stored in confirmationCallback, which requestPinAndSign and both PIN dialog listeners
        // report through.
        confirmationCallback = callback;
    }

    @Override
    public void setFingerprintEnabled(boolean enabled) {
        // Kept under the requestPin preference that hasFingerprint reads; while true, every
        // requestPinAndSign call shows the PIN dialog and a successful PIN is not cached.
        preferences.edit().putBoolean("requestPin", enabled).apply();
    }

    @Override
    public void initialize() throws FingerprintException {
        // Certificates are read only once state is 1. Otherwise, and also when reading throws, the
        // list stays null and the no-certificates notice is shown.
        boolean isReady = state == 1;
        ArrayList<CertificateInfo> certificates = null;
        if (isReady) {
            try {
                X509Certificate[] x509Certificates = Pkcs11Operations.getCertificates();
                // A null or empty result also leaves the list null.
                if (x509Certificates != null && x509Certificates.length > 0) {
                    certificates = toApCertificates(x509Certificates);
                }
            } catch (PKCS11Exception | CertificateException e) {
                Logger.error("DNIeLibrary", e);
            }
        }

        // Si no hay certificados se muestra un aviso
        if (certificates == null || certificates.size() <= 0) {
            AlertDialog.Builder ad = new AlertDialog.Builder(activity);
            ad.setMessage(StringIds.no_hay_certificados);
            ad.setPositiveButton(StringIds.aceptar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            ad.show();
        } else {
            // Mostramos el dialog con los certificados
            ArrayList<String> items = new ArrayList<>();
            // A selectedIdx of -1 opens the list with nothing checked. Example: if the stored
            // certificate's X509 string equals the third entry's, selectedIdx becomes 2 and that
            // row is preselected; if several entries match, the last one wins.
            int i = 0;
            int selectedIdx = -1;
            for (CertificateInfo info : certificates) {
                // getCardSession re-reads and decodes the stored preference on every pass of this
                // loop.
                CertificateInfo actualCert = getCardSession();
                if (actualCert != null) {
                    if (info.X509.equals(actualCert.X509)) {
                        selectedIdx = i;
                    }
                }
                // Labels follow certificate order, so a clicked index addresses the same entry in
                // certs.
                items.add(info.subject.concat(" (").concat(info.issuer).concat(")"));
                i++;
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                    activity,
                    android.R.layout.select_dialog_singlechoice);
            arrayAdapter.addAll(items);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(StringIds.seleccione_certificado);
            final ArrayList<CertificateInfo> certs = certificates;
            builder.setSingleChoiceItems(arrayAdapter, selectedIdx, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dia, int which) {
                    //Save selected certs
                    CertificateInfo cert = certs.get(which);
                    getInstance(activity);
                    String json = new Gson().toJson(cert);
                    // getCardSession reads this key back, so the delegate gets the certificate
                    // just saved.
                    preferences.edit().putString("selectedAPCert", json).apply();
                    certificateDelegate.onCertificateSelected(getCardSession());
                    dia.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    public void setCanListener(CertificateSelectionCallback certificateDelegate) {
        this.certificateDelegate = certificateDelegate;
    }

    @Override
    public void attachActivity(Activity activity) {
        // An activity that is not a CertificateListener leaves the previous listener in place; the
        // activity itself is always replaced.
        if (activity instanceof CertificateListener) {
            this.listener = (CertificateListener) activity;
        }
        this.activity = activity;
    }

    @Override
    public boolean hasFingerprint() {
        // Defaults to false when the preference was never set.
        return preferences.getBoolean("requestPin", false);
    }

    @Override
    public void release() {
        // Runs the same login flow as requestPinAndSign(false), so the outcome arrives through
        // confirmationCallback.
        requestPinAndSign(false);
    }

    @Override
    public CertificateInfo getCardSession() {
        Gson gson = new Gson();
        CertificateInfo apCert = null;
        // An empty stored string means nothing has been chosen, and null is returned.
        String certString = preferences.getString("selectedAPCert", "");
        if (!certString.equals("")) {
            apCert = gson.fromJson(certString, CertificateInfo.class);
            // A decoding failure is only logged; the object is still returned with its certificate
            // field unset.
            try {
                String encodedCertificate = apCert.X509;
                if (encodedCertificate != null && !encodedCertificate.equals("")) {
                    apCert.certificate = CertificateInfo.decodeCertificate(encodedCertificate);
                }
            } catch (Exception e) {
                Logger.error("DNIeLibrary", e);
            }
        }
        return apCert;
    }

    @Override
    public byte[] signData(byte[] data, String signingAlg) throws FingerprintException, ValidationException, KeyAccessException {
        // Checked before touching the token, so an unready reader throws without any PKCS#11 call.
        if (state != 1) {
            throw new FingerprintException("Reader is not ready");
        }
        long[] keyPair;
        try {
            // A PKCS11Exception here becomes a FingerprintException; its error code appears only
            // in the debug log.
            keyPair = Pkcs11Operations.findSigningKeyHandles();
        } catch (PKCS11Exception e) {
            Logger.debug("PKCS11Exception", "find keypair failed.".concat(Long.toString(e.getErrorCode())));
            throw new FingerprintException("find keypair failed.");
        }
        try {
            long method = -1;
            // Only these two names, in any letter case, map to a mechanism; every other name keeps
            // -1 and is rejected. A null keyPair, meaning no certificate was found, is rejected
            // with the same message.
            if (signingAlg.equalsIgnoreCase("SHA1withRSA")) {
                method = PKCS11Constants.CKM_SHA1_RSA_PKCS;
            } else if (signingAlg.equalsIgnoreCase("SHA256withRSA")) {
                method = PKCS11Constants.CKM_SHA256_RSA_PKCS;
            }
            if (method < 0 || keyPair == null) {
                Logger.debug("getPKCS11ConstantFromAlgorithm", "Fail cause method is -1 or keyhandle null");
                // Thrown inside the try but not a PKCS11Exception, so it leaves the method as it
                // is.
                throw new FingerprintException("Algorithm not supported " + signingAlg);
            }
            byte[] signature = null;
            // Index 1 holds the private key handle; it is 0 when no matching private key was
            // found.
            long signKey = keyPair[1];
            CK_MECHANISM mechanism = null;
            // Null or empty data skips the token entirely and returns null.
            if (data != null && data.length != 0) {
                mechanism = new CK_MECHANISM();
                mechanism.mechanism = method;
                mechanism.pParameter = null;
                // C_SignInit must come before C_Sign; together they sign the whole buffer in one
                // step with the chosen mechanism.
                Pkcs11Operations.pkcs11.C_SignInit(-1L, mechanism, signKey);
                signature = Pkcs11Operations.pkcs11.C_Sign(-1L, data);
            }
            return signature;
        } catch (PKCS11Exception e) {
            Logger.debug("PKCS11Exception", "Signature failed. err Code ".concat(Long.toString(e.getErrorCode())));
            // The token's error code is included in the thrown message.
            throw new FingerprintException("Signature failed. err Code ".concat(Long.toString(e.getErrorCode())));
        }
    }

    @Override
    public X509Certificate getCertificate() {
        X509Certificate x509Certificate = null;
        CertificateInfo apCert = getCardSession();
        if (apCert != null) {
            try {
                // Decodes the stored X509 string again rather than reusing the certificate field;
                // returns null when nothing is stored or decoding fails.
                x509Certificate = CertificateInfo.decodeCertificate(apCert.X509);
            } catch (CertificateException e) {
                Logger.debug("getSignCertificate", e.getMessage());
            }
        }
        return x509Certificate;
    }

    public final boolean loginUser(String pin) {
        // Success means loginWithPin did not throw, so a null PIN counts as success without any
        // login.
        boolean success = true;
        try {
            Pkcs11Operations.loginWithPin(pin);
        } catch (PKCS11Exception e) {
            Logger.info("ixsarel", "PKCS11Exception at P11Operation.loginUser(pin)");
            Logger.error("DNIeLibrary", e);
            success = false;
        }
        return success;
    }

    // Helpers

    public final ArrayList<CertificateInfo> toApCertificates(X509Certificate[] x509Certificates) {
        ArrayList<CertificateInfo> certificates = new ArrayList<>();
        // Null entries, which getCertificates leaves when a value is missing, and entries that
        // fail to encode are skipped, so the list can be shorter than the array.
        for (X509Certificate x509Certificate : x509Certificates) {
            if (x509Certificate != null) {
                CertificateInfo apCert;
                try {
                    apCert = new CertificateInfo(x509Certificate);
                    certificates.add(apCert);
                } catch (CertificateEncodingException e) {
                    Logger.error("DNIeLibrary", e);
                }
            }
        }
        return certificates;
    }

    /**
     * Every outcome goes to handleSignResult.
     * Not ready gives "1111", no selected certificate gives "1100". The PIN dialog appears when
     * requestPin is on or forcePinDialog is set; otherwise cachedPin is used.
     */
    public void requestPinAndSign(final boolean forcePinDialog) {
        Logger.debug("IxsaRel", "requestSignatureTask()");
        if (state != 1) {
            confirmationCallback.handleSignResult(false, "1111");
        } else {
            final CertificateInfo certificateInfo = getCardSession();
            if (certificateInfo == null) {
                confirmationCallback.handleSignResult(false, "1100");
            } else if (hasFingerprint() || forcePinDialog) {
                Context context = activity;
                // The dialog has no way to close except its buttons: OK runs PinOkListener and
                // Cancel runs PinCancelListener, and each of them reports the result.
                AlertDialog.Builder b = new AlertDialog.Builder(context);
                View v = View.inflate(context, LayoutIds.request_pin, null);
                final AppCompatEditText input = v.findViewById(ViewIdRes.editTextRequestPin);
                b.setTitle(StringIds.write_pin);
                b.setView(v);
                // PinOkListener logs in with the typed PIN and, on success with requestPin off,
                // stores it in cachedPin for later calls.
                b.setPositiveButton(StringIds.aceptar, new PinOkListener(this, input, false));
                b.setNegativeButton(StringIds.cancelar, new PinCancelListener(this, false));
                b.setCancelable(false);
                b.create().show();
            } else {
                // With no cached PIN, recurses once with forcePinDialog true to show the dialog. A
                // failed cached login returns "1101" and keeps the same cachedPin for the next
                // call.
                if (cachedPin == null) {
                    requestPinAndSign(true);
                } else if (loginUser(cachedPin)) {
                    confirmationCallback.handleSignResult(true, "");
                } else {
                    confirmationCallback.handleSignResult(false, "1101");
                }
            }
        }
    }
}
