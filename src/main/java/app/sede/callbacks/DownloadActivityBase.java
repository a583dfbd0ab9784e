/*
 * Base screen that turns local broadcasts into file downloads or back navigation, asking for
 * storage permission first when it is missing. The receiver is registered in onResume and
 * unregistered in onPause, so requests are handled only while the screen is in the foreground. A
 * download that lacks permission waits in the pending fields and is resumed from
 * onRequestPermissionsResult once every requested permission is granted. Subclasses supply goBack,
 * which serves both the back key and the goBack broadcast.
 */
package app.sede.callbacks;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.resources.StringIds;
import app.download.FileDownloader;
import app.util.AppHelper;
import app.util.AppUtils;

public abstract class DownloadActivityBase extends NetworkActivity {

    // @formatter:off
    public static final String[] storagePermissions = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    // @formatter:on

    // Datos de la descarga en espera
    public String              pendingGuid        = null;
    /**
     * -1 means no pending request id; the code only tests pendingGuid for null to decide whether a
     * download is waiting.
     */
    public int                 pendingSolicitudId = -1;

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onPause() {
        // Quitamos el listener
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checks the permissions named in the result again rather than reading grantResults. When
        // none are missing, request code 29, the code the receiver uses, resumes the waiting
        // download or confirms with a toast.
        if (AppHelper.filterUngrantedPermissions(this, permissions).length == 0) {
            switch (requestCode) {
                case 29:
                    if (pendingGuid != null) {
                        // Entrar en la descarga
                        startDownload(pendingGuid, pendingSolicitudId);

                        // Se ha consumido la descarga en espera
                        pendingGuid = null;
                        // The pending fields are cleared after starting, so a later grant does not
                        // repeat the same download.
                        pendingSolicitudId = -1;
                    }
                    else {
                        // Permisos dados correctamente
                        Toast.makeText(this, StringIds.ok_permissions, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
        else {
            // Permisos no concedidos
            if (AppHelper.shouldShowAnyRationale(this, permissions)) {
                Toast.makeText(this, StringIds.enable_permissions, Toast.LENGTH_SHORT).show();
            }
            else {
                // With no rationale to show, the user is sent to the app settings to grant the
                // permission there.
                AppHelper.openAppSettings(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registramos el listener
        final IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("goBack");
        downloadFilter.addAction("FormGenerator.submitInfo.download");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(downloadReceiver, downloadFilter);
    }

    public final void startDownload(final String guid, final int solicitudId) {
        // Sin usuario la descarga es anónima
        final boolean anonymous = !AppUtils.hasUser(this);
        // The user id is read even for anonymous downloads and is passed along together with the
        // anonymous flag.
        final int funcId = AppUtils.getUserId(getApplicationContext());
        new FileDownloader().startDownload(this, guid, null, "", anonymous, false, guid, funcId, solicitudId, false);
    }

    public abstract void goBack();

    // Atiende las peticiones de descarga y de volver atrás
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            switch (intent.getAction()) {
                case "FormGenerator.submitInfo.download": {
                    // Descargamos el archivo
                    final String guid = intent.getStringExtra("guid");
                    // A missing idSol extra defaults to -1, the same value that marks no pending
                    // request.
                    final int idSol = intent.getIntExtra("idSol", -1);

                    // Comprobamos permisos
                    final String[] missingPermissions = AppHelper.filterUngrantedPermissions(context, storagePermissions);
                    if (missingPermissions.length == 0) {
                        // Podemos acceder al storage
                        startDownload(guid, idSol);
                    }
                    else {
                        // Guardamos la descarga en espera hasta obtener los permisos
                        pendingGuid = guid;
                        // Only one download can wait: a second request before the grant replaces
                        // the first.
                        pendingSolicitudId = idSol;

                        // Pedimos permisos
                        ActivityCompat.requestPermissions(DownloadActivityBase.this, missingPermissions, 29);
                    }
                }
                break;
                case "goBack":
                    goBack();
                    break;
            }
        }
    };

}
