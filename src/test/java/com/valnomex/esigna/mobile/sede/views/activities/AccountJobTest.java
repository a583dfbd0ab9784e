/*
 * Exercises account jobs from the login fragment on the settings screen: the native create-account
 * form, a registration procedure opened as an anonymous draft, the web form for sign-up and
 * profile editing, and password reset. Each test sets /config values on the server through
 * settings(), builds the screen, and clicks the fragment's views. The web form is driven by
 * calling the FormGenerator plugin as its page would. Server settings are deep-copied before each
 * test and written back after it, because tests change them.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import static com.valnomex.esigna.mobile.sede.views.activities.LoginJobTest.dialogTitled;
import static com.valnomex.esigna.mobile.sede.views.activities.LoginJobTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import app.Drafts;
import app.StandIn;
import app.StandInTest;
import app.folder.fragments.ConfigFragment;
import app.folder.fragments.CreateAccountFragment;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppUtils;
import com.google.gson.JsonObject;
import com.valnomex.esigna.mobile.plugins.formgenerator.FormGenerator;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.views.fragments.GeneradorFormularioFragment;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs: create an account (native form, registration procedure, web form), edit the profile, reset the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest extends StandInTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A deep copy, so changes made through server.settings() during a test do not reach it.
     */
    private JsonObject saved;

    @Before
    public void setUp() throws Exception {
        saved = server.settings().deepCopy();
    }

    @After
    public void restore() {
        // Writes back every key that existed before the test; Gson's add replaces whatever value
        // the key holds now.
        for (String key : saved.keySet()) server.settings().add(key, saved.get(key));
    }

    /** The settings screen after the splash stored /config, with the given /config values. */
    private ConfigActivity settings(String... keyValues) throws Exception {
        // Arguments are read as key-value pairs. settings("idTramiteSignUp", "101") adds one
        // property at i = 0 and stops at i = 2; an odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) server.settings().addProperty(keyValues[i], keyValues[i + 1]);
        Drafts.started();
        // The loop below drains every activity started so far, such as the splash's menu, so later
        // checks see only what a test's own clicks start.
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        while (shadowOf(activity).getNextStartedActivity() != null) ; // the splash's menu
        return activity;
    }

    private static ConfigFragment login(ConfigActivity activity) {
        // Looked up by tag on every call, so a fragment that has been removed gives null.
        return (ConfigFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
    }

    private static void idle() {
        // Runs what is queued on the main looper, so pending fragment commits and posted work
        // finish before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(android.view.View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Opens "create account" and fills the native form. */
    public static CreateAccountFragment nativeForm(ConfigActivity activity, String user, String pass) {
        // The click queues the create-account fragment, and idle lets it commit so it can be found
        // by its tag.
        login(activity).createAccountView.performClick();
        idle();
        CreateAccountFragment form = (CreateAccountFragment) activity.getSupportFragmentManager().findFragmentByTag("CrearCuentaFragment");
        type(form.rootView, ViewIds.nombre, "Elena");
        type(form.rootView, ViewIds.apellidos, "Martín Soto");
        type(form.rootView, ViewIds.email, "elena@example.org");
        type(form.rootView, ViewIds.cedula, "12345678Z");
        type(form.rootView, ViewIds.usuario, user);
        type(form.rootView, ViewIds.contrasenya, pass);
        return form;
    }

    @Test
    public void theNativeFormCreatesTheAccountAndLogsIn() throws Exception {
        ConfigActivity activity = settings();
        CreateAccountFragment form = nativeForm(activity, "elena.m", "clave1234");
        // Submitting must create the user with the typed fields, store its id and the basic-auth
        // password, and end with an access token that the server maps to that user.
        form.rootView.findViewById(ViewIds.crear).performClick();

        dialogTitled(app, StringIds.cuenta_creada_title);
        JsonObject user = server.user("elena.m");
        assertEquals("Martín Soto", user.get("surname").getAsString());
        assertEquals("12345678Z", user.get("nif").getAsString());
        assertEquals(user.get("id").getAsInt(), AppUtils.getUserId(app));
        assertEquals(AppUtils.buildBasicAuth("elena.m", "clave1234"), AppUtils.getStoredPassword(app));
        // Polled until the stored access token belongs to the new user's id.
        StandIn.waitUntil(() -> Integer.valueOf(user.get("id").getAsInt()).equals(server.tokenOwner(AppUtils.getAccessToken(app))));

        // Confirming the account-created dialog must start the menu and finish the settings
        // screen.
        ok(form.dialog);
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRegistrationProcedureStartsAsAnAnonymousDraft() throws Exception {
        // With idTramiteSignUp set, create-account opens the draft form for procedure 101 instead
        // of the native form.
        ConfigActivity activity = settings("idTramiteSignUp", "101");
        login(activity).createAccountView.performClick();

        StandIn.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(FormularioBorradorActivity.class.getName(), form.getComponent().getClassName());
        // The form is told to finish on stop in sign-up mode; the draft must be anonymous and
        // registered on the server under procedure 101.
        assertTrue(form.getBooleanExtra("finishOnStopSignUp", false));
        com.valnomex.esigna.mobile.sede.model.objects.Borrador draft =
                (com.valnomex.esigna.mobile.sede.model.objects.Borrador) form.getSerializableExtra("borrador");
        assertTrue(draft.isAnonymous());
        assertEquals(101, server.draft("/drafts/" + draft.getIdLoc()).get("idTmt").getAsInt());
    }

    @Test
    public void aRegistrationDraftCreatedAfterTheScreenIsLeftOpensNothing() throws Exception {
        ConfigActivity activity = settings("idTramiteSignUp", "101");
        ConfigFragment login = login(activity);
        login.createAccountView.performClick();
        // The fragment is removed while the draft is still being created; once its progress dialog
        // closes, no activity may have started.
        activity.getSupportFragmentManager().beginTransaction().remove(login).commitNow();
        StandIn.waitUntil(() -> !login.progressDialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The form generator fragment, once its page is loaded; returns the loaded address. */
    static String formPage(ConfigActivity activity) throws Exception {
        // Idle first so the fragment is committed; the web view is then waited for, because it is
        // set after the fragment appears.
        idle();
        GeneradorFormularioFragment f = (GeneradorFormularioFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("GeneradorFormularioFragment");
        StandIn.waitUntil(() -> f.webView != null);
        return shadowOf((WebView) f.webView.getEngine().getView()).getLastLoadedUrl();
    }

    /** What the web form's page sends through cordova.exec when it is done. */
    static void submitInfo(ConfigActivity activity, String type, int idUser, String user, String pass) {
        GeneradorFormularioFragment f = (GeneradorFormularioFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("GeneradorFormularioFragment");
        // Example: ("signup", 7, "a", "b") gives
        // {"type":"signup","idUser":7,"username":"a","password":"b"}.
        String info = String.format("{\"type\":\"%s\",\"idUser\":%d,\"username\":\"%s\",\"password\":\"%s\"}", type, idUser, user, pass);
        // Sent as a one-element JSON array holding that string, through the web view's plugin
        // manager, under callback id FormGenerator1.
        f.webView.getPluginManager().exec("FormGenerator", "submitInfo", "FormGenerator1",
                new org.json.JSONArray().put(info).toString());
    }

    @Test
    public void theWebFormSignsUpAndTheAccountIsActivated() throws Exception {
        // formFileSignup and idSignupForm select the web form; the page address must carry form
        // 30, the file name, and the anonymous sign-up flags.
        ConfigActivity activity = settings("formFileSignup", "formulario.html", "idSignupForm", "30");
        login(activity).createAccountView.performClick();
        String url = formPage(activity);
        assertTrue(url, url.contains("form=30&file=formulario.html&") && url.contains("&anonimo=true&signup=true"));

        // the web form creates the account on the office, which waits for its activation
        int id = server.addUser("javier.web", "clave1234", "Javier");
        // The new account starts inactive. After submitInfo the app must activate it, store the
        // user name and basic-auth password, and finish.
        server.user("javier.web").addProperty("active", false);
        submitInfo(activity, "signup", id, "javier.web", "clave1234");

        StandIn.waitUntil(activity::isFinishing);
        assertTrue(server.user("javier.web").get("active").getAsBoolean());
        assertEquals("javier.web", Statics.getPrefs(app).getString("user", null));
        assertEquals(AppUtils.buildBasicAuth("javier.web", "clave1234"), AppUtils.getStoredPassword(app));
    }

    @Test
    public void theWebFormEditsTheProfile() throws Exception {
        // Logs rosa in, so the edit page's address carries her id, anonimo=false, and an auth
        // value.
        int id = Drafts.login("rosa");
        ConfigActivity activity = settings("formFileSignup", "formulario.html", "idSignupForm", "30");
        login(activity).editUserView.performClick();
        String url = formPage(activity);
        assertTrue(url, url.contains("&iduser=" + id + "&anonimo=false&auth=") && url.contains("&signup=true"));

        // a new user name, the password left empty: the stored one is kept
        submitInfo(activity, "edit", id, "rosa.g", "");
        ok(dialogTitled(app, StringIds.edit_user_title));
        assertTrue(activity.isFinishing());
        assertEquals("rosa.g", Statics.getPrefs(app).getString("user", null));
        // The stored password stays "secreto" while the user name becomes rosa.g.
        assertEquals(AppUtils.buildBasicAuth("rosa.g", "secreto"), AppUtils.getStoredPassword(app));
    }

    @Test
    public void resetPasswordOpensItsPage() throws Exception {
        ConfigActivity activity = settings();
        login(activity).resetPassView.performClick();
        // The reset dialog must be confirmed before the view intent for the server's
        // sede/restablecer page is started.
        ok(dialogTitled(app, StringIds.restablecer_pass));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.root() + "sede/restablecer", page.getDataString());
    }

    @Test
    public void aWebFormSendingNoTypeGetsAnError() throws Exception {
        // A one-slot array lets the anonymous callback hand the result back to the test.
        PluginResult[] answer = new PluginResult[1];
        CallbackContext page = new CallbackContext("FormGenerator1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answer[0] = result;
            }
        };
        // An empty JSON object carries no type, so the plugin must answer with an error status;
        // statuses are compared by ordinal because getStatus returns an int.
        new FormGenerator().execute("submitInfo", new JSONArray().put("{}"), page);
        assertEquals(PluginResult.Status.ERROR.ordinal(), answer[0].getStatus());
    }
}
