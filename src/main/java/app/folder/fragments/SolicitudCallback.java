/*
 * Retrofit callback for one getSolicitudTramite request, holding the fragment plus the id and user
 * it asked for. A non-null answer is stored in the fragment and bound. A 401 starts a token
 * refresh, whose RefreshRetryCallback repeats the request with these same values. Any other
 * failure ends the loading state with a toast.
 */
package app.folder.fragments;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.resources.StringIds;
import app.download.AccessTokenRequester;
import app.util.AppUtils;
import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SolicitudCallback implements Callback<SolicitudTramite> {
    public final JustificanteFragment fragment;
    public final int idTmt;
    /**
     * idTmt and userId are kept only so the retry after a token refresh can send the same request.
     */
    public final int userId;

    public SolicitudCallback(final JustificanteFragment fragment, final int id, final int idUser) {
        this.fragment = fragment;
        this.idTmt = id;
        this.userId = idUser;
    }

    @Override
    public void success(SolicitudTramite tramite, Response response) {
        // A null body or a detached fragment changes nothing, so the loading view stays visible.
        if (this.fragment.isAdded() && tramite != null) {
            this.fragment.scrollView.setVisibility(View.VISIBLE);
            this.fragment.loadingView.setVisibility(View.GONE);

            // solicitud is assigned before bindSolicitud because that method reads it.
            this.fragment.solicitud = tramite;
            this.fragment.bindSolicitud();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (this.fragment.isAdded()) {
            // A missing response object means there is no HTTP status to check, for example on a
            // network error. It gets the same hide-and-toast handling as any non-401 status.
            if (error != null && error.getResponse() != null) {
                final int status = error.getResponse().getStatus();
                // A 401 requests a new token through AccessTokenRequester, using the value from
                // AppUtils.getStoredPassword(ctx). RefreshRetryCallback then repeats the load with the same id and
                // user. The loading view stays visible meanwhile.
                if (status == 401) {
                    FragmentActivity ctx = fragment.getActivity();
                    RefreshRetryCallback refreshCallback = new RefreshRetryCallback(this);
                    String password = AppUtils.getStoredPassword(ctx);
                    new AccessTokenRequester(password, ctx, refreshCallback);
                } else {
                    this.fragment.loadingView.setVisibility(View.GONE);
                    Context ctx = fragment.getActivity();
                    Toast.makeText(ctx, StringIds.error_cargando_tramite, Toast.LENGTH_SHORT).show();
                    Log.getStackTraceString(error);
                }
            } else {
                this.fragment.loadingView.setVisibility(View.GONE);
                Context ctx = fragment.getActivity();
                Toast.makeText(ctx, StringIds.error_cargando_tramite, Toast.LENGTH_SHORT).show();
                Log.getStackTraceString(error);
            }
        }
    }
}
