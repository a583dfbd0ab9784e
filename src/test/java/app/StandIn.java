package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.net.BindException;
import java.util.function.BooleanSupplier;
import stubs.server.CsServer;
import stubs.server.SedeServer;
import stubs.server.SignServer;

/** Test support: the stand-in servers in this JVM, and waiting for the app's callbacks on the main looper. */
public final class StandIn {

    private static SedeServer server;

    private StandIn() {
    }

    /** The stand-in office (with the signing and certificate services), started once on the app's port. */
    public static synchronized SedeServer server() throws Exception {
        if (server == null) {
            SedeServer s = new SedeServer();
            s.addHandler(new SignServer(s));
            s.addHandler(new CsServer());
            try {
                server = s.start(SedeServer.PORT);
            } catch (BindException e) {
                throw new IllegalStateException("port " + SedeServer.PORT + " is taken", e);
            }
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
