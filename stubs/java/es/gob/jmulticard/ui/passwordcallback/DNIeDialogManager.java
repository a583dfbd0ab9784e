// Stand-in for the Android jmulticard UI callback classes (es.gob.jmulticard.ui.passwordcallback); no registry serves them.
package es.gob.jmulticard.ui.passwordcallback;

/** Holds the process-wide dialog handler the card provider asks for confirmations and the PIN. */
public final class DNIeDialogManager {
    private static DialogUIHandler dialogUIHandler;

    private DNIeDialogManager() {
    }

    public static synchronized void setDialogUIHandler(DialogUIHandler handler) {
        dialogUIHandler = handler;
    }

    public static synchronized DialogUIHandler getDialogUIHandler() {
        return dialogUIHandler;
    }
}
