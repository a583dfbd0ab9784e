/*
 * Resumes a document upload after a token refresh: a new token resends the same document through
 * UploadService, and any error code fails the whole upload run.
 */
package com.valnomex.esigna.mobile.sede.controllers;

import app.util.callback.ResultListener;

public class DocumentoTokenCallback implements ResultListener {
    public final DocumentoCallback callback;

    public DocumentoTokenCallback(DocumentoCallback callback){
        this.callback = callback;
    }

    @Override
    public void onMessage(String token){
        // tenemos accessToken nuevo y enviamos nuestra petición
        UploadService.uploadDocumentoFrom(callback.service, callback.documento, token);
    }

    @Override
    public void onCode(int code){
        UploadService.reportError(callback.service, "Error al recuperar token");
    }
}
