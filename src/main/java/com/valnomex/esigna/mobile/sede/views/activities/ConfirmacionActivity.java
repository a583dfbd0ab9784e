/*
 * Shows a draft (Borrador) in a ConfirmationFragment and, from the toolbar action, submits it in
 * one of three ways: an anonymous REST call keyed by the local id, an authenticated REST call
 * keyed by the draft id, or, when the draft's security is "0", a card-signing flow whose
 * startSignTask queues a DeleteSignatureTask on SignService. REST results come back through
 * TramiteCallback into the static onTramiteSuccess and onTramiteError, or through the anonymous
 * ConfirmationCallback. Signing results arrive through handleSignResult and onResponse. A
 * non-cancelable progress dialog covers each submission and is dismissed by the result handlers
 * and in onStop. The paused flag and pendingIntent hold back the receipt screen until the activity
 * is resumed, and pendingIntent is kept across recreation through the saved state.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import app.util.AppUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.certificate.CardSigner;
import app.certificate.CertificateInfo;
import app.fingerprint.api.Logger;
import dnie.callbacks.ConfirmationCallback;
import dnie.signservice.ExistingServiceNotifier;
import dnie.signservice.SignErrorNotifier;
import dnie.signservice.SignServiceConnection;
import dnie.signservice.SignServiceManager;
import app.cert.callbacks.ResponseCallback;
import app.resources.LayoutIds;
import app.resources.MenuResources;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.download.SyncBorradorDialog;
import b.c.a.a.c.l.signsync.ContextHolder;
import b.c.a.a.c.l.signsync.DeleteSignatureTask;
import app.sede.callbacks.NetworkActivity;
import app.legal.dialog.ConfirmDiscardDraftDialog;
import app.legal.dialog.RollbackDialog;
import app.folder.fragments.ConfirmationFragment;
import app.util.AppHelper;
import app.util.callback.ResponseHandler;

import com.valnomex.esigna.mobile.crypto.signservice.SignService;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;

import java.security.cert.CertificateEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class ConfirmacionActivity extends NetworkActivity implements ResponseHandler, ConfirmationCallback, ResponseCallback, SignServiceManager.SignListener {
    /**
     * activity is this instance and context is the application context, both set in onCreate; the
     * static result handlers and TramiteCallback reach them through the instance.
     */
    public Activity activity;
    public Context context;
    public ProgressDialog progressDialog;
    public SignService signService;
    public Borrador borrador;
    /**
     * Set in onStop, so onStart re-syncs the draft only when the activity returns after having
     * been stopped, not on its first start.
     */
    public boolean wasStopped = false;
    /**
     * Read from the "origen" extra (default 0), stored on the draft and added to the intent
     * forwarded by handleResponse.
     */
    public int origen;
    /**
     * While false, onTramiteSuccess removes the stored draft before it opens the receipt.
     */
    public boolean dialogShown = false;
    /**
     * Receipt intent held back by openJustificante while paused; onResume starts it,
     * onSaveInstanceState keeps it, and while it is non-null onStart does not re-sync the draft.
     */
    public Intent pendingIntent = null;
    /**
     * Starts true, so a signing result that arrives before the first onResume is deferred instead
     * of being started.
     */
    public boolean paused = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_base_fragment);

        activity = this;
        context = getApplicationContext();

        getWindow().setBackgroundDrawable(null);

        // Restores a receipt intent that was waiting when the activity was recreated, so onResume
        // can still open it.
        if (savedInstanceState != null) {
            pendingIntent = (Intent) savedInstanceState.get("pending");
        }

        AppUtils.setupToolbar(this, getString(StringIds.titulo_tramitar), true);

        // Without a "borrador" extra no fragment is added and the menu actions do nothing.
        this.borrador = (Borrador) getIntent().getSerializableExtra("borrador");

        if (this.borrador != null) {
            try {
                this.origen = getIntent().getIntExtra("origen", 0);
            } catch (Exception e) {
                this.origen = 0;
            }

            // The origin is set on the draft before the draft is put into the fragment arguments,
            // so the fragment gets it with the origin already set.
            this.borrador.setOrigen(this.origen);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment tramitarFragment = new ConfirmationFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("borrador", this.borrador);
            tramitarFragment.setArguments(arguments);

            fragmentTransaction.add(ViewIds.container, tramitarFragment, "tramitar_fragment");
                    fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.menu_confirmar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            //Tramitar el Borrador
            if (id == ViewIds.action_tramitar) {
                if (borrador != null) {
                    boolean isAnonymous = borrador.isAnonymous();

                    // Connectivity is checked first, so an offline tap shows only the
                    // no-connection toast, even for a user who is not logged in.
                    if (!AppUtils.isNetworkAvailable(context)) {
                        Toast.makeText(activity, StringIds.error_no_conexion, Toast.LENGTH_SHORT).show();
                    } else if (isAnonymous || AppUtils.hasUser(context)) {

                        // Not cancelable, so it stays until dismissProgress runs from showMessage,
                        // onStop, a tramite result, onResponse, a failed signature or a signer
                        // that can't be used.
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setMessage(getString(StringIds.cargando));
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        if (!isAnonymous) {
                            String security = borrador.getSecurity();

                            //Se realizara subida tradicional
                            if (security == null || "0".equals(security) == false) {

                                String accessToken = AppUtils.getAccessToken(context);
                                int idUser = AppUtils.getUserId(context);

                                TypedInput data = null;

                                JSONObject body = new JSONObject();

                                //inicio the data for the tramite
                                try {
                                    // The authenticated body is {"id": draft id}; sendTramite
                                    // keeps this same body inside its callback so that a retry
                                    // after a 401 sends identical data.
                                    body.put("id", borrador.getId());
                                    data = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
                                } catch (Exception e) {
                                    Log.getStackTraceString(e);
                                }

                                sendTramite(accessToken, idUser, data);

                                //Se realizara subida con firma qualificada
                            } else {
                                if (AppHelper.isCertificateSigningAllowed(context)) {
                                    CardSigner cardSigner = Statics.initCertificates(ConfirmacionActivity.this);

                                    // With a signer, this activity is registered as its state
                                    // listener before release is called. Without a signer, or when
                                    // certificate signing is not allowed, the dialog is dismissed
                                    // and a toast says why.
                                    if (cardSigner != null) {
                                        cardSigner.setStateListener(this);
                                        cardSigner.release();
                                    } else {
                                        dismissProgress();
                                        Toast.makeText(ConfirmacionActivity.this,
                                                StringIds.configure_certificado, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    dismissProgress();
                                    Toast.makeText(ConfirmacionActivity.this,
                                            StringIds.solo_con_certificado, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // An anonymous draft has no server id, so the body is {"idLoc": local
                            // id} and the anonymous endpoint is used without a token.
                            TypedInput data = null;

                            JSONObject body = new JSONObject();

                            //inicio the data for the tramite
                            try {
                                body.put("idLoc", borrador.getIdLoc());
                                data = new TypedByteArray("application/json", body.toString().getBytes("UTF-8"));
                            } catch (Exception e) {
                                Log.getStackTraceString(e);
                            }

                            String lang = AppUtils.getApiLanguage(context);

                            app.sede.callbacks.ConfirmationCallback callback = new app.sede.callbacks.ConfirmationCallback(ConfirmacionActivity.this);

                            AppUtils.getRestService(context).createTramiteAnonimo(lang, data, callback);
                        }
                    } else {
                        Toast.makeText(activity, StringIds.error_no_logueado, Toast.LENGTH_SHORT).show();
                    }
                }
                // The submit action is consumed even when there is no draft, so it never reaches
                // the superclass.
                return true;
            } else if (id == ViewIds.action_descartar) {
                // Without a draft, discard is reported as not handled and falls through to the
                // caller.
                if (borrador == null) {
                    return false;
                }
                ConfirmDiscardDraftDialog dialog = ConfirmDiscardDraftDialog.create(borrador);
                dialog.show(getSupportFragmentManager(), "descartar_borrador");
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Returning after a stop re-syncs the draft, unless a receipt intent is waiting to be
        // opened by onResume.
        if (wasStopped && borrador != null && pendingIntent == null) {
            new SyncBorradorDialog(this, context, borrador);
        }
    }

    @Override
    public void showMessage(String errorJson) {
        // An error message only ends the progress dialog; its JSON is not shown to the user.
        dismissProgress();
    }

    public void dismissProgress() {
        // The null and isShowing checks let any path call this, even when no dialog was created or
        // the dialog is already gone.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        wasStopped = true;
        // The dialog is dismissed here so that it does not outlive the visible activity; a result
        // that arrives later then finds nothing to dismiss.
        dismissProgress();
    }

    /**
     * Signing progress updates are ignored, so the dialog keeps its fixed loading message.
     */
    @Override
    public void updateProgress(int idInfoFirma, int idSubCode) {
    }

    /**
     * Builds {"cert": encoded signer certificate, "tasks": [{"idTask": draft id, "idUser": user
     * id, "service": "68"}]} and queues a DeleteSignatureTask, with this activity as its callback,
     * on SignService's shared executor. Errors are posted through runOnUiThread, so the toasts are
     * shown on the UI thread even when this runs on another thread.
     */
    public void startSignTask(SignService signService) {
        try {
            this.signService = signService;

            JSONObject requestData = new JSONObject();
            requestData.put("cert", CertificateInfo.encodeCertificate(Statics.initCertificates(this).getCertificate()));

            JSONArray tasks = new JSONArray();
            JSONObject task = new JSONObject();
            task.put("idTask", borrador.getId());
            task.put("idUser", AppUtils.getUserId(context));
            task.put("service", "68");
            tasks.put(task);
            requestData.put("tasks", tasks);

            DeleteSignatureTask deleteSignatureTask = new DeleteSignatureTask(getApplicationContext(),
                    new ContextHolder(context), requestData, this);

            SignService.getExecutor().execute(signService.new QueueTask(deleteSignatureTask));

        } catch (CertificateEncodingException ex){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ConfirmacionActivity.this,
                            StringIds.error_certificado, Toast.LENGTH_SHORT).show();
                }
            });
        } catch(JSONException ex) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ConfirmacionActivity.this,
                            StringIds.error_al_firmar, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * On success it ensures the shared SignServiceManager exists. If the manager has no service
     * yet, it starts SignService and binds it with BIND_ABOVE_CLIENT, so the service also runs
     * beyond the binding; otherwise it posts ExistingServiceNotifier. bound starts true, so only a
     * failed bind posts SignErrorNotifier. On failure the code is mapped in two steps: "1100"
     * gives 1 and then error_no_configurado, "1101" gives 0 and then wrong_pin, and any other
     * string gives -1 and then error_al_firmar.
     */
    public void handleSignResult(Boolean wasOk, String errorMessage) {
        boolean bound = true;
        if (wasOk) {
            if (SignServiceManager.instance == null) {
                SignServiceManager.instance = new SignServiceManager(false);
            }
            SignServiceManager manager = SignServiceManager.instance;
            Intent intent = new Intent(this, SignService.class);
            if (manager.service == null) {
                manager.connection = new SignServiceConnection(manager, this, this);
                Logger.log("SignService", "Servicio de firma bindeado y comenzado");
                getApplicationContext().startService(intent);
                bound = bindService(intent, manager.connection, Context.BIND_ABOVE_CLIENT);
            } else {
                // the service is already bound
                runOnUiThread(new ExistingServiceNotifier(manager, this));
            }
            if (!bound) {
                runOnUiThread(new SignErrorNotifier(manager, this));
            }
        } else {
            dismissProgress();
            int errorCode;
            switch (errorMessage) {
                case "1100":
                    errorCode = 1;
                    break;
                case "1101":
                    errorCode = 0;
                    break;
                default:
                    errorCode = -1;
            }

            int errorStringId;
            switch (errorCode) {
                case 0:
                    errorStringId =  StringIds.wrong_pin;
                    break;
                case 1:
                    errorStringId =  StringIds.error_no_configurado;
                    break;
                default:
                    errorStringId =  StringIds.error_al_firmar;
            }

            Toast.makeText(ConfirmacionActivity.this,
                    errorStringId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // A manager is created if none exists so that its connection can be read. unbindService
        // throws IllegalArgumentException when the connection is not bound, and that case is only
        // logged. SignService is stopped whether or not it was bound.
        if (SignServiceManager.instance == null) {
            SignServiceManager.instance = new SignServiceManager(true);
        }
        ServiceConnection connection = SignServiceManager.instance.connection;
        if (connection != null) {
            try {
                unbindService(connection);
            } catch (IllegalArgumentException e) {
                Logger.log("unbindService", "El servicio de firma no estaba en ejecuci\u00f3n");
                Logger.logError("DNIeLibrary", e);
            }
        }
        stopService(new Intent(this, SignService.class));
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        RollbackDialog.newInstance(borrador).show(getSupportFragmentManager(), "atras_dialog");
    }

    public final void sendTramite(String accessToken, int idUser, TypedInput data) {
        String lan = AppUtils.getApiLanguage(context);

        // The callback holds the user id and the body so that a 401 can be retried with a new
        // token and the same data.
        Callback<SolicitudTramite> callback = new TramiteCallback(this, idUser, data);

        AppUtils.getRestService(context).createTramite(accessToken, idUser, lan, data, callback);
    }

    /**
     * Static entry point used by TramiteCallback, which passes anonymous as false. An anonymous
     * draft is removed by its local id, otherwise by the numeric id turned into a string. The
     * timing headers are parsed but their values are not kept; a parse error is caught by the same
     * try as the removal. The receipt for the tramite is then always opened and this activity
     * finished; if that fails, a toast is shown.
     */
    public static void onTramiteSuccess(ConfirmacionActivity activity, SolicitudTramite tramite, Response response, boolean anonymous) {
        activity.dismissProgress();
        if (!activity.dialogShown) {
            try {
                if (anonymous) {
                    AppUtils.removeBorrador(activity.borrador.getIdLoc());
                } else {
                    AppUtils.removeBorrador("" + activity.borrador.getId());
                }
                // timing headers added by OkHttp
                for (Header header : response.getHeaders()) {
                    if (header.getName().equals("OkHttp-Sent-Millis")) {
                        Long.parseLong(header.getValue());
                        continue;
                    }
                    if (header.getName().equals("OkHttp-Received-Millis")) {
                        Long.parseLong(header.getValue());
                    }
                }
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }
        }
        try {
            Intent intent = new Intent(activity.context, JustificanteActivity.class);
            intent.putExtra("tramite", tramite);
            activity.startActivity(intent);
            activity.finish();
        } catch (Exception e) {
            Toast.makeText(activity.context, StringIds.error_tramitando_borrador, Toast.LENGTH_SHORT).show();
            Log.getStackTraceString(e);
        }
    }

    /**
     * Called by RetryCallback after a token refresh, so the same user and body are resent with the
     * new token.
     */
    public static void retryTramite(ConfirmacionActivity activity, String accessToken, int idUser, TypedInput data) {
        activity.sendTramite(accessToken, idUser, data);
    }

    public static void onTramiteError(ConfirmacionActivity activity, RetrofitError error) {
        activity.dismissProgress();
        Toast.makeText(activity.activity, StringIds.error_tramitando_borrador, Toast.LENGTH_SHORT).show();
        if (error != null) {
            Log.getStackTraceString(error);
        }
    }

    @Override
    public boolean handleResponse(Intent response, Response responseHttp, String message) {
        if (response != null) {
            response.putExtra("origen", origen);
            startActivity(response);
            finish();

            return true;
        }

        return false;
    }

    @Override
    public void onResponse(JSONObject result) {
        dismissProgress();

        try {
            // Only "result" equal to 0 opens the receipt; any other value, or a missing or
            // non-integer key, shows the signing error toast.
            if(result.getInt("result")!=0) {
                //problema
                Toast.makeText(ConfirmacionActivity.this,
                        StringIds.error_al_firmar, Toast.LENGTH_SHORT).show();
            } else {
                openJustificante(result);
            }
        } catch(JSONException ex) {
            Toast.makeText(ConfirmacionActivity.this,
                    StringIds.error_al_firmar, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the idTask of the first taskResults entry as idTmt; for example
     * {"taskResults":[{"idTask":42}]} gives idTmt 42. A missing array or entry throws to
     * onResponse, which shows the error toast.
     */
    public final void openJustificante(JSONObject firmaResult) throws JSONException {
          //Se pasa a JustificanteActivity el idTmt sacado del objeto JSON resultante
          Intent openJustIntent = new Intent(context, JustificanteActivity.class);

          JSONArray taskResults = firmaResult.getJSONArray("taskResults");

          int idTmt = taskResults.getJSONObject(0).getInt("idTask");
          openJustIntent.putExtra("idTmt", idTmt);

          if(paused) {
              pendingIntent = openJustIntent;
          } else {
              Toast.makeText(ConfirmacionActivity.this, StringIds.firmas_finalizadas, Toast.LENGTH_SHORT).show();
              startActivity(openJustIntent);
              finish();
          }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The pending intent, which may be null, is saved so that onCreate can restore it after
        // recreation.
        outState.putParcelable("pending", pendingIntent);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Set before super, so a result that arrives during pausing is deferred.
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;

        // A deferred receipt is started once and then cleared, so a later resume does not open it
        // again.
        if(pendingIntent != null) {
            startActivity(pendingIntent);

            finish();

            pendingIntent = null;
        }
    }
}
