/*
 * Builds a per-device byte key once, at class load, by concatenating Build.FINGERPRINT and, when
 * readable, Build.SERIAL, then encoding the result as UTF-8.
 */
package app.fingerprint.handler;

import android.os.Build;

import app.fingerprint.ui.FingerprintSetupException;

import java.io.UnsupportedEncodingException;

public final class DeviceIdentity {

    public static final byte[] deviceKey;

    static {
        StringBuilder sb = new StringBuilder();

        if (Build.FINGERPRINT != null) {
            sb.append(Build.FINGERPRINT);
        }

        String serial = null;
        try {
            // Read reflectively, so any failure, including an absent field or a denied read, just
            // leaves the serial out of the key.
            serial = (String) Build.class.getField("SERIAL").get(null);
        } catch (Exception ignored) {
        }

        if (serial != null) {
            sb.append(serial);
        }

        try {
            deviceKey = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new FingerprintSetupException("UTF-8 encoding not supported");
        }
    }

    /**
     * Used to explicitly perform statics initialization for this class.
     */
    public static void init(){}

}
