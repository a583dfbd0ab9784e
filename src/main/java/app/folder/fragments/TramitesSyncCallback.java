/*
 * Handles the download of the full procedure list after a version change. On success, while the
 * fragment is added, it records the new version under "versionTramites", empties the Tramite
 * table, saves the received list and hands it to the fragment to display. Failures go to
 * TramiteListFragment.onLoadFailed.
 */
package app.folder.fragments;

import app.db.DbHelper;
import app.util.AppHelper;

import com.valnomex.esigna.mobile.sede.helpers.Statics;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TramitesSyncCallback implements Callback {

    public final TramiteListFragment fragment;
    public final String currentVersion;
    public final String tramitesVersion;

    public TramitesSyncCallback(TramiteListFragment fragment, String currentVersion, String tramitesVersion) {
        this.fragment = fragment;
        this.currentVersion = currentVersion;
        this.tramitesVersion = tramitesVersion;
    }

    @Override
    public void failure(RetrofitError e) {
        if (fragment.isAdded()) {
            TramiteListFragment.onLoadFailed(fragment, e);
        }
    }

    @Override
    public void success(Object o, Response response) {
        List tramites = (List)o;
        if (fragment.isAdded()) {
            Statics.getPrefsEditor(fragment.getActivity()).putString("versionTramites", tramitesVersion).apply();

            // The table is emptied before saving, so the stored rows match the server's list
            // instead of accumulating old entries.
            DbHelper.getInstance(fragment.getActivity()).getWritableDatabase().execSQL("DELETE FROM Tramite WHERE 1");
            AppHelper.saveTramites(fragment.getActivity(), tramites);

            // The fragment is updated from the in-memory list, not reread from the database.
            fragment.applyTramites(tramites);
        }
    }
}
