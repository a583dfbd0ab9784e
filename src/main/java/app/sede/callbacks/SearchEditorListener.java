/*
 * Starts a search on TramitesActivity with the current search field text when the keyboard's
 * search or done action, or a hardware Enter key press, is received.
 */
package app.sede.callbacks;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.valnomex.esigna.mobile.sede.views.activities.TramitesActivity;

public class SearchEditorListener implements TextView.OnEditorActionListener {

    public final TramitesActivity activity;

    public SearchEditorListener(TramitesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

        boolean handled = false;
        boolean isSearchAction;
        boolean isSearchKey;

        isSearchAction = (actionId == EditorInfo.IME_ACTION_SEARCH) ||
                actionId == EditorInfo.IME_ACTION_DONE;
        // The event is null for plain IME actions; only the ACTION_DOWN of Enter counts, so the
        // matching key-up does not search again.
        isSearchKey = event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER;

        if (isSearchAction || isSearchKey) {
            activity.search(activity.searchField.getText().toString());
            handled = true;
        }

        // Returning true consumes the action so the keyboard does not apply its default handling.
        return handled;
    }
}
