/*
 * fetchCert sends a JWE, encrypted to the server's RSA key, that holds the user, a fresh AES key,
 * a random nonce and a one-minute expiry. The reply is decrypted with that AES key, its inner JWS
 * must verify against the same server key, and its nonce must match the one sent. The ciphered key
 * and certificate then go to importKey, at once when a PIN was passed, otherwise after requestPin
 * asks the user for one. CsCertificateManager supplies the dialog context, stores the imported key
 * and receives the success signal.
 */
package app.ellaro;

import app.util.AppUtils;

import app.certificate.StringRes;
import app.certificate.ViewIdRes;
import app.certificate.LayoutRes;

import app.cert.auth.CsCertificateManager;
import app.cert.auth.PinCancelListener;
import app.cert.auth.PinSubmitListener;

import app.ellaro.model.Cert;
import app.ellaro.model.EncryptedPayload;

import app.fingerprint.api.Logger;
import app.fingerprint.error.WrappedKeyException;

import android.content.Context;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.RSAEncrypter;
import com.nimbusds.jose.crypto.RSASSAVerifier;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fetches a client certificate from the server and imports its private key. Every failure reaches
 * the listener as a string error code.
 */
public class EllaRoService {

    /**
     * Codes sent by this class: -1 request failed, -2 HTTP 403, -5 request could not be built, -7
     * reply unreadable, -8 reply unsigned or nonce mismatch, -10 key import failed.
     */
    public interface ErrorCallback {
        void onError(String code);
    }

    /**
     * Shared by every buildAuthPayload call to draw the nonce.
     */
    public static SecureRandom random = new SecureRandom();

    public static EllaRoService instance;
    /**
     * Gives requestPin its dialog context, and gives importKey the import target and the
     * confirmation callback.
     */
    public CsCertificateManager manager;

    public int retryCount = 0;


    public EllaRoService(CsCertificateManager manager) {
        this.manager = manager;
    }

    /**
     * Packs the key, the certificate and the listener into one PinListener that both buttons
     * share; the submit handler also gets the text field and the dialog. The passed context is
     * only stored in the PinListener, and the dialog itself is built on the manager's context.
     */
    public static void requestPin(EllaRoService svc, Context context, final String cipheredKey, String x509, EllaRoService.ErrorCallback listener) {
        CsCertificateManager manager = svc.manager;
        PinListener pinListener = new PinListener(svc, cipheredKey, listener, context, x509);
        AlertDialog.Builder builder = new AlertDialog.Builder(manager.context);
        View view = View.inflate(manager.context, LayoutRes.request_pin, null);
        AppCompatEditText pinText = view.findViewById(ViewIdRes.editTextRequestPin);
        builder.setTitle(StringRes.write_pin);
        // custom pin view without spacing
        builder.setView(view);
        // Only registers the button here. Its handler is set on the button itself further down,
        // which replaces the dialog's click-to-dismiss handling, so closing the dialog is left to
        // PinSubmitListener.
        builder.setPositiveButton(StringRes.aceptar, null);
        builder.setNegativeButton(StringRes.cancelar, new PinCancelListener(manager, pinListener));
        // not cancelable
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // getButton returns null until the dialog is shown, so show() has to come before the
        // submit listener is attached.
        dialog.show();
        // the positive button gets its listener after show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PinSubmitListener(manager, pinListener, pinText, dialog));
    }

    /**
     * Turns the ciphered key into a private key using the PIN, then imports it with the
     * certificate. A null result from decryptWithPassword and any later exception both report "-10".
     */
    public static void importKey(EllaRoService svc, String pin, String cipheredKey, String x509, ErrorCallback listener) {
        // The ciphered key arrives as Base64 text; its decoded bytes are then decrypted with the
        // PIN as the password.
        byte[] pkcs8pem = AppUtils.decryptWithPassword(pin, Base64.decode(cipheredKey, Base64.DEFAULT));
        if (pkcs8pem == null) {
            listener.onError("-10");
            return;
        }

        byte[] certDer = Base64.decode(x509, Base64.DEFAULT);

        try {

            // The bytes from decryptWithPassword are Base64 text themselves, so they are decoded a second time to
            // get the DER key.
            byte[] pkcs8der = Base64.decode(pkcs8pem, Base64.DEFAULT);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(pkcs8der);
            // The key is taken to be RSA. A PKCS#8 key of any other type makes generatePrivate
            // throw, which the catch below reports as -10.
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = kf.generatePrivate(keySpec);
            svc.manager.importPrivateKey(privateKey, certDer, pin);

            // Success goes out through the manager with TRUE and an empty string. In this method
            // the listener is called only on failure.
            svc.manager.confirmationCallback.handleSignResult(Boolean.TRUE, "");

        } catch (Exception e) {
            listener.onError("-10");
            Logger.error("DNIeLibrary", e);
        }

    }

    /**
     * Builds the request body around a fresh 128-bit AES key. The reply is encrypted with this
     * key, since parseCert decrypts with it, so the caller must keep the returned key.
     */
    public static EncryptedPayload buildAuthPayload(String user, String keyId) throws WrappedKeyException {
        try {
            JSONObject result = new JSONObject();

            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(128);
            SecretKey key = keyGen.generateKey();
            String keyStr = Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
            // Draws a random 130-bit number and writes it in base 32. Each base-32 digit carries 5
            // bits, so the result is at most 26 characters; fetchCert later compares this value
            // with the reply.
            String nonce = new BigInteger(130, random).toString(32);

            result.put("user", user);
            result.put("password", keyId);
            result.put("symmetricKey", keyStr);
            result.put("nonce", nonce);
            // Sets the expiry one minute ahead, in epoch milliseconds: at 1,000,000 ms it is
            // 1,060,000.
            result.put("exp", System.currentTimeMillis() + 60000L);

            return new EncryptedPayload(result, key);
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new WrappedKeyException(e);
        }
    }

    /**
     * Undoes two layers. The outer layer is a JWE decrypted directly with the request's AES key.
     * Its plaintext is a compact JWS that must be signed with serverKey. Returns null when the
     * signature fails.
     */
    public static Cert parseCert(String response, SecretKey key, PublicKey serverKey) throws WrappedKeyException {
        try {
            JWEObject encryptedPayload = JWEObject.parse(response);
            encryptedPayload.decrypt(new DirectDecrypter(key));

            final JWSObject signedPayload = JWSObject.parse(encryptedPayload.getPayload().toString());
            // Only a payload signed by serverKey is parsed into a Cert. The cast needs an RSA key,
            // which fetchCert's RSA KeyFactory provides.
            if (signedPayload.verify(new RSASSAVerifier((RSAPublicKey) serverKey))) {
                String payload = signedPayload.getPayload().toString();
                return new Gson().fromJson(payload, Cert.class);
            }
            return null;
        } catch (JOSEException | ParseException | JsonSyntaxException e) {
            throw new WrappedKeyException(e);
        }
    }


    /**
     * key must be an RSAPublicKey, or the unwrapped ClassCastException escapes. The string from
     * serialize() is what gets sent to the server.
     */
    public static String encryptPayload(JSONObject body, PublicKey key) throws WrappedKeyException {
        String msg = body.toString();

        // RSA1_5 wraps a random content key, and A128CBC_HS256 encrypts the message with that key;
        // the null arguments leave the header's optional parameters unset.
        JWEHeader header = new JWEHeader(JWEAlgorithm.RSA1_5, EncryptionMethod.A128CBC_HS256,
                null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, 0, null, null, null, null);
        Payload payload = new Payload(msg);

        final JWEObject jweObject = new JWEObject(header, payload);
        try {
            jweObject.encrypt(new RSAEncrypter((RSAPublicKey) key));
        } catch (JOSEException e) {
            throw new WrappedKeyException(e);
        }

        return jweObject.serialize();
    }

    public void fetchCert(final Context context, final String pin, int clientId, String keyId, String equipmentHardwareId, String equipmentHardwareSignature, ErrorCallback listener) {

        final EncryptedPayload payload;
        final PublicKey publicKey;
        try {
            payload = buildAuthPayload(keyId, null);
        } catch (WrappedKeyException e) {
            listener.onError("-5");
            Logger.error("DNIeLibrary", e);
            return;
        }
        try {
            // The server key comes from a string resource holding Base64 of an X.509
            // SubjectPublicKeyInfo. Bad Base64 or bad key bytes report -5.
            byte[] decoded = Base64.decode(context.getString(StringRes.cs_server_public_key), Base64.DEFAULT);
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decoded);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            publicKey = kf.generatePublic(x509EncodedKeySpec);
        } catch (Exception e) {
            listener.onError("-5");
            Logger.error("DNIeLibrary", new WrappedKeyException(e));
            return;
        }
        try {
            String encryptedPayload = encryptPayload(payload.payload, publicKey);

            String equipmentModel = context.getString(StringRes.cs_type);
            AppUtils.createCertApi(new ContextHolder(context)).getEllaRoTypeClientIdClientCert(equipmentModel, clientId, encryptedPayload, new Callback<String>() {
                @Override
                public void success(String response, Response response1) {
                    try {
                        Cert cert = parseCert(response, payload.key, publicKey);
                        // parseCert returns null when the signature fails. That case and a nonce
                        // that differs from the one sent both report -8, so such a reply is never
                        // imported.
                        if (cert != null && cert.nonce.equals(payload.payload.optString("nonce"))) {
                            // nonce coincide
                            final String cipheredKey = cert.cipheredKey;
                            final String x509 = cert.x509;
                            Logger.debug("CSApi", "cipheredKey received");
                            Logger.debug("CSApi", "x509: " + x509);
                            // When no PIN was supplied, the user is asked for one; otherwise the
                            // key is imported at once.
                            if (pin == null) {
                                requestPin(EllaRoService.this, context, cipheredKey, x509, listener);
                            } else {
                                importKey(EllaRoService.this, pin, cipheredKey, x509, listener);
                            }

                        } else {
                            // nonce no coincide
                            Logger.warn("CS", "nonce no coincide");
                            listener.onError("-8");
                        }
                    } catch (WrappedKeyException e) {
                        Logger.error("DNIeLibrary", e);
                        listener.onError("-7");
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    Logger.error("DNIeLibrary", error);
                    // A null error, or an error with no HTTP response such as a network failure,
                    // falls through to -1.
                    Response response = error != null ? error.getResponse() : null;

                    if (response != null && response.getStatus() == 403) {
                        listener.onError("-2");
                    } else {
                        listener.onError("-1");
                    }
                }
            });


        } catch (WrappedKeyException e) {
            listener.onError("-5");
            Logger.error("DNIeLibrary", e);
        }


    }

}
