/*
 * Click listener that runs the same search as the keyboard action, using the current text of the
 * TramitesActivity search field.
 */
package app.sede.callbacks;

import android.view.View;

import com.valnomex.esigna.mobile.sede.views.activities.TramitesActivity;

public class TramitesClickListener implements View.OnClickListener {

    public final TramitesActivity activity;

    public TramitesClickListener(TramitesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.search(this.activity.searchField.getText().toString());
    }
}
