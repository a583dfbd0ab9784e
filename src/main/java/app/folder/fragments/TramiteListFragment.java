/*
 * Shows a searchable list of Tramite entries. onCreateView reads the category, the initial query
 * and the pensionales flag, then asks the REST service for the tramites version through
 * VersionCallback. applyTramites turns a loaded list into allTramites and visibleTramites, sorts
 * both, attaches a TramiteAdapter and reapplies any stored query through filter. filter narrows
 * visibleTramites by text and switches between the list and a no-results view. loadTramites and
 * onLoadFailed are static helpers taking the fragment: the first requests the list through
 * TramitesSyncCallback, the second applies locally cached tramites instead.
 */
package app.folder.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import ui.adapters.TramiteAdapter;
import app.util.AppHelper;
import app.util.AppUtils;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;
import com.valnomex.esigna.mobile.sede.model.objects.Tramite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TramiteListFragment extends Fragment {

    public View rootView;
    /**
     * allTramites holds the list left after applyTramites' filtering; visibleTramites is what is
     * currently shown, and at times is the very same list object as allTramites.
     */
    public ArrayList<Tramite> allTramites = new ArrayList<>();
    public ArrayList<Tramite> visibleTramites = new ArrayList<>();
    public ListView listView;
    public TramiteAdapter adapter;
    /**
     * category and query come from the arguments in onCreateView; filter overwrites query with
     * each new search.
     */
    public String category;
    public String query;
    /**
     * pensionales switches applyTramites between keeping only three fixed tramite ids and
     * excluding those same ids.
     */
    public boolean pensionales = false;
    public boolean ready;

    /**
     * The argument keys "cat", "query" and "pensionales" are the ones onCreateView reads back.
     */
    public static TramiteListFragment newInstance(final String cat, final String query, final boolean pensionales) {
        TramiteListFragment fragment = new TramiteListFragment();
        Bundle args = new Bundle();
        args.putString("cat", cat);
        args.putString("query", query);
        args.putBoolean("pensionales", pensionales);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing unless the fragment is attached. A null or empty query makes visibleTramites
     * the same list object as allTramites, not a copy. Matching is a case-insensitive substring
     * test on the title or the short description, if there is one. Both sides are lowercased with
     * Locale.ENGLISH so the result does not depend on the device locale.
     */
    public void filter(String query) {
        if (isAdded()) {
            this.query = query;
            if (this.query != null && !this.query.isEmpty()) {
                visibleTramites = new ArrayList<>();
                // Because && binds tighter than ||, a title match alone is enough, and the short
                // description is tested only when it is non-null; the title itself must not be
                // null. For example, query "LIC" and title "Licencia" become "lic" and "licencia",
                // which matches.
                for (Tramite tramite : allTramites) {
                    // incluir en lista de visibles
                    if (tramite.getTitle().toLowerCase(Locale.ENGLISH).contains(this.query.toLowerCase(Locale.ENGLISH))
                            || tramite.getShortDesc() != null && tramite.getShortDesc().toLowerCase(Locale.ENGLISH).contains(this.query.toLowerCase(Locale.ENGLISH))) {
                        // ArrayList.contains compares with equals, so a tramite equal to one
                        // already added is skipped.
                        if (!visibleTramites.contains(tramite))
                            visibleTramites.add(tramite);
                    }
                }
            } else {
                visibleTramites = allTramites;
            }

            LinearLayout noResultadosVista = rootView.findViewById(ViewIds.no_resultados);
            TextView textoNoResultados = rootView.findViewById(ViewIds.texto_no_resultados);
            TextView iconoNoResultados = rootView.findViewById(ViewIds.icono_no_resultados);

            // listView is normally set by applyTramites; it is looked up here for the case where
            // filter runs first.
            if (listView == null)
                listView = rootView.findViewById(ViewIds.lista);
            // si hay coincidencias, modificamos adaptador y pintamos vista
            if (visibleTramites.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                noResultadosVista.setVisibility(View.GONE);
                adapter.clear();
                adapter.addAll(visibleTramites);
                adapter.notifyDataSetChanged();
            } else {
                // With no matches the adapter keeps its old content; only the list is hidden, and
                // the no-results view is shown with its icon and text.
                listView.setVisibility(View.GONE);
                noResultadosVista.setVisibility(View.VISIBLE);
                iconoNoResultados.setVisibility(View.VISIBLE);
                textoNoResultados.setText(StringIds.no_resultados_busqueda);
            }
        }
    }

    /**
     * Hides the loading view and rebuilds both lists from tramites. With a non-empty category, a
     * tramite must pass, in order: the pensionales id check, a security other than "0", absence
     * from the server's invisible list, the visible-list check, the published state and a category
     * equal to this.category.
     */
    public void applyTramites(List<Tramite> tramites) {
        rootView.findViewById(ViewIds.loading).setVisibility(View.GONE);
        // Without a category none of the filtering below applies: every tramite passed in is
        // listed, including the three fixed ids.
        if (category != null && !category.isEmpty()) {
            allTramites = new ArrayList<>();
            visibleTramites = new ArrayList<>();
            List<Tramite> tmtsFiltrados = new ArrayList<>();
            boolean visible;
            ArrayList<Integer> idTmtsInvisibles = new ArrayList<>();
            String[] ids;
            if (pensionales) {
                for (Tramite tramite : tramites) {
                    if (tramite.getId() == 50128 || tramite.getId() == 50118 || tramite.getId() == 50098) {
                        tmtsFiltrados.add(tramite);
                    }
                }
            } else {
                for (Tramite tramite : tramites) {
                    if (tramite.getId() != 50128 && tramite.getId() != 50118 && tramite.getId() != 50098) {
                        tmtsFiltrados.add(tramite);
                    }
                }
            }

            ServerConfig serverConfig = AppUtils.getServerConfig(getContext());
            // Each non-empty ';'-separated part must be an integer; Integer.valueOf throws
            // NumberFormatException on any other part.
            ids = serverConfig.getInvisibleTmt().split(";");
            for (String id : ids) {
                if (!id.isEmpty())
                    idTmtsInvisibles.add(Integer.valueOf(id));
            }


            for (int z = 0; z < tmtsFiltrados.size(); z++) {
                Tramite tramite = tmtsFiltrados.get(z);
                // getSecurity() must not be null, since equals is called on it.
                if (!tramite.getSecurity().equals("0") && !idTmtsInvisibles.contains(tramite.getId())) {
                    boolean visibleGestor = false;
                    Integer idTmt = tramite.getId();

                    ArrayList<Integer> idTmtsVisible = new ArrayList<>();
                    ServerConfig config = AppUtils.getServerConfig(getContext());

                    // check it's in tramite visibles


                    String[] arrayTramitesVisibles = config.getTramitesVisibles().split(";");
                    // String.split never returns null. An empty setting gives one empty element,
                    // which the next test treats as all visible; a setting of only separators,
                    // such as ";", gives a zero-length array and reaches the else branch.
                    if (arrayTramitesVisibles != null && arrayTramitesVisibles.length > 0) {
                        // una lista vacía deja visibles todos los tramites
                        if (arrayTramitesVisibles.length == 1 && arrayTramitesVisibles[0].isEmpty()) {
                            visibleGestor = true;
                        } else {
                            // Every part must parse as an integer here; with "12;34", only
                            // tramites 12 and 34 stay visible.
                            for (String id : arrayTramitesVisibles) {
                                idTmtsVisible.add(Integer.valueOf(id));
                            }
                            visibleGestor = idTmtsVisible.contains(idTmt);
                        }
                    } else {
                        // esto es para no mostrar los que en gestor están invisible
                        String[] auxInvisTmt = config.getInvisibleTmt().split(";");
                        for (String id : auxInvisTmt) {
                            idTmtsVisible.add(Integer.valueOf(id));
                        }
                        visibleGestor = !idTmtsVisible.contains(idTmt);
                    }

                    visible = visibleGestor;

                    if (visible) {
                        if (tramite.getState() == Tramite.ESTADO_PUBLICADO) {
                            // The break adds a tramite only once, even when several of its
                            // categories equal this.category.
                            for (String cat : tramite.getCat()) {
                                if (cat.equals(this.category)) {
                                    this.allTramites.add(tramite);
                                    this.visibleTramites.add(tramite);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // The caller's list becomes allTramites itself, so the sort below reorders the
            // caller's list. The adapter gets a copy of it.
            this.allTramites = (ArrayList<Tramite>) tramites;
            this.visibleTramites = new ArrayList<>(this.allTramites);
        }

        // Each list is sorted on its own, so both end in the same order while remaining separate
        // objects.
        Collections.sort(this.allTramites, new TramiteTitleComparator(this));
        Collections.sort(this.visibleTramites, new TramiteTitleComparator(this));

        listView = rootView.findViewById(ViewIds.lista);
        // The adapter starts from the sorted visibleTramites; a stored query is then applied
        // through filter, which replaces the adapter's content with the matches.
        adapter = new TramiteAdapter(getActivity(), LayoutIds.row_categoria, this.visibleTramites, this);
        listView.setAdapter(adapter);
        if (this.query != null && !this.query.isEmpty()) {
            filter(this.query);
        } else {
            // Without a query, visibleTramites becomes the same object as allTramites, as filter
            // does for an empty query.
            visibleTramites = this.allTramites;
        }
    }

    /**
     * The request uses the activity's API language. currentVersion and serverVersion only reach
     * TramitesSyncCallback.
     */
    public static void loadTramites(final TramiteListFragment fragment, final String currentVersion, final String serverVersion) {
        // The fragment is handed to TramitesSyncCallback together with both version strings, and
        // that callback receives the list response.
        AppUtils.getRestService(fragment.getActivity()).listTramites(AppUtils.getApiLanguage(fragment.getActivity()), new TramitesSyncCallback(fragment, currentVersion, serverVersion));
    }

    /**
     * Falls back to the tramites cached by AppHelper.loadTramites, which must return a list rather
     * than null. A non-empty cache is applied through applyTramites; an empty one ends loading
     * with an error toast.
     */
    public static void onLoadFailed(final TramiteListFragment fragment, Exception error) {
        List<Tramite> tmtsCached = AppHelper.loadTramites(fragment.getActivity());
        if (tmtsCached.size() > 0) {
            fragment.applyTramites(tmtsCached);
        } else {
            // Notify error
            fragment.rootView.findViewById(ViewIds.loading).setVisibility(View.GONE);
            Toast.makeText(fragment.getActivity(), StringIds.error_conexion_servidor, Toast.LENGTH_SHORT).show();
            Toast.makeText(fragment.getActivity(), StringIds.error_conexion_servidor, Toast.LENGTH_SHORT).show();
            if (error != null)
                Log.getStackTraceString(error);
        }
    }

    /**
     * Reads the arguments written by newInstance, then requests the tramites version, handing the
     * stored "versionTramites" value to VersionCallback. That value is the empty string when
     * nothing is stored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_lista, container, false);
        // isAdded() is checked before getArguments() and getActivity() are used.
        if (this.isAdded()) {
            category = getArguments().getString("cat");
            query = getArguments().getString("query");
            pensionales = getArguments().getBoolean("pensionales");


            SharedPreferences pref = Statics.getPrefs(getActivity());
            String currentVersion = pref.getString("versionTramites", "");
            AppUtils.getRestService(getActivity()).getTramitesVersion(new VersionCallback(this, currentVersion));
        }

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
