package app.folder.fragments;

/**
 * Forgets the pending file name and document path so the next pick starts fresh.
 */
public class ClearReferencesRunnable implements Runnable {

    public final SeleccionDocumentoFragment fragment;

    public ClearReferencesRunnable(SeleccionDocumentoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.fileName = null;
        fragment.currentDocPath = null;
    }

}
