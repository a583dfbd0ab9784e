package app.cert.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import app.StandIn;
import app.certificate.ViewIdRes;
import app.resources.StringIds;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import dnie.library.session.DnieLibraryJobTest.Screen;
import java.security.Signature;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: sign with the remote certificate service (scert "cs"): enrolment, certificate fetch, PIN, signature. */
@RunWith(RobolectricTestRunner.class)
public class CsCertificateManagerJobTest {

    private Screen screen;
    private CsCertificateManager cs;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        StandIn.newProcess();
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        Statics.getPrefsEditor(screen).putString("scert", "cs").commit();
        cs = (CsCertificateManager) Statics.initCertificates(screen);
        cs.setStateListener(screen);
        cs.enrol("cs-" + System.nanoTime(), "2468");
        StandIn.waitUntil(() -> cs.preferences.contains("csup"));
    }

    private void releaseWithPin(String pin) throws InterruptedException {
        cs.release();
        StandIn.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(ViewIdRes.editTextRequestPin)).setText(pin);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitUntil(() -> !screen.results.isEmpty());
    }

    @Test
    public void theFetchedCertificateSignsAfterThePin() throws Exception {
        releaseWithPin("2468");
        assertEquals("[ok]", screen.results.toString());
        assertTrue(cs.getKeyStoreFile().exists());

        byte[] data = "hash of the request".getBytes("UTF-8");
        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(cs.getCertificate());
        check.update(data);
        assertTrue(check.verify(cs.signData(data, "SHA256withRSA")));
    }

    @Test
    public void aWrongPinIsRefusedWithTheAttemptsLeft() throws Exception {
        releaseWithPin("1357");
        assertEquals("[-1]", screen.results.toString());
        assertEquals(screen.getString(StringIds.two_attempts), ShadowToast.getTextOfLatestToast());
    }
}
