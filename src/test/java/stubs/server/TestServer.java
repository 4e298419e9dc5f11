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
    /** The server, in the sandbox that started it. */
    private static StubServer running;

    private TestServer() {
    }

    public static synchronized void start() throws IOException {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        final StubServer server = StubServer.start(80, new File(StubServer.DATA));
        running = server;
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

    /** Stops the server until the next start(), for a test of the server unreachable. */
    public static synchronized void stop() throws IOException {
        if (System.getProperty(RUNNING) != null && running == null) {
            throw new IllegalStateException("the server was started in another Robolectric sandbox");
        }
        if (running != null) {
            running.stop();
            running = null;
            System.clearProperty(RUNNING);
        }
    }
}
