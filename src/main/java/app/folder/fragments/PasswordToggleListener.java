/*
 * Switches the CreateAccountFragment's password field between plain and masked text as a compound
 * button is checked or unchecked, reading the field from the fragment on every change.
 */
package app.folder.fragments;

import android.text.InputType;
import android.widget.CompoundButton;

/**
 * Listener for password visibility toggle
 */
public class PasswordToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final CreateAccountFragment fragment;

    public PasswordToggleListener(final CreateAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            fragment.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            fragment.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Puts the cursor back after the last character so that typing continues at the end of the
        // text once the input type has changed.
        fragment.passwordField.setSelection(fragment.passwordField.getText().length());
    }
}
