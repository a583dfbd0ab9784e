/*
 * Exercises log-in and log-out on the settings screen. logIn fills the fragment tagged "login" and
 * presses save. dialogTitled polls the latest shown dialog until its title matches a string
 * resource, and ok presses that dialog's positive button, then drains the main looper so its
 * listener runs. The tests then check shared preferences, the user id, token and password read
 * back through AppUtils, and the menu and field state. A handler added to the server shows how a
 * refused user lookup ends in an error dialog with the progress dialog closed.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import app.StandIn;
import app.StandInTest;
import app.folder.fragments.ConfigFragment;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppUtils;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.SedeServer;

/** Jobs: log in and log out (ConfigActivity / ConfigFragment) against the stand-in office. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends StandInTest {

    /**
     * JUnit builds a new instance for every test, so this field always holds the current test's
     * application.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Opens the settings screen, types the credentials and presses save, as the user does. */
    public static ConfigActivity logIn(String user, String pass) {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // The fragment must already be attached after setup(); otherwise the lookup returns null
        // and setting the fields throws.
        ConfigFragment login = (ConfigFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
        login.userField.setText(user);
        login.passField.setText(pass);
        // Saving goes through the options menu item, so setup() must have created the menu before
        // this click.
        shadowOf(activity).clickMenuItem(ViewIds.action_guardar);
        return activity;
    }

    /** Waits for the showing dialog with this title (an AppCompat or a framework AlertDialog) and returns it. */
    public static Dialog dialogTitled(Context app, int title) throws InterruptedException {
        // Polling is needed because the result dialog appears only after the server round trip.
        // Once the wait ends, the latest dialog is the matching one.
        StandIn.waitUntil(() -> app.getString(title).equals(titleOf(ShadowDialog.getLatestDialog())));
        return ShadowDialog.getLatestDialog();
    }

    public static String titleOf(Dialog dialog) {
        // A missing or dismissed dialog yields null, so dialogTitled keeps waiting instead of
        // matching a dialog that is gone.
        if (dialog == null || !dialog.isShowing()) return null;
        // Framework dialogs expose their title through the Robolectric shadow. AppCompat dialogs
        // are read from their alertTitle view, which may be absent, giving null.
        if (dialog instanceof android.app.AlertDialog) return String.valueOf(shadowOf((android.app.AlertDialog) dialog).getTitle());
        android.widget.TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    /** Presses the dialog's positive button and lets its listener run. */
    public static void ok(Dialog dialog) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        // Idling the main looper runs what the click posted, such as the dialog's listener, before
        // the caller inspects state.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void logInStoresTheUserAndItsEncryptedCredentials() throws Exception {
        int id = server.addUser("lucia", "clave1234", "Lucía Pérez");
        ConfigActivity activity = logIn("lucia", "clave1234");
        assertTrue(activity.menu.findItem(ViewIds.action_guardar).isVisible());

        dialogTitled(app, StringIds.login_success_tit);
        assertEquals("lucia", Statics.getPrefs(app).getString("user", null));
        assertEquals(id, AppUtils.getUserId(app));
        // The server must recognise the stored access token as issued to this user's id.
        assertEquals(Integer.valueOf(id), server.tokenOwner(AppUtils.getAccessToken(app)));
        // The "k" preference must not contain the Basic auth string in plain form, yet
        // getStoredPassword must return it unchanged. The stored form is therefore transformed on
        // write and reversed on read.
        assertFalse(Statics.getPrefs(app).getString("k", "").contains(AppUtils.buildBasicAuth("lucia", "clave1234").trim()));
        assertEquals(AppUtils.buildBasicAuth("lucia", "clave1234"), AppUtils.getStoredPassword(app));
        assertTrue(activity.menu.findItem(ViewIds.action_logout).isVisible());
        ConfigFragment login = (ConfigFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
        // After a successful login the user name field is locked.
        assertFalse(login.userField.isEnabled());
    }

    @Test
    public void logOutForgetsTheCredentials() throws Exception {
        server.addUser("mario", "clave1234", "Mario Ruiz");
        ConfigActivity activity = logIn("mario", "clave1234");
        // Dismissing the success dialog first makes the logout confirmation the latest dialog that
        // dialogTitled finds.
        ok(dialogTitled(app, StringIds.login_success_tit));

        shadowOf(activity).clickMenuItem(ViewIds.action_logout);
        ok(dialogTitled(app, StringIds.confirmar_cerrar));

        // Each key must be removed rather than blanked: with a null default, getString returns
        // null only when the key is absent.
        for (String key : new String[] {"user", "p", "k", "accessToken"}) assertNull(key, Statics.getPrefs(app).getString(key, null));
        // With no user stored, getUserId reports -1.
        assertEquals(-1, AppUtils.getUserId(app));
        assertNull(AppUtils.getStoredPassword(app));
        ConfigFragment login = (ConfigFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
        assertTrue(login.userField.isEnabled());
        // Logging out re-enables the user field and empties it, ready for another account.
        assertEquals("", login.userField.getText().toString());
    }

    @Test
    public void anAccountTheUserLookupRefusesEndsInAnError() throws Exception {
        int id = server.addUser("refusado", "clave1234", "Cuenta rechazada");
        server.addHandler((ex, path) -> {   // the office hands this account a token, then refuses it
            // The handler refuses /users/me only for requests whose access_token belongs to this
            // account. Returning false leaves every other request, including the token request, to
            // the server's normal handling.
            if (!path.endsWith("/users/me") || !Integer.valueOf(id).equals(server.tokenOwner(ex.getRequestHeaders().getFirst("access_token")))) return false;
            // The 401 has an empty body, so the app can rely only on the status code.
            SedeServer.send(ex, 401, "text/plain", new byte[0]);
            return true;
        });
        ConfigActivity activity = logIn("refusado", "clave1234");
        dialogTitled(app, StringIds.login_error_tit);
        // After the error dialog appears, the progress dialog must already be closed, so a failed
        // lookup does not leave the screen blocked.
        assertFalse(activity.progressDialog.isShowing());
    }
}
