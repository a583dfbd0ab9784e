/*
 * Reacts to fingerprint events from FingerprintHelper in two modes chosen by the listener. With no
 * listener, a successful scan stores the manager's current PIN encrypted with AES-CCM, its AES key
 * wrapped by RSA, and turns the fingerprint preference on; with a listener, a scan recovers that
 * PIN, checks it and passes it on. onReady prepares the cipher and shows the fingerprint dialog
 * when showDialog is set. retryOnError lets the cancel button and non-fatal errors fall back to
 * the typed-PIN dialog through requestPin.
 */
package app.cert.auth;

import app.certificate.StringRes;
import dnie.callbacks.SignCallback;
import app.fingerprint.api.Logger;
import app.fingerprint.handler.DeviceIdentity;
import app.fingerprint.ui.FingerprintCallback;
import app.fingerprint.ui.FingerprintHelper;
import app.fingerprint.ui.FingerprintSetupException;
import app.fingerprint.dialog.FingerprintDialog;
import app.fingerprint.dialog.FingerprintDialogSupport;
import app.crypto.store.AesCcmCipher;
import app.crypto.store.PrefsStore;
import app.crypto.store.PrefsWrapper;
import app.crypto.store.RsaKeyWrapper;

import androidx.fragment.app.FragmentActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintPinHandler implements FingerprintCallback {

    public final boolean showDialog;
    public final boolean retryOnError;
    public final DnieManager manager;
    public final SignCallback listener;

    public FingerprintPinHandler(DnieManager manager, SignCallback listener, boolean retryOnError, boolean showDialog) {
        this.manager = manager;
        this.listener = listener;
        this.retryOnError = retryOnError;
        this.showDialog = showDialog;
    }

    @Override
    public void onReady(final FingerprintHelper helper) {
        Logger.trace("FP","onFingerprintReady");

        // Only with retryOnError does cancel switch to the typed PIN; otherwise helper keeps
        // whatever listener it already holds, and that one is handed to the dialog below.
        if (this.retryOnError) {
            helper.cancelButtonListener = new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    helper.dismissDialog();
                    FingerprintPinHandler.this.manager.requestPin(false, true, FingerprintPinHandler.this.listener);
                }
            };
        }

        // With showDialog false nothing is shown here, and onCanceled calls helper.initKey()
        // instead.
        if (this.showDialog) {
            boolean keyValid = true;

            // Error 9 is raised both when no key was generated and when the activity reference is
            // empty, and no dialog is built in either case.
            if (!helper.keyGenerated) {
                helper.handleError(9);
            }
            else if (helper.activityRef.get() == null){
                helper.handleError(9);
            }
            else {
                try {
                    // The keystore must be loaded before getKey; the null argument loads it
                    // without an input stream.
                    helper.keyStore.load(null);
                    // The key is read without a password and the cipher is initialised in encrypt
                    // mode.
                    SecretKey key = (SecretKey)helper.keyStore.getKey("esigna_fp_ks", null);
                    DeviceIdentity.init();
                    helper.cipher.init(Cipher.ENCRYPT_MODE, key);
                }
                catch (KeyPermanentlyInvalidatedException e) {
                    // An invalidated key does not throw here; it becomes error 8 below.
                    keyValid = false;
                }
                catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException e) {
                    Log.e("Fingerprint", null, e);
                    // Any other keystore or cipher failure ends setup by throwing
                    // FingerprintSetupException.
                    throw new FingerprintSetupException("Failed to init Cipher", e);
                }
                if (keyValid) {
                    // A FragmentActivity gets the support dialog and its support fragment manager,
                    // any other activity the platform dialog and fragment manager; both are
                    // non-cancelable, use helper as controller and wrap the initialised cipher in
                    // a CryptoObject.
                    if (helper.activityRef.get() instanceof FragmentActivity) {
                        FingerprintDialogSupport supportDialog = new FingerprintDialogSupport();
                        supportDialog.setCancelable(false);
                        supportDialog.controller = helper;
                        supportDialog.okClickListener = helper.cancelButtonListener;
                        supportDialog.cryptoObject = new FingerprintManager.CryptoObject(helper.cipher);
                        supportDialog.show(((FragmentActivity)helper.activityRef.get()).getSupportFragmentManager(), "fpDialogFragment");
                    }
                    else {
                        FingerprintDialog fpDialog = new FingerprintDialog();
                        fpDialog.setCancelable(false);
                        fpDialog.controller = helper;
                        fpDialog.okClickListener = helper.cancelButtonListener;
                        fpDialog.cryptoObject = new FingerprintManager.CryptoObject(helper.cipher);
                        fpDialog.show(helper.activityRef.get().getFragmentManager(), "fpDialogFragment");
                    }
                }
                else {
                    helper.handleError(8);
                }
            }

        }
    }


    @Override
    public void onError(FingerprintHelper helper, int errorCode, String errorMessage) {
        Logger.trace("SW", "onError: " + errorCode + " || " + errorMessage);
        // Fatal errors lead to the security settings instead of a retry; non-fatal ones fall back
        // to the PIN only when retryOnError is set.
        boolean fatal = FingerprintHelper.isFatalError(errorCode);

        if (fatal) {
            Toast.makeText(this.manager.activity, errorMessage, Toast.LENGTH_SHORT).show();

            // settingsShown is set before opening settings and never cleared here, so while it
            // stays true the settings screen is not opened again.
            if (!this.manager.settingsShown) {
                this.manager.settingsShown = true;
                this.manager.activity.startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
            }
        }
        else {
            Toast.makeText(this.manager.activity, StringRes.error_cargando_huella, Toast.LENGTH_SHORT).show();
            if (this.retryOnError) {
                // The fingerprint dialog is dismissed, then the same listener receives the typed
                // PIN result.
                helper.dismissDialog();
                this.manager.requestPin(false, true, this.listener);
            }
        }

    }

    @Override
    public void onCanceled(FingerprintHelper helper) {
        // Forwards to listener.onCanceled. helper.initKey() is called only when no dialog was
        // shown.
        Logger.trace("SW","onCanceled");

        if (this.listener != null) {
            this.listener.onCanceled();
        }

        if (!this.showDialog) {
            helper.initKey();
        }
    }

    @Override
    public void onAuthenticated(FingerprintHelper helper) {
        Logger.trace("SW","onAuthenticated");

        DnieManager manager = this.manager;
        SignCallback listener = this.listener;

        if (listener == null) {
            // Sin listener: se guarda el PIN actual cifrado para la huella
            Logger.trace("SW","enabling pin");
            PrefsStore store = PrefsStore.getInstance(manager.activity);
            String prefKey = manager.getFingerprintPinKey();
            // storedPin is the manager's cached PIN, which the listener branch below sets after a
            // checked PIN.
            String pin = manager.storedPin;

            if (store == null) {
				// throw null raises a NullPointerException, so nothing is encrypted or written
				// without a store.
				throw null;
			}

            // 0 means success, 5 that commit returned false and 2 that any step threw; only 0
            // turns the fingerprint preference on.
            int result = 0;

            JSONObject data;
            try {
                data = AesCcmCipher.encrypt(pin.getBytes(), store.name.getBytes());
                byte aesKey[] = Base64.decode(data.getString("key"), Base64.DEFAULT);
                byte wrappedKey[] = RsaKeyWrapper.wrapKey(store.context, aesKey, store.fullName);
                // The JSON from encrypt holds the AES key under "key"; it is replaced by the form
                // wrapped under store.fullName before the JSON is saved.
                data.put("key", Base64.encodeToString(wrappedKey, Base64.DEFAULT));
                PrefsWrapper prefs = store.prefs;
                String value = data.toString();

                SharedPreferences.Editor editor = prefs.preferences.edit();
                editor.putString(prefKey, value);
                boolean saved = editor.commit();

                if (!saved) {
                    result = 5;
                    Log.e("SecureStorage", "STORE_ERROR");
                }
            }
            catch (Exception e) {
                result = 2;
            }

            if (result == 0) {
                Toast.makeText(manager.activity, StringRes.fp_success_enabled, Toast.LENGTH_SHORT).show();
                // The flag is written under the manager's own fingerprint preference key.
                manager.preferencesEditor.putBoolean(manager.getFingerprintPreferenceKey(), true).apply();
            } else {
                Toast.makeText(manager.activity, StringRes.fp_error_enabling, Toast.LENGTH_SHORT).show();
            }

        }
        else {
            // Con listener: se recupera y descifra el PIN guardado
            PrefsStore store = PrefsStore.getInstance(manager.activity);
            String prefKey = manager.getFingerprintPinKey();
            // The stored JSON must hold a base64 "key" and a "value" object with base64 "ct", "iv"
            // and "adata"; a missing entry, bad JSON, or failed unwrap or decrypt leaves pin null.
            String stored = store.prefs.preferences.getString(prefKey, null);

            String pin = null;
            if (stored != null) {
                try {
                    JSONObject data = new JSONObject(stored);
                    byte wrappedKey[] = Base64.decode(data.getString("key"), Base64.DEFAULT);
                    JSONObject value = data.getJSONObject("value");
                    byte cipherText[] = Base64.decode(value.getString("ct"), Base64.DEFAULT);
                    byte iv[] = Base64.decode(value.getString("iv"), Base64.DEFAULT);
                    byte adata[] = Base64.decode(value.getString("adata"), Base64.DEFAULT);

                    try {
                        // Unwrapping uses the same store.fullName that wrapping used when
                        // enabling.
                        byte aesKey[] = RsaKeyWrapper.unwrapKey(store.context, wrappedKey, store.fullName);
                        pin = AesCcmCipher.decrypt(cipherText, aesKey, iv, adata);
                    }
                    catch (Exception e) {
                        Log.e("SecureStorage", "Decrypt (RSA/AES) failed :", e.getCause());
                    }
                }
                catch (JSONException e) {
                    Log.e("SecureStorage", "Parse JSON data failed :", e);
                }
            }

            if (pin != null) {
                // The recovered PIN is checked again. Only a passing PIN is cached in storedPin
                // and sent to onPinAccepted.
                if (!manager.checkPin(pin)) {
                    // checkPin is the manager's own check, so in CsCertificateManager a recovered
                    // PIN that fails also counts as a PIN error.
                    listener.onError();
                }
                else {
                    manager.storedPin = pin;
                    listener.onPinAccepted(pin);
                }
            } else {
                Logger.trace("SW","pin is null");
                // Without a PIN the listener gets onError, not onCanceled, the same outcome as a
                // failed check.
                listener.onError();
            }

        }

    }

}
