/*
 * Handles the reply to a postSignatures call for one task. On success the body is cast to
 * PostResponse, and a HashesSuccessRunnable with the task and task key runs on SignService's
 * executor. On a 401 it requests a fresh token with the stored password, then posts the same
 * request again with a new callback of this class. If the token request reports a code instead,
 * message 2 with "-8" goes to the task's handler. Any other failure ends the task with "-8", using
 * the task id held in the request.
 */
package b.c.a.a.c.l.signsync;

import android.content.Context;

import app.download.AccessTokenRequester;
import app.util.AppUtils;
import app.fingerprint.api.Logger;
import app.signing.tasks.HashesSuccessRunnable;
import app.util.callback.ResultListener;

import com.valnomex.esigna.mobile.crypto.apirest.model.PostResponse;
import com.valnomex.esigna.mobile.crypto.apirest.model.PostSignatureRequest;
import com.valnomex.esigna.mobile.crypto.signservice.SignService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PostSignatureCallback implements Callback {
    public final DeleteSignatureTask task;
    public final String taskKey;
    /**
     * Kept so that a retry resends the request unchanged and failTask can read its task id.
     */
    public final PostSignatureRequest request;

    public PostSignatureCallback(DeleteSignatureTask task, String taskKey, PostSignatureRequest request) {
        this.task = task;
        this.taskKey = taskKey;
        this.request = request;
    }

    @Override
    public void failure(RetrofitError error) {
        // A null error or a missing response falls through to the else branch, like any non-401
        // status.
        if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401) {
            Context c = task.appContext;
            ResultListener retry = new ResultListener() {
                @Override
                public void onMessage(String accessToken) {
                    // Each retry gets a new callback, so another 401 requests another token. No
                    // retry limit is kept here.
                    // The accessToken argument is not used. The post is repeated with the same
                    // task key and request.
                    AppUtils.createSignRestService(task.context).postSignatures(taskKey, request, new PostSignatureCallback(task, taskKey, request));
                }

                @Override
                public void onCode(int code) {
                    task.handler.obtainMessage(2, "-8").sendToTarget();
                }
            };
            String passwd = AppUtils.getStoredPassword(c);
            new AccessTokenRequester(passwd, c, retry);
        } else {
            task.failTask(request.getIdTask(), "-8");
        }
    }

    @Override
    public void success(Object o, Response response) {
        // The cast throws ClassCastException if the body is not a PostResponse.
        PostResponse postResponse = (PostResponse) o;
        Logger.debug("Sede postSignatures", "OK!");
        SignService.getExecutor().execute(new HashesSuccessRunnable(task, postResponse, taskKey));
    }
}
