package app.fingerprint.ui;

/**
 * Colour resource ids of the fingerprint dialog, aliasing the generated app.R so that they stay compile-time constants.
 */
public final class ColorRes {

    public static final int hint_color = app.R.color.hint_color;
    public static final int success_color = app.R.color.success_color;
    public static final int warning_color = app.R.color.warning_color;
}
