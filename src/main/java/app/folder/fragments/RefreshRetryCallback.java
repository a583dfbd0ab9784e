/*
 * Receives the result of the token refresh that SolicitudCallback starts after a 401, and either
 * repeats the load or reports a server error.
 */
package app.folder.fragments;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.resources.StringIds;
import app.util.callback.ResultListener;

public class RefreshRetryCallback implements ResultListener {
    public final SolicitudCallback callback;

    public RefreshRetryCallback(final SolicitudCallback callback) {
        this.callback = callback;
    }

    /**
     * The message becomes the authorization for a new load with the same idTmt and userId;
     * loadSolicitud itself does nothing while the fragment is detached.
     */
    @Override
    public void onMessage(String message) {
        JustificanteFragment fragment = callback.fragment;
        fragment.loadSolicitud(callback.idTmt, message, callback.userId);
    }

    /**
     * Any code counts as a failed refresh; the loading view is hidden only while the fragment is
     * attached.
     */
    @Override
    public void onCode(int code) {
        JustificanteFragment fragment = this.callback.fragment;
        if (fragment.isAdded()) {
            fragment.loadingView.setVisibility(View.GONE);
            Context ctx = fragment.getActivity();
            Toast.makeText(ctx, StringIds.error_conexion_servidor, Toast.LENGTH_SHORT).show();
        }
    }
}
