/*
 * Confirm button of a dialog that deletes a saved description from shared preferences. The screen
 * changes only if that removal is written successfully.
 */
package app.folder.fragments;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.valnomex.esigna.mobile.sede.helpers.Statics;

public class RemoveDescriptionListener implements DialogInterface.OnClickListener {

    public final SeleccionDocumentoFragment fragment;
    public final String prefKey;
    public final View itemView;

    public RemoveDescriptionListener(SeleccionDocumentoFragment fragment, String prefKey, View itemView) {
        this.fragment = fragment;
        this.prefKey = prefKey;
        this.itemView = itemView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!fragment.isAdded()) return;
        // commit() is synchronous and returns whether the write succeeded, so a failed write
        // leaves the screen untouched.
        if (Statics.getPrefsEditor(fragment.getActivity()).remove(prefKey).commit()) {
            // For example, the key "doc1" gives the tag "desc_doc1" for the description text to
            // clear and hide.
            String fragDescTag = "desc_".concat(prefKey);
            TextView fragDescText = fragment.rootView.findViewWithTag(fragDescTag);
            if (fragDescText != null) {
                fragDescText.setText("");
                fragDescText.setVisibility(View.GONE);
            }
            itemView.setVisibility(View.GONE);
            // The fragment recomputes its documents state after the item is hidden, so the result
            // reflects the removal.
            fragment.computeDocumentsState();
        }
    }

}
