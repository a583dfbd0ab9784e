/*
 * Drives the request-receipt screen through Robolectric. Each test logs a user in, registers a
 * draft on the server, then opens JustificanteActivity with the registered request's id. The
 * receipt helper is the shared entry point: it passes the id in the "idTmt" extra and blocks until
 * the scroll view is visible, so assertions run only once loading has finished. Two tests expire
 * the server's tokens first. One checks that loading recovers by renewing the token; the other
 * checks that loading stops once the stored password no longer matches.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.Drafts;
import app.StandIn;
import app.StandInTest;
import app.resources.ViewIds;
import app.util.AppUtils;
import com.google.gson.JsonObject;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: the receipt of a submitted request (JustificanteActivity / JustificanteFragment), loaded from the office. */
@RunWith(RobolectricTestRunner.class)
public class JustificanteJobTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        Drafts.started();
    }

    /** Opens the receipt of the request as the folder list and the signing end do: by its id in "idTmt". */
    private JustificanteActivity receipt(int idSol) throws InterruptedException {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), JustificanteActivity.class).putExtra("idTmt", idSol);
        JustificanteActivity a = Robolectric.buildActivity(JustificanteActivity.class, i).setup().get();
        // Waiting on the scroll view is needed because the content arrives after setup returns;
        // reading the text views earlier would see them unfilled.
        StandIn.waitUntil(() -> a.findViewById(ViewIds.scroll).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * The cast is unchecked, so the id must name a TextView; an id with no view on screen fails
     * with a NullPointerException.
     */
    private static String text(JustificanteActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRequestFieldsAndTheLinksToItsParts() throws Exception {
        int idUser = Drafts.login("ana.receipt");
        // The record register returns holds the "id", "interesado", "numReg" and "cDate" values
        // that the screen is expected to echo back.
        JsonObject r = server.register(server.newDraft(102, idUser), idUser);

        JustificanteActivity a = receipt(r.get("id").getAsInt());
        assertEquals("Interesado: " + r.get("interesado").getAsString(), text(a, ViewIds.interesado));
        assertEquals("Asunto: Licencia de obra menor", text(a, ViewIds.asunto));
        // The file number is "EXP-" followed by the same id used to open the screen, so id 7 must
        // show "Expediente: EXP-7".
        assertEquals("Expediente: EXP-" + r.get("id").getAsInt(), text(a, ViewIds.expediente));
        assertEquals("Identificador: " + r.get("numReg").getAsString(), text(a, ViewIds.identificador));
        assertEquals("Estado: En curso", text(a, ViewIds.estado));
        // The expected date is the record's cDate milliseconds formatted in the default locale's
        // medium style, so the check holds whatever locale the runner uses.
        assertEquals("Fecha: " + DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
                .format(new Date(r.get("cDate").getAsLong())), text(a, ViewIds.fecha));
        for (int row : new int[]{ViewIds.detalles, ViewIds.radicados, ViewIds.datosPago})
            assertEquals(View.VISIBLE, a.findViewById(row).getVisibility());
        // no document was uploaded to this draft: no documents row
        assertEquals(View.GONE, a.findViewById(ViewIds.documentos).getVisibility());
    }

    @Test
    public void aStaleTokenIsRenewedAndTheReceiptStillLoads() throws Exception {
        int idUser = Drafts.login("bea.receipt");
        JsonObject r = server.register(server.newDraft(102, idUser), idUser);
        // Expiring after login makes the token stored now stale; capturing it lets the last
        // assertion prove that opening the receipt replaced it.
        server.expireTokens();
        String stale = AppUtils.getAccessToken(RuntimeEnvironment.getApplication());

        JustificanteActivity a = receipt(r.get("id").getAsInt());
        assertEquals("Identificador: " + r.get("numReg").getAsString(), text(a, ViewIds.identificador));
        // A stored token different from the stale one, together with the identifier shown above,
        // means the token was renewed and the receipt still loaded.
        assertEquals(false, stale.equals(Statics.getPrefs(a).getString("accessToken", "")));
    }

    @Test
    public void credentialsNoLongerValidEndTheLoading() throws Exception {
        int idUser = Drafts.login("cris.receipt");
        JsonObject r = server.register(server.newDraft(102, idUser), idUser);
        server.expireTokens();
        // Changing the logged-in user's password on the server makes the stored credentials
        // unusable for renewing the expired token.
        server.user(Statics.getPrefs(RuntimeEnvironment.getApplication()).getString("user", null)).addProperty("pass", "cambiada99");

        Intent i = new Intent(RuntimeEnvironment.getApplication(), JustificanteActivity.class).putExtra("idTmt", r.get("id").getAsInt());
        // The activity is built directly instead of through receipt(), because the scroll view
        // never becomes visible here.
        JustificanteActivity a = Robolectric.buildActivity(JustificanteActivity.class, i).setup().get();
        // The test passes once the loading indicator is hidden, meaning the failed renewal ends
        // the loading instead of leaving it running.
        StandIn.waitUntil(() -> a.findViewById(ViewIds.loading).getVisibility() == View.GONE);
    }
}
