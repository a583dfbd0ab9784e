/*
 * Hands a hash-generation response back to its SignTask. A zero result is turned into JSON with
 * the shared Gson and passed to processHashes along with the service name. Any other result fails
 * that task with the result as its code, and an exception on the way fails it with -8.
 */
package app.signing.tasks;

import com.valnomex.esigna.mobile.crypto.apirest.model.PostResponse;

import app.fingerprint.api.Logger;

import org.json.JSONObject;

public class HashesSuccessRunnable implements Runnable {

  public final SignTask task;
  public final PostResponse response;
  public final String service;

  public HashesSuccessRunnable(SignTask task, PostResponse response, String service) {
    this.task = task;
    this.response = response;
    this.service = service;
  }

  @Override
  public void run() {
    // Read before the try so the catch can still name the task; an exception from this call is not
    // caught here.
    int taskId = response.getIdTask();
    try {
      int result = response.getResult();
      if (result == 0) {
        String json = SignTask.gson.toJson(response);
        Logger.debug("2. Proceso de firma", "onGenerateHashesSuccess() success: \n" + Logger.format(json));
        task.processHashes(taskId, service, new JSONObject(json));
      } else {
        Logger.warn("onGenerateHashesSuccess", "onGenerateHashesSuccess successCallback error");
        task.failTask(taskId, String.valueOf(result));
      }
    } catch (Exception e) {
      Logger.error("Exception en onGenerateHashesSuccess()", e);
      task.failTask(taskId, "-8");
    }
  }
}
