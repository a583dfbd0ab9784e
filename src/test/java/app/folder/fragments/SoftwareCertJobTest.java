/*
 * Walks the software-certificate path on the settings screen: pick the software method, open the
 * installed list, add a .p12 found in external storage, type its password, then the store's PIN.
 * The store's PIN is the account's password. A wrong file password, a wrong PIN, or a file deleted
 * before the PIN each leave no installed certificate and show their own toast. A successful import
 * must list the subject and show it checked once it is picked.
 */
package app.folder.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.SignSupport;
import app.StandInTest;
import app.cert.auth.DnieManager;
import app.certificate.StringRes;
import app.resources.StringIds;
import app.util.AppUtils;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: a software certificate: import a .p12 with its password into the app's store (PIN-protected), list and pick it. */
@RunWith(RobolectricTestRunner.class)
public class SoftwareCertJobTest extends StandInTest {

    /**
     * Rebuilt in setUp for every test, after sign-in, so each test starts from a fresh settings
     * screen.
     */
    private ConfigActivity config;

    @Before
    public void setUp() throws Exception {
        SignSupport.deviceProviders();
        SignSupport.signedIn(server);
        // Writes a .p12 for subject "Ana Firmante" with password "clave-p12" at the storage root,
        // where the file list is expected to show it as item 0.
        SignSupport.p12(new File(Environment.getExternalStorageDirectory(), "ana.p12"), "Ana Firmante", "clave-p12");
        // Storage permissions are granted up front so browsing for files does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
    }

    /** Settings → signing method "Software" → the certificate card → the installed list → "+" → the files found. */
    private void openFileList() {
        config.findViewById(ViewIds.filaCertificado).performClick();
        // Item 1 of the methods dialog is the software method; idle lets its follow-up work run
        // before the card is tapped.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        SignSupport.idle();
        config.findViewById(ViewIds.relativeCertificate).performClick();
        SignSupport.idle();
        config.findViewById(ViewIds.buttonAddCertificate).performClick();
        SignSupport.idle();
    }

    /**
     * Asserts that the file is first in the list, taps it, and confirms the password dialog with
     * the given text; a PIN dialog may follow.
     */
    private void tapFileAndType(String password) {
        ListView files = config.findViewById(ViewIds.listViewCerts);
        assertEquals("ana.p12", files.getAdapter().getItem(0));
        shadowOf(files).performItemClick(0);
        SignSupport.okWith(password);
    }

    @Test
    public void importsTheP12ThenListsAndPicksIt() throws Exception {
        openFileList();
        tapFileAndType("clave-p12");
        SignSupport.okWith(SignSupport.PASS); // the store's PIN: first the account's password

        DnieManager manager = DnieManager.getInstance(config);
        assertEquals(1, manager.getInstalledCerts().size());
        // Importing installs the certificate but does not select it; nothing is chosen until its
        // row is tapped.
        assertNull(manager.getSelectedCert());
        // The key sits under alias "firma" in a store that opens with the account's password.
        assertTrue(manager.loadKeyStore(SignSupport.PASS).isKeyEntry("firma"));

        config.findViewById(ViewIds.filaCertificado).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        SignSupport.idle();
        config.findViewById(ViewIds.relativeCertificate).performClick();
        SignSupport.idle();
        ListView installed = config.findViewById(ViewIds.listViewInstalledCerts);
        // The row view is built straight from the adapter, as the list would build it, to read the
        // subject it shows.
        View row = installed.getAdapter().getView(0, null, installed);
        assertTrue(((TextView) row.findViewById(ViewIds.textViewCertSubject)).getText().toString().contains("Ana Firmante"));
        shadowOf(installed).performItemClick(0);
        assertEquals("Ana Firmante", manager.getSelectedCert().subject);
        // The row is rebuilt after the click, so the check mark reflects the new selection.
        assertEquals(View.VISIBLE, installed.getAdapter().getView(0, null, installed).findViewById(ViewIds.imageViewChecked).getVisibility());
    }

    @Test
    public void theStoreIsProtectedByTheWholePasswordEvenWithAColon() throws Exception {
        // A password containing a colon is stored in basic-auth form. The store must open with all
        // of "cla:ve", so everything after the user name has to be taken whole, colon included.
        AppUtils.storeEncryptedKey(config, AppUtils.buildBasicAuth("firmante", "cla:ve"));
        config.findViewById(ViewIds.filaCertificado).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        SignSupport.idle();
        // Picking the software method is enough to create the store; no import is needed.
        assertNotNull(DnieManager.getInstance(config).loadKeyStore("cla:ve"));
    }

    @Test
    public void aWrongFilePasswordIsRefused() throws Exception {
        openFileList();
        tapFileAndType("otra");

        assertEquals(config.getString(StringRes.wrong_password), ShadowToast.getTextOfLatestToast());
        // Null rather than an empty list: no certificate was ever recorded.
        assertNull(DnieManager.getInstance(config).getInstalledCerts());
    }

    @Test
    public void aWrongPinDoesNotInstall() throws Exception {
        openFileList();
        tapFileAndType("clave-p12");
        SignSupport.okWith("no-es-el-pin");

        assertEquals(config.getString(StringRes.error_saving_certificate), ShadowToast.getTextOfLatestToast());
        assertNull(DnieManager.getInstance(config).getInstalledCerts());
        // The key must not reach the store either, not just stay off the installed list.
        assertFalse(DnieManager.getInstance(config).loadKeyStore(SignSupport.PASS).isKeyEntry("firma"));
    }

    @Test
    public void aFileGoneBeforeThePinIsNotRecorded() throws Exception {
        openFileList();
        tapFileAndType("clave-p12");
        // The file vanishes between the password step and the PIN step, so there is nothing to
        // read when the PIN is confirmed.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ana.p12").delete());
        SignSupport.okWith(SignSupport.PASS);

        assertEquals(config.getString(StringIds.error_configurando_certificado), ShadowToast.getTextOfLatestToast());
        assertNull(DnieManager.getInstance(config).getInstalledCerts());
    }
}
