/*
 * Shows a draft's document selection in a SeleccionDocumentoFragment and runs its upload through a
 * bound UploadService, then hands off to the next screen once the upload ends. Progress reaches
 * the activity as local broadcasts with action "broadcastService". uploadReceiver turns each one
 * into a progress-bar update, a retry dialog or a reload of the draft. Shared prefs keyed by draft
 * id hold the last progress and a hex-serialized draft, so onResume can finish an upload that
 * reached 100 while the activity was away. The receiver is registered only between onResume and
 * onPause, and the flags uploading, pendingError, firstRun, serviceBound and stopped carry state
 * across lifecycle calls.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.AppUtils;
import app.sede.mobile.client.core.R;
import app.download.SyncBorradorDialog;
import app.util.AppHelper;
import app.util.callback.ResponseHandler;
import app.sede.callbacks.NetworkActivity;
import app.legal.dialog.ConfirmDiscardDraftDialog;
import app.legal.dialog.DocumentPickerDialog;
import app.legal.dialog.RollbackDialog;
import app.folder.fragments.SeleccionDocumentoFragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valnomex.esigna.mobile.sede.controllers.UploadService;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.CondicionDocumento;
import com.valnomex.esigna.mobile.sede.model.objects.Documento;

import java.util.List;

import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Serves as the ResponseHandler whose handleResponse moves on to the next screen, and as the
 * picker listener that passes document results on to its fragments.
 */
public class SeleccionDocumentoActivity extends NetworkActivity implements ResponseHandler, DocumentPickerDialog.PickDocumentListener
{
    public Borrador draft;
    public Menu menu;
    /**
     * True from startUpload until the receiver reports an error or an end; onStop keeps the
     * service binding while it is set, and onResume reopens the progress bar only while it is set.
     */
    public boolean uploading = false;
    /**
     * Set when the error dialog is built and cleared by its cancel button or a new upload;
     * onResume shows the dialog again while it is set, because onStop dismisses it.
     */
    public boolean pendingError = false;
    /**
     * Lets completeDraft run at most once through loadDraft or onResume, since both check it and
     * clear it before calling.
     */
    public boolean firstRun = true;
    /**
     * Read from the activity's "origen" extra, default 0, stamped on the draft and passed on in
     * handleResponse.
     */
    public int origin;
    public UploadService uploadService;
    public ProgressDialog progressDialog;
    public AlertDialog dialog;
    /**
     * Becomes true only in onServiceConnected, so unbindUpload does nothing before the connection
     * is made.
     */
    public boolean serviceBound = false;
    /**
     * Set in onStop and read in onStart to tell a return to the screen apart from the first start.
     */
    public boolean stopped = false;
    public boolean responseLogged = false;
    public String errorDocMessage = null;
    public Activity activity;
    public Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        activity = this;
        appContext = getApplicationContext();
        getWindow().setBackgroundDrawable(null);
        AppUtils.setupToolbar(this, getString(R.string.titulo_documentos), true);
        loadDraft(getIntent(), savedInstanceState);
    }

    /**
     * Each broadcast is read in this order: an "error" flag wins; otherwise a "progreso" of 0 or
     * more updates an open progress bar and is dropped if none is open; a missing progress, read
     * as -1, means the upload ended, so the intent's draft is reloaded. For example, progreso 40
     * sets the bar to 40, while the intent unbindUpload sends, which has no progress, reloads the
     * fragment with the service's draft.
     */
    public BroadcastReceiver uploadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean error = intent.getBooleanExtra("error", false);
            // Overwritten on every broadcast and null when the extra is absent, in which case
            // showError falls back to the generic text.
            errorDocMessage = intent.getStringExtra("errorExtDoc");
            int progress = intent.getIntExtra("progreso", -1);
            if(error)
            {
                uploading = false;
                showError();
                return;
            }

            if (progress >= 0) {
                if(progressDialog != null)
                {
                    progressDialog.setProgress(progress);
                    return;
                }
            } else {
                uploading = false;
                loadDraft(intent, null);
            }
        }
    };

    /**
     * The draft comes from the intent when it arrived from a notification or there is no saved
     * state, and otherwise from the bundle under the "borrador" key that onSaveInstanceState
     * writes. A "siguiente" extra of 1 on the first run goes straight to completeDraft. With a
     * draft, the fragment is replaced under the tag "seleccion_documento", the tag startUpload,
     * onCreateOptionsMenu and onSaveInstanceState use to find it.
     */
    public final void loadDraft(Intent intent, Bundle bundle)
    {
        if(intent.getBooleanExtra("deNotificacion",false)||bundle==null)
        {
            if (intent.getBooleanExtra("error", false))
                showError();
            draft = (Borrador) intent.getSerializableExtra("borrador");
        }
        else
        {
            draft = (Borrador) bundle.getSerializable("borrador");
        }

        if (intent.getIntExtra("siguiente", 0) == 1 && firstRun)
        {
            firstRun = false;
            completeDraft();
        }
        if (draft != null)
        {
            // The origin comes from the activity's own intent, not the intent passed in, and falls
            // back to 0 on any exception.
            try{origin = getIntent().getIntExtra("origen", 0);}catch(Exception e){origin=0;}
            draft.setOrigen(origin);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment fragment = new SeleccionDocumentoFragment();
            Bundle args = new Bundle();
            args.putSerializable("borrador", draft);
            fragment.setArguments(args);
            transaction.replace(R.id.container, fragment, "seleccion_documento");
            transaction.commit();
        }
    }

    /**
     * Builds a new horizontal, non-cancelable progress dialog on each call and keeps it in
     * progressDialog, which the receiver and onResume update; its cancel button stops the upload
     * through abortUpload.
     */
    public final void showProgress()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.avanzando_estado));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancelar),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                        abortUpload(SeleccionDocumentoActivity.this);
                    }
                });
        progressDialog.show();
    }

    public final void dismissProgress()
    {
        // Does nothing when no progress dialog was ever made or it is already closed.
        if(progressDialog!=null&&progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * A new dialog is built only when none is showing, so repeated error broadcasts do not stack
     * dialogs. The service binding is dropped first; retry calls startUpload, which binds again,
     * and cancel clears pendingError so onResume stops reopening it.
     */
    public void showError()
    {
        dismissProgress();
        if (dialog == null || !dialog.isShowing())
        {
            pendingError = true;
            unbindUpload();
            String text = getString(R.string.descripcion_subir_err);
            // A message the service sends in "errorExtDoc" replaces the generic text.
            if(errorDocMessage != null)
                text = errorDocMessage;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.titulo_subir_err);
            builder.setMessage(text);
            builder.setPositiveButton(R.string.reintentar, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                    startUpload();
                }
            });
            builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    pendingError = false;
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered here and removed in onPause, so broadcasts sent while paused are missed; the
        // stored progress read below covers that gap.
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("broadcastService"));
        if (pendingError)
            showError();
        if(draft!=null)
        {
            int progress;
            // Mock mode reads fixed keys ending in 2; otherwise the suffix is the draft id, so id
            // 15 reads "progreso_15". A missing key yields -1.
            if(AppHelper.isMockMode(getApplicationContext()))
                progress=Statics.getPrefs(appContext).getInt("progreso_2",-1);
            else
                progress = Statics.getPrefs(appContext).getInt("progreso_" + draft.getId(), -1);
            // The progress bar reopens only when this activity started the upload and a value was
            // stored.
            if (uploading&&progress>=0)
            {
                showProgress();
                if (progressDialog != null)
                    progressDialog.setProgress(progress);
            }
            // A value of 100 means the upload finished while the receiver was not registered. The
            // stored draft, not the current one, goes to completeDraft, and a missing or
            // unreadable one leads to the error dialog instead.
            if(progress==100&&firstRun)
            {
                firstRun = false;
                String serializedDraft;
                if(AppHelper.isMockMode(getApplicationContext()))
                    serializedDraft=Statics.getPrefs(appContext).getString("borrador_2", null);
                else
                    serializedDraft=Statics.getPrefs(appContext).getString("borrador_" + draft.getId(), null);
                if(serializedDraft!=null)
                {
                    try
                    {
                        draft = (Borrador) AppHelper.deserializeFromHex(serializedDraft);
                        if (draft != null)
                            completeDraft();
                        else
                            showError();
                    }
                    catch (Exception e)
                    {
                        showError();
                        Log.getStackTraceString(e);
                    }
                }
                else
                    showError();
            }
        }
    }

    /**
     * Clearing both pref keys keeps a later onResume from seeing progress 100 again. The draft
     * must be set, since its id builds the keys and tratarStatus supplies the next activity, which
     * is started before this one finishes.
     */
    public final void completeDraft()
    {
        dismissProgress();
        //Descarto el archivo guardado en las shared preferences
        if (AppHelper.isMockMode(getApplicationContext()))
            Statics.getPrefsEditor(appContext).remove("progreso_2").remove("borrador_2").apply();
        else
            Statics.getPrefsEditor(appContext).remove("progreso_" + draft.getId()).remove("borrador_" + draft.getId()).apply();
        //Remuevo la notificación si estaba en el panel
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if(mNotificationManager!=null)
            mNotificationManager.cancel(R.string.foreground_service_started);
        unbindUpload();
        startActivity(draft.tratarStatus(appContext));
        finish();
    }

    /**
     * Does nothing unless the service is connected. The flag is cleared first, so onStop and
     * onDestroy do not unbind a second time.
     */
    public final void unbindUpload()
    {
        if(serviceBound)
        {
            serviceBound = false;
            UploadService service = uploadService;
            // Tell listeners the upload ended without error, then stop the service
            Intent intent = new Intent("broadcastService");
            intent.putExtra("error", false);
            intent.putExtra("borrador", service.borrador);
            intent.putExtra("siguiente", 0);
            LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
            service.cancelled = true;
            service.stopSelf();
            unbindService(uploadConnection);
        }
    }

    public ServiceConnection uploadConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The binder is cast to UploadService.ServiceBinder, so this connection works only
            // with that service's binder.
            UploadService.ServiceBinder binder = (UploadService.ServiceBinder) service;
            uploadService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Called when the service's process ends unexpectedly; clearing the flag keeps
            // unbindUpload and onStop from acting on a lost service.
            serviceBound = false;
        }
    };

    /**
     * Needs a network connection; without one it only shows a toast and leaves all state
     * unchanged.
     */
    public void startUpload()
    {
        if (!AppUtils.isNetworkAvailable(appContext))
        {
            Toast.makeText(activity, R.string.error_no_conexion, Toast.LENGTH_SHORT).show();
            return;
        }
        // The upload needs an anonymous draft or a signed-in user (AppUtils.hasUser). Otherwise
        // the not-logged-in toast is shown.
        if (draft.isAnonymous()||AppUtils.hasUser(appContext))
        {
            uploading = true;
            pendingError = false;

            showProgress();

            // The draft sent is the fragment's copy under tag "seleccion_documento", not the
            // activity's field; binding with BIND_AUTO_CREATE creates the service, and
            // onServiceConnected records it.
            SeleccionDocumentoFragment fragment = (SeleccionDocumentoFragment) getSupportFragmentManager().findFragmentByTag("seleccion_documento");
            if(fragment==null||fragment.borrador==null)
                Toast.makeText(this, R.string.error_procesando_subida, Toast.LENGTH_SHORT).show();
            else
            {
                Intent intent = new Intent(this, UploadService.class);
                intent.putExtra("borrador", fragment.borrador);
                bindService(intent, uploadConnection, Context.BIND_AUTO_CREATE);
            }
        }
        else
        {
            Toast.makeText(activity, R.string.error_no_logueado, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
    }

    /**
     * The Next item starts hidden, and the fragment's updateNextMenuItem, when the fragment
     * exists, decides whether to show it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_documentos, menu);
        if (this.menu != null)
        {
            MenuItem currentItem = this.menu.findItem(R.id.action_siguiente);
            if (currentItem != null)
            {
                currentItem.setVisible(false);
            }
        }
        SeleccionDocumentoFragment fragment = (SeleccionDocumentoFragment) getSupportFragmentManager().findFragmentByTag("seleccion_documento");
        if (fragment != null)
        {
            fragment.updateNextMenuItem();
        }
        return true;
    }

    /**
     * A new intent reloads the draft from that intent as if there were no saved state.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        loadDraft(intent, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_siguiente)
        {
            startUpload();
            return true;
        }
        else if(id == R.id.action_descartar)
        {
            // Discard opens the confirm dialog and then falls through to the superclass result.
            ConfirmDiscardDraftDialog.create(draft).show(getSupportFragmentManager(), "descartar_borrador");
        }
        else if(id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Makes onStart sync the draft when the screen returns.
        stopped = true;
        // Dialogs are closed here, but pendingError stays set, so onResume shows the error again.
        dismissProgress();
        if(dialog!=null&&dialog.isShowing())
            dialog.dismiss();
        // While uploading the binding is kept, so the upload goes on while the activity is stopped
        // and cancel still reaches the service on return; unbindUpload releases it when it ends.
        if(serviceBound && !uploading)
        {
            unbindService(uploadConnection);
            serviceBound = false;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the binding onStop kept during an upload.
        if(serviceBound)
            unbindService(uploadConnection);
    }

    /**
     * On a return after onStop, not on the first start, a SyncBorradorDialog is built for the
     * draft. Mock mode first forces id 2 and idLoc "2", matching the fixed mock pref keys.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if(stopped&&draft!=null)
        {
            if(AppHelper.isMockMode(getApplicationContext()))
            {
                draft.setId(2);
                draft.setIdLoc("2");
            }
            new SyncBorradorDialog(this, appContext, draft);
        }
        stopped = false;
    }

    /**
     * The draft goes under "borrador", which loadDraft reads when the activity is recreated
     * without the notification flag.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("borrador", draft);
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("seleccion_documento");
        if (currentFragment != null)
        {
            currentFragment.onSaveInstanceState(outState);
        }
    }

    /**
     * Called from the progress dialog's cancel button; it only drops the service binding through
     * unbindUpload.
     */
    public static void abortUpload(SeleccionDocumentoActivity currentActivity)
    {
        currentActivity.unbindUpload();
    }

    /**
     * Picker results are passed to every attached fragment that implements the listener, so the
     * fragment that opened the picker can match requestCode.
     */
    @Override
    public void onError(int reason, int requestCode)
    {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment currentFragment : fragments) {
            if (currentFragment != null && currentFragment instanceof DocumentPickerDialog.PickDocumentListener) {
                ((DocumentPickerDialog.PickDocumentListener) currentFragment).onError(reason, requestCode);
            }
        }
    }

    /**
     * Same forwarding as onError, for a picked file's name and path.
     */
    @Override
    public void onDocumentReady(String fileName, String filePath, int requestCode)
    {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment currentFragment : fragments) {
            if (currentFragment != null && currentFragment instanceof DocumentPickerDialog.PickDocumentListener) {
                ((DocumentPickerDialog.PickDocumentListener) currentFragment).onDocumentReady(fileName, filePath, requestCode);
            }
        }
    }

    /**
     * Back does not close the activity directly; a RollbackDialog for the draft takes over, with
     * the mock ids forced as in onStart.
     */
    @Override
    public void onBackPressed()
    {
        if(AppHelper.isMockMode(getApplicationContext()))
        {
            draft.setId(2);
            draft.setIdLoc("2");
        }
        RollbackDialog.newInstance(draft).show(getSupportFragmentManager(), "atras_dialog");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A non-null intent is the next screen: the response is logged, origin is passed on and this
     * activity finishes, returning true to mark the response handled; null returns false.
     */
    @Override
    public boolean handleResponse(Intent intent, Response response, String idLoc)
    {
        if(intent!=null)
        {
            logResponse(response);
            intent.putExtra("origen", origin);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Runs only with a draft and while responseLogged is false; any exception inside is caught, so
     * it does not block handleResponse.
     */
    public final void logResponse(Response response)
    {
        if (!responseLogged && draft != null)
        {
            try
            {
                if (draft.isAnonymous())
                    AppUtils.md5Hash(draft.getIdLoc());
                else
                    AppUtils.md5Hash(draft.getId() + "");
                for(Header header : response.getHeaders())
                {
                    long timeNeeded;
                    if (header.getName().equals("OkHttp-Sent-Millis"))
                    {
                        timeNeeded = Long.parseLong(header.getValue());
                    }
                    else if (header.getName().equals("OkHttp-Received-Millis"))
                    {
                        timeNeeded = Long.parseLong(header.getValue());
                    }
                }
                List<Documento> docs = draft.getDocs();
                if (docs != null && docs.size() > 0)
                {
                    int size = docs.size();
                }
                for (CondicionDocumento cdoc : draft.getCondDoc())
                {
                    List<Documento> dodcs = cdoc.getDocs();
                    if (dodcs != null && dodcs.size() > 0)
                    {
                        int size = dodcs.size();
                    }
                }
            }
            catch (Exception e)
            {
                Log.getStackTraceString(e);
            }
        }
    }
}
