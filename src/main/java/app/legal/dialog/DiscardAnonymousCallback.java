package app.legal.dialog;

import app.legal.dialog.ConfirmDiscardDraftDialog.DiscardDraftProgressDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the result of an anonymous delete. Both outcomes go to the shared handlers, with
 * bAnonymous set to true on success.
 */
public class DiscardAnonymousCallback implements Callback {

    public final DiscardDraftProgressDialog fragment;

    public DiscardAnonymousCallback(DiscardDraftProgressDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(Object o, Response response) {
        final Void ignored = (Void) o;
        DiscardDraftProgressDialog.onDiscardSuccess(fragment, true, response);
    }

    @Override
    public void failure(RetrofitError error) {
        DiscardDraftProgressDialog.onDiscardFailure(fragment, error);
    }
}
