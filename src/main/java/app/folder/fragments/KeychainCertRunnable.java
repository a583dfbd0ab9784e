package app.folder.fragments;

import android.widget.Toast;

import app.resources.StringIds;
import app.certificate.CertificateInfo;
import dnie.callbacks.CertificateSelectionCallback;
import app.fingerprint.error.FingerprintException;
import com.valnomex.esigna.mobile.sede.helpers.Statics;

/**
 * Runs on the UI thread (posted by selectSignMethod for "Keychain" and "Token de audio"). It sets up the certificate
 * store and shows each certificate the user picks on the config screen.
 */
public class KeychainCertRunnable implements Runnable {
    public final ConfigFragment fragment;

    public KeychainCertRunnable(ConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            // If initialize() throws, the selection listener is never set and only the toast
            // appears.
            Statics.initCertificates(fragment.getActivity()).initialize();
            Statics.initCertificates(fragment.getActivity()).setCanListener(new CertificateSelectionCallback() {
                @Override
                public void onCertificateSelected(CertificateInfo certificateInfo) {
                    ConfigFragment.showCertificate(fragment, certificateInfo);
                }
            });
        } catch (FingerprintException e) {
            Toast.makeText(fragment.getActivity(), StringIds.error_seleccionando_cert, Toast.LENGTH_SHORT).show();
        }
    }
}
