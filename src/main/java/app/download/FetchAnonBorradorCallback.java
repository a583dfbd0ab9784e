/*
 * Handles the reload of an anonymous draft requested by SyncBorradorDialog. Either outcome first
 * dismisses the dialog while the activity is alive. A 409 failure finishes the activity. On
 * success the server copy takes the local id, plus the local numeric id and status in mock mode.
 * If its status differs from the local one, the screen from tratarStatus is opened and the current
 * activity finished.
 */
package app.download;

import app.util.AppHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valnomex.esigna.mobile.sede.model.objects.Borrador;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FetchAnonBorradorCallback implements Callback<Borrador> {

    public final SyncBorradorDialog syncDialog;

    public final Activity activity;

    public final Context context;

    public final Borrador borrador;

    public FetchAnonBorradorCallback(SyncBorradorDialog syncDialog, Activity activity, Context context, Borrador borrador) {
        this.syncDialog = syncDialog;
        this.activity = activity;
        this.context = context;
        this.borrador = borrador;
    }

    @Override
    public void failure(RetrofitError error) {

        if (SyncBorradorDialog.isActive(syncDialog, activity)) {
            syncDialog.dismiss();
        }

        try {

            // A failure without an HTTP response throws here and is caught, so it only dismisses
            // the dialog.
            if (error.getResponse().getStatus() == 409) {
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

        // In mock mode the result takes the local status, so the comparison below finds no change
        // and no screen switch happens.
        if (AppHelper.isMockMode(context)) {
            result.setId(borrador.getId());
        }

        if (AppHelper.isMockMode(context)) {
            result.setStatus(borrador.getStatus());
        }

        // Copied before tratarStatus builds the Intent, so the next screen gets the same local key
        // as the draft held here.
        result.setIdLoc(borrador.getIdLoc());

        // Example: local status A and server status B open the screen for B and close this one. If
        // both are A, the user stays where they are.
        if (!borrador.getStatus().equals(result.getStatus())) {
            Intent intent = result.tratarStatus(context);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
