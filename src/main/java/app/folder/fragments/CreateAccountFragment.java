/*
 * Shows the account-creation form: email, username, password, id, name, surnames, a document-type
 * spinner and a show-password switch. The widgets and registeredUserId are public fields, so the
 * click listeners and CreateAccountCallback read the form from here and write the new id and the
 * result dialog back. goToMenu opens the menu activity and finishes the host activity only while
 * that result dialog is showing. It runs from the dialog's OK button and again from onStop.
 * dismissProgress is shared by the callback and onStop.
 */
package app.folder.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.resources.ArrayResources;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppUtils;
import ui.adapters.TypefaceAdapter;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.ConfigColors;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;

import java.util.Arrays;

public class CreateAccountFragment extends Fragment {

    public EditText emailField;
    public EditText usernameField;
    public EditText passwordField;
    public EditText idField;
    public EditText nameField;
    public EditText surnamesField;
    public Spinner docTypeSpinner;
    /**
     * Filled from the valores_documento array, while the spinner itself shows the tipos_documento
     * labels.
     */
    public String[] docTypeValues;
    /**
     * Written by CreateAccountCallback from the response header and 0 until then.
     */
    public int registeredUserId;
    public View rootView;
    public AlertDialog dialog;
    public ProgressDialog progressDialog;

    /**
     * Does nothing unless the result dialog exists and is showing. For example, after OK dismisses
     * it, the later onStop call finds it hidden and does not start the menu a second time.
     */
    public void goToMenu() {
        if (isAdded() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            startActivity(new Intent(getContext(), com.valnomex.esigna.mobile.sede.views.activities.MenuActivity.class));
            getActivity().finish();
        }
    }

    /**
     * Tolerates a null or already hidden progress dialog, so both the callback and onStop can call
     * it.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_crear_cuenta, container, false);
        // Lookups, styling and listeners are set only while attached. Otherwise the bare inflated
        // layout is returned.
        if (isAdded()) {
            ServerConfig config = AppUtils.getServerConfig(getContext());
            int primaryColor = ConfigColors.getPrimaryOrDefault(getContext(), config.getColors());

            AppUtils.setStyledTitle(getActivity(), getString(StringIds.crear_cuenta_title));
            // Keeps the soft keyboard hidden when the screen opens.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            emailField = rootView.findViewById(ViewIds.email);
            usernameField = rootView.findViewById(ViewIds.usuario);
            passwordField = rootView.findViewById(ViewIds.contrasenya);
            idField = rootView.findViewById(ViewIds.cedula);
            nameField = rootView.findViewById(ViewIds.nombre);
            surnamesField = rootView.findViewById(ViewIds.apellidos);

            docTypeValues = getResources().getStringArray(ArrayResources.valores_documento);
            docTypeSpinner = rootView.findViewById(ViewIds.tipoDoc);
            TypefaceAdapter adapter = new TypefaceAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, Arrays.asList(getResources().getStringArray(ArrayResources.tipos_documento)));
            docTypeSpinner.setAdapter(adapter);

            SwitchCompat showPasswordSwitch = rootView.findViewById(ViewIds.mostrarPass);
            // Showing or hiding the password is handled by PasswordToggleListener, which receives
            // this fragment.
            showPasswordSwitch.setOnCheckedChangeListener(new PasswordToggleListener(this));
            showPasswordSwitch.setTypeface(Statics.getTypeface(getContext(), getString(StringIds.typeface_normal)));

            TextView crear = rootView.findViewById(ViewIds.crear);
            crear.setTextColor(primaryColor);
            // Tapping "crear" is handled by RegisterClickListener, which reads the form fields
            // from this fragment.
            crear.setOnClickListener(new RegisterClickListener(this));
        }
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen while the result dialog is up still moves on to the menu.
        goToMenu();
        dismissProgress();
    }

}
