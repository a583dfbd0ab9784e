/*
 * Handles the full tramite list fetched after TramiteLoader saw a new version. On success it
 * records the new version, replaces every stored tramite with the received ones and hands the list
 * to the listener. On failure it lets the loader fall back to the local database.
 */
package app.download;

import app.db.DbHelper;
import app.util.AppHelper;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Tramite;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback class to process the tramite list retrieve operation
 */
public class TramiteListCallback implements Callback<List<Tramite>> {
    public final TramiteLoader owner;
    public final String previousVersion;
    public final String newVersion;
    public final TramiteLoader.TramiteListener listener;

    public TramiteListCallback(TramiteLoader owner, String previousVersion, String  newVersion,
                               TramiteLoader.TramiteListener listener) {
        this.owner = owner;
        this.previousVersion = previousVersion;
        this.newVersion = newVersion;
        this.listener = listener;
    }

    @Override
    public void success(List<Tramite> tramites, Response response) {
        // Store the last version
        Statics.getPrefsEditor(owner.context).putString("versionTramites", newVersion).apply();
        // Remove old tramites from local DB
        DbHelper.getInstance(owner.context).getWritableDatabase().execSQL("DELETE FROM Tramite " +
                "WHERE 1");
        // Store new tramites into local DB
        AppHelper.saveTramites(owner.context, tramites);
        // Use the tramites list
        listener.onTramitesLoaded(tramites);
    }

    @Override
    public void failure(RetrofitError error) {
        // deliverTramites still serves any tramites stored earlier, unless the error is an SSL
        // failure.
        owner.deliverTramites(error, listener);
    }
}
