// Stand-in for the IAIK PKCS#11 wrapper (old API) that the audio-key token code calls; no registry serves it.
package iaik.pkcs.pkcs11.wrapper;

/** One attribute of a PKCS#11 object or search template: its type (CKA_*) and value. */
public class CK_ATTRIBUTE {
    public long type;
    public Object pValue;
}
