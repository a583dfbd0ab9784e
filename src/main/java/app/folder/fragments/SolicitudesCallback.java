/*
 * Receives the server's list of requests for ExpedientesFragment and draws it into the fragment's
 * root view: the list with an adapter and a tap listener when there are items, the empty view
 * otherwise. On a 401 it asks AccessTokenRequester for a new token using the stored password, and
 * a new token loads the list again through the fragment, so one request can be retried several
 * times.
 */
package app.folder.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.download.AccessTokenRequester;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppUtils;
import app.util.callback.ResultListener;
import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;
import ui.adapters.SolicitudAdapter;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fills the expedientes list from the server; a tap opens the request's receipt. On a 401 it
 * requests a new access token with the stored credentials, then loads again.
 */
public class SolicitudesCallback implements Callback<List<SolicitudTramite>> {
    /**
     * Views are always looked up through fragment.rootView, so every handler first checks that the
     * fragment is still added.
     */
    public final ExpedientesFragment fragment;
    public final int userId;

    public SolicitudesCallback(ExpedientesFragment fragment, int userId) {
        this.fragment = fragment;
        this.userId = userId;
    }

    @Override
    public void success(List<SolicitudTramite> solicitudes, Response response) {
        // A response can arrive after the user has left the screen, and then nothing is touched.
        if (fragment.isAdded()) {

            fragment.rootView.findViewById(ViewIds.loading).setVisibility(View.GONE);

            ListView solicitudesList = fragment.rootView.findViewById(ViewIds.lista);
            LinearLayout noResultados = fragment.rootView.findViewById(ViewIds.no_resultados);

            // A null body and an empty list both show the empty view.
            if (solicitudes != null && solicitudes.size() > 0) {
                solicitudesList.setVisibility(View.VISIBLE);
                noResultados.setVisibility(View.GONE);
                solicitudesList.setAdapter(new SolicitudAdapter(fragment.getActivity(), LayoutIds.row_solicitud, solicitudes));
                // The listener gets the same list as the adapter, so a tapped position maps to the
                // same request.
                solicitudesList.setOnItemClickListener(new JustificanteClickListener(this, solicitudes));
            } else {
                solicitudesList.setVisibility(View.GONE);
                noResultados.setVisibility(View.VISIBLE);
                TextView msgNoResultados = fragment.rootView.findViewById(ViewIds.texto_no_resultados);
                msgNoResultados.setText(StringIds.no_tramites);
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (fragment.isAdded()) {
            // Only an HTTP 401 leads to a new login; errors without a response, such as network
            // failures, get the generic message.
            if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401) {
                // The activity is taken now, while the fragment is known to be added, for the
                // token request.
                FragmentActivity activity = fragment.getActivity();
                ResultListener listener = new ResultListener() {
                    @Override
                    public void onCode(int code) {
                        // onCode reports a failed token request: 401 means the stored credentials
                        // were refused, and any other code shows a server error.
                        if (fragment.isAdded()) {
                            fragment.rootView.findViewById(ViewIds.loading).setVisibility(View.GONE);
                            if (code == 401) {
                                Toast.makeText(fragment.getActivity(), StringIds.error_login_incorrecto, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(fragment.getActivity(), StringIds.error_conexion_servidor, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    @Override
                    public void onMessage(String message) {
                        // The new token replaces the rejected one and userId is carried over;
                        // loadSolicitudes checks isAdded itself.
                        fragment.loadSolicitudes(message, userId);
                    }
                };
                // Only constructed here; its result comes back through listener.
                new AccessTokenRequester(AppUtils.getStoredPassword(activity), activity, listener);
            } else {
                fragment.rootView.findViewById(ViewIds.loading).setVisibility(View.GONE);
                Toast.makeText(fragment.getActivity(), StringIds.error_cargando_tramites, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
