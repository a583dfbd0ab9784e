/*
 * Retry button for the form page. It hides itself, clears the web view's cache and, if the web
 * view is not yet initialized, sets a fixed user-agent string on the underlying Android WebView.
 * It then initializes the web view with the fragment's interface, plugin entries and preferences
 * before loading the form URL again.
 */
package app.folder.fragments;

import android.view.View;
import android.webkit.WebView;

import com.valnomex.esigna.mobile.sede.views.fragments.GeneradorFormularioFragment;

public class WebViewReloadListener implements View.OnClickListener {

    public final GeneradorFormularioFragment fragment;

    public WebViewReloadListener(GeneradorFormularioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        v.setVisibility(View.GONE);

        if (fragment.isAdded()) {
            fragment.webView.clearCache();
            if(!fragment.webView.isInitialized()) {
                WebView wv = (WebView) fragment.webView.getEngine().getView();
                wv.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:40.0) Gecko/20100101 Firefox/40.1; Android");
                fragment.webView.init(fragment.cordovaInterface, fragment.pluginEntries, fragment.preferences);
            }
            fragment.webView.loadUrl(fragment.formUrl);
        }
    }

}
