/*
 * Handles the retry of a document download whose token expired. onMessage receives the new token
 * from AccessTokenRequester and repeats the document request through the owner with the saved
 * guid, version and block. onCode shows a connection error toast.
 */
package app.download;

import android.app.Activity;
import android.widget.Toast;

import app.resources.StringIds;
import app.util.callback.ResultListener;

/**
* Clase para gestionar el callback cuando se solicita descargar un documento y el token de
*                             acceso ha expirado.
*/
public class DocumentRetryCallback implements ResultListener {
    public final FileDownloader owner;
    public final Activity activity;
    public final String guid;
    public final int version;
    public final int block;

    public DocumentRetryCallback(FileDownloader owner, Activity activity, String guid, int version, int block) {
        this.owner = owner;
        this.activity = activity;
        this.guid = guid;
        this.version = version;
        this.block = block;
    }

    @Override
    public void onMessage(String message) {
        owner.downloadDocument(activity, message, guid, version, block);
    }

    @Override
    public void onCode(int code) {
        // The toast is skipped when no activity was given.
        if (activity != null) {
            Toast.makeText(activity, StringIds.error_conexion_servidor, Toast.LENGTH_SHORT).show();
        }
    }
}
