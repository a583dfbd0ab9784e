/*
 * Wraps an X.509 certificate as a serializable record of display strings. The constructor that
 * takes a certificate pulls the issuer and subject common names and the validity range from it,
 * and stores its DER bytes base64-encoded twice. The other constructor takes those strings
 * ready-made. encodeCertificate and decodeCertificate are inverse steps, so the stored X509 string
 * can be turned back into a certificate with decodeCertificate.
 */
package app.certificate;

import android.util.Base64;

import app.fingerprint.api.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

public class CertificateInfo implements Serializable {

    public int id;
    public String issuer;
    public String subject;
    public String validPeriod;
    public String X509;
    public String name;
    public String alias;

    /**
     * Transient, so it is not serialized and is null after deserialization and after the string
     * constructor; the X509 field keeps the encoding needed to rebuild it.
     */
    public transient X509Certificate certificate;

    /**
     * Builds the certificate info from the given certificate
     *
     * @param cert the certificate
     * @throws CertificateEncodingException if the certificate cannot be encoded
     */
    public CertificateInfo(X509Certificate cert) throws CertificateEncodingException {
        // When the subject name is null, every field keeps its default: strings stay null and id
        // stays 0.
        if (cert.getSubjectDN().getName() != null) {
            String encodedCert = encodeCertificate(cert);

            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            String valid = format.format(cert.getNotBefore()) + " - " + format.format(cert.getNotAfter());

            // skip the "CN=" prefix
            final String issuerTag = "CN";
            String issuerData = cert.getIssuerDN().getName();
            // Adding 3 to indexOf(issuerTag) skips the two tag letters and the equals sign. For an
            // issuer of "CN=Root CA, O=Org" the index is 0, so the substring starts at 3 and gives
            // "Root CA, O=Org", and the cut at the first comma leaves "Root CA".
            issuerData = issuerData.substring(issuerData.indexOf(issuerTag) + 3, issuerData.length());
            if (issuerData.contains(",")) {
                issuerData = issuerData.substring(0, issuerData.indexOf(","));
            }

            String subjectData = cert.getSubjectDN().getName();
            subjectData = subjectData.substring(subjectData.indexOf(issuerTag) + 3, subjectData.length());
            if (subjectData.contains(",")) {
                subjectData = subjectData.substring(0, subjectData.indexOf(","));
            }

            issuer = issuerData;
            subject = subjectData;
            validPeriod = valid;
            X509 = encodedCert;

            // Re-parses the certificate from its DER bytes with a fresh factory. On any failure
            // the error is only logged and certificate stays null, while the string fields are
            // already set.
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                this.certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
            } catch (Exception e) {
                Logger.log("DNIeLibrary", e);
            }

            // The id is the hash of the serial number, so different serials can share an id.
            id = cert.getSerialNumber().hashCode();
        }
    }

    public CertificateInfo(String issuerName, String subjectName, String validPeriod,
                           String base64EncodedCertificate, String name, String alias) {
        this.issuer = issuerName;
        this.subject = subjectName;
        this.validPeriod = validPeriod;
        this.X509 = base64EncodedCertificate;
        this.name = name;
        this.alias = alias;
        this.certificate = null;
    }

    /**
     * Generate an {@link X509Certificate} from the twice base64 encoded String
     *
     * @param certificate the twice base64 encoded String
     * @return the X509Certificate
     * @throws CertificateException
     */
    public static X509Certificate decodeCertificate(String certificate) throws CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        byte[] byteEncoded = Base64.decode(certificate, Base64.NO_WRAP);
        // The two decodes undo the two encodes of encodeCertificate: the first yields the ASCII
        // text of the inner base64, and the second yields the DER bytes.
        byte[] encodedCert = Base64.decode(byteEncoded, Base64.NO_WRAP);

        InputStream in = new ByteArrayInputStream(encodedCert);
        X509Certificate c = (X509Certificate) cf.generateCertificate(in);

        try {
            in.close();
        } catch (IOException e) {
            Logger.log("DNIeLibrary", e);
        }

        return c;
    }

    /**
     * Generate a twice base64-encoded String from a X509Certificate
     *
     * @param certificate the certificate
     * @return the twice base64 encoded String
     * @throws CertificateEncodingException
     */
    public static String encodeCertificate(X509Certificate certificate) throws CertificateEncodingException {
        String encoded = Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);

        if (encoded != null) {
            // The base64 text itself is encoded again, so the result is base64 of base64 of the
            // DER bytes.
            encoded = Base64.encodeToString(encoded.getBytes(), Base64.NO_WRAP);
        }

        return encoded;
    }

}
