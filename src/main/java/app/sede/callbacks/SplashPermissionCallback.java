package app.sede.callbacks;

import com.valnomex.esigna.mobile.sede.views.activities.SplashActivity;

import app.util.ssl.SslWebViewClient;

/**
 * Holds the splash activity and a data string and adds no methods of its own.
 */
public class SplashPermissionCallback implements SslWebViewClient.SslHost {

    public final SplashActivity activity;
    public final String         data;

    public SplashPermissionCallback(final SplashActivity activity, final String data) {
        this.activity = activity;
        this.data = data;
    }

}
