/*
 * Opens a SharedPreferences file by name in private mode and exposes it through a public field.
 */
package app.crypto.store;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsWrapper {
  public SharedPreferences preferences;

  public PrefsWrapper(String name, Context ctx) {
    preferences = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
  }
}
