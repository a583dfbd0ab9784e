/*
 * Passes the result of an anonymous draft delete to DiscardDraftProgressDialog. Success is
 * forwarded with the anonymous flag set to true, and failure goes straight to onDiscardFailure
 * with no re-authentication step.
 */
package app.legal.dialog;

import app.legal.dialog.ConfirmDiscardDraftDialog.DiscardDraftProgressDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DiscardAnonymousCallback implements Callback<Void> {

    public final DiscardDraftProgressDialog fragment;

    public DiscardAnonymousCallback(DiscardDraftProgressDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(Void result, Response response) {
        DiscardDraftProgressDialog.onDiscardSuccess(fragment, true, response);
    }

    @Override
    public void failure(RetrofitError error) {
        DiscardDraftProgressDialog.onDiscardFailure(fragment, error);
    }
}
