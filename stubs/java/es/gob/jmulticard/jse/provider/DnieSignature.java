// Stand-in for the Android form of jmulticard's DnieProvider (DNIe 3.0 over NFC); no registry serves it.
package es.gob.jmulticard.jse.provider;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

import es.gob.jmulticard.ui.passwordcallback.CancelledOperationException;
import es.gob.jmulticard.ui.passwordcallback.DNIeDialogManager;
import es.gob.jmulticard.ui.passwordcallback.DialogUIHandler;

/**
 * RSA signature with the card's key. Signing asks the registered DialogUIHandler to confirm and for
 * the PIN; a wrong PIN is asked again with the attempts left, and a refused or cancelled dialog (a
 * null PIN) ends in CancelledOperationException.
 */
final class DnieSignature extends SignatureSpi {
    private final String algorithm;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    DnieSignature(String algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (!(privateKey instanceof DniePrivateKey)) {
            throw new InvalidKeyException("La clave no es de la tarjeta");
        }
        data.reset();
    }

    @Override
    protected void engineUpdate(byte b) {
        data.write(b);
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len) {
        data.write(b, off, len);
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        VirtualDnie card = VirtualDnie.get();
        DialogUIHandler dialogs = DNIeDialogManager.getDialogUIHandler();
        if (dialogs == null) {
            throw new SignatureException("No hay gestor de diálogos para pedir el PIN");
        }
        if (card.retriesLeft() == 0) {
            throw new SignatureException("PIN bloqueado");
        }
        if (dialogs.showConfirmDialog("Se va a realizar una firma electrónica con su DNIe. ¿Desea continuar?") != 0) {
            throw new CancelledOperationException("Firma cancelada por el usuario");
        }
        char[] pin = dialogs.showPasswordDialog(-1);
        while (true) {
            if (pin == null) {
                throw new CancelledOperationException("Introducción de PIN cancelada por el usuario");
            }
            if (card.verifyPin(pin)) {
                break;
            }
            if (card.retriesLeft() == 0) {
                throw new SignatureException("PIN bloqueado");
            }
            pin = dialogs.showPasswordDialog(card.retriesLeft());
        }
        try {
            return card.sign(algorithm, data.toByteArray());
        } finally {
            data.reset();
        }
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        throw new InvalidKeyException("La tarjeta solo firma");
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        throw new SignatureException("La tarjeta solo firma");
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void engineSetParameter(String param, Object value) {
        throw new InvalidParameterException(param);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Object engineGetParameter(String param) {
        throw new InvalidParameterException(param);
    }
}
