/*
 * Carries an anonymous-notice answer across the legal warning. When the warning is accepted, it
 * creates the draft dialog with the stored flag plus the notice dialog's procedure id and response
 * handler.
 */
package app.legal.dialog;

import android.app.Activity;

import app.download.CreateBorradorDialog;

public class LegalWarningAction implements LegalWarningDialog.LegalWarningListener {
    public final AnonymousNoticeDialog dialog;
    public final boolean accepted;

    public LegalWarningAction(AnonymousNoticeDialog dialog, boolean accepted) {
        this.dialog = dialog;
        this.accepted = accepted;
    }

    @Override
    public void perform(Activity activity) {
        new CreateBorradorDialog(accepted, activity, dialog.tramiteId, dialog.callback);
    }
}
