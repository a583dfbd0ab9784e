/*
 * Progress dialog that starts creating a draft as soon as it is constructed. The constructor
 * checks connectivity and, for a user draft, that a user is stored, opening ConfigActivity
 * otherwise. It then shows itself and posts a JSON body holding idTmt, either to createBorrador
 * with the stored token and user id or to createBorradorAnonimo. The callbacks finish the flow:
 * errors dismiss the dialog with a toast, and onCreated saves the new draft's id in preferences
 * and hands the Intent from the draft's tratarStatus to the listener with the status "next".
 */
package app.download;

import app.util.AppUtils;
import app.resources.StringIds;
import app.util.callback.ResponseHandler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;

import org.json.JSONObject;

import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class CreateBorradorDialog extends ProgressDialog {

    public boolean skipRemote = false;

    /**
     * Selects the anonymous endpoint and skips the user check, the token and the user id.
     */
    public boolean anonymous = false;

    public Activity activity;

    /**
     * Reached only from onCreated once a draft exists; the failure paths in these callbacks
     * dismiss and toast without calling it.
     */
    public ResponseHandler listener;

    public CreateBorradorDialog(boolean anonymous, Activity activity, int idTmt, ResponseHandler listener) {
        super(activity);
        setCancelable(false);
        setMessage(activity.getString(StringIds.cargando));

        this.activity = activity;
        this.anonymous = anonymous;
        this.listener = listener;

        // Without a network nothing is sent and the dialog is never shown, so the listener gets no
        // call.
        if (!AppUtils.isNetworkAvailable(this.activity)) {
            Toast.makeText(this.activity, StringIds.error_no_conexion, Toast.LENGTH_SHORT).show();
            return;
        }

        // A user draft needs a logged-in user, so ConfigActivity is started for result with
        // request code 7001 and idTmt as an extra, and no request is made.
        if (!this.anonymous && !AppUtils.hasUser(this.activity)) {
            Intent configIntent = new Intent(this.activity, ConfigActivity.class);
            configIntent.putExtra("idTmt", idTmt);

            this.activity.startActivityForResult(configIntent, 7001);
            Toast.makeText(this.activity, StringIds.error_no_logueado, Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is shown only while the activity is alive, but the request below is sent
        // either way.
        if (this.activity != null && !this.activity.isFinishing()) {
            show();
        }

        // Anonymous requests keep the empty token and user id 0, because only the authenticated
        // path reads them.
        String userToken = "";
        int userId = 0;

        if (!this.anonymous) {
            userToken = AppUtils.getAccessToken(this.activity);
            userId = AppUtils.getUserId(this.activity);
        }

        JSONObject params = new JSONObject();
        TypedByteArray body = null;

        // Example: idTmt 12 gives the UTF-8 body {"idTmt":12}. If encoding fails, body stays null
        // and the request is still sent.
        try {
            params.put("idTmt", idTmt);
            body = new TypedByteArray("application/json", params.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }

        if (!this.anonymous) {
            create(body, userToken, userId);
        } else {
            AppUtils.getRestService(this.activity).createBorradorAnonimo(AppUtils.getApiLanguage(this.activity), body, new CreateAnonBorradorCallback(this));
        }
    }

    /**
     * Dismissing on stop keeps the progress dialog from staying attached once the dialog stops.
     */
    @Override
    public void onStop() {
        dismiss();
        super.onStop();
    }

    /**
     * Only the activity field matters: toasts and dismissals are skipped when it is null or
     * finishing.
     */
    public static boolean isActive(CreateBorradorDialog dialog) {
        return dialog.activity != null && !dialog.activity.isFinishing();
    }

    public static void onCreated(CreateBorradorDialog dialog, Borrador borrador, Response response, boolean isAnonymous) {
        // An empty body gives no draft: reported as a failed creation.
        if (borrador == null) {
            dialog.dismiss();
            if (isActive(dialog)) {
                Toast.makeText(dialog.activity, StringIds.error_creando_borrador, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Anonymous drafts are remembered by their local string id under
        // borrador_anonimo_iniciado, and user drafts by their numeric id under borrador_iniciado.
        if (isAnonymous) {
            Statics.getPrefsEditor(dialog.getContext()).putString("borrador_anonimo_iniciado", borrador.getIdLoc()).apply();
        } else {
            Statics.getPrefsEditor(dialog.getContext()).putInt("borrador_iniciado", borrador.getId()).apply();
        }

        if (!dialog.skipRemote) {
            try {
                if (isAnonymous) {
                    AppUtils.md5Hash(borrador.getIdLoc());
                } else {
                    AppUtils.md5Hash(String.valueOf(borrador.getId()));
                }

                for (Header header : response.getHeaders()) {
                    if ("OkHttp-Sent-Millis".equals(header.getName())) {
                        Long.parseLong(header.getValue());
                    } else if ("OkHttp-Received-Millis".equals(header.getName())) {
                        Long.parseLong(header.getValue());
                    }
                }

                borrador.isAnonymous();
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }
        }

        // The dialog is closed before the next screen is built. If tratarStatus or the listener
        // throws, an error toast replaces the navigation.
        dialog.dismiss();
        try {
            Intent resultIntent = borrador.tratarStatus(dialog.activity);
            dialog.listener.handleResponse(resultIntent, response, "next");

        } catch (Exception error) {

            if (dialog.activity != null && !dialog.activity.isFinishing()) {
                Toast.makeText(dialog.activity, StringIds.error_creando_borrador, Toast.LENGTH_SHORT).show();
            }
            Log.getStackTraceString(error);
        }
    }

    /**
     * Shared by the constructor and the token-refresh retry. Each call makes a new
     * CreateBorradorCallback holding the body and user id, so a later 401 can be retried again.
     */
    public final void create(TypedInput body, String userToken, int userId) {
        AppUtils.getRestService(this.activity).createBorrador(userToken, userId, AppUtils.getApiLanguage(this.activity), body, new CreateBorradorCallback(this, body, userId));
    }

    /**
     * Static entry used by CreateBorradorRetryListener to resend the request with a refreshed
     * token.
     */
    public static void createRemote(CreateBorradorDialog dialog, TypedInput body, String userToken, int userId) {
        dialog.create(body, userToken, userId);
    }
}
