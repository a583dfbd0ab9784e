/*
 * Checked exception that can carry a detail message but never a cause.
 */
package app.fingerprint.error;

public class FingerprintException extends Exception {
    public FingerprintException(String msg) {
        super(msg);
    }

    public FingerprintException() {
    }
}
