/*
 * Exposes the border colour resource id under a short class name.
 */
package app;

/**
 * Colour resource ids, aliasing the generated app.R so that they stay compile-time constants.
 */
public final class ColorResources {

    public static final int color_bordes = app.R.color.color_bordes;
}
