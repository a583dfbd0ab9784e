/*
 * Receives the result of the token refresh started by BorradorAnonimoCallback. Any message counts
 * as success and retries loadDraft with the same draft id. A code shows the login error for 401
 * and the server connection error for any other.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import android.widget.Toast;

import app.mobile.common.base.sede.R;
import app.util.callback.ResultListener;

public class LoginRetryListener implements ResultListener
{
    private final BorradorAnonimoCallback callback;

    public LoginRetryListener(BorradorAnonimoCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onMessage(String message) {
        FormularioBorradorActivity.retryLoadDraft(this.callback.activity, this.callback.draftId);
    }


    @Override
    public void onCode(int code) {
        if (code == 401) {
            Toast.makeText(this.callback.activity.getApplicationContext(),
                    R.string.error_login_incorrecto, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.callback.activity.getApplicationContext(),
                    R.string.error_conexion_servidor, Toast.LENGTH_SHORT).show();
        }
    }
}
