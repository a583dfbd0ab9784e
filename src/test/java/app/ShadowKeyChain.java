/*
 * Replaces KeyChain under Robolectric with one key pair and certificate that are built lazily. The
 * chooser hands back the static picked alias on the main looper. The chain and key lookups answer
 * only for ALIAS, and both go through certificate(), which writes and loads a .p12 on first use.
 * All state is static and lasts for the JVM, and nothing shown resets picked once a test changes
 * it.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test support: stands in for the system's key chain service (Robolectric has no KeyChain shadow). It holds one RSA
 * key pair and its certificate ("Ana Firmante", made by SignSupport.p12); the chooser answers with its alias.
 */
@Implements(KeyChain.class)
public class ShadowKeyChain {

    public static final String ALIAS = "firma-keychain";
    /** What the user picks in the chooser: null is a cancel. */
    public static String picked = ALIAS;
    private static PrivateKey key;
    private static X509Certificate certificate;

    /** The user picks the held certificate: the answer comes later on the main looper, as the system's chooser answers. */
    @Implementation
    protected static void choosePrivateKeyAlias(Activity activity, KeyChainAliasCallback response, String[] keyTypes,
                                                Principal[] issuers, String host, int port, String alias) {
        // Reads picked now, so a change made after the call does not alter the answer already
        // queued.
        String answer = picked;
        // Posting instead of calling means the callback runs only when the test idles the main
        // looper.
        new Handler(Looper.getMainLooper()).post(() -> response.alias(answer));
    }

    @Implementation
    protected static X509Certificate[] getCertificateChain(Context context, String alias) {
        return ALIAS.equals(alias) ? new X509Certificate[]{certificate()} : null;
    }

    @Implementation
    protected static PrivateKey getPrivateKey(Context context, String alias) {
        // key is only set inside certificate(), so it is called first. Without that, the key would
        // be null until a chain had been asked for.
        certificate();
        return ALIAS.equals(alias) ? key : null;
    }

    /**
     * Synchronized so the .p12 is written and loaded once. A null certificate marks not loaded
     * yet, and key is set in the same step.
     */
    public static synchronized X509Certificate certificate() {
        if (certificate == null) {
            try {
                File file = SignSupport.p12(new File(RuntimeEnvironment.getApplication().getCacheDir(), "keychain.p12"),
                        "Ana Firmante", "keychain");
                KeyStore p12 = KeyStore.getInstance("PKCS12");
                try (FileInputStream in = new FileInputStream(file)) {
                    p12.load(in, "keychain".toCharArray());
                }
                // "firma" is the entry alias that SignSupport.p12 writes. That entry's key
                // password is the same as the store password.
                key = (PrivateKey) p12.getKey("firma", "keychain".toCharArray());
                certificate = (X509Certificate) p12.getCertificate("firma");
            } catch (Exception e) {
                // Any failure becomes unchecked. certificate stays null, so the next call tries
                // again.
                throw new IllegalStateException(e);
            }
        }
        return certificate;
    }
}
