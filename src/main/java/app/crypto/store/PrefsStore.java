/*
 * Caches PrefsStore objects by name in a static map and currently only ever creates the one named
 * "default", each backed by a private SharedPreferences file opened through PrefsWrapper.
 */
package app.crypto.store;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class PrefsStore {
  public static Map<String, PrefsStore> instances;

  public Context context;
  public String fullName;
  public String name;
  public PrefsWrapper prefs;

  public PrefsStore(Context context, String name) {
    // Keeping the application context means the store does not hold on to whatever shorter-lived
    // context was passed in.
    this.context = context.getApplicationContext();
    this.name = name;
    // Example: package pkg.app and name "default" give fullName pkg.app.default and the preference
    // file pkg.app.default_SS.
    this.fullName = this.context.getPackageName().concat(".").concat(name);
    this.prefs = new PrefsWrapper(this.fullName.concat("_SS"), this.context);
  }

  /**
   * Only the context from the first call is used; later calls return the cached "default"
   * instance.
   */
  public static PrefsStore getInstance(Context context) {
    if (instances == null) {
      instances = new HashMap<>();
    }
    if (instances.get("default") == null) {
      instances.put("default", new PrefsStore(context, "default"));
    }
    return instances.get("default");
  }

}
