/*
 * Receives the result of submitting a procedure request. Failures go to the confirmation screen's
 * error handler. A successful reply first clears the stored anonymous draft marker, then passes
 * the result and response on with the last flag set to true.
 */
package app.sede.callbacks;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;
import com.valnomex.esigna.mobile.sede.views.activities.ConfirmacionActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConfirmationCallback implements Callback {

    public final ConfirmacionActivity activity;

    public ConfirmationCallback(final ConfirmacionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void failure(final RetrofitError error) {
        ConfirmacionActivity.onTramiteError(activity, error);
    }

    @Override
    public void success(final Object obj, final Response response) {
        final SolicitudTramite result = (SolicitudTramite) obj;

        // Borramos los datos del borrador anónimo
        Statics.getPrefsEditor(activity.context).putString("borrador_anonimo_iniciado", null).apply();

        ConfirmacionActivity.onTramiteSuccess(activity, result, response, true);
    }

}
