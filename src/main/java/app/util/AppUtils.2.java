package app.util;

import a.b.k.a_2;
import a.b.k.e;
import a.b.k.h;
import a.b.k.r;
import a.b.k.u;
import app.esigna.util.t;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import androidx.appcompat.widget.Toolbar;

import app.resources.BoolResources;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.text.CustomTypefaceSpan;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.ConfigColors;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utils (for app-specific tasks).
 */
public class AppUtils {

    /**
     * Public static flag with no reads or writes in this class.
     */
    public static boolean isInitialized = false;

    /**
     * Return a folder under the application-level folder.
     *
     * @param context Context.
     * @param name Name for the subfolder.
     * @return File object for the path, or null if it could not be created.
     */
    public static File getAppFolder(Context context, String name) {

        // Try the folder on external storage
        File folder = new File(Environment.getExternalStorageDirectory(), context.getString(StringIds.files_folder_name));
        // Tries external storage first, then the internal files folder. Returns null only when
        // neither path exists nor can be created. A plain file already at the path also passes the
        // exists() check.
        File result = new File(folder, name);

        if (result.exists() || result.mkdirs())
            return result;

        // Fall back to the internal files folder.
        folder = new File(context.getFilesDir(), context.getString(StringIds.files_folder_name));
        result = new File(folder, name);

        if (result.exists() || result.mkdirs())
            return result;

        return null;
    }

    /**
     * Key and IV are the UTF-8 bytes of the strings. AES needs a 16, 24 or 32 byte key and CBC a
     * 16 byte IV, otherwise init fails. Any failure, including bad Base64 or bad padding, returns
     * null.
     */
    public static String decrypt(String key, String iv, String encrypted) {
        try {
            IvParameterSpec iv_spec = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec key_spec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, key_spec, iv_spec);
            byte[] decrypted = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));

            return new String(decrypted);
        } catch (Exception ex) {
            Log.getStackTraceString(ex);
        }

        return null;
    }

    /**
     * Uses the same key and IV rules as decrypt and returns null on any failure.
     */
    public static String encrypt(String key, String iv, String data) {
        try {
            IvParameterSpec iv_spec = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec key_spec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, key_spec, iv_spec);

            byte[] encrypted = cipher.doFinal(data.getBytes());
            // Base64.DEFAULT breaks long output into lines; decrypt accepts that form.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception ex) {
            Log.getStackTraceString(ex);
        }

        return null;
    }

    /**
     * Null input yields an empty string, never null.
     */
    public static String normalizeQuotes(String value) {
        if (value != null)
            return value.replaceAll("'", "\"").replaceAll("'", "\"");

        return "";
    }

    /**
     * The result carries a leading dot, e.g. "application/pdf" gives ".pdf". When the type is
     * unknown, def is returned as given, with no dot added.
     */
    public static String getExtensionFromMime(String mime, String def) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);

        if (extension != null)
            return "." + extension;

        return def;
    }

    public static String getApiLanguage(Context context) {
        // Se usa el idioma por defecto de la API
        return context.getString(StringIds.idioma_api);
    }

    /**
     * Returns null when no MIME type is known for the URL's extension.
     */
    public static String getMimeTypeFromUrl(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(url));
        String mime = null;

        if (extension != null)
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        return mime;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // With no active network the info is null; the exception this raises is swallowed and
            // false is returned.
            available = activeNetwork.isConnectedOrConnecting();
        } catch (Exception ignore) {
        }

        return available;
    }

    // Short hash built from parts of the MD5 hex digest.
    public static String md5Hash(String key) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest m = MessageDigest.getInstance("MD5");
        m.update(key.getBytes());
        byte[] digest = m.digest();
        StringBuilder hexString = new StringBuilder();

        for (byte d : digest) {
            // Adding 0x100 forces three hex digits, and dropping the first leaves a zero-padded
            // pair. For example, byte 0x0A gives 266, then "10a", then "0a".
            hexString.append(Integer.toString((d & 0xFF) + 0x100,16).substring(1));
        }

        String hash = hexString.toString();
        // The 32-character hex digest is cut to characters 0-6 and 23-30, giving a 15-character
        // result.
        hash = hash.substring(0, 7) + hash.substring(23, 31);

        return hash;
    }

    public static void setStyledTitle(Activity activity, String text) {
        // With the custom_font flag the whole title is spanned with the configured normal
        // typeface; otherwise plain text is set.
        if (activity.getResources().getBoolean(BoolResources.custom_font)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            Typeface font = Statics.getTypeface(
                    activity.getApplicationContext(),
                    activity.getApplicationContext().getString(StringIds.typeface_normal));

            ssb.setSpan(new CustomTypefaceSpan("sans", font), 0, text.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            activity.setTitle(ssb);
        } else {
            activity.setTitle(text);
        }
    }

    public static void setCleanCache(Context context, boolean value) {
        SharedPreferences.Editor editor = Statics.getPrefsEditor(context);
        // commit() writes synchronously, so the flag is stored before this method returns.
        editor.putBoolean("cleanCache", value).commit();
    }

    public static void setupToolbar(e activity, String title, boolean shouldGoBack) {

        // Initialize Toolbar
        Toolbar toolbar = (Toolbar) activity.findViewById(ViewIds.toolbar);

        // One colour drives both the toolbar background and the darker status bar set below.
        int primaryColor = ConfigColors.getPrimaryOrDefault(activity, t.q(activity).getColors());

        toolbar.setBackgroundColor(primaryColor);

        // Install the toolbar as the support action bar through the activity's delegate
        h delegate = (h) activity.s();
        // The toolbar is installed only when the delegate's c is an Activity. An existing action
        // bar of type u makes this throw instead.
        if (delegate.c instanceof Activity) {
            delegate.w();
            a_2 previousActionBar = delegate.f_3;
            if (previousActionBar instanceof u) {
                throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
            }
            delegate.g_2 = null;
            if (previousActionBar != null) {
                previousActionBar.h();
            }
            r toolbarActionBar = new r(toolbar, ((Activity) delegate.c).getTitle(), delegate.d);
            delegate.f_3 = toolbarActionBar;
            delegate.b_4.setCallback(toolbarActionBar.c);
            delegate.e();
        }

        a_2 actionBar = activity.t();

        // actionBar.m(true) is called only if an action bar exists and shouldGoBack is set.
        if (actionBar != null && shouldGoBack) {
            actionBar.m(true);
        }

        Window window = activity.getWindow();

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        float[] hsv = new float[3];
        // The status bar colour only takes effect while the window draws system bar backgrounds,
        // so the flag is added first.
        android.graphics.Color.colorToHSV(primaryColor, hsv);
        // Scaling the value by 0.8 darkens the colour and keeps hue and saturation, e.g. V 1.0
        // becomes 0.8.
        hsv[2] *= 0.8f; // value component
        window.setStatusBarColor(android.graphics.Color.HSVToColor(hsv));

        // Title
        AppUtils.setStyledTitle(activity, title);
    }
}
