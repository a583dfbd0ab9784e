/*
 * Static helpers that Robolectric tests chain: started or startedWithStorage first, then login,
 * then create and next(Intent) to move a draft along, and pickFile, click and next(Activity) to
 * drive screens. Each asynchronous step is followed by StandIn.waitUntil until the app's own
 * callback has produced its result, so the helpers block the test instead of returning early.
 * Intents leave the callback lambdas through one-element arrays.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import app.download.AccessTokenRequester;
import app.download.CreateBorradorDialog;
import app.download.SaveBorradorDialog;
import app.legal.dialog.DocumentPickerDialog;
import android.net.Uri;
import android.os.Looper;
import java.time.Duration;
import android.provider.OpenableColumns;
import android.view.View;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import app.util.AppUtils;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.views.activities.MenuActivity;
import com.valnomex.esigna.mobile.sede.views.activities.SplashActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test support for the draft jobs: the app started once, a logged-in session, and dialog buttons. */
public final class Drafts {

    private Drafts() {
    }

    /** Runs the splash (not the first run) so the server configuration and the procedures are stored. */
    public static void started() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting primera_vez to false before building the splash makes it take the not-first-run
        // path. commit writes synchronously, so the splash reads the new value.
        Statics.getPrefsEditor(app).putBoolean("primera_vez", false).commit();
        // setup() drives the activity through create, start, resume and visible.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waiting for the splash to start its next activity is how this helper knows the startup
        // work is done.
        next(splash);
    }

    /** The same, then the storage permissions granted, as the documents and downloads jobs need them. */
    public static void startedWithStorage() throws Exception {
        started();
        // The permissions are granted after the splash has run, so startup itself ran without
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A user on the stand-in, logged in as the app stores a session: credentials, user and token. */
    public static int login(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The nanoTime suffix keeps user names distinct across tests that share one server; for
        // example, login("x") registers x followed by digits.
        String user = name + System.nanoTime();   // one stand-in serves every test: a new user each time
        // addUser gives the new user's id, which is both stored in the session and returned to the
        // caller.
        int id = StandIn.server().addUser(user, "secreto", "Usuario " + user);
        // Stores the Basic credentials the way the app keeps them, so the token request below
        // reads them back through getStoredPassword.
        AppUtils.storeEncryptedKey(app, AppUtils.buildBasicAuth(user, "secreto"));
        AppUtils.saveUser(app, user, id);
        // The requester is not kept; completion is detected by polling getAccessToken rather than
        // through a callback.
        new AccessTokenRequester(AppUtils.getStoredPassword(app), app, null);
        StandIn.waitUntil(() -> !AppUtils.getAccessToken(app).isEmpty());
        return id;
    }

    /**
     * Creates a draft of the procedure through the app's CreateBorradorDialog, as the start job does,
     * and gives the intent of the screen for its status.
     */
    public static Intent create(int idTmt, boolean anonymous) throws InterruptedException {
        // A fresh MenuActivity hosts each dialog, so nothing depends on which screen the test is
        // on.
        Activity host = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // A one-element array is used because a lambda can only capture effectively final locals;
        // the callback writes the intent into it.
        Intent[] screen = new Intent[1];
        // The callback just records the intent and returns true; the helper hands that intent back
        // to the test.
        new CreateBorradorDialog(anonymous, host, idTmt, (intent, response, command) -> {
            screen[0] = intent;
            return true;
        });
        // Blocks until the callback has fired.
        StandIn.waitUntil(() -> screen[0] != null);
        return screen[0];
    }

    /** Moves a draft one step on ("next") through the app's SaveBorradorDialog; gives the intent of its new screen. */
    public static Intent next(Intent screen) throws InterruptedException {
        Activity host = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The draft travels in the screen intent's "borrador" extra, and host fills both of the
        // first two parameters.
        new SaveBorradorDialog(host, host, (Borrador) screen.getSerializableExtra("borrador"), "next", (intent, response, command) -> {
            next[0] = intent;
            return true;
        });
        StandIn.waitUntil(() -> next[0] != null);
        return next[0];
    }

    /**
     * Chooses a file in the document picker shown by the activity, as the system's file chooser would
     * hand it back (a content uri with its name and size).
     */
    public static void pickFile(FragmentActivity activity, String description, String name, byte[] data) throws InterruptedException {
        // Default tag, used when the activity shows its picker under PickDocumentDialogFragment.
        pickFile(activity, "PickDocumentDialogFragment", description, name, data);
    }

    /** The same, for a picker the activity shows under another tag. */
    public static void pickFile(FragmentActivity activity, String tag, String description, String name, byte[] data) throws InterruptedException {
        // The byte array is wrapped in a stream, and its length becomes the size column.
        pickFile(activity, tag, description, name, new ByteArrayInputStream(data), data.length);
    }

    /** The same, with the content read from a stream. */
    public static void pickFile(FragmentActivity activity, String tag, String description, String name, InputStream data, long size) throws InterruptedException {
        // Waits for the picker fragment to be added, since the activity may show it only after an
        // asynchronous step.
        StandIn.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DocumentPickerDialog picker = (DocumentPickerDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The description is typed only when the picker shows the field; otherwise it is ignored.
        if (picker.nameInput.getVisibility() == View.VISIBLE) picker.nameInput.setText(description);
        // Tapping the button makes the picker start the chooser intent that is looked up below.
        picker.selectFileButton.performClick();
        // name becomes the uri's last path segment.
        Uri uri = Uri.parse("content://picked.files/" + name);
        RoboCursor cursor = new RoboCursor();
        // The cursor answers the name-and-size query made on a picked uri with a single row.
        cursor.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE));
        cursor.setResults(new Object[][] {{name, size}});
        shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
        // Registering the stream makes openInputStream on the uri return data, so the app reads
        // the file content from it.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, data);
        // receiveResult needs the exact intent that was started, so it is taken from the queue of
        // results started.
        Intent chooser = startedForResult(activity, Intent.ACTION_CHOOSER);
        // Returns RESULT_OK with the uri as data, as the chooser would after a pick.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen settles before the next tap
    }

    /** The next intent the activity started for a result with the given action or class name. */
    public static Intent startedForResult(Activity activity, String actionOrClass) {
        // Drains the queue of started-for-result intents; non-matching ones are removed, so a
        // later call will not see them.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            // Matches either the action or the component's class name; an intent without a
            // component is compared by action only.
            if (actionOrClass.equals(r.intent.getAction())
                    || r.intent.getComponent() != null && actionOrClass.equals(r.intent.getComponent().getClassName())) return r.intent;
        }
        // Reached once the queue is empty without a match.
        throw new AssertionError("not started: " + actionOrClass);
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the dialog fragment shown under tag. */
    public static void click(FragmentActivity activity, String tag, int button) throws InterruptedException {
        // Waits for the dialog fragment to be added before reading its dialog.
        StandIn.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) f.getDialog()).getButton(button).performClick();
        // The condition is already true, so this call serves only for whatever processing
        // waitUntil does before it checks.
        StandIn.waitUntil(() -> true);
    }

    /** The next activity the given one starts, once the app's callbacks have started it. */
    public static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Each poll drains started intents until one that is not the chooser is found; chooser
        // intents are consumed and dropped.
        StandIn.waitUntil(() -> {
            // Testing next[0] == null stops the draining as soon as one intent is found, leaving
            // later intents for the next call.
            for (Intent i; next[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; )
                if (!Intent.ACTION_CHOOSER.equals(i.getAction())) next[0] = i;    // not the file chooser of pickFile
            return next[0] != null;
        });
        return next[0];
    }
}
