/*
 * One colour id, fondo_principal, copied from the same-named app.R.color entry.
 */
package lib.mobile.app.base.core;

/**
 * Colour resource ids, aliasing the generated app.R so that they stay compile-time constants.
 */
public final class ColorResources {

    public static final int fondo_principal = app.R.color.fondo_principal;
}
