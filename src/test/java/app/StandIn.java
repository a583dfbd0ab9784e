package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;
import stubs.server.CsServer;
import stubs.server.SedeServer;
import stubs.server.SignServer;

/** Test support: the stand-in servers in this JVM, and waiting for the app's callbacks on the main looper. */
public final class StandIn {

    /**
     * Set once and kept for the JVM, so the fixed port is bound only once.
     */
    private static SedeServer server;

    private StandIn() {
    }

    /** The stand-in office (with the signing and certificate services), started once on the app's port. */
    public static synchronized SedeServer server() throws Exception {
        if (server == null) {
            SedeServer s = new SedeServer();
            s.addHandler(new SignServer(s));
            s.addHandler(new CsServer());
            // Keeps the object returned by start rather than s.
            server = s.start(SedeServer.PORT);
        }
        return server;
    }

    /** Clears what the app keeps in static fields, as a new process of the app starts with nothing. */
    public static void newProcess() {
        try { // the file provider's folders, cached per process (each test has its own storage folders)
            // Private library fields reached by reflection. If a field is missing, the
            // ReflectiveOperationException becomes an AssertionError.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
            // the local broadcasts: receivers of the screens that earlier tests left open
            java.lang.reflect.Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            // With mInstance null, the library's getInstance creates a new manager with no
            // receivers registered.
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Each static is set back to null, so nothing built against an earlier test's application,
        // storage or login, including a kept PIN, carries over.
        app.download.TramiteLoader.instance = null;
        app.db.DbHelper.mInstance = null;
        app.util.AppUtils.restService = null;
        app.util.AppUtils.authRestService = null;
        app.util.AppUtils.httpClient = null;
        app.util.AppUtils.currentSigner = null;
        com.valnomex.esigna.mobile.sede.helpers.Statics.certHandler = null;
        com.valnomex.esigna.mobile.sede.helpers.Statics.certType = null;
        com.valnomex.esigna.mobile.sede.helpers.Statics.dataPrefs = null;
        com.valnomex.esigna.mobile.sede.helpers.Statics.dataPrefsEditor = null;
        app.cert.auth.DnieManager.instance = null;
        dnie.keychain.KeyChainAdapter.instance = null;
        dnie.library.session.DnieLibrary.instance = null;
        dnie.library.session.DnieLibrary.prefs = null;
        dnie.library.ui.PinDialogHandler.cachedPin = null;
        app.ixsarel.sign.DnieSignController.instance = null;
        app.cert.auth.CsCertificateManager.csInstance = null;
        app.ellaro.EllaRoService.instance = null;
        dnie.signservice.SignServiceManager.instance = null;
        app.crypto.store.PrefsStore.instances = null;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is in wall time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Moves the looper clock 100 ms per turn, so delayed posts also run. Ten wall seconds
            // can therefore cover far more looper time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // The short real sleep gives the server and other background threads time to progress
            // between turns.
            Thread.sleep(20);
        }
    }
}
