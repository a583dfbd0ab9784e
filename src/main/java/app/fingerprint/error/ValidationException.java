/*
 * Checked exception built either bare or with a detail message only.
 */
package app.fingerprint.error;

public class ValidationException extends Exception {
    public ValidationException() {
    }

    public ValidationException(String message) {
      super(message);
    }
}
