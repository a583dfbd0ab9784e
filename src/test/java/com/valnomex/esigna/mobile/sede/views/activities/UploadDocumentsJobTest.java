/*
 * Exercises the document selection screen's upload of a draft's files through UploadService. setUp
 * logs in, creates a draft of procedure 101, opens SeleccionDocumentoActivity and picks three
 * files. These are the required DNI, a conditional document enabled by the toggle, and an
 * additional one. next() does the system's part of binding: it builds the service, registers its
 * binder for the activity, taps Siguiente and binds with the fragment's draft. The tests then
 * check the server's copy of the draft, refusal dialogs, cancelling, a self-started service and
 * recreation.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import app.Drafts;
import app.StandIn;
import app.StandInTest;
import app.download.SyncBorradorDialog;
import app.folder.fragments.SeleccionDocumentoFragment;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valnomex.esigna.mobile.sede.controllers.UploadService;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.SedeServer;

/** Job: upload the chosen files ("Siguiente") with UploadService and go on to the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class UploadDocumentsJobTest extends StandInTest {

    private Borrador draft;
    private SeleccionDocumentoActivity docs;
    private ActivityController<SeleccionDocumentoActivity> controller;

    @Before
    public void setUp() throws Exception {
        Drafts.startedWithStorage();
        Drafts.login("ana");
        Intent screen = Drafts.next(Drafts.create(101, false));
        draft = (Borrador) screen.getSerializableExtra("borrador");
        controller = Robolectric.buildActivity(SeleccionDocumentoActivity.class, screen).setup();
        docs = controller.get();
        // Rows are tagged fila_ plus the document's url; tapping the first required document's row
        // chooses where the next picked file goes.
        docs.findViewById(android.R.id.content).findViewWithTag("fila_" + draft.getDocs().get(0).getUrl()).performClick();
        Drafts.pickFile(docs, "DNI", "dni.pdf", "%PDF-1.4 dni".getBytes());
        ((SwitchCompat) docs.findViewById(ViewIds.toggle)).setChecked(true);
        docs.findViewById(android.R.id.content).findViewWithTag("fila_" + draft.getCondDoc().get(0).getDocs().get(0).getUrl()).performClick();
        // The conditional document gets an empty name, unlike the required and additional ones.
        Drafts.pickFile(docs, "", "poder.pdf", "%PDF-1.4 poder".getBytes());
        docs.findViewById(ViewIds.anyadirAdicional).performClick();
        // The additional file is a png, the extension aFileTypeTheServerRefusesIsReported makes
        // the server refuse.
        Drafts.pickFile(docs, "Anexo", "anexo.png", new byte[] {1, 2, 3});
    }

    /** Taps "Siguiente"; the system's part (binding the service with the screen's intent) done as Android would. */
    private UploadService next() {
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        // Registered before the tap so the activity's bindService connects to this exact service
        // instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(docs, UploadService.class), service.binder);
        shadowOf(docs).clickMenuItem(ViewIds.action_siguiente);
        SeleccionDocumentoFragment f = (SeleccionDocumentoFragment) docs.getSupportFragmentManager().findFragmentByTag("seleccion_documento");
        // Robolectric returns the registered binder without calling onBind, so onBind is called by
        // hand with the fragment's draft. The service is returned so tests can read its state.
        service.onBind(new Intent(docs, UploadService.class).putExtra("borrador", f.borrador));
        return service;
    }

    @Test
    public void uploadsFlagsDocumentsAndAdditionalsThenOpensTheConfirmation() throws Exception {
        UploadService service = next();
        Intent confirmation = Drafts.next(docs);
        assertEquals(ConfirmacionActivity.class.getName(), confirmation.getComponent().getClassName());

        JsonObject d = server.draft("/users/" + draft.getIdUser() + "/drafts/" + draft.getId());
        // A completed upload leaves status "3"; the refused-type test expects "2" to remain.
        assertEquals("3", d.get("status").getAsString());
        assertTrue(d.getAsJsonArray("condDoc").get(0).getAsJsonObject().get("flag").getAsBoolean());
        String poder = d.getAsJsonArray("condDoc").get(0).getAsJsonObject().getAsJsonArray("docs").get(0).getAsJsonObject().get("url").getAsString();
        assertEquals("%PDF-1.4 poder", new String(server.file(poder))); // not overwritten by the additional document
        assertTrue(d.getAsJsonArray("docs").get(0).getAsJsonObject().get("status").getAsBoolean());
        boolean additional = false;
        // The loop accepts the additional document at any position in optDocs.
        for (JsonElement o : d.getAsJsonArray("optDocs"))
            additional |= o.getAsJsonObject().get("name").getAsString().equals("Anexo");
        assertTrue(additional);
        // The title of the service's last foreground notification reports the upload as
        // successful.
        assertEquals(docs.getString(StringIds.titulo_subir_ok),
                shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
    }

    @Test
    public void aFileTypeTheServerRefusesIsReported() throws Exception {
        // Allowing only pdf and jpg makes the png additional file be refused. The finally puts png
        // back so the server settings do not leak into later tests.
        server.settings().addProperty("uploadExtensions", "pdf,jpg");
        try {
            next();
            StandIn.waitUntil(() -> docs.dialog != null && docs.dialog.isShowing());
            TextView message = docs.dialog.findViewById(android.R.id.message);
            // The dialog shows the refused extension and the allowed list, and the draft's status
            // stays at "2".
            assertEquals("Extension no permitida: png (pdf,jpg)", message.getText().toString());
            assertEquals("2", server.draft("/users/" + draft.getIdUser() + "/drafts/" + draft.getId()).get("status").getAsString());

            // the screen holds one list, where another file is picked
            docs.dialog.dismiss();
            // Exactly one SeleccionDocumentoFragment must remain after dismissing, so the failure
            // did not add a second list.
            assertEquals(1, docs.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SeleccionDocumentoFragment).count());
            docs.findViewById(ViewIds.anyadirAdicional).performClick();
            Drafts.pickFile(docs, "Anexo", "anexo.pdf", "%PDF-1.4 anexo".getBytes());
        } finally {
            server.settings().addProperty("uploadExtensions", "pdf,jpg,png");
        }
    }

    @Test
    public void aStartedUploadKeepsItsServiceUntilTheDraftMovesOn() throws Exception {
        SeleccionDocumentoFragment f = (SeleccionDocumentoFragment) docs.getSupportFragmentManager().findFragmentByTag("seleccion_documento");
        // Started through startCommand instead of binding, the service uploads on its own. The
        // test waits for it to stop itself and then expects the server's status to be "3".
        UploadService service = Robolectric.buildService(UploadService.class,
                new Intent(docs, UploadService.class).putExtra("borrador", f.borrador)).create().startCommand(0, 1).get();
        StandIn.waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("3", server.draft("/users/" + draft.getIdUser() + "/drafts/" + draft.getId()).get("status").getAsString());
    }

    @Test
    public void cancelAfterLeavingAndComingBackStopsTheUpload() throws Exception {
        UploadService service = next();
        shadowOf(Looper.getMainLooper()).idle();          // the service connects
        // The lifecycle round trip imitates leaving the screen and coming back; the cancel
        // afterwards must still reach the same service, seen through its cancelled flag.
        controller.pause().stop().start().resume();
        SeleccionDocumentoActivity.abortUpload(docs);    // the progress dialog's cancel
        assertTrue(service.cancelled);
        // The upload's SyncBorradorDialog must end up closed once the cancel is handled.
        StandIn.waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof SyncBorradorDialog && d.isShowing()));
    }

    @Test
    public void anAdditionalRefusedWithoutAReasonIsReported() throws Exception {
        String additional = "/users/" + draft.getIdUser() + "/drafts/" + draft.getId() + "/docs";
        // The handler lets every other path through by returning false. It answers the
        // additional-documents path with 406 and an empty body, so there is no reason text, yet a
        // dialog must still appear.
        server.addHandler((ex, path) -> {
            if (!path.endsWith(additional)) return false;
            SedeServer.send(ex, 406, "text/plain", new byte[0]);
            return true;
        });
        next();
        StandIn.waitUntil(() -> docs.dialog != null && docs.dialog.isShowing());
    }

    @Test
    public void theDraftOutlivesARecreation() {
        // The recreated activity must hold the same draft, compared by id.
        docs = controller.recreate().get();
        assertEquals(draft.getId(), docs.draft.getId());
        docs.onBackPressed();    // asks whether to roll the draft back
    }
}
