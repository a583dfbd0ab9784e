/*
 * Handles the response to a status change of a user's draft. A 401 starts a token refresh, and
 * SaveBorradorRetryListener resends the same body with the new token using the fields kept here.
 * Other failures dismiss the dialog, pass a null Intent and the error's response to the listener,
 * and show a toast. Success passes the Intent from the returned draft's tratarStatus, or null with
 * a toast if that throws.
 */
package app.download;

import app.util.AppUtils;
import app.resources.StringIds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.valnomex.esigna.mobile.sede.model.objects.Borrador;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public class SaveBorradorCallback implements Callback<Borrador> {

    public final SaveBorradorDialog dialog;

    public final Context context;

    /**
     * The requested status, echoed to the listener with each result this callback reports.
     */
    public final String latestStatus;

    public final Activity activity;

    public final Borrador borrador;

    public final int userId;

    public final TypedInput body;

    public SaveBorradorCallback(SaveBorradorDialog dialog, Context context, String latestStatus, Activity activity, Borrador borrador, int userId, TypedInput body) {
        this.dialog = dialog;
        this.context = context;
        this.latestStatus = latestStatus;
        this.activity = activity;
        this.borrador = borrador;
        this.userId = userId;
        this.body = body;
    }

    @Override
    public void failure(RetrofitError error) {

        // The dialog stays shown during the token refresh; the retry's own new callback dismisses
        // it later.
        if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401) {
            new AccessTokenRequester(AppUtils.getStoredPassword(context), context, new SaveBorradorRetryListener(this));
            return;
        }

        dialog.dismiss();

        // A null error only dismisses the dialog, and the listener is not called.
        if (error != null) {
            dialog.listener.handleResponse(null, error.getResponse(), latestStatus);

            if (activity != null) {
                Toast.makeText(activity, StringIds.error_pasando_estado_borrador, Toast.LENGTH_LONG).show();
            }

            error.getUrl();
            Log.getStackTraceString(error);
        }
    }

    @Override
    public void success(Borrador result, Response response) {
        dialog.dismiss();
        try {
            // A null result or an exception in tratarStatus still reaches the listener, as a null
            // Intent with the response.
            Intent resultIntent = result.tratarStatus(context);

            dialog.listener.handleResponse(resultIntent, response, latestStatus);

        } catch (Exception error) {
            dialog.listener.handleResponse(null, response, latestStatus);

            if (activity != null) {
                Toast.makeText(activity, StringIds.error_pasando_estado_borrador, Toast.LENGTH_SHORT).show();
            }
            Log.getStackTraceString(error);
        }
    }
}
