package app.cert.callbacks;

import org.json.JSONObject;

/**
 * Receives messages, progress counts and the final JSON result of a document processing run.
 */
public interface ResponseCallback {


    /**
     * Muestra un mensaje.
     *
     * @param text Mensaje a mostrar en la pantalla
     */
    void showMessage(String text);

    /**
     * Actualiza el progreso.
     *
     * @param success Número de documentos procesados con éxito
     * @param total Total de documentos a procesar
     */
    void updateProgress(int success,int total);

    /**
     * Entrega el resultado.
     *
     * @param results Resultado representado como objeto JSON
     */
    void onResponse(JSONObject results);
}
