/*
 * Dialog button handler that writes a server certificate to a file as PEM text and registers that
 * file as trusted for the given alias. On success it records the file path in private preferences
 * and retries the splash process. An encoding, write or registration failure leaves fileCreated
 * false, which leads instead to a connection-error toast and the retry option.
 */
package app.sede.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

import com.valnomex.esigna.mobile.sede.views.activities.SplashActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import app.resources.StringIds;
import app.util.AppHelper;
import app.fingerprint.api.Logger;

public class CertificateSaveListener implements DialogInterface.OnClickListener {

    public final SplashActivity       activity;
    public final String               alias;
    public final X509Certificate      certificate;
    public final File                 file;

    public CertificateSaveListener(final SplashActivity activity, final String alias, final X509Certificate certificate, final File file) {
        this.activity = activity;
        this.alias = alias;
        this.certificate = certificate;
        this.file = file;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        boolean fileCreated = false;

        // Intentamos guardar el certificado
        try {
            // getEncoded gives the DER bytes, and Base64.DEFAULT wraps lines and ends with a
            // newline, so the END marker starts on its own line.
            final byte[] encoded = certificate.getEncoded();
            final StringBuilder instalCert = new StringBuilder();
            instalCert.append("-----BEGIN CERTIFICATE-----\n");
            instalCert.append(Base64.encodeToString(encoded, Base64.DEFAULT));
            instalCert.append("-----END CERTIFICATE-----\n");

            // Acceso al filesystem para la copia del certificado
            FileWriter writer = null;
            try {
                // Creamos el file writer
                writer = new FileWriter(file);

                // Guardamos el certificado en un archivo
                writer.write(instalCert.toString());
                // The text is flushed before the path is handed to installTrustedCertificate, so
                // the whole certificate is written out first.
                writer.flush();

                // Registramos el certificado para el alias
                AppHelper.installTrustedCertificate(alias, file.getAbsolutePath());

                // Indicamos que se ha creado el archivo
                fileCreated = true;
            }
            catch (final IOException e) {
                // Any IOException from the writer or the registration is only logged; fileCreated
                // stays false and the error branch below runs.
                Logger.error("DNIeLibrary", e);
            }
            finally {
                // The writer is null when the FileWriter constructor itself failed, so there is
                // nothing to close.
                if (writer != null) {
                    try {
                        writer.close();
                    }
                    catch (final IOException e) {
                        Logger.error("DNIeLibrary", e);
                    }
                }
            }
        }
        catch (final CertificateEncodingException e) {
            Logger.error("DNIeLibrary", e);
        }

        if (fileCreated) {
            final Context context = activity.getApplicationContext();

            // Guardamos la ruta del archivo para el alias del certificado
            final String key = "rhs_".concat(AppHelper.extractHost(alias));
            // Entries are keyed by the host taken from the alias, so saving again for the same
            // host replaces the stored path; apply writes in the background.
            final SharedPreferences.Editor pe = context.getSharedPreferences(context.getPackageName() + ".data", Context.MODE_PRIVATE).edit();
            pe.putString(key, file.getAbsolutePath());
            pe.apply();

            // Reintentamos el proceso
            SplashActivity.retry(activity);
        }
        else {
            // No nos podemos conectar con el servidor
            Toast.makeText(activity.activity, StringIds.error_conexion_servidor, Toast.LENGTH_SHORT).show();

            // Mostramos la opción de reintentar
            activity.showRetry();
        }
    }

}
