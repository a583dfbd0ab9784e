/*
 * Hosts the form for one draft, which arrives in one of two ways: a deep link whose data query
 * parameter names an anonymous draft to fetch, or an intent that carries a Borrador. Deep-link
 * loading goes through loadDraft and BorradorAnonimoCallback, which sets borrador and fromDeepLink
 * and starts the next screen. Intent loading goes through handleIntent, which shows
 * GeneradorFormularioFragment. The menu, goBack and onStop read fromDeepLink and
 * finishOnStopSignUp to choose between the registration discard dialog, the save or rollback
 * dialogs, and finishing. While the screen is resumed, a nextScreen broadcast opens a save dialog
 * whose result comes back through handleResponse.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.mobile.common.base.sede.R;
import app.download.SaveBorradorDialog;
import app.download.SyncBorradorDialog;
import app.sede.callbacks.DownloadActivityBase;
import app.legal.dialog.ConfirmDiscardDraftDialog;
import app.legal.dialog.RollbackDialog;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.callback.ResponseHandler;


import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.Tramite;
import com.valnomex.esigna.mobile.sede.views.fragments.GeneradorFormularioFragment;

import retrofit.client.Header;
import retrofit.client.Response;

public class FormularioBorradorActivity extends DownloadActivityBase implements ResponseHandler
{
    /**
     * Shared with BorradorAnonimoCallback, which dismisses it when the request ends.
     */
    public ProgressDialog progressDialog;
    public Borrador borrador;
    /**
     * Taken from the origen extra, 0 when absent, and copied into the draft and into each intent
     * handled by handleResponse.
     */
    public int origen;
    public FragmentManager fragmentManager;
    public boolean wasStopped = false; // Marcará si la actividad fue parada al menos 1 una vez!
    /**
     * Read from the launching intent. When true, onStop finishes the activity, and goBack and the
     * discard item use the registration dialog.
     */
    public boolean finishOnStopSignUp;
    /**
     * Set by onCreate for a deep-link launch and by BorradorAnonimoCallback once a draft loads.
     */
    public boolean fromDeepLink = false;
    public Context context;
    /**
     * logResponseTimes does nothing while this is true.
     */
    public boolean finished = false;
    /** When true, GeneradorFormularioFragment skips logging the form load. */
    public boolean skipLog = false;

    /**
     * Reset by handleIntent each time an intent's draft is shown.
     */
    public long startTime = System.currentTimeMillis();

    /**
     * Called by LoginRetryListener after a token refresh so that the same data string is requested
     * again.
     */
    public static void retryLoadDraft(FormularioBorradorActivity activity, String data) {
        activity.loadDraft(data);
    }

    /**
     * Acts only while finished is false and a draft is set. It hashes the local id for an
     * anonymous draft or the numeric id otherwise, then parses the OkHttp sent and received header
     * values. Any exception from these steps is caught.
     */
    public final void logResponseTimes(Response r) {
        if (!finished) {
            if (borrador != null) {
                try {
                    if (borrador.isAnonymous()) {
                        AppUtils.md5Hash(borrador.getIdLoc());
                    } else {
                        AppUtils.md5Hash("" + borrador.getId());
                    }

                    for (Header h : r.getHeaders()) {
                        if (h.getName().equals("OkHttp-Sent-Millis"))
                            Long.parseLong(h.getValue());
                        else if (h.getName().equals("OkHttp-Received-Millis"))
                            Long.parseLong(h.getValue());
                    }
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
            }
        }
    }

    /**
     * With no network it only shows a toast and returns. A dialog that is already showing is
     * reused, so a retry after a 401 keeps a single non-cancelable dialog on screen.
     */
    public final void loadDraft(String data) {
        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(FormularioBorradorActivity.this, R.string.error_no_conexion,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(FormularioBorradorActivity.this);
            progressDialog.setMessage(FormularioBorradorActivity.this.getString(R.string.cargando));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        AppUtils.getRestService(this).getBorradorAnonimo(data, getString(R.string.idioma_api),
                new BorradorAnonimoCallback(this, data));
    }

    /**
     * Does nothing when there is no draft. The fragment tag is what the save item later uses to
     * look the fragment up.
     */
    public final void showFormFragment() {
        if (borrador != null) {
            Fragment f = new GeneradorFormularioFragment();

            Bundle args = new Bundle();
            args.putInt("type", 1);
            args.putSerializable("borrador", borrador);
            f.setArguments(args);

            fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.container, f, "GeneradorFormularioFragment");
            ft.commit();

        }
    }

    /**
     * A missing origen extra gives 0. Any exception while reading the draft is swallowed, which
     * leaves the screen without a form. The title changes only when the procedure is found.
     */
    public final void handleIntent(Intent intent) {
        try {
            origen = intent.getIntExtra("origen", 0);
        } catch (Exception e) {
            origen = 0;
        }

        try {
            this.borrador = (Borrador) intent.getSerializableExtra("borrador");
            if (borrador != null) {
                try {
                    Tramite t = AppHelper.findTramiteById(context, borrador.getIdTmt());
                    if (t != null)
                        setTitle(t.getTitle());
                } catch (Exception e) {
                }
                // Set before showFormFragment so the draft handed to the fragment already carries
                // the origin.
                borrador.setOrigen(origen);
                showFormFragment();
                startTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generador_formulario);
        context = getApplicationContext();
        getWindow().setBackgroundDrawable(null);
        AppUtils.setupToolbar(this, getString(R.string.formulario), true);

        // Read before the branch so that both deep-link and intent launches honor it.
        finishOnStopSignUp = getIntent().getBooleanExtra("finishOnStopSignUp", false);
        final Intent intent = getIntent();

        // esDeep Link
        if (Intent.ACTION_VIEW.equals(intent.getAction()))
        {
            // Obtener la información contenida en el uri (si existe)
            Uri uri = intent.getData();
            @SuppressWarnings("unused")
            String login_status = "FormularioBorradorActivity - uri: " + uri;

            if (uri != null)
            {
                // Only the app's own scheme is handled. Another scheme leaves the screen empty
                // with no message, while a null uri shows an error toast.
                if (uri.getScheme().equals(getString(R.string.deep_link_scheme))) {
                    String data = uri.getQueryParameter("data");

                    // Set before the request so that back and discard already treat the screen as
                    // a deep-link draft while it loads.
                    fromDeepLink = true;
                    loadDraft(data);
                }
            }
            else
            {
                Toast.makeText(FormularioBorradorActivity.this, R.string.tramite_externo_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            this.handleIntent(getIntent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_formulario, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance reloads its draft and fragment from the new intent.
        this.handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        if (id == R.id.action_descartar) {

            // Either flag selects the registration discard dialog; otherwise the plain discard
            // dialog opens.
            if (finishOnStopSignUp || fromDeepLink)
            {
                ConfirmDiscardDraftDialog.createForRegistro(borrador, true).show(getSupportFragmentManager(), "descartar_registro");
            }
            else
            {
                ConfirmDiscardDraftDialog.create(borrador).show(getSupportFragmentManager(), "descartar_borrador");
            }
            return true;
        }

        if (id == R.id.saveForm) {
            GeneradorFormularioFragment gff = (GeneradorFormularioFragment) getSupportFragmentManager().
                    findFragmentByTag("GeneradorFormularioFragment");
            if (gff != null) {
                // The save script runs only while the fragment's loading flag is set; otherwise
                // the tap is consumed with no effect.
                if (gff.loading) {
                    gff.webView.loadUrl("javascript:exportSaveFormsMobile()");
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // the screen is not in front are not handled.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(nextScreenReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("nextScreen");
        // Both actions are received, but only nextScreen is acted on.
        filter.addAction("FormGenerator.submitInfo.download");
        LocalBroadcastManager.getInstance(this).registerReceiver(nextScreenReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // After the first stop, each start with a draft present opens a sync dialog, for example
        // on returning from the next screen.
        if (wasStopped && borrador != null) {
            new SyncBorradorDialog(this, context, borrador);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cosas específicas al ir a otra actividad
        this.wasStopped = true;
        // With this flag the activity closes as soon as it leaves the foreground, so the sync in
        // onStart never runs for it.
        if (finishOnStopSignUp)
            finish();
    }

    @Override
    public void goBack() {
        // Deep-link drafts are never closed silently. They go to the registration discard dialog;
        // a link that loaded no draft just closes.
        if (!fromDeepLink && borrador != null) { // login por deep-link, no se borra!
            String status = borrador.getStatus();
            if (status == null) {
                finish();
                return;
            }

            // With status "1", a step other than null or "1" opens the rollback save dialog unless
            // finishOnStopSignUp is set. For example, step "3" opens the dialog, while step "1"
            // clears the started-draft key (-1 for a numbered draft, null for an anonymous one)
            // and then finishes or shows the registration dialog.
            if (status.equals("1")) {
                String pasosubform = borrador.getPasoSubForm();
                boolean saveDialog = false;

                if (pasosubform != null && !pasosubform.equals("1") &&
                        !finishOnStopSignUp)
                    saveDialog = true;

                if (saveDialog) {
                    new SaveBorradorDialog(this, context, borrador, "rollback", this);
                } else {
                    if(!borrador.isAnonymous()) {
                        Statics.getPrefsEditor(context).putInt("borrador_iniciado", -1).apply();
                    }else{
                        Statics.getPrefsEditor(context).putString("borrador_anonimo_iniciado", null).apply();
                    }

                    if (finishOnStopSignUp)
                    {
                        ConfirmDiscardDraftDialog.createForRegistro(borrador, true).show(getSupportFragmentManager(), "descartar_registro");
                    }
                    else
                    {
                        finish();
                    }
                }
            } else {
                // Any non-null status other than "1" is confirmed through the rollback dialog.
                RollbackDialog.newInstance(borrador).show(getSupportFragmentManager(), "atras_dialog");
            }
        }
        else
        {
            if (fromDeepLink && borrador != null)
            {
                ConfirmDiscardDraftDialog.createForRegistro(borrador, true).show(getSupportFragmentManager(), "descartar_registro");
            }
            else
            {
                finish();
            }
        }
    }

    @Override
    public boolean handleResponse(Intent intent, Response response, String command) {
        if (intent != null) {
            logResponseTimes(response);

            intent.putExtra("origen", origen);

            this.startActivity(intent);

            Borrador b = (Borrador) intent.getSerializableExtra("borrador");
            if (b != null) {

                String status = b.getStatus();
                if (status != null && !status.equals("1")) {
                    finish();
                }
            } else {
                finish();
            }

            return true;
        }else
        {
            return false;
        }
    }

    /**
     * The save dialog gets this activity as its ResponseHandler, so its result returns through
     * handleResponse.
     */
    public BroadcastReceiver nextScreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            switch (intent.getAction()) {
                case "nextScreen":
                    if (borrador != null) {
                        new SaveBorradorDialog(FormularioBorradorActivity.this, FormularioBorradorActivity.this.context, borrador, "next", FormularioBorradorActivity.this);
                    }
                    break;
            }
        }
    };
}
