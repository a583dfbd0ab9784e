/*
 * Links the token refresh back to the draft load. A new access token reloads the same draft
 * through SplashActivity with the ids held by the BorradorCallback. An error code only shows a
 * connection toast and leaves the splash where it is.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import android.widget.Toast;

import app.resources.StringIds;
import app.util.callback.ResultListener;

public class LoginListener implements ResultListener {

    public final BorradorCallback borradorCallback;

    public LoginListener(BorradorCallback borradorCallback) {
        this.borradorCallback = borradorCallback;
    }

    @Override
    public void onMessage(String accessToken) {
        SplashActivity.loadBorrador(this.borradorCallback.activity, accessToken, this.borradorCallback.userId, this.borradorCallback.borradorId);
    }

    @Override
    public void onCode(int responseCode) {
        // The response code is not looked at; every code gets the same message.
        Toast.makeText(this.borradorCallback.activity, StringIds.error_conexion_servidor,
                Toast.LENGTH_SHORT).show();
    }
}
