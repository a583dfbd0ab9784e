/*
 * On click, reopens the fragment's document picker through showPickDocumentDialog with the
 * arguments true, true and 1.
 */
package app.folder.fragments;

import android.view.View;

public class ReloadClickListener implements View.OnClickListener {

    public final SeleccionDocumentoFragment fragment;

    public ReloadClickListener(SeleccionDocumentoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SeleccionDocumentoFragment.showPickDocumentDialog(fragment, true, true, 1);
    }

}
