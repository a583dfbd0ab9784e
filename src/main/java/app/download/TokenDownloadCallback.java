/*
 * Handles the retry of a file download whose token expired. onMessage receives the new token from
 * AccessTokenRequester and restarts the background download to the same destination. The retry is
 * not in guest mode and has no document guid (null, -1, -1), so the file endpoint is used. onCode
 * shows a connection error toast.
 */
package app.download;

import android.app.Activity;
import android.widget.Toast;

import app.resources.StringIds;
import app.util.callback.ResultListener;

import java.io.File;

/**
* Clase para gestionar el callback cuando se solicita descargar un archivo y el token de
*            acceso ha expirado.
*/
public class TokenDownloadCallback implements ResultListener {
    public final FileDownloader owner;
    public final Activity activity;
    public final String mimeType;
    public final String documentGuid;
    public final File destination;
    public final boolean askPassword;

    public TokenDownloadCallback(FileDownloader owner, Activity activity, String mimeType, String documentGuid, File destination, boolean askPassword) {
        this.owner = owner;
        this.activity = activity;
        this.mimeType = mimeType;
        this.documentGuid = documentGuid;
        this.destination = destination;
        this.askPassword = askPassword;
    }

    @Override
    public void onMessage(String message) {
        // Going through downloadInBackground means the retry writes and opens the file just like a
        // first attempt.
        owner.downloadInBackground(activity, mimeType, false, documentGuid, destination, message, askPassword, null, -1, -1);

    }

    @Override
    public void onCode(int code) {
        // The toast is skipped when no activity was given.
        if (activity != null) {
            Toast.makeText(activity, StringIds.error_conexion_servidor, Toast.LENGTH_SHORT).show();
        }

    }
}
