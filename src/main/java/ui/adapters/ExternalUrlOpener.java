/*
 * Opens a Tramite's external URL with whatever app handles ACTION_VIEW, acting as the external
 * procedure dialog's listener. Any exception, such as no app handling the URI, shows a short
 * tramite_externo_error toast instead of propagating.
 */
package ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.resources.StringIds;
import app.legal.dialog.ExternalProcedureDialog;

import com.valnomex.esigna.mobile.sede.model.objects.Tramite;

public class ExternalUrlOpener implements ExternalProcedureDialog.ExternalProcedureListener
{
    public final Tramite tramite;

    public ExternalUrlOpener(TramiteAdapter owner, Tramite tramite)
    {
        this.tramite = tramite;
    }

    @Override
    public void perform(Activity activity)
    {
        try
        {
            String url = tramite.getExternalUrl();

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            activity.startActivity(browserIntent);
        }
        catch (Exception e)
        {
            Toast toast = Toast.makeText(activity, StringIds.tramite_externo_error, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
