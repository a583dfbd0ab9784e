/*
 * Lists the user's drafts and opens one for editing. loadBorradores requests the list through
 * DraftListCallback. openBorrador checks the draft's tramite against the server's visible or
 * invisible lists, then fetches the draft through DraftEditCallback under a modal progress dialog.
 * shouldReload is set once a draft's editor starts, is kept through instance-state saving, and
 * triggers a fresh load on the next onResume. The static retry helpers let callbacks repeat a call
 * with a renewed token.
 */
package app.folder.fragments;

import android.app.ProgressDialog;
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
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;
import ui.adapters.BorradorAdapter;

import java.util.ArrayList;

/**
 * Fragmento para la lista de borradores.
 */
public class DraftListFragment extends Fragment
{
    public View rootView;
    public ProgressDialog progressDialog;
    public BorradorAdapter adapter;

    /**
     * Indica si hay que volver a cargar la lista de borradores al volver al fragmento.
     */
    public boolean shouldReload = false;

    public static void retryLoadBorradores(DraftListFragment fragment, String password, int userId)
    {
        fragment.loadBorradores(password, userId);
    }

    public static void retryOpenBorrador(DraftListFragment fragment, Borrador borrador, String password, int userId)
    {
        fragment.openBorrador(borrador, password, userId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the flag so that a draft opened before recreation still reloads the list.
        if (savedInstanceState != null && savedInstanceState.getBoolean("shouldReload"))
        {
            shouldReload = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(LayoutIds.fragment_lista, container, false);
        if (isAdded())
        {
            // The stored access token is passed as the password argument.
            loadBorradores(AppUtils.getAccessToken(getActivity()), AppUtils.getUserId(getActivity()));
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        // Stored before super so the flag is in the saved bundle that onCreate reads back.
        state.putBoolean("shouldReload", shouldReload);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Dismissing on stop keeps the modal dialog from remaining over a stopped screen.
        hideProgress();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (shouldReload && isAdded())
        {
            // Cleared before loading, so a later resume reloads only if another draft is opened in
            // between.
            shouldReload = false;
            loadBorradores(AppUtils.getAccessToken(getActivity()), AppUtils.getUserId(getActivity()));
        }
    }

    /**
     * Solicita al servidor el listado de borradores. Si no hay conexión o no hay usuario, muestra un mensaje de error.
     */
    public final void loadBorradores(final String password, final int userId)
    {
        if (isAdded())
        {
            // The spinner is shown first; the offline branch hides it again before returning.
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
            // Uses the authenticated REST service, and userId is passed on to DraftListCallback.
            AppUtils.getAuthRestService(getActivity()).listBorradores(password,
                    userId, AppUtils.getApiLanguage(getActivity()), new DraftListCallback(this, userId));
        }
    }

    /**
     * Paramos el progressDialog, si aún se está mostrando
     */
    public void hideProgress()
    {
        // Does nothing when no dialog was ever created or it is already closed.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    public final void openBorrador(Borrador borrador, String password, int userId)
    {
        if (isAdded())
        {
            //Control de conexión
            if (!AppUtils.isNetworkAvailable(getActivity()))
            {
                Toast.makeText(getActivity(), StringIds.error_no_conexion, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!AppUtils.hasUser(getActivity()))
            {
                Toast.makeText(getActivity(), StringIds.error_no_logueado, Toast.LENGTH_SHORT).show();
                return;
            }
            int idTramite = borrador.getIdTmt();
            boolean visible = true;
            ServerConfig serverConfig = AppUtils.getServerConfig(getContext());
            // The visible list holds semicolon-separated ids. An empty one splits to a single empty
            // string and hands over to the invisible list; both empty leave every draft visible.
            // "12;34" allows only ids 12 and 34. Each entry must be a plain integer, or
            // Integer.valueOf throws.
            String[] tramitesVisibles = serverConfig.getTramitesVisibles().split(";");
            if (tramitesVisibles != null && tramitesVisibles.length > 0 && (tramitesVisibles.length != 1 || !tramitesVisibles[0].isEmpty()))
            {
                ArrayList<Integer> idsTramites = new ArrayList<>();
                for (String tramite : tramitesVisibles)
                {
                    idsTramites.add(Integer.valueOf(tramite));
                }
                visible = idsTramites.contains(idTramite);
            }
            else
            {
                ArrayList<Integer> idsTramites = new ArrayList<>();
                String[] tramitesInvisibles = serverConfig.getInvisibleTmt().split(";");
                for (String tramite : tramitesInvisibles)
                {
                    if (!tramite.isEmpty())
                        idsTramites.add(Integer.valueOf(tramite));
                }
                visible = !idsTramites.contains(idTramite);
            }
            // Drafts of hidden tramites are refused with a message, and no request is sent.
            if (!visible)
            {
                Toast.makeText(getActivity(), StringIds.tmtSoloWeb, Toast.LENGTH_SHORT).show();
                return;
            }
            // A dialog that is already showing is reused, so repeated taps do not stack dialogs.
            if (progressDialog == null || !progressDialog.isShowing())
            {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(StringIds.cargando));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            // Unlike the list load, this uses the plain REST service.
            AppUtils.getRestService(getActivity())
                    .getBorrador(password, userId, borrador.getId(), AppUtils.getApiLanguage(getActivity()),
                    new DraftEditCallback(this, borrador, userId));
        }
    }
}
