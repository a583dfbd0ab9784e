/*
 * Applies the sign method picked from a list dialog: it closes the dialog and passes the string at
 * the tapped position to ConfigFragment.applySignMethod.
 */
package app.folder.fragments;

import android.content.DialogInterface;

import java.util.ArrayList;

public class ListItemDialogListener implements DialogInterface.OnClickListener
{
    public final ConfigFragment owner;
    public final ArrayList items;

    public ListItemDialogListener(ConfigFragment configFragment, ArrayList items)
    {
        this.owner = configFragment;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int position)
    {
        dialogInterface.dismiss();
        // items is a raw list, so any element that is not a String throws ClassCastException at
        // this cast.
        String item = (String) items.get(position);
        ConfigFragment.applySignMethod(owner, item);
    }
}
