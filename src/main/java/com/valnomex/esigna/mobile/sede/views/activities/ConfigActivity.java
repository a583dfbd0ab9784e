/*
 * Runs the configuration screens: a login form and a signup or user-edit form. The form is either
 * a built-in account fragment or a generated form, depending on the server config. Tapping save
 * reads the username and password from the login fragment and builds a Basic auth string.
 * AccessTokenRequester then answers with a message or a status code, and a message is used to
 * fetch the user through the REST service, storing credentials and user id on success.
 * Generated-form submissions arrive as local broadcasts that either finish a signup or ask to
 * confirm an edit. The static helpers take the activity as an argument and share its
 * currentScreen, menu and dialog fields.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.MenuResources;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.download.AccessTokenRequester;
import app.util.AppUtils;
import app.util.callback.ResultListener;
import app.sede.callbacks.ActivateUserCallback;
import app.sede.callbacks.CancelListener;
import app.sede.callbacks.ConfigApplyListener;
import app.sede.callbacks.ConfigRetryListener;
import app.sede.callbacks.LogoutListener;
import app.sede.callbacks.DismissListener;
import app.sede.callbacks.DownloadActivityBase;
import app.sede.callbacks.ExitListener;
import app.folder.fragments.ConfigFragment;
import app.folder.fragments.CreateAccountFragment;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Usuario;
import com.valnomex.esigna.mobile.sede.views.fragments.GeneradorFormularioFragment;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConfigActivity extends DownloadActivityBase {

    /**
     * 0 until a screen is shown, 1 for login, 2 for signup or edit; goBack finishes only when it
     * is 1 and otherwise returns to the login screen.
     */
    public int currentScreen = 0;
    /**
     * Starts true so that the hideSaveItem call in onCreateOptionsMenu passes its guard and
     * really hides the freshly inflated item.
     */
    public boolean saveButtonVisible = true;

    /**
     * Null until onCreateOptionsMenu runs; every show/hide helper checks it, so calls made earlier
     * change nothing on screen.
     */
    public Menu menu;
    /**
     * A single progress dialog shared by performLogin and its retry; it is dismissed on success,
     * on a final failure, on an error code from the token request, and in onStop.
     */
    public ProgressDialog progressDialog;

    /**
     * Filled from the login form when save is tapped and read again by performLogin, so a retry
     * after a 401 sends the same pair.
     */
    public String username, password;
    /** Set by the one retry after a 401 on the user lookup; cleared when the user logs in again. */
    public boolean loginRetried;
    /**
     * Taken from the launching intent's idTmt extra, 0 when the extra is absent.
     */
    public int tmtId;
    /**
     * Holds the login result or login error dialog so onStop can dismiss it; the activation,
     * edit-confirm and logout dialogs are not kept here.
     */
    public AlertDialog alertDialog;

    /**
     * Registered in onCreate on the local broadcast manager and unregistered in onDestroy, so
     * submissions are handled only while the activity exists.
     */
    public BroadcastReceiver signupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch(action){
                case "FormGenerator.submitInfo.signup":
                    int idUser = -1;
                    String type;
                    // These locals shadow the activity's username and password fields, so a form
                    // submission never overwrites the credentials typed on the login screen.
                    String username, password;

                    type = intent.getStringExtra("type");
                    // An id of -1 reaches completeSignup or confirmUserEdit when the extra is
                    // missing.
                    idUser = intent.getIntExtra("idUser", -1);
                    username = intent.getStringExtra("username");
                    password = intent.getStringExtra("password");

                    // Only the exact value signup completes a signup; edit and every other value
                    // lead to the confirmation dialog.
                    switch(type){
                        case "signup":
                            completeSignup(ConfigActivity.this, idUser, username, password);
                            break;
                        case "edit":
                        default:
                            confirmUserEdit(ConfigActivity.this, idUser, username, password);
                            break;
                    }

            }
        }
    };

    /**
     * Removes the user, user id, access token and the p and k entries from preferences in one
     * commit, which writes synchronously. It then hides the logout item and resets the login form
     * if that fragment is attached.
     */
    public static void logout(ConfigActivity activity) {
        final Context context = activity.getApplicationContext();

        //borrar datos usuario
        Statics.getPrefsEditor(context).remove("user").remove("idUser").remove("p").remove("k")
                .remove("accessToken").commit();

        activity.hideLogoutItem();

        ConfigFragment fragment = (ConfigFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
        if(fragment != null){
            fragment.resetForm();
        }

    }

    /**
     * An empty password means the stored password is kept: it is recovered from the stored key and
     * saved with the new username and id. If no key is stored, or it has no colon, nothing is
     * saved. Example: a key decoding to ana:x:y splits with limit 2 into ana and x:y, so x:y is
     * saved as the password.
     */
    public static void saveCredentialsAndFinish(ConfigActivity activity, int idUser, String username, String password){
        final Context context = activity.getApplicationContext();

        boolean changePass = password.isEmpty();

        if(changePass){
            // Reuse the password part of the stored credentials
            String encryptedKey = AppUtils.getStoredPassword(context);
            if(encryptedKey != null && !encryptedKey.isEmpty()){
                // The stored key is "Basic " + base64(user:password); the password is all after the
                // first ':' of the decoded pair. The activity finishes below in any case.
                String[] split = new String(android.util.Base64.decode(encryptedKey.replace("Basic ", ""), android.util.Base64.DEFAULT)).split(":", 2);
                if(split.length > 1){
                    activity.saveCredentials(idUser, username, split[1]);
                }
            }
        }else{
            activity.saveCredentials(idUser, username, password);
        }
        activity.finish();
    }

    /**
     * The only button retries through ConfigRetryListener, which receives the user id and the
     * finishOnAccept flag; the dialog is not stored in alertDialog, so onStop does not dismiss it.
     */
    public static void showActivationError(ConfigActivity activity, int idUser, boolean finishOnAccept){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringIds.error_activando_cuenta);
        builder.setMessage(activity.getString(StringIds.error_activando_cuenta_msg));
        builder.setPositiveButton(StringIds.reintentar, new ConfigRetryListener(activity, idUser, finishOnAccept));
        builder.show();
    }

    /**
     * Sends activateUser for idUser with an empty text body; the outcome goes to
     * ActivateUserCallback together with the finish flag and the id.
     */
    public static void activateAccount(ConfigActivity activity, int idUser, boolean finish){
        AppUtils.getRestService(activity.getApplicationContext())
                .activateUser(idUser, new retrofit.mime.TypedString(""), new ActivateUserCallback(activity, finish, idUser));
    }

    /**
     * Only target is checked; every call here passes this activity as both arguments, so dialogs
     * are not built on a finishing activity.
     */
    public static boolean isActivityAvailable(ConfigActivity activity, Activity target){
        return target != null && !target.isFinishing();
    }

    /**
     * The dialog is stored in alertDialog so onStop can dismiss it; its OK button is handled by
     * CancelListener.
     */
    public static void showLoginError(ConfigActivity activity, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringIds.login_error_tit);
        builder.setMessage(messageId);
        builder.setPositiveButton(android.R.string.ok, new CancelListener(activity));
        activity.alertDialog = builder.show();
    }

    /**
     * Re-runs performLogin with the current username and password fields; loginRetried is not
     * touched here, so the caller decides how many retries happen.
     */
    public static void retryLogin(ConfigActivity activity) {
        activity.performLogin();
    }

    /**
     * Credentials are saved only when both values are non-null and non-empty, and that same result
     * is the finish flag given to the callback. Activation is requested in every case. Example:
     * username ana with an empty password saves nothing and passes finish as false.
     */
    public static void completeSignup(ConfigActivity activity, int idUser, String username, String password){
        boolean finish = username != null && password != null && !username.isEmpty() && !password.isEmpty();
        if(finish){
            activity.saveCredentials(idUser, username, password);
        }
        AppUtils.getRestService(activity.getApplicationContext())
                .activateUser(idUser, new retrofit.mime.TypedString(""), new ActivateUserCallback(activity, finish, idUser));
    }

    /**
     * The edit is applied only by ConfigApplyListener when the user accepts; there is no negative
     * button, so leaving the dialog applies nothing.
     */
    public static void confirmUserEdit(ConfigActivity activity, int idUser, String username, String password){
        String title = activity.getString(StringIds.edit_user_title);
        String message = activity.getString(StringIds.edit_user_confirm);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(StringIds.aceptar, new ConfigApplyListener(activity, idUser, username, password));
        builder.show();
    }

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the receiver and toolbar setup, because showLoginFragment
        // places its fragment into ViewIds.container from this layout.
        setContentView(LayoutIds.activity_base_fragment);

        // Listen for the form generator submissions
        IntentFilter intentFilter = new IntentFilter();
        // Must equal the case label in signupReceiver, or submissions are ignored.
        intentFilter.addAction("FormGenerator.submitInfo.signup");
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(signupReceiver, intentFilter);

        tmtId = getIntent().getIntExtra("idTmt", 0);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.fondo_principal)));

        AppUtils.setupToolbar(this, getString(StringIds.action_config), true);

        // At this point the menu is still null, so the logout show/hide inside showLoginFragment
        // does nothing. onCreateOptionsMenu repeats that check once the menu exists.
        showLoginFragment(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored before the helpers below, which return early while menu is null.
        this.menu = menu;

        getMenuInflater().inflate(MenuResources.menu_config, menu);

        hideSaveItem();
        // Repeats the logout visibility check from showLoginFragment, which had no menu to act on
        // during onCreate.
        if(AppUtils.hasUser(getApplicationContext())){
            showLogoutButton();
        }else{
            hideLogoutItem();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }else if(id == ViewIds.action_guardar){
            // The login fragment's presence decides the action. With it, the typed credentials are
            // checked and a login starts. Without it, the generated form's web view runs
            // exportSaveFormsMobile, but only while that fragment's loading flag is true.
            ConfigFragment fragment = (ConfigFragment) getSupportFragmentManager().findFragmentByTag("login");

            if(fragment != null){
                username = fragment.userField.getText().toString().trim();
                // Both values are trimmed, so surrounding spaces are never part of the sent
                // credentials.
                password = fragment.passField.getText().toString().trim();

                // Empty fields after trimming only show a toast; no request is made.
                if(username == null || username.isEmpty() ||
                        password == null || password.isEmpty()){
                    Toast.makeText(this, StringIds.error_datos_login, Toast.LENGTH_SHORT).show();
                    return true;
                }

                // Reset so each new login attempt gets its own single retry after a 401.
                loginRetried = false;
                performLogin();
            }else{
                GeneradorFormularioFragment f = (GeneradorFormularioFragment) getSupportFragmentManager()
                        .findFragmentByTag("GeneradorFormularioFragment");
                if(f != null && f.loading){
                    f.webView.loadUrl("javascript:exportSaveFormsMobile()");
                }
            }
            return true;
        }else if(id == ViewIds.action_logout){
            // Logout happens only through LogoutListener when the user confirms; cancel goes to
            // DismissListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringIds.confirmar_cerrar);
            builder.setMessage(StringIds.confirmar_cerrar_msg);
            builder.setPositiveButton(android.R.string.ok, new LogoutListener(this));
            builder.setNegativeButton(android.R.string.cancel, new DismissListener(this));
            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Unregister the signup receiver
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(signupReceiver);
        // The receiver is removed before the activity is torn down, so no broadcast reaches a
        // destroyed activity.
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Dismiss the progress dialog
        dismissProgressDialog();
        // Dismiss the alert dialog
        if(alertDialog != null && alertDialog.isShowing()){
            // Dismissing here keeps a dialog from staying attached to a window that is going away.
            alertDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Get fragments attached to the activity
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Iterate over all fragments
        if (fragments != null) {
        // Each attached fragment receives the same request code and results, so each fragment must
        // check the code itself.
        for (Fragment f : fragments) {
                // Emit the permission result to the specified fragment
                f.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
    //endregion

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //region Screens & UI

    /**
     * Shows the login screen.
     *
     * @param animate   boolean indicating whether to add an animation to the screen transaction or not
     */
    @SuppressLint("CommitTransaction")
    public void showLoginFragment(boolean animate) {
        // Set first so goBack treats the login screen as the last one and finishes the activity.
        currentScreen = 1;

        hideKeyboard();

        if(AppUtils.hasUser(getApplicationContext())){
            showLogoutButton();
        }else{
            hideLogoutItem();
        }

        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        // A new fragment replaces whatever is in the container, so fields typed on an earlier
        // login screen are not kept.
        ConfigFragment fragment = new ConfigFragment();
        // Replace the current fragment
        fTransaction.replace(ViewIds.container, fragment, "login");
        // Animate the transition if requested
        if (animate) {
            // The open transition is applied only when animate is true. The initial call from
            // onCreate passes false.
            fTransaction.setTransition(
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        // Commit the transaction
        fTransaction.commit();
    }

    /**
     * Shows the signup screen, or the user edit form when a signup form is configured.
     *
     * @param editUser  boolean indicating whether the configured form is opened to edit the user
     */
    public void showSignupFragment(final boolean editUser) {
        currentScreen = 2;
        hideKeyboard();

        hideSaveItem();
        hideLogoutItem();

        // Acceder a servidor configurado
        Fragment fragment;
        String fragmentTag;
        // An empty or missing form file selects the built-in account fragment; any other value
        // selects the generated form.
        String formFileSignup = AppUtils.getServerConfig(getApplicationContext()).getFormFileSignup();

        // Check if signup method is default or generator
        if (formFileSignup == null || formFileSignup.isEmpty()) {
            fragment = new CreateAccountFragment();
            fragmentTag = "CrearCuentaFragment";
        } else {
            // The generated form is created with method 2 for signup and 3 for editing the user.
            int method = 2;
            if (editUser) {
                AppUtils.setStyledTitle(this, getString(StringIds.edit_user_title));
                method = 3;
            } else{
                AppUtils.setStyledTitle(this, getString(StringIds.crear_cuenta_title));
            }

            fragment = GeneradorFormularioFragment.newInstance(method);
            fragmentTag = "GeneradorFormularioFragment";

            // The save item appears only for the generated form, where tapping it runs
            // exportSaveFormsMobile; the built-in fragment leaves it hidden.
            showSaveItem();
        }

        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        fTransaction.replace(ViewIds.container, fragment, fragmentTag);
        fTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fTransaction.commit();
    }
    //endregion

    //region Menu
    /**
     * Hide logout button
     */
    public void hideLogoutItem() {
        if (menu != null) {
            MenuItem logoutItem = menu.findItem(ViewIds.action_logout);
            if (logoutItem != null) {
                logoutItem.setVisible(false);
            }
        }
    }

    /**
     * Hide edit / save button
     */
    public void hideSaveItem() {
        // The flag changes only when the menu exists. Example: a hide before onCreateOptionsMenu
        // leaves the flag true, so the hide in onCreateOptionsMenu still runs.
        if (saveButtonVisible && menu != null) {
            saveButtonVisible = false;
            MenuItem editItem = menu.findItem(ViewIds.action_guardar);
            if (editItem != null) {
                editItem.setVisible(false);
            }
        }
    }

    /**
     * Show logout button
     */
    public void showLogoutButton() {
        if (menu != null) {
            MenuItem logoutItem = menu.findItem(ViewIds.action_logout);
            if (logoutItem != null) {
                logoutItem.setVisible(true);
            }
        }
    }

    /**
     * Show edit / save button
     */
    public void showSaveItem() {
        // Mirror of hideSaveItem: the item is shown only if the flag says it is hidden and the
        // menu exists, and only then does the flag become true.
        if (!saveButtonVisible && menu != null) {
            saveButtonVisible = true;
            MenuItem editItem = menu.findItem(ViewIds.action_guardar);
            if (editItem != null) {
                editItem.setVisible(true);
            }
        }
    }

    public void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    //endregion

    //region Login
    public final void hideKeyboard() {
        // Without a focused view there is no window token to pass, so nothing is done.
        final View view = getCurrentFocus();
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public final void performLogin() {
        // A null result from buildBasicAuth is treated as invalid input and stops before any
        // dialog or request.
        final String auth = AppUtils.buildBasicAuth(username, password);
        if(auth == null){
            Toast.makeText(this, StringIds.error_datos_login, Toast.LENGTH_SHORT).show();
            return;
        }

        // An already-showing dialog is reused, so the retry after a 401 does not stack a second
        // dialog.
        if(progressDialog == null || !progressDialog.isShowing()){
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(StringIds.cargando));
            progressDialog.show();
        }

        // The requester reports either a message, which is passed to getUser, or a status code,
        // handled in onCode.
        new AccessTokenRequester(auth, getApplicationContext(),
                new ResultListener() {
            @Override
            public void onMessage(String msg) {
                AppUtils.getRestService(getApplicationContext()).getUser(msg, new Callback<Usuario>() {
                    @Override
                    public void success(Usuario usuario, Response response) {
                        dismissProgressDialog();

                        if(usuario != null){
                            // Store the credentials and the user
                            AppUtils.storeEncryptedKey(getApplicationContext(), auth);
                            AppUtils.saveUser(getApplicationContext(), username, usuario.getId());

                            AppUtils.getStoredPassword(getApplicationContext());

                            hideSaveItem();
                            showLogoutButton();
                            hideKeyboard();
                            Fragment fragment = getSupportFragmentManager().findFragmentByTag("login");
                            if(fragment != null && fragment instanceof ConfigFragment){
                                // Edit mode is entered only if the login fragment is still
                                // attached and visible when the response arrives.
                                if(fragment.isAdded() && fragment.isVisible()){
                                    //activate edit mode on login screen
                                    ((ConfigFragment) fragment).enterEditMode();
                                }
                            }

                            if (isActivityAvailable(ConfigActivity.this, ConfigActivity.this)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
                                builder.setTitle(StringIds.login_success_tit);
                                builder.setMessage(StringIds.login_success_desc);
                                // Success is reported only when the activity is not finishing;
                                // accepting is handled by ExitListener.
                                builder.setPositiveButton(android.R.string.ok, new ExitListener(ConfigActivity.this));
                                alertDialog = builder.show();
                            }
                        }else{
                            // A successful response without a user body is shown as a server
                            // connection error.
                            if(isActivityAvailable(ConfigActivity.this, ConfigActivity.this)){
                                showLoginError(ConfigActivity.this, StringIds.error_conexion_servidor);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Stays -1 when the error carries no response, such as a network failure,
                        // and then goes to the error branch.
                        int statusCode = -1;
                        try{
                            if(error != null && error.getResponse() != null){
                                statusCode = error.getResponse().getStatus();
                            }
                        }catch(Exception ex){
                            Log.getStackTraceString(ex);
                        }

                        // On a first 401 the login is repeated once with the same username and
                        // password. The progress dialog is left showing here because performLogin
                        // reuses it; a second 401 is reported like any other failure.
                        if(statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && !loginRetried){
                            loginRetried = true;
                            retryLogin(ConfigActivity.this);
                        }else{
                            if(isActivityAvailable(ConfigActivity.this, ConfigActivity.this)){
                                showLoginError(ConfigActivity.this, StringIds.error_conexion_servidor);
                            }
                            dismissProgressDialog();
                        }
                        // The stack trace string is built for every failure, including the one
                        // that triggers a retry.
                        Log.getStackTraceString(error);
                    }
                });
            }

            @Override
            public void onCode(int code) {
                // Example: code 401 shows the incorrect-login message; 500 or any other code shows
                // the connection error.
                int errorMessage;
                // If the activity is finishing, nothing is shown here and the progress dialog is
                // left to onStop.
                if(isActivityAvailable(ConfigActivity.this, ConfigActivity.this)){
                    dismissProgressDialog();
                    switch(code){
                        case 401:
                            errorMessage = StringIds.error_login_incorrecto;
                            break;
                        default:
                            errorMessage = StringIds.error_conexion_servidor;
                            break;
                    }
                    showLoginError(ConfigActivity.this, errorMessage);
                }
            }
        });
    }

    /**
     * Same storage as the success path of performLogin, but with an id supplied by the caller
     * instead of the server.
     */
    public final void saveCredentials(int idUser, String username, String password){
        String stringToEncrypt = AppUtils.buildBasicAuth(username, password);
        AppUtils.storeEncryptedKey(getApplicationContext(), stringToEncrypt);
        AppUtils.saveUser(getApplicationContext(), username, idUser);
    }
    //endregion

    //region Navigation
    @Override
    public void goBack() {
        // On the login screen the activity finishes with RESULT_OK. On the signup screen, or
        // before any screen was set, the title is reset and the login screen is shown again with
        // an animation.
        switch(currentScreen){
            case 1:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                AppUtils.setStyledTitle(this, getString(StringIds.config_title));
                showLoginFragment(true);
                break;
        }
    }
    //endregion
}
