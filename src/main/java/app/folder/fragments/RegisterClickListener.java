/*
 * Handles the register button of a CreateAccountFragment by reading the fragment's fields and
 * dialog on every click. It first requires a network connection, then checks the form fields in a
 * fixed order and stops with a toast at the first invalid one. When every field passes, it
 * serialises them plus the selected document type to JSON. It shows a non-cancelable progress
 * dialog stored on the fragment and sends the body through the REST service's createUsuario, with
 * a CreateAccountCallback built on the same fragment.
 */
package app.folder.fragments;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import org.json.JSONObject;

import app.resources.StringIds;
import app.util.AppUtils;
import app.util.FieldValidator;

import retrofit.mime.TypedByteArray;


/**
 * Listener for register click
 */
public class RegisterClickListener implements View.OnClickListener {

    public final CreateAccountFragment fragment;

    public RegisterClickListener(final CreateAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        // Verify internet
        boolean is_valid = true;
        // Without a network, only a short toast is shown, and neither validation nor the request
        // happens.
        if (!AppUtils.isNetworkAvailable(fragment.getActivity())) {
            is_valid = false;
            Toast.makeText(fragment.getActivity(), StringIds.error_no_conexion, Toast.LENGTH_SHORT).show();
        }

        if (is_valid) {
            // Validations
            FieldValidator fieldValidator = new FieldValidator();
            // Both patterns come from string resources and are set on the validator before any
            // isValidField call.
            fieldValidator.usernamePattern = fragment.getString(StringIds.username_pattern);
            fieldValidator.passwordPattern = fragment.getString(StringIds.password_pattern);
            is_valid = true;

            // The fields are checked in this order: name, surnames, email, id, username, password.
            // Each is paired with its own integer code for isValidField, and only the first
            // failing field gets a toast.
            if(!fieldValidator.isValidField(fragment.nameField.getText().toString(), 5)) {
                Toast.makeText(fragment.getActivity(), StringIds.validacion_nombre, Toast.LENGTH_SHORT).show();
                is_valid = false;
            } else if(!fieldValidator.isValidField(fragment.surnamesField.getText().toString(), 5)) {
                Toast.makeText(fragment.getActivity(), StringIds.validacion_apellidos, Toast.LENGTH_SHORT).show();
                is_valid = false;
            } else if(!fieldValidator.isValidField(fragment.emailField.getText().toString(), 3)) {
                Toast.makeText(fragment.getActivity(), StringIds.validacion_email, Toast.LENGTH_SHORT).show();
                is_valid = false;
            } else if(!fieldValidator.isValidField(fragment.idField.getText().toString(), 4)) {
                Toast.makeText(fragment.getActivity(), StringIds.validacion_cedula, Toast.LENGTH_SHORT).show();
                is_valid = false;
            } else if(!fieldValidator.isValidField(fragment.usernameField.getText().toString(), 1)) {
                Toast.makeText(fragment.getActivity(), StringIds.validacion_usuario, Toast.LENGTH_SHORT).show();
                is_valid = false;
            } else if(!fieldValidator.isValidField(fragment.passwordField.getText().toString(), 2)) {
                // The password message uses LENGTH_LONG, unlike the other validation toasts.
                Toast.makeText(fragment.getActivity(), StringIds.validacion_contrasenya, Toast.LENGTH_LONG).show();
                is_valid = false;
            }

            if (is_valid) {
                TypedByteArray typedByteArray = null;
                JSONObject obj= new JSONObject();
                try {

                    obj.put("name", fragment.nameField.getText().toString());
                    obj.put("surname", fragment.surnamesField.getText().toString());
                    obj.put("nif", fragment.idField.getText().toString());
                    obj.put("user", fragment.usernameField.getText().toString());
                    obj.put("pass", fragment.passwordField.getText().toString());
                    obj.put("email", fragment.emailField.getText().toString());

                    // With no spinner selection, index 0 is used, so docTypeValues must hold at
                    // least one entry and line up with the spinner positions.
                    int selectedPosition = fragment.docTypeSpinner.getSelectedItemPosition();
                    if (selectedPosition == Spinner.INVALID_POSITION) {
                        selectedPosition = 0;
                    }

                    obj.put("tipoDoc", fragment.docTypeValues[selectedPosition]);

                    // The body is sent as the UTF-8 bytes of the JSON text with content type
                    // application/json.
                    typedByteArray = new TypedByteArray("application/json", obj.toString().getBytes("UTF-8"));

                } catch (Exception ex) {
                    Log.getStackTraceString(ex);
                }

                /* Show progress dialog */
                if (fragment.progressDialog==null || !fragment.progressDialog.isShowing()) {
                    fragment.progressDialog = new ProgressDialog(fragment.getActivity());
                    fragment.progressDialog.setMessage(fragment.getString(StringIds.cargando));
                    fragment.progressDialog.setCancelable(false);
                    fragment.progressDialog.show();
                }

                // The request carries the language from AppUtils.getApiLanguage, and the
                // CreateAccountCallback built on the fragment handles the asynchronous result.
                AppUtils.getRestService(fragment.getActivity()).createUsuario(typedByteArray,
                        AppUtils.getApiLanguage(fragment.getActivity()),
                        new CreateAccountCallback(fragment));
            }

        }
    }
}
