/*
 * Runs as the legal warning's listener and opens a CreateBorradorDialog with the stored procedure
 * id and anonymous flag. The owner fragment's activity must implement ResponseHandler, since it is
 * cast to one and passed to the dialog.
 */
package ui.adapters;

import android.app.Activity;

import app.download.CreateBorradorDialog;
import app.legal.dialog.LegalWarningDialog;
import app.util.callback.ResponseHandler;

public class SubmitTramiteCallback implements LegalWarningDialog.LegalWarningListener
{
    public final TramiteAdapter owner;
    public final boolean anonymous;
    public final int tramiteId;

    public SubmitTramiteCallback(TramiteAdapter owner, boolean anonymous, int tramiteId)
    {
        this.owner = owner;
        this.anonymous = anonymous;
        this.tramiteId = tramiteId;
    }

    @Override
    public void perform(Activity activity)
    {
        new CreateBorradorDialog(anonymous, activity, tramiteId, (ResponseHandler) owner.fragment.getActivity());
    }
}
