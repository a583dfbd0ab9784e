package app.ixsarel.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import app.StandIn;
import app.certificate.CertificateInfo;
import app.certificate.ViewIdRes;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import dnie.library.session.DnieLibraryJobTest.Screen;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job: sign with the audio-key token (scert "ixsarel"): its certificate chosen, PIN login, signature. */
@RunWith(RobolectricTestRunner.class)
// instrumented, so Robolectric makes Pkcs11Operations' System.loadLibrary of the vendor's native library a no-op
@Config(instrumentedPackages = "app.ixsarel.sign")
public class DnieSignControllerJobTest {

    private Screen screen;
    private DnieSignController token;
    private final List<CertificateInfo> chosen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.newProcess();
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        Statics.getPrefsEditor(screen).putString("scert", "ixsarel").commit();
        token = (DnieSignController) Statics.initCertificates(screen);
        StandIn.waitUntil(() -> token.state == 1);
        // the token's certificate is chosen from the list it shows
        token.setCanListener(chosen::add);
        token.initialize();
        AlertDialog list = dialog();
        list.getListView().performItemClick(null, 0, 0);
        token.setStateListener(screen);
    }

    private static AlertDialog dialog() throws InterruptedException {
        StandIn.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowDialog.reset();
        return d;
    }

    private void login(String pin) throws InterruptedException {
        token.release();
        AlertDialog d = dialog();
        ((EditText) d.findViewById(ViewIdRes.editTextRequestPin)).setText(pin);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitUntil(() -> !screen.results.isEmpty());
    }

    @Test
    public void theChosenCertificateSignsAfterThePin() throws Exception {
        assertEquals(token.getCertificate(), chosen.get(0).certificate);
        login(PKCS11.USER_PIN);
        assertEquals("[ok]", screen.results.toString());

        byte[] data = "hash of the request".getBytes("UTF-8");
        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(token.getCertificate());
        check.update(data);
        assertTrue(check.verify(token.signData(data, "SHA256withRSA")));
    }

    @Test
    public void aWrongPinIsReported() throws Exception {
        login("0000");
        assertEquals("[1101]", screen.results.toString());
    }
}
