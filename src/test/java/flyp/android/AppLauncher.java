package flyp.android;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app's start (see README): starts the backend stand-in, then runs RunApp, which launches the
 * manifest's launcher activity under Robolectric.
 */
public final class AppLauncher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(RunApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "== app ran" : "== app failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
