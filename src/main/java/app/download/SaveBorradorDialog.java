/*
 * Progress dialog that sends a draft's new status as soon as it is constructed. save checks
 * connectivity and, for a user draft, a stored user. It reports a refusal by calling the listener
 * with a null Intent and null response. It then posts {"status": latestStatus}, either to
 * updateBorrador with the token, user id and draft id, or to updateBorradorAnonimo with the
 * draft's local id. The callbacks dismiss the dialog and report the result, and a 401 on the user
 * path is resent through upload with a refreshed token.
 */
package app.download;

import app.util.AppUtils;
import app.resources.StringIds;
import app.util.callback.ResponseHandler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.valnomex.esigna.mobile.sede.model.objects.Borrador;

import org.json.JSONObject;

import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class SaveBorradorDialog extends ProgressDialog {

    /**
     * Receives the next screen's Intent on success, or null when the change fails or is refused
     * before sending, together with the requested status.
     */
    public ResponseHandler listener;

    public SaveBorradorDialog(Activity activity, Context context, Borrador borrador, String latestStatus, ResponseHandler listener) {
        super(activity);
        setMessage(activity.getString(StringIds.cargando));
        setCancelable(false);
        this.listener = listener;
        save(activity, context, borrador, latestStatus);
    }

    /**
     * Variant without an activity: no toasts appear and the dialog is never shown, so only the
     * request and the listener calls remain. The message and cancelable flag are left unset.
     */
    public SaveBorradorDialog(Context context, Borrador borrador, String latestStatus, ResponseHandler listener) {
        super(context);
        this.listener = listener;
        save(null, context, borrador, latestStatus);
    }

    @Override
    public void onStop() {
        dismiss();
        super.onStop();
    }


    public void save(Activity activity, Context context, Borrador borrador, String latestStatus) {

        // Anonymous drafts skip the user check and are addressed by local id instead of token,
        // user id and numeric id.
        final boolean isAnonymous = borrador.isAnonymous();

        if (!AppUtils.isNetworkAvailable(context)) {
            if (activity != null) {
                Toast.makeText(activity, StringIds.error_no_conexion, Toast.LENGTH_SHORT).show();
            }
            listener.handleResponse(null, null, latestStatus);
            return;
        }

        if (!isAnonymous && !AppUtils.hasUser(context)) {
            listener.handleResponse(null, null, latestStatus);
            if (activity != null) {
                Toast.makeText(activity, StringIds.error_no_logueado, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Shown only with a live activity; without one the request still goes out with no visible
        // progress.
        if (activity != null && !activity.isFinishing()) {
            show();
        }

        // Anonymous requests keep the empty token and user id 0, which only the authenticated path
        // reads.
        String userToken = "";
        int userId = 0;

        if (!isAnonymous) {
            userToken = AppUtils.getAccessToken(context);
            userId = AppUtils.getUserId(context);
        }

        JSONObject params = new JSONObject();
        TypedByteArray body = null;

        // Example: status "S" gives the body {"status":"S"}. A null status is not stored by
        // JSONObject.put, so the body is {}.
        try {
            params.put("status", latestStatus);
            body = new TypedByteArray("application/json", params.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }

        if (!isAnonymous) {
            updateRemote(activity, context, borrador, userToken, userId, body, latestStatus);
        } else {
            String idLoc = borrador.getIdLoc();

            // Without a local id the anonymous draft cannot be addressed, so the dialog is closed
            // and the listener is told at once.
            if (idLoc == null) {
                dismiss();
                listener.handleResponse(null, null, latestStatus);
                if (activity != null) {
                    Toast.makeText(activity, StringIds.error_pasando_estado_borrador, Toast.LENGTH_SHORT).show();
                }
            } else {
                AppUtils.getRestService(context).updateBorradorAnonimo(idLoc, context.getString(StringIds.idioma_api), body, new SaveBorradorResultCallback(this, context, latestStatus, activity));
            }
        }
    }

    /**
     * Used for the first attempt and for retries. Each call creates a new SaveBorradorCallback
     * holding the body, so a further 401 can be retried again.
     */
    public final void updateRemote(Activity activity, Context context, Borrador borrador, String userToken, int userId, TypedInput body, String latestStatus) {
        AppUtils.getRestService(context).updateBorrador(userToken, userId, borrador.getId(), context.getString(StringIds.idioma_api), body, new SaveBorradorCallback(this, context, latestStatus, activity, borrador, userId, body));
    }

    /**
     * Static entry used by SaveBorradorRetryListener to resend with a new token.
     */
    public static void upload(SaveBorradorDialog dialog, Activity activity, Context context, Borrador borrador, String userToken, int userId, TypedInput body, String latestStatus) {
        dialog.updateRemote(activity, context, borrador, userToken, userId, body, latestStatus);
    }
}
