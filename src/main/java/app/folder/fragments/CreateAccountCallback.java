/*
 * Handles the server reply to an account-creation request sent from CreateAccountFragment. Failure
 * shows a conflict toast for HTTP 409 and a generic error toast otherwise. Success reads the new
 * user id from the response headers. When the id is positive, it stores Basic credentials built
 * from the form's username and password, saves the user and starts an access-token request. It
 * then shows a dialog whose OK button leads through DialogOkListener to the fragment's goToMenu.
 * Both callbacks return early once the fragment is no longer added, since getActivity() may return
 * null after detaching.
 */
package app.folder.fragments;

import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import app.download.AccessTokenRequester;
import app.resources.StringIds;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class CreateAccountCallback implements Callback {

    public final CreateAccountFragment fragment;

    public CreateAccountCallback(CreateAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void failure(RetrofitError e) {
        if (!fragment.isAdded()) return;
        fragment.dismissProgress();
        if (e != null) {
            // A 409 Conflict status gets its own message. Any other status, or an error without a
            // response, falls back to the generic creation error.
            if (e.getResponse() != null && e.getResponse().getStatus() == 409) {
                Toast.makeText(fragment.getActivity(), StringIds.conflicto_creando_usuario, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(fragment.getActivity(), StringIds.error_creando_usuario, Toast.LENGTH_SHORT).show();
            }
            Log.getStackTraceString(e);
        } else {
            Toast.makeText(fragment.getActivity(), StringIds.error_creando_usuario, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void success(Object o, Response response) {
        Void booleanCall = (Void)o;
        if (!fragment.isAdded()) return;
        // The new user id arrives only in the "idUser" header (header names are case-insensitive). A non-numeric value leaves
        // registeredUserId as it was and shows the error toast.
        for (Header header : response.getHeaders()) {
            if (header.getName().equalsIgnoreCase("idUser")) {
                try {
                    fragment.registeredUserId = Integer.parseInt(header.getValue());
                } catch (Exception e) {
                    Toast.makeText(fragment.getActivity(), StringIds.error_creando_usuario, Toast.LENGTH_SHORT).show();
                    Log.getStackTraceString(e);
                }
            }
        }
        // Progress is dismissed after the headers are scanned, whether or not an id was found.
        fragment.dismissProgress();
        // registeredUserId is an int field that starts at 0. If no header parsed, it keeps its
        // earlier value, so a fresh fragment with no usable header takes the error branch.
        if (fragment.registeredUserId > 0) {
            // The credentials come from the current text of the form fields, not from the
            // response.
            String b64Credentials = AppUtils.buildBasicAuth(fragment.usernameField.getText().toString(), fragment.passwordField.getText().toString());
            AppUtils.storeEncryptedKey(fragment.getActivity(), b64Credentials);
            AppUtils.saveUser(fragment.getActivity(), fragment.usernameField.getText().toString(), fragment.registeredUserId);
            new AccessTokenRequester(b64Credentials, fragment.getContext(), null);
        } else {
            Toast.makeText(fragment.getActivity(), StringIds.error_creando_usuario, Toast.LENGTH_SHORT).show();
        }
        // A dialog follows whichever branch ran above. getAutoActivate() == 1 selects the "account
        // created" texts, and any other value selects the "confirm your email" texts.
        if (fragment.isAdded()) {
            String title;
            String message;
            if (AppUtils.getServerConfig(fragment.getContext()).getAutoActivate() == 1) {
                title = fragment.getString(StringIds.cuenta_creada_title);
                message = fragment.getString(StringIds.cuenta_creada_msg);
            } else {
                title = fragment.getString(StringIds.confirme_email);
                message = fragment.getString(StringIds.email_confirmacion_enviado);
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity());
            dialogBuilder.setTitle(title).setMessage(message).setPositiveButton(StringIds.aceptar, new DialogOkListener(fragment));
            // The dialog is kept on the fragment so goToMenu can check that it is showing and
            // dismiss it.
            fragment.dialog = dialogBuilder.create();
            fragment.dialog.show();
        }
    }
}
