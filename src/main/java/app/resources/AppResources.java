/*
 * Holds five static final int fields, each copied from the app.R.color entry of the same name, so
 * callers read these instead of app.R; a new field needs a matching colour resource.
 */
package app.resources;

/**
 * Colour resource ids of the configurable app colours (ConfigColors falls back to them), aliasing the generated app.R so that they stay compile-time constants.
 */
public final class AppResources {

    public static final int color_actionbar_primary = app.R.color.color_actionbar_primary;
    public static final int color_iconos = app.R.color.color_iconos;
    public static final int color_primary = app.R.color.color_primary;
    public static final int fondo_tuto = app.R.color.fondo_tuto;
    public static final int texto_tuto = app.R.color.texto_tuto;
}
