/*
 * Handles the Retrofit response of the authenticated search started by
 * BuscadorActivity.searchTramite. On success it opens the result; for a 401 it requests a new
 * access token with the stored password, and ReauthListener then retries the search.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import app.util.AppUtils;

import android.content.Context;
import android.view.View;

import app.util.callback.ResultListener;
import app.download.AccessTokenRequester;

import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Result of the authenticated search. userId is the one searchTramite passes in, so a retry uses
 * the same user.
 */
public class SearchCallback implements Callback
{
    public final BuscadorActivity activity;
    public final int userId;
    public final String query;

    public SearchCallback(BuscadorActivity activity, int userId, String query)
    {
        this.activity = activity;
        this.userId = userId;
        this.query = query;
    }

    @Override
    public void success(Object o, Response response)
    {
        SolicitudTramite result = (SolicitudTramite) o;

        // Loading is hidden before openResult, which either leaves this screen or shows the
        // container.
        activity.loadingView.setVisibility(View.GONE);

        BuscadorActivity.openResult(activity, result, "false");
    }

    @Override
    public void failure(RetrofitError error)
    {
        // Only an HTTP 401 response leads to reauthentication. A null error, a failure with no
        // response, or any other status, such as 500, goes straight to the error panel.
        if ((error == null) || (error.getResponse() == null) || (error.getResponse().getStatus() != 401))
        {
            BuscadorActivity.handleSearchFailure(activity);
        }
        else
        {
            Context context = activity.getApplicationContext();

            ResultListener listener = new ReauthListener(this);
            String storedPassword = AppUtils.getStoredPassword(context);

            new AccessTokenRequester(storedPassword, context, listener);
        }
    }

}
