package app.util.callback;

/**
 * Results Mid-processing notification interface.
 */
public interface ResultListener {

    /**
     * Method to notify about a request result.
     * @param result The int code resulting
     */
    void onCode(int result);

    /**
     * Method to notify about any processing steps.
     * @param message Intermediate step message.
     */
    void onMessage(String message);
}
