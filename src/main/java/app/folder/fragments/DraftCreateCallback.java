/*
 * Receives the result of the anonymous draft request started by ConfigFragment.createDraft. Both
 * outcomes dismiss the fragment's shared progress dialog. Success opens the screen that the
 * draft's status calls for, and failure shows a toast.
 */
package app.folder.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import app.resources.StringIds;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DraftCreateCallback implements Callback  {
    public final ConfigFragment fragment;

    public DraftCreateCallback(ConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(Object o, Response response) {
        // The result object must be a Borrador.
        Borrador borrador = (Borrador) o;
        // The dialog is dismissed whether or not the fragment is attached. The draft's screen,
        // like the failure toast, is shown only while the fragment is attached.
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        if (fragment.isAdded()) {
            // tratarStatus, given the fragment's context, returns the intent for the draft's
            // status. That intent is started with finishOnStopSignUp set to true.
            Intent intent = borrador.tratarStatus(fragment.getContext());
            intent.putExtra("finishOnStopSignUp", true);
            fragment.startActivity(intent);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        if (fragment.isAdded()) {
            Toast.makeText(fragment.getActivity(), StringIds.error_creando_borrador, Toast.LENGTH_SHORT).show();
        }
        error.getUrl();
        Log.getStackTraceString(error);
    }
}
