/*
 * Sends tagged text and throwables to the Android log at debug, info, warning, verbose or error
 * level; every call does nothing while the static enabled flag is off. format indents JSON text
 * for easier reading in the log.
 */
package app.fingerprint.api;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's static logger: a thin layer over {@link Log}, silent unless {@link #enabled} is set
 * (the Application sets it from the debug mode).
 */
public final class Logger {

    public static boolean enabled;

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        if (enabled) Log.v(tag, String.valueOf(msg));
    }

    /**
     * log, logError and logException are aliases: text goes to debug and throwables go to error.
     */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, Throwable t) {
        error(tag, t);
    }

    public static void logError(String tag, Throwable t) {
        error(tag, t);
    }

    public static void logException(String tag, Throwable t) {
        error(tag, t);
    }

    public static void error(String tag, Throwable t) {
        // The throwable's string is the message, and its stack trace is logged with it.
        if (enabled) Log.e(tag, String.valueOf(t), t);
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }

    /** Indents a JSON object or array for the log; any other text is returned as it is. */
    public static String format(String json) {
        if (json == null) return null;
        try {
            String s = json.trim();
            // Text starting with "[" is parsed as an array and anything else as an object; for
            // example {"a":1} becomes three lines with a two-space indent.
            return s.startsWith("[") ? new JSONArray(s).toString(2) : new JSONObject(s).toString(2);
        } catch (JSONException e) {
            // Text that does not parse comes back as given, without the trim.
            return json;
        }
    }
}
