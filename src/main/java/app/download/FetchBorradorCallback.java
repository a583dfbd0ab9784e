/*
 * Handles the reload of a user's draft requested by SyncBorradorDialog. A 401 triggers a token
 * refresh with the stored password. Once a token arrives, SyncBorradorDialog.sync repeats the
 * fetch with it, and that fetch creates a fresh callback of this type. Other failures dismiss the
 * dialog and finish the activity on 409. A successful result, which takes the local id and status
 * in mock mode, opens the screen from tratarStatus and finishes the current one only when the
 * status has changed.
 */
package app.download;

import app.util.AppUtils;
import app.resources.StringIds;
import app.util.AppHelper;
import app.util.callback.ResultListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.valnomex.esigna.mobile.sede.model.objects.Borrador;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FetchBorradorCallback implements Callback<Borrador> {

    public final SyncBorradorDialog syncDialog;

    public final Activity activity;

    public final Context context;

    public final Borrador borrador;

    /**
     * Kept for the retry after a token refresh, which passes it to sync together with the new
     * token.
     */
    public final int userId;

    public FetchBorradorCallback(SyncBorradorDialog syncDialog, Activity activity, Context context, Borrador borrador, int userId) {
        this.syncDialog = syncDialog;
        this.activity = activity;
        this.context = context;
        this.borrador = borrador;
        this.userId = userId;
    }

    @Override
    public void failure(RetrofitError error) {
        if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401) {

            // On a 401 a token is requested with the stored password and the fetch is rerun with
            // the new token. The dialog stays up meanwhile, until the refresh fails.
            new AccessTokenRequester(AppUtils.getStoredPassword(context), context, new ResultListener() {
                @Override
                public void onMessage(String content) {
                    SyncBorradorDialog.sync(syncDialog, activity, context, borrador, content, userId);
                }

                @Override
                public void onCode(int code) {
                    // The dialog is dismissed and the toast appears only while the activity is still
                    // alive.
                    if (SyncBorradorDialog.isActive(syncDialog, activity)) {
                        syncDialog.dismiss();
                        Toast.makeText(activity, StringIds.error_conexion_servidor, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return;
        }

        if (SyncBorradorDialog.isActive(syncDialog, activity)) {
            syncDialog.dismiss();
        }

        try {

            // A failure without an HTTP response makes getResponse return null. The exception is
            // caught, leaving only the dismissed dialog.
            if (error != null && error.getResponse().getStatus() == 409) {
                activity.finish();
            }

        } catch (Exception err) {
            Log.getStackTraceString(err);
        }
    }

    @Override
    public void success(Borrador result, Response response) {
        if (SyncBorradorDialog.isActive(syncDialog, activity)) {
            syncDialog.dismiss();
        }

        // With the local id and status copied in mock mode, the status comparison below always
        // matches, so mock runs never switch screens here.
        if (AppHelper.isMockMode(context)) {
            result.setId(borrador.getId());
        }

        if (AppHelper.isMockMode(context)) {
            result.setStatus(borrador.getStatus());
        }

        // Example: local status A and server status B start the screen for B and finish this
        // activity. If both are A, nothing more happens.
        if (!borrador.getStatus().equals(result.getStatus())) {
            Intent intent = result.tratarStatus(context);

            activity.startActivity(intent);
            activity.finish();
        }
    }
}
