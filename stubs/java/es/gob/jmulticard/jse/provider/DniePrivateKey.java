// Stand-in for the Android form of jmulticard's DnieProvider (DNIe 3.0 over NFC); no registry serves it.
package es.gob.jmulticard.jse.provider;

import java.security.PrivateKey;

/** Reference to a private key that stays inside the card; only the card's signatures can use it. */
public final class DniePrivateKey implements PrivateKey {
    final String alias;

    DniePrivateKey(String alias) {
        this.alias = alias;
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
