/*
 * Handles the reply to an updateHashes call that carries one Signature. On success the body is
 * cast to PutResponse, and PutSignaturesRunnable runs on SignService's executor. On a 401 a token
 * is requested with the stored password; when it arrives, the same update is sent again with a new
 * callback of this class, with no retry limit. Other errors start a rollback through notifyFailure
 * when both the signature and the task key are set. Otherwise message 2 with "-11" goes to the
 * task's handler.
 */
package b.c.a.a.c.l.signsync;

import android.content.Context;

import app.download.AccessTokenRequester;
import app.util.AppUtils;
import app.fingerprint.api.Logger;
import app.signing.tasks.PutSignaturesRunnable;
import app.util.callback.ResultListener;

import com.valnomex.esigna.mobile.crypto.apirest.model.PutResponse;
import com.valnomex.esigna.mobile.crypto.apirest.model.Signature;
import com.valnomex.esigna.mobile.crypto.signservice.SignService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PutSignatureCallback implements Callback {
    public final DeleteSignatureTask task;
    public final String taskKey;
    public final Signature signature;

    public PutSignatureCallback(DeleteSignatureTask task, String taskKey, Signature sign) {
        this.task = task;
        this.taskKey = taskKey;
        this.signature = sign;
    }

    @Override
    public void failure(RetrofitError error) {
        if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401) {
            Context c = task.appContext;
            ResultListener retry = new ResultListener() {
                @Override
                public void onMessage(String accessToken) {
                    // The new token is not read here; only the signature and task key are resent.
                    AppUtils.createSignRestService(task.context).updateHashes(taskKey, signature, new PutSignatureCallback(task, taskKey, signature));
                }

                @Override
                public void onCode(int code) {
                    task.handler.obtainMessage(2, "-8").sendToTarget();
                }
            };
            String passwd = AppUtils.getStoredPassword(c);
            new AccessTokenRequester(passwd, c, retry);
        } else if (signature != null && taskKey != null) {
            task.notifyFailure(signature.getIdTask(), taskKey);
        } else {
            task.handler.obtainMessage(2, "-11").sendToTarget();
        }
    }

    @Override
    public void success(Object o, Response response) {
        PutResponse putResponse = (PutResponse) o;
        Logger.debug("Sede putSignatures", "OK!");
        SignService.getExecutor().execute(new PutSignaturesRunnable(task, putResponse));
    }
}
