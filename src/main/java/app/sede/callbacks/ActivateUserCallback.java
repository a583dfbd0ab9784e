/*
 * Handles the reply to a user-activation request made from the config screen. A failed call stores
 * the failure for this user id and shows the activation error. A reply first clears any stored
 * failure and then branches on its response code. Codes 0 and 1 each pick a title and message for
 * an accept dialog. Code 2 either finishes the screen or shows the login view, depending on
 * finishOnAccept. Any other code gets the same error display as a network failure.
 */
package app.sede.callbacks;

import androidx.appcompat.app.AlertDialog.Builder;

import com.valnomex.esigna.mobile.sede.model.objects.ActivarUsuarioResponse;
import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;

import app.resources.StringIds;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivateUserCallback implements Callback {

    public final ConfigActivity activity;
    public final int            idUser;
    public final boolean        finishOnAccept;

    public ActivateUserCallback(final ConfigActivity activity, final boolean finishOnAccept, final int idUser) {
        this.activity = activity;
        this.finishOnAccept = finishOnAccept;
        this.idUser = idUser;
    }

    @Override
    public void failure(final RetrofitError error) {
        // Guardamos los datos del error
        AppUtils.saveActivationFailure(activity.getApplicationContext(), idUser);
        ConfigActivity.showActivationError(activity, idUser, finishOnAccept);
    }

    @Override
    public void success(final Object obj, final Response response) {
        // The cast assumes the call was made for this response type; any other body type would
        // throw a ClassCastException here.
        final ActivarUsuarioResponse result = (ActivarUsuarioResponse) obj;

        String title = null;
        String msg = null;

        // Borramos los datos del error
        AppUtils.clearActivationFailure(activity.getApplicationContext());

        // The failure data is cleared before the switch, so even an unknown code, which shows the
        // error again, leaves no stored failure behind.
        switch (result.getResponse()) {
            case 0:
                title = activity.getString(StringIds.activar_funcionario);
                msg = activity.getString(StringIds.activar_funcionario_msg);
                break;
            case 1:
                // Email pendiente de confirmar
                title = activity.getString(StringIds.confirme_email);
                msg = activity.getString(StringIds.email_confirmacion_enviado);
                break;
            case 2:
                if (finishOnAccept) {
                    activity.finish();
                }
                else {
                    activity.showLoginFragment(true);
                }
                // Codes 2 and default return early, so no dialog is ever built with a null title
                // and message.
                return;
            default:
                ConfigActivity.showActivationError(activity, idUser, finishOnAccept);
                return;
        }

        final Builder builder = new Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(StringIds.aceptar, new ActivityCloseListener(this));
        builder.show();
    }

}
