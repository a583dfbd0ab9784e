/*
 * OK button of the account-result dialog. It delegates to CreateAccountFragment.goToMenu, which
 * dismisses the dialog and opens the menu.
 */
package app.folder.fragments;

import android.content.DialogInterface;

public class DialogOkListener implements DialogInterface.OnClickListener {

    public final CreateAccountFragment fragment;

    public DialogOkListener(CreateAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.goToMenu();
    }

}
