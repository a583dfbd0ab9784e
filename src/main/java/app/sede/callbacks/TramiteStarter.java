package app.sede.callbacks;

import android.app.Activity;

import com.valnomex.esigna.mobile.sede.views.activities.DetalleActivity;

import app.download.CreateBorradorDialog;
import app.legal.dialog.LegalWarningDialog;

public class TramiteStarter implements LegalWarningDialog.LegalWarningListener {

    public final DetalleActivity activity;
    public final boolean         flag;
    public final int             requestId;

    public TramiteStarter(final DetalleActivity activity, final boolean flag, final int requestId) {
        this.activity = activity;
        this.flag = flag;
        this.requestId = requestId;
    }

    @Override
    public void perform(final Activity legalWarningActivity) {
        // The draft dialog is built on the warning activity, not the detail one. flag and
        // requestId pass through unchanged.
        new CreateBorradorDialog(flag, legalWarningActivity, requestId, activity);
    }

}
