/*
 * Indeterminate progress dialog that reloads a draft from the server as soon as it is constructed,
 * using the stored token and user id. fetch shows the dialog while the activity is alive. It calls
 * getBorradorAnonimo with the local id or getBorrador with the numeric id, and the callbacks
 * dismiss the dialog and switch screens when the server status differs. sync lets
 * FetchBorradorCallback rerun fetch with a refreshed token.
 */
package app.download;

import app.util.AppUtils;
import app.resources.StringIds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.valnomex.esigna.mobile.sede.model.objects.Borrador;

public class SyncBorradorDialog extends ProgressDialog {

    public SyncBorradorDialog(Activity activity, Context context, Borrador borrador) {
        super(activity);
        setMessage(context.getString(StringIds.sincronizando));
        setIndeterminate(true);

        fetch(activity, context, borrador, AppUtils.getAccessToken(context), AppUtils.getUserId(context));
    }

    @Override
    public void onStop() {
        dismiss();
        super.onStop();
    }

    /**
     * Indica si la actividad no es nula y no ha finalizado su ejecución
     *
     * @return Actividad activa o no
     */
    public static boolean isActive(SyncBorradorDialog dialog, Activity activity) {
        // The dialog argument is not consulted; only the activity's state decides.
        return activity != null && !activity.isFinishing();
    }


    public final void fetch(Activity activity, Context context, Borrador borrador, String userToken, int userId) {
        // A stored user is required even for anonymous drafts. Without network or user nothing is
        // sent and the dialog stays hidden.
        if (!AppUtils.isNetworkAvailable(context) || !AppUtils.hasUser(context)) {
            return;
        }

        if (isActive(this, activity)) {
            show();
        }

        if (borrador.isAnonymous()) {
            AppUtils.getRestService(context).getBorradorAnonimo(borrador.getIdLoc(), context.getString(StringIds.idioma_api), new FetchAnonBorradorCallback(this, activity, context, borrador));
        } else {
            AppUtils.getRestService(context).getBorrador(userToken, userId, borrador.getId(), context.getString(StringIds.idioma_api), new FetchBorradorCallback(this, activity, context, borrador, userId));
        }
    }

    /**
     * Static entry for the token-refresh retry; it reuses this dialog, so the same one is
     * dismissed by the new callback.
     */
    public static void sync(SyncBorradorDialog dialog, Activity activity, Context context, Borrador borrador, String userToken, int userId) {
        dialog.fetch(activity, context, borrador, userToken, userId);
    }
}
