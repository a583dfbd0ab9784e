/*
 * Requests a fresh access token with a password and reports the outcome through a ResultListener.
 * On success the token is saved under "accessToken" in the preferences and passed to onMessage,
 * while a null token is reported to onCode as 401. On failure the HTTP status goes to onCode, and
 * a 401 also starts activation of a user whose id was stored under "activationFailure".
 */
package app.download;

import app.util.AppUtils;

import android.content.Context;
import android.util.Log;

import app.util.callback.ResultListener;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Token;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AccessTokenRequester {
    /**
     * Solicita un nuevo token de acceso, lo guarda y avisa al listener.
     */
    public AccessTokenRequester(final String password, final Context context,
                                final ResultListener listener) {

        // The request starts inside the constructor, so creating the object is the whole call and
        // callers do not keep the instance.
        AppUtils.getRestService(context).requestAccessToken(password, new Callback<Token>() {
            @Override
            public void success(Token token, Response response) {
                if (token != null) {
                    String accessToken = token.getToken();
                    Statics.getPrefsEditor(context).putString("accessToken", accessToken).commit();
                    if (listener != null) {
                        listener.onMessage(token.getToken());
                    }
                } else {
                    if (listener != null) {
                        listener.onCode(401);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Stays 500 when reading the status throws, for example when the error carries no
                // response, because the catch below swallows that exception.
                int status = 500;
                try {
                    status = error.getResponse().getStatus();
                    if (status == 401) {
                        int idUsuario = context.getSharedPreferences(
                                context.getPackageName() + ".data", Context.MODE_PRIVATE)
                                .getInt("activationFailure", -1);
                        // Only a positive stored id starts activation; the default of -1 means
                        // none is pending.
                        if (idUsuario > 0) {
                            // Activar el usuario pendiente
                            AppUtils.getRestService(context).activateUser(idUsuario, new retrofit.mime.TypedString(""),
                                    new ActivateUserCallback(context, idUsuario));
                        }
                    }
                } catch (Exception ignored) { }

                // The listener gets the status whether or not activation was started.
                if (listener != null) {
                    listener.onCode(status);
                }
                Log.getStackTraceString(error);
            }
        });
    }
}
