/*
 * Tests the registry-number search screen by feeding queries as ACTION_SEARCH intents into one
 * activity built in setUp. A match starts the receipt screen for the request and finishes the
 * search. An unknown number shows the info text with an error, and an empty query starts nothing.
 * Requests are first registered on the test server, either for a logged-in user or anonymously.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import app.Drafts;
import app.StandIn;
import app.StandInTest;
import app.resources.ViewIds;
import com.google.gson.JsonObject;
import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job: search a submitted request by its registry number (BuscadorActivity), identified and anonymous. */
@RunWith(RobolectricTestRunner.class)
public class BuscadorJobTest extends StandInTest {

    private ActivityController<BuscadorActivity> controller;

    @Before
    public void setUp() throws Exception {
        Drafts.started();
        // Built once per test. The loop that follows drains the intents the splash started, so
        // later checks of the next started activity see only the search's own.
        controller = Robolectric.buildActivity(BuscadorActivity.class).setup();
        while (shadowOf(controller.get()).getNextStartedActivity() != null) ; // the splash's own
    }

    /** The search the SearchView's submit hands to this screen (singleTop, searchable) as the system does. */
    private BuscadorActivity search(String query) {
        // newIntent hands the query to the existing instance, so every search in a test runs on
        // the same activity.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        return controller.get();
    }

    private static SolicitudTramite openedReceipt(BuscadorActivity b, int idTmt) throws InterruptedException {
        // A found request starts JustificanteActivity with the procedure id as "idTmt" and
        // finishes the search. The request itself travels as the "tramite" extra.
        Intent next = Drafts.next(b);
        assertEquals(JustificanteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(idTmt, next.getIntExtra("idTmt", -1));
        assertTrue(b.isFinishing());
        return (SolicitudTramite) next.getSerializableExtra("tramite");
    }

    @Test
    public void anIdentifiedUserFindsTheirRequestAndItsReceiptOpens() throws Exception {
        int idUser = Drafts.login("carla.search");
        // The returned record supplies "numReg" to type into the search and "id" to compare with
        // the request that opens.
        JsonObject r = server.register(server.newDraft(102, idUser), idUser);

        SolicitudTramite found = openedReceipt(search(r.get("numReg").getAsString()), 102);
        assertEquals(r.get("id").getAsInt(), found.getId());
    }

    @Test
    public void anAnonymousSearchFindsAnAnonymousRequest() throws Exception {
        // An owner of 0 and a null user register the request with no account behind it.
        JsonObject r = server.register(server.newDraft(101, 0), null);

        // The number is lowercased, yet the request found still has the original "numReg", so
        // letter case does not affect the match.
        SolicitudTramite found = openedReceipt(search(r.get("numReg").getAsString().toLowerCase()), 101);
        assertEquals(r.get("numReg").getAsString(), found.getNumReg());
    }

    @Test
    public void anUnknownNumberSaysItWasNotFound() throws Exception {
        BuscadorActivity b = search("REG-1999-000000");
        // Waits for the info view. Once it shows, the loading view must be gone as well, so the
        // spinner does not stay up behind the message.
        StandIn.waitUntil(() -> b.findViewById(ViewIds.info).getVisibility() == View.VISIBLE);
        assertEquals(b.getString(app.resources.StringIds.error_buscar_tramite), b.infoText.getText().toString());
        assertEquals(View.GONE, b.findViewById(ViewIds.loading).getVisibility());
    }

    @Test
    public void anEmptyFieldSearchesNothingAndKeepsAskingForTheNumber() throws Exception {
        BuscadorActivity b = controller.get();
        StandIn.waitUntil(() -> true);
        androidx.appcompat.widget.Toolbar bar = b.findViewById(ViewIds.toolbar);
        SearchView field = (SearchView) bar.getMenu().findItem(ViewIds.search).getActionView();
        // Submitting an empty query must start no activity and must keep the prompt asking for the
        // number.
        field.setQuery("", true);
        StandIn.waitUntil(() -> true);
        assertEquals(null, shadowOf(b).getNextStartedActivity());
        assertEquals(View.VISIBLE, b.findViewById(ViewIds.info).getVisibility());
        assertEquals(b.getString(app.resources.StringIds.descripcion_buscar_tramite), ((TextView) b.findViewById(ViewIds.infoText)).getText().toString());
    }
}
