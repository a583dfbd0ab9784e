package app.sede.callbacks;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;
import com.valnomex.esigna.mobile.sede.views.activities.MenuActivity;
import com.valnomex.esigna.mobile.sede.views.activities.SplashActivity;
import com.valnomex.esigna.mobile.sede.views.activities.TutorialActivity;

import app.resources.StringIds;
import app.util.AppHelper;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * After the server configuration arrives, decides where the splash goes: the update prompt, the
 * tutorial, a pending draft or the menu.
 */
public class ServerConfigCallback implements Callback {

    public final SplashActivity activity;

    public ServerConfigCallback(final SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void failure(final RetrofitError error) {
        // Nothing is shown if the splash is no longer alive, which avoids a toast or retry on a
        // closed screen.
        if (SplashActivity.isActivityAlive(activity)) {
            // No nos podemos conectar con el servidor
            Toast.makeText(activity.activity, StringIds.error_conexion_servidor, Toast.LENGTH_SHORT).show();

            // Mostramos la opción de reintentar
            activity.showRetry();
        }
    }

    @Override
    public void success(final Object obj, final Response response) {
        final ServerConfig result = (ServerConfig) obj;

        // Cogemos la configuración anterior
        final ServerConfig oldConfig = AppUtils.getServerConfig(activity.context);

        // Obtenemos la versión del código actual
        int versionCode = 1;
        try {
            final PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionCode = pi.versionCode;
        }
        catch (final Exception ex) {
            // Si falla nos quedamos con la versión 1
        }

        // If the package lookup failed, versionCode stays 1, so any server minimum above 1 forces
        // the update dialog.
        if (result.getVersionAndroid() > versionCode) {
            // Versión incorrecta. Mostramos el diálogo
            activity.runOnUiThread(new SplashUpdateRunnable(activity));
        }
        else {
            // Guardamos el instante actual
            activity.startTime = System.currentTimeMillis();

            // Actualizamos la configuración del servidor si ha cambiado
            if (!oldConfig.equals(result)) {
                // Borramos la caché si ha cambiado la versión de formulario
                if (oldConfig.getVersionForm() != result.getVersionForm()) {
                    // Only a change of form version clears the cache. Other changed fields are
                    // just saved.
                    AppUtils.setCleanCache(activity.context, true);
                }

                // La guardamos en las preferencias
                boolean saved = false;
                try {
                    // commit is synchronous, so its result decides whether the cached services are
                    // reset.
                    saved = Statics.getPrefsEditor(activity.context).putString("serverConfig", AppHelper.serializeToHex(result)).commit();
                }
                catch (final Exception ex) {
                    // Si falla no se da por guardada
                }
                if (saved) {
                    // Borramos los rest service cacheados
                    AppUtils.restService = null;
                    AppUtils.authRestService = null;
                }
            }

            // primera_vez defaults to true, so a fresh install with no stored flag sees the
            // tutorial.
            if (Statics.getPrefs(activity.context).getBoolean("primera_vez", true)) {
                activity.startDelayed(new Intent(activity.context, TutorialActivity.class));
            }
            else {
                final Intent intent = new Intent(activity.context, MenuActivity.class);
                final int borradorId = Statics.getPrefs(activity.context).getInt("borrador_iniciado", -1);
                final String gd = Statics.getPrefs(activity.context).getString("borrador_anonimo_iniciado", null);
                // A user draft id above 0 takes priority over an anonymous guid. With borradorId 5
                // and a guid set, draft 5 opens.
                final boolean isGuidDraft = borradorId <= 0 && gd != null;

                if (borradorId > 0 || isGuidDraft) {
                    // Without a network connection, pending drafts are left for later and the menu
                    // opens.
                    if (!AppUtils.isNetworkAvailable(activity.context)) {
                        // No hay conexión de red
                        activity.startDelayed(intent);
                        return;
                    }

                    // No hay un usuario ni un borrador anónimo
                    if (!AppUtils.hasUser(activity.context) && gd == null) {
                        activity.startDelayed(intent);
                    }
                    else if (borradorId > 0) {
                        // Es un borrador de un usuario
                        final String accessToken = AppUtils.getAccessToken(activity.context);
                        final int userId = AppUtils.getUserId(activity.context);
                        activity.openBorrador(accessToken, userId, borradorId);
                    }
                    else {
                        // Es un borrador anónimo. Buscamos el identificador
                        AppUtils.getRestService(activity.context).getBorradorAnonimo(gd, AppUtils.getApiLanguage(activity.context), new SplashCallback(activity, intent));
                    }
                }
                else {
                    // Si no hay borradores vamos al menú
                    activity.startDelayed(intent);
                }
            }
        }
    }

}
