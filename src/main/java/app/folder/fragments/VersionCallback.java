/*
 * Compares the server's procedure-list version with the one held locally. When they differ, it
 * starts the full download through TramiteListFragment.loadTramites with both versions. When they
 * match, onLoadFailed is called with null. When the reply cannot be read, or the request fails,
 * onLoadFailed receives the exception.
 */
package app.folder.fragments;

import android.util.Log;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class VersionCallback implements Callback {

    public final TramiteListFragment fragment;
    public final String currentVersion;

    public VersionCallback(TramiteListFragment fragment, String currentVersion) {
        this.fragment = fragment;
        this.currentVersion = currentVersion;
    }

    @Override
    public void failure(RetrofitError e) {
        if (!fragment.isAdded()) return;
        Log.getStackTraceString(e);
        TramiteListFragment.onLoadFailed(fragment, e);
    }

    @Override
    public void success(Object o, Response response) {
        JsonElement elem = (JsonElement)o;
        if (!fragment.isAdded()) return;

        try {
            // Expects a JSON object with a string "version" field. A non-object reply or a missing
            // field throws, and the exception is caught below.
            String serverVersion = elem.getAsJsonObject().get("version").getAsString();
            Log.d("versionActual", serverVersion+"");
            // A plain string comparison: "12" against "13" triggers a download, while "12" against
            // "12" does not.
            if (!currentVersion.equals(serverVersion)) {
                TramiteListFragment.loadTramites(fragment, currentVersion, serverVersion);
                if (!fragment.ready) {
                    for (Header header : response.getHeaders()) {
                        if (header.getName().equals("OkHttp-Sent-Millis")) {
                            long sent = Long.parseLong(header.getValue());
                        }
                        if (header.getName().equals("OkHttp-Received-Millis")) {
                            long received = Long.parseLong(header.getValue());
                        }
                    }
                }
            } else {
                TramiteListFragment.onLoadFailed(fragment, null);
            }
        } catch (Exception e) {
            TramiteListFragment.onLoadFailed(fragment, e);
        }
    }
}
