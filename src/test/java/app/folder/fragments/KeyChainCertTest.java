package app.folder.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.security.IKeyChainAliasCallback;
import android.security.KeyChain;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.SignSupport;
import app.StandIn;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Android key chain as signing method: choosing it opens the system's certificate chooser. (Robolectric has no
 * KeyChain shadow, so a certificate picked there can't be read or used here: only the chooser and a cancel are driven.)
 */
@RunWith(RobolectricTestRunner.class)
public class KeyChainCertTest {

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        StandIn.newProcess();
        SignSupport.deviceProviders();
        SignSupport.signedIn(StandIn.server());
    }

    @Test
    public void choosingTheKeyChainOpensTheSystemChooserAndACancelLeavesNoCertificate() throws Exception {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(ViewIds.filaCertificado).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        SignSupport.idle();

        assertEquals("android", Statics.getPrefs(config).getString("scert", null));
        Intent chooser = shadowOf(config).getNextStartedActivity();
        assertEquals("com.android.keychain.CHOOSER", chooser.getAction());

        // the system chooser answers through the binder it was given: the user cancelled
        IKeyChainAliasCallback.Stub.asInterface(chooser.getExtras().getBinder(KeyChain.EXTRA_RESPONSE)).alias(null);
        SignSupport.idle();
        assertNull(config.getSharedPreferences("DnieLibraryAndroid", 0).getString("alias", null));
        assertEquals(config.getString(StringIds.descripcion_certificado_vacia),
                ((TextView) config.findViewById(ViewIds.certificado)).getText().toString());
    }
}
