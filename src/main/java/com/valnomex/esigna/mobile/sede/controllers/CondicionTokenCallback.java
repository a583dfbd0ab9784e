/*
 * Resumes a condition update after a token refresh: a new token resends the same condition for the
 * same user through UploadService, and an error code fails the whole upload run.
 */
package com.valnomex.esigna.mobile.sede.controllers;

import app.util.callback.ResultListener;

public class CondicionTokenCallback implements ResultListener {
    public final CondicionCallback callback;

    public CondicionTokenCallback(CondicionCallback callback){
        this.callback = callback;
    }

    @Override
    public void onMessage(String token){
        // tenemos accessToken nuevo y enviamos nuestra petición
        UploadService.uploadCondicionFrom(callback.service, callback.condicion, token, callback.userId);
    }

    @Override
    public void onCode(int code){
        UploadService.reportError(callback.service, "Error al recuperar token");
    }
}
