/*
 * Hosts a Cordova web view inside a fragment and loads a remote form page in it. The form and its
 * URL query parameters come from a draft, or from the type and string arguments set by
 * newInstance. onCreateView finds the container, loading and error views, then asks the REST
 * service for the server configuration through a FormConfigCallback. loadForm, given the fragment,
 * root view and saved state, builds formUrl, sets up Cordova from config.xml and starts loading.
 * While the fragment is resumed, a local broadcast receiver switches between the loading view, the
 * web container and the error view, and the errorShown flag keeps an error on screen once
 * reported. The inner FragmentCordovaInterface routes plugin activity starts, permission requests
 * and the thread pool through this fragment, and lifecycle callbacks pass pause, resume, destroy
 * and activity results on to the plugins.
 */
package com.valnomex.esigna.mobile.sede.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.folder.fragments.FormConfigCallback;
import app.folder.fragments.WebViewReloadListener;
import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppUtils;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.helpers.cordova.CordovaContext;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;
import com.valnomex.esigna.mobile.sede.views.activities.FormularioBorradorActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;

/**
 * Fragmento para cargar el Generador de Formularios para un borrador.
 */
public class GeneradorFormularioFragment extends Fragment {

    /**
     * When non-null at loadForm time it takes precedence over the type argument: the URL is built
     * from its form, and from its local id when anonymous, or its server id, user id and auth hash
     * when not.
     */
    public Borrador draft;

    public String formUrl;
    /**
     * Stays null until loadForm runs, so the lifecycle methods check it before reaching the plugin
     * manager or engine.
     */
    public CordovaWebView webView;
    public CordovaPreferences preferences;
    /**
     * Built by loadForm on the host activity and given the saved state, if any, before the web
     * view is initialised.
     */
    public CordovaInterfaceImpl cordovaInterface;
    public ArrayList<PluginEntry> pluginEntries;
    /**
     * Plugin that last started an activity through FragmentCordovaInterface; onActivityResult
     * forwards results to it.
     */
    public CordovaPlugin resultPlugin;

    /**
     * Found in onCreateView only while the fragment is added; every later access to these views is
     * guarded by isAdded.
     */
    public FrameLayout webContainer;
    public View loadingView;
    public View errorView;
    public TextView errorMessage;

    /**
     * Cached pool handed to Cordova plugins through FragmentCordovaInterface.getThreadPool; it
     * creates threads as needed and reuses idle ones.
     */
    public final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Variable para marcar si el contenido ya se está mostrando como error.
     * De esta forma, si el webview ha notificado carga + error, solo mostramos una vista.
     */
    public boolean errorShown = false;
    /**
     * True only after ocultarProgreso arrives while no error is shown; reset to false when a new
     * load starts or showError runs.
     */
    public boolean loading = false;

    /**
     * Registered in onResume and removed in onPause, so page progress broadcasts are handled only
     * while the fragment is resumed; the filter there limits actions to the four cases below.
     */
    public BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "errorLoadingWhitelist": {

                    // This action carries no code, so showError falls back to the generic message.
                    showError(GeneradorFormularioFragment.this, "error://");
                    break;

                }

                case "mostrarProgresoWhitelist": {

                    String url = intent.getStringExtra("url");
                    if (url != null && url.startsWith("error://")) {
                        showError(GeneradorFormularioFragment.this, url);
                        break;
                    }

                    // A fresh load clears both flags, so an earlier error does not keep the web
                    // container hidden when this load finishes.
                    loading = false;
                    errorShown = false;

                    if (isAdded()) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    if (isAdded()) {
                        webContainer.setVisibility(View.GONE);
                    }

                    break;

                }
                case "ocultarProgresoWhitelist": {

                    String url = intent.getStringExtra("url");
                    // This action reacts only to error URLs; hiding the spinner for normal pages
                    // is left to ocultarProgreso.
                    if (url != null && url.startsWith("error://")) {
                        showError(GeneradorFormularioFragment.this, url);
                    }

                    break;

                }

                case "ocultarProgreso": {

                    /*
                     * Al ocultar la barra de progreso se asume que la carga ha finalizado correctamente.
                     */
                    if (getActivity() instanceof FormularioBorradorActivity) {
                        FormularioBorradorActivity activity = (FormularioBorradorActivity) getActivity();

                        if (!activity.skipLog && activity.borrador != null) {
                            try {
                                String idEntryLog = activity.borrador.isAnonymous() ? AppUtils.md5Hash(activity.borrador.getIdLoc()) : AppUtils.md5Hash(String.valueOf(activity.borrador.getId()));
                                long idEntryTimeLog = System.currentTimeMillis();
                                long timeFinish = System.currentTimeMillis();
                            } catch (Exception e) {
                                Log.getStackTraceString(e);
                            }
                        }
                    }

                    if (isAdded()) {
                        loadingView.setVisibility(View.GONE);
                    }
                    // If showError ran during this load, the error view stays and the web
                    // container is kept hidden, even though the spinner goes away.
                    if (!errorShown) {
                        loading = true;
                        if (isAdded()) {
                            webContainer.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                }

            }

        }
    };

    /**
     * Crea y configura todo el necesario para cargar el formulario en la vista indicada.
     * Construye la url añadiendo parámetros extra según el tipo de formulario.
     *
     * @param rootView Vista raíz para añadir la vista web de cordova y cargar el generador de formulario.
     * @param insBundle Bundle recibido en onCreateView, para en caso de que se necesite mantener el estado, restaurarlo.
     */
    public static void loadForm(final GeneradorFormularioFragment fragment, ViewGroup rootView, Bundle insBundle) {

        // Expects the arguments bundle from newInstance; type defaults to -1, which falls through
        // to the error URL.
        Bundle arguments = fragment.getArguments();
        String[] args = arguments.getStringArray("args");
        int type = arguments.getInt("type", -1);

        ServerConfig serverConfig = AppUtils.getServerConfig(fragment.getContext());

        String url = serverConfig.getUrlForm();

        String authHash = AppUtils.getStoredPassword(fragment.getActivity());
        if (authHash == null) {
            authHash = "";
        } else {
            // The stored value is a Basic header: the prefix is stripped and the rest
            // percent-encoded, so "Basic abc=" becomes "abc%3D".
            authHash = Uri.encode(authHash.replace("Basic ", ""));
        }

        int primaryColor = ContextCompat.getColor(fragment.getActivity(), ColorIds.color_primary);
        // toHexString gives eight digits for an opaque color and substring(2) drops the alpha
        // pair, so 0xFF3366CC becomes "ff3366cc" and then "3366cc".
        String primaryColorHex = Integer.toHexString(primaryColor).substring(2);

        if (fragment.draft!=null) {

            // Anonymous drafts send their local id plus anonimo=true; others send the server id
            // with the user id and auth hash, all placed after &idBorrador=.
            String draftId = fragment.draft.isAnonymous() ? fragment.draft.getIdLoc().concat("&anonimo=true") : fragment.draft.getId() + "&iduser=" +
                    AppUtils.getUserId(fragment.getContext()) + "&auth=" + authHash;

            // The StringIds.url_generador_formulario template is appended to the server base URL
            // and filled, in order, with form id, form file, language plus extra query parameters,
            // color and a boolean; every branch below passes five values in that order.
            fragment.formUrl = String.format(url + fragment.getString(StringIds.url_generador_formulario), fragment.draft.getForm(), serverConfig.getFormFile(), fragment.getString(StringIds.idioma_formularios) + "&idBorrador=" + draftId, primaryColorHex, false);

        } else if (type == 2) {

            // Type 2 loads the signup form anonymously; type 3 loads the same form for the stored
            // user, with user id and auth hash.
            fragment.formUrl = String.format(url + fragment.getString(StringIds.url_generador_formulario), serverConfig.getIdSignupForm(), serverConfig.getFormFileSignup(), fragment.getString(StringIds.idioma_formularios) + "&anonimo=true" + "&signup=true", primaryColorHex, false);

        } else if (type == 3) {

            fragment.formUrl = String.format(url + fragment.getString(StringIds.url_generador_formulario), serverConfig.getIdSignupForm(), serverConfig.getFormFileSignup(), fragment.getString(StringIds.idioma_formularios) + "&iduser=" + AppUtils.getUserId(fragment.getContext()) + "&anonimo=" + false + "&auth=" + authHash + "&signup=true", primaryColorHex, false);

        } else if (type == 4) {

            // Type 4 needs three strings: the registered request key, the form id and a public
            // flag; fewer gives the error URL.
            if (args == null || args.length < 3) {

                fragment.formUrl = "error://";

            } else {

                String keyIdSolicitudRegistrada = args[0];
                String idFormulario = args[1];
                // parseBoolean treats anything but "true", ignoring case, as false, so an odd flag
                // adds the user id and auth hash as for a private request.
                boolean isPublic = Boolean.parseBoolean(args[2]);

                String anonima = "";
                if (!isPublic) {
                    anonima += "&anonimo=false";
                    anonima = anonima + ("&auth=" + authHash);
                    anonima += "&iduser=" + AppUtils.getUserId(fragment.getContext());
                } else {
                    anonima += "&anonimo=true";
                }

                fragment.formUrl = String.format(url + fragment.getString(StringIds.url_generador_formulario), idFormulario, serverConfig.getFormFile(), fragment.getString(StringIds.idioma_formularios) + "&idBorrador=".concat(keyIdSolicitudRegistrada) + "&detail=true" + anonima, primaryColorHex, false);

            }

        } else if (type == 5) {

            // Types 5 and 6 share the sede form file and parameters and differ only in the form
            // id.
            fragment.formUrl = String.format(url + fragment.getString(StringIds.url_generador_formulario), serverConfig.getIdFormSede(), serverConfig.getFormFileSede(), fragment.getString(StringIds.idioma_formularios) + "&anonimo=true" + "&conciliaciones=true", primaryColorHex, false);

        } else if (type == 6) {

            fragment.formUrl = String.format(url + fragment.getString(StringIds.url_generador_formulario), serverConfig.getIdFormCorrespondencia(), serverConfig.getFormFileSede(), fragment.getString(StringIds.idioma_formularios) + "&anonimo=true" + "&conciliaciones=true", primaryColorHex, false);

        } else if (type == 7) {

            if (args == null || args.length < 1) {

                fragment.formUrl = "error://";

            } else {

                String expediente = args[0];

                // Type 7 takes the form id from args[0], uses the default form file, adds no extra
                // parameters and passes true as the last value.
                fragment.formUrl = String.format(url + fragment.getString(StringIds.url_generador_formulario), expediente, fragment.getString(StringIds.default_formfile), fragment.getString(StringIds.idioma_formularios), primaryColorHex, true);

            }

        } else {

            // Unknown types, including the -1 default, load the error URL.
            fragment.formUrl = "error://";

        }

        // The cast requires the host to be an AppCompatActivity; any saved state is restored
        // before the web view is initialised.
        fragment.cordovaInterface = new CordovaInterfaceImpl((AppCompatActivity) fragment.getActivity());
        if (insBundle != null) {
            fragment.cordovaInterface.restoreInstanceState(insBundle);

        }

        // Reads Cordova's config.xml for preferences and plugin entries, then layers the host
        // intent's extras over those preferences.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(fragment.getActivity());
        fragment.preferences = parser.getPreferences();
        fragment.preferences.setPreferencesBundle(fragment.getActivity().getIntent().getExtras());

        String launchUrl = parser.getLaunchUrl();
        fragment.pluginEntries = parser.getPluginEntries();

        // The engine is created from these preferences, and its view is set to fill its parent.
        fragment.webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(fragment.getActivity(), fragment.preferences));
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fragment.webView.getView().setLayoutParams(layoutParam);
        if (!fragment.webView.isInitialized()) {

            boolean deleteCache = false;
            deleteCache = Statics.getPrefs(fragment.getActivity()).getBoolean("cleanCache", false);

            // A pending cleanCache preference clears the web cache before loading, then
            // AppUtils.setCleanCache is called with false.
            if (deleteCache) {
                fragment.webView.clearCache();

                AppUtils.setCleanCache(fragment.getActivity(), false);

            }

            // The user agent is set on the underlying WebView before init and loadUrl, so the
            // first request already carries it.
            String ua = "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:40.0) Gecko/20100101 Firefox/40.1; Android";

            ((WebView) fragment.webView.getEngine().getView()).getSettings().setUserAgentString(ua);

            // init must run before loadUrl; it binds the interface, plugin entries and preferences
            // to the web view.
            fragment.webView.init(fragment.cordovaInterface, fragment.pluginEntries, fragment.preferences);

            fragment.webView.loadUrl(fragment.formUrl);

        }

        // Runs after init, which is what gives the web view a plugin manager to hand to the
        // interface.
        fragment.cordovaInterface.onCordovaInit(fragment.webView.getPluginManager());

        // The web view is attached to the root view last, after loading has started.
        rootView.addView(fragment.webView.getView());
    }

    /**
     * Muestra el mensaje de error correspondiente.
     *
     * @param errorType Url de error con el formato error://código; por defecto
     *                  muestra un mensaje de error genérico.
     */
    public static void showError(final GeneradorFormularioFragment fragment, String errorType) {

        int type = -1;
        if (errorType.startsWith("error://")) {
            String[] parts = errorType.split("error://");
            if (parts.length == 2) {
                try {
                    type = Integer.valueOf(parts[1]);
                } catch (NumberFormatException e) {
                    type = -1;
                }
            }
        }

        // Set before the views change, so a later ocultarProgreso keeps the web container hidden.
        fragment.errorShown = true;
        fragment.loading = false;

        if (fragment.isAdded()) {
            String message = fragment.getString(StringIds.error_cargando_formulario);
            // Only code 1 has its own message, for a failed login; any other code uses the generic
            // form-loading error.
            switch (type) {

                case 1: {
                    message = fragment.getString(StringIds.error_login_incorrecto);
                    break;
                }

            }

            fragment.errorMessage.setText(message);
            fragment.errorView.setVisibility(View.VISIBLE);
            // Tapping the error view hands the fragment to a WebViewReloadListener.
            fragment.errorView.setOnClickListener(new WebViewReloadListener(fragment));
        }

        if (fragment.isAdded()) {
            fragment.loadingView.setVisibility(View.GONE);
        }
        if (fragment.isAdded()) {
            fragment.webContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Crea un nuevo fragmento del formulario indicado añadiendo los argumentos necesarios.
     *
     * @param type               Tipo de formulario a cargar.
     * @param extras             Datos extra opcionales.
     * @return Instancia del GeneradorFormularioFragment con el tipo definido
     */
    public static GeneradorFormularioFragment newInstance(int type, String... extras) {

        GeneradorFormularioFragment fragment = new GeneradorFormularioFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);

        // With no extras, varargs supply an empty array, so types 4 and 7 then fall back to the
        // error URL.
        args.putStringArray("args", extras);

        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // Plugins are told first and the engine destroyed after; both steps are skipped if
            // loadForm never built the web view.
            PluginManager manager = webView.getPluginManager();
            if (manager != null) {
                manager.onDestroy();
            }

            CordovaWebViewEngine engine = webView.getEngine();

            if (engine != null) {
                engine.destroy();
            }

        }
    }

    @Override
    public void onPause() {
        // Plugins are paused, with true as the multitasking flag, before the receiver is removed
        // and the superclass runs.
        if (webView != null && webView.getPluginManager() != null) {
            webView.getPluginManager().onPause(true);
        }

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(progressReceiver);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Mirrors onPause: plugins resume and the receiver is registered again each time the
        // fragment returns.
        if (webView != null && webView.getPluginManager() != null) {
            webView.getPluginManager().onResume(true);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("errorLoadingWhitelist");
        filter.addAction("mostrarProgresoWhitelist");
        filter.addAction("ocultarProgresoWhitelist");
        filter.addAction("ocultarProgreso");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(progressReceiver, filter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Layout views are inflated with a CordovaContext wrapping the activity and a
        // FragmentCordovaInterface, so views created here get that context.
        LayoutInflater newInflater = inflater.cloneInContext(new CordovaContext(getActivity(), new FragmentCordovaInterface()));

        View view = newInflater.inflate(LayoutIds.fragment_generador_formulario, container, false);

        if (isAdded()) {
            webContainer = view.findViewById(ViewIds.container);
            loadingView = view.findViewById(ViewIds.loading);
            errorView = view.findViewById(ViewIds.errorLoading);
            errorMessage = view.findViewById(ViewIds.msgError);

            // The form is not built here; the server configuration request gets a
            // FormConfigCallback with this fragment, the web container and the saved state, the
            // same three values loadForm takes.
            AppUtils.getRestService(getActivity()).getServerConfig(new FormConfigCallback(this, webContainer, savedInstanceState));

        }

        return view;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results reach only the plugin last recorded by setActivityResultCallback; with none
        // recorded, only the superclass handles them.
        CordovaPlugin callback = this.resultPlugin;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Cordova 10's CordovaInterface.getActivity() returns an AppCompatActivity, which a Fragment
     * (whose getActivity() is final) cannot declare, so Cordova reaches this fragment through
     * this inner view of it.
     */
    public class FragmentCordovaInterface implements CordovaInterface {

        @Override
        public AppCompatActivity getActivity() {
            // Requires an AppCompatActivity host and returns null once the fragment is detached.
            return (AppCompatActivity) GeneradorFormularioFragment.this.getActivity();
        }

        @Override
        public Context getContext() {
            return GeneradorFormularioFragment.this.getContext();
        }

        @Override
        public void setActivityResultCallback(CordovaPlugin plugin) {
            resultPlugin = plugin;
        }

        @Override
        public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
            // Records the plugin before starting, so the fragment's onActivityResult can route the
            // result back to it.
            setActivityResultCallback(command);
            GeneradorFormularioFragment.this.startActivityForResult(intent, requestCode);

        }

        @Override
        public ExecutorService getThreadPool() {
            return threadPool;
        }

        @Override
        public Object onMessage(String id, Object data) {
            // Messages from plugins are not acted on here; null is returned for every id.
            return null;
        }

        @Override
        public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
            // Permission requests go through the host activity with the plugin's request code.
            ActivityCompat.requestPermissions(getActivity(), new String[] { permission }, requestCode);

        }

        @Override
        public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
            ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);

        }

        @Override
        public boolean hasPermission(String permission) {
            return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;

        }
    }

}
