/*
 * Hands the response of the signature upload back to its SignTask. A zero result becomes the
 * task's final result through recordTaskResult, any other result fails the task with that result
 * as its code, and an exception fails it with -11.
 */
package app.signing.tasks;

import com.valnomex.esigna.mobile.crypto.apirest.model.PutResponse;

import app.fingerprint.api.Logger;

import org.json.JSONObject;

public class PutSignaturesRunnable implements Runnable {

  public final SignTask task;
  public final PutResponse response;

  public PutSignaturesRunnable(SignTask task, PutResponse response) {
    this.task = task;
    this.response = response;
  }

  @Override
  public void run() {
    int taskId = response.getIdTask();
    try {
      int result = response.getResult();
      if (result == 0) {
        String json = SignTask.gson.toJson(response);
        Logger.debug("4. Proceso de firma", "putSignatures() success: \n" + Logger.format(json));
        // The response's own result field, zero here, is what recordTaskResult reads to mark the
        // task finished.
        JSONObject output = new JSONObject(json);
        task.recordTaskResult(output);
      } else {
        Logger.warn("putSignatures", "putSignatures successCallback error");
        task.failTask(taskId, String.valueOf(result));
      }
    } catch (Exception e) {
      Logger.error("Exception on onUpdateHashesSuccess()", e);
      task.failTask(taskId, "-11");
    }
  }
}
