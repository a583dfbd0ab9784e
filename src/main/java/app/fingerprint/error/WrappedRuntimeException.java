/*
 * Unchecked wrapper that carries a throwable through methods without throws clauses.
 */
package app.fingerprint.error;

public class WrappedRuntimeException extends RuntimeException {

    public WrappedRuntimeException(Throwable t) {
        super(t);
    }
}
