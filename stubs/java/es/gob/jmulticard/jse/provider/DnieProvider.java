// Stand-in for the Android form of jmulticard's DnieProvider (DNIe 3.0 over NFC); no registry serves it
// (the desktop jmulticard-jse DnieProvider is final, has no tag/CAN setters and no "MRTD" key store).
package es.gob.jmulticard.jse.provider;

import android.nfc.Tag;

import java.security.Provider;
import java.util.Collections;

/**
 * JCA provider "DNIeJCAProvider" over the ID card held to the NFC reader: the key store "MRTD" opens
 * the card with the tag and the CAN, and the RSA signatures sign with the card's key after the user
 * confirms and types the PIN (see {@link VirtualDnie}, the card standing in for the real one).
 */
public final class DnieProvider extends Provider {
    Tag tag;
    String can;

    public DnieProvider() {
        super("DNIeJCAProvider", 1.0, "DNIe 3.0 NFC provider (stand-in)");
        putService(new CardService(this, "KeyStore", "MRTD", null));
        putService(new CardService(this, "Signature", "SHA1withRSA", "SHA1withRSA"));
        putService(new CardService(this, "Signature", "SHA256withRSA", "SHA256withRSA"));
        putService(new CardService(this, "Signature", "SHA384withRSA", "SHA384withRSA"));
        putService(new CardService(this, "Signature", "SHA512withRSA", "SHA512withRSA"));
    }

    public void setProviderTag(Tag tag) {
        this.tag = tag;
    }

    public void setProviderCan(String can) {
        this.can = can;
    }

    /** Creates the provider's key store and signatures bound to this provider's tag and CAN. */
    private static final class CardService extends Service {
        private final String signatureAlgorithm;

        CardService(DnieProvider provider, String type, String algorithm, String signatureAlgorithm) {
            super(provider, type, algorithm, ("KeyStore".equals(type) ? DnieKeyStore.class : DnieSignature.class).getName(),
                    null, Collections.<String, String>emptyMap());
            this.signatureAlgorithm = signatureAlgorithm;
        }

        @Override
        public Object newInstance(Object constructorParameter) {
            DnieProvider provider = (DnieProvider) getProvider();
            if ("KeyStore".equals(getType())) {
                return new DnieKeyStore(provider.tag, provider.can);
            }
            return new DnieSignature(signatureAlgorithm);
        }

        @Override
        public boolean supportsParameter(Object parameter) {
            return !"Signature".equals(getType()) || parameter instanceof DniePrivateKey;
        }
    }
}
