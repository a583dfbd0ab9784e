/*
 * Pairs the request JSON with the AES key that later decrypts the server's reply.
 */
package app.ellaro.model;

import javax.crypto.SecretKey;

import org.json.JSONObject;

public class EncryptedPayload {
    public JSONObject payload;
    public SecretKey key;

    public EncryptedPayload(JSONObject payload, SecretKey key) {
        this.payload = payload;
        this.key = key;
    }
}
