/*
 * Checked exception for the store's cipher code, carrying either a wrapped cause or a plain
 * message.
 */
package app.crypto.store;

public class CryptoException extends Exception {
  public CryptoException(Throwable cause) {
    super(cause);
  }

  public CryptoException(String message) {
    super(message);
  }
}
