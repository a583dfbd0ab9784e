/*
 * Accepts a TLS connection only when one of the peer's certificates is byte-for-byte identical to
 * the certificate in SslConfig and the requested hostname equals the host of the configured URL.
 */
package app.util.ssl;

import android.net.Uri;
import android.util.Log;

import java.security.cert.Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Verifies host and connection SSL certificate.
 */
public class CertHostnameVerifier implements HostnameVerifier {

    /** Server configuration object. */
    public final SslConfig config;

    /**
     * Constructor.
     *
     * @param config Server configuration object.
     */
    public CertHostnameVerifier(SslConfig config) {
        this.config = config;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        try {
            boolean result = false;
            boolean hostOK = false;

            // Any one matching certificate anywhere in the peer chain is enough; encoded forms are
            // compared, not subjects or fingerprints.
            for (Certificate certificate : session.getPeerCertificates()) {
                if (Arrays.equals(
                        certificate.getEncoded(), this.config.certificate.getEncoded())) {
                    result = true;
                }
            }

            Uri uri = Uri.parse(this.config.url);

            // Exact, case-sensitive comparison; a URL with no host yields null and the check
            // fails.
            if (hostname.equals(uri.getHost())) {
                hostOK = true;
            }

            return result && hostOK;
        } catch (Exception e) {
            Log.e("SSLVerifier", null, e);
            return false;
        }
    }
}
