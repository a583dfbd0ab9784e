/*
 * Tests the Android key chain as the signing method chosen in ConfigActivity. Tapping the
 * certificate row and the chooser's first entry stores "android" as scert and starts the system
 * chooser intent. The chosen alias then fills the DnieLibraryAndroid preferences, the certificate
 * label and Statics.certHandler. Tests that need an actual certificate install ShadowKeyChain,
 * whose static picked alias decides what the chooser answers. Without that shadow, the test
 * answers the chooser itself through its binder.
 */
package app.folder.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.security.IKeyChainAliasCallback;
import android.security.KeyChain;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ShadowKeyChain;
import app.SignSupport;
import app.fingerprint.error.FingerprintException;
import app.StandIn;
import app.StandInTest;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;
import java.security.MessageDigest;
import java.security.Signature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Android key chain as signing method: choosing it opens the system's certificate chooser; a certificate picked
 * there (from ShadowKeyChain, standing in for the system's key chain service) is shown and signs.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyChainCertTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        // Sets up the device's signing providers and a signed-in user before each test.
        SignSupport.deviceProviders();
        SignSupport.signedIn(server);
    }

    @Test
    public void choosingTheKeyChainOpensTheSystemChooserAndACancelLeavesNoCertificate() throws Exception {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(ViewIds.filaCertificado).performClick();
        // The first entry of the signing-method dialog is the key chain option, which the
        // assertions that follow rely on.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        SignSupport.idle();

        // The method is stored as soon as it is chosen, before any certificate has been picked.
        assertEquals("android", Statics.getPrefs(config).getString("scert", null));
        Intent chooser = shadowOf(config).getNextStartedActivity();
        assertEquals("com.android.keychain.CHOOSER", chooser.getAction());

        // the system chooser answers through the binder it was given: the user cancelled
        IKeyChainAliasCallback.Stub.asInterface(chooser.getExtras().getBinder(KeyChain.EXTRA_RESPONSE)).alias(null);
        // After a null alias is returned and the looper is idled, no alias must be stored and the
        // label must show the empty description.
        SignSupport.idle();
        assertNull(config.getSharedPreferences("DnieLibraryAndroid", 0).getString("alias", null));
        assertEquals(config.getString(StringIds.descripcion_certificado_vacia),
                ((TextView) config.findViewById(ViewIds.certificado)).getText().toString());
    }

    @Test
    @Config(shadows = ShadowKeyChain.class)
    public void aCertificatePickedInTheKeyChainIsShownAndSigns() throws Exception {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(ViewIds.filaCertificado).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        SignSupport.idle();

        // With ShadowKeyChain installed, the pick resolves at once to ShadowKeyChain.ALIAS, which
        // is stored as the alias.
        assertEquals(ShadowKeyChain.ALIAS, config.getSharedPreferences("DnieLibraryAndroid", 0).getString("alias", null));
        assertEquals(String.format(config.getString(StringIds.descripcion_certificado), "Ana Firmante"),
                ((TextView) config.findViewById(ViewIds.certificado)).getText().toString());

        // as SignTask signs a document's hash with the chosen signer
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("%PDF-1.4 recurso".getBytes("UTF-8"));
        // signData is given the 32-byte SHA-256 digest as its data, so the verifier is fed that
        // same digest as its input.
        byte[] signed = Statics.certHandler.signData(hash, "SHA256withRSA");
        Signature verifier = Signature.getInstance("SHA256withRSA");
        // The verifier is initialised from the certificate, so a passing check shows the signing
        // key matches the certificate shown.
        verifier.initVerify(ShadowKeyChain.certificate());
        verifier.update(hash);
        assertTrue(verifier.verify(signed));
        assertEquals(ShadowKeyChain.certificate(), Statics.certHandler.getCertificate());

        // a second pick, cancelled, leaves no certificate of the first
        ShadowKeyChain.picked = null;
        try {
            config.findViewById(ViewIds.filaCertificado).performClick();
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
            SignSupport.idle();
        } finally {
            ShadowKeyChain.picked = ShadowKeyChain.ALIAS;
        }
        assertEquals(config.getString(StringIds.descripcion_certificado_vacia),
                ((TextView) config.findViewById(ViewIds.certificado)).getText().toString());
        // After the cancelled pick, certHandler keeps no certificate from the first pick.
        assertNull(Statics.certHandler.getCertificate());
    }

    @Test
    @Config(shadows = ShadowKeyChain.class)
    public void aStoredAliasNoLongerInTheKeyChainShowsNoCertificateAndDoesNotSign() throws Exception {
        // Both preferences are written before the activity is built, so it starts with the key
        // chain as method and an alias ShadowKeyChain does not hold.
        Statics.getPrefsEditor(RuntimeEnvironment.getApplication()).putString("scert", "android").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("DnieLibraryAndroid", 0).edit().putString("alias", "retirado").commit();
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        TextView label = config.findViewById(ViewIds.certificado);
        // The label is waited on because the stored alias is resolved asynchronously before the
        // empty description appears.
        StandIn.waitUntil(() -> config.getString(StringIds.descripcion_certificado_vacia).equals(label.getText().toString()));

        // Signing with an alias that no longer resolves throws FingerprintException rather than
        // returning a signature.
        assertThrows(FingerprintException.class, () -> Statics.certHandler.signData(new byte[32], "SHA256withRSA"));
    }
}
