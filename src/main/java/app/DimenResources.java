/*
 * Exposes the half-margin dimension resource id for code outside the generated class.
 */
package app;

/**
 * Dimension resource ids, aliasing the generated app.R so that they stay compile-time constants.
 */
public final class DimenResources {

    public static final int half_margin = app.R.dimen.half_margin;
}
