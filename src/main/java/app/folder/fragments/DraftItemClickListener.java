/*
 * Opens the tapped draft through DraftListFragment.openBorrador, passing the stored access token
 * and user id. drafts is the list DraftListCallback handed to the adapter, so a row position
 * indexes the same draft.
 */
package app.folder.fragments;

import android.view.View;
import android.widget.AdapterView;

import app.util.AppUtils;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;

import java.util.List;

public class DraftItemClickListener implements AdapterView.OnItemClickListener {
    public final DraftListCallback owner;
    public final List drafts;

    public DraftItemClickListener(DraftListCallback owner, List drafts) {
        this.owner = owner;
        this.drafts = drafts;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DraftListFragment fragment = owner.fragment;
        fragment.openBorrador((Borrador) drafts.get(position),
                AppUtils.getAccessToken(fragment.getActivity()),
                AppUtils.getUserId(fragment.getActivity()));
    }
}
