package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;

import org.junit.After;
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

    @After
    public void closeApp() {
        host.close();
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

    /**
     * Runs the line, then lets time pass in small steps until the screen shows the text: for what
     * the app does on its own threads (a payment stand-in's answer, a picker's data).
     */
    protected String runUntil(String line, String text) throws Exception {
        String shown = run(line);
        for (int i = 0; i < 200 && !shown.contains(text); i++) {
            Thread.sleep(10);
            shown = run("wait 0.01");
        }
        return shown;
    }

    protected Activity top() {
        return host.top();
    }

    /**
     * Logs in through the login screen (the one on top, or a new one), as a user would: phone, image
     * captcha, SMS code, login. Returns to the screen that was on top before.
     */
    protected void login(String phone) throws Exception {
        if (top() == null || !top().getClass().getSimpleName().equals("LoginActivity")) {
            run("start LoginActivity");
        }
        run("type et_ac_load_phone " + phone);
        run("type et_ac_load_yaoyue " + captcha(phone), "tap tv_ac_load_getcode");
        run("type et_ac_load_code " + server.smsCode(phone), "tap tv_ac_load_lign");
    }

    /** The captcha the login screen loaded for this phone (its image loads in the background); fails when it loaded none. */
    protected String captcha(String phone) throws Exception {
        String code = server.captchaCode(phone);
        for (int i = 0; code == null && i < 500; i++) {
            Thread.sleep(20);
            code = server.captchaCode(phone);
        }
        assertNotNull("the login screen loaded no captcha", code);
        return code;
    }

    /**
     * Runs the lines, then waits (up to 2 s) for a toast: an answer the app gets on its own thread
     * (the Alipay stand-in's) reaches the screen after the command has settled.
     */
    protected String untilToast(String... lines) throws Exception {
        String shown = run(lines);
        for (int i = 0; i < 100 && !shown.contains("toast: "); i++) {
            Thread.sleep(20);
            shown = run("wait 0.01");
        }
        return shown;
    }

    /** A returning user: the guide was seen and the role chosen ("1" rider, "2" owner). */
    protected void returningUser(String role) {
        SharedPrefs.saveFirstOpen(context());
        SharedPrefs.setType(context(), role);
    }
}
