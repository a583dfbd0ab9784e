/*
 * Exposes the tramite_deshabilitado colour resource id through a class in the portal package.
 */
package app.core.base.mobile.portal;

/**
 * Colour resource ids, aliasing the generated app.R so that they stay compile-time constants.
 */
public final class ColorIds {

    public static final int tramite_deshabilitado = app.R.color.tramite_deshabilitado;
}
