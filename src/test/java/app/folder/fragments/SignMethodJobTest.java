/*
 * Checks the signing-method picker on the settings screen. Tapping the certificate row lists the
 * methods the signed-in office allows. A pick is stored under the "scert" preference, and after a
 * process restart it yields the matching signer. When the office's settings allow only one method,
 * no dialog opens and that method is stored at once.
 */
package app.folder.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.SignSupport;
import app.StandIn;
import app.StandInTest;
import app.cert.auth.CsCertificateManager;
import app.resources.ViewIds;
import app.util.AppUtils;
import com.google.gson.JsonArray;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job: choose how to sign on the settings screen, among the methods the office's configuration allows. */
@RunWith(RobolectricTestRunner.class)
public class SignMethodJobTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of the sign-in that each test does for itself.
        SignSupport.deviceProviders();
    }

    @Test
    public void theChosenMethodIsKeptAndGivesItsSigner() throws Exception {
        SignSupport.signedIn(server);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(ViewIds.filaCertificado).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Five methods are offered, and position 2 must carry the centralized certificate's label,
        // so the click below picks that method.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(config.getString(app.certificate.StringRes.centralized_sign_certificate_name), list.getAdapter().getItem(2));
        shadowOf(list).performItemClick(2);

        assertEquals("cs", Statics.getPrefs(config).getString("scert", null));
        // A fresh process means what follows can depend only on what was stored, not on state the
        // dialog left in memory.
        StandIn.newProcess();
        assertTrue(Statics.initCertificates(config) instanceof CsCertificateManager);
        // Both lookups must give the same kind of signer: the one built at start-up and the one
        // chosen by the stored certificate type.
        assertTrue(AppUtils.selectSignatureProvider(Statics.getCertType(config), config) instanceof CsCertificateManager);
    }

    @Test
    public void withOneAllowedMethodItIsTakenAtOnce() throws Exception {
        // The full list is kept so it can be put back. Only the sign-in sees the one-method list,
        // and the finally block restores the settings even if sign-in throws.
        JsonArray all = server.settings().getAsJsonArray("signatureMethods");
        JsonArray one = new JsonArray();
        one.add("dnie3.0");
        server.settings().add("signatureMethods", one);
        try {
            SignSupport.signedIn(server);
        } finally {
            server.settings().add("signatureMethods", all);
        }
        // This is the latest dialog before the click; if the row opened a picker, the equality
        // check below would fail.
        Dialog before = ShadowDialog.getLatestDialog();
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(ViewIds.filaCertificado).performClick();

        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals("dnie3.0", Statics.getPrefs(config).getString("scert", null));
    }
}
