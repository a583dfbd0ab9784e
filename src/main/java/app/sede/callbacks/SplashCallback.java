/*
 * Retrofit callback used by the splash screen after requesting a draft. On failure it starts
 * MenuActivity through startDelayed; on success it adds the returned Borrador and an irBorrador
 * flag to the intent supplied at construction and hands that intent to proceedToIntent.
 */
package app.sede.callbacks;

import android.content.Intent;

import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.views.activities.MenuActivity;
import com.valnomex.esigna.mobile.sede.views.activities.SplashActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashCallback implements Callback {

    public final SplashActivity activity;
    public final Intent intent;

    public SplashCallback(SplashActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void failure(RetrofitError error) {
        Intent sourceIntent = new Intent(this.activity.context, MenuActivity.class);
        this.activity.startDelayed(sourceIntent);
    }

    @Override
    public void success(Object pData, Response response) {
        Borrador borrador = (Borrador) pData;
        // The extras are written into the stored Intent object itself, so whoever holds that
        // intent sees them too.
        intent.putExtra("irBorrador", true);
        intent.putExtra("borrador", borrador);
        SplashActivity.proceedToIntent(this.activity, intent);
    }
}
