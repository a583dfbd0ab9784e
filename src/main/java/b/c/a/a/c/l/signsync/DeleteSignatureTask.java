/*
 * Rolls back a signing task on the service when it fails. notifyFailure sends a deleteSignatures
 * call, and its callback ends the task with failTask: "-1" after a successful rollback, "-8" on
 * other errors. On a 401 response the callback asks AccessTokenRequester for a new token using the
 * stored password. When a token arrives it calls notifyFailure again, which starts a fresh delete.
 * If the token request reports a code instead, message 2 with "1100" is sent to the task's
 * handler.
 */
package b.c.a.a.c.l.signsync;

import android.content.Context;

import app.cert.callbacks.ResponseCallback;
import app.download.AccessTokenRequester;
import app.util.AppUtils;
import app.fingerprint.api.FingerprintMarker;
import app.fingerprint.api.Logger;
import app.signing.tasks.ContextualSignTask;
import app.util.callback.ResultListener;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteSignatureTask extends ContextualSignTask {

    /**
     * Used only for the token refresh; the REST service is built from the inherited context field.
     */
    public transient Context appContext;

    public DeleteSignatureTask(Context appContext, FingerprintMarker marker, JSONObject msg, ResponseCallback response) {
        super(marker, msg, response);
        this.appContext = appContext;
    }

    /**
     * Aborta en el servicio las firmas de la tarea indicada.
     *
     * @param taskId Id de la tarea a abortar en el servicio.
     */
    @Override
    public void notifyFailure(final int taskId, String taskKey) {
        // The callback keeps taskId and taskKey so that a retry after a token refresh repeats the
        // same delete.
        Callback callback = new DeleteSignatureCallback(this, taskId, taskKey);
        AppUtils.createSignRestService(context).deleteSignatures(taskKey, taskId, callback);
    }

    public static class DeleteSignatureCallback implements Callback {
        private final DeleteSignatureTask task;
        private final int taskId;
        private final String taskKey;

        public DeleteSignatureCallback(DeleteSignatureTask task, int taskId, String taskKey) {
            this.task = task;
            this.taskId = taskId;
            this.taskKey = taskKey;
        }

        @Override
        public void failure(RetrofitError error) {
            // Only an HTTP 401 starts a token refresh. A null error, a missing response or any
            // other status ends the task with "-8".
            if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401) {
                Context c = task.appContext;
                ResultListener retry = new DeleteRetryListener(DeleteSignatureCallback.this);

                String passwd = AppUtils.getStoredPassword(c);
                new AccessTokenRequester(passwd, c, retry);
            } else {
                task.failTask(taskId, "-8");
            }
        }

        @Override
        public void success(Object o, Response response) {
            Logger.debug("Sede rollback", "OK!");
            // Even a successful rollback ends the task through failTask, here with code "-1".
            task.failTask(taskId, "-1");
        }

        private class DeleteRetryListener implements ResultListener {

            private final DeleteSignatureCallback callback;

            private DeleteRetryListener(DeleteSignatureCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onMessage(String accessToken) {
                // The new token is not passed on. No retry limit is kept, so a repeated 401
                // requests yet another token.
                callback.task.notifyFailure(callback.taskId, callback.taskKey);
            }

            @Override
            public void onCode(int code) {
                // The code argument is ignored; the handler always gets "1100".
                task.handler.obtainMessage(2, "1100").sendToTarget();
            }
        }
    }
}
