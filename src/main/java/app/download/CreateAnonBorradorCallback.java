/*
 * Handles the response to an anonymous draft creation started by CreateBorradorDialog. A failure,
 * or a draft whose id is the -60 marker, dismisses the dialog and shows an error toast only while
 * the activity is still running. Any other result, null included, goes to
 * CreateBorradorDialog.onCreated with the anonymous flag set, which stores the draft's local id.
 */
package app.download;

import app.resources.StringIds;

import android.util.Log;
import android.widget.Toast;

import com.valnomex.esigna.mobile.sede.model.objects.Borrador;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateAnonBorradorCallback implements Callback<Borrador> {

    public final CreateBorradorDialog dialog;

    public CreateAnonBorradorCallback(CreateBorradorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void failure(RetrofitError error) {
        dialog.dismiss();

        // Checked after dismiss, so the dialog always closes but no toast is attempted on a
        // missing or finishing activity.
        if (CreateBorradorDialog.isActive(dialog)) {
            Toast.makeText(dialog.activity, StringIds.error_creando_borrador, Toast.LENGTH_SHORT).show();
        }

        error.getUrl();
        Log.getStackTraceString(error);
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

        // A null result is not rejected here; onCreated turns it into the same error toast.
        CreateBorradorDialog.onCreated(dialog, result, response, true);
    }
}
