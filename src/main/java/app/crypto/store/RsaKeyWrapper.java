/*
 * Encrypts a small symmetric key with the public half of an RSA pair and decrypts it with the
 * private half, both under RSA/ECB with PKCS#1 padding. Both directions fetch the pair through
 * getKeyPair, which generates a 2048-bit encrypt/decrypt pair the first time an alias appears, so
 * the same alias must be used to unwrap.
 */
package app.crypto.store;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;

import javax.crypto.Cipher;

/**
 * Wraps and unwraps the AES key of a stored entry (see AesCcmCipher.encrypt) with an RSA key pair
 * kept in the Android key store, one pair per alias, created on first use.
 */
@TargetApi(Build.VERSION_CODES.M)
public class RsaKeyWrapper {

  public static final String KEY_STORE = "AndroidKeyStore";
  public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

  public static byte[] wrapKey(Context context, byte[] key, String alias) throws GeneralSecurityException, IOException {
    KeyStore.PrivateKeyEntry entry = getKeyPair(alias);
    Cipher rsa = Cipher.getInstance(TRANSFORMATION);
    rsa.init(Cipher.ENCRYPT_MODE, entry.getCertificate().getPublicKey());
    // A 2048-bit key with PKCS#1 padding returns 256 bytes and accepts at most 245 bytes of input,
    // which is enough for an AES key.
    return rsa.doFinal(key);
  }

  /**
   * Unwrapping under an alias never used before creates a fresh pair, and the decryption then
   * fails.
   */
  public static byte[] unwrapKey(Context context, byte[] wrapped, String alias) throws GeneralSecurityException, IOException {
    KeyStore.PrivateKeyEntry entry = getKeyPair(alias);
    Cipher rsa = Cipher.getInstance(TRANSFORMATION);
    rsa.init(Cipher.DECRYPT_MODE, entry.getPrivateKey());
    return rsa.doFinal(wrapped);
  }

  /**
   * The pair never leaves the key store; only its public half is read to wrap.
   */
  public static KeyStore.PrivateKeyEntry getKeyPair(String alias) throws GeneralSecurityException, IOException {
    KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
    // The Android key store must be loaded before use, and it takes no stream or password.
    keyStore.load(null);
    if (!keyStore.containsAlias(alias)) {
      KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEY_STORE);
      generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
          .setKeySize(2048)
          .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
          .build());
      generator.generateKeyPair();
    }
    // Entries in this store have no password, hence the null protection.
    return (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
  }
}
