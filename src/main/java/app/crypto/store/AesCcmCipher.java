/*
 * Encrypts and decrypts byte payloads with AES in CCM mode through one shared Cipher object
 * created when the class loads. encrypt generates a fresh 256-bit key, lets the provider choose
 * the IV and binds the additional data. It then returns JSON holding the Base64 key plus a nested
 * record of IV, settings, additional data and ciphertext. decrypt takes the raw key, IV,
 * additional data and ciphertext and returns the plaintext as a String. Both go through initCipher
 * and hold the cipher's monitor from initialisation through doFinal, because that one stateful
 * object is shared by every caller.
 */
package app.crypto.store;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class AesCcmCipher {

  /**
   * Null when the platform offers no AES/CCM/NoPadding provider; each public method checks this
   * first and throws CryptoException rather than touching it.
   */
  public static final Cipher cipher;

  static {
    Cipher nsCipher;
    try {
      nsCipher = Cipher.getInstance("AES/CCM/NoPadding");
    } catch (Exception e) {
      nsCipher = null;
    }
    cipher = nsCipher;
  }

  public static String decrypt(byte[] envelope, byte[] key, byte[] iv, byte[] adata) throws CryptoException {
    if (cipher == null) {
      throw new CryptoException("Cipher not initialized");
    }
    SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
    synchronized (cipher) {
      byte[] bb;
      initCipher(Cipher.DECRYPT_MODE, skeySpec, iv, adata);
      try {
        // Any doFinal failure, including a failed authentication check when key, IV, additional
        // data or ciphertext do not match, surfaces as CryptoException.
        bb = cipher.doFinal(envelope);
      } catch (Exception e) {
        throw new CryptoException(e);
      }
      // Bytes become text with the platform default charset, so text encrypted under a different
      // charset may not come back identical.
      return new String(bb);
    }
  }

  public static JSONObject encrypt(byte[] data, byte[] adata) throws CryptoException {
    if (cipher == null) {
      throw new CryptoException("Cipher not initialized");
    }
    Key secretKey;
    final byte[] ke, iv;
    synchronized (cipher) {
      // Fresh random 256-bit AES key for each call
      try {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(256, new SecureRandom());
        SecretKey generatedAesKey = keyGen.generateKey();
        secretKey = new SecretKeySpec(generatedAesKey.getEncoded(), "AES");
      } catch (Exception e) {
        throw new CryptoException(e);
      }
      ke = secretKey.getEncoded();
      // With a null IV the provider picks one, so it has to be read back with getIV while the lock
      // is still held; otherwise another thread could re-initialise the cipher and replace it.
      initCipher(Cipher.ENCRYPT_MODE, secretKey, null, adata);
      iv = cipher.getIV();
      try {
        data = cipher.doFinal(data);
      } catch (Exception e) {
        throw new CryptoException(e);
      }
    }
    // The JSON is built outside the lock because it only uses the local copies of key, IV and
    // ciphertext.
    try {
      JSONObject val = new JSONObject();
      // Base64.DEFAULT inserts line breaks. Readers must decode with a compatible
      // Base64 decoder.
      val.put("iv", Base64.encodeToString(iv, Base64.DEFAULT));
      val.put("v", Integer.toString(1));
      val.put("ks", Integer.toString(256));
      val.put("cipher", "AES");
      val.put("mode", "AES/CCM/NoPadding");
      val.put("adata", Base64.encodeToString(adata, Base64.DEFAULT));
      val.put("ct", Base64.encodeToString(data, Base64.DEFAULT));
      JSONObject result = new JSONObject();
      result.put("key", Base64.encodeToString(ke, Base64.DEFAULT));
      result.put("value", val);
      result.put("native", true);
      return result;
    } catch (Exception e) {
      throw new CryptoException(e);
    }
  }

  /**
   * Callers must already hold the monitor on cipher; updateAAD has to follow init and come before
   * doFinal, the order the Cipher API requires for additional authenticated data.
   */
  public static void initCipher(int opmode, Key key, byte[] iv, byte[] adata) throws CryptoException {
    if (cipher == null) throw new CryptoException("Cipher not initialized");
    try {
      if (iv != null) {
        cipher.init(opmode, key, new IvParameterSpec(iv));
      } else {
        cipher.init(opmode, key);
      }
    } catch (Exception e) {
      throw new CryptoException(e);
    }
    cipher.updateAAD(adata);
  }

}
