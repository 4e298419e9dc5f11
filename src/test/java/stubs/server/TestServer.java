package stubs.server;

import java.io.File;
import java.io.IOException;

/**
 * Starts stubs.server on 127.0.0.1:80 once per JVM, for the tests whose job reaches a server, and
 * stops it at JVM exit. Robolectric loads this class anew in each of its sandboxes, so the
 * "already running" mark is a system property, which the whole JVM shares.
 */
public final class TestServer {
    private static final String RUNNING = "stubs.server.running";

    private TestServer() {
    }

    public static synchronized void start() throws IOException {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        final StubServer server = StubServer.start(80, new File(StubServer.DATA));
        System.setProperty(RUNNING, "80");
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    server.stop();
                } catch (IOException e) {
                    // the JVM is ending anyway
                }
            }
        }));
    }
}
