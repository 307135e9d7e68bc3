/*
 * Wraps the power and keyguard services behind one lazily created instance. wakeupHS briefly takes
 * a full wake lock that turns the screen on, disables the keyguard, then lets the lock go; acquire
 * and release manage a partial wake lock that keeps the CPU running. wakeupHS and acquire both
 * store their lock in the wl field that release reads. setWindowFlags instead asks a given Window
 * to show over the lock screen and turn the screen on.
 */
package flyp.android.util.view;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import flyp.android.logging.Log;

public class WakeLockUtil {

    private static WakeLockUtil instance;
    private static final String TAG = "WakeLockUtil";
    private PowerManager.WakeLock wl = null;
    private Context ctx;
    private Log log;

    private WakeLockUtil(Context ctx) {
        this.ctx = ctx;
        this.log = Log.getInstance();
    }

    /**
     * The Context from the first call is kept for the life of the instance; contexts passed on
     * later calls are ignored.
     */
    public static WakeLockUtil getInstance(Context ctx)
    {
        if (instance == null) {
            instance = new WakeLockUtil(ctx);
        }

        return instance;
    }

    @SuppressWarnings("deprecation")
    public void wakeupHS() {

        log.d(TAG, "<onCreate> waking up HS!");

        final PowerManager pm = (PowerManager) ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        this.wl = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), TAG);
        this.wl.acquire();

        KeyguardManager km = (KeyguardManager) ctx.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);

        KeyguardManager.KeyguardLock kl = km.newKeyguardLock(TAG);
        kl.disableKeyguard();

        // Released right after the keyguard is disabled, so this lock only serves to wake the
        // screen.
        this.wl.release();
    }

    public void acquire() {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        // The partial lock stays held until release is called.
        this.wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SubscribeAtBoot");

        if (wl != null) {
            this.wl.acquire();
            log.d(TAG, "Partial Wake Lock : " + this.wl.isHeld());
        }
    }

    public void release() {

        if (this.wl != null) {
            // Any exception from release, such as when the lock is no longer held, is dropped; the
            // field is cleared either way, so a repeated call does nothing.
            try {
                this.wl.release();
                log.d(TAG, "Partial Wake Lock : " + this.wl.isHeld());
            } catch (Throwable t) {
            }
            this.wl = null;
        }
    }

    public void setWindowFlags(Window window) {
        // The same four flags are passed as both value and mask, so they are switched on and all
        // other window flags stay as they were.
        window.setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
}
