/*
 * Once the external-procedure dialog is accepted, opens the procedure's external URL with a view
 * intent started from the detail screen, not from the activity passed in.
 */
package app.sede.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.valnomex.esigna.mobile.sede.views.activities.DetalleActivity;

import app.resources.StringIds;
import app.legal.dialog.ExternalProcedureDialog;

public class ExternalLinkLauncher implements ExternalProcedureDialog.ExternalProcedureListener {

    public final DetalleActivity activity;

    public ExternalLinkLauncher(final DetalleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform(final Activity legalWarningActivity) {
        // Any exception, such as a null URL or no app able to open it, is caught and shown as a
        // short error toast.
        try {
            final String uri = activity.tramite.getExternalUrl();
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            // Lanzamos la URL externa
            activity.startActivity(intent);
        }
        catch (final Exception ex) {
            // Error al abrir la URL externa
            Toast.makeText(activity, StringIds.tramite_externo_error, Toast.LENGTH_SHORT).show();
        }
    }

}
