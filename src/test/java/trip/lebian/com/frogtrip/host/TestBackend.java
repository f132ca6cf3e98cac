package trip.lebian.com.frogtrip.host;

import java.nio.file.Paths;

import stubserver.BackendServer;

/**
 * The backend replacement for tests: one port for the whole run (the app reads it once, from the
 * setting frogtrip.base_url), a fresh server from the seed for each test.
 */
public final class TestBackend {

    private static BackendServer server;

    public static synchronized BackendServer fresh() {
        try {
            int port = 0;
            if (server != null) {
                port = server.port();
                server.stop();
            }
            server = BackendServer.start(port, Paths.get("stubs/server/seed.json"));
            System.setProperty("frogtrip.base_url", server.url());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
