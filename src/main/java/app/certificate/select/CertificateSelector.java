/*
 * Abstract base for certificate-selecting signers that are bound to a parent Activity.
 * Construction requires a non-null activity, passes it to the subclass through attachActivity,
 * then opens the private SharedPreferences file into a static field.
 */
package app.certificate.select;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.certificate.CardSigner;
import dnie.callbacks.CertificateSelectionCallback;
import dnie.callbacks.ConfirmationCallback;

public abstract class CertificateSelector implements CardSigner {
    /**
     * Static, so each construction replaces the single instance that all selectors share.
     */
    public static SharedPreferences preferences = null;

    public int state = 2;
    public Activity activity;
    public ConfirmationCallback confirmationCallback;
    public CertificateSelectionCallback certificateDelegate;
    public CertificateListener listener;

    public CertificateSelector(Activity activity){

        if(activity==null)
            throw new IllegalArgumentException("Es necesaria una actividad padre para mostrar los diálogos de seleccion de certificado");
        // Called from this constructor, so a subclass override runs before that subclass's own
        // field initializers.
        attachActivity(activity);
        preferences = activity.getSharedPreferences(
                "DnieLibraryAndroid", Context.MODE_PRIVATE);
    }

    @Override
    public abstract void attachActivity(Activity activity);
}
