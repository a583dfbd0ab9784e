/*
 * Drives ConfirmacionActivity through signing a draft with a software certificate under
 * Robolectric, against the server inherited from StandInTest. setUp signs a user in, creates a
 * draft that needs signing and registers the app's SignService so the activity's bindService
 * reaches it. It then starts the activity with the draft as its "borrador" extra and installs a
 * software certificate guarded by PIN. Each test taps the submit menu item, usually through
 * submitWithPin, and then polls with StandIn.waitUntil for a started activity, a toast or a
 * notification. The signing result arrives asynchronously, so asserting before the wait returns
 * would race the service.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.SignSupport;
import app.StandIn;
import app.StandInTest;
import app.cert.auth.DnieManager;
import app.util.AppUtils;
import b.c.a.a.c.l.signsync.ContextHolder;
import com.valnomex.esigna.mobile.crypto.apirest.model.SignRequest;
import com.valnomex.esigna.mobile.crypto.apirest.model.SignatureResponse;
import com.valnomex.esigna.mobile.crypto.apirest.services.RestService;
import com.valnomex.esigna.mobile.crypto.apirest.services.RestServiceV2;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.crypto.signservice.SignService;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/** Job: submit a draft that must be signed (security "0"): unlock the software certificate, sign through the signing service. */
@RunWith(RobolectricTestRunner.class)
public class SignRequestJobTest extends StandInTest {

    /**
     * The PIN the software certificate is installed with in setUp; submitWithPin with any other
     * value counts as a wrong PIN, which wrongPinsCountDownThenTheStoreIsReset relies on.
     */
    private static final String PIN = "pin-del-almacen";

    private Borrador draft;
    private int idUser;
    private ConfirmacionActivity confirm;
    private ActivityController<ConfirmacionActivity> controller;

    @Before
    public void setUp() throws Exception {
        SignSupport.deviceProviders();
        Application app = RuntimeEnvironment.getApplication();
        // The user id is kept because tests build the server path of the draft,
        // /users/{idUser}/drafts/{id}, from it.
        idUser = SignSupport.signedIn(server);
        draft = SignSupport.draftToSign(server, idUser);
        // the system's side of binding: the app's SignService answers bindService
        SignService service = Robolectric.buildService(SignService.class).create().get();
        // Robolectric hands this binder to any bindService for SignService, and without it the
        // signature would never start. It is registered before the activity is built so it is in
        // place whenever the activity binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SignService.class), service.onBind(null));
        Intent intent = new Intent(app, ConfirmacionActivity.class).putExtra("borrador", draft);
        // setup() takes the activity through create, start and resume; the controller is kept so a
        // test can pause and recreate the same activity later.
        controller = Robolectric.buildActivity(ConfirmacionActivity.class, intent).setup();
        confirm = controller.get();
        // Installs the software certificate on the activity under PIN. Every submit in these tests
        // signs with it unless Statics.certType is overridden.
        SignSupport.softwareCert(confirm, PIN);
    }

    /**
     * The tap must come first, as the PIN dialog that okWith answers only exists after the submit
     * action has opened it.
     */
    private void submitWithPin(String pin) {
        shadowOf(confirm).clickMenuItem(ViewIds.action_tramitar);
        SignSupport.okWith(pin);
    }

    @Test
    public void theSignedRequestIsRegisteredAndItsReceiptOpens() throws Exception {
        submitWithPin(PIN);

        // The receipt screen is only started once the signing service reports back, so the test
        // polls instead of reading the next intent at once.
        StandIn.waitUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent receipt = shadowOf(confirm).getNextStartedActivity();
        assertEquals(JustificanteActivity.class.getName(), receipt.getComponent().getClassName());
        // The receipt is keyed by the draft id in the "idTmt" extra; 0 is the fallback when the
        // extra is missing.
        assertEquals(draft.getId(), receipt.getIntExtra("idTmt", 0));
        assertNotNull(server.request(draft.getId())); // registered only once every signature verified
        assertEquals(confirm.getString(StringIds.firmas_finalizadas), ShadowToast.getTextOfLatestToast());
        // the service's result notification, on a channel that shows it
        NotificationManager notifications = confirm.getSystemService(NotificationManager.class);
        // The notification is looked up by the id sign_service_started and posted asynchronously
        // by the service, hence the wait before reading its channel.
        StandIn.waitUntil(() -> shadowOf(notifications).getNotification(StringIds.sign_service_started) != null);
        String channel = shadowOf(notifications).getNotification(StringIds.sign_service_started).getChannelId();
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel(channel).getImportance());
    }

    @Test
    public void theUnattendedSignWithoutACallbackAndTheFirstVersionsDeleteAreSent() throws Exception {
        // Builds the signing REST client through the app's helper. Its unattended call has no
        // Callback parameter, so Retrofit 1 runs it synchronously and throws RetrofitError on a
        // non-2xx answer.
        RestServiceV2 service = AppUtils.createSignRestService(new ContextHolder(confirm));
        // the stand-in serves neither: each request is answered "not found"
        RetrofitError error = assertThrows(RetrofitError.class, () -> service.postUnatendedHandSign("sede", new SignRequest()));
        assertEquals(404, error.getResponse().getStatus());

        // The first API version is built directly on the server root. Its delete takes a Callback,
        // so it runs asynchronously and reports through failure; the one-element array carries the
        // error out of the callback for the wait below.
        RestService first = new RestAdapter.Builder().setEndpoint(server.root()).build().create(RestService.class);
        RetrofitError[] deleted = {null};
        first.deleteSignatures(new TypedString("{}"), 1, new Callback<SignatureResponse>() {
            public void success(SignatureResponse answer, Response response) { }
            public void failure(RetrofitError e) { deleted[0] = e; }
        });
        StandIn.waitUntil(() -> deleted[0] != null);
        assertEquals(404, deleted[0].getResponse().getStatus());
    }

    @Test
    public void wrongPinsCountDownThenTheStoreIsReset() throws Exception {
        // Three wrong attempts with PINs 0003, 0002 and 0001. Before each, the dialog's message
        // must show the attempts left: 3, then 2, then 1.
        for (int left = 3; left > 0; left--) {
            shadowOf(confirm).clickMenuItem(ViewIds.action_tramitar);
            // Runs the work posted by the menu tap so the PIN dialog exists before it is read as
            // the latest dialog.
            SignSupport.idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(String.valueOf(left)));
            SignSupport.okWith("000" + left);
            assertEquals(confirm.getString(StringIds.wrong_pin), ShadowToast.getTextOfLatestToast());
        }

        // After the third wrong PIN the key store file is gone. A further submit then reports the
        // signer as not configured, and no request reaches the server.
        DnieManager manager = DnieManager.getInstance(confirm);
        assertFalse(manager.hasKeyStoreFile());
        shadowOf(confirm).clickMenuItem(ViewIds.action_tramitar);
        assertEquals(confirm.getString(StringIds.error_no_configurado), ShadowToast.getTextOfLatestToast());
        assertNull(server.request(draft.getId()));
    }

    @Test
    public void aRefusalOfTheSigningServiceEndsTheTaskAndSaysSo() throws Exception {
        // Only the server's stored draft is changed; the draft in the activity's intent keeps its
        // values.
        server.draft("/users/" + idUser + "/drafts/" + draft.getId()).addProperty("status", "2"); // not yet at the last step
        submitWithPin(PIN);

        StandIn.waitUntil(() -> confirm.getString(StringIds.error_al_firmar).equals(ShadowToast.getTextOfLatestToast()));
        // A refusal starts no receipt screen and registers no request on the server.
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertNull(server.request(draft.getId()));
    }

    @Test
    public void aReceiptSignedWhileAwayOpensAfterARecreation() throws Exception {
        // Pausing first makes the signing result arrive while the activity is away. The test waits
        // until the result sits in pendingIntent, then checks that the recreated instance starts
        // the receipt.
        controller.pause();
        submitWithPin(PIN);
        StandIn.waitUntil(() -> confirm.pendingIntent != null);
        // recreate() returns a new activity instance, so the started intent is read from it and
        // not from confirm.
        ConfirmacionActivity again = controller.recreate().get();
        assertEquals(JustificanteActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAUsableSignerTheProgressCloses() {
        // Statics.certType is static state read at submit time, so this value decides the signer
        // for the tap below.
        com.valnomex.esigna.mobile.sede.helpers.Statics.certType = "ninguno";   // no signer configured
        shadowOf(confirm).clickMenuItem(ViewIds.action_tramitar);
        assertEquals(confirm.getString(StringIds.configure_certificado), ShadowToast.getTextOfLatestToast());
        // The progress dialog opened for the submit must be closed again when no signer can be
        // used.
        assertFalse(confirm.progressDialog.isShowing());
    }
}
