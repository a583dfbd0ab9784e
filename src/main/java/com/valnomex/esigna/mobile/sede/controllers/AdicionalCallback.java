/*
 * Handles the server's reply to an authenticated upload of an additional document started by
 * UploadService.uploadAdicional. A 401 reply requests a fresh access token with the stored
 * password, and AdicionalTokenCallback then repeats the same upload with that token. A 406 reply
 * goes through the service's failure path, preferring the VALIDATION_EXTENSION header text. Any
 * other failure reports the error text. Success hands the local file to
 * UploadService.onUploadSuccess as an additional document.
 */
package com.valnomex.esigna.mobile.sede.controllers;

import app.util.AppUtils;

import app.download.AccessTokenRequester;

import android.content.Context;

import com.valnomex.esigna.mobile.sede.model.objects.Documento;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class AdicionalCallback implements Callback {

    public final UploadService service;
    public final Documento documento;
    public final File file;
    /**
     * Kept only so a retry after a token refresh can rebuild the same request for the same user.
     */
    public final int userId;

    public AdicionalCallback(UploadService service, Documento documento, File file, int userId) {
        this.service = service;
        this.documento = documento;
        this.file = file;
        this.userId = userId;
    }

    @Override
    public void failure(RetrofitError error) {
        // Each status test checks again that the error and its response exist, because a failure
        // with no response falls through to the last branch.
        if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401) {
            AdicionalTokenCallback callback = new AdicionalTokenCallback(this);
            Context context = service.appContext;
            String password = AppUtils.getStoredPassword(context);
            new AccessTokenRequester(password, context, callback);
        } else if(error != null && error.getResponse() != null && error.getResponse().getStatus() == 406
                && error.getResponse().getHeaders() != null) {
            // se informa sólo de la primera cabecera de validación de extensión; sin ella, del error
            for (Header header : error.getResponse().getHeaders())
                if(header.getName().equalsIgnoreCase("VALIDATION_EXTENSION")) {
                    UploadService.reportError(service, new StringBuilder().append("Retrofit upload: ").append(header.getValue()).toString());
                    return;
                }
            UploadService.reportError(service, new StringBuilder().append("Retrofit upload: ").append(error.toString()).toString());
        } else
            UploadService.reportError(service, new StringBuilder().append("Retrofit upload: ").append(error != null ? error.toString() : "null error").toString());
    }

    @Override
    public void success(Object t, Response res) {

        // The true flag makes onUploadSuccess drop the document from the borrador's pending
        // additionals instead of clearing a URL path entry.
        UploadService.onUploadSuccess(service, documento, res, file, true);
    }
}
