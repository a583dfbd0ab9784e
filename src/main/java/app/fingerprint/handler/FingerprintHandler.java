/*
 * Drives the on-screen state of fingerprint authentication. startListening begins a
 * FingerprintManager authentication with this object as the system callback, and each system event
 * updates the icon and status text. Errors and hints show in the warning color and revert to the
 * hint after 1300 ms. A success shows the success state and calls onSuccess 650 ms later, while a
 * non-cancelled error calls onError after 1300 ms. The owning dialog cancels through the shared
 * cancellationSignal and cancelled fields.
 */
package app.fingerprint.handler;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import app.fingerprint.ui.ColorRes;
import app.fingerprint.ui.DrawableResources;
import app.fingerprint.ui.StringResources;

/**
 * Small helper class to manage text/icon around fingerprint authentication UI.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    public static class FingerprintHolder {
        public final FingerprintManager fingerprintManager;

        public FingerprintHolder(FingerprintManager fingerprintManager) {
            this.fingerprintManager = fingerprintManager;
        }
    }

    public final FingerprintManager fingerprintManager;

    public final FingerprintCallback callback;

    // Extra constructor parameter type; callers pass null.
    public interface Listener { }

    public interface FingerprintCallback {
        void onSuccess();
        void onError();
    }

    public final ImageView icon;
    public final TextView statusText;

    public CancellationSignal cancellationSignal;
    public boolean cancelled;

    /**
     * The listener argument is accepted but not stored.
     */
    public FingerprintHandler(FingerprintManager fingerprintManager, ImageView icon, TextView statusText, FingerprintCallback callback, Listener listener) {
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
        this.statusText = statusText;
        this.callback = callback;
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) throws SecurityException {
        // Both checks return without starting authentication or changing the icon, so no result
        // callback follows from this call.
        if (!fingerprintManager.isHardwareDetected())
            return;

        if (!fingerprintManager.hasEnrolledFingerprints())
            return;

        // Each call gets a fresh signal, and cancelled is reset so that errors from this session
        // are reported.
        cancellationSignal = new CancellationSignal();
        cancelled = false;
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null);
        icon.setImageResource(DrawableResources.ic_fp_40px);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!cancelled) {
            showError(errString);
            // Delayed by the same 1300 ms as the text reset, so the user sees the error before
            // onError runs.
            icon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            }, 1300L);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // A rejected finger only shows a message; authentication keeps running and no callback is
        // made.
        showError(icon.getResources().getString(StringResources.fp_fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Cancels any pending reset so the success text is not overwritten by the hint.
        statusText.removeCallbacks(resetTextRunnable);
        icon.setImageResource(DrawableResources.ic_fingerprint_success);
        statusText.setTextColor(statusText.getResources().getColor(ColorRes.success_color, null));
        statusText.setText(statusText.getResources().getString(StringResources.fp_fingerprint_success));
        icon.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        }, 650L);
    }

    /**
     * Each call restarts the 1300 ms reset timer, so repeated errors keep the latest message
     * visible for the full interval.
     */
    public final void showError(CharSequence error) {
        icon.setImageResource(DrawableResources.ic_fingerprint_error);
        statusText.setText(error);
        statusText.setTextColor(statusText.getResources().getColor(ColorRes.warning_color, null));
        statusText.removeCallbacks(resetTextRunnable);
        statusText.postDelayed(resetTextRunnable, 1300L);
    }

    public Runnable resetTextRunnable = new Runnable() {
        @Override
        public void run() {
            statusText.setTextColor(statusText.getResources().getColor(ColorRes.hint_color, null));
            statusText.setText(statusText.getResources().getString(StringResources.fp_fingerprint_hint));
            icon.setImageResource(DrawableResources.ic_fp_40px);
        }
    };
}
