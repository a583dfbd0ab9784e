/*
 * Static wrapper around a PKCS#11 module that gives the controller certificate listing, key lookup
 * and PIN login. initialize must succeed first, because it loads the module from the app's data
 * directory into the shared pkcs11 field that every other method dereferences. Each search follows
 * the PKCS#11 order C_FindObjectsInit, C_FindObjects, C_FindObjectsFinal, and every call passes
 * -1L as its session argument. findSigningKeyHandles links keys to the first public certificate
 * through their shared CKA_ID.
 */
package app.ixsarel.sign;

import android.content.Context;
import android.content.pm.PackageManager;

import cfca.mobile.keydevice.AudioToken;

import drarivia.key.audio.sdk.AudioKeyExcep;

import app.fingerprint.api.Logger;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class Pkcs11Operations {

    /**
     * Null until initialize connects the module; kept across calls, so later operations share one
     * connection.
     */
    public static PKCS11 pkcs11;

    /**
     * 0 until the module is connected and 1 afterwards; initialize skips reconnecting while it is
     * 1 and resets it to 0 when connecting fails.
     */
    public static int moduleState;

    static {
        // Runs when the class is first used; if the native library is missing, that first use
        // fails with an UnsatisfiedLinkError before any method runs.
        System.loadLibrary("AudioPass2003");
    }

    public static X509Certificate[] getCertificates() throws PKCS11Exception, CertificateException {
        // The template selects public certificate objects stored on the token.
        final int NUM_ATT1 = 3;
        CK_ATTRIBUTE[] tpl1 = new CK_ATTRIBUTE[NUM_ATT1];
        tpl1[0] = new CK_ATTRIBUTE();
        tpl1[0].type = PKCS11Constants.CKA_CLASS;
        tpl1[0].pValue = new Long(PKCS11Constants.CKO_CERTIFICATE);

        tpl1[1] = new CK_ATTRIBUTE();
        tpl1[1].type = PKCS11Constants.CKA_TOKEN;
        tpl1[1].pValue = new Boolean(true);

        tpl1[2] = new CK_ATTRIBUTE();
        tpl1[2].type = PKCS11Constants.CKA_PRIVATE;
        tpl1[2].pValue = new Boolean(false);
        long[] objHandles = null;
        try {
            pkcs11.C_FindObjectsInit(-1L, tpl1);

            // At most 64 handles come back from this single call; further matching certificates
            // are not returned.
            objHandles = pkcs11.C_FindObjects(-1L, 64L);

            // The search must be finalized before another C_FindObjectsInit, which later calls in
            // this class start.
            pkcs11.C_FindObjectsFinal(-1L);

        } catch (PKCS11Exception e) {
            throw e;
        }
        if (objHandles == null) {
            return null;
        }
        // One slot per handle. A slot stays null when the token returns no value, so callers must
        // skip nulls.
        X509Certificate[] certificates = new X509Certificate[objHandles.length];
        for (int index = 0; index < objHandles.length; index++) {
            CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[1];
            template[0] = new CK_ATTRIBUTE();
            // CKA_VALUE is the certificate's DER encoding. A null pValue asks the wrapper to
            // fill it.
            template[0].type = PKCS11Constants.CKA_VALUE;
            template[0].pValue = null;
            try {
                pkcs11.C_GetAttributeValue(-1L, objHandles[index], template);
            } catch (PKCS11Exception e) {
                throw e;
            }
            if (template[0].pValue != null) {
                // The value is copied into a new array before it is parsed as an X.509
                // certificate.
                int cLen = ((byte[]) template[0].pValue).length;
                byte[] certByteArr = new byte[cLen];
                for (int i = 0; i < cLen; i++) {
                    certByteArr[i] = ((byte[]) template[0].pValue)[i];
                }

                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    ByteArrayInputStream bis = new ByteArrayInputStream(certByteArr);
                    certificates[index] = (X509Certificate) cf.generateCertificate(bis);
                } catch (CertificateException e) {
                    // One certificate that cannot be parsed makes the whole call return null,
                    // discarding the others.
                    return null;
                }
            }
        }
        return certificates;
    }

    /**
     * Finds the key pair whose CKA_ID equals the first token certificate's ID. Returns
     * {public, private} handles, or null when there is no certificate.
     */
    public static long[] findSigningKeyHandles() throws PKCS11Exception {
        final int NUM_ATT1 = 3;
        CK_ATTRIBUTE[] tpl1 = new CK_ATTRIBUTE[NUM_ATT1];
        tpl1[0] = new CK_ATTRIBUTE();
        tpl1[0].type = PKCS11Constants.CKA_CLASS;
        tpl1[0].pValue = new Long(PKCS11Constants.CKO_CERTIFICATE);
        tpl1[1] = new CK_ATTRIBUTE();
        tpl1[1].type = PKCS11Constants.CKA_TOKEN;
        tpl1[1].pValue = new Boolean(true);
        tpl1[2] = new CK_ATTRIBUTE();
        tpl1[2].type = PKCS11Constants.CKA_PRIVATE;
        tpl1[2].pValue = new Boolean(false);
        long[] objHandles = null;
        try {
            pkcs11.C_FindObjectsInit(-1L, tpl1);

            // Only one handle is requested, so the key search is tied to the first matching
            // certificate.
            objHandles = pkcs11.C_FindObjects(-1L, 1L);

            pkcs11.C_FindObjectsFinal(-1L);
        } catch (PKCS11Exception e) {
            throw e;
        }
        if (objHandles == null || objHandles.length == 0) {
            return null;
        }
        CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[1];
        template[0] = new CK_ATTRIBUTE();
        template[0].type = PKCS11Constants.CKA_ID;
        template[0].pValue = null;
        try {
            pkcs11.C_GetAttributeValue(-1L, objHandles[0], template);
        } catch (PKCS11Exception e) {
            throw e;
        }
        // A copy of the certificate's ID bytes becomes the CKA_ID filter in both key searches
        // below.
        byte[] templateValue = new byte[((byte[]) template[0].pValue).length];
        for (int i = 0; i < templateValue.length; i++) {
            templateValue[i] = ((byte[]) template[0].pValue)[i];
        }

        final int NUM_ATT2 = 4;
        CK_ATTRIBUTE[] tpl2 = new CK_ATTRIBUTE[NUM_ATT2];
        tpl2[0] = new CK_ATTRIBUTE();
        tpl2[0].type = PKCS11Constants.CKA_CLASS;
        // CKO_PRIVATE_KEY with CKA_PRIVATE true is the private key with the same ID.
        tpl2[0].pValue = new Long(PKCS11Constants.CKO_PRIVATE_KEY);
        tpl2[1] = new CK_ATTRIBUTE();
        tpl2[1].type = PKCS11Constants.CKA_TOKEN;
        tpl2[1].pValue = new Boolean(true);
        tpl2[2] = new CK_ATTRIBUTE();
        tpl2[2].type = PKCS11Constants.CKA_PRIVATE;
        tpl2[2].pValue = new Boolean(true);
        tpl2[3] = new CK_ATTRIBUTE();
        tpl2[3].type = PKCS11Constants.CKA_ID;
        tpl2[3].pValue = templateValue;
        long[] objHandles2 = null;
        try {
            pkcs11.C_FindObjectsInit(-1L, tpl2);

            objHandles2 = pkcs11.C_FindObjects(-1L, 1L);

            pkcs11.C_FindObjectsFinal(-1L);

        } catch (PKCS11Exception e) {
            throw e;
        }

        CK_ATTRIBUTE[] tpl3 = new CK_ATTRIBUTE[NUM_ATT2];
        tpl3[0] = new CK_ATTRIBUTE();
        tpl3[0].type = PKCS11Constants.CKA_CLASS;
        // CKO_PUBLIC_KEY with CKA_PRIVATE false is the public key with the same ID.
        tpl3[0].pValue = new Long(PKCS11Constants.CKO_PUBLIC_KEY);
        tpl3[1] = new CK_ATTRIBUTE();
        tpl3[1].type = PKCS11Constants.CKA_TOKEN;
        tpl3[1].pValue = new Boolean(true);
        tpl3[2] = new CK_ATTRIBUTE();
        tpl3[2].type = PKCS11Constants.CKA_PRIVATE;
        tpl3[2].pValue = new Boolean(false);
        tpl3[3] = new CK_ATTRIBUTE();
        tpl3[3].type = PKCS11Constants.CKA_ID;
        tpl3[3].pValue = templateValue;
        long[] objHandles3 = null;
        try {
            pkcs11.C_FindObjectsInit(-1L, tpl3);

            objHandles3 = pkcs11.C_FindObjects(-1L, 1L);

            pkcs11.C_FindObjectsFinal(-1L);
        } catch (PKCS11Exception e) {
            throw e;
        }
        // A missing key leaves its slot at 0. Example: a private key found with handle 7 and no
        // public key gives {0, 7}; signData uses only index 1.
        long[] keyPair = new long[2];
        if (objHandles3 != null && objHandles3.length > 0) {
            keyPair[0] = objHandles3[0];
        }
        if (objHandles2 != null && objHandles2.length > 0) {
            keyPair[1] = objHandles2[0];
        }
        return keyPair;
    }

    /**
     * A null PIN returns without logging in.
     */
    public static void loginWithPin(String pin) throws PKCS11Exception {
        if (pin == null) {
            return;
        }
        try {
            pkcs11.C_Login(-1L, PKCS11Constants.CKU_USER, pin.toCharArray());
        } catch (PKCS11Exception e) {
            // Already logged in: log out and retry
            if (e.getErrorCode() == PKCS11Constants.CKR_USER_ALREADY_LOGGED_IN) {
                pkcs11.C_Logout(-1L);
                // The retry calls this method again after logging out, so any failure of the
                // second attempt propagates from there.
                loginWithPin(pin);
            } else if (e.getErrorCode() == PKCS11Constants.CKR_PIN_INCORRECT) {
                throw e;
            } else {
                throw e;
            }
        }
    }

    public static boolean initialize(Context context) {
        // A null context returns false without touching any state.
        if (context == null) {
            return false;
        }
        try {
            // The audio token library is started before the module; if it fails, false is returned
            // and the PKCS#11 module is left untouched.
            AudioToken.initAudioToken(context);
        } catch (AudioKeyExcep audioKeyExcep) {
            audioKeyExcep.printStackTrace();
            return false;
        }

        try {
            // Connects only on the first successful run; later calls reuse the stored pkcs11
            // connection.
            if (moduleState == 0) {
                final PackageManager manager = context.getPackageManager();
                final String packageName = context.getPackageName();
                // Generate path
                try {
                    String libPath = manager.getPackageInfo(packageName, 0)
                            .applicationInfo.dataDir;
                    // For example, dataDir "/data/data/pkg" gives
                    // "/data/data/pkg/lib/libIxsaRel2003.so".
                    libPath = libPath.concat("/lib/libIxsaRel2003.so");
                    // Configure PKCS#11 library
                    pkcs11 = PKCS11Connector.connectToPKCS11Module(libPath);
                    moduleState = 1;
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.error("DNIeLibrary", e);
                    // Without package info no library path can be built, so the next call tries to
                    // connect again.
                    moduleState = 0;
                    return false;
                }
            }
            try {
                // C_Initialize runs on every call. An already-initialized module is accepted, so
                // repeated calls still return true; other errors return false but leave
                // moduleState at 1.
                pkcs11.C_Initialize(null);
            } catch (PKCS11Exception e) {
                if (e.getErrorCode() != PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            moduleState = 0;
            return false;
        }

    }
}
