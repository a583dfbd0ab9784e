/*
 * Runs a batch of signing tasks and reports progress and a final result as messages on the
 * EventDispatcher handler. reset reads the input's certificate and task list and posts the tasks.
 * processHashes then signs the returned hashes through signDocuments, updateSignatures uploads the
 * signatures, and recordTaskResult or failTask closes the task. Each task's step (1 to 4, or -1
 * when failed) is kept in taskStates by idTask. updateProgress sums these steps against total, and
 * once they match it sends the collected taskResults. Several steps cast this instance to
 * DeleteSignatureTask, so they need an instance of that type.
 */
package app.signing.tasks;

import dnie.signservice.EventDispatcher;

import app.certificate.CertificateInfo;
import app.cert.callbacks.ResponseCallback;
import b.c.a.a.c.l.signsync.DeleteSignatureTask.DeleteSignatureCallback;
import b.c.a.a.c.l.signsync.DeleteSignatureTask;
import b.c.a.a.c.l.signsync.PostSignatureCallback;
import b.c.a.a.c.l.signsync.PutSignatureCallback;
import app.util.AppUtils;
import app.fingerprint.api.Logger;
import app.fingerprint.error.FingerprintException;
import app.fingerprint.error.KeyAccessException;
import app.fingerprint.error.ValidationException;

import android.app.Activity;
import android.util.Base64;

import com.google.gson.Gson;
import com.valnomex.esigna.mobile.crypto.apirest.model.PostSignatureRequest;
import com.valnomex.esigna.mobile.crypto.apirest.model.Signature;
import com.valnomex.esigna.mobile.sede.helpers.Statics;

import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SignTask extends EventDispatcher implements Comparable {

  /**
   * Has no methods; signDocuments casts whatever it receives to SignResultHandler, so that is the
   * only kind it accepts.
   */
  public interface SignCallback {
  }

  /** Carries the data of a task whose documents are being signed. */
  static class SignResultHandler implements SignCallback {
    final SignTask owner;
    final int taskId;
    final String service;
    /**
     * The hash response for the task; signDocuments adds cert and documents to this same object
     * before it is uploaded.
     */
    final JSONObject response;

    SignResultHandler(SignTask owner, int taskId, String service, JSONObject response) {
      this.owner = owner;
      this.taskId = taskId;
      this.service = service;
      this.response = response;
    }
  }

  /**
   * Shared with the runnables of this package to turn REST responses into JSON, and used here to
   * build request models from JSON.
   */
  public static final Gson gson = new Gson();
  /**
   * Four steps per task, set by reset; the batch is finished when the summed steps equal it.
   */
  public int total;
  /**
   * Stays 0 unless failTask sets it to -1, so a single failed task makes the whole batch report
   * -1.
   */
  public int resultCode = 0;

  public JSONObject input;
  public JSONArray taskResults = new JSONArray();
  /**
   * Keyed by idTask: 1 queued for posting, 2 hashes received, 3 signatures sent, 4 finished, -1
   * failed.
   */
  public Map<Integer, Integer> taskStates = new HashMap<>();

  public SignTask(JSONObject input, ResponseCallback responseListener) {
    lastCode = 9999;
    this.input = input;
    // A null listener is skipped, and the list is created only when the first listener is added.
    if (responseListener != null) {
      if (listeners == null) listeners = new ArrayList<>();
      listeners.add(responseListener);
    }
  }

  @Override
  public void reset() {
    // Fresh collections, so a rerun counts from zero instead of adding to the previous run's
    // states and results.
    taskStates = new HashMap<>();
    taskResults = new JSONArray();
    resultCode = 0;

    if (input != null) {
      try {
        String currentCertificate = input.getString("cert");
        JSONArray jsonArray = input.getJSONArray("tasks");

        if (jsonArray.length() > 0) {
          // Example: 3 tasks give a total of 12, and each task adds 1 to 4 as it advances.
          total = 4 * jsonArray.length();
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            // The batch certificate is copied into every task, so the PostSignatureRequest built
            // from it carries the certificate.
            json.put("cert", currentCertificate);
            int taskId = json.getInt("idTask");
            // Tasks that share an idTask share this entry, so the sum can then never reach total
            // and no final message is sent.
            taskStates.put(taskId, 1);

            // Progress is sent as each task is queued; with 2 tasks, the first call reports 1 of
            // 8.
            updateProgress();
            Logger.debug("initSign", "task tostring: " + json.toString());
            PostSignatureRequest request = gson.fromJson(
                json.toString(),
                PostSignatureRequest.class);
            if (request != null) {
              String type = json.getString("service");
              DeleteSignatureTask signTask = (DeleteSignatureTask) this;
              AppUtils.createSignRestService(signTask.context).postSignatures(type, request, new PostSignatureCallback(signTask, type, request));
            } else {
              // This task's state stays at 1, and the loop goes on with the remaining tasks.
              handler.obtainMessage(2, "-6").sendToTarget();
            }
          }
        } else {
          Logger.warn("initSign", "No hay tareas");
          handler.obtainMessage(2, "-6").sendToTarget();
        }
      } catch (JSONException e) {
        Logger.error("JSONObject(signatures)", e);
        handler.obtainMessage(2, "-6").sendToTarget();
      }
    } else {
      Logger.warn("initSign", "La entrada est\u00e1 vac\u00eda");
      handler.obtainMessage(2, "-6").sendToTarget();
    }
  }

  /**
   * Result 0 marks the task 4 and any other value marks it -1, and both count as four full steps
   * in updateProgress. The object is kept in taskResults for the final output.
   */
  public void recordTaskResult(JSONObject currentTask) {
    try {
      int idTask = currentTask.getInt("idTask");
      int result = currentTask.getInt("result");

      if (result == 0) {
        taskStates.put(idTask, 4);
      } else {
        taskStates.put(idTask, -1);
      }
      taskResults.put(currentTask);
      updateProgress();
    } catch (JSONException e) {
      Logger.error("DNIeLibrary", e);
      handler.obtainMessage(2, "-2").sendToTarget();
    }
  }

  /**
   * The code string is stored as the task's result, and because it is non-zero, recordTaskResult
   * marks the task -1.
   */
  public void failTask(int taskId, String result) {
    resultCode = -1;
    try {
      JSONObject currentTask = new JSONObject();
      currentTask.put("idTask", taskId);
      currentTask.put("result", result);
      recordTaskResult(currentTask);
    } catch (JSONException e) {
      Logger.error("DNIeLibrary", e);
      handler.obtainMessage(2, "-2").sendToTarget();
    }
  }

  @Override
  public int compareTo(Object o) {
    SignTask another = (SignTask) o;
    return lastCode.compareTo(another.lastCode);
  }

  public void updateProgress() {
    // Every task goes through four steps; a failed task counts as finished.
    int progress = 0;
    for (Map.Entry<Integer, Integer> entry : taskStates.entrySet()) {
      Integer value = entry.getValue();
      if (value != -1) {
        progress += value;
      } else {
        progress += 4;
      }
    }
    // Example: total 8 with one task at step 2 and one failed task gives 2 + 4 = 6, which is 75;
    // the float division keeps the fraction until the int cast.
    int percentage = (int) (((float) progress / total) * 100);
    Logger.debug("PROGRESS", "paso " + progress + "/" + total + " = " + percentage);
    handler.obtainMessage(3, new EventDispatcher.Progress(progress, total)).sendToTarget();
    if (progress == total) {
      try {
        JSONObject output = new JSONObject();
        output.put("result", resultCode);
        output.put("taskResults", taskResults);
        Logger.debug("SUCCESS!!", Logger.format(output.toString()));
        // The final message carries resultCode and the results in the order they were recorded.
        handler.obtainMessage(1, output).sendToTarget();
      } catch (JSONException e) {
        Logger.error("DNIeLibrary", e);
        handler.obtainMessage(2, "-2").sendToTarget();
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SignTask signTask = (SignTask) o;

    if (total != signTask.total) return false;
    if (resultCode != signTask.resultCode) return false;
    if (input != null ? !input.equals(signTask.input) : signTask.input != null) return false;
    if (taskStates != null ? !taskStates.equals(signTask.taskStates) : signTask.taskStates != null)
      return false;
    return taskResults != null ? taskResults.equals(signTask.taskResults) : signTask.taskResults == null;

  }

  @Override
  public int hashCode() {
    // Uses the same five fields as equals, so equal tasks hash alike.
    int result = input != null ? input.hashCode() : 0;
    result = 31 * result + (taskStates != null ? taskStates.hashCode() : 0);
    result = 31 * result + total;
    result = 31 * result + resultCode;
    result = 31 * result + (taskResults != null ? taskResults.hashCode() : 0);
    return result;
  }

  /**
   * Signs each document's Base64 signHash with Statics.certHandler using its typeSign. It then
   * either hands the signed set to updateSignatures or reports the task through notifyFailure.
   */
  public void signDocuments(JSONArray array, SignCallback callback) {
    JSONArray docs = new JSONArray();
    String signResult = "-1";
    // Documents that fail are left out of docs, and the task is then reported through
    // notifyFailure. With an empty array, signResult stays "-1" and the same happens.
    for (int i = 0; i < array.length(); i++) {
      byte[] signatureBytes = null;
      try {
        JSONObject documento = array.getJSONObject(i);
        // Set again for each document, so after the loop signResult describes only the last one;
        // the docs count check below covers the rest.
        signResult = "";
        String signature;
        try {
          byte[] hashToSign = Base64.decode(documento.getString("signHash"), Base64.NO_WRAP);
          String typeSign = documento.getString("typeSign");
          try {
            signatureBytes = Statics.certHandler.signData(hashToSign, typeSign);
          } catch (FingerprintException | ValidationException | KeyAccessException e) {
            Logger.error("DNIeLibrary", e);
          }
          // A caught exception from signData and a null return both count as an unsigned document.
          if (signatureBytes == null) {
            signResult = "-1";
            signature = "";
          } else {
            signature = Base64.encodeToString(signatureBytes, Base64.NO_WRAP);
            signResult = "0";
            // The stored value is Base64 applied twice: first to the raw signature bytes, then to
            // the bytes of that Base64 text.
            if (signature != null) signature = Base64.encodeToString(signature.getBytes(), Base64.NO_WRAP);
          }
        } catch (Exception e) {
          signResult = "-1";
          Logger.error("DNIeLibrary", e);
          signature = "";
        }
        if (signResult.equals("0")) {
          JSONObject doc = new JSONObject();
          doc.put("guid", documento.getString("guid"));
          doc.put("signedHash", signature);
          docs.put(doc);
        }
      } catch (JSONException e) {
        Logger.error("DNIeLibrary", e);
      }
    }
    // The signatures are sent only when every document was signed.
    if (signResult.equals("0") && docs.length() == array.length()) {
      SignResultHandler signResultHandler = (SignResultHandler) callback;
      try {
        JSONObject response = signResultHandler.response;
        DeleteSignatureTask owner = (DeleteSignatureTask) signResultHandler.owner;
        if (owner == null) {
          throw null;
        }
        // If the certificate cannot be encoded, desc stays null and the put below runs with null.
        String desc = null;
        try {
          desc = CertificateInfo.encodeCertificate(Statics.certHandler.getCertificate());
        } catch (CertificateEncodingException e) {
          Logger.error("DNIeLibrary", e);
        }
        response.put("cert", desc);
        // Both keys are added to the hash response itself, which updateSignatures then maps into
        // the upload request.
        signResultHandler.response.put("documents", docs);
        signResultHandler.owner.updateSignatures(signResultHandler.taskId, signResultHandler.service, signResultHandler.response);
      } catch (JSONException e) {
        Logger.error("DNIeLibrary", e);
        // A JSON failure while attaching the certificate or documents is reported through
        // notifyFailure, just like a signing failure.
        signResultHandler.owner.notifyFailure(signResultHandler.taskId, signResultHandler.service);
      }
    } else {
      SignResultHandler signResultHandler = (SignResultHandler) callback;
      Logger.warn("onFailSign", "sign failed with error: " + signResult);
      signResultHandler.owner.notifyFailure(signResultHandler.taskId, signResultHandler.service);
    }
  }

  /**
   * Receives the task id and service when a task's documents cannot all be signed or packaged;
   * subclasses decide what follows.
   */
  public abstract void notifyFailure(int taskId, String service);

  public void processHashes(int taskId, String service, JSONObject response) {
    try {
      // Step 2 is recorded before signing, so progress moves while the certificate handler works.
      this.taskStates.put(taskId, 2);
      updateProgress();
      this.signDocuments(response.getJSONArray("documents"), new SignResultHandler(this, taskId, service, response));
    } catch (JSONException e) {
      Logger.error("DNIeLibrary", e);
      // Without a readable documents array, deleteSignatures is requested for the task, and then
      // the task fails with code -4.
      DeleteSignatureTask deleteTask = (DeleteSignatureTask) this;
      AppUtils.createSignRestService(deleteTask.context).deleteSignatures(service, taskId, new DeleteSignatureCallback(deleteTask, taskId, service));
      this.failTask(taskId, "-4");
    }
  }

  public void updateSignatures(int taskId, String service, JSONObject json) {
    // Step 3 is recorded before the upload, and the task stays there until recordTaskResult or
    // failTask closes it.
    taskStates.put(taskId, 3);
    updateProgress();
    Logger.debug("updateSign", "signedHashes: " + json.toString());
    // The hash response, now holding cert and documents, is mapped by Gson onto the Signature
    // model sent to updateHashes.
    Signature signedHashes = gson.fromJson(json.toString(), Signature.class);
    if (signedHashes != null) {
      DeleteSignatureTask updateTask = (DeleteSignatureTask) this;
      AppUtils.createSignRestService(updateTask.context).updateHashes(service, signedHashes, new PutSignatureCallback(updateTask, service, signedHashes));
    } else {
      // The task is left at step 3 here.
      handler.obtainMessage(2, "-11").sendToTarget();
    }
  }
}
