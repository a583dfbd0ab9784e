package app.folder.fragments;

import static com.valnomex.esigna.mobile.sede.views.activities.AccountJobTest.nativeForm;
import static com.valnomex.esigna.mobile.sede.views.activities.AccountJobTest.type;
import static com.valnomex.esigna.mobile.sede.views.activities.LoginJobTest.dialogTitled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.widget.CompoundButton;
import app.Drafts;
import app.StandIn;
import app.StandInTest;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The native account form (CreateAccountFragment): FieldValidator's rules, a duplicate user, an account to confirm. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountFragmentTest extends StandInTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static ConfigActivity settings() throws Exception {
        Drafts.started();
        return Robolectric.buildActivity(ConfigActivity.class).setup().get();
    }

    private static void create(CreateAccountFragment form) {
        form.rootView.findViewById(ViewIds.crear).performClick();
        // Idles only the tasks already due, so the validation toasts are visible. Server replies
        // need StandIn.waitUntil instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFieldRulesStopAWrongFormBeforeTheServer() throws Exception {
        CreateAccountFragment form = nativeForm(settings(), "luis.r", "sinnumeros");
        // "luis@" fails the email rule, which is reported before the password. Once the email is
        // valid, the password rule is reported next.
        type(form.rootView, ViewIds.email, "luis@");
        create(form);
        assertEquals(app.getString(StringIds.validacion_email), ShadowToast.getTextOfLatestToast());
        type(form.rootView, ViewIds.email, "luis@example.org");
        create(form);
        assertEquals(app.getString(StringIds.validacion_contrasenya), ShadowToast.getTextOfLatestToast());
        // The server has no such user, so validation stopped the request before it was sent.
        assertNull(server.user("luis.r"));

        ((CompoundButton) form.rootView.findViewById(ViewIds.mostrarPass)).setChecked(true); // shown as typed, still text
        // With the toggle on, the field's input type becomes visible-password text.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, form.passwordField.getInputType());
    }

    @Test
    public void aDuplicateUserIsRefused() throws Exception {
        server.addUser("ya.existe", "clave1234", "Ya Existe");
        create(nativeForm(settings(), "ya.existe", "otra12345"));
        // The conflict arrives asynchronously from the server, so the test waits for the toast.
        StandIn.waitUntil(() -> app.getString(StringIds.conflicto_creando_usuario).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Statics.getPrefs(app).getString("user", null));
    }

    @Test
    public void withoutAutoActivationTheAccountWaitsForItsEmail() throws Exception {
        // The server settings are shared by every test in the JVM, so finally restores 1 even if
        // creation fails.
        server.settings().addProperty("autoActivate", 0);
        try {
            create(nativeForm(settings(), "marta.c", "clave1234"));
            dialogTitled(app, StringIds.confirme_email);
        } finally {
            server.settings().addProperty("autoActivate", 1);
        }
        // Read after the restore; the account keeps the inactive state it had when it was created.
        assertFalse(server.user("marta.c").get("active").getAsBoolean());
    }
}
