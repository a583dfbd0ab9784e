/*
 * Checks the audio-key token as a signing method. The first test picks it on the settings screen,
 * restarts the process, and waits for the label the background loader fills in. It then signs a
 * draft through the bound SignService: a wrong PIN leaves the request unsent, and the right PIN
 * lets the server record it. The second test covers a module that fails as it starts and a key
 * search with no login. The third checks that a media volume already at the token's level is kept.
 */
package app.ixsarel.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.SignSupport;
import app.StandIn;
import app.fingerprint.error.FingerprintException;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.crypto.signservice.SignService;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;
import com.valnomex.esigna.mobile.sede.views.activities.ConfirmacionActivity;
import drarivia.key.audio.sdk.comm.AudioComm;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.SedeServer;

/** Job: the audio-key token (scert "ixsarel") set up on the config screen, then a request signed with it after its PIN. */
@RunWith(RobolectricTestRunner.class)
public class DnieSignControllerJobTest {

    @Test
    public void theTokenPickedOnTheConfigScreenSignsTheRequestAfterAWrongPin() throws Exception {
        // This class has no StandInTest base, so the test makes its own server and starts a fresh
        // process before any setup.
        SedeServer server = StandIn.server();
        StandIn.newProcess();
        SignSupport.deviceProviders();
        // Signs in and prepares a draft awaiting signature; the draft is later handed to the
        // confirmation screen as "borrador".
        Borrador draft = SignSupport.draftToSign(server, SignSupport.signedIn(server));

        // "Token de audio", then the token's certificate in the list that opens
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(ViewIds.filaCertificado).performClick();
        Dialog methods = ShadowDialog.getLatestDialog();
        // Item 3 opens the token's certificate list as a second dialog. Waiting until the latest
        // dialog differs from the methods one keeps the next click off the old list.
        shadowOf(((AlertDialog) methods).getListView()).performItemClick(3);
        StandIn.waitUntil(() -> ShadowDialog.getLatestDialog() != methods);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);

        // the config screen again in a new process: its signer is built on the loader's background thread
        StandIn.newProcess();
        TextView label = Robolectric.buildActivity(ConfigActivity.class).setup().get().findViewById(ViewIds.certificado);
        // The expected label is the description format filled with the token's name; the label
        // matches only once the loader has built the signer.
        String shown = String.format(config.getString(StringIds.descripcion_certificado), "Token de audio de prueba");
        StandIn.waitUntil(() -> shown.equals(label.getText().toString()));

        Application app = RuntimeEnvironment.getApplication();
        SignService service = Robolectric.buildService(SignService.class).create().get();
        // The created service's binder is registered for the SignService component, so binding to
        // that component from the confirmation screen returns it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SignService.class), service.onBind(null));
        ConfirmacionActivity confirm = Robolectric.buildActivity(ConfirmacionActivity.class,
                new Intent(app, ConfirmacionActivity.class).putExtra("borrador", draft)).setup().get();
        shadowOf(confirm).clickMenuItem(ViewIds.action_tramitar);
        // With a wrong PIN, the toast must say so and the server must hold no request for the
        // draft yet.
        SignSupport.okWith("0000");
        assertEquals(confirm.getString(StringIds.wrong_pin), ShadowToast.getTextOfLatestToast());
        assertNull(server.request(draft.getId()));

        shadowOf(confirm).clickMenuItem(ViewIds.action_tramitar);
        // This is the value the PKCS11 class defines as the user PIN, which the module accepts.
        SignSupport.okWith(PKCS11.USER_PIN);
        // the signing service registers it once each signature verifies with the certificate sent, the token's
        StandIn.waitUntil(() -> server.request(draft.getId()) != null);
        // The certificate the app now holds must be the token's first one.
        assertEquals(Pkcs11Operations.getCertificates()[0], Statics.certHandler.getCertificate());
    }

    @Test
    public void aModuleThatFailsToStartOrAKeySearchBeforeLoginEndInErrorsOfTheirOwn() throws Exception {
        StandIn.newProcess();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The module and its state are static and shared by later tests, so both are saved here
        // and put back in the finally block.
        PKCS11 module = Pkcs11Operations.pkcs11;
        int moduleState = Pkcs11Operations.moduleState;
        Pkcs11Operations.moduleState = 1;
        Pkcs11Operations.pkcs11 = null; // the module throws as it starts
        try {
            // With the module missing, building the controller must end in state 4 instead of
            // throwing.
            assertEquals(4, DnieSignController.getInstance(activity).state);
        } finally {
            Pkcs11Operations.pkcs11 = module;
            Pkcs11Operations.moduleState = moduleState;
        }

        // a working module, but no user logged in: the private key is not found
        StandIn.newProcess();
        DnieSignController controller = DnieSignController.getInstance(activity);
        SignSupport.idle();
        try {
            // Logs out so the key search runs with no session; the exception raised when no one
            // was logged in is ignored, since either way the module is logged out.
            Pkcs11Operations.pkcs11.C_Logout(-1L);
        } catch (PKCS11Exception notLoggedIn) {
        }
        // Signing must then fail with FingerprintException, not some other error.
        assertThrows(FingerprintException.class, () -> controller.signData(new byte[32], "SHA256withRSA"));
    }

    @Test
    public void aMediaVolumeAlreadyAtTheTokensLevelIsKeptWhenTheTalkEnds() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // This is the level the token sets: the maximum times SET_VOL_FACTOR, truncated by the
        // cast. If the maximum were 15 and the factor 0.5, 7.5 would become 7.
        int level = (int) (audio.getStreamMaxVolume(AudioComm.AUDIO_STREAM_TYPE) * AudioComm.SET_VOL_FACTOR);
        audio.setStreamVolume(AudioComm.AUDIO_STREAM_TYPE, level, 0);
        AudioComm talk = new AudioComm(app);
        talk.onPreSend();
        // The volume was set to that very level beforehand, so it must still be there once the
        // exchange ends.
        talk.onDestroy();
        assertEquals(level, audio.getStreamVolume(AudioComm.AUDIO_STREAM_TYPE));
    }
}
