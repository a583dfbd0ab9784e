/*
 * Receives the result of the token refresh that TramiteCallback starts after a 401: a new token
 * resends the same body for the same user, and an error code only shows a connection toast.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import android.widget.Toast;

import app.resources.StringIds;
import app.util.callback.ResultListener;

public class RetryCallback implements ResultListener {
    public final TramiteCallback tramiteCallback;

    public RetryCallback(TramiteCallback tramiteCallback) {
        this.tramiteCallback = tramiteCallback;
    }

    @Override
    public void onMessage(String token) {
        ConfirmacionActivity.retryTramite(tramiteCallback.activity, token, tramiteCallback.userId, tramiteCallback.input);
    }

    @Override
    public void onCode(int code) {
        Toast.makeText(tramiteCallback.activity, StringIds.error_conexion_servidor, Toast.LENGTH_SHORT).show();
    }
}
