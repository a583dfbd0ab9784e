// Stand-in for the Android jmulticard UI callback classes (es.gob.jmulticard.ui.passwordcallback); no registry serves them.
package es.gob.jmulticard.ui.passwordcallback;

/** The app's dialogs that the card provider uses to ask the user for a confirmation or the PIN. */
public interface DialogUIHandler {

    /** Returns 0 when the user accepts the message. */
    int showConfirmDialog(String message);

    /** Returns the PIN typed, or null; a negative count means the remaining attempts are unknown. */
    char[] showPasswordDialog(int numAttemptsAllowed);

    Object getAndroidContext();
}
