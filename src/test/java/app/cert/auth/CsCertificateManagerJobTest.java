/*
 * Tests signing through the remote certificate service after enrolment from the settings screen.
 * setUp signs a user in, picks the third row of the certificate chooser and enters PIN 2468. It
 * then binds a CsCertificateManager to the Screen activity and waits until enrolment has stored
 * "csup" and "csu" matches the logged-in user. Each test releases the certificate with a PIN and
 * reads the results the Screen records.
 */
package app.cert.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import app.SignSupport;
import app.StandIn;
import app.StandInTest;
import app.certificate.ViewIdRes;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;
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
public class CsCertificateManagerJobTest extends StandInTest {

    private Screen screen;
    private CsCertificateManager cs;

    @Before
    public void setUp() throws Exception {
        SignSupport.signedIn(server);
        // Picking "Firma centralizada" on the settings screen asks the new PIN and enrols the user.
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(ViewIds.filaCertificado).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        // The row index is zero-based, so 2 is the third row.
        shadowOf(((AlertDialog) list).getListView()).performItemClick(2);
        typePin(list, "2468");
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        // The cast holds only because the chosen certificate type makes initCertificates return
        // this manager.
        cs = (CsCertificateManager) Statics.initCertificates(screen);
        cs.setStateListener(screen);
        // "csup" appears only once enrolment is done, so the tests never race the enrolment
        // request.
        StandIn.waitUntil(() -> cs.preferences.contains("csup"));
        assertEquals(Statics.getPrefs(config).getString("user", null), cs.preferences.getString("csu", null));
    }

    private static void typePin(Dialog before, String pin) throws InterruptedException {
        // Waits for a dialog other than before that is also showing, because the PIN dialog may
        // open only after asynchronous work.
        StandIn.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(ViewIdRes.editTextRequestPin)).setText(pin);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void releaseWithPin(String pin) throws InterruptedException {
        // Records the current dialog before release, so typePin can tell the new PIN dialog from
        // it.
        Dialog before = ShadowDialog.getLatestDialog();
        cs.release();
        typePin(before, pin);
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
        // Verifies with the fetched certificate's public key that signData made a valid
        // SHA256withRSA signature over these bytes.
        assertTrue(check.verify(cs.signData(data, "SHA256withRSA")));
    }

    @Test
    public void aWrongPinIsRefusedWithTheAttemptsLeft() throws Exception {
        releaseWithPin("1357");
        // -1 is what the Screen records for a refused PIN, and the toast gives the attempts left.
        assertEquals("[-1]", screen.results.toString());
        assertEquals(screen.getString(StringIds.two_attempts), ShadowToast.getTextOfLatestToast());
    }
}
