/*
 * A single static flag, false until set, and the class cannot be instantiated.
 */
package app.core.mobile.shared.main.util;

/**
 * Process-wide debug switch; the Application sets it from the debug mode at start-up.
 */
public final class DebugConfig {

    public static boolean debugEnabled;

    private DebugConfig() {
    }
}
