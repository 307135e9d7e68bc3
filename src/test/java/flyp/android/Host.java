package flyp.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/**
 * What the system does for the app under Robolectric, shared by the start and the tests: the
 * backend stand-in (one per JVM, the app pointed at it), running the main looper while background
 * work finishes, and opening the screen an activity started.
 */
public final class Host {
    private static BackendServer backend;

    private Host() {}

    static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(Integer.getInteger("backend.port", 0));
            System.setProperty("flyp.api.base", backend.baseUrl());
        }
        return backend;
    }

    /** The backend goes away and comes back on the same port (a server that can't be reached). */
    static synchronized void stopBackend() {
        backend().stop();
    }

    static synchronized BackendServer restartBackend() {
        backend = BackendServer.start(backend.port());
        return backend;
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // a frame's time each turn: messages held behind a frame (a shown dialog, a changed
            // view) wait for the clock to move
            frame();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock one frame's time, running what falls due. */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Waits for the activity to start another one, and returns its intent. */
    static Intent started(Activity from) {
        Intent[] started = new Intent[1];
        waitFor("a screen to start from " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the activity to start another one, and opens that one. */
    static Activity next(Activity from) {
        return open(started(from));
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // frames only as the clock moves, so an endless animation (the splash's) can't spin idle()
            ShadowChoreographer.setPaused(true);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // one frame's time, for the first layout
            frame();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
