/*
 * Tests the form step of an anonymous draft. It checks the address the form generator page loads,
 * then makes the plugin calls the page would make: hiding the progress and going on to the next
 * screen. After the last call the documents screen starts, the draft's server status is "2", and
 * the form finishes.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import app.Drafts;
import app.StandIn;
import app.StandInTest;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.views.fragments.GeneradorFormularioFragment;
import org.apache.cordova.PluginManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: fill the draft's form in the form generator page and go on to the documents step. */
@RunWith(RobolectricTestRunner.class)
public class FillFormJobTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from the same started app.
        Drafts.started();
    }

    @Test
    public void theFormPageLoadsAndNextMovesTheDraftToItsDocuments() throws Exception {
        Intent start = Drafts.create(101, true);
        Borrador draft = (Borrador) start.getSerializableExtra("borrador");
        FormularioBorradorActivity form = Robolectric.buildActivity(FormularioBorradorActivity.class, start).setup().get();
        GeneradorFormularioFragment f = (GeneradorFormularioFragment) form.getSupportFragmentManager()
                .findFragmentByTag("GeneradorFormularioFragment");
        // The fragment creates its web view asynchronously, so it is waited for before the loaded
        // URL is read.
        StandIn.waitUntil(() -> f.webView != null);
        String url = shadowOf((WebView) f.webView.getEngine().getView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(StandIn.server().root() + "formularios/index.html?form=10&"));
        // The URL ends with the draft's local id and anonimo=true, because the draft was created
        // anonymous.
        assertTrue(url, url.endsWith("&idBorrador=" + draft.getIdLoc() + "&anonimo=true"));

        // the page's calls, as cordova.exec reaches the plugins of config.xml
        PluginManager plugins = f.webView.getPluginManager();
        // The arguments are service, action, callback id and JSON arguments, the way a page call
        // reaches a plugin. Hiding the progress makes the web container visible.
        plugins.exec("OcultarProgreso", "ocultarProgreso", "OcultarProgreso1", "[]");
        StandIn.waitUntil(() -> f.webContainer.getVisibility() == View.VISIBLE);
        // The nextScreen call moves the draft on and starts the documents screen.
        plugins.exec("IrTramite", "nextScreen", "IrTramite2", "[]");

        Intent docs = Drafts.next(form);
        assertEquals(SeleccionDocumentoActivity.class.getName(), docs.getComponent().getClassName());
        assertEquals("2", StandIn.server().draft("/drafts/" + draft.getIdLoc()).get("status").getAsString());
        assertTrue(form.isFinishing());
    }
}
