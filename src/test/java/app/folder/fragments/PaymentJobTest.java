/*
 * Opens a request's receipt in JustificanteActivity, taps its payment row and checks what
 * PaymentFragment shows. The request JSON comes from the server and can be edited before being
 * serialized into the intent, which drives the deadline, empty-events and missing-payment cases.
 * The main test goes on as the browser would: it fetches the payment URL the app opened, which
 * marks the request paid on the server. It then follows the page's link back into the app. The
 * last test pays first and reloads the request so that the paid fields show.
 */
package app.folder.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.Drafts;
import app.StandIn;
import app.StandInTest;
import app.resources.ViewIds;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;
import com.valnomex.esigna.mobile.sede.views.activities.FormularioBorradorActivity;
import com.valnomex.esigna.mobile.sede.views.activities.JustificanteActivity;
import com.valnomex.esigna.mobile.sede.views.activities.MenuActivity;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job: a request's payment (PaymentFragment): its data, paying in the browser and coming back to the app. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        // Every test runs after Drafts.started, so the app has already started when each receipt
        // opens.
        Drafts.started();
    }

    /** The receipt of the request (as search or submission open it), then its payment row. */
    private static JustificanteActivity payment(JsonObject request) throws InterruptedException {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), JustificanteActivity.class)
                .putExtra("tramite", new Gson().fromJson(request, SolicitudTramite.class));
        JustificanteActivity a = Robolectric.buildActivity(JustificanteActivity.class, i).setup().get();
        while (shadowOf(a).getNextStartedActivity() != null) ; // the splash's own
        a.findViewById(ViewIds.datosPago).performClick();
        // The fragment is added before its views are filled, so the wait also checks for the
        // amount view.
        StandIn.waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("PaymentFragment") != null
                && a.findViewById(ViewIds.importe) != null);
        return a;
    }

    private static String text(JustificanteActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void payOpensThePaymentPageAndItsReturnLinkBringsTheAppBack() throws Exception {
        // User id 0 and a null user when registering give an anonymous procedure 102 request, with
        // a payment attached.
        String draft = server.newDraft(102, 0);
        JsonObject r = server.register(draft, null);
        JustificanteActivity a = payment(r);
        String limit = r.getAsJsonObject("pago").get("fechaLimite").getAsString();
        assertEquals("Estado del pago: Pendiente", text(a, ViewIds.estado));
        assertEquals("Importe: EUR 25.50", text(a, ViewIds.importe));
        // The deadline arrives as dd-MM-yyyy and is shown as a medium date in the default locale,
        // so the expected text is built the same way.
        assertEquals("Fecha límite: " + DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
                .format(new SimpleDateFormat("dd-MM-yyyy").parse(limit)), text(a, ViewIds.fechalimite));
        // An unpaid payment hides its reference.
        assertEquals(View.GONE, a.findViewById(ViewIds.referencia).getVisibility());

        a.findViewById(ViewIds.pagarUrl).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent browser = Drafts.next(a);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser URL carries the request id and the app's sedeapp scheme so that the page can
        // link back to the app.
        assertEquals("http://localhost:18080/pago?id=" + r.get("id").getAsInt() + "&schema=sedeapp://sede", browser.getDataString());

        // the browser pays, and follows the page's link back to the app
        String page;
        try (InputStream in = new URL(browser.getDataString()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Fetching the page is what pays, so the server's copy of the request must now be marked
        // paid.
        assertTrue(server.request(r.get("id").getAsInt()).getAsJsonObject("pago").get("pagado").getAsBoolean());
        // The page's first href is taken as the link back to the app.
        Matcher back = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, back.find());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(back.group(1)));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        // The package manager must resolve the link to FormularioBorradorActivity, showing the
        // link reaches the app.
        assertEquals(FormularioBorradorActivity.class.getName(), target.activityInfo.name);
        FormularioBorradorActivity app = Robolectric.buildActivity(FormularioBorradorActivity.class, link).setup().get();
        assertEquals(MenuActivity.class.getName(), Drafts.next(app).getComponent().getClassName());
        // The app forwards to MenuActivity and stores the draft with its first eight characters
        // dropped as the anonymous draft started.
        assertEquals(draft.substring(8), com.valnomex.esigna.mobile.sede.helpers.Statics.getPrefs(app)
                .getString("borrador_anonimo_iniciado", null));
    }

    @Test
    public void afterTheDeadlineTheresNoPayButton() throws Exception {
        int idUser = Drafts.login("fer.payment");
        JsonObject r = server.register(server.newDraft(102, idUser), idUser);
        // A past date on the first payment event is set on the JSON passed to the receipt, so the
        // screen sees the deadline as passed.
        r.getAsJsonObject("pago").getAsJsonArray("eventosPago").get(0).getAsJsonObject().addProperty("fechalimite", "01-01-2020");
        JustificanteActivity a = payment(r);
        assertEquals(View.GONE, a.findViewById(ViewIds.pagarUrl).getVisibility());
        // The deadline line is still shown once the button is hidden.
        assertTrue(text(a, ViewIds.fechalimite).startsWith("Fecha límite: "));
    }

    @Test
    public void aPaymentWithoutEventsAndEventsWithoutAPaymentAreShown() throws Exception {
        JsonObject r = server.register(server.newDraft(102, 0), null);
        r.getAsJsonObject("pago").add("eventosPago", new JsonArray());
        // With no payment events, the deadline shows as "-".
        assertEquals("Fecha límite: -", text(payment(r), ViewIds.fechalimite));

        r.remove("pago");
        // With no payment object and only a typeAction 1 event, the payment state shows as "-".
        r.add("events", new Gson().fromJson("[{\"typeAction\": 1, \"url\": \"pago?id=#IDSOLICITUD#\"}]", JsonArray.class));
        assertEquals("Estado del pago: -", text(payment(r), ViewIds.estado));
    }

    @Test
    public void aPaidPaymentShowsItsReferencesAndNoPayButton() throws Exception {
        int idUser = Drafts.login("gil.payment");
        JsonObject r = server.register(server.newDraft(102, idUser), idUser);
        int id = r.get("id").getAsInt();
        // Opening the payment URL pays on the server, and server.request(id) then returns the
        // updated request with its references.
        new URL("http://localhost:18080/pago?id=" + id + "&schema=sedeapp://sede").openStream().close();
        JustificanteActivity a = payment(server.request(id));
        assertEquals("Estado del pago: Pagado", text(a, ViewIds.estado));
        // The CUS is 100000 plus the request id, so request 7 shows "CUS: 100007".
        assertEquals("CUS: " + (100000 + id), text(a, ViewIds.cus));
        assertEquals("Referencia: REF-" + id, text(a, ViewIds.referencia));
        assertEquals("Factura nº F-" + id, text(a, ViewIds.numfactura));
        assertEquals(View.GONE, a.findViewById(ViewIds.pagarUrl).getVisibility());
    }
}
