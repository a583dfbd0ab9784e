/*
 * Handles the draft-list response for DraftListFragment. Success hides the spinner, names each
 * draft after its procedure, and shows either the list or a no-drafts message, reusing the
 * fragment's adapter once it exists. A 401 failure asks for a fresh access token and retries with
 * this callback's userId, and any other failure shows a loading error. Each view change here first
 * checks that the fragment is still attached.
 */
package app.folder.fragments;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppUtils;
import app.download.AccessTokenRequester;
import ui.adapters.BorradorAdapter;
import app.util.AppHelper;
import app.util.callback.ResultListener;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.Tramite;

import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fills the draft list from the server. On a 401 it requests a new access token with the stored
 * credentials, then reloads using the same userId.
 */
public class DraftListCallback implements Callback {
    public final DraftListFragment fragment;
    /**
     * Kept so that a retry after a new token reloads the same user's drafts.
     */
    public final int userId;

    public DraftListCallback(DraftListFragment fragment, int userId) {
        this.fragment = fragment;
        this.userId = userId;
    }

    @Override
    public void success(Object returnValue, Response response) {
        // Unchecked cast: the Retrofit result must be a list of Borrador or null.
        List<Borrador> borradores = (List<Borrador>) returnValue;
        if (fragment.isAdded()) {

            fragment.rootView.findViewById(ViewIds.loading).setVisibility(View.GONE);

            ListView borradoresList = fragment.rootView.findViewById(ViewIds.lista);
            LinearLayout noResultados = fragment.rootView.findViewById(ViewIds.no_resultados);

            if (borradores != null && borradores.size() > 0) { // Hay borradores
                borradoresList.setVisibility(View.VISIBLE);
                noResultados.setVisibility(View.GONE);
                // Fill in the procedure name of each draft; a null entry stops the pass
                Iterator<Borrador> iterator = borradores.iterator();
                // A found procedure with a non-empty title gives that title. A blank title gives
                // the draft label, ": " and the id, and an unknown id gives "-". Example: idTmt 42
                // with an empty title becomes "<draft label>: 42".
                while (true) {
                    // When the iterator runs out, an existing adapter is told to redraw, so rows
                    // already on screen pick up the new names. A null entry leaves the loop
                    // without this notify.
                    if (!iterator.hasNext()) {
                        ArrayAdapter adapter = fragment.adapter;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    Borrador borrador = iterator.next();
                    if (borrador == null) {
                        break;
                    }
                    Tramite tramite = AppHelper.findTramiteById(fragment.getActivity(), borrador.getIdTmt());
                    if (tramite != null) {
                        String title = tramite.getTitle();
                        if (title != null && !title.equals("")) {
                            borrador.setNomTramite(title);
                        } else {
                            borrador.setNomTramite(fragment.getString(StringIds.borrador) + ": " + borrador.getIdTmt());
                        }
                    } else {
                        borrador.setNomTramite("-");
                    }
                }
                // The first load creates a BorradorAdapter over this list. Later loads clear the
                // existing adapter and add the new drafts to it.
                if (fragment.adapter == null) {
                    fragment.adapter = new BorradorAdapter(fragment.getActivity(), LayoutIds.row_solicitud, borradores);
                    borradoresList.setAdapter(fragment.adapter);
                } else {
                    fragment.adapter.clear();
                    fragment.adapter.addAll(borradores);
                }
                // The listener is rebound on every load, so row positions index the newest list.
                borradoresList.setOnItemClickListener(new DraftItemClickListener(this, borradores));
            } else {
                // A null or empty list hides the list view and shows the no-drafts message.
                borradoresList.setVisibility(View.GONE);
                noResultados.setVisibility(View.VISIBLE);
                TextView msgNoResultados = fragment.rootView.findViewById(ViewIds.texto_no_resultados);
                msgNoResultados.setText(StringIds.no_borradores);
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (fragment.isAdded()) {
            // Only a response with status 401 starts the token refresh. A null error, or one
            // without a response, falls to the generic message.
            if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401) {
                FragmentActivity activity = fragment.getActivity();
                ResultListener listener = new ResultListener() {
                    @Override
                    public void onCode(int code) {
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
                        // On success, the received message goes to retryLoadBorradores with the
                        // original userId.
                        DraftListFragment.retryLoadBorradores(fragment, message, userId);
                    }
                };
                // The stored Basic credentials go to AccessTokenRequester, along with the listener
                // that receives its result.
                String credentials = AppUtils.getStoredPassword(activity);
                new AccessTokenRequester(credentials, activity, listener);
            } else {
                fragment.rootView.findViewById(ViewIds.loading).setVisibility(View.GONE);
                Toast.makeText(fragment.getActivity(), StringIds.error_cargando_borradores, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
