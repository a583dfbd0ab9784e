/*
 * Five string ids, each copied from the app.R.string entry of the same name. The fields are listed
 * alphabetically, so a new one goes in name order.
 */
package app.signing.token.library.core;

/**
 * String resource ids, aliasing the generated app.R so that they stay compile-time constants.
 */
public final class StringIds {

    public static final int aceptar = app.R.string.aceptar;
    public static final int cancelar = app.R.string.cancelar;
    public static final int no_hay_certificados = app.R.string.no_hay_certificados;
    public static final int seleccione_certificado = app.R.string.seleccione_certificado;
    public static final int write_pin = app.R.string.write_pin;
}
