/*
 * Walks from the menu to a category's procedure list and into a procedure's detail using
 * ProceduresJobTest helpers, then checks the description, the tabs and the form each tab loads in
 * its web view. category() opens the list, firstRow() builds the first row from the adapter, and
 * detail() taps that row and builds DetalleActivity from the intent it started. External
 * procedures are checked too: after their notice is accepted, they open an address in the browser,
 * whether started from the list row or from the detail screen.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import app.StandIn;
import app.StandInTest;
import app.resources.ViewIds;
import com.google.android.material.tabs.TabLayout;
import com.valnomex.esigna.mobile.sede.views.fragments.GeneradorFormularioFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: a procedure's detail (DetalleActivity), with its fee and document forms, and external procedures. */
@RunWith(RobolectricTestRunner.class)
public class DetalleJobTest extends StandInTest {

    /** The list of the category's procedures, as the user reaches it from the menu. */
    private static TramitesActivity category(String name) throws Exception {
        TramitesActivity tramites = ProceduresJobTest.open(ProceduresJobTest.menu(), ViewIds.btn_tramites2);
        ProceduresJobTest.category(tramites, name);
        return tramites;
    }

    /** The row of the list's first procedure. */
    private static View firstRow(TramitesActivity tramites) {
        // A null convertView makes the adapter build a fresh row, whose click behaves as a tap on
        // the list's first entry.
        return ProceduresJobTest.list(tramites).getAdapter().getView(0, null, ProceduresJobTest.list(tramites));
    }

    /** The detail screen of the list's first procedure, opened by tapping its row. */
    private static DetalleActivity detail(TramitesActivity tramites) {
        firstRow(tramites).performClick();
        // The tap only records the started intent. The activity is built from it here.
        return Robolectric.buildActivity(DetalleActivity.class, shadowOf(tramites).getNextStartedActivity()).setup().get();
    }

    /** The address the form tab's web view loads. */
    private static String formShown(DetalleActivity detalle) throws InterruptedException {
        // The form fragment and its web view appear only after the tab is selected, so both are
        // waited for.
        StandIn.waitUntil(() -> {
            GeneradorFormularioFragment f = (GeneradorFormularioFragment) detalle.getSupportFragmentManager().findFragmentByTag("GeneradorFormularioFragment");
            return f != null && f.webView != null;
        });
        GeneradorFormularioFragment f = (GeneradorFormularioFragment) detalle.getSupportFragmentManager().findFragmentByTag("GeneradorFormularioFragment");
        // The Cordova engine's view is a WebView, and its shadow keeps the last URL loaded.
        return shadowOf((WebView) f.webView.getEngine().getView()).getLastLoadedUrl();
    }

    @Test
    public void aProcedureShowsItsDescriptionAndItsFeeAndDocumentForms() throws Exception {
        DetalleActivity detalle = detail(category("Tasas"));
        assertEquals("Licencia de obra menor", detalle.getSupportActionBar().getTitle().toString());
        WebView description = detalle.findViewById(ViewIds.webView);
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Comunicación previa de obras menores."));

        TabLayout tabs = detalle.findViewById(ViewIds.tabs);
        // There are three tabs: the description and two forms, numbered 12 and 13 in the URLs
        // checked below.
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(1).select();
        // The first formShown call only supplies the failure message.
        assertTrue(formShown(detalle), formShown(detalle).startsWith(server.root() + "formularios/index.html?form=12&"));
        tabs.getTabAt(2).select();
        StandIn.waitUntil(() -> true);
        assertTrue(formShown(detalle), formShown(detalle).contains("form=13&"));
        tabs.getTabAt(0).select();
        StandIn.waitUntil(() -> true);
        // Returning to the first tab shows the "detalle" fragment again.
        assertTrue(detalle.getSupportFragmentManager().findFragmentByTag("detalle").isVisible());
    }

    /** Accepts the external procedure notice and gives the intent that follows. */
    private static Intent accept(FragmentActivity activity) throws InterruptedException {
        StandIn.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("LegalWarningDialogFragment") != null);
        DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LegalWarningDialogFragment");
        ((AlertDialog) notice.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the accepted notice has started an intent, then takes it.
        StandIn.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void anExternalProcedureAsksAndThenOpensItsAddressInTheBrowser() throws Exception {
        TramitesActivity tramites = category("Padrón");
        // The row's iconoMas starts the procedure straight from the list, without opening the
        // detail screen.
        firstRow(tramites).findViewById(ViewIds.iconoMas).performClick();
        Intent browser = accept(tramites);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.root() + "citas", browser.getDataString());

        DetalleActivity detalle = detail(tramites);
        // An external procedure has no forms, so the detail screen hides its tabs.
        assertEquals(View.GONE, detalle.findViewById(ViewIds.tabs).getVisibility()); // it has no forms
        // The start item is passed to onOptionsItemSelected directly rather than tapped.
        detalle.onOptionsItemSelected(detalle.menu.findItem(ViewIds.action_iniciar));
        browser = accept(detalle);
        assertEquals(server.root() + "citas", browser.getDataString());
    }
}
