package dnie.callbacks;

import app.certificate.CertificateInfo;

/**
 * Callback que se debe implementar para conocer el resultado de una operación (asíncrona o no)
 * Ejemplos: empleado para informar de la selección de los certificados
 */
public interface CertificateSelectionCallback {
    void onCertificateSelected(CertificateInfo certificate);
}
