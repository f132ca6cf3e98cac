package trip.lebian.com.frogtrip.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.nio.file.Paths;

import stubserver.BackendServer;

/**
 * The start command: starts the backend replacement on 127.0.0.1 (unless -Dfrogtrip.base_url
 * names one), then runs {@link StartSession} under Robolectric, which launches LoadingActivity as
 * the launcher would and takes one command a line on standard input.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        if (System.getProperty("frogtrip.base_url") == null) {
            BackendServer server = BackendServer.start(0, Paths.get("stubs/server/seed.json"));
            System.setProperty("frogtrip.base_url", server.url());
        }
        Result result = JUnitCore.runClasses(StartSession.class);
        for (Failure f : result.getFailures()) {
            System.out.println("FAILED: " + f.getMessage());
            System.out.println(f.getTrace());
        }
        // Robolectric leaves non-daemon threads behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
