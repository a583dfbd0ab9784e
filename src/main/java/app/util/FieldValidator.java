/*
 * isValidField dispatches on an int type code. Username and password are checked against the
 * instance's pattern strings, which are compiled anew on every call. E-mail, ID document and name
 * use fixed patterns on the trimmed value. A null value and an unknown code both return false.
 */
package app.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Validates the fields of the account form. The caller sets the username and password patterns
 * (from the resources) before validating; the whole value must match.
 */
public class FieldValidator {

    private static final int USERNAME = 1;
    private static final int PASSWORD = 2;
    private static final int EMAIL = 3;
    private static final int ID_DOCUMENT = 4;
    private static final int NAME = 5;

    // Letters and digits, optionally separated by hyphens (cédula, NIF, passport...)
    private static final Pattern ID_DOCUMENT_PATTERN = Pattern.compile("[A-Za-z0-9]+(-[A-Za-z0-9]+)*");
    // Letters in any language, with spaces, apostrophes, dots and hyphens between them
    private static final Pattern NAME_PATTERN = Pattern.compile("\\p{L}+([ .'-]+\\p{L}+)*\\.?");

    /**
     * Must be set before a username or password check, since Pattern.compile on a null string
     * throws instead of returning false.
     */
    public String usernamePattern;
    public String passwordPattern;

    /**
     * @param value The field text.
     * @param type  1 username, 2 password, 3 e-mail, 4 ID document, 5 name or surnames.
     * @return true if the value is valid for that kind of field.
     */
    public boolean isValidField(String value, int type) {
        if (value == null) {
            return false;
        }

        switch (type) {
            case USERNAME:
                // Unlike the last three cases the value is not trimmed here, so a leading or
                // trailing space fails unless the pattern allows it.
                return Pattern.compile(usernamePattern).matcher(value).matches();
            case PASSWORD:
                return Pattern.compile(passwordPattern).matcher(value).matches();
            case EMAIL:
                return Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
            case ID_DOCUMENT:
                // Example: " AB-12 " trims to AB-12 and matches, while AB--12 fails because every
                // hyphen needs letters or digits on both sides.
                return ID_DOCUMENT_PATTERN.matcher(value.trim()).matches();
            case NAME:
                return NAME_PATTERN.matcher(value.trim()).matches();
            default:
                return false;
        }
    }
}
