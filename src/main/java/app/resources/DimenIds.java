/*
 * One dimension id, copied from the same-named app.R.dimen entry.
 */
package app.resources;

/**
 * Dimension resource ids, aliasing the generated app.R so that they stay compile-time constants.
 */
public final class DimenIds {

    public static final int quarter_margin = app.R.dimen.quarter_margin;
}
