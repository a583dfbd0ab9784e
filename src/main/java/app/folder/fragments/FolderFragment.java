/*
 * Builds the folder menu with entries for expedientes and drafts, plus documents when a boolean
 * resource allows it, with icons tinted by the server's icon colour. The fragment is its own click
 * listener. When a network is available, expedientes and drafts replace the container with their
 * fragment on the back stack and set the title, while documents starts MisDocumentosActivity.
 * onResume restores the folder title when this fragment shows again.
 */
package app.folder.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.BoolResources;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppUtils;
import com.valnomex.esigna.mobile.sede.model.objects.ConfigColors;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;
import com.valnomex.esigna.mobile.sede.views.activities.MisDocumentosActivity;

public class FolderFragment extends Fragment implements View.OnClickListener
{
    public View rootView;
    /**
     * Cleared by OpenFileRunnable through a FolderMarker once a downloaded file is opened.
     */
    public boolean loading;

    public FolderFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(LayoutIds.fragment_carpeta, container, false);
        if (isAdded())
        {
            ServerConfig serverConfig = AppUtils.getServerConfig(getContext());
            int iconColor = ConfigColors.getIconsOrDefault(getContext(), serverConfig.getColors());
            TextView textView = rootView.findViewById(ViewIds.iconoTramites);
            textView.setTextColor(iconColor);
            textView = rootView.findViewById(ViewIds.iconoBorradores);
            textView.setTextColor(iconColor);
            textView = rootView.findViewById(ViewIds.iconoDocumentos);
            textView.setTextColor(iconColor);
            View li = rootView.findViewById(ViewIds.btn_expedientes);
            li.setOnClickListener(this);
            li = rootView.findViewById(ViewIds.btn_borradores);
            li.setOnClickListener(this);
            li = rootView.findViewById(ViewIds.btn_documentos);
            if (getContext().getResources().getBoolean(BoolResources.allow_carpeta_mis_documentos))
            {
                li.setVisibility(View.VISIBLE);
                li.setOnClickListener(this);
            }
            else
            {
                // A hidden documents entry also hides its border and never gets a click listener.
                li.setVisibility(View.GONE);
                rootView.findViewById(ViewIds.border_docs).setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppUtils.setStyledTitle(getActivity(), getString(StringIds.menu_carpeta));
    }

    @Override
    public void onClick(View view)
    {
        // Offline taps on any entry are refused before the view id is read.
        if (!AppUtils.isNetworkAvailable(getActivity()))
        {
            Toast.makeText(getActivity(), StringIds.error_no_conexion, Toast.LENGTH_SHORT).show();
            return;
        }
        Fragment fragment;
        int idFrag = view.getId();

        if (idFrag == ViewIds.btn_expedientes)
        {
            fragment = new ExpedientesFragment();
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(ViewIds.container, fragment, "expedientes");
            // The back stack entry lets back return to this folder menu.
            transaction.addToBackStack("Expedientes");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
            // The title is set right after commit; onResume puts back the folder title when this
            // fragment returns.
            AppUtils.setStyledTitle(getActivity(), getString(StringIds.mis_expedientes));
        }
        else if (idFrag == ViewIds.btn_borradores)
        {
            fragment = new DraftListFragment();
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(ViewIds.container, fragment, "borradores");
            transaction.addToBackStack("Borradores");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
            AppUtils.setStyledTitle(getActivity(), getString(StringIds.mis_borradores));
        }
        else if (idFrag == ViewIds.btn_documentos)
        {
            // Documents open in a separate activity rather than in the container, so no back stack
            // entry is added.
            startActivity(new Intent(getActivity(), MisDocumentosActivity.class));
        }
    }
}
