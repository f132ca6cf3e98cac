/*
 * Drives an interactive session as one Robolectric test: it launches LoadingActivity through
 * AppHost, shows it, then echoes each line of standard input and passes it to AppHost.run until
 * input ends or run returns false.
 */
package trip.lebian.com.frogtrip.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import trip.lebian.com.frogtrip.activity.LoadingActivity;

/** Runs the start command's session inside Robolectric (see {@link Start}). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSession {

    @Test
    public void session() throws Exception {
        AppHost host = new AppHost(System.out);
        host.launch(LoadingActivity.class);
        host.show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            System.out.println("> " + line);
            try {
                if (!host.run(line)) {
                    break;
                }
            } catch (Exception | AssertionError e) {
                // A failing command, a failed assertion included, is only printed, so the session
                // goes on and the test does not fail.
                System.out.println("error: " + e);
            }
        }
    }
}
