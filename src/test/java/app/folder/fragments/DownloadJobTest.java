/*
 * Opens JustificanteActivity either from a registered request's id or from a serialized
 * SolicitudTramite, and checks what its download rows do. The download helper taps a row, picks
 * the first listed file and takes the ACTION_VIEW intent. The file named by that intent in the
 * app's downloads folder is then compared byte for byte with what the server holds. Other tests
 * cover a truncated download, the read-only form details with the file its Cordova plugin
 * downloads, and filenames derived from URLs. tearDown gives a download still running in the
 * background time to finish before the next test starts.
 */
package app.folder.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import app.Drafts;
import app.StandIn;
import app.StandInTest;
import app.resources.ViewIds;
import app.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valnomex.esigna.mobile.sede.model.objects.Documento;
import com.valnomex.esigna.mobile.sede.model.objects.Registro;
import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;
import com.valnomex.esigna.mobile.sede.views.activities.JustificanteActivity;
import com.valnomex.esigna.mobile.sede.views.fragments.GeneradorFormularioFragment;
import java.io.File;
import java.nio.file.Files;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: download a request's registry entries, its documents and a file its web form offers; its form details read-only. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        Drafts.startedWithStorage();
    }

    /** Lets a download still running in the background end inside this test, not in the next one. */
    @After
    public void tearDown() throws InterruptedException {
        // Sleeping lets the background download finish, and idling then delivers whatever it
        // posted to the main thread.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static JustificanteActivity receipt(Intent extras) throws InterruptedException {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), JustificanteActivity.class).putExtras(extras);
        JustificanteActivity a = Robolectric.buildActivity(JustificanteActivity.class, i).setup().get();
        // The scroll view becoming VISIBLE is taken as the sign that the receipt's data has
        // loaded.
        StandIn.waitUntil(() -> a.findViewById(ViewIds.scroll).getVisibility() == android.view.View.VISIBLE);
        while (shadowOf(a).getNextStartedActivity() != null) ; // the splash's own
        return a;
    }

    /** Taps the receipt's row, then the list's first entry, and waits for the downloaded file to be opened. */
    private static File download(JustificanteActivity a, int row, String name) throws InterruptedException {
        a.findViewById(row).performClick();
        // The list view may not exist until the row click has built it, so the null check comes
        // before the child count.
        StandIn.waitUntil(() -> a.findViewById(ViewIds.lista) != null && ((ListView) a.findViewById(ViewIds.lista)).getChildCount() > 0);
        ListView list = a.findViewById(ViewIds.lista);
        // Checking the first entry's title confirms that the row click listed the expected kind of
        // file before it is tapped.
        assertEquals(name, ((TextView) list.getChildAt(0).findViewById(ViewIds.titulo)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent view = Drafts.next(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The saved file is found from the last path segment of the intent's data URI, resolved
        // inside the downloads folder.
        return new File(AppUtils.getAppFolder(a, "downloads"), view.getData().getLastPathSegment());
    }

    @Test
    public void theRegistryEntryOfAnIdentifiedRequestIsDownloadedAndOpened() throws Exception {
        int idUser = Drafts.login("dani.downloads");
        // Registering a procedure 102 draft for the user returns the request as JSON, with its id
        // and a reg array whose first urlReg is the registry file.
        JsonObject r = server.register(server.newDraft(102, idUser), idUser);
        JustificanteActivity a = receipt(new Intent().putExtra("idTmt", r.get("id").getAsInt()));

        File f = download(a, ViewIds.radicados, "Justificante de registro");
        String url = r.getAsJsonArray("reg").get(0).getAsJsonObject().get("urlReg").getAsString();
        // Equal bytes show the file opened is the one the server holds for that urlReg.
        assertArrayEquals(server.file(url), Files.readAllBytes(f.toPath()));
        assertEquals(a.getString(app.resources.StringIds.radicados), a.getTitle().toString());
    }

    @Test
    public void aDownloadCutShortIsNotKept() throws Exception {
        int idUser = Drafts.login("rosa.downloads");
        JsonObject r = server.register(server.newDraft(102, idUser), idUser);
        String url = r.getAsJsonArray("reg").get(0).getAsJsonObject().get("urlReg").getAsString();
        // The handler returns false for any other path, so those requests are served as usual.
        server.addHandler((ex, path) -> {     // the connection drops after the file's first bytes
            if (!path.endsWith(url)) return false;
            // The headers promise the file's full length, but only 10 bytes are written before the
            // exchange closes, so the client sees a body cut short.
            ex.sendResponseHeaders(200, server.file(url).length);
            ex.getResponseBody().write(server.file(url), 0, 10);
            ex.close();
            return true;
        });
        JustificanteActivity a = receipt(new Intent().putExtra("idTmt", r.get("id").getAsInt()));
        a.findViewById(ViewIds.radicados).performClick();
        StandIn.waitUntil(() -> a.findViewById(ViewIds.lista) != null && ((ListView) a.findViewById(ViewIds.lista)).getChildCount() > 0);
        ListView list = a.findViewById(ViewIds.lista);
        list.performItemClick(list.getChildAt(0), 0, 0);
        StandIn.waitUntil(() -> a.getString(app.resources.StringIds.error_descargando_archivo).equals(ShadowToast.getTextOfLatestToast()));
        // An empty downloads folder after the error toast shows the partial file was removed
        // rather than kept.
        assertEquals(0, AppUtils.getAppFolder(a, "downloads").list().length);
    }

    @Test
    public void aDocumentOfAnAnonymousRequestIsDownloadedAndOpened() throws Exception {
        // User id 0 here and a null user when registering give an anonymous request, so the
        // receipt is opened from the serialized request rather than from an id.
        String draft = server.newDraft(101, 0);
        // The upload puts a document under the draft's docs/1 path, and that document is the one
        // the documents row lists.
        server.upload(draft, draft + "/docs/1", "dni.pdf", "%PDF-1.4 dni".getBytes());
        JsonObject r = server.register(draft, null);
        SolicitudTramite sol = new Gson().fromJson(r, SolicitudTramite.class);
        JustificanteActivity a = receipt(new Intent().putExtra("tramite", sol));

        File f = download(a, ViewIds.documentos, "Documento de identidad");
        assertEquals("%PDF-1.4 dni", new String(Files.readAllBytes(f.toPath())));
    }

    @Test
    public void theFormDetailsOpenReadOnlyAndTheFileTheFormOffersIsDownloaded() throws Exception {
        int idUser = Drafts.login("eva.downloads");
        JsonObject r = server.register(server.newDraft(102, idUser), idUser);
        int id = r.get("id").getAsInt();
        JustificanteActivity a = receipt(new Intent().putExtra("idTmt", id));

        a.findViewById(ViewIds.detalles).performClick();
        // The fragment exists before its webView is set, so the wait checks both.
        StandIn.waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("GeneradorFormularioFragment") != null
                && ((GeneradorFormularioFragment) a.getSupportFragmentManager().findFragmentByTag("GeneradorFormularioFragment")).webView != null);
        GeneradorFormularioFragment form = (GeneradorFormularioFragment) a.getSupportFragmentManager().findFragmentByTag("GeneradorFormularioFragment");
        // The shadow WebView records the last URL it loaded, which carries the form, draft,
        // detail, anonymous flag, auth and user parameters checked below.
        String url = shadowOf((WebView) form.webView.getEngine().getView()).getLastLoadedUrl();
        assertTrue(url, url.contains("form=11&") && url.contains("&idBorrador=" + id + "&detail=true&anonimo=false&auth=")
                && url.contains("&iduser=" + idUser));

        // the page's cordova.exec('FormGenerator', 'submitInfo', [{type: 'download', guid, idSol}])
        String guid = r.get("formGuid").getAsString();
        // The plugin is called directly with the same action and JSON string the page would send,
        // so no page script needs to run.
        CordovaPlugin plugin = form.webView.getPluginManager().getPlugin("FormGenerator");
        plugin.execute("submitInfo", new JSONArray().put("{\"type\":\"download\",\"guid\":\"" + guid + "\",\"idSol\":" + id + "}"),
                new CallbackContext("1", form.webView));
        // The file the form offers is saved under its guid as the filename.
        File f = new File(AppUtils.getAppFolder(a, "downloads"), guid);
        Intent view = Drafts.next(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType()); // the server's mimeType header, whatever its case
        // The server's copy sits under the user, the request id and the guid, so matching bytes
        // tie the download to this request.
        assertArrayEquals(server.file("/users/" + idUser + "/tmtSol/" + id + "/downloads/" + guid), Files.readAllBytes(f.toPath()));
    }

    @Test
    public void aUrlWithoutANumberStillNamesItsFile() {
        // Each slash in the URL becomes a dash, so "/docs/anexo" gives "-docs-anexo" even though
        // the URL holds no number.
        assertEquals("-docs-anexo", new Documento("Anexo", "/docs/anexo", true).urlToFilename());
        assertEquals("-registro-justificante", new Registro("Justificante", "/registro/justificante").urlToFilename());
    }
}
