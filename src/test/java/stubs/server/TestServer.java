package stubs.server;

import android.content.Context;

import com.welsara.engine.platsign.Config;
import com.welsara.engine.platsign.OppoMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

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

    /**
     * Signs in as the program's start does (OppoMainActivity: the SDK stand-in's account, then
     * LoginService's userCheck) and returns the token the server issued, which the app has stored
     * (prefs "preference":"token", DemoApplication.mToken).
     */
    public static String signIn(Context c) {
        try {
            start();
            Robolectric.buildActivity(OppoMainActivity.class).setup();
            for (int i = 0; i < 250 && Config.readToken(c) == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            }
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
        if (Config.readToken(c) == null) {
            throw new AssertionError("no sign-in token");
        }
        return Config.readToken(c);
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
