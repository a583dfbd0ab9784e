/*
 * Resumes an additional-document upload after a token refresh: a new token resends the same
 * document for the same user through UploadService, and any error code fails the whole upload run.
 */
package com.valnomex.esigna.mobile.sede.controllers;

import app.util.callback.ResultListener;

public class AdicionalTokenCallback implements ResultListener {
    public final AdicionalCallback callback;

    public AdicionalTokenCallback(AdicionalCallback callback){
        this.callback = callback;
    }

    @Override
    public void onMessage(String token){
        // tenemos accessToken nuevo y enviamos nuestra petición
        UploadService.uploadAdicionalFrom(callback.service, callback.documento, token, callback.userId);
    }

    @Override
    public void onCode(int code){
        UploadService.reportError(callback.service, "Error al recuperar token");
    }
}
