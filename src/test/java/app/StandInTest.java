/*
 * Base class whose @Before gets the shared server first and then clears the app's static state,
 * leaving server set for subclasses.
 */
package app;

import org.junit.Before;
import stubs.server.SedeServer;

/** Base of the tests run against the stand-in servers: each test starts as a new process of the app. */
public abstract class StandInTest {

    protected SedeServer server;

    @Before
    public void startAsANewProcess() throws Exception {
        server = StandIn.server();
        StandIn.newProcess();
    }
}
