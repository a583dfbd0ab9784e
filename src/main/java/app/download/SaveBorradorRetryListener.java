/*
 * Continues a user draft save after a token refresh. onMessage resends the original body, draft
 * and status with the received token through SaveBorradorDialog.upload. onCode, reached when the
 * refresh fails, shows a connection toast when an activity was given, and does nothing else.
 */
package app.download;

import app.resources.StringIds;
import app.util.callback.ResultListener;

import android.widget.Toast;

public class SaveBorradorRetryListener implements ResultListener {

    public final SaveBorradorCallback callback;

    public SaveBorradorRetryListener(SaveBorradorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onMessage(String content) {
        SaveBorradorDialog.upload(callback.dialog, callback.activity, callback.context, callback.borrador, content, callback.userId, callback.body, callback.latestStatus);
    }

    @Override
    public void onCode(int code) {
        if (callback.activity != null) {
            Toast.makeText(callback.activity, StringIds.error_conexion_servidor, Toast.LENGTH_SHORT).show();
        }
    }
}
