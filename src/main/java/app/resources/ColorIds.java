/*
 * Two colour ids copied from the same-named app.R.color entries; color_primary repeats the one in
 * AppResources.
 */
package app.resources;

/**
 * Colour resource ids, aliasing the generated app.R so that they stay compile-time constants.
 */
public final class ColorIds {

    public static final int color_primary = app.R.color.color_primary;
    public static final int fondo_principal = app.R.color.fondo_principal;
}
