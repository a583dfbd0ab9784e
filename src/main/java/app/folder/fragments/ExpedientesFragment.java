/*
 * Shows the user's processed requests. On creation it asks the REST service for them with the
 * access token and user id, and shows a spinner until SolicitudesCallback fills the list or the
 * empty view. With no network or no user it stops with a message instead.
 */
package app.folder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppUtils;

/**
 * Fragmento para la lista de expedientes: las solicitudes ya tramitadas por el usuario. Tocar una
 * abre su justificante.
 */
public class ExpedientesFragment extends Fragment
{
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(LayoutIds.fragment_lista, container, false);
        // getActivity is null once the fragment is detached, so every use is guarded by isAdded.
        if (isAdded())
        {
            // The access token is passed as loadSolicitudes' first argument.
            loadSolicitudes(AppUtils.getAccessToken(getActivity()), AppUtils.getUserId(getActivity()));
        }
        return rootView;
    }

    /**
     * Solicita al servidor el listado de solicitudes. Si no hay conexión o no hay usuario, muestra un mensaje de error.
     */
    public final void loadSolicitudes(final String password, final int userId)
    {
        // SolicitudesCallback calls this again with a new token after a 401, when the fragment may
        // already be detached, hence the check.
        if (isAdded())
        {
            rootView.findViewById(ViewIds.loading).setVisibility(View.VISIBLE);
            if (!AppUtils.isNetworkAvailable(getActivity()))
            {
                rootView.findViewById(ViewIds.loading).setVisibility(View.GONE);
                Toast.makeText(getActivity(), StringIds.error_no_conexion, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!AppUtils.hasUser(getActivity()))
            {
                Toast.makeText(getActivity(), StringIds.error_no_logueado, Toast.LENGTH_SHORT).show();
                return;
            }
            // The result arrives in SolicitudesCallback, which fills the list.
            AppUtils.getRestService(getActivity()).listSolicitudes(password,
                    userId, AppUtils.getApiLanguage(getActivity()), new SolicitudesCallback(this, userId));
        }
    }
}
