package dnie.callbacks;

/**
 * Callback que se debe implementar para conocer eventos relacionados con la firma
 */
public interface SignCallback {
	/**
	 * Indica que la firma ha tenido éxito
	 */
    void onSuccess();

    /**
     * Receives the alias of the key picked for the signature.
     */
    void onAliasSelected(String alias);

    /**
     * Indica que ha habido un error
     */
    void onError();
}
