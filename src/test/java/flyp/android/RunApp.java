package flyp.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Not a test (surefire's name patterns skip it): the app's start for AppLauncher. Launches the
 * manifest's launcher activity against the backend stand-in, lets the start-up run, then prints
 * the screen it reached with its view tree and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        System.out.println("== backend stand-in at " + Host.backend().baseUrl());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = Host.open(launch);
        System.out.println("== launched " + activity.getClass().getName());
        // the start-up checks run against the backend; follow the screens they open
        Activity reached = activity;
        while (true) {
            Activity from = reached;
            Intent[] started = new Intent[1];
            try {
                Host.waitFor("next screen", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                        && started[0].getComponent() != null);
            } catch (AssertionError timeout) {
                break;
            }
            reached = Host.open(started[0]);
            System.out.println("== opened " + reached.getClass().getName());
        }
        System.out.println("== reached " + reached.getClass().getName());
        System.out.print(Screens.dump(reached.getWindow().getDecorView()));
        File png = new File(System.getProperty("app.out", "target/screenshots"), "app-start.png");
        Screens.savePng(reached, png);
        System.out.println("== screenshot " + png.getAbsolutePath());
    }
}
