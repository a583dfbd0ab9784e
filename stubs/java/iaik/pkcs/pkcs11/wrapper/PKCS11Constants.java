// Stand-in for the IAIK PKCS#11 wrapper (old API) that the audio-key token code calls; no registry serves it.
package iaik.pkcs.pkcs11.wrapper;

/** The PKCS#11 constants (values of the PKCS#11 standard) used by the app and by the stand-in token. */
public interface PKCS11Constants {
    long CKA_CLASS = 0x00000000L;
    long CKA_TOKEN = 0x00000001L;
    long CKA_PRIVATE = 0x00000002L;
    long CKA_VALUE = 0x00000011L;
    long CKA_ID = 0x00000102L;

    long CKO_CERTIFICATE = 0x00000001L;
    long CKO_PUBLIC_KEY = 0x00000002L;
    long CKO_PRIVATE_KEY = 0x00000003L;

    long CKU_USER = 1L;

    long CKM_SHA1_RSA_PKCS = 0x00000006L;
    long CKM_SHA256_RSA_PKCS = 0x00000040L;

    long CKR_ATTRIBUTE_TYPE_INVALID = 0x00000012L;
    long CKR_ARGUMENTS_BAD = 0x00000007L;
    long CKR_KEY_HANDLE_INVALID = 0x00000060L;
    long CKR_MECHANISM_INVALID = 0x00000070L;
    long CKR_OBJECT_HANDLE_INVALID = 0x00000082L;
    long CKR_OPERATION_ACTIVE = 0x00000090L;
    long CKR_OPERATION_NOT_INITIALIZED = 0x00000091L;
    long CKR_PIN_INCORRECT = 0x000000A0L;
    long CKR_USER_ALREADY_LOGGED_IN = 0x00000100L;
    long CKR_USER_NOT_LOGGED_IN = 0x00000101L;
    long CKR_USER_TYPE_INVALID = 0x00000103L;
    long CKR_CRYPTOKI_NOT_INITIALIZED = 0x00000190L;
    long CKR_CRYPTOKI_ALREADY_INITIALIZED = 0x00000191L;
    long CKR_FUNCTION_FAILED = 0x00000006L;
}
