/*
 * Handles the reply to an authenticated document upload from UploadService.uploadDocumento. A 401
 * reply requests a new access token with the stored password, and DocumentoTokenCallback retries
 * the same document. Any other failure, including one with no response, ends the run. Success
 * passes the local file to UploadService.onUploadSuccess as a regular document.
 */
package com.valnomex.esigna.mobile.sede.controllers;

import app.util.AppUtils;

import app.download.AccessTokenRequester;

import android.content.Context;

import com.valnomex.esigna.mobile.sede.model.objects.Documento;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DocumentoCallback implements Callback {

    public final UploadService service;
    public final Documento documento;
    public final File file;

    public DocumentoCallback(UploadService service, Documento documento, File file) {
        this.service = service;
        this.documento = documento;
        this.file = file;
    }

    @Override
    public void failure(RetrofitError error) {
        if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401) {
            DocumentoTokenCallback callback = new DocumentoTokenCallback(this);
            Context context = service.appContext;
            String password = AppUtils.getStoredPassword(context);
            new AccessTokenRequester(password, context, callback);
        } else
            UploadService.reportError(service, new StringBuilder().append("Retrofit upload: ").append(error != null ? error.toString() : "null error").toString());
    }

    @Override
    public void success(Object t, Response res) {

        // The false flag makes onUploadSuccess clear the document's URL-to-path entry and its
        // stored description.
        UploadService.onUploadSuccess(service, documento, res, file, false);
    }
}
