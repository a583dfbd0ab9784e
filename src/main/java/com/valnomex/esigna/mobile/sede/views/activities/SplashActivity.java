/*
 * Splash screen that gets the app ready before moving on. It refreshes the procedure list
 * (tramites) through the shared TramiteLoader, then, if the network is up, asks the server for its
 * configuration with a ServerConfigCallback. On an SSL failure it first reinstalls a certificate
 * saved earlier for the server host and retries once; failing that, it loads the server URL in an
 * off-screen WebView through SslWebViewClient, and showCertificateDialog offers to save the
 * server's certificate. Other failures show a toast and a retry button that runs the whole chain
 * again. Every navigation goes through startDelayed, so the splash stays up at least two seconds
 * from onCreate.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import app.util.AppUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import app.fingerprint.api.Logger;
import app.resources.BoolResources;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.download.TramiteLoader;
import app.sede.callbacks.CertificateSaveListener;
import app.sede.callbacks.DismissListener2;
import app.sede.callbacks.ExitOnClickListener;
import app.sede.callbacks.FinishOnClickListener;
import app.sede.callbacks.NetworkActivity;
import app.sede.callbacks.ServerConfigCallback;
import app.sede.callbacks.SplashSslHost;
import app.util.AppHelper;
import app.util.ssl.SslWebViewClient;

import com.valnomex.esigna.mobile.sede.model.objects.Tramite;

import java.io.File;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLException;

/**
 * Pantalla Splash.
 */
public class SplashActivity extends NetworkActivity {

    /**
     * Set in onCreate; startDelayed measures the two-second minimum from this moment.
     */
    public long startTime;

    /**
     * Both are set in onCreate, and context is the application context; isActivityAlive and the
     * delayed runnable check activity for null and finishing before touching the screen.
     */
    public Activity activity;
    public Context context;

    /**
     * Hidden by its own click handler and shown again by showRetry whenever a load fails.
     */
    public TextView retryButton;

    /**
     * Limits the saved-certificate retry to one attempt per chain of SSL failures; see
     * onTramitesError.
     */
    public boolean handshakeRetried = false;

    /**
     * Only the update dialog from showUpdateDialog is kept here, so onStop can dismiss it; the
     * certificate dialog is not tracked.
     */
    public AlertDialog dialog;

    /**
     * Static, so it is shared by every instance; startDelayed posts its navigation runnables on
     * it.
     */
    public static Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_splash);

        activity = this;
        context = getApplicationContext();
        // Taken before any network call, so time spent loading counts toward the two-second splash
        // minimum.
        startTime = System.currentTimeMillis();

        getWindow().setBackgroundDrawable(null);

        retryButton = findViewById(ViewIds.reintentar);

        // Any failure reading the package info or formatting the text only leaves the version
        // label unfilled; the load below still runs.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            TextView versionLabel = findViewById(ViewIds.version);
            String show = getResources().getString(StringIds.show_version);
            versionLabel.setText(String.format(show, version));
        } catch (Exception ex) {
            // Si no se puede leer la versión, no se muestra
        }

        loadServerConfig();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A showing update dialog is dismissed and the splash finished when the screen stops; with
        // no open dialog the splash is left as it is.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            finish();
        }
    }

    public final void loadServerConfig() {

        final Context context = this.context;
        // Created on first use; later calls, including retries, reuse the same loader.
        if (TramiteLoader.instance == null) {
            TramiteLoader.instance = new TramiteLoader(context);
        }
        TramiteLoader loader = TramiteLoader.instance;
        // Both callbacks check isActivityAlive first, since the answer may arrive after the splash
        // has finished.
        loader.refreshTramites(new TramiteLoader.TramiteListener() {
            @Override
            public void onTramitesLoaded(List<Tramite> tramites) {
                if (SplashActivity.isActivityAlive(SplashActivity.this)) {

                    final SplashActivity activity = SplashActivity.this;
                    // The network check runs only after the procedures load, so a lost connection
                    // shows the toast and retry button without asking for the server config.
                    if (!AppUtils.isNetworkAvailable(activity.context)) {
                        Toast.makeText(activity.activity, StringIds.error_no_conexion, Toast.LENGTH_SHORT).show();
                        activity.showRetry();
                    } else {
                        /*
                         * Realizamos petición al servidor para cargar la configuración del cliente.
                         */
                        AppUtils.getRestService(activity.context).getServerConfig(new ServerConfigCallback(activity));
                    }
                }
            }

            @Override
            public void onTramitesError(int errorCode) {
                if (SplashActivity.isActivityAlive(SplashActivity.this)) {
                    // Only an SSL error with the show_handshake_dialog flag on takes the
                    // certificate path; any other error, or an SSL error with the flag off, ends
                    // in the toast and retry button.
                    if (errorCode == TramiteLoader.TramiteListener.SSL_ERROR
                            && context.getResources().getBoolean(BoolResources.show_handshake_dialog)) {

                        // Restore trusted certificate
                        final String urlServer = AppUtils.getServerConfig(context).getUrlServer();
                        final Context appContext = getApplicationContext();

                        // Ya tenemos certificado guardado asi que lo vurlvemos a instalar y reintentamos
                        boolean installedTrusted = false;
                        SharedPreferences prefs = appContext.getSharedPreferences(
                                appContext.getPackageName()
                                        + ".data"
                                , Context.MODE_PRIVATE);
                        // The path of an exported certificate is looked up in the private ".data"
                        // preferences under a key built from the server host.
                        String key = "rhs_".concat(AppHelper.extractHost(urlServer));
                        String lastExport = prefs.getString(key, null);
                        if (lastExport != null) {
                            File trustedExport = new File(lastExport);
                            // A stored path whose file no longer exists counts as no saved
                            // certificate.
                            if (trustedExport.exists()) {
                                try {
                                    AppHelper.installTrustedCertificate(urlServer, lastExport);
                                    installedTrusted = true;
                                } catch (SSLException ex) {
                                    // A certificate that fails to install is only logged, and the
                                    // code goes on as if none was saved.
                                    Logger.error("DNIeLibrary", ex);
                                }
                            }
                        }

                        // Worked case: the first SSL failure with a saved certificate installs it,
                        // sets the flag and reloads; if that reload fails with SSL again,
                        // installedTrusted is true but the flag is already set, so the flag is
                        // cleared and the WebView path runs. With no saved certificate the WebView
                        // path runs at once.
                        if (installedTrusted && !handshakeRetried) {
                            // Proceed normally with installed certificate
                            handshakeRetried = true;
                            loadServerConfig();
                            return;
                        } else {
                            // Clearing the flag lets a later, separate failure try the saved
                            // certificate again.
                            handshakeRetried = false;
                        }

                        /*
                         * Cargamos la URL del servidor en un WebView con SslWebViewClient.
                         */
                        SslWebViewClient client = new SslWebViewClient(
                                new SplashSslHost(SplashActivity.this, urlServer));
                        // The WebView is never added to a layout; it only loads the URL through
                        // the SslWebViewClient built above.
                        WebView view = new WebView(getApplicationContext());
                        view.setWebViewClient(client);
                        view.loadUrl(urlServer);

                    } else {
                        Toast.makeText(SplashActivity.this.activity, StringIds.error_conexion_servidor,
                                Toast.LENGTH_SHORT).show();
                        showRetry();
                    }
                }
            }
        });
    }

    /**
     * Needs a non-null splash; returns false before onCreate has set the activity field or once
     * the activity is finishing.
     */
    public static boolean isActivityAlive(SplashActivity activity) {
        return (activity.activity != null && !activity.activity.isFinishing());
    }

    /**
     * Lets callbacks outside the class start the next screen while keeping the splash minimum
     * delay.
     */
    public static void proceedToIntent(final SplashActivity activity, final Intent i) {
        activity.startDelayed(i);
    }

    public final void showRetry() {
        retryButton.setVisibility(View.VISIBLE);// Mostramos boton para reintentar
        retryButton.setOnClickListener(new View.OnClickListener() { // Listener para reintento
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE); // Ocultamos boton de reintento
                // retry runs loadServerConfig again from the start, procedure refresh included.
                retry(SplashActivity.this); // Reintentamos la carga
            }
        });
    }

    /**
     * The menu intent exists before the request so BorradorCallback can add the draft to it on
     * success.
     */
    public final void openBorrador(String accessToken, final int userId, int borradorId) {
        final Intent intent = new Intent(context, MenuActivity.class);
        AppUtils.getRestService(context).getBorrador(accessToken, userId, borradorId, AppUtils.getApiLanguage(context),
                new BorradorCallback(this, intent, userId, borradorId));
    }

    /**
     * Used by LoginListener after a token refresh to send the same draft request with the new
     * token.
     */
    public static void loadBorrador(SplashActivity splashActivity, String accessToken, int userId, int borradorId) {
        splashActivity.openBorrador(accessToken, userId, borradorId);
    }

    public static void showUpdateDialog(final SplashActivity activity) {
        // Kept in the dialog field so onStop can dismiss it; not cancelable, so the user must
        // choose update or cancel.
        activity.dialog = new AlertDialog.Builder(activity)
                .setTitle(StringIds.title_actualizar_app)
                .setMessage(StringIds.msg_actualizar_app)
                .setPositiveButton(StringIds.actualizar, new ExitOnClickListener(activity))
                .setNegativeButton(StringIds.cancelar, new FinishOnClickListener(activity))
                .setCancelable(false)
                .show();
    }

    /**
     * Tries the market: scheme first and falls back to the Play Store web page when no app handles
     * that scheme.
     */
    public static void openStore(SplashActivity activity) {
        // Try Google play
        String appPackageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public static void retry(SplashActivity splashActivity) {
        splashActivity.loadServerConfig();
    }

    public static void showCertificateDialog(SplashActivity activity,
                                             String urlServer, X509Certificate x509Certificate,
                                             SslCertificate certificate) {
        Context appContext = activity.getApplicationContext();
        File certDir = new File(appContext.getFilesDir(), "certs");
        // If the certs directory neither exists nor can be created, no dialog is shown and the
        // toast and retry button appear instead.
        if (certDir.exists() || certDir.mkdirs()) {
            // One export file per server, named after its host; CertificateSaveListener receives
            // it as the target file.
            File trustedExport = new File(certDir, AppHelper.extractHost(urlServer));

            Locale locale = Locale.getDefault();
            // Expiry date as day, full month name, year and 24-hour time in the device locale.
            String dateUntil = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss", locale)
                    .format(certificate.getValidNotAfterDate());
            // The message template receives the issuer organisation, the subject organisation and
            // the expiry, in that order.
            String errorMsg = String.format(activity.getString(StringIds.handshake_error_msg)
                    , certificate.getIssuedBy().getOName()
                    , certificate.getIssuedTo().getOName()
                    , dateUntil
            );
            new AlertDialog.Builder(activity)
                    .setTitle(StringIds.handshake_error)
                    .setMessage(errorMsg)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            new CertificateSaveListener(activity, urlServer, x509Certificate, trustedExport))
                    .setNegativeButton(android.R.string.cancel, new DismissListener2(activity))
                    .show();
        } else {
            Toast.makeText(activity.activity, StringIds.error_conexion_servidor, Toast.LENGTH_SHORT).show();
            activity.showRetry();
        }
    }

    /**
     * Inicia el intent directamente si han pasado 2 segundos o mas desde startTime, sino, tras
     * completar esos 2 segundos
     *
     * @param intent intent a iniciar
     */
    public final void startDelayed(final Intent intent) {
        long currentTime = System.currentTimeMillis();
        long dif = currentTime - startTime;
        // Worked case: 1500 ms after startTime the intent starts after a further 500 ms; at 2000
        // ms or more it is posted with no delay, still through the handler.
        if (dif >= 2000) {
            dif = 0;
        } else {
            dif = 2000 - dif;
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Activity act = SplashActivity.this.activity;
                // The runnable may run after the splash is gone; then nothing is started.
                if (act != null && !act.isFinishing()) {
                    // Every intent started from here carries "origen" 0, while TramitesActivity
                    // sends Borrador.ORIGEN_TRAMITES instead.
                    intent.putExtra("origen", 0);
                    SplashActivity.this.startActivity(intent);
                    // The splash finishes right after starting the next screen, so back does not
                    // return to it.
                    SplashActivity.this.finish();
                }
            }
        }, dif);
    }
}
