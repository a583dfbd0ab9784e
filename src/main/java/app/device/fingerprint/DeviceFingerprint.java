/*
 * Builds a byte array once, when the class is first initialised, from the device build fingerprint
 * followed by the serial number, and keeps it in deviceInfo for other code to read.
 */
package app.device.fingerprint;

import android.os.Build;

import java.io.UnsupportedEncodingException;

public final class DeviceFingerprint {

  /**
   * Empty body; calling it only forces class initialisation, which runs the static block below.
   */
  public static void init() {
  }

  // UTF-8 bytes of the build fingerprint followed by the device serial, when available
  public static final byte[] deviceInfo;

  static {
    StringBuilder sb = new StringBuilder();
    String s = Build.FINGERPRINT;
    if (s != null) {
      sb.append(s);
    }
    s = null;
    try {
      // SERIAL is read by reflection and any exception is swallowed, leaving s null so only the
      // fingerprint is used.
      s = (String) Build.class.getField("SERIAL").get(null);
    } catch (Exception e) {
    }
    // No separator is added between the two parts, and if neither is found the result is an empty
    // array.
    if (s != null) {
      sb.append(s);
    }
    byte[] byteArray;
    try {
      byteArray = sb.toString().getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("UTF-8 encoding not supported");
    }
    deviceInfo = byteArray;
  }

}
