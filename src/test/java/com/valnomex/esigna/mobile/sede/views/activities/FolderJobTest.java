/*
 * Tests the citizen folder's two lists, my drafts and my submitted requests. openList() taps a
 * folder button and waits for the list adapter to hold an exact number of rows, and text() reads a
 * view of a row. A draft row opens the screen for its current step and can be discarded from
 * there, which empties the list once the folder resumes. A request row shows its file number and
 * opens its receipt.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.Drafts;
import app.StandIn;
import app.StandInTest;
import app.folder.fragments.DraftListFragment;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.google.gson.JsonObject;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs: the citizen folder (CarpetaActivity): my drafts and my submitted requests. */
@RunWith(RobolectricTestRunner.class)
public class FolderJobTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        Drafts.started();
    }

    /** Opens the folder and one of its lists (btn_borradores, btn_expedientes); waits for its rows. */
    static ListView openList(CarpetaActivity carpeta, int button, int rows) throws InterruptedException {
        // Idling the main looper lets the list's fragment be added. The wait then requires the
        // exact row count, so a partly loaded list does not pass.
        carpeta.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = carpeta.findViewById(ViewIds.lista);
        StandIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myDraftsOpenAtTheirStepAndADiscardedOneLeavesTheList() throws Exception {
        int idUser = Drafts.login("carmen");
        Intent form = Drafts.create(101, false);
        Borrador draft = (Borrador) form.getSerializableExtra("borrador");
        // Moving the draft one step on means the folder row reports the documents step as its
        // state.
        Drafts.next(form);

        // The controller is kept so the folder can be stopped and resumed after the discard.
        ActivityController<CarpetaActivity> controller = Robolectric.buildActivity(CarpetaActivity.class).setup();
        CarpetaActivity carpeta = controller.get();
        while (shadowOf(carpeta).getNextStartedActivity() != null) ; // the splash's menu
        // The one draft created above must be the list's only row.
        ListView list = openList(carpeta, ViewIds.btn_borradores, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Solicitud general", text(row, ViewIds.titulo));
        assertEquals(String.format(carpeta.getString(StringIds.estado), carpeta.getString(StringIds.titulo_documentos)), text(row, ViewIds.subdesc));

        shadowOf(list).performItemClick(0);
        Intent step = Drafts.next(carpeta);
        assertEquals(SeleccionDocumentoActivity.class.getName(), step.getComponent().getClassName());
        // Opening from the folder gives "origen" 2 and makes this draft the started one.
        assertEquals(2, step.getIntExtra("origen", 0));
        assertEquals(draft.getId(), Statics.getPrefs(carpeta).getInt("borrador_iniciado", -1));

        SeleccionDocumentoActivity docs = Robolectric.buildActivity(SeleccionDocumentoActivity.class, step).setup().get();
        // The discard is reached through the documents screen's own menu item.
        shadowOf(docs).clickMenuItem(ViewIds.action_descartar);
        Drafts.click(docs, "descartar_borrador", DialogInterface.BUTTON_POSITIVE);
        StandIn.waitUntil(docs::isFinishing);
        assertNull(server.draft("/users/" + idUser + "/drafts/" + draft.getId()));

        // Cycling the folder's lifecycle reloads the list. With no drafts left, the list hides and
        // the no-drafts text shows instead.
        controller.pause().stop().restart().resume();
        StandIn.waitUntil(() -> list.getVisibility() == View.GONE);
        assertEquals(carpeta.getString(StringIds.no_borradores), ((TextView) carpeta.findViewById(ViewIds.texto_no_resultados)).getText().toString());
    }

    @Test
    public void mySubmittedRequestsOpenTheirReceipts() throws Exception {
        int idUser = Drafts.login("tomas");
        Intent form = Drafts.create(101, false);
        Borrador draft = (Borrador) form.getSerializableExtra("borrador");
        // Registering the draft's own path turns it into a submitted request with an id and an
        // "idExp".
        JsonObject request = server.register("/users/" + idUser + "/drafts/" + draft.getId(), idUser);

        CarpetaActivity carpeta = Robolectric.buildActivity(CarpetaActivity.class).setup().get();
        while (shadowOf(carpeta).getNextStartedActivity() != null) ; // the splash's menu
        ListView list = openList(carpeta, ViewIds.btn_expedientes, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Solicitud general", text(row, ViewIds.titulo));
        // The row's subtitle is the file number format filled with the request's "idExp".
        assertEquals(String.format(carpeta.getString(StringIds.numero_expediente), request.get("idExp").getAsString()), text(row, ViewIds.subdesc));

        shadowOf(list).performItemClick(0);
        Intent receipt = Drafts.next(carpeta);
        assertEquals(JustificanteActivity.class.getName(), receipt.getComponent().getClassName());
        // From the folder, "idTmt" carries the request's own id.
        assertEquals(request.get("id").getAsInt(), receipt.getIntExtra("idTmt", 0));
    }

    @Test
    public void aRequestWithoutFileNumberShowsNoneOnARecycledRow() throws Exception {
        int idUser = Drafts.login("ines");
        server.register(server.newDraft(101, idUser), idUser);
        // The second request loses its "idExp", so one row has a file number and the other has
        // none.
        server.register(server.newDraft(101, idUser), idUser).remove("idExp");
        CarpetaActivity carpeta = Robolectric.buildActivity(CarpetaActivity.class).setup().get();
        ListView list = openList(carpeta, ViewIds.btn_expedientes, 2);
        // Row order is not assumed. If item 0 has a file number, numbered is 0 and the other row
        // is 1, and the other way round otherwise.
        int numbered = ((SolicitudTramite) list.getAdapter().getItem(0)).getIdExp() != null ? 0 : 1;
        View row = list.getAdapter().getView(numbered, null, list);
        // The numbered row is built first and then reused as the convertView for the other row. A
        // file number left over from the first row would show up, so the subtitle must be "".
        assertEquals("", text(list.getAdapter().getView(1 - numbered, row, list), ViewIds.subdesc));
    }
}
