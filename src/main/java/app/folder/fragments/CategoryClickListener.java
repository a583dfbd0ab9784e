/*
 * Turns a tap on a category row into navigation. It builds a TramiteListFragment for the tapped
 * category, with an empty second argument and the host activity's typeMode, and swaps it into the
 * container. It then records that category on TramitesActivity.
 */
package app.folder.fragments;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.ViewIds;
import com.valnomex.esigna.mobile.sede.views.activities.TramitesActivity;

public class CategoryClickListener implements AdapterView.OnItemClickListener
{
    /**
     * Read at tap time, so the position indexes whatever list the fragment last loaded.
     */
    public final CategoryListFragment categoryFragment;

    public CategoryClickListener(CategoryListFragment categoryListFragment)
    {
        this.categoryFragment = categoryListFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The position indexes the same sorted categories list given to the adapter. The host
        // activity must be TramitesActivity, or the cast throws.
        Fragment fragment = TramiteListFragment.newInstance(categoryFragment.categories.get(position), "",
                ((TramitesActivity) categoryFragment.getActivity()).typeMode);
        FragmentManager manager = categoryFragment.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // No back stack entry is added, so this swap cannot be undone with back.
        transaction.replace(ViewIds.container, fragment, "lista_tramites");
        transaction.commit();
        ((TramitesActivity) categoryFragment.getActivity()).categoria = categoryFragment.categories.get(position);
    }
}
