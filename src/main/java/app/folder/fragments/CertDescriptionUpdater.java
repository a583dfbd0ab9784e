/*
 * Shows a certificate on the config screen's certificate label. A non-null certificate puts its
 * subject into the formatted description string, and null sets the empty-description string.
 * ConfigFragment.showCertificate hands it to runOnUiThread.
 */
package app.folder.fragments;

import app.resources.StringIds;
import app.certificate.CertificateInfo;

public class CertDescriptionUpdater implements Runnable {
    public final CertificateInfo certificate;
    public final ConfigFragment fragment;

    public CertDescriptionUpdater(ConfigFragment fragment, CertificateInfo certificate) {
        this.fragment = fragment;
        this.certificate = certificate;
    }

    @Override
    public void run() {
        if (certificate != null) {
            fragment.certLabel.setText(String.format(fragment.getString(StringIds.descripcion_certificado), certificate.subject));
        } else {
            fragment.certLabel.setText(StringIds.descripcion_certificado_vacia);
        }
    }
}
