// Stand-in for the Android jmulticard UI callback classes (es.gob.jmulticard.ui.passwordcallback); no registry serves them.
package es.gob.jmulticard.ui.passwordcallback;

/** The user cancelled a dialog (PIN or confirmation) of a card operation. */
public class CancelledOperationException extends RuntimeException {

    public CancelledOperationException() {
        super();
    }

    public CancelledOperationException(String message) {
        super(message);
    }
}
