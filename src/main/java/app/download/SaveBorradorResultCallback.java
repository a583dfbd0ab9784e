/*
 * Handles the response to a status change of an anonymous draft, which is sent without a token, so
 * no 401 retry takes place. Either outcome dismisses the dialog first. A failure gives the
 * listener a null Intent with the error's HTTP response, which can be null, and shows a toast if
 * an activity was given. Success passes the Intent built by tratarStatus, falling back to null
 * with a toast if that throws.
 */
package app.download;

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

public class SaveBorradorResultCallback implements Callback<Borrador> {

    public final SaveBorradorDialog dialog;

    public final Context context;

    public final String latestStatus;

    public final Activity activity;

    public SaveBorradorResultCallback(SaveBorradorDialog dialog, Context context, String latestStatus, Activity activity) {
        this.dialog = dialog;
        this.context = context;
        this.latestStatus = latestStatus;
        this.activity = activity;
    }

    @Override
    public void failure(RetrofitError error) {
        dialog.dismiss();
        // The requested status goes back with the error response so the listener can tell which
        // change failed.
        dialog.listener.handleResponse(null, error.getResponse(), latestStatus);

        if (activity != null) {
            Toast.makeText(activity, StringIds.error_pasando_estado_borrador, Toast.LENGTH_SHORT).show();
        }

        error.getUrl();
        Log.getStackTraceString(error);
    }

    @Override
    public void success(Borrador result, Response response) {
        dialog.dismiss();
        try {
            // A null result throws here and is handled like a failing tratarStatus: the listener
            // still gets a null Intent.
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
