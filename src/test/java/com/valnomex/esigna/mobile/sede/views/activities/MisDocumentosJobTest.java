/*
 * Covers the documents screen end to end. open() enters it the way the user does, from
 * CarpetaActivity's documents button. One long test uploads a file through the upload menu,
 * reopens the screen to list it from the server, taps it to download and view it, then deletes it
 * through the row's popup menu. Each stage waits on the list's adapter or child count, because the
 * server calls finish later; the server's file store and the app's downloads folder are then
 * checked directly. A second test checks that recreating the activity leaves a single
 * DocumentsFragment.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.Drafts;
import app.StandIn;
import app.StandInTest;
import app.folder.fragments.DocumentsFragment;
import app.resources.ViewIds;
import app.util.AppUtils;
import com.valnomex.esigna.mobile.sede.model.objects.Documento;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job: my documents (MisDocumentosActivity / DocumentsFragment): list, upload from a file, download, delete. */
@RunWith(RobolectricTestRunner.class)
public class MisDocumentosJobTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        Drafts.startedWithStorage();
    }

    /** The folder's "my documents" entry, as the user opens it. */
    static MisDocumentosActivity open() throws InterruptedException {
        CarpetaActivity carpeta = Robolectric.buildActivity(CarpetaActivity.class).setup().get();
        while (shadowOf(carpeta).getNextStartedActivity() != null) ; // the splash's menu
        carpeta.findViewById(ViewIds.btn_documentos).performClick();
        // The activity is built from the intent the button click started, so it receives the same
        // extras that real navigation passes.
        return Robolectric.buildActivity(MisDocumentosActivity.class, Drafts.next(carpeta)).setup().get();
    }

    @Test
    public void myDocumentsAreUploadedListedDownloadedAndDeleted() throws Exception {
        Drafts.login("ines");
        MisDocumentosActivity docs = open();
        // A user with no documents sees the no-results panel, and its text must be the
        // no_documentos string.
        StandIn.waitUntil(() -> docs.findViewById(ViewIds.no_resultados).getVisibility() == View.VISIBLE);
        assertEquals(docs.getString(app.R.string.no_documentos), ((TextView) docs.findViewById(ViewIds.texto_no_resultados)).getText().toString());

        shadowOf(docs).clickMenuItem(app.R.id.action_subir);
        Drafts.pickFile(docs, "upload_document_df", "Contrato", "contrato.pdf", "%PDF-1.4 contrato".getBytes());
        ListView list = docs.findViewById(ViewIds.lista);
        // The adapter count confirms the upload reached the list, but row views exist only after
        // layout, so the next wait is on the child count before reading the title.
        StandIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(docs.getString(app.R.string.subido_correctamente), ShadowToast.getTextOfLatestToast());
        StandIn.waitUntil(() -> list.getChildCount() == 1);
        // The displayed name is kept so the freshly opened screen can be compared with what the
        // upload showed.
        String name = ((TextView) list.getChildAt(0).findViewById(ViewIds.titulo)).getText().toString();

        // a new visit lists it from the server; a tap downloads and opens it
        MisDocumentosActivity again = open();
        ListView listed = again.findViewById(ViewIds.lista);
        StandIn.waitUntil(() -> listed.getChildCount() == 1);
        assertEquals(name, ((TextView) listed.getChildAt(0).findViewById(ViewIds.titulo)).getText().toString());
        // Tapping the row downloads the file. The next started intent must be ACTION_VIEW, and its
        // URI's last segment names the file saved in the app's downloads folder.
        listed.performItemClick(listed.getChildAt(0), 0, 0);
        Intent view = Drafts.next(again);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File local = new File(AppUtils.getAppFolder(again, "downloads"), view.getData().getLastPathSegment());
        assertArrayEquals("%PDF-1.4 contrato".getBytes(), Files.readAllBytes(local.toPath()));

        // The adapter item carries the document's server URL, which is used to check that the
        // server stored exactly the uploaded bytes.
        Documento uploaded = (Documento) listed.getAdapter().getItem(0);
        assertArrayEquals("%PDF-1.4 contrato".getBytes(), server.file(uploaded.getUrl()));

        // its menu deletes it on the server, from the list and from the phone
        listed.getChildAt(0).findViewById(ViewIds.icono).performClick();
        // The row's icon opens a popup whose content is a ListView; position 1 must be the delete
        // option.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(again.getString(app.R.string.opcion_eliminar), menu.getAdapter().getItem(1).toString());
        menu.performItemClick(null, 1, menu.getAdapter().getItemId(1));
        // Deletion is confirmed by the adapter emptying, and then both the server copy and the
        // local download must be gone.
        StandIn.waitUntil(() -> listed.getAdapter().getCount() == 0);
        assertEquals(again.getString(app.R.string.eliminado_correctamente), ShadowToast.getTextOfLatestToast());
        assertNull(server.file(uploaded.getUrl()));
        assertFalse(local.exists());
    }

    @Test
    public void aRotationKeepsOneDocumentsList() throws Exception {
        Drafts.login("eva");
        // recreate() rebuilds the activity as a rotation would. Exactly one DocumentsFragment must
        // remain, so restoring must not add a second one.
        MisDocumentosActivity docs = Robolectric.buildActivity(MisDocumentosActivity.class).setup().recreate().get();
        assertEquals(1, docs.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DocumentsFragment).count());
    }
}
