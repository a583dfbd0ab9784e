/*
 * Receives the result of a Retrofit request for a SolicitudTramite and writes straight into the
 * owning JustificanteFragment's views and fields. Both outcomes first check isAdded, so a response
 * that arrives after the fragment is detached is dropped.
 */
package app.folder.fragments;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.resources.StringIds;

/**
 * Retrofit callback that feeds a loaded SolicitudTramite into a JustificanteFragment fragment.
 */
public class TramiteCallback implements Callback<SolicitudTramite> {

    public final JustificanteFragment fragment;

    public TramiteCallback(JustificanteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void failure(RetrofitError error) {
        if (fragment.isAdded()) {
            fragment.loadingView.setVisibility(View.GONE);
            Toast.makeText(fragment.getActivity(), StringIds.error_cargando_tramite, Toast.LENGTH_SHORT).show();
            Log.getStackTraceString(error);
        }
    }

    @Override
    public void success(SolicitudTramite solicitudTramite, Response response) {
        // A null body is handled as neither success nor failure, so the loading view stays
        // visible.
        if (fragment.isAdded() && solicitudTramite != null) {
            fragment.scrollView.setVisibility(View.VISIBLE);
            fragment.loadingView.setVisibility(View.GONE);
            // The result is stored on the fragment before bindSolicitud is called.
            fragment.solicitud = solicitudTramite;
            fragment.bindSolicitud();
        }
    }
}
