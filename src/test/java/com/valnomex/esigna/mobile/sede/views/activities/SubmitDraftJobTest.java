/*
 * Walks a draft of procedure 101 to ConfirmacionActivity and submits it without signature, once
 * for an identified user and once anonymously. confirmation() creates the draft and marks its
 * required document as uploaded directly on the server. It then advances one more screen, so the
 * confirmation loads a draft that can be submitted. The identified test first opens the proof PDF
 * and checks the downloaded file. It then submits and checks the receipt, the draft's removal from
 * the server and the cleared preference.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.Drafts;
import app.StandInTest;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;
import app.util.AppUtils;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: submit a draft without signature ("Tramitar") and get its receipt; download and open its proof first. */
@RunWith(RobolectricTestRunner.class)
public class SubmitDraftJobTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        Drafts.startedWithStorage();
    }

    /** A draft of procedure 101 at its confirmation step (its required document marked as uploaded on the stand-in). */
    private Intent confirmation(boolean anonymous) throws Exception {
        // The first Drafts.next reaches the screen after creation, whose draft gives the server
        // path. The second, after the document is marked, reaches the confirmation.
        Intent screen = Drafts.next(Drafts.create(101, anonymous));
        Borrador b = (Borrador) screen.getSerializableExtra("borrador");
        // Anonymous drafts live under /drafts/{idLoc}, identified ones under
        // /users/{idUser}/drafts/{id}.
        String path = anonymous ? "/drafts/" + b.getIdLoc() : "/users/" + b.getIdUser() + "/drafts/" + b.getId();
        // The server's copy is changed before the next screen opens, so that screen loads the
        // document as already present.
        server.draft(path).getAsJsonArray("docs").get(0).getAsJsonObject().addProperty("status", true); // uploaded earlier
        return Drafts.next(screen);
    }

    @Test
    public void identifiedSubmitOpensTheReceiptAfterOpeningTheProof() throws Exception {
        Drafts.login("eva");
        Intent screen = confirmation(false);
        Borrador draft = (Borrador) screen.getSerializableExtra("borrador");
        assertEquals(ConfirmacionActivity.class.getName(), screen.getComponent().getClassName());
        ConfirmacionActivity confirm = Robolectric.buildActivity(ConfirmacionActivity.class, screen).setup().get();

        // Clicking the row downloads the proof into the app's downloads folder as {id}.pdf and
        // opens it with an ACTION_VIEW intent.
        confirm.findViewById(app.mobile.common.base.sede.R.id.row).performClick();                  // the draft's proof
        Intent view = Drafts.next(confirm);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File pdf = new File(AppUtils.getAppFolder(confirm, "downloads"), draft.getId() + ".pdf");
        assertTrue(view.getData().toString().endsWith("/" + pdf.getName()));
        // The first four bytes show a real PDF was written and not an error body.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4));

        shadowOf(confirm).clickMenuItem(ViewIds.action_tramitar);
        Intent receipt = Drafts.next(confirm);
        assertEquals(JustificanteActivity.class.getName(), receipt.getComponent().getClassName());
        SolicitudTramite request = (SolicitudTramite) receipt.getSerializableExtra("tramite");
        assertEquals(101, request.getIdTmt());
        // After submitting, the server no longer holds the draft, and borrador_iniciado is set to
        // -1 so the next start does not try to reopen it.
        assertNull(server.draft("/users/" + draft.getIdUser() + "/drafts/" + draft.getId()));
        assertEquals(-1, Statics.getPrefs(confirm).getInt("borrador_iniciado", 0));
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void anonymousSubmitOpensTheReceipt() throws Exception {
        Intent screen = confirmation(true);
        ConfirmacionActivity confirm = Robolectric.buildActivity(ConfirmacionActivity.class, screen).setup().get();
        shadowOf(confirm).clickMenuItem(ViewIds.action_tramitar);
        Intent receipt = Drafts.next(confirm);
        assertEquals(JustificanteActivity.class.getName(), receipt.getComponent().getClassName());
        assertTrue(((SolicitudTramite) receipt.getSerializableExtra("tramite")).isAnonymous());
        // For the anonymous draft the marker is removed outright instead of being set to a
        // sentinel.
        assertNull(Statics.getPrefs(confirm).getString("borrador_anonimo_iniciado", null));
    }
}
