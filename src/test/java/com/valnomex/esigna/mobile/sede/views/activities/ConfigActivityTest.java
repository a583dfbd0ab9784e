/*
 * Tests refused logins through LoginJobTest's logIn and dialogTitled helpers. Each test checks the
 * error dialog's message or toast, what ends up in preferences, and the user records on the test
 * server. The last two tests cover activation: a user id stored as "activationFailure" in the
 * app's ".data" preferences is activated again on the next refused login. The retry button on the
 * activation error dialog activates the account once the server can be reached.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static com.valnomex.esigna.mobile.sede.views.activities.LoginJobTest.dialogTitled;
import static com.valnomex.esigna.mobile.sede.views.activities.LoginJobTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import app.Drafts;
import app.folder.fragments.ConfigFragment;
import app.StandIn;
import app.StandInTest;
import app.resources.StringIds;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.SedeServer;

/** Log in (ConfigActivity): the wrong password, an empty field and an account not yet active. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest extends StandInTest {

    /**
     * The application context is used for strings and preferences because logIn does not return
     * the activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private String loginErrorMessage() throws InterruptedException {
        // The dialog titled login_error_tit carries the refusal text in its standard message view.
        return ((TextView) dialogTitled(app, StringIds.login_error_tit).findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aWrongPasswordIsRefusedAndNothingIsStored() throws Exception {
        server.addUser("sara", "clave1234", "Sara Gil");
        logIn("sara", "otra12345");
        assertEquals(app.getString(StringIds.error_login_incorrecto), loginErrorMessage());
        // After a refusal neither the user name nor the stored key "k" is kept.
        assertNull(Statics.getPrefs(app).getString("user", null));
        assertNull(Statics.getPrefs(app).getString("k", null));
    }

    @Test
    public void anEmptyFieldAsksForBothWithoutCallingTheServer() throws Exception {
        // A password of blanks counts as empty. Idling the main looper lets the toast post, and
        // with no dialog and no access token the server was never asked.
        logIn("sara", "  ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(StringIds.error_datos_login), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", Statics.getPrefs(app).getString("accessToken", ""));
    }

    @Test
    public void anAccountNotYetActiveIsRefusedAndAPendingActivationIsAskedAgain() throws Exception {
        int id = server.addUser("pablo", "clave1234", "Pablo Sanz");
        // The user exists but is inactive. Login gives the same refusal as a wrong password and
        // does not activate the account by itself.
        server.user("pablo").addProperty("active", false);
        logIn("pablo", "clave1234");
        assertEquals(app.getString(StringIds.error_login_incorrecto), loginErrorMessage());
        assertFalse(server.user("pablo").get("active").getAsBoolean());

        // an activation that failed earlier (ActivateUserCallback keeps its user) is asked again on the next 401
        app.getSharedPreferences(app.getPackageName() + ".data", 0).edit().putInt("activationFailure", id).commit();
        logIn("pablo", "clave1234");
        // Waits until the account is active and the key is removed, which the getInt default of -1
        // detects.
        StandIn.waitUntil(() -> server.user("pablo").get("active").getAsBoolean()
                && app.getSharedPreferences(app.getPackageName() + ".data", 0).getInt("activationFailure", -1) == -1);
        // With the account now active, the same credentials reach the success dialog.
        logIn("pablo", "clave1234");
        dialogTitled(app, StringIds.login_success_tit);
    }

    @Test
    public void aFailedActivationIsKeptAndItsRetryButtonActivates() throws Exception {
        // The sign-up form file is set only while the activity is built. The finally block
        // restores "" so other tests keep the default.
        server.settings().addProperty("formFileSignup", "formulario.html");
        ConfigActivity activity;
        try {
            Drafts.started();
            activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        } finally {
            server.settings().addProperty("formFileSignup", "");
        }
        ((ConfigFragment) activity.getSupportFragmentManager().findFragmentByTag("login")).createAccountView.performClick();
        AccountJobTest.formPage(activity);
        int id = server.addUser("nadie.aun", "clave1234", "Nadie");
        server.user("nadie.aun").addProperty("active", false);
        // With the server stopped, activating the handed-over account fails. The finally block
        // restarts it on SedeServer.PORT even if an assertion throws, so later tests can reach it.
        server.stop(); // the office can't be reached when the web form hands the account over
        try {
            AccountJobTest.submitInfo(activity, "signup", id, "nadie.aun", "clave1234");
            dialogTitled(app, StringIds.error_activando_cuenta);
        } finally {
            server.start(SedeServer.PORT);
        }
        // The failed activation keeps the user's id, and the screen stays open for the retry.
        assertEquals(id, app.getSharedPreferences(app.getPackageName() + ".data", 0).getInt("activationFailure", -1));
        assertFalse(activity.isFinishing());

        LoginJobTest.ok(ShadowDialog.getLatestDialog()); // "Reintentar"
        // The retry activates the account and then closes the screen.
        StandIn.waitUntil(activity::isFinishing);
        assertTrue(server.user("nadie.aun").get("active").getAsBoolean());
    }
}
