/*
 * Confirm button of a dialog that removes a pending additional document from the fragment's draft
 * and then deletes its row from the additional-documents layout. The clicked view's tag links the
 * two: a tag "eliminar_X" points to the row tagged "fila_X". Nothing happens, and the dialog stays
 * open, once the fragment is no longer added.
 */
package app.folder.fragments;

import android.content.DialogInterface;
import android.view.View;

import com.valnomex.esigna.mobile.sede.model.objects.Documento;

public class RemoveAdditionalListener implements DialogInterface.OnClickListener {

    public final SeleccionDocumentoFragment fragment;
    public final Documento document;
    public final View tagView;

    public RemoveAdditionalListener(SeleccionDocumentoFragment fragment, Documento document, View tagView) {
        this.fragment = fragment;
        this.document = document;
        this.tagView = tagView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.isAdded()) {
            int beforeSize = fragment.borrador.getAdicionalesPendientes(fragment.getContext()).size();
            fragment.borrador.removeAdicionalPendiente(fragment.getActivity(), document);
            beforeSize = fragment.borrador.getAdicionalesPendientes(fragment.getContext()).size();
            document.getStatus();

            String tag = (String) tagView.getTag();
            if (tag != null && tag.startsWith("eliminar_")) {
                // For example, the tag "eliminar_3" splits into "" and "3", which gives "fila_3".
                String idRow = "fila_" + tag.split("eliminar_")[1];
                View row = fragment.adicionalesLayout.findViewWithTag(idRow);
                // If no row carries that tag, the layout is left unchanged.
                if (row != null) {
                    fragment.adicionalesLayout.removeView(row);
                }
            }
            dialog.dismiss();
        }
    }

}
