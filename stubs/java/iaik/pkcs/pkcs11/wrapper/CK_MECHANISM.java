// Stand-in for the IAIK PKCS#11 wrapper (old API) that the audio-key token code calls; no registry serves it.
package iaik.pkcs.pkcs11.wrapper;

/** A PKCS#11 mechanism (CKM_*) and its parameter. */
public class CK_MECHANISM {
    public long mechanism;
    public Object pParameter;
}
