package app.util.ssl;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.resources.StringIds;
import app.sede.callbacks.SplashPermissionCallback;

import com.valnomex.esigna.mobile.sede.views.activities.SplashActivity;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SslWebViewClient extends WebViewClient {

    public SslHost host;

    public interface SslHost {
    }

    public SslWebViewClient(SslHost host) {
        this.host = host;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        // The default WebViewClient behaviour cancels the load, so the dialog or retry below never
        // resumes the page.
        super.onReceivedSslError(view, handler, error);

        SslCertificate certificate = error.getCertificate();
        Bundle bundle = SslCertificate.saveState(certificate);
        // The DER bytes are taken from the saved-state bundle. Missing bytes or a parse failure
        // fall through to the toast-and-retry branch.
        byte[] bytes = bundle.getByteArray("x509-certificate");
        X509Certificate x509Certificate = null;

        if (bytes != null) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                x509Certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(bytes));
            } catch (CertificateException ignore) {}
        }

        if (x509Certificate != null) {
            // Host must be a SplashPermissionCallback; any other SslHost causes a
            // ClassCastException here and below.
            SplashPermissionCallback data = (SplashPermissionCallback) host;

            SplashActivity.showCertificateDialog(
                    data.activity, data.data, x509Certificate, certificate);
        } else {
            SplashPermissionCallback data = (SplashPermissionCallback) host;

            Toast.makeText(data.activity.activity,
                    StringIds.error_conexion_servidor,
                    Toast.LENGTH_SHORT).show();

            data.activity.showRetry();
        }
    }
}
