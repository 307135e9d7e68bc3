/*
 * Wraps Android logging and Crashlytics behind one lazily created singleton. The d, e, toast and
 * pubnutToast methods emit only while the static captureLog flag is true, and init, which starts
 * Fabric with Crashlytics, sets that flag to false, so local output and toasts stay silent. The c
 * methods forward to Crashlytics regardless of the flag and catch failures from it.
 */
package flyp.android.logging;

import android.content.Context;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import flyp.android.activities.FlypActivity;

import io.fabric.sdk.android.Fabric;

/*
    A logging facade.
 */
public class Log {

    /* ************************************************************
     * Constants
     */
    private static final String TAG = "Log";

    /* ************************************************************
     * Private Members
     */
    private static Log instance;
    private static Toast toast;
    /**
     * Gate for every local log and toast call; false by default and set to false again by init.
     */
    private static boolean captureLog;

    public static final int TOAST_SHORT = 0;
    public static final int TOAST_LONG = 1;

    public static Log getInstance() {
        if (instance == null) {
            instance = new Log();
        }
        return instance;
    }

    private Log() {
    }

    public void init(Context context) {
        Fabric.with(context, new Crashlytics());

        // local logging stays off
        captureLog = false;
    }

    /* ************************************************************
     * Generic logging
     */
    public void d(String tag, String msg) {
        if (captureLog)android.util.Log.d(tag, msg);
    }
    public void d(String tag, String msg, Throwable tr) {
        if (captureLog)android.util.Log.d(tag, msg, tr);

    }

    public void e(Throwable t) {
        // Uses this class's own TAG and the throwable's message, which may be null.
        if (captureLog)android.util.Log.e(TAG, t.getMessage(), t);

    }
    public void e(String msg, Throwable tr) {
        if (captureLog)android.util.Log.e(TAG, msg, tr);

    }
    public void e(String tag, String msg) {
        if (captureLog)android.util.Log.e(tag, msg);

    }
    public void e(String tag, String msg, Throwable tr) {
        if (captureLog)android.util.Log.e(tag, msg, tr);

    }

    /* ************************************************************
     * Toast
     */
    public void toast(final Context context, final String message, final int duration) {
        if (captureLog) {
            Log.getInstance().d("BindPubnubServiceTask", message);

            ((FlypActivity) context).runOnUiThread(new Runnable() {
                public void run() {
                    toast.makeText(context, message, duration).show();
                }
            });
        }
    }
    public void pubnutToast(final Context context, final String message, final int duration) {
        if (captureLog) {
            this.d("PUBNUBSERVICE", message);
            // Unlike toast, this shows the toast on the calling thread, so it must be called from
            // a thread with a Looper, normally the UI thread.
            toast.makeText(context, message, duration).show();
        }
    }


    /* ************************************************************
     * Crashlytics logging
     */
    public void c(String msg) {
        try {
            // Adds the message to the Crashlytics session log; any Throwable raised here is caught
            // and logged only locally.
            Crashlytics.getInstance().core.log(msg);
        } catch (Throwable t) {
            if (captureLog)e(TAG, "error caught: " + t, t);

        }
    }

    public void c(Throwable t) {
        try {
            // Records a non-fatal exception; this catch covers Exception but not Error.
            Crashlytics.logException(t);
        } catch (Exception e) {
            if (captureLog)e(TAG, "error caught: " + t, t);

        }
    }
}
