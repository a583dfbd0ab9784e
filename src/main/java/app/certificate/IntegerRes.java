/*
 * Holds one int constant with a literal value, which javac inlines wherever it is read.
 */
package app.certificate;

public final class IntegerRes {
    public static final int enter_pin_attempts = 2131689472;
}
