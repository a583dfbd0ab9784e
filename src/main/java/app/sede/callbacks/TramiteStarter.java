package app.sede.callbacks;

import android.app.Activity;

import com.valnomex.esigna.mobile.sede.views.activities.DetalleActivity;

import app.download.CreateBorradorDialog;
import app.legal.dialog.LegalWarningDialog;

public class TramiteStarter implements LegalWarningDialog.LegalWarningListener {

    public final DetalleActivity activity;
    public final boolean         anonymous;
    public final int             idTramite;

    public TramiteStarter(final DetalleActivity activity, final boolean anonymous, final int idTramite) {
        this.activity = activity;
        this.anonymous = anonymous;
        this.idTramite = idTramite;
    }

    @Override
    public void perform(final Activity legalWarningActivity) {
        // The draft dialog is built on the warning activity, not the detail one. anonymous and
        // idTramite pass through unchanged.
        new CreateBorradorDialog(anonymous, legalWarningActivity, idTramite, activity);
    }

}
