/*
 * Closes the dialog it is attached to and does nothing else; the ConfigFragment argument is
 * ignored.
 */
package app.folder.fragments;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener
{
    public DismissClickListener(ConfigFragment configFragment) {}

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
    }
}
