/*
 * Holds process-wide singletons as static fields: the signing provider chosen from the stored
 * certificate type, one SharedPreferences file with one shared editor, a typeface cache keyed by
 * asset path, and the screen density. Each getter fills its field on first call and returns the
 * cached value afterwards, so later calls ignore their Context argument. initCertificates gets the
 * type through getCertType, which reads preferences through getPrefs. As the Application subclass,
 * onCreate runs before any activity and sets logging from the app's debug mode.
 */
package com.valnomex.esigna.mobile.sede.helpers;

import app.util.AppUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.Toast;

import app.certificate.CardSigner;
import app.fingerprint.api.Logger;
import app.fingerprint.error.FingerprintException;
import app.device.fingerprint.DeviceFingerprint;
import app.util.AppHelper;
import app.core.mobile.shared.main.util.DebugConfig;

import java.util.HashMap;

public class Statics extends Application {
    /**
     * Set by initCertificates and kept across calls, so later callers get the same instance back.
     */
    public static CardSigner certHandler;
    public static SharedPreferences dataPrefs;
    public static SharedPreferences.Editor dataPrefsEditor;
    public static String certType;

    public static HashMap<String, Typeface> typefaceCache;
    public static float density;

    static {
        typefaceCache = new HashMap<>();
        density = -1;
    }

    /**
     * Picks the provider from the type returned by getCertType, binds it to the given activity and
     * returns it. Example: with nothing stored under "scert", the type is "cert" and the "cert"
     * provider is selected.
     */
    public static CardSigner initCertificates(Activity parent) {
        String type = getCertType(parent);
        try {
            switch (type) {
                case "android":
                    certHandler = AppUtils.selectSignatureProvider("android", parent);
                    break;
                case "cert":
                    certHandler = AppUtils.selectSignatureProvider("cert", parent);
                    break;
                // These three types pass the stored string straight through to the provider
                // lookup.
                case "cs":
                case "ixsarel":
                case "dnie3.0":
                    certHandler = AppUtils.selectSignatureProvider(type, parent);
                    break;
                // Any other stored type shows a toast and returns null, leaving the previous
                // certHandler in place.
                default:
                    Toast.makeText(parent, "Certificate not supported", Toast.LENGTH_SHORT).show();
                    return null;
            }
        } catch (FingerprintException ignored) {
        }
        certHandler.attachActivity(parent);
        return certHandler;
    }

    public static synchronized float getDensity(Context ctx) {
        // -1 marks "not yet computed", and a tolerance is used because the field is a float; the
        // computed value is one dp in pixels, e.g. 2.0 on a display with density 2.
        if (Math.abs(density - -1) < 0.0001f)
            density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, ctx.getResources().getDisplayMetrics());
        return density;
    }

    /**
     * The editor is created once and shared, so edits from different callers pile up in it until
     * someone calls commit or apply; nothing here commits, which is why the lint check is
     * suppressed.
     */
    @SuppressLint("CommitPrefEdits")
    public static SharedPreferences.Editor getPrefsEditor(Context context) {
        if (dataPrefsEditor == null)
            dataPrefsEditor = getPrefs(context).edit();
        return dataPrefsEditor;
    }

    public static synchronized Typeface getTypeface(Context ctx, String name) {
        // Keyed by the asset path; an asset that fails to load throws before anything is cached,
        // so the next call tries again.
        if (typefaceCache.get(name) == null)
            typefaceCache.put(name, Typeface.createFromAsset(ctx.getAssets(), name));
        return typefaceCache.get(name);
    }

    public static SharedPreferences getPrefs(Context context) {
        // A private file named after the package plus ".data"; the first Context passed decides
        // which file is opened.
        if (dataPrefs == null)
            dataPrefs = context.getSharedPreferences(context.getPackageName() + ".data", MODE_PRIVATE);
        return dataPrefs;
    }

    public static String getCertType(Activity parent) {
        // Read once, with "cert" as the default when nothing is stored; a later change to "scert"
        // is not seen until certType is cleared.
        if (certType == null)
            certType = getPrefs(parent).getString("scert", "cert");
        return certType;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceFingerprint.init();
        // Both flags follow the same debug check, and each is written while holding its class
        // lock.
        boolean debug = AppHelper.isDebugMode(getApplicationContext());
        synchronized (Logger.class) {
            Logger.enabled = debug;
        }
        synchronized (DebugConfig.class) {
            DebugConfig.debugEnabled = debug;
        }
    }
}
