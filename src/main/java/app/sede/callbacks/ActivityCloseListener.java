/*
 * Dialog button listener that dismisses the dialog, then either finishes the owner's activity or
 * shows its login fragment, depending on the owner's finishOnAccept flag.
 */
package app.sede.callbacks;

import android.content.DialogInterface;

public class ActivityCloseListener implements DialogInterface.OnClickListener {

    public final ActivateUserCallback owner;

    public ActivityCloseListener(ActivateUserCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        if (this.owner.finishOnAccept) {
            this.owner.activity.finish();
        } else {
            this.owner.activity.showLoginFragment(true);
        }
    }
}
