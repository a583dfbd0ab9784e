/*
 * Drives the my-documents screen (MisDocumentosActivity) under Robolectric against the server that
 * StandInTest provides. Each test logs in through Drafts, builds the activity and waits for its
 * first list load to finish. Only then does it change the server, so the change reaches the upload
 * and not that first load. The three tests cover an upload retried with a renewed token, a renewal
 * that fails because the stored password no longer matches, and an answer that arrives after the
 * fragment is gone.
 */
package app.folder.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import app.Drafts;
import app.StandIn;
import app.StandInTest;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Documento;
import com.valnomex.esigna.mobile.sede.views.activities.MisDocumentosActivity;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My documents (DocumentsFragment): an upload whose token has expired is sent again with a new one. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsFragmentTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each activity built below starts from the state
        // Drafts.startedWithStorage sets up.
        Drafts.startedWithStorage();
    }

    @Test
    public void anUploadWithAnExpiredTokenIsSentAgainWithANewOne() throws Exception {
        Drafts.login("rafa");
        MisDocumentosActivity docs = Robolectric.buildActivity(MisDocumentosActivity.class).setup().get();
        ListView list = docs.findViewById(ViewIds.lista);
        // Waiting for the first list load to end keeps the token expiry below from touching that
        // load, so only the upload meets the expired token.
        StandIn.waitUntil(() -> docs.findViewById(ViewIds.loading).getVisibility() != android.view.View.VISIBLE);
        // With every token expired, the upload's first request cannot succeed, so a stored
        // document proves it was sent again with a renewed token.
        server.expireTokens();

        shadowOf(docs).clickMenuItem(app.R.id.action_subir);
        Drafts.pickFile(docs, "upload_document_df", "Recibo", "recibo.pdf", "%PDF-1.4 recibo".getBytes());
        // A count of one shows the list was refreshed after the retried upload, not merely that
        // some request returned.
        StandIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(docs.getString(app.R.string.subido_correctamente), ShadowToast.getTextOfLatestToast());
        // The document's URL is read from the adapter's item and used to fetch what the server
        // stored, so equal bytes mean the whole file arrived on the retry.
        assertArrayEquals("%PDF-1.4 recibo".getBytes(), server.file(((Documento) list.getAdapter().getItem(0)).getUrl()));
    }

    /** My documents, once their list has loaded (or failed to). */
    private static MisDocumentosActivity open() throws InterruptedException {
        MisDocumentosActivity docs = Robolectric.buildActivity(MisDocumentosActivity.class).setup().get();
        // The wait tests only that loading is no longer VISIBLE, so it returns both after a
        // successful load and after a failed one.
        StandIn.waitUntil(() -> docs.findViewById(ViewIds.loading).getVisibility() != View.VISIBLE);
        return docs;
    }

    @Test
    public void aTokenThatCannotBeRenewedEndsTheUploadAndTheLoading() throws Exception {
        Drafts.login("sara");
        MisDocumentosActivity docs = open();
        server.expireTokens();
        // Changing the password the server holds for the stored user means a renewal with the
        // stored credentials is refused.
        server.user(Statics.getPrefs(docs).getString("user", null)).addProperty("pass", "cambiada99");

        shadowOf(docs).clickMenuItem(app.R.id.action_subir);
        Drafts.pickFile(docs, "upload_document_df", "Recibo", "recibo.pdf", "%PDF-1.4 recibo".getBytes());
        DocumentsFragment f = (DocumentsFragment) docs.getSupportFragmentManager().findFragmentByTag("mis_documentos");
        // The connection-error toast shows the upload gave up, and the closed progressDialog shows
        // it did not leave the progress showing.
        StandIn.waitUntil(() -> docs.getString(app.R.string.error_conexion_servidor).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(f.progressDialog.isShowing());

        // A second activity is built only to reload the list; its renewal fails the same way, so
        // the latest toast must be the login error.
        open(); // its list: the loading view ends with the login error
        assertEquals(docs.getString(app.R.string.error_login_incorrecto), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUploadAnsweredAfterTheScreenIsLeftIsDropped() throws Exception {
        Drafts.login("teo");
        MisDocumentosActivity docs = open();
        DocumentsFragment f = (DocumentsFragment) docs.getSupportFragmentManager().findFragmentByTag("mis_documentos");
        File file = new File(docs.getCacheDir(), "nota.pdf");
        Files.write(file.toPath(), "%PDF-1.4 nota".getBytes());
        f.uploadFile(file.getPath());
        // commitNow removes the fragment at once, before the upload's answer can arrive.
        docs.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        Thread.sleep(1000); // the server answers meanwhile
        // Idling the main looper runs any callback the finished upload posted, which would
        // otherwise stay queued.
        shadowOf(Looper.getMainLooper()).idle();
        // An adapter that is still null shows the late answer did not fill the removed fragment's
        // list.
        assertNull(f.adapter);
    }
}
