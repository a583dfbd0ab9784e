/*
 * Runs the configuration screen for the login user and password, account creation or editing, and
 * the choice of signing method. onCreateView binds the views and picks edit mode when a user is
 * stored, filling the name and loading the certificate through CertLoadTask; otherwise it shows a
 * blank form. onResume attaches text watchers that reveal the save item only after a real password
 * edit, and onPause detaches them. A tap on the certificate row lists the server's signing methods
 * and passes the chosen display name to selectSignMethod, which stores its key and starts that
 * method's setup. progressDialog is shared with DraftCreateCallback and certLabel with
 * CertDescriptionUpdater.
 */
package app.folder.fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.ConfigColors;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;
import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;

import app.resources.BoolResources;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.certificate.CardSigner;
import app.certificate.CertificateInfo;
import app.cert.auth.CsCertificateManager;
import app.cert.auth.DnieManager;
import dnie.callbacks.SignCallback;
import app.util.AppHelper;
import app.util.AppUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedByteArray;

public class ConfigFragment extends Fragment implements View.OnClickListener {
    /**
     * DraftCreateCallback dismisses this dialog when the draft request ends, and createDraft
     * reuses it while it is showing.
     */
    public ProgressDialog progressDialog;
    public TextWatcher userWatcher;
    public TextWatcher passWatcher;
    /**
     * Becomes true once the password text changes while passWatcher is attached. refreshButtons
     * needs it, and while it is false the password field's focus listener clears the field.
     */
    public boolean passEdited = false;

    public TextView createAccountView;
    public View certRow;
    public EditText userField;
    public EditText passField;
    public TextView certLabel;
    public TextView resetPassView;
    public TextView editUserView;

    /**
     * Asks the server for an anonymous draft of the sign-up procedure, and DraftCreateCallback
     * handles the reply. The body is the JSON object {"idTmt": <sign-up procedure id>}, sent as
     * UTF-8 application/json. An exception while building the body skips the request.
     */
    public static void createDraft(final ConfigFragment fragment, ServerConfig serverConfig) {
        JSONObject object = new JSONObject();
        try {
            object.put("idTmt", serverConfig.getIdTramiteSignUp());
            byte[] bytes = object.toString().getBytes("UTF-8");
            TypedByteArray jsonBody = new TypedByteArray("application/json", bytes);
            // A new dialog is made only when none is showing, so repeated taps share one dialog
            // for the callback to dismiss.
            if (fragment.progressDialog == null || !fragment.progressDialog.isShowing()) {
                fragment.progressDialog = new ProgressDialog(fragment.getContext());
                fragment.progressDialog.setMessage(fragment.getString(StringIds.cargando));
                fragment.progressDialog.show();
            }
            AppUtils.getRestService(fragment.getActivity()).createBorradorAnonimo(AppUtils.getApiLanguage(fragment.getActivity()), jsonBody, new DraftCreateCallback(fragment));
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_config, container, false);

        if (isAdded()) {
            AppUtils.setStyledTitle(getActivity(), getString(StringIds.config_title));
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            createAccountView = rootView.findViewById(ViewIds.crear);
            certRow = rootView.findViewById(ViewIds.filaCertificado);
            userField = rootView.findViewById(ViewIds.usuario);
            passField = rootView.findViewById(ViewIds.contrasenya);
            certLabel = rootView.findViewById(ViewIds.certificado);
            resetPassView = rootView.findViewById(ViewIds.reset_pass);
            editUserView = rootView.findViewById(ViewIds.edit_user);

            ServerConfig serverConfig = AppUtils.getServerConfig(getContext());
            // The server config's primary color, or a default, tints the three link-style text
            // views.
            int colorPrincipal = ConfigColors.getPrimaryOrDefault(getContext(), serverConfig.getColors());
            createAccountView.setTextColor(colorPrincipal);
            resetPassView.setTextColor(colorPrincipal);
            editUserView.setTextColor(colorPrincipal);

            createAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty sign-up procedure id sends sign-up through a draft of that
                    // procedure. Otherwise the activity's own sign-up screen opens, with false
                    // where the edit-user link passes true.
                    boolean hasTramite = AppUtils.getServerConfig(getContext()).getIdTramiteSignUp() != null &&
                            !AppUtils.getServerConfig(getContext()).getIdTramiteSignUp().isEmpty();
                    if (hasTramite) {
                        createDraft(ConfigFragment.this, AppUtils.getServerConfig(getContext()));
                    } else {
                        ((ConfigActivity)getActivity()).showSignupFragment(false);
                    }
                }
            });
            editUserView.setOnClickListener(this);

            // Without certificate signing, the certificate row and its border are hidden. A GONE
            // row cannot be tapped, even though its listener is set below.
            if (!AppHelper.isCertificateSigningAllowed(getContext())) {
                certRow.setVisibility(View.GONE);
                rootView.findViewById(ViewIds.borderCertificado).setVisibility(View.GONE);
            }

            if (AppUtils.hasUser(getActivity())) {
                enterEditMode();
                // A stored user means edit mode. The name comes from the "user" preference, or ""
                // if it is absent.
                SharedPreferences prefs= Statics.getPrefs(getActivity());

                userField.setText(prefs.getString("user", ""));

                passField.setFocusable(true);
                // Until the password is edited, focusing the field clears it, so any text it holds
                // is replaced rather than appended to.
                passField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && !passEdited) {
                            passField.setText("");
                        }
                    }
                });

                if (AppHelper.isCertificateSigningAllowed(getContext())) {
                    // Full opacity marks the row as usable. CertLoadTask then reads the signer's
                    // current certificate off the main thread, so that certLabel can show it.
                    certRow.setAlpha(1f);
                    (new CertLoadTask()).execute();
                }

            } else {
                resetForm();
            }

            // Set in both modes, because onClick itself rejects taps when no user is stored.
            certRow.setOnClickListener(this);
            // The watchers are attached only in onResume, which follows onCreateView, so the
            // setText calls above never set passEdited. This line starts the screen as unedited.
            passEdited = false;
        }

        return rootView;
    }

    /**
     * Locks the stored credentials by disabling both fields and hiding the reset and create links.
     * The edit-user link shows only when the server config names a sign-up form file and the
     * allow_edit_user_info resource is true.
     */
    public void enterEditMode() {
        userField.setEnabled(false);
        passField.setEnabled(false);
        resetPassView.setVisibility(View.GONE);
        createAccountView.setVisibility(View.GONE);

        certRow.setAlpha(1f);

        String formFile = AppUtils.getServerConfig(getContext()).getFormFileSignup();
        boolean allowEdit = formFile != null && !formFile.isEmpty() && getContext().getResources().getBoolean(BoolResources.allow_edit_user_info);
        if (allowEdit) {
            editUserView.setVisibility(View.VISIBLE);
        } else {
            editUserView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the screen to a blank login form. The create-account link follows the server's
     * canCreateAccount flag. The reset-password link follows the allow_reset_password resource,
     * and this is the only place it gets its click listener. The certificate row is dimmed to half
     * opacity and its label goes back to the generic text.
     */
    public void resetForm() {
        userField.setEnabled(true);
        passField.setEnabled(true);
        editUserView.setVisibility(View.GONE);
        if (AppUtils.getServerConfig(getContext()).getCanCreateAccount()) {
            createAccountView.setVisibility(View.VISIBLE);
        } else {
            createAccountView.setVisibility(View.GONE);
        }

        boolean allowResetPass = getResources().getBoolean(BoolResources.allow_reset_password);
        if (allowResetPass) {
            resetPassView.setOnClickListener(this);
            resetPassView.setVisibility(View.VISIBLE);
        } else {
            resetPassView.setVisibility(View.GONE);
        }

        userField.setText("");
        passField.setText("");

        certRow.setAlpha(0.5f);
        certLabel.setText(StringIds.certificado);
    }

    /**
     * doInBackground returns the signer's current card session on a worker thread. onPostExecute
     * runs on the main thread and shows the session only while the fragment is attached, because
     * showCertificate needs getActivity.
     */
    public class CertLoadTask extends AsyncTask<Void, Void, CertificateInfo> {
        @Override
        public CertificateInfo doInBackground(Void... params) {
            CardSigner cardSigner = Statics.initCertificates(getActivity());
            return cardSigner.getCardSession();
        }

        @Override
        public void onPostExecute(CertificateInfo certificateInfo) {
            super.onPostExecute(certificateInfo);
            if (isAdded()) {
                showCertificate(ConfigFragment.this, certificateInfo);
            }
        }
    }

    /**
     * runOnUiThread runs the update at once when called on the UI thread and posts it from any
     * other thread. CertLoadTask and KeychainCertRunnable's selection callback both come through
     * here.
     */
    public static void showCertificate(ConfigFragment fragment, CertificateInfo certificateInfo) {
        fragment.getActivity().runOnUiThread(new CertDescriptionUpdater(fragment, certificateInfo));
    }

    /**
     * The save item shows only when both trimmed fields are non-empty and the password changed
     * while watched. Example: user "ana" with password "   " trims to empty and hides it, while
     * user "ana" with a typed "x" shows it.
     */
    public void refreshButtons() {
        if (userField.getText().toString().trim().equals("") || passField.getText().toString().trim().equals("") || !passEdited) {
            ((ConfigActivity) getActivity()).hideSaveItem();
        } else {
            ((ConfigActivity) getActivity()).showSaveItem();
        }
    }

    /**
     * Removing the watchers here pairs with onResume creating new ones, so each resume leaves one
     * watcher per field instead of stacking them.
     */
    @Override
    public void onPause() {
        if (isAdded()) {
            userField.removeTextChangedListener(userWatcher);
            passField.removeTextChangedListener(passWatcher);
            userWatcher = null;
            passWatcher = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (isAdded()) {
            userWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    refreshButtons();
                }

                @Override
                public void afterTextChanged(Editable s) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            };
            passWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    passEdited = true;
                    refreshButtons();
                }

                @Override
                public void afterTextChanged(Editable s) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            };
            userField.addTextChangedListener(userWatcher);
            passField.addTextChangedListener(passWatcher);
        }
        super.onResume();
    }

    public static void applySignMethod(ConfigFragment fragment, String name) {
        fragment.selectSignMethod(name);
    }

    /**
     * Persists the selected method's key. A name that matches no method stores "" as the type.
     * "Keychain", "Token de audio", "Firma centralizada" and "Software" trigger further action
     * here; any other name is just saved.
     */
    public final void selectSignMethod(final String nombreCert) {
        // Map the displayed method name back to its key
        Statics.certType = nombreCert.equals(AppUtils.getCertificateName(getActivity(), "android")) ? "android" :
                nombreCert.equals(AppUtils.getCertificateName(getActivity(), "cert")) ? "cert" :
                        nombreCert.equals(AppUtils.getCertificateName(getActivity(), "ixsarel")) ? "ixsarel" :
                                nombreCert.equals(AppUtils.getCertificateName(getActivity(), "cs")) ? "cs" :
                                        nombreCert.equals(AppUtils.getCertificateName(getActivity(), "dnie3.0")) ? "dnie3.0" : "";
        // Stored under "scert" with apply, which writes asynchronously. The write happens before
        // the isAdded check, so it is made even while the fragment is detached.
        Statics.getPrefsEditor(getActivity()).putString("scert", Statics.certType).apply();

        // The switch works on the display name, not the stored key. It runs only while the
        // fragment is attached, because every branch uses getActivity or the views.
        if (isAdded()) {
            switch (nombreCert) {
                case "Token de audio":
                    // The token's state arrives on the main looper: its list opens after that.
                    Statics.initCertificates(getActivity());
                    certRow.post(new KeychainCertRunnable(this));
                    break;
                case "Keychain":
                    getActivity().runOnUiThread(new KeychainCertRunnable(this));
                    break;
                case "Firma centralizada":
                    // The first choice enrols the stored user with the certificate service under a PIN typed now.
                    final CsCertificateManager cs = (CsCertificateManager) Statics.initCertificates(getActivity());
                    if (cs.preferences.getString("csu", null) == null) {
                        final String user = Statics.getPrefs(getActivity()).getString("user", null);
                        cs.requestPin(false, false, new SignCallback() {
                            public void onPinAccepted(String pin) { cs.enrol(user, pin); }
                            public void onCanceled() {}
                            public void onError() {}
                        });
                    }
                    break;
                case "Software":
                    // focus decides whether the certificate screen opens. It ends false only when
                    // the signer is not a DnieManager, saveKeyStore returns false, or the decode
                    // throws. With an existing keystore file, or with no stored password, it stays
                    // true.
                    boolean focus = true;
                    CardSigner certificates = Statics.initCertificates(getActivity());
                    if (certificates instanceof DnieManager) {
                        DnieManager manager = (DnieManager) certificates;
                        if (!manager.hasKeyStoreFile()) {
                            try {
                                // Stored value is a Basic auth header; the password follows the ':'
                                String cred = AppUtils.getStoredPassword(getActivity());
                                if (cred != null) {
                                    cred = cred.replace("Basic ", "");
                                    // For a decoded value "user:se:cret", credentials[1] is
                                    // "se:cret", all after the first ':'. A value with no ':'
                                    // throws ArrayIndexOutOfBoundsException, which the catch turns
                                    // into focus = false.
                                    String[] credentials = new String(Base64.decode(cred, Base64.DEFAULT), Charset.forName("UTF-8")).split(":", 2);
                                    // saveKeyStore receives the decoded password and null as its
                                    // second argument, and its boolean result becomes focus.
                                    focus = manager.saveKeyStore(credentials[1], null);
                                }
                            } catch (Exception e) {
                                focus = false;
                            }
                        }
                    } else {
                        focus = false;
                    }

                    if (focus) {
                        // Opening the certificate screen records screen number 3 on the activity
                        // and sets the title. It hides the keyboard and the save and logout items,
                        // then lets CertificateFragment replace the container under the tag
                        // "SwFragment".
                        ConfigActivity activity = (ConfigActivity) getActivity();
                        activity.currentScreen=3;
                        AppUtils.setStyledTitle(activity, activity.getString(StringIds.certificados));
                        activity.hideKeyboard();
                        activity.hideSaveItem();
                        activity.hideLogoutItem();
                        FragmentManager fm = activity.getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();

                        CertificateFragment newFragment = new CertificateFragment();
                        ft.replace(ViewIds.container, newFragment, "SwFragment");
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commit();
                    } else {
                        Toast.makeText(getActivity(), StringIds.error_configurando_certificado, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == ViewIds.filaCertificado) {
            // Choosing a signing method needs a stored user. Without one, a toast asks to
            // configure the login first.
            if (!AppUtils.hasUser(getActivity())) {
                Toast.makeText(getActivity(), StringIds.configure_login, Toast.LENGTH_SHORT).show();
                return;
            }
            final String cert = Statics.getCertType(getActivity());
            try {
                final ArrayList<String> listItemsAllow = new ArrayList<>();
                String[] signMethods = AppUtils.getServerConfig(getActivity()).getSignatureMethods();
                // The server's method keys pass through a JSONArray and back to strings. A
                // JSONException ends the tap silently, and each key is turned into its display
                // name for the list.
                JSONArray signMethodsMap = new JSONArray(Arrays.asList(signMethods));
                for (int i = 0; i < signMethodsMap.length(); i++) {
                    String method = signMethodsMap.getString(i);
                    listItemsAllow.add(AppUtils.getCertificateName(getActivity(), method));
                }

                // More than one method opens a single-choice dialog, exactly one is applied
                // without asking, and none shows a toast. Example: keys ["android", "cs"] give a
                // two-item dialog, while ["cs"] alone calls selectSignMethod with the display name
                // of "cs".
                int numMethods = listItemsAllow.size();
                if (numMethods > 1) {
                    final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);
                    adapter.addAll(listItemsAllow);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(StringIds.seleccione_opcion);
                    // The stored method's display name picks the preselected row. A name not in
                    // the list gives -1, which leaves no row checked.
                    int checked = listItemsAllow.indexOf(AppUtils.getCertificateName(getActivity(), cert));
                    builder.setSingleChoiceItems(adapter, checked, new ListItemDialogListener(ConfigFragment.this, listItemsAllow));
                    builder.setNegativeButton(StringIds.cancelar, new DismissClickListener(ConfigFragment.this));
                    builder.show();
                } else if (numMethods == 1) {
                    String method = listItemsAllow.get(0);
                    selectSignMethod(method);
                } else {
                    Toast.makeText(getActivity(), StringIds.error_no_hay_metodos_firma, Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (JSONException e) {
                return;
            }
        } else if (viewId == ViewIds.reset_pass) {
            // Reset password asks for confirmation first. Only the positive button is set, and
            // ResetPasswordClickListener handles it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(StringIds.restablecer_pass);
            builder.setMessage(getString(StringIds.restablecer_pass_msg));
            builder.setPositiveButton(StringIds.aceptar, new ResetPasswordClickListener(ConfigFragment.this));
            builder.show();
        } else if (viewId == ViewIds.edit_user) {
            ((ConfigActivity)getActivity()).showSignupFragment(true);
        }
    }
}
