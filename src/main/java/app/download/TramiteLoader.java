/*
 * Supplies the tramite list, downloading it only when the server reports a version that differs
 * from the one stored in preferences, and otherwise reading the local database. refreshTramites
 * asks for the version, then either starts TramiteListCallback for the full list or calls
 * deliverTramites, which also handles every failure. Results reach the caller through
 * TramiteListener, either as a list or as one of its error codes.
 */
package app.download;

import android.content.Context;
import android.util.Log;

import app.util.AppHelper;
import app.util.AppUtils;

import com.google.gson.JsonElement;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Tramite;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Loader class to retrieve tramites from local DB or online retrofit service
 */
public class TramiteLoader {

    public static TramiteLoader instance;
    public Context context;

    public TramiteLoader(Context context) {
        // Keeps the application context, so the loader holds no Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Refreshes the tramite list consulting the online service.
     */
    public void refreshTramites(final TramiteListener listener) {
        // An empty default means no version was stored. For example, a stored "" against a server
        // "12" fetches the list, while "12" against "12" reads the database.
        final String storedVersion = Statics.getPrefs(context).getString("versionTramites", "");
        AppUtils.getRestService(context).getTramitesVersion(new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                try {
                    // A missing or non-object version makes these calls throw, and the catch below
                    // treats that as a failure.
                    final JsonElement element = jsonElement.getAsJsonObject().get
                            ("version");
                    String versionActual = element.getAsString();
                    Log.d("versionActual", versionActual + "");
                    if (!storedVersion.equals(versionActual)) {
                        AppUtils.getRestService(context).listTramites(AppUtils.getApiLanguage(context),
                                new TramiteListCallback(TramiteLoader.this, storedVersion,
                                        versionActual, listener));
                    } else {
                        deliverTramites(null, listener);
                    }
                } catch (Exception ex) {
                    deliverTramites(ex, listener);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                deliverTramites(error, listener);
            }
        });
    }

    /**
     * Settles a refresh. With an error, it first checks for an SSL failure; otherwise it serves
     * stored tramites even after a failed request, and reports EMPTY_TRAMITE when there are none.
     */
    public void deliverTramites(Exception ex, TramiteListener listener) {
        boolean hasError = ex != null;
        if (hasError) {
            String errorString = Log.getStackTraceString(ex);
            // Matches class names in the stack trace text, so an SSL cause nested anywhere in the
            // chain counts.
            if (errorString.contains("SSLHandshakeException")
                    || errorString.contains("SSLProtocolException")
                    || errorString.contains("CertPathValidatorException")) {
                listener.onTramitesError(TramiteListener.SSL_ERROR);
                return;
            }
        }
        try {
            // Load tramites from the local DB
            List<Tramite> tramites = AppHelper.loadTramites(context);
            if (!tramites.isEmpty()) {
                // Use the tramites list
                listener.onTramitesLoaded(tramites);
            } else {
                // DB is empty. Report it
                listener.onTramitesError(TramiteListener.EMPTY_TRAMITE);
            }
        } catch (Exception ex2) {
            // When no earlier error exists, a read failure clears the stored version and
            // refreshes, so the comparison fetches the full list unless the server version is
            // itself empty. With an earlier error, it reports DOWNLOAD_ERROR instead.
            if (ex != null) {
                // Show a generic error
                listener.onTramitesError(TramiteListener.DOWNLOAD_ERROR);
            } else {
                // Remove version to force a tramite refresh
                Statics.getPrefsEditor(context).remove("versionTramites").commit();
                // Refresh tramites
                refreshTramites(listener);
            }
        }
    }

    /**
     * Listener interface to be notified when the tramite list has been (re-)loaded
     */
    public interface TramiteListener {

        /**
         * Codes passed to onTramitesError.
         */
        public static final int DOWNLOAD_ERROR = 1;

        public static final int EMPTY_TRAMITE = 2;

        public static final int SSL_ERROR = 3;

        public void onTramitesLoaded(List<Tramite> tramites);

        public void onTramitesError(int code);
    }
}
