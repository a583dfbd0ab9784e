package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.app.Dialog;
import app.StandIn;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.SedeServer;

/** Job: start the app (SplashActivity) against the stand-in office. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    private SedeServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        StandIn.newProcess();
    }

    private Intent startedBy(SplashActivity splash) throws InterruptedException {
        StandIn.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheTutorialThenTheMenu() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(TutorialActivity.class.getName(), startedBy(splash).getComponent().getClassName());

        Statics.getPrefsEditor(splash).putBoolean("primera_vez", false).commit();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MenuActivity.class.getName(), startedBy(again).getComponent().getClassName());
        assertTrue(app.util.AppHelper.loadTramites(again).size() > 0);
    }

    @Test
    public void aNewerAppVersionOnTheServerForcesTheUpdate() throws Exception {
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
        splash.findViewById(ViewIds.reintentar).performClick();
        assertNotNull(startedBy(splash));
    }
}
