/*
 * Starts SplashActivity under Robolectric in several server and preference states and checks where
 * it goes next. The outcomes are the tutorial, the menu, an update dialog, a retry button, a
 * reopened draft or a certificate prompt. The splash talks to the server asynchronously, so every
 * outcome is read through startedBy, which polls for the next started activity. Preferences
 * committed through Statics before the splash is built choose the route: primera_vez for the
 * tutorial, and borrador_iniciado or borrador_anonimo_iniciado for a draft to reopen. The
 * LastWebView shadow captures the splash's web view so the TLS test can drive its client by hand.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.app.Dialog;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import app.StandIn;
import app.StandInTest;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppHelper;
import app.util.AppUtils;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import stubs.server.SedeServer;

/** Job: start the app (SplashActivity) against the stand-in office. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest extends StandInTest {

    /**
     * peekNextStartedActivity leaves the intent queued while polling, then getNextStartedActivity
     * consumes it, so a second call sees only a later start.
     */
    private Intent startedBy(SplashActivity splash) throws InterruptedException {
        StandIn.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheTutorialThenTheMenu() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(TutorialActivity.class.getName(), startedBy(splash).getComponent().getClassName());

        // commit() writes synchronously, so the second splash reads primera_vez as false and goes
        // to the menu instead of the tutorial.
        Statics.getPrefsEditor(splash).putBoolean("primera_vez", false).commit();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MenuActivity.class.getName(), startedBy(again).getComponent().getClassName());
        // Reaching the menu also leaves the procedure list loaded from the server stored for the
        // app.
        assertTrue(app.util.AppHelper.loadTramites(again).size() > 0);
    }

    @Test
    public void aNewerAppVersionOnTheServerForcesTheUpdate() throws Exception {
        // A server version of 99 must block the splash with a dialog and start nothing. The
        // finally restores 1 so later tests on the same server are not forced to update.
        server.settings().addProperty("versionAndroid", 99);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            StandIn.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(null, shadowOf(splash).getNextStartedActivity());
        } finally {
            server.settings().addProperty("versionAndroid", 1);
        }
    }

    @Test
    public void withTheServerDownTheRetryButtonRetries() throws Exception {
        // With the server stopped, the splash must show the retry button and a connection error
        // toast. The finally restarts the server on its fixed port even if an assertion fails,
        // which the retry below and later tests need.
        server.stop();
        SplashActivity splash;
        try {
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            View retry = splash.findViewById(ViewIds.reintentar);
            StandIn.waitUntil(() -> retry.getVisibility() == View.VISIBLE);
            assertEquals(RuntimeEnvironment.getApplication().getString(StringIds.error_conexion_servidor),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            server.start(SedeServer.PORT);
        }
        // After the restart, retry lets the splash reach the server and start its next screen.
        splash.findViewById(ViewIds.reintentar).performClick();
        assertNotNull(startedBy(splash));
    }

    /** The draft screen MenuActivity opens from the intent the splash gave it. */
    private static Intent draftScreen(Intent toMenu) {
        // The menu forwards to the draft screen while it is being set up, so the intent can be
        // read right after building it.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, toMenu).setup().get();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void anUnfinishedAnonymousDraftReopensAtStart() throws Exception {
        // newDraft with user 0 gives an anonymous draft whose local id is the part of the path
        // after /drafts/, which is what the preference stores.
        String path = server.newDraft(101, 0);
        Application app = RuntimeEnvironment.getApplication();
        Statics.getPrefsEditor(app).putBoolean("primera_vez", false)
                .putString("borrador_anonimo_iniciado", path.substring("/drafts/".length())).commit();

        Intent screen = draftScreen(startedBy(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        assertEquals(FormularioBorradorActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(path.substring("/drafts/".length()), ((Borrador) screen.getSerializableExtra("borrador")).getIdLoc());
    }

    @Test
    public void aUserDraftReopensAtStartOnceTheTokenIsRenewed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Credentials are stored encrypted and the user is saved without a token. The splash's
        // first request for the draft is therefore refused and must renew the token before the
        // draft can open.
        int idUser = server.addUser("inicio", "secreto", "Usuaria Inicio");
        AppUtils.storeEncryptedKey(app, AppUtils.buildBasicAuth("inicio", "secreto"));
        AppUtils.saveUser(app, "inicio", idUser); // no token yet: the draft's request gets a 401 first
        String path = server.newDraft(102, idUser);
        // The numeric id is the path's last segment, for example /users/5/drafts/7 gives 7.
        int idDraft = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
        Statics.getPrefsEditor(app).putBoolean("primera_vez", false).putInt("borrador_iniciado", idDraft).commit();

        Intent screen = draftScreen(startedBy(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        assertEquals(FormularioBorradorActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(idDraft, ((Borrador) screen.getSerializableExtra("borrador")).getId());
    }

    /** Keeps the web view that last loaded a page, as the splash's is nowhere else to be found. */
    @Implements(WebView.class)
    public static class LastWebView extends ShadowWebView {
        /**
         * Static so the test can read it after the splash loads a page. Every test that uses it
         * sets it back to null, because a static outlives the test.
         */
        static WebView last;
        @RealObject WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The parent records the URL first, so getLastLoadedUrl is already set when the view
            // is published in last.
            super.loadUrl(url);
            last = real;
        }
    }

    @Test
    @Config(shadows = LastWebView.class)
    public void anUntrustedCertificateIsShownAndOnceTrustedTheStartGoesOn() throws Exception {
        // Port 0 lets the system choose a free port, which root() then includes.
        SedeServer tls = new SedeServer().startTls(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The splash reads the server address from the hex-serialised serverConfig preference,
            // so the new address must be committed before the splash is built.
            ServerConfig config = AppUtils.getServerConfig(app); // the office has moved to its own HTTPS address
            config.setUrlServer(tls.root());
            Statics.getPrefsEditor(app).putString("serverConfig", AppHelper.serializeToHex(config)).commit();

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            StandIn.waitUntil(() -> LastWebView.last != null);
            WebView page = LastWebView.last;
            assertEquals(tls.root(), shadowOf(page).getLastLoadedUrl());
            // The web view meets the server's certificate, which nothing trusts, and tells its client
            shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() { },
                    new SslError(SslError.SSL_UNTRUSTED, new SslCertificate(tls.certificate()), tls.root()));

            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().contains("Sede de pruebas"));
            // Accepting with the positive button trusts the certificate, and the start then
            // continues to the tutorial.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            assertEquals(TutorialActivity.class.getName(), startedBy(splash).getComponent().getClassName());
            // Trusting stores the certificate under files/certs named after the host and records
            // that path in the preference rhs_ plus the host.
            File saved = new File(app.getFilesDir(), "certs/localhost");
            assertEquals(saved.getAbsolutePath(), Statics.getPrefs(app).getString("rhs_localhost", null));
            assertTrue(AppHelper.loadTramites(app).size() > 0);

            // the next start installs the stored certificate again and goes on without asking
            StandIn.newProcess();
            // Cleared so that a null after the next start proves no page was loaded to ask about
            // the certificate again.
            LastWebView.last = null;
            Intent next = startedBy(Robolectric.buildActivity(SplashActivity.class).setup().get());
            assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
            assertNull(LastWebView.last);
        } finally {
            tls.stop();
            LastWebView.last = null;
        }
    }
}
