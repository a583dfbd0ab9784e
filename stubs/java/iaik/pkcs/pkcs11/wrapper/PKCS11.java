// Stand-in for the IAIK PKCS#11 wrapper (old API) that the audio-key token code calls; no registry serves it.
package iaik.pkcs.pkcs11.wrapper;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * A software token standing in for the audio key's PKCS#11 module. At first use it creates an RSA
 * key pair and a self-issued X.509 certificate, and holds them as three objects (certificate, public
 * key, private key) sharing one CKA_ID. Private objects are found and used only after C_Login with
 * the user PIN {@link #USER_PIN}. One session serves every call, whatever handle is passed.
 */
public class PKCS11 implements PKCS11Constants {
    /** The user PIN of the stand-in token. */
    public static final String USER_PIN = "1234";

    private final Map<Long, Map<Long, Object>> objects = new HashMap<>();
    private boolean initialized;
    private boolean loggedIn;
    private List<Long> found;
    private Signature signature;

    PKCS11() {
    }

    /**
     * pInitArgs is ignored, whereas the standard reads flags and locking callbacks from it; the
     * token's objects are made only once per module, on its first initialisation.
     */
    public synchronized void C_Initialize(Object pInitArgs) throws PKCS11Exception {
        if (initialized) {
            throw new PKCS11Exception(CKR_CRYPTOKI_ALREADY_INITIALIZED);
        }
        if (objects.isEmpty()) {
            createObjects();
        }
        initialized = true;
    }

    public synchronized void C_FindObjectsInit(long hSession, CK_ATTRIBUTE[] pTemplate) throws PKCS11Exception {
        checkInitialized();
        if (found != null) {
            throw new PKCS11Exception(CKR_OPERATION_ACTIVE);
        }
        found = new ArrayList<>();
        for (Map.Entry<Long, Map<Long, Object>> object : objects.entrySet()) {
            if (visible(object.getValue()) && matches(object.getValue(), pTemplate)) {
                found.add(object.getKey());
            }
        }
    }

    public synchronized long[] C_FindObjects(long hSession, long ulMaxObjectCount) throws PKCS11Exception {
        checkInitialized();
        if (found == null) {
            throw new PKCS11Exception(CKR_OPERATION_NOT_INITIALIZED);
        }
        int count = (int) Math.min(ulMaxObjectCount, found.size());
        long[] handles = new long[count];
        for (int i = 0; i < count; i++) {
            handles[i] = found.remove(0);
        }
        return handles;
    }

    public synchronized void C_FindObjectsFinal(long hSession) throws PKCS11Exception {
        checkInitialized();
        if (found == null) {
            throw new PKCS11Exception(CKR_OPERATION_NOT_INITIALIZED);
        }
        found = null;
    }

    public synchronized void C_GetAttributeValue(long hSession, long hObject, CK_ATTRIBUTE[] pTemplate) throws PKCS11Exception {
        checkInitialized();
        Map<Long, Object> object = objects.get(hObject);
        if (object == null || !visible(object)) {
            throw new PKCS11Exception(CKR_OBJECT_HANDLE_INVALID);
        }
        // Each attribute asked for must exist, and the private key's value is refused with
        // CKR_ATTRIBUTE_TYPE_INVALID; the loop stops at the first failing attribute and leaves the
        // later ones unfilled, whereas the standard goes through the whole template and reports a
        // value that cannot be revealed as CKR_ATTRIBUTE_SENSITIVE.
        for (CK_ATTRIBUTE attribute : pTemplate) {
            Object value = object.get(attribute.type);
            if (value == null || value instanceof PrivateKey) {
                throw new PKCS11Exception(CKR_ATTRIBUTE_TYPE_INVALID);
            }
            attribute.pValue = value instanceof byte[] ? ((byte[]) value).clone() : value;
        }
    }

    public synchronized void C_Login(long hSession, long userType, char[] pPin) throws PKCS11Exception {
        checkInitialized();
        if (userType != CKU_USER) {
            throw new PKCS11Exception(CKR_USER_TYPE_INVALID);
        }
        if (loggedIn) {
            throw new PKCS11Exception(CKR_USER_ALREADY_LOGGED_IN);
        }
        if (pPin == null || !USER_PIN.equals(new String(pPin))) {
            throw new PKCS11Exception(CKR_PIN_INCORRECT);
        }
        loggedIn = true;
    }

    public synchronized void C_Logout(long hSession) throws PKCS11Exception {
        checkInitialized();
        if (!loggedIn) {
            throw new PKCS11Exception(CKR_USER_NOT_LOGGED_IN);
        }
        loggedIn = false;
        signature = null;
    }

    public synchronized void C_SignInit(long hSession, CK_MECHANISM pMechanism, long hKey) throws PKCS11Exception {
        checkInitialized();
        if (!loggedIn) {
            throw new PKCS11Exception(CKR_USER_NOT_LOGGED_IN);
        }
        Map<Long, Object> key = objects.get(hKey);
        if (key == null || !Long.valueOf(CKO_PRIVATE_KEY).equals(key.get(CKA_CLASS))) {
            throw new PKCS11Exception(CKR_KEY_HANDLE_INVALID);
        }
        String algorithm;
        if (pMechanism != null && pMechanism.mechanism == CKM_SHA1_RSA_PKCS) {
            algorithm = "SHA1withRSA";
        } else if (pMechanism != null && pMechanism.mechanism == CKM_SHA256_RSA_PKCS) {
            algorithm = "SHA256withRSA";
        } else {
            throw new PKCS11Exception(CKR_MECHANISM_INVALID);
        }
        try {
            signature = Signature.getInstance(algorithm);
            signature.initSign((PrivateKey) key.get(CKA_VALUE));
        } catch (GeneralSecurityException e) {
            signature = null;
            throw new PKCS11Exception(CKR_FUNCTION_FAILED);
        }
    }

    public synchronized byte[] C_Sign(long hSession, byte[] pData) throws PKCS11Exception {
        checkInitialized();
        if (signature == null) {
            throw new PKCS11Exception(CKR_OPERATION_NOT_INITIALIZED);
        }
        if (pData == null) {
            throw new PKCS11Exception(CKR_ARGUMENTS_BAD);
        }
        try {
            signature.update(pData);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new PKCS11Exception(CKR_FUNCTION_FAILED);
        } finally {
            signature = null;
        }
    }

    private void checkInitialized() throws PKCS11Exception {
        if (!initialized) {
            throw new PKCS11Exception(CKR_CRYPTOKI_NOT_INITIALIZED);
        }
    }

    private boolean visible(Map<Long, Object> object) {
        return loggedIn || !Boolean.TRUE.equals(object.get(CKA_PRIVATE));
    }

    private static boolean matches(Map<Long, Object> object, CK_ATTRIBUTE[] template) {
        if (template == null) {
            return true;
        }
        for (CK_ATTRIBUTE attribute : template) {
            Object value = object.get(attribute.type);
            boolean equal = value instanceof byte[] && attribute.pValue instanceof byte[]
                    ? Arrays.equals((byte[]) value, (byte[]) attribute.pValue)
                    : value != null && value.equals(attribute.pValue);
            if (!equal) {
                return false;
            }
        }
        return true;
    }

    /** Creates the token's key pair and its self-issued certificate, as handles 1-3. */
    private void createObjects() throws PKCS11Exception {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            X500Principal subject = new X500Principal("CN=Token de audio de prueba, O=Stand-in, C=ES");
            X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();
            certificateGenerator.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
            certificateGenerator.setIssuerDN(subject);
            certificateGenerator.setSubjectDN(subject);
            certificateGenerator.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
            certificateGenerator.setNotAfter(new Date(System.currentTimeMillis() + 3650L * 86400000L));
            certificateGenerator.setPublicKey(keyPair.getPublic());
            certificateGenerator.setSignatureAlgorithm("SHA256withRSA");
            X509Certificate certificate = certificateGenerator.generate(keyPair.getPrivate());
            byte[] id = certificate.getSerialNumber().toByteArray();
            objects.put(1L, object(CKO_CERTIFICATE, false, id, certificate.getEncoded()));
            objects.put(2L, object(CKO_PUBLIC_KEY, false, id, keyPair.getPublic().getEncoded()));
            objects.put(3L, object(CKO_PRIVATE_KEY, true, id, keyPair.getPrivate()));
        } catch (GeneralSecurityException e) {
            throw new PKCS11Exception(CKR_FUNCTION_FAILED);
        }
    }

    private static Map<Long, Object> object(long objectClass, boolean isPrivate, byte[] id, Object value) {
        Map<Long, Object> object = new HashMap<>();
        object.put(CKA_CLASS, objectClass);
        object.put(CKA_TOKEN, Boolean.TRUE);
        object.put(CKA_PRIVATE, isPrivate);
        object.put(CKA_ID, id);
        object.put(CKA_VALUE, value);
        return object;
    }
}
