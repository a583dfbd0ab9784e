/*
 * Handles the OK button of the PIN dialog by checking the controller state, logging in with the
 * typed PIN and reporting through the controller's confirmationCallback. It reports success with
 * an empty code, "1101" for a rejected PIN and "1111" when the reader is not ready.
 */
package app.ixsarel.sign;

import android.content.DialogInterface;

import androidx.appcompat.widget.AppCompatEditText;

import app.fingerprint.api.Logger;

public class PinOkListener implements DialogInterface.OnClickListener {

    public final DnieSignController controller;
    public final AppCompatEditText pinField;
    public final boolean rethrowOnFailure;

    public PinOkListener(DnieSignController controller, AppCompatEditText pinField, boolean rethrowOnFailure) {
        this.controller = controller;
        this.pinField = pinField;
        this.rethrowOnFailure = rethrowOnFailure;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Dismissed first, so the dialog closes whatever the outcome.
        dialogInterface.dismiss();
        Logger.info("ixsarel", "OK CLICKED");
        // State is read when the button is clicked, not when the dialog was opened.
        if (controller.state == 1) {
            String pin = pinField.getText().toString();
            if (controller.loginUser(pin)) {
                // The PIN is cached only while requestPin is off, so that requestPinAndSign can
                // later log in without the dialog.
                if (!controller.hasFingerprint()) {
                    controller.cachedPin = pin;
                }
                Logger.info("ixsarel", "OK!");
                if (rethrowOnFailure) {
                    throw new NullPointerException();
                } else {
                    controller.confirmationCallback.handleSignResult(true, "");
                }
            } else {
                Logger.info("ixsarel", "Pin incorrecto");
                if (rethrowOnFailure) {
                    throw new NullPointerException();
                } else {
                    controller.confirmationCallback.handleSignResult(false, "1101");
                }
            }
        } else {
            Logger.info("ixsarel", "Error inicializando p11");
            if (rethrowOnFailure) {
                throw new NullPointerException();
            } else {
                controller.confirmationCallback.handleSignResult(false, "1111");
            }
        }
    }
}
