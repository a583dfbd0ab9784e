package app.fingerprint.ui;

/**
 * Layout resource ids of the fingerprint dialog, aliasing the generated app.R so that they stay compile-time constants.
 */
public final class LayoutRes {

    public static final int fingerprint_dialog_container = app.R.layout.fingerprint_dialog_container;
}
