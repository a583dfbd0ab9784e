/*
 * Handles the reply to a request for one draft (Borrador) made from the splash screen. On success
 * the draft is put on the menu intent prepared by openBorrador, and the splash moves on through
 * its delayed start. On a 401 it asks for a new access token with the stored password and gives a
 * LoginListener the job of loading the same draft again. Any other failure still opens the menu,
 * only without the draft. The four fields are kept so the retry can rebuild the same request.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;

import app.download.AccessTokenRequester;
import app.util.callback.ResultListener;

import com.valnomex.esigna.mobile.sede.model.objects.Borrador;

import java.net.HttpURLConnection;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BorradorCallback implements Callback<Borrador> {

    /**
     * Intent prepared by openBorrador; success adds the draft extras to this same instance before
     * it is started.
     */
    public final Intent intent;
    public final SplashActivity activity;
    public final int borradorId;
    public final int userId;

    public BorradorCallback(SplashActivity activity, Intent intent, int userId, int borradorId) {
        this.activity = activity;
        this.intent = intent;
        this.userId = userId;
        this.borradorId = borradorId;
    }

    @Override
    public void failure(RetrofitError re) {

            /*
             * 401: se solicita un nuevo token y se reintenta la carga del borrador
             */
        if (re != null
                && re.getResponse() != null
                && re.getResponse().getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Context context = this.activity.context;
            // The listener gets this callback so that, after a token refresh, it can reuse the
            // activity and both ids.
            ResultListener resultListener = new LoginListener(this);
            String password = AppUtils.getStoredPassword(context);
            new AccessTokenRequester(password, context, resultListener);
        } else {
            // Every other outcome, including an error with no HTTP response, opens a fresh menu
            // intent without the draft, still through the splash minimum delay.
            Intent i = new Intent(this.activity.context, MenuActivity.class);
            this.activity.startDelayed(i);
        }
    }

    @Override
    public void success(Borrador borrador, Response response) {
        // Both extras travel on the intent that proceedToIntent later starts through startDelayed.
        this.intent.putExtra("irBorrador", true);
        this.intent.putExtra("borrador", borrador);
        SplashActivity.proceedToIntent(this.activity, intent);
    }
}
