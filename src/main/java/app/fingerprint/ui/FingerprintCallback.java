package app.fingerprint.ui;

/**
 * Interfaz utilizada para recibir el resultado de la preparación y del
 * escaneo de huellas digitales
 *
 */
public interface FingerprintCallback {

    /**
     * Invocado cuando se cancela el diálogo de la huella
     *
     * @param helper Instancia actual del {@link FingerprintHelper}
     */
    void onCanceled(FingerprintHelper helper);

    /**
     * Invocado cuando un escaneo de huellas digitales sea exitoso
     *
     * @param helper Instancia actual del {@link FingerprintHelper}
     */
    void onAuthenticated(FingerprintHelper helper);

    /**
     * Llamado cuando se produce un error
     *
     * @param helper Instancia actual del {@link FingerprintHelper}
     */
    void onError(FingerprintHelper helper, int errorCode, String message);

    /**
     * Invocado cuando la clave se ha generado y el lector de huellas digitales
     * está preparado
     *
     * @param helper Instancia Actual del {@link FingerprintHelper}
     */
    void onReady(FingerprintHelper helper);
}
