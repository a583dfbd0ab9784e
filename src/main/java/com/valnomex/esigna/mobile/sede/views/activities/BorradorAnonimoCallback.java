/*
 * Handles the reply to the anonymous-draft request that FormularioBorradorActivity.loadDraft
 * starts. On success it stores the draft's local id in preferences, marks the activity as
 * deep-link loaded, and starts the screen that the draft's status selects. On an HTTP 401 it asks
 * for a new access token with the stored password, and LoginRetryListener then calls loadDraft
 * again with the same draftId. Any other failure dismisses the progress dialog and shows an error
 * toast.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import app.mobile.common.base.sede.R;
import app.download.AccessTokenRequester;

import app.util.AppUtils;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BorradorAnonimoCallback implements Callback
{
    public final FormularioBorradorActivity activity;
    /**
     * The data value given to loadDraft, kept so a retry after a credential refresh repeats the
     * same request.
     */
    public final String draftId;

    public BorradorAnonimoCallback(FormularioBorradorActivity activity, String draftId) {
        this.activity = activity;
        this.draftId = draftId;
    }

    @Override
    public void failure(RetrofitError error)
    {
        // Only a 401 response starts a refresh. A null error, an error with no response, or any
        // other status goes to the error branch. The dialog stays up during the refresh, and
        // loadDraft reuses it while it is showing.
        if(error != null
                && error.getResponse() != null
                && error.getResponse().getStatus() == 401) {
            this.refreshCredentials();

        }else{
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            Toast.makeText(activity.getApplicationContext(), R.string.error_editando_borrador,
                    Toast.LENGTH_SHORT).show();
            if (error != null) {
                Log.getStackTraceString(error);
            }
        }
    }

    @Override
    public void success(Object o, Response response)
    {
        Borrador borrador = (Borrador) o;

        if (activity.progressDialog != null && activity.progressDialog.isShowing())
        {
            activity.progressDialog.dismiss();
        }

        // FormularioBorradorActivity.goBack clears this same key to null for anonymous drafts.
        Statics.getPrefsEditor(activity.getApplicationContext()).putString("borrador_anonimo_iniciado", borrador.getIdLoc()).apply();

        // If tratarStatus or startActivity throws, the editing error toast shows instead, and the
        // activity fields are left as they were if the failure came first.
        try {
            Intent intent = borrador.tratarStatus(activity.getApplicationContext());
            intent.putExtra("origen", Borrador.ORIGEN_TRAMITES);

            // The opened screen finishes itself on stop. fromDeepLink makes back and discard here
            // use the registration dialog, on the draft the link loaded.
            intent.putExtra("finishOnStopSignUp", true);
            activity.fromDeepLink = true;
            activity.borrador = borrador;
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity.getApplicationContext(), R.string.error_editando_borrador,
                    Toast.LENGTH_SHORT).show();
            Log.getStackTraceString(e);
        }
    }


    /**
     * The token result goes to LoginRetryListener, which retries the load or reports the code.
     */
    private void refreshCredentials(){
        Context context = this.activity.getApplicationContext();
        LoginRetryListener loginListener = new LoginRetryListener(this);
        String pass = AppUtils.getStoredPassword(context);

        new AccessTokenRequester(pass, context, loginListener);
    }
}
