package dorlerel.ufohippa.server;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** What the tests that run a real Server over loopback share. */
final class ServerTests {

    private ServerTests() {
    }

    /** Waits for what the server and the clients do on their own threads. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Work on other threads gets up to 8 seconds, checked every 10 ms.
        long deadline = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    /** Closes the server, which closes its socket on its own queue, and waits until the port is free again. */
    static void closeServer(Server server) throws Exception {
        // A null server is allowed; the port is still waited for.
        if (server != null) {
            server.close();
        }
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            // A probe that can bind shows the server's socket is closed; the probe is closed again
            // at once.
            try (ServerSocket probe = new ServerSocket(Server.DEFAULT_PORT)) {
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > deadline) {
                    // After 5 seconds the last bind failure is thrown.
                    throw e;
                }
                Thread.sleep(20);
            }
        }
    }
}
