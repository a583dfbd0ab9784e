// Stand-in for the Android form of jmulticard's DnieProvider (DNIe 3.0 over NFC); no registry serves it.
package es.gob.jmulticard.jse.provider;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * The ID card standing in for a real DNIe 3.0: its CAN, its PIN (three attempts, then blocked), and
 * a signing key with a self-issued certificate, created the first time the card is used.
 */
public final class VirtualDnie {
    /** The card's CAN, printed on its front. */
    public static final String CAN = "123456";
    /** The card's PIN. */
    public static final String PIN = "1234";
    static final String SIGN_ALIAS = "CertFirmaDigital";
    private static final int MAX_RETRIES = 3;
    private static VirtualDnie card;

    final X509Certificate certificate;
    private final KeyPair keyPair;
    private int retries = MAX_RETRIES;

    /**
     * A real DNIe holds a fixed key and a certificate issued by the card authority, and its CAN
     * and PIN differ from card to card. Here a new RSA key and a self-issued certificate are made
     * once per process, so certificates and signatures from different runs do not match.
     */
    private VirtualDnie() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        X500Principal subject = new X500Principal(
                "CN=CIUDADANO DE PRUEBA\\, ANA (FIRMA), SERIALNUMBER=99999999R, C=ES");
        X500Principal issuer = new X500Principal("CN=AC DNIE PRUEBA, O=Stand-in, C=ES");
        X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();
        certificateGenerator.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
        certificateGenerator.setIssuerDN(issuer);
        certificateGenerator.setSubjectDN(subject);
        certificateGenerator.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        certificateGenerator.setNotAfter(new Date(System.currentTimeMillis() + 3650L * 86400000L));
        certificateGenerator.setPublicKey(keyPair.getPublic());
        certificateGenerator.setSignatureAlgorithm("SHA256withRSA");
        certificate = certificateGenerator.generate(keyPair.getPrivate());
    }

    /** The card (created at first use). */
    public static synchronized VirtualDnie get() {
        if (card == null) {
            try {
                card = new VirtualDnie();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return card;
    }

    /** Opens the secure (PACE) channel, which only the card's own CAN does. */
    static VirtualDnie openChannel(String can) throws IOException {
        if (can == null || !CAN.equals(can)) {
            throw new IOException("Error al montar canal PACE. CAN incorrecto");
        }
        return get();
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    synchronized int retriesLeft() {
        return retries;
    }

    synchronized boolean verifyPin(char[] pin) {
        if (retries == 0) {
            return false;
        }
        if (Arrays.equals(PIN.toCharArray(), pin)) {
            retries = MAX_RETRIES;
            return true;
        }
        retries--;
        return false;
    }

    byte[] sign(String algorithm, byte[] data) throws SignatureException {
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(keyPair.getPrivate());
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new SignatureException(e);
        }
    }
}
