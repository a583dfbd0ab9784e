/*
 * Ties a checkbox to one document condition. Checking it sets the condition's flag and shows its
 * details layout. Unchecking it clears the flag and hides the layout with GONE, so it takes no
 * space.
 */
package app.folder.fragments;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.valnomex.esigna.mobile.sede.model.objects.CondicionDocumento;

public class DocumentFlagCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final SeleccionDocumentoFragment fragment;
    public final CondicionDocumento condition;
    public final LinearLayout detailsLayout;

    public DocumentFlagCheckListener(SeleccionDocumentoFragment fragment, CondicionDocumento condition, LinearLayout detailsLayout) {
        this.fragment = fragment;
        this.condition = condition;
        this.detailsLayout = detailsLayout;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            condition.setFlag(true);
            detailsLayout.setVisibility(View.VISIBLE);
        } else {
            condition.setFlag(false);
            detailsLayout.setVisibility(View.GONE);
        }
        // Runs after the flag is changed, so the fragment's menu update sees the new value.
        fragment.updateNextMenuItem();
    }

}
