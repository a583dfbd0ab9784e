/*
 * Checked exception wrapping a throwable; getMessage gives the cause's toString, null when null.
 */
package app.fingerprint.error;

public class WrappedKeyException extends Exception {
    public WrappedKeyException(Throwable t) {
        super(t);
    }
}
