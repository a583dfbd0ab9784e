/*
 * Handles the Cancel button of the PIN dialog: it closes the dialog and, with failFlag false as
 * requestPinAndSign passes it, reports failure code "1110" to the controller's
 * confirmationCallback.
 */
package app.ixsarel.sign;

import android.content.DialogInterface;

public class PinCancelListener implements DialogInterface.OnClickListener {

    public final DnieSignController controller;
    public final boolean failFlag;

    public PinCancelListener(DnieSignController controller, boolean failFlag) {
        this.controller = controller;
        this.failFlag = failFlag;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (failFlag) {
            throw new NullPointerException();
        } else {
            controller.confirmationCallback.handleSignResult(false, "1110");
        }
    }
}
