/*
 * Tests starting a procedure from its detail screen. start() opens DetalleActivity for a procedure
 * looked up by id and taps the start menu item, and the test then answers the legal warning
 * through Drafts.click. The outcomes checked are a user draft with the form's intent, the login
 * screen started for result, and error toasts when the server refuses the draft or answers with
 * nothing. Server procedure settings and handlers changed by a test are undone in finally, because
 * the server is shared.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import app.Drafts;
import app.StandIn;
import app.StandInTest;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppHelper;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.SedeServer;

/** Starting a procedure from its detail screen: identified, not logged in, and a draft the office refuses. */
@RunWith(RobolectricTestRunner.class)
public class DetalleActivityTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from the same started app.
        Drafts.started();
    }

    private DetalleActivity start(int idTmt) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetalleActivity.class);
        // The procedure is looked up by id in the app's own data and passed as the "tramite"
        // extra.
        i.putExtra("tramite", AppHelper.findTramiteById(RuntimeEnvironment.getApplication(), idTmt));
        DetalleActivity detail = Robolectric.buildActivity(DetalleActivity.class, i).setup().get();
        // Returns right after tapping start, leaving every dialog unanswered so each test chooses
        // the button.
        shadowOf(detail).clickMenuItem(ViewIds.action_iniciar);
        return detail;
    }

    @Test
    public void aLoggedInUserGetsADraftOfHisOwn() throws Exception {
        int idUser = Drafts.login("pilar");
        DetalleActivity detail = start(102);
        Drafts.click(detail, "LegalWarningDialogFragment", DialogInterface.BUTTON_POSITIVE);
        Intent form = Drafts.next(detail);
        Borrador b = (Borrador) form.getSerializableExtra("borrador");
        assertFalse(b.isAnonymous());
        assertEquals(idUser, b.getIdUser());
        // Starting from the detail screen gives "origen" 1, while the folder list gives 2.
        assertEquals(1, form.getIntExtra("origen", 0));
        // The new draft's id becomes the started draft in preferences.
        assertEquals(b.getId(), Statics.getPrefs(detail).getInt("borrador_iniciado", -1));
    }

    @Test
    public void withoutLoginTheLoginScreenOpensForTheProcedure() throws Exception {
        DetalleActivity detail = start(102);
        Drafts.click(detail, "LegalWarningDialogFragment", DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ConfigActivity.class.getName(), login.intent.getComponent().getClassName());
        // Without a login, accepting the warning starts the login screen for result with code
        // 7001, carrying procedure 102 as "idTmt".
        assertEquals(7001, login.requestCode);
        assertEquals(102, login.intent.getIntExtra("idTmt", 0));
    }

    @Test
    public void aDraftTheOfficeRefusesIsReported() throws Exception {
        // The server now requires identification for 101 while the app's data still treats it as
        // anonymous. Both the anonymous-draft dialog and the warning are accepted, and creation
        // fails with the user-draft error toast and no new screen.
        server.tramite(101).addProperty("security", "1");    // the office now asks for identification
        try {
            DetalleActivity detail = start(101);                 // the app still knows it as anonymous
            Drafts.click(detail, "borrador_anonimo_dialog", DialogInterface.BUTTON_POSITIVE);
            Drafts.click(detail, "LegalWarningDialogFragment", DialogInterface.BUTTON_POSITIVE);
            StandIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(detail.getString(StringIds.error_creando_borrador_usuario), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(detail).getNextStartedActivity());
        } finally {
            server.tramite(101).addProperty("security", "2");
        }
    }

    @Test
    public void withoutAProcedureTheScreenStillOpens() {
        // Without a "tramite" extra, the screen only has to set up without throwing.
        Robolectric.buildActivity(DetalleActivity.class).setup();
    }

    @Test
    public void aNoticeRecreatedWithItsScreenOnlyClosesOnOk() throws Exception {
        // 102 shows the legal warning and 104 the external procedure's notice. Both are shown
        // under the same fragment tag.
        for (int idTmt : new int[] {102, 104}) {    // the legal warning; the external procedure's notice
            Intent i = new Intent(RuntimeEnvironment.getApplication(), DetalleActivity.class);
            i.putExtra("tramite", AppHelper.findTramiteById(RuntimeEnvironment.getApplication(), idTmt));
            ActivityController<DetalleActivity> detail = Robolectric.buildActivity(DetalleActivity.class, i).setup();
            shadowOf(detail.get()).clickMenuItem(ViewIds.action_iniciar);
            StandIn.waitUntil(() -> detail.get().getSupportFragmentManager().findFragmentByTag("LegalWarningDialogFragment") != null);
            // After recreation the restored dialog fragment is still there under its tag, and it
            // is removed only by the positive button.
            detail.recreate();                                   // e.g. the device turned
            Drafts.click(detail.get(), "LegalWarningDialogFragment", DialogInterface.BUTTON_POSITIVE);
            assertNull(detail.get().getSupportFragmentManager().findFragmentByTag("LegalWarningDialogFragment"));
        }
    }

    @Test
    public void anEmptyAnswerToTheCreationIsReported() throws Exception {
        int idUser = Drafts.login("nora");
        // Answers only this user's POST to create a draft, with status 200 and an empty body.
        // Returning false for every other request leaves it to the server's normal handling.
        server.addHandler((ex, path) -> {     // the office answers this user's creation with no draft
            if (!path.equals(SedeServer.REST + "/users/" + idUser + "/drafts") || !ex.getRequestMethod().equals("POST")) return false;
            SedeServer.send(ex, 200, "application/json", new byte[0]);
            return true;
        });
        DetalleActivity detail = start(102);
        Drafts.click(detail, "LegalWarningDialogFragment", DialogInterface.BUTTON_POSITIVE);
        StandIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // An empty answer is reported with the generic creation error, and the progress dialog is
        // closed.
        assertEquals(detail.getString(StringIds.error_creando_borrador), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
