/*
 * Tests the procedures browser. menu() starts SplashActivity with the first-run flag cleared and
 * follows the intent it starts into MenuActivity. open() taps a menu entry and builds
 * TramitesActivity from the resulting intent. loaded() waits for the list adapter to be set, and
 * rows() reads one text view from every adapter row, so assertions compare ordered lists of
 * category names or procedure titles. Tests that change the server's settings or a procedure
 * record restore the value in a finally block, so later tests see the default data.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.StandIn;
import app.StandInTest;
import app.folder.fragments.TramiteListFragment;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job: browse the procedures by category from the menu's two entries (MenuActivity → TramitesActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProceduresJobTest extends StandInTest {

    /** The menu, as the splash opens it (not the first run): the server's configuration is stored. */
    static MenuActivity menu() throws Exception {
        // commit() writes synchronously, so the splash reads the flag as false when it starts.
        Statics.getPrefsEditor(RuntimeEnvironment.getApplication()).putBoolean("primera_vez", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the menu only after its own work is done, so this waits for the
        // intent; getNextStartedActivity then consumes it.
        StandIn.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MenuActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** The screen the menu entry opens, once its list has arrived. */
    static TramitesActivity open(MenuActivity menu, int entry) throws Exception {
        menu.findViewById(entry).performClick();
        TramitesActivity tramites = Robolectric.buildActivity(TramitesActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        loaded(tramites);
        return tramites;
    }

    /** Waits until the list the screen now shows has its rows. */
    static void loaded(TramitesActivity tramites) throws Exception {
        StandIn.waitUntil(() -> true); // the fragment transaction
        // A set adapter marks that the shown list's data has arrived.
        StandIn.waitUntil(() -> list(tramites).getAdapter() != null);
    }

    static ListView list(TramitesActivity tramites) {
        return tramites.findViewById(ViewIds.lista);
    }

    /** The texts the rows of the screen's list show in the view textId. */
    static List<String> rows(TramitesActivity tramites, int textId) {
        ListView list = list(tramites);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        return texts;
    }

    /** Taps a category and waits for its procedures. */
    static void category(TramitesActivity tramites, String name) throws Exception {
        // The tap position is found by category name; a name not in the list gives -1.
        shadowOf(list(tramites)).performItemClick(rows(tramites, ViewIds.categoria).indexOf(name));
        loaded(tramites);
    }

    @Test
    public void bothMenuEntriesListTheirCategoriesAndTheirPublishedProceduresInOrder() throws Exception {
        MenuActivity menu = menu();
        TramitesActivity others = open(menu, ViewIds.btn_tramites2);
        // The second menu entry lists exactly these four categories, in this order.
        assertEquals(Arrays.asList("Padrón", "Registro", "Tasas", "Urbanismo"), rows(others, ViewIds.categoria));
        TextView title = (TextView) ((ViewGroup) others.findViewById(ViewIds.toolbar)).getChildAt(0);
        assertEquals(others.getTitle().toString(), title.getText().toString());
        // A luminance above 0.5 means the toolbar title is drawn in a light colour.
        assertTrue(Color.luminance(title.getCurrentTextColor()) > 0.5f); // light on the configured colour
        category(others, "Padrón"); // "Alta en el padrón" is not published
        assertEquals(Arrays.asList("Cita previa del padrón"), rows(others, ViewIds.titulo));

        // The other menu entry shows only the pensions category and its two procedures.
        TramitesActivity pensions = open(menu, ViewIds.btn_tramites);
        assertEquals(Arrays.asList("Pensiones"), rows(pensions, ViewIds.categoria));
        category(pensions, "Pensiones");
        assertEquals(Arrays.asList("Certificado de pensión", "Reconocimiento de pensión"), rows(pensions, ViewIds.titulo));
    }

    @Test
    public void theServersListsOfVisibleAndInvisibleProceduresHideTheOthers() throws Exception {
        // The visible list is a semicolon-separated set of ids, and the invisible id is removed
        // from it as well. Only Padrón and Registro are expected to remain, and Registro keeps
        // only "Solicitud general".
        server.settings().addProperty("tramitesVisibles", "101;104;106");
        server.settings().addProperty("invisibleTmt", "106");
        try {
            TramitesActivity tramites = open(menu(), ViewIds.btn_tramites2);
            assertEquals(Arrays.asList("Padrón", "Registro"), rows(tramites, ViewIds.categoria));
            category(tramites, "Registro");
            assertEquals(Arrays.asList("Solicitud general"), rows(tramites, ViewIds.titulo));
        } finally {
            // Defaults are restored even on failure: an empty visible list and invisible id "0",
            // which together hide nothing in the other tests.
            server.settings().addProperty("tramitesVisibles", "");
            server.settings().addProperty("invisibleTmt", "0");
        }
    }

    @Test
    public void withoutAVisibleListTheInvisibleOneHidesProcedures() throws Exception {
        // With no visible list, hiding 104 alone must remove the Padrón category entirely, as the
        // expected list shows.
        server.settings().addProperty("invisibleTmt", "104");
        try {
            assertEquals(Arrays.asList("Registro", "Tasas", "Urbanismo"), rows(open(menu(), ViewIds.btn_tramites2), ViewIds.categoria));
        } finally {
            server.settings().addProperty("invisibleTmt", "0");
        }
    }

    @Test
    public void anEmptyInvisibleListHidesNothing() throws Exception {
        // An empty invisible list must behave like "0": all four categories and both Registro
        // procedures remain.
        server.settings().addProperty("invisibleTmt", "");
        try {
            TramitesActivity tramites = open(menu(), ViewIds.btn_tramites2);
            assertEquals(4, rows(tramites, ViewIds.categoria).size());
            category(tramites, "Registro");
            assertEquals(Arrays.asList("Solicitud general", "Trámite interno"), rows(tramites, ViewIds.titulo));
        } finally {
            server.settings().addProperty("invisibleTmt", "0");
        }
    }

    @Test
    public void aProcedureWithoutShortDescriptionIsFilteredByItsTitle() throws Exception {
        // remove returns the previous value, so the finally block can put the short description
        // back.
        JsonElement desc = server.tramite(106).remove("shortDesc");
        try {
            TramitesActivity tramites = open(menu(), ViewIds.btn_tramites2);
            Statics.getPrefsEditor(tramites).remove("versionTramites").commit(); // the list comes from the server, not the stored copy
            ((EditText) tramites.findViewById(ViewIds.buscar)).setText("ayuntamiento");
            loaded(tramites);
            assertEquals(Arrays.asList("Solicitud general"), rows(tramites, ViewIds.titulo));
        } finally {
            server.tramite(106).add("shortDesc", desc);
        }
    }

    @Test
    public void aListWithoutCategoryOrQueryShowsTheProcedures() throws Exception {
        TramitesActivity tramites = open(menu(), ViewIds.btn_tramites2);
        tramites.getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.container, TramiteListFragment.newInstance(null, "", false)).commitNow();
        loaded(tramites);
        assertTrue(rows(tramites, ViewIds.titulo).contains("Solicitud general"));
    }

    @Test
    public void theTextFilterNarrowsTheProceduresByTitleAndShortDescription() throws Exception {
        TramitesActivity tramites = open(menu(), ViewIds.btn_tramites2);
        EditText search = tramites.findViewById(ViewIds.buscar);
        search.setText("ayuntamiento"); // short description of "Solicitud general", from the categories
        loaded(tramites);
        assertEquals(Arrays.asList("Solicitud general"), rows(tramites, ViewIds.titulo));

        search.setText("");
        loaded(tramites);
        // Clearing the query brings back the four-category list.
        assertEquals(4, rows(tramites, ViewIds.categoria).size());
        category(tramites, "Registro");
        assertEquals(Arrays.asList("Solicitud general", "Trámite interno"), rows(tramites, ViewIds.titulo));
        // Matching ignores case, so "INTERNO" finds "Trámite interno". No loaded() follows,
        // because within a category the rows are read right after the text changes.
        search.setText("INTERNO");
        assertEquals(Arrays.asList("Trámite interno"), rows(tramites, ViewIds.titulo));
        search.setText("xyz");
        // When nothing matches, the no-results panel shows the no_resultados_busqueda text.
        assertEquals(View.VISIBLE, tramites.findViewById(ViewIds.no_resultados).getVisibility());
        assertEquals(tramites.getString(StringIds.no_resultados_busqueda),
                ((TextView) tramites.findViewById(ViewIds.texto_no_resultados)).getText().toString());
        search.setText("");
        assertEquals(Arrays.asList("Solicitud general", "Trámite interno"), rows(tramites, ViewIds.titulo));
    }

    @Test
    public void turningThePhoneKeepsTheListOnScreen() throws Exception {
        MenuActivity menu = menu();
        menu.findViewById(ViewIds.btn_tramites).performClick();
        ActivityController<TramitesActivity> screen = Robolectric.buildActivity(TramitesActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        loaded(screen.get());
        // The copy changes only the orientation. configurationChange delivers it to the live
        // activity, while recreate() below builds a new instance, so both paths must keep the
        // Pensiones list.
        Configuration landscape = new Configuration(screen.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(landscape);
        loaded(screen.get());
        assertEquals(Arrays.asList("Pensiones"), rows(screen.get(), ViewIds.categoria));
        screen.recreate(); // a change the screen leaves to Android, or a restore
        loaded(screen.get());
        assertEquals(Arrays.asList("Pensiones"), rows(screen.get(), ViewIds.categoria));
    }

    @Test
    public void aProcedureWithoutCategoriesIsStoredWithTheOthers() throws Exception {
        JsonElement cat = server.tramite(103).get("cat");
        // The original categories are kept and then replaced by an empty array, so procedure 103
        // belongs to no category.
        server.tramite(103).add("cat", new JsonArray());
        try {
            // Opening the menu stores the procedures, and findTramiteById must still find 103 even
            // though it has no category.
            menu();
            assertEquals(103, AppHelper.findTramiteById(RuntimeEnvironment.getApplication(), 103).getId());
        } finally {
            server.tramite(103).add("cat", cat);
        }
    }
}
