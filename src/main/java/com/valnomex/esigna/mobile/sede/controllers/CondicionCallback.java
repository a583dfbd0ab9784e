/*
 * Handles the reply to an authenticated condition update sent by UploadService.uploadCondicion. A
 * 401 reply requests a new token, and CondicionTokenCallback resends the same condition; any other
 * failure ends the run. Success counts the condition as one finished upload, which may complete
 * the run, and then either sends or drops the condition's documents.
 */
package com.valnomex.esigna.mobile.sede.controllers;

import app.util.AppUtils;

import app.download.AccessTokenRequester;

import android.content.Context;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.CondicionDocumento;
import com.valnomex.esigna.mobile.sede.model.objects.Documento;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CondicionCallback implements Callback {

    public final UploadService service;
    public final CondicionDocumento condicion;
    /**
     * Reused for the follow-up document uploads when the condition's flag is set.
     */
    public final String token;
    public final int userId;

    public CondicionCallback(UploadService service, CondicionDocumento condicion, String token, int userId) {
        this.service = service;
        this.condicion = condicion;
        this.token = token;
        this.userId = userId;
    }

    @Override
    public void failure(RetrofitError error) {
        if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401) {
            CondicionTokenCallback callback = new CondicionTokenCallback(this);
            Context context = service.appContext;
            String password = AppUtils.getStoredPassword(context);
            new AccessTokenRequester(password, context, callback);
        } else
            UploadService.reportError(service, new StringBuilder().append("Retrofit condicion: ").append(error != null ? error.toString() : "null error").toString());
    }

    @Override
    public void success(Object t, Response res) {
        ++service.uploadedCount;
        service.updateProgress();
        // A set flag uploads the documents that onHandleIntent already counted for this condition;
        // otherwise their stored file paths are removed from preferences so no later run sends
        // them.
        if (condicion.isFlag()) service.uploadDocumentosOf(condicion, token);
        else for (Documento doc : condicion.getDocs())
            Statics.getPrefsEditor(service.appContext).remove(doc.getUrl()).commit();
    }
}
