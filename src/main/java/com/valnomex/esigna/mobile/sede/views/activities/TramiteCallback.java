/*
 * Retrofit callback for the authenticated tramite upload. Success resets the started-draft marker
 * in preferences and hands off to ConfirmacionActivity.onTramiteSuccess. A 401 asks
 * AccessTokenRequester for a new token using the stored password and lets RetryCallback resend the
 * request. Any other failure goes to onTramiteError. The user id and the body are kept so that the
 * retry sends identical data.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import app.util.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;

import app.download.AccessTokenRequester;
import app.util.callback.ResultListener;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public class TramiteCallback implements Callback<SolicitudTramite> {

    public final ConfirmacionActivity activity;
    public final int userId;
    public final TypedInput input;

    public TramiteCallback(ConfirmacionActivity activity, int userId, TypedInput input) {
        this.activity = activity;
        this.userId = userId;
        this.input = input;
    }

    @Override
    public void success(SolicitudTramite tramite, Response response) {
        SharedPreferences.Editor editor = Statics.getPrefsEditor(activity.context);
        // -1 is written so that no draft is left marked as started once the upload has succeeded.
        editor.putInt("borrador_iniciado", -1).apply();

        ConfirmacionActivity.onTramiteSuccess(activity, tramite, response, false);
    }

    @Override
    public void failure(RetrofitError error) {
        // Only a response with status 401 triggers a token refresh; an error without a response,
        // such as a network failure, goes to the error handler.
        if (error != null && error.getResponse() != null &&
                error.getResponse().getStatus() == 401) {
            Context context = activity.context;

            //si es error de sessión por token caducado
            //se pediría al access-token de nuevo con acess-token-requester
            //se recarga
            ResultListener resultListener = new RetryCallback(this);
            String password = AppUtils.getStoredPassword(context);
            new AccessTokenRequester(password, context, resultListener);
        } else {
            ConfirmacionActivity.onTramiteError(activity, error);
        }
    }
}
