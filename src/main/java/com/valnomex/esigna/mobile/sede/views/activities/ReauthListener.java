/*
 * Receives the outcome of the token refresh that SearchCallback starts after a 401: a new token
 * repeats the search with the kept user id and query, while a code shows the error panel.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import app.util.callback.ResultListener;

public class ReauthListener implements ResultListener
{
    public final SearchCallback callback;

    public ReauthListener(SearchCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onMessage(String newToken)
    {
        BuscadorActivity.retrySearch(callback.activity, newToken, callback.userId, callback.query);
    }

    @Override
    public void onCode(int code)
    {
        BuscadorActivity.handleSearchFailure(callback.activity);
    }
}
