/*
 * Checked exception with no message, cause or fields of its own.
 */
package app.fingerprint.error;

public class AuthFailureException extends Exception {
    public AuthFailureException() {
    }
}
