/*
 * Declares a single method, so implementations can be lambdas; wasOk is a boxed Boolean rather
 * than a primitive.
 */
package dnie.callbacks;

/**
 * Callback de la pantalla de confirmación: recibe el resultado de preparar la firma con el
 * certificado elegido (true, o false con el código de error).
 */
public interface ConfirmationCallback {
    void handleSignResult(Boolean wasOk, String errorMessage);
}
