/*
 * Loads all tramites through the shared TramiteLoader and reduces them to a sorted list of
 * distinct category names shown in a ListView. Each tramite passes these gates in order: a
 * fixed-id filter whose sense invertFilter flips, a security value other than "0", the server
 * config's visible or invisible id lists, and a published state. CategoryClickListener indexes the
 * resulting categories list by row position, so it must keep the order handed to the adapter. Both
 * load callbacks do nothing once the fragment is no longer added.
 */
package app.folder.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.download.TramiteLoader;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppUtils;
import ui.adapters.CategoriaAdapter;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;
import com.valnomex.esigna.mobile.sede.model.objects.Tramite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lista ordenada de las categorías de los trámites visibles y activos.
 */
public class CategoryListFragment extends Fragment
{
    public View rootView;
    /**
     * Replaced, not cleared, on each successful load; it stays empty until the first one.
     */
    public ArrayList<String> categories = new ArrayList<>();
    /**
     * False keeps every tramite except the three fixed ids; true keeps only those three.
     */
    public boolean invertFilter;

    /**
     * For the fragment manager's restore; the activity then replaces it with its own list.
     */
    public CategoryListFragment()
    {
    }

    /**
     * Chooses the inverted id filter; the no-argument constructor leaves it false.
     */
    public CategoryListFragment(boolean invertFilter)
    {
        this.invertFilter = invertFilter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(LayoutIds.fragment_lista, container, false);
        if (isAdded())
        {
            Context context = getContext();
            // Lazily creates the static loader on first use; later fragments reuse that instance
            // and the context it was built with.
            if (TramiteLoader.instance == null)
            {
                TramiteLoader.instance = new TramiteLoader(context);
            }
            TramiteLoader.instance.refreshTramites(new TramiteLoader.TramiteListener()
            {
                @Override
                public void onTramitesLoaded(List<Tramite> tramites)
                {
                    if (isAdded())
                    {
                        rootView.findViewById(ViewIds.loading).setVisibility(View.GONE);
                        // A fresh list on every load drops categories left over from the previous
                        // result.
                        categories = new ArrayList<>();
                        List<Tramite> filteredTramites = new ArrayList<>();
                        if (!invertFilter)
                        {
                            for (Tramite tramite : tramites)
                            {
                                if (tramite.getId() != 50128 && tramite.getId() != 50118 && tramite.getId() != 50098)
                                {
                                    filteredTramites.add(tramite);
                                }
                            }
                        }
                        else
                        {
                            for (Tramite tramite : tramites)
                            {
                                if (tramite.getId() == 50128 || tramite.getId() == 50118 || tramite.getId() == 50098)
                                {
                                    filteredTramites.add(tramite);
                                }
                            }
                        }
                        for (int i = 0; i < filteredTramites.size(); i++)
                        {
                            Tramite tramite = filteredTramites.get(i);
                            // Tramites whose security value is "0" contribute nothing; getSecurity
                            // must return a non-null string here.
                            if (!tramite.getSecurity().equals("0"))
                            {
                                Integer idTmt = tramite.getId();
                                boolean visible = true;
                                ServerConfig serverConfig = AppUtils.getServerConfig(getContext());
                                // The config is trimmed before splitting, so spaces are tolerated
                                // only at the ends. " 10;20 " gives ids 10 and 20, while "10; 20"
                                // makes Integer.valueOf throw. An empty visible list hands over to
                                // the invisible list; both empty leave everything visible.
                                String[] tramitesVisibles = serverConfig.getTramitesVisibles().trim().split(";");
                                // A blank config splits into one empty string, because
                                // "".split(";") gives [""]; this test treats that as no visible
                                // list.
                                if (tramitesVisibles != null && tramitesVisibles.length > 0 && (tramitesVisibles.length != 1 || !tramitesVisibles[0].isEmpty()))
                                {
                                    ArrayList<Integer> idsTramites = new ArrayList<>();
                                    for (String id : tramitesVisibles)
                                    {
                                        idsTramites.add(Integer.valueOf(id));
                                    }
                                    visible = idsTramites.contains(idTmt);
                                }
                                else
                                {
                                    ArrayList<Integer> idsTramites = new ArrayList<>();
                                    // Unlike the visible list, this one is not trimmed, but empty
                                    // entries are skipped, so "10;;20" gives ids 10 and 20.
                                    String[] tramitesInvisibles = serverConfig.getInvisibleTmt().split(";");
                                    for (String id : tramitesInvisibles)
                                    {
                                        if (!id.isEmpty())
                                            idsTramites.add(Integer.valueOf(id));
                                    }
                                    visible = !idsTramites.contains(idTmt);
                                }
                                if (visible)
                                {
                                    // Only published tramites add categories; visible but
                                    // unpublished ones are dropped.
                                    boolean tmtActivo = tramite.getState() == Tramite.ESTADO_PUBLICADO;
                                    if (tmtActivo)
                                    {
                                        String[] cats = tramite.getCat();
                                        if (cats != null)
                                        {
                                            for (String category : cats)
                                            {
                                                // The linear contains check keeps each name once, so
                                                // a category shared by several tramites appears in a
                                                // single row.
                                                if (!categories.contains(category))
                                                {
                                                    categories.add(category);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Natural String order compares code points, so "Zona" sorts before
                        // "agua".
                        Collections.sort(categories);
                        ListView listaTramites = rootView.findViewById(ViewIds.lista);
                        listaTramites.setAdapter(new CategoriaAdapter(getActivity(), LayoutIds.row_categoria, categories));
                        // The listener holds the fragment itself, so it sees the categories list
                        // that was just built.
                        listaTramites.setOnItemClickListener(new CategoryClickListener(CategoryListFragment.this));
                    }
                }

                @Override
                public void onTramitesError(int errorCode)
                {
                    if (isAdded())
                    {
                        // On error the spinner hides and the list view is left untouched.
                        rootView.findViewById(ViewIds.loading).setVisibility(View.GONE);
                        Toast.makeText(getActivity(), StringIds.error_conexion_servidor, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return rootView;
    }
}
