// Stand-in for the Android form of jmulticard's DnieProvider (DNIe 3.0 over NFC); no registry serves it.
package es.gob.jmulticard.jse.provider;

import android.nfc.Tag;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

/** Key store "MRTD": loading opens the card with the tag and the CAN; it then lists the card's signing entry. */
final class DnieKeyStore extends KeyStoreSpi {
    private final Tag tag;
    private final String can;
    private VirtualDnie card;

    DnieKeyStore(Tag tag, String can) {
        this.tag = tag;
        this.can = can;
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException {
        // Only a missing tag fails here: the stream and password are ignored, and the card is the
        // VirtualDnie opened with the CAN alone, whereas the Android DnieProvider reaches the card
        // through this NFC tag.
        if (tag == null) {
            throw new IOException("No se ha detectado ninguna tarjeta por NFC");
        }
        card = VirtualDnie.openChannel(can);
    }

    @Override
    public Enumeration<String> engineAliases() {
        // One alias only, the signing one; a real DNIe also holds an authentication key and
        // certificate.
        return Collections.enumeration(Collections.singletonList(VirtualDnie.SIGN_ALIAS));
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return VirtualDnie.SIGN_ALIAS.equals(alias);
    }

    @Override
    public int engineSize() {
        return 1;
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        return engineContainsAlias(alias) ? new DniePrivateKey(alias) : null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return engineContainsAlias(alias) ? card.certificate : null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return engineContainsAlias(alias) ? new Certificate[]{card.certificate} : null;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        return card.certificate.equals(cert) ? VirtualDnie.SIGN_ALIAS : null;
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return engineContainsAlias(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        return engineContainsAlias(alias) ? card.certificate.getNotBefore() : null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("La tarjeta es de solo lectura");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("La tarjeta es de solo lectura");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        throw new KeyStoreException("La tarjeta es de solo lectura");
    }

    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        throw new KeyStoreException("La tarjeta es de solo lectura");
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) throws IOException {
        throw new IOException("La tarjeta es de solo lectura");
    }
}
