/*
 * Tests keeping the software store's PIN behind a fingerprint, using Robolectric's fingerprint,
 * keyguard and package shadows. setUp makes the device fingerprint-capable with a secure keyguard
 * and one enrolled finger, and signs in. It then picks the software store, turns the fingerprint
 * switch on and enters the account password as PIN. A later touch() completes the enrolment.
 * recorder writes what requestPin reports into unlocked[0], which holds the PIN, "cancelled" or
 * "error".
 */
package app.cert.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.SignSupport;
import app.StandIn;
import app.StandInTest;
import app.certificate.StringRes;
import app.crypto.store.PrefsStore;
import app.fingerprint.ui.ViewResources;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;
import dnie.callbacks.SignCallback;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** The software store's PIN kept behind the fingerprint (Robolectric's sensor), and the fall-back to the PIN dialog. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintPinTest extends StandInTest {

    private ConfigActivity config;
    private DnieManager manager;
    private FingerprintManager sensor;
    /**
     * A single slot that the anonymous recorder can write into.
     */
    private final String[] unlocked = new String[1];
    private final SignCallback recorder = new SignCallback() {
        public void onCanceled() {
            unlocked[0] = "cancelled";
        }

        public void onPinAccepted(String pin) {
            unlocked[0] = pin;
        }

        public void onError() {
            unlocked[0] = "error";
        }
    };

    @Before
    public void setUp() throws Exception {
        SignSupport.deviceProviders();
        Application app = RuntimeEnvironment.getApplication();
        // Set before ConfigActivity is built, so the screen sees a capable device from the start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        sensor = app.getSystemService(FingerprintManager.class);
        ((ShadowFingerprintManager) Shadow.extract(sensor)).setIsHardwareDetected(true);
        ((ShadowFingerprintManager) Shadow.extract(sensor)).setDefaultFingerprints(1);
        SignSupport.signedIn(server);

        // Settings → "Software" (the store is made with the account's password as PIN) → fingerprint switch → PIN
        config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(ViewIds.filaCertificado).performClick();
        // Index 1 is the chooser's second row.
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        SignSupport.idle();
        config.findViewById(ViewIds.toggleContainer).performClick();
        // The store's PIN is the account password, typed into the dialog the switch opens.
        SignSupport.okWith(SignSupport.PASS);
        manager = DnieManager.getInstance(config);
    }

    private DialogFragment sensorDialog() {
        // Looked up by tag. It is null when the sensor dialog is not showing.
        return (DialogFragment) config.getSupportFragmentManager().findFragmentByTag("fpDialogFragment");
    }

    private void touch() {
        ((ShadowFingerprintManager) Shadow.extract(sensor)).authenticationSucceeds();
        // Running one second of looper time delivers the success callback and the work it posts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void thePinKeptBehindTheFingerprintUnlocksTheStore() throws Exception {
        touch();
        assertEquals(config.getString(StringRes.fp_success_enabled), ShadowToast.getTextOfLatestToast());
        assertTrue(manager.hasFingerprint());
        SharedPreferences kept = PrefsStore.getInstance(config).prefs.preferences;
        String stored = kept.getString("fpPin", "");
        // The kept value has a "ct" member and does not contain PASS in plain text.
        assertTrue(stored.contains("\"ct\""));
        assertFalse(stored.contains(SignSupport.PASS));

        // Static state is gone, so the unlock can only come from the copy kept behind the
        // fingerprint.
        StandIn.newProcess(); // a later session: the PIN is not in memory
        manager = DnieManager.getInstance(config);
        manager.requestPin(true, false, recorder);
        SignSupport.idle();
        touch();
        assertEquals(SignSupport.PASS, unlocked[0]);
    }

    @Test
    public void whenTheFingerprintIsNotRecognisedThePinDialogTakesOver() throws Exception {
        // Enrols first, so requestPin offers the fingerprint.
        touch();
        manager.requestPin(true, false, recorder);
        SignSupport.idle();
        ((ShadowFingerprintManager) Shadow.extract(sensor)).authenticationFails();
        TextView status = sensorDialog().getView().findViewById(ViewResources.fingerprint_status);
        assertEquals(config.getString(StringRes.fp_fingerprint_not_recognized), status.getText().toString());

        // Pressing ok_button leaves the sensor dialog. The PIN dialog that follows is answered
        // with PASS, which recorder then receives.
        sensorDialog().getView().findViewById(ViewResources.ok_button).performClick();
        SignSupport.idle();
        SignSupport.okWith(SignSupport.PASS);
        assertEquals(SignSupport.PASS, unlocked[0]);
    }
}
