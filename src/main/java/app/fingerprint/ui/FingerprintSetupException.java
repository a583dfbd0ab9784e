package app.fingerprint.ui;

/**
 * Lanzada cuando falla la obtención de una instancia de {@link java.security.KeyStore},
 * {@link javax.crypto.KeyGenerator} o {@link javax.crypto.Cipher}
 *
 * El mensaje de la excepción indica qué objeto no se ha obtenido correctamente, mientras
 * que la causa es la excepción real arrojada por el sistema Android.
 */
public class FingerprintSetupException extends RuntimeException {

    /**
     * Unchecked, so a failed lookup escapes the FingerprintHelper constructor without any throws
     * clause on it.
     */
    public FingerprintSetupException(String msg) {
        super(msg);
    }
    public FingerprintSetupException(String msg, Throwable t) {
        super(msg, t);
    }
}
