/*
 * Retrofit callback for a procedure search on BuscadorActivity: failures go to
 * handleSearchFailure, while a success hides the loading view and opens the returned
 * SolicitudTramite as the result.
 */
package app.sede.callbacks;

import android.view.View;

import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;
import com.valnomex.esigna.mobile.sede.views.activities.BuscadorActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchCallback implements Callback {

    public final BuscadorActivity activity;

    public SearchCallback(BuscadorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void failure(RetrofitError error) {
        BuscadorActivity.handleSearchFailure(this.activity);
    }

    @Override
    public void success(Object solicitud, Response response) {
        // The response body must be a SolicitudTramite, since it is cast without a check.
        SolicitudTramite solicitudTramite = (SolicitudTramite) solicitud;
        this.activity.loadingView.setVisibility(View.GONE);
        BuscadorActivity.openResult(this.activity, solicitudTramite, "true");
    }
}
