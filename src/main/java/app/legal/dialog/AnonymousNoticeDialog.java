/*
 * Asks the user whether to go on with an anonymous procedure and routes either answer into draft
 * creation. onAttach takes the host activity as the ResponseHandler, onCreateDialog reads the
 * procedure id from the arguments, and each button calls proceed with true or false. proceed then
 * either shows the legal warning first, with a LegalWarningAction that builds the
 * CreateBorradorDialog later, or builds that dialog at once, and closes this one in both cases.
 */
package app.legal.dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.resources.StringIds;
import app.download.CreateBorradorDialog;
import app.util.AppHelper;
import app.util.callback.ResponseHandler;

public class AnonymousNoticeDialog extends DialogFragment {

    public int tramiteId;
    public ResponseHandler callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement ResponseHandler; any other activity makes attachment
        // fail with a ClassCastException.
        try {
            callback = (ResponseHandler) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CallbackTratarIntent");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must be set and should hold "idTmt"; with no arguments, getArguments
        // returns null and this line throws.
        tramiteId = getArguments().getInt("idTmt");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(StringIds.title_tmt_anonimo);
        builder.setMessage(StringIds.desc_tmt_anonimo);

        builder.setPositiveButton(StringIds.ok_tmt_anonimo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                proceed(AnonymousNoticeDialog.this, true);
            }
        });

        builder.setNegativeButton(StringIds.cancel_tmt_anonimo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                proceed(AnonymousNoticeDialog.this, false);
            }
        });

        return builder.create();
    }

    @Override
    public void onStop() {
        // Dismissing on stop means this dialog is not restored when the host comes back.
        dismissAllowingStateLoss();

        super.onStop();
    }

    /**
     * bInteresado reaches CreateBorradorDialog unchanged as its first argument, either now or
     * after the legal warning is accepted.
     */
    public static void proceed(AnonymousNoticeDialog dialog, boolean bInteresado) {
        if (AppHelper.isLegalWarningEnabled(dialog.getContext())) {
            LegalWarningDialog.create(new LegalWarningAction(dialog, bInteresado)).show(dialog.getActivity().getSupportFragmentManager(), "LegalWarningDialogFragment");
        } else {
            new CreateBorradorDialog(bInteresado, dialog.getActivity(), dialog.tramiteId, dialog.callback);
        }

        // The warning path still needs tramiteId and callback after this dismissal, and it reads
        // them later through the dialog reference kept in LegalWarningAction.
        dialog.dismissAllowingStateLoss();
    }
}
