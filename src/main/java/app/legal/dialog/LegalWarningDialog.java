/*
 * Shows the legal warning and, on OK, runs the listener given to create. Cancel only closes the
 * dialog, so the pending action is dropped. AnonymousNoticeDialog uses it to hold back draft
 * creation until the user confirms the warning.
 */
package app.legal.dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.resources.StringIds;

public class LegalWarningDialog extends DialogFragment {

    public interface LegalWarningListener {
        void perform(Activity activity);
    }

    public LegalWarningListener listener;

    /**
     * The listener is kept on this instance and not in the arguments, so it lasts only as long as
     * this object. A dialog the system recreates after a configuration change has no listener.
     */
    public static LegalWarningDialog create(LegalWarningListener listener) {
        final LegalWarningDialog dialog = new LegalWarningDialog();

        dialog.listener = listener;

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(StringIds.legal_warning_title);
        builder.setMessage(StringIds.legal_warning_description);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs before dismissing, while getActivity still gives the host activity. A dialog
                // recreated by the system has no listener, so OK then only dismisses, as Cancel.
                if (listener != null) {
                    listener.perform(getActivity());
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
