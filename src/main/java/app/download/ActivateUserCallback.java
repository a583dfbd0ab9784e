/*
 * Retrofit callback for an activation request that only reports the outcome to AppUtils. On
 * failure it passes the context and the code given at construction to saveActivationFailure, on
 * success it calls clearActivationFailure, and the response body is ignored.
 */
package app.download;

import app.util.AppUtils;

import android.content.Context;

import com.valnomex.esigna.mobile.sede.model.objects.ActivarUsuarioResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivateUserCallback implements Callback<ActivarUsuarioResponse> {

    public final Context context;

    /**
     * Passed unchanged to saveActivationFailure when the request fails and not used on success.
     */
    public final int code;

    public ActivateUserCallback(Context context, int code) {
        this.context = context;
        this.code = code;
    }

    @Override
    public void failure(RetrofitError error) {
        AppUtils.saveActivationFailure(context, code);
    }

    @Override
    public void success(ActivarUsuarioResponse activarUsuarioResponse, Response response) {
        AppUtils.clearActivationFailure(context);
    }
}
