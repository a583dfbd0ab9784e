/*
 * Exposes the reader activity's layout id to the ID card reader code.
 */
package app.certificate.card.sdk.core;

/**
 * Layout resource ids of the ID card reader, aliasing the generated app.R so that they stay compile-time constants.
 */
public final class LayoutRes {

    public static final int activity_reader = app.R.layout.activity_reader;
}
