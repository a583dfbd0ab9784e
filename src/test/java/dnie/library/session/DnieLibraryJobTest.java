package dnie.library.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.EditText;
import app.SignSupport;
import app.StandIn;
import app.certificate.CardSigner;
import app.certificate.ViewIdRes;
import app.fingerprint.error.KeyAccessException;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.crypto.signservice.SignService;
import com.valnomex.esigna.mobile.crypto.hardwarecert.dnie30.ui.DNIe30Reader;
import com.valnomex.esigna.mobile.crypto.hardwarecert.dnie30.ui.NFCReaderKitKat;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.views.activities.ConfirmacionActivity;
import com.valnomex.esigna.mobile.sede.views.activities.JustificanteActivity;
import es.gob.jmulticard.jse.provider.VirtualDnie;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import stubs.server.SedeServer;

/** Job: sign with the ID card over NFC (scert "dnie3.0"): CAN, card read by NFC, PIN, signature. */
@RunWith(RobolectricTestRunner.class)
public class DnieLibraryJobTest {

    /** The confirmation screen, keeping what the signer reports to it. */
    public static class Screen extends ConfirmacionActivity {
        /**
         * Reports are kept in the order they arrive: "ok" for success, otherwise the error
         * message. toString() then gives strings such as "[ok]" or "[1111, 1100]" for the
         * assertions.
         */
        public final List<String> results = new ArrayList<>();

        @Override
        public void handleSignResult(Boolean wasOk, String errorMessage) {
            results.add(wasOk ? "ok" : errorMessage);
        }
    }

    private Screen screen;
    private CardSigner signer;

    @Before
    public void setUp() {
        StandIn.newProcess();
        // Without NFC hardware, the shadowed NfcAdapter.getDefaultAdapter gives null, and holdCard
        // could never reach reader mode.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The preference is committed synchronously and ahead of initCertificates, so that call
        // already sees the "dnie3.0" setting.
        Statics.getPrefsEditor(screen).putString("scert", "dnie3.0").commit();
        signer = Statics.initCertificates(screen);
        // The screen is the listener, which is the only way results gets filled.
        signer.setStateListener(screen);
    }

    /**
     * Each call uses up one dialog. It waits for one that is showing, then resets the shadow so
     * that the next call cannot return the same dialog again. Dialogs are therefore taken in the
     * order the code shows them.
     */
    private static AlertDialog dialog() throws InterruptedException {
        StandIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return d;
    }

    /**
     * The dialog must contain a view with this id; otherwise findViewById gives null and setText
     * throws NullPointerException.
     */
    private static void type(AlertDialog d, int field, String text) {
        ((EditText) d.findViewById(field)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Releases the signer and waits for its answer to the screen. */
    private void readCard(String can) throws Exception {
        // Release comes first, because holdCard begins by waiting for the CAN dialog. The final
        // wait only checks that results is non-empty, so it relies on results being empty before
        // the call.
        signer.release();
        holdCard(screen, can);
        StandIn.waitUntil(() -> !screen.results.isEmpty());
    }

    /** The CAN is typed, the reader the host opens starts, and the card is held to it. */
    private static void holdCard(Activity host, String can) throws Exception {
        type(dialog(), ViewIdRes.editTextRequestCan, can);
        Intent intent = started(host, DNIe30Reader.class);
        DNIe30Reader start = Robolectric.buildActivity(DNIe30Reader.class, intent).setup().get();
        // The intent that DNIe30Reader itself started is reused, so whatever extras it put in
        // reach NFCReaderKitKat.
        Intent readerIntent = shadowOf(start).getNextStartedActivity();
        NFCReaderKitKat reader = Robolectric.buildActivity(NFCReaderKitKat.class, readerIntent).setup().get();
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(reader));
        // The tag is dispatched only after the reader activity has turned reader mode on. Before
        // that, the shadow adapter has no reader callback to pass it to.
        StandIn.waitUntil(nfc::isInReaderMode);
        nfc.dispatchTagDiscovered(ShadowNfcAdapter.createMockTag());
    }

    /** Waits until the host has started the activity, passing over others it started before. */
    private static Intent started(Activity host, Class<?> activity) throws InterruptedException {
        // A one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals. Each poll takes one intent off the host's queue, so intents
        // for other activities are dropped along the way.
        Intent[] found = new Intent[1];
        StandIn.waitUntil(() -> {
            found[0] = shadowOf(host).getNextStartedActivity();
            return found[0] != null && found[0].getComponent().getClassName().equals(activity.getName());
        });
        return found[0];
    }

    /** Signs as SignTask does, on a worker thread, while the card's dialogs are answered here. */
    private FutureTask<byte[]> sign(byte[] data) {
        // Anything signData throws is kept by the task and comes out of get() wrapped in
        // ExecutionException. The third test relies on this.
        FutureTask<byte[]> task = new FutureTask<>((Callable<byte[]>) () -> signer.signData(data, "SHA256withRSA"));
        new Thread(task).start();
        return task;
    }

    @Test
    public void theCanAndTheCardGiveTheCertificateAndThePinSigns() throws Exception {
        readCard(VirtualDnie.CAN);
        assertEquals("[ok]", screen.results.toString());
        assertEquals(VirtualDnie.get().getCertificate(), signer.getCertificate());

        byte[] data = "hash of the request".getBytes("UTF-8");
        FutureTask<byte[]> signing = sign(data);
        // The first dialog is the signature confirmation and the second is the PIN entry. They
        // must be answered in that order.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // confirm the signature
        type(dialog(), ViewIdRes.editTextRequestPin, VirtualDnie.PIN);
        StandIn.waitUntil(signing::isDone);
        // The check uses the platform's own RSA verifier and the card certificate's public key. It
        // passes only if the card's key signed exactly these bytes with SHA256withRSA.
        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(signer.getCertificate());
        check.update(data);
        assertTrue(check.verify(signing.get()));
    }

    @Test
    public void aRequestSubmittedWithTheCardIsSignedAndRegistered() throws Exception {
        SedeServer server = StandIn.server();
        Application app = RuntimeEnvironment.getApplication();
        Borrador draft = SignSupport.draftToSign(server, SignSupport.signedIn(server));
        SignService service = Robolectric.buildService(SignService.class).create().get();
        // Binding to SignService is routed to this instance's binder, so the confirmation activity
        // reaches a created service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SignService.class), service.onBind(null));
        Intent intent = new Intent(app, ConfirmacionActivity.class).putExtra("borrador", draft);
        ConfirmacionActivity confirm = Robolectric.buildActivity(ConfirmacionActivity.class, intent).setup().get();

        // The submit menu item is expected to bring up the CAN dialog and then open the reader
        // from confirm, which is why holdCard is given confirm as the host.
        shadowOf(confirm).clickMenuItem(ViewIds.action_tramitar);
        holdCard(confirm, VirtualDnie.CAN);
        // No sign() task is started here: the submission itself asks for the confirmation and the
        // PIN.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(dialog(), ViewIdRes.editTextRequestPin, VirtualDnie.PIN);

        // Success means JustificanteActivity was started with the draft's id as idTmt (0 if the
        // extra is absent) and the server now holds a request under that id.
        assertEquals(draft.getId(), started(confirm, JustificanteActivity.class).getIntExtra("idTmt", 0));
        assertNotNull(server.request(draft.getId()));
    }

    @Test
    public void aWrongPinIsAskedAgainAndCancellingEndsTheSignature() throws Exception {
        readCard(VirtualDnie.CAN);
        FutureTask<byte[]> signing = sign(new byte[]{1, 2, 3});
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Any PIN other than VirtualDnie.PIN uses one of the three attempts. The PIN dialog that
        // follows is therefore shown with 2 left, which is what the message check looks for.
        type(dialog(), ViewIdRes.editTextRequestPin, "9999");
        AlertDialog again = dialog();
        assertTrue(shadowOf(again).getMessage().toString().contains("2"));
        // Cancelling the re-asked PIN must end the signature with an exception whose cause is a
        // KeyAccessException, not with a result.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.waitUntil(signing::isDone);
        try {
            signing.get();
            fail("signed without a PIN");
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(e.getCause() instanceof KeyAccessException);
        }
    }

    @Test
    public void aWrongCanIsRefusedAndAskedAgain() throws Exception {
        // "654321" is not the card's CAN, so opening the card fails and the screen is expected to
        // receive "1111".
        readCard("654321");
        assertEquals("[1111]", screen.results.toString());
        // Released again, the signer is expected to ask for the CAN again. Pressing the negative
        // button on that dialog should give the second report, "1100".
        signer.release();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.waitUntil(() -> screen.results.size() == 2);
        assertEquals("[1111, 1100]", screen.results.toString());
    }
}
