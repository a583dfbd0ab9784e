package app.folder.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import app.Drafts;
import app.StandIn;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.sede.model.objects.Documento;
import com.valnomex.esigna.mobile.sede.views.activities.MisDocumentosActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.server.SedeServer;

/** My documents (DocumentsFragment): an upload whose token has expired is sent again with a new one. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsFragmentTest {

    private SedeServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        StandIn.newProcess();
        Drafts.startedWithStorage();
    }

    @Test
    public void anUploadWithAnExpiredTokenIsSentAgainWithANewOne() throws Exception {
        Drafts.login("rafa");
        MisDocumentosActivity docs = Robolectric.buildActivity(MisDocumentosActivity.class).setup().get();
        ListView list = docs.findViewById(ViewIds.lista);
        StandIn.waitUntil(() -> docs.findViewById(ViewIds.loading).getVisibility() != android.view.View.VISIBLE);
        server.expireTokens();

        shadowOf(docs).clickMenuItem(app.R.id.action_subir);
        Drafts.pickFile(docs, "upload_document_df", "Recibo", "recibo.pdf", "%PDF-1.4 recibo".getBytes());
        StandIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(docs.getString(app.R.string.subido_correctamente), ShadowToast.getTextOfLatestToast());
        assertArrayEquals("%PDF-1.4 recibo".getBytes(), server.file(((Documento) list.getAdapter().getItem(0)).getUrl()));
    }
}
