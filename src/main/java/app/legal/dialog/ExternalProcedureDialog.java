/*
 * Shows a notice about an external procedure. On OK it hands the host activity to the
 * ExternalProcedureListener held in the public field, and Cancel only closes the dialog. The
 * listener is a plain field and not part of the arguments, so it has to be assigned before the
 * dialog is shown.
 */
package app.legal.dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.resources.StringIds;

public class ExternalProcedureDialog extends DialogFragment {

    public interface ExternalProcedureListener {
        void perform(Activity activity);
    }

    /**
     * Read only when OK is pressed; a null value is allowed and then OK behaves like Cancel.
     */
    public ExternalProcedureListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(StringIds.tramite_externo_title);
        builder.setMessage(StringIds.tramite_externo_msg);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener runs with the host activity before the dialog is dismissed. A dialog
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
