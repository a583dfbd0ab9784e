package drarivia.key.audio.sdk.log;

public class L {
	public static final boolean DEBUG_ALL = false;

	/**
	 * Forwards with debug set, but the three-argument form has an empty body.
	 */
	public static void d(String tag, String msg) {
		d(true, tag, msg);
	}

	// Logging is disabled; messages are discarded.
	public static void d(boolean debug, String tag, String msg) {
	}
}
