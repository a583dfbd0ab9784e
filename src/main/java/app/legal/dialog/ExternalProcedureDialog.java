package app.legal.dialog;

import a.b.k.d_2.a_2;
import a.j.d.l;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.resources.StringIds;

/**
 * Confirms going on to an external procedure. listener is a plain field and must be set before OK
 * is pressed. Cancel only dismisses.
 */
public class ExternalProcedureDialog extends l {

    public interface ExternalProcedureListener {
        void perform(Activity activity);
    }

    public ExternalProcedureListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        a_2 builder = new a_2(getActivity());

        builder.e(StringIds.tramite_externo_title);
        builder.b(StringIds.tramite_externo_msg);

        builder.d(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener runs with the host activity before the dialog is dismissed.
                listener.perform(getActivity());
                dialog.dismiss();
            }
        });

        builder.c(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.a();
    }
}
