/*
 * Exposes the layout ids of the PIN request, used by PinDialogFragment, and of the CAN request.
 */
package app.certificate;

/**
 * Layout resource ids, aliasing the generated app.R so that they stay compile-time constants.
 */
public final class LayoutRes {

    public static final int request_pin = app.R.layout.request_pin;
    public static final int request_can = app.R.layout.request_can;
}
