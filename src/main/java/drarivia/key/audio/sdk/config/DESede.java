/*
 * decrypt widens the key to full length and runs one DESede decryption in ECB mode; the class
 * holds no encryption method.
 */
package drarivia.key.audio.sdk.config;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES of the SD-card configuration file. A 16-byte key is the two-key form (K1 K2 K1).
 */
public class DESede {

	public static byte[] decrypt(byte[] key, byte[] data, int len) throws Exception {
		// The key is copied into a 24-byte buffer, and a longer key is cut to its first 24 bytes.
		byte[] key24 = new byte[24];
		System.arraycopy(key, 0, key24, 0, Math.min(key.length, 24));
		// For a 16-byte key the first 8 bytes are repeated at offset 16, giving K1 K2 K1; any
		// other length below 24 leaves the remaining bytes zero.
		if (key.length == 16)
			System.arraycopy(key, 0, key24, 16, 8);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key24, "DESede"));
		// Only the first len bytes of data are decrypted, and PKCS5 padding is stripped from the
		// result.
		return cipher.doFinal(data, 0, len);
	}
}
