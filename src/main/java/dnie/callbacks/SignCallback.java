package dnie.callbacks;

/**
 * Callback que se debe implementar para conocer eventos relacionados con la firma
 */
public interface SignCallback {
	/**
	 * Indica que se ha cancelado la petición del PIN
	 */
    void onCanceled();

    /**
     * Receives the PIN once it has been checked.
     */
    void onPinAccepted(String pin);

    /**
     * Indica que ha habido un error
     */
    void onError();
}
