package app.util.ssl;

import java.security.cert.Certificate;

import javax.net.ssl.SSLSocketFactory;

/**
 * Holds the SSL information for a server.
 */
public class SslConfig {

    /** Shared instance. */
    public static SslConfig instance;

    /**
     * The host of url and the encoding of certificate are what CertHostnameVerifier checks a
     * connection against.
     */
    public String url;
    public Certificate certificate;
    public SSLSocketFactory socketFactory;

    /**
     * Constructor.
     *
     * @param url The server URL.
     * @param certificate The parsed SSLCertificate object.
     * @param socketFactory The SSL Socket factory.
     */
    public SslConfig(String url, Certificate certificate, SSLSocketFactory socketFactory) {
        this.url = url;
        this.certificate = certificate;
        this.socketFactory = socketFactory;
    }
}
