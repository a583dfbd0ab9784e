// Stand-in for the IAIK PKCS#11 wrapper (old API) that the audio-key token code calls; no registry serves it.
package iaik.pkcs.pkcs11.wrapper;

/** A PKCS#11 call that returned an error code (CKR_*). */
public class PKCS11Exception extends Exception {
    protected long errorCode;

    public PKCS11Exception(long errorCode) {
        super("CKR 0x" + Long.toHexString(errorCode));
        this.errorCode = errorCode;
    }

    public long getErrorCode() {
        return errorCode;
    }
}
