package app.fingerprint.ui;

import androidx.fragment.app.FragmentActivity;
import app.util.AppUtils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.View;

import app.fingerprint.dialog.FingerprintDialog;
import app.fingerprint.dialog.FingerprintDialogSupport;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

/**
 * The annotation only silences lint. Callers must create this class only on API 23 or later,
 * because the fingerprint and keystore classes used here exist only from that level.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper implements FingerprintCallback {

    /**
     * Mensaje aleatorio que se cifra para comprobar si los datos pueden ser encriptados
     * con la clave generada, este mensaje no se utiliza para cualquier otra cosa.
     *
     * @see FingerprintHelper#canEncrypt()
     */
    public static final String plainText = "random_" + new Random().nextInt();

    /**
     * Lugar a donde se reenvían los callbacks producidos por esta instancia.
     */
    public FingerprintCallback callback;
    /**
     * Referencia débil de la activity, para no obstruir el recolector de basura.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Usado para obtener información sobre el estado de la pantalla del dispositivo. Utilizado para
     * comprobar si está asegurado.
     */
    public KeyguardManager keyguardManager;
    /**
     * Utilizado para obtener acceso a las funciones del escaneo de huellas digitales en el dispositivo
     */
    public FingerprintManager fingerprintManager;
    /**
     * Se utiliza para guardar las claves generadas
     */
    public KeyStore keyStore;
    /**
     * Se utiliza para generar una nueva clave en {@link KeyStore}
     */
    public KeyGenerator keyGenerator;
    /**
     * Cifrado utilizado por {@link #canEncrypt()}
     */
    public Cipher cipher;

    /**
     * initKey runs before the constructor returns, so the callback can receive onReady or onError
     * for this instance during construction. Setup failures throw the unchecked
     * FingerprintSetupException.
     */
    public FingerprintHelper(Activity activity, FingerprintCallback callback) {
        this.activityRef = new WeakReference<>(activity);
        // This must be set before initKey below, which reports through it.
        this.callback = callback;
        // If the activity is already gone, the managers and crypto objects stay null.
        if(this.activityRef.get() != null) {
            keyguardManager = this.activityRef.get().getSystemService(KeyguardManager.class);
            fingerprintManager = AppUtils.getFingerprintManager(this.activityRef.get());
            try {
                // The generator below uses the same provider, so the generated key lives in this
                // store.
                keyStore = KeyStore.getInstance("AndroidKeyStore");
            } catch (KeyStoreException e) {
                throw new FingerprintSetupException("Failed to get an instance of KeyStore", e);
            }

            try {
                keyGenerator = KeyGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                throw new FingerprintSetupException("Failed to get an instance of KeyGenerator", e);
            }

            try {
                // The transformation must match the block mode and padding in the key spec built
                // in initKey, or the keystore rejects the key for this cipher.
                cipher = Cipher.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES + "/"
                                + KeyProperties.BLOCK_MODE_CBC + "/"
                                + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                throw new FingerprintSetupException("Failed to get an instance of Cipher", e);
            }
        }
        initKey();

    }


    @Override
    public void onCanceled(FingerprintHelper helper) {
        // A finished scan or an error marks the key as not ready. Only onReady and a successful
        // initKey set it back to true.
        keyGenerated = false;
        callback.onCanceled(helper);
    }

    @Override
    public void onAuthenticated(FingerprintHelper helper) {
        callback.onAuthenticated(helper);
    }

    @Override
    public void onError(FingerprintHelper helper, int errorCode, String message) {
        keyGenerated = false;
        callback.onError(helper, errorCode, message);
    }

    @Override
    public void onReady(FingerprintHelper helper) {
        keyGenerated = true;
        callback.onReady(helper);
    }

    /**
     * The tag must match the one used when the dialog was shown. This does nothing if the activity
     * is gone or no added fragment has that tag.
     */
    public void dismissDialog() {
        if (!(activityRef.get() == null)) {
            if(activityRef.get() instanceof FragmentActivity) {
                // A fragment with this tag but of another type throws ClassCastException here.
                FingerprintDialogSupport dialog = (FingerprintDialogSupport)((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("fpDialogFragment");
                if(dialog != null && dialog.isAdded())
                    dialog.dismiss();
            } else {
                FingerprintDialog dialog = (FingerprintDialog) activityRef.get().getFragmentManager().findFragmentByTag("fpDialogFragment");
                if(dialog != null && dialog.isAdded()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Ejecuta {@link FingerprintCallback#onError} con el mensaje que corresponde al código
     * de error.
     *
     * @param errorCode El codigo de error
     *
     */
    public void handleError(int errorCode) {

        String errMsg;

        // Resource strings need a live activity. Without one, a fixed text is used instead.
        if (!(activityRef.get() == null)) {
            switch (errorCode) {
                case 1:
                    errMsg = activityRef.get().getString(StringResources.fp_fingerprint_feature_not_available);
                    break;
                case 2:
                    errMsg = activityRef.get().getString(StringResources.fp_not_enrolled_fingerprints);
                    break;
                case 3:
                    errMsg = activityRef.get().getString(StringResources.fp_no_lock_screen);
                    break;
                case 4:
                    errMsg = activityRef.get().getString(StringResources.fp_no_permission_available);
                    break;
                case 5:
                    errMsg = activityRef.get().getString(StringResources.fp_error_encrypting_data);
                    break;
                case 6:
                    errMsg = activityRef.get().getString(StringResources.fp_fingerprint_manager_error);
                    break;
                case 7:
                    errMsg = activityRef.get().getString(StringResources.fp_error_loading_keystore);
                    break;
                case 8:
                    errMsg = activityRef.get().getString(StringResources.fp_key_invalidated);
                    break;
                case 9:
                    errMsg = activityRef.get().getString(StringResources.fp_dialog_not_configurated);
                    break;
                // Codes outside 1 to 9 fall back to the unknown-error text.
                default:
                    errMsg = activityRef.get().getString(StringResources.fp_error_desconocido);
                    break;
            }
        } else {
            errMsg = "Error general";
        }
        // Resetea estatus generado
        keyGenerated = false;
        // This goes straight to the external callback, with the same effect on keyGenerated as
        // onError.
        callback.onError(this, errorCode, errMsg);
    }

    /**
     * keyGenerated indica si la clave está lista para utilizarse. Se actualiza en
     * {@link FingerprintHelper#onCanceled}, {@link FingerprintHelper#onReady(FingerprintHelper)},
     * {@link FingerprintHelper#onError(FingerprintHelper, int, String)},
     * {@link FingerprintHelper#handleError(int)} e {@link FingerprintHelper#initKey()}.
     */
    public boolean keyGenerated = false;

    public View.OnClickListener cancelButtonListener;

    /**
     * Comprueba el hardware, la pantalla de bloqueo y las huellas registradas, y genera
     * la clave en el {@link KeyStore} mediante {@link KeyGenerator} con un apropiado
     * {@link KeyGenParameterSpec.Builder}
     */
    public void initKey() {

        try {
            // The checks run in this order: hardware, then lock screen, then enrollment, and the
            // first failure wins. A device with neither a secure lock nor enrolled fingerprints
            // therefore reports 3, not 2.
            if (!fingerprintManager.isHardwareDetected()) {
                handleError(1);
                return;
            } else if (!keyguardManager.isKeyguardSecure()) {
                handleError(3);
                return;
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                handleError(2);
                return;
            }
        } catch (SecurityException e) {
            // The fingerprint manager throws SecurityException when the fingerprint permission is
            // missing, which maps to code 4.
            handleError(4);
            return;
        }

        try {
            // Carga el KeyStore y genera la clave
            keyStore.load(null);
            // Because user authentication is required, generation fails without a secure lock
            // screen and an enrolled fingerprint, which is why the checks above come first.
            // Reusing the fixed alias replaces any earlier key.
            keyGenerator.init(new KeyGenParameterSpec.Builder(
                    "esigna_fp_ks",
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            keyGenerator.generateKey();
            // The flag is set before onReady so the callback already sees the key as ready.
            keyGenerated = true;
            callback.onReady(this);

        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException |
                CertificateException | IOException exc) {
            Log.e("Fingerprint", null, exc);
            // Every loading and generation failure caught here shares code 7.
            handleError(7);
        }
    }

    /**
     * Comprueba si los datos pueden cifrarse con el {@link #cipher}.
     *
     * @return {@code true} si el cifrado se llevó a cabo, {@code false} si algo
     * es incorrecto.
     */
    public boolean canEncrypt() {

        // Only padding and block-size errors return false. Any other exception from doFinal
        // propagates to the caller.
        try {
            cipher.doFinal(plainText.getBytes());
            return true;
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            Log.e("c", "Failed to encrypt the data with the generated key.", e);
            return false;
        }
    }

    /**
     * Comprueba si el código de error es fatal.
     *
     * @param errorCode Código de error a comprobar
     * @return {@code true} si el código es 1, 2, 3 o 4, {@code false} en otro caso
     */
    public static boolean isFatalError(int errorCode) {
        // Codes 1 to 4 are the setup checks in initKey: hardware, enrollment, lock screen and
        // permission. Codes 5 to 9 and unknown codes are not fatal.
        return errorCode == 1
                || errorCode == 2
                || errorCode == 3
                || errorCode == 4;
    }
}
