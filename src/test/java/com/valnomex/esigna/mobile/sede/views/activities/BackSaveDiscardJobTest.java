/*
 * Drives a draft through going back a step, leaving it for later, discarding it and returning to
 * it after the server changed it, using Robolectric activities and the `server` inherited from
 * StandInTest. Drafts helpers create drafts, click dialog buttons found by fragment tag and hand
 * over the next started intent. After each user action the test checks the server record that
 * path() locates and the app's preferences. Each test builds its own activities and relies only on
 * the app state set up before it.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import app.Drafts;
import app.StandIn;
import app.StandInTest;
import app.download.SaveBorradorDialog;
import app.legal.dialog.ConfirmDiscardDraftDialog;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppUtils;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: go back a step, leave the draft for later, discard it, and come back to a draft changed on the server. */
@RunWith(RobolectricTestRunner.class)
public class BackSaveDiscardJobTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the same started app and the preferences
        // and server records it reads were written by that test alone.
        Drafts.startedWithStorage();
    }

    private static String path(Borrador b) {
        // Anonymous drafts live under their local id and a user's drafts under that user's id. For
        // example, user 7 with draft 15 gives "/users/7/drafts/15", and an anonymous local id
        // "abc" gives "/drafts/abc".
        return b.isAnonymous() ? "/drafts/" + b.getIdLoc() : "/users/" + b.getIdUser() + "/drafts/" + b.getId();
    }

    @Test
    public void backReturnsToTheFormAndForgetsTheChosenFiles() throws Exception {
        // The anonymous draft of procedure 101 is created and moved one step on, so the intent
        // opens the document screen and carries the draft as the "borrador" extra.
        Intent screen = Drafts.next(Drafts.create(101, true));
        Borrador draft = (Borrador) screen.getSerializableExtra("borrador");
        // The first document's URL serves as the row's tag and as the preference key checked at
        // the end.
        String required = draft.getDocs().get(0).getUrl();
        SeleccionDocumentoActivity docs = Robolectric.buildActivity(SeleccionDocumentoActivity.class, screen).setup().get();
        // Selecting the required document's row first makes the picked file belong to that
        // document.
        docs.findViewById(android.R.id.content).findViewWithTag("fila_" + required).performClick();
        Drafts.pickFile(docs, "", "dni.pdf", "%PDF-1.4".getBytes());

        // Back only opens the "atras_dialog". The positive button then takes the draft a step back
        // to its form.
        docs.onBackPressed();
        Drafts.click(docs, "atras_dialog", DialogInterface.BUTTON_POSITIVE);
        Intent form = Drafts.next(docs);
        assertEquals(FormularioBorradorActivity.class.getName(), form.getComponent().getClassName());
        // Going back is written to the server as status "1". The chosen file's preference is
        // emptied, so the file is no longer remembered.
        assertEquals("1", server.draft(path(draft)).get("status").getAsString());
        assertEquals("", Statics.getPrefs(docs).getString(required, ""));
    }

    @Test
    public void leavingKeepsTheDraftOnTheServer() throws Exception {
        Intent screen = Drafts.next(Drafts.create(101, true));
        Borrador draft = (Borrador) screen.getSerializableExtra("borrador");
        SeleccionDocumentoActivity docs = Robolectric.buildActivity(SeleccionDocumentoActivity.class, screen).setup().get();
        docs.onBackPressed();
        // The negative button leaves without going back. The screen finishes, the server keeps
        // status "2", and the anonymous-draft preference is removed.
        Drafts.click(docs, "atras_dialog", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(docs.isFinishing());
        assertEquals("2", server.draft(path(draft)).get("status").getAsString());
        assertNull(Statics.getPrefs(docs).getString("borrador_anonimo_iniciado", null));
    }

    @Test
    public void discardDeletesTheDraft() throws Exception {
        // A login is needed because the draft is created with the second argument false and is
        // therefore stored under the user.
        Drafts.login("luis");
        Intent screen = Drafts.create(102, false);
        Borrador draft = (Borrador) screen.getSerializableExtra("borrador");
        FormularioBorradorActivity form = Robolectric.buildActivity(FormularioBorradorActivity.class, screen).setup().get();
        ConfirmDiscardDraftDialog.create(draft).show(form.getSupportFragmentManager(), "descartar_borrador");
        Drafts.click(form, "descartar_borrador", DialogInterface.BUTTON_POSITIVE);
        // Discarding finishes asynchronously. Checking the server before the form finishes could
        // still find the draft.
        StandIn.waitUntil(form::isFinishing);
        assertNull(server.draft(path(draft)));
        // -1 is what discarding leaves in "borrador_iniciado". The default 0 makes the assertion
        // fail if the key is missing altogether.
        assertEquals(-1, Statics.getPrefs(form).getInt("borrador_iniciado", 0));
    }

    @Test
    public void comingBackFollowsAStatusChangedOnTheServer() throws Exception {
        Drafts.login("marta");
        Intent screen = Drafts.create(102, false);
        Borrador draft = (Borrador) screen.getSerializableExtra("borrador");
        ActivityController<FormularioBorradorActivity> form = Robolectric.buildActivity(FormularioBorradorActivity.class, screen).setup();
        // The activity is stopped before the server record changes and is restarted afterwards.
        // Seeing status "2" on return, the form starts the document screen and finishes itself.
        form.pause().stop();
        server.draft(path(draft)).addProperty("status", "2");      // moved on elsewhere (e.g. on the web)
        form.restart().resume();
        Intent docs = Drafts.next(form.get());
        assertEquals(SeleccionDocumentoActivity.class.getName(), docs.getComponent().getClassName());
        assertTrue(form.get().isFinishing());
    }

    @Test
    public void comingBackWithATokenThatCannotBeRenewedClosesTheSyncDialog() throws Exception {
        Drafts.login("olga");
        ActivityController<FormularioBorradorActivity> form = Robolectric.buildActivity(FormularioBorradorActivity.class, Drafts.create(102, false)).setup();
        form.pause().stop();
        // With the tokens expired and the stored key built from a different password, renewing the
        // session on resume cannot succeed.
        server.expireTokens();
        AppUtils.storeEncryptedKey(form.get(), AppUtils.buildBasicAuth("olga", "otra"));   // the password changed elsewhere
        form.restart().resume();
        // Waits for the connection error toast. The dialog shown while syncing must then be closed
        // rather than left open.
        StandIn.waitUntil(() -> form.get().getString(StringIds.error_conexion_servidor).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAnonymousDraftWithoutLocalIdIsReportedNotLeftHanging() throws Exception {
        Borrador draft = (Borrador) Drafts.create(101, true).getSerializableExtra("borrador");
        // Without a local id, an anonymous draft has no server path at all.
        draft.setIdLoc(null);
        MenuActivity host = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Each slot records the status handed to one callback. The first constructor is the form
        // used by the upload service, the second is given the host twice.
        String[] told = new String[2];
        new SaveBorradorDialog(host, draft, "next", (i, r, status) -> { told[0] = status; return true; });   // as the upload service
        new SaveBorradorDialog(host, host, draft, "next", (i, r, status) -> { told[1] = status; return true; });
        // Both callbacks get the requested status "next" back unchanged, and no dialog is left
        // open.
        assertArrayEquals(new String[] {"next", "next"}, told);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ConfirmDiscardDraftDialog.create(draft).show(host.getSupportFragmentManager(), "descartar_borrador");
        Drafts.click(host, "descartar_borrador", DialogInterface.BUTTON_POSITIVE);
        // The discard's progress fragment must go away, and the failure is then reported by the
        // discard error toast.
        StandIn.waitUntil(() -> host.getSupportFragmentManager().findFragmentByTag("progreso_descartar") == null);
        assertEquals(host.getString(StringIds.error_descartando_borrador), ShadowToast.getTextOfLatestToast());
    }
}
