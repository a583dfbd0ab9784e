/*
 * Handles the response to a draft creation for a logged-in user. A 401 starts a token refresh with
 * the stored password, and CreateBorradorRetryListener then reruns the same request with the new
 * token, which is why the body and user id are kept here. The dialog stays shown during that
 * retry. Other failures and the -60 result dismiss the dialog with an error toast, while any other
 * result goes to CreateBorradorDialog.onCreated as non-anonymous.
 */
package app.download;

import app.util.AppUtils;
import app.resources.StringIds;

import android.util.Log;
import android.widget.Toast;

import com.valnomex.esigna.mobile.sede.model.objects.Borrador;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public class CreateBorradorCallback implements Callback<Borrador> {

    public final CreateBorradorDialog dialog;

    /**
     * Kept so the retry after a token refresh resends exactly the same request body.
     */
    public final TypedInput body;

    public final int userId;

    public CreateBorradorCallback(CreateBorradorDialog dialog, TypedInput body, int userId) {
        this.dialog = dialog;
        this.body = body;
        this.userId = userId;
    }

    @Override
    public void failure(RetrofitError error) {

        // A failure without an HTTP response, such as a network error, has no status and takes the
        // generic error path below.
        if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401) {
            new AccessTokenRequester(AppUtils.getStoredPassword(dialog.getContext()), dialog.getContext(), new CreateBorradorRetryListener(this));
            return;
        }

        dialog.dismiss();

        if (CreateBorradorDialog.isActive(dialog)) {
            Toast.makeText(dialog.activity, StringIds.error_creando_borrador, Toast.LENGTH_SHORT).show();
        }

        if (error != null) {
            error.getUrl();
            Log.getStackTraceString(error);
        }
    }

    @Override
    public void success(Borrador result, Response response) {
        // Id -60 means the draft could not be created for this user
        if (result != null && result.getId() == -60) {
            dialog.dismiss();

            if (CreateBorradorDialog.isActive(dialog)) {
                Toast.makeText(dialog.activity, StringIds.error_creando_borrador_usuario, Toast.LENGTH_SHORT).show();
            }

            return;
        }

        CreateBorradorDialog.onCreated(dialog, result, response, false);
    }
}
