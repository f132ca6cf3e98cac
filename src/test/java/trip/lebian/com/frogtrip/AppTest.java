package trip.lebian.com.frogtrip;

import android.app.Activity;
import android.content.Context;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import stubserver.BackendServer;
import trip.lebian.com.frogtrip.host.AppHost;
import trip.lebian.com.frogtrip.host.TestBackend;
import trip.lebian.com.frogtrip.util.SharedPrefs;

/** Base of the app's tests: a fresh backend replacement, and the host that runs the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;
    protected AppHost host;
    protected final ByteArrayOutputStream screen = new ByteArrayOutputStream();

    @Before
    public void startBackend() {
        server = TestBackend.fresh();
        host = new AppHost(new PrintStream(screen, true));
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs start-command lines (tap, type, wait, ...) and returns what the last one showed. */
    protected String run(String... lines) throws Exception {
        for (String line : lines) {
            screen.reset();
            host.run(line);
        }
        return screen.toString("UTF-8");
    }

    protected Activity top() {
        return host.top();
    }

    /** A returning user: the guide was seen and the role chosen ("1" rider, "2" owner). */
    protected void returningUser(String role) {
        SharedPrefs.saveFirstOpen(context());
        SharedPrefs.setType(context(), role);
    }
}
