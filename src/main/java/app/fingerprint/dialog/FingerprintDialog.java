/*
 * Fingerprint prompt shown as a platform DialogFragment. It builds its view, creates a
 * FingerprintHandler with itself as the callback, starts listening in onResume and cancels in
 * onPause. The handler reports back through onSuccess or onError, which forward to the externally
 * assigned FingerprintHelper and then dismiss the dialog. The caller must set controller,
 * cryptoObject and the optional okClickListener before those callbacks or button taps happen.
 */
package app.fingerprint.dialog;

import app.util.AppUtils;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.fingerprint.handler.FingerprintHandler;
import app.fingerprint.ui.FingerprintHelper;
import app.fingerprint.ui.FingerprintSetupException;
import app.fingerprint.ui.LayoutRes;
import app.fingerprint.ui.StringResources;
import app.fingerprint.ui.ViewResources;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialog extends DialogFragment implements FingerprintHandler.FingerprintCallback {
    public FingerprintHandler.FingerprintHolder holder;
    public FingerprintHandler handler;
    public FingerprintHelper controller;
    public FingerprintManager.CryptoObject cryptoObject;

    public View fingerprintContainer;
    public Button cancelButton;

    /**
     * When left null the OK button is hidden; it must be set before onCreateView runs.
     */
    public View.OnClickListener okClickListener = null;

    @Override
    public void onSuccess() {
        // Invoked by the handler 650 ms after a successful match; throws FingerprintSetupException
        // if no controller was assigned.
        ensureController();

        // Success goes on to listener.onAuthenticated only when the controller can encrypt; otherwise it is
        // reported through handleError(5).
        if (controller.canEncrypt())
            controller.callback.onAuthenticated(controller);
        else
            controller.handleError(5);
        dismiss();
    }

    @Override
    public void onError() {
        // Invoked 1300 ms after an authentication error that was not marked cancelled, so the
        // error text has already been shown.
        ensureController();

        controller.handleError(6);
        dismiss();
    }

    public final void ensureController() {
        if(controller==null)
            throw new FingerprintSetupException("Fingerprint Dialog must have a FingerprintHandler");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        holder = new FingerprintHandler.FingerprintHolder(AppUtils.getFingerprintManager(getActivity()));
        // Retained across configuration changes, so the holder, controller and cryptoObject set on
        // this instance survive activity recreation.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutRes.fingerprint_dialog_container, container, false);

        // Do nothing if fragment not added to the activity
        if (!isAdded()) {
            // Returns the bare view, leaving the handler and both buttons unwired.
            return v;
        }

        // Set dialog title
        getDialog().setTitle(getString(StringResources.fp_sign_in));

        // Init views
        cancelButton = v.findViewById(ViewResources.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onCanceled(controller);
                dismiss();
            }
        });

        Button okButton = v.findViewById(ViewResources.ok_button);
        if(okClickListener!=null)
            okButton.setOnClickListener(okClickListener);
        else
            okButton.setVisibility(View.GONE);
        fingerprintContainer = v.findViewById(ViewResources.fingerprint_container);

        // Create a new instance of Fingerprint Handler
        handler = new FingerprintHandler(holder.fingerprintManager,
                (ImageView) v.findViewById(ViewResources.fingerprint_icon),
                (TextView) v.findViewById(ViewResources.fingerprint_status),
                this,
                null);

        // Initialize views
        cancelButton.setText(StringResources.fp_cancel);

        fingerprintContainer.setVisibility(View.VISIBLE);

        return v;
    }



    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stop listening for fingerprints
            FingerprintHandler handler = this.handler;
            CancellationSignal cancellationSignal = handler.cancellationSignal;
            if (cancellationSignal != null) {
                // Set before cancel() so that an error reported after cancellation is ignored by
                // the handler rather than shown and forwarded to onError.
                handler.cancelled = true;
                cancellationSignal.cancel();
                // Clearing the signal makes a second onPause without an intervening onResume do
                // nothing.
                handler.cancellationSignal = null;
            }
        } catch (SecurityException se) {
            ensureController();

            controller.handleError(4);
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Quietly does nothing when there is no hardware or no enrolled fingerprint, which
            // leaves the dialog open without listening. A SecurityException, such as one from a
            // missing permission, ends the dialog with handleError(4).
            handler.startListening(cryptoObject);
        } catch (SecurityException se) {
            ensureController();

            controller.handleError(4);
            dismiss();
        }
    }
}
