/*
 * Checks that the menu's office entries open SobreSedeActivity with the right title and a form
 * page in its web view, and that contact and privacy open the browser. form() chains the steps: it
 * clicks the menu button and builds SobreSedeActivity from the started intent. It then waits for
 * GeneradorFormularioFragment's web view and reads the last URL Robolectric's WebView shadow
 * recorded. Only the prefix and suffix of each form URL are asserted, so the middle of the query
 * is free to vary.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import app.StandIn;
import app.StandInTest;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.sede.views.fragments.GeneradorFormularioFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: the office's own pages from the menu (SobreSedeActivity), contact and privacy. */
@RunWith(RobolectricTestRunner.class)
public class SobreSedeJobTest extends StandInTest {

    /** Opens the menu entry's SobreSedeActivity and gives the form address its web view loads. */
    private static String form(MenuActivity menu, int entry, int title) throws Exception {
        menu.findViewById(entry).performClick();
        SobreSedeActivity sobre = Robolectric.buildActivity(SobreSedeActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals(sobre.getString(title), sobre.getSupportActionBar().getTitle().toString());
        // The fragment and its web view appear after setup returns, so both are polled until
        // non-null. The fragment is looked up again afterwards because the lambda's local is not
        // visible outside it.
        StandIn.waitUntil(() -> {
            GeneradorFormularioFragment f = (GeneradorFormularioFragment) sobre.getSupportFragmentManager().findFragmentByTag("GeneradorFormularioFragment");
            return f != null && f.webView != null;
        });
        GeneradorFormularioFragment f = (GeneradorFormularioFragment) sobre.getSupportFragmentManager().findFragmentByTag("GeneradorFormularioFragment");
        // The view comes from the web view's engine, and the shadow gives the last URL passed to
        // loadUrl, not a page actually fetched.
        return shadowOf((WebView) f.webView.getEngine().getView()).getLastLoadedUrl();
    }

    @Test
    public void theMenusOfficeEntriesOpenTheirFormsAndItsLinksTheBrowser() throws Exception {
        // Reuses ProceduresJobTest's helper to obtain a started MenuActivity.
        MenuActivity menu = ProceduresJobTest.menu();
        String conciliaciones = form(menu, ViewIds.btn_conciliaciones, StringIds.menu_conciliaciones);
        // The two forms differ by number, 20 here and 21 below; the message argument prints the
        // full URL when the check fails.
        assertTrue(conciliaciones, conciliaciones.startsWith(server.root() + "formularios/index.html?form=20&file=formulario.html&"));
        assertTrue(conciliaciones, conciliaciones.endsWith("&anonimo=true&conciliaciones=true"));
        String correspondencia = form(menu, ViewIds.btn_correspondencia, StringIds.menu_correspondencia);
        assertTrue(correspondencia, correspondencia.startsWith(server.root() + "formularios/index.html?form=21&file=formulario.html&"));

        // Contact leaves the app with an ACTION_VIEW intent on a fixed external address instead of
        // opening one of its activities.
        menu.findViewById(ViewIds.btn_contacto).performClick();
        Intent contact = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals("https://portal.example/SedeElectronica/ssede.do?formAction=btSSedeArbol&id=16", contact.getDataString());

        menu.findViewById(ViewIds.btn_privacidad).performClick();
        Intent privacy = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Privacy is served from the same server root as the forms.
        assertEquals(server.root() + "privacidad", privacy.getDataString());
    }
}
