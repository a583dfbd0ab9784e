/*
 * Fulfils SslWebViewClient.SslHost for the splash screen by pairing the SplashActivity with a
 * server url. Both are final public fields fixed by the constructor, so another url needs a new
 * host.
 */
package app.sede.callbacks;

import com.valnomex.esigna.mobile.sede.views.activities.SplashActivity;

import app.util.ssl.SslWebViewClient;

/**
 * Holds the splash activity and the server url and adds no methods of its own.
 */
public class SplashSslHost implements SslWebViewClient.SslHost {

    public final SplashActivity activity;
    public final String         urlServer;

    public SplashSslHost(final SplashActivity activity, final String urlServer) {
        this.activity = activity;
        this.urlServer = urlServer;
    }

}
