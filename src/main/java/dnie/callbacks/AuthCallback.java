package dnie.callbacks;

/**
 * Callback que se debe implementar para conocer el resultado de una operación (asíncrona o no)
 */
public interface AuthCallback {
    void onSuccess();

    void onError();
}
