/*
 * Starts GenerateLogTask on the thread-pool executor together with a 3-second CountDownTimer. The
 * UserLogListener gets the file the task produces, or null when the timer fires first and the task
 * can still be cancelled.
 */
package flyp.android.util.feature;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import flyp.android.logging.Log;
import flyp.android.tasks.GenerateLogTask;

import java.io.File;

public class UserLogUtil implements GenerateLogTask.GenerateLogListener, CountDownTimer.TimerListener {
    private static final String TAG = "UserLogUtil";
    private static final int LOG_GENERATOR_TIMEOUT_MS = 3000;

    private Context ctx;
    private Log log;
    private UserLogListener listener;
    /**
     * Kept so timesUp and cancelGenerateLogTask can reach the running task; each generateLog call
     * replaces it.
     */
    private GenerateLogTask generateLogTask;

    public UserLogUtil(Context ctx, UserLogListener listener) {
        this.ctx = ctx;
        this.listener = listener;
        this.log = Log.getInstance();
    }

    @SuppressWarnings("unchecked")
    public void generateLog() {
        log.d(TAG, "running generate log task");
        try {
            generateLogTask = new GenerateLogTask(ctx, this);
            generateLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The timer gets id 0, which timesUp does not read.
            CountDownTimer timer = new CountDownTimer(0, LOG_GENERATOR_TIMEOUT_MS, this);
            timer.start();
        } catch (Throwable t) {
            // A failure to start is only logged; the listener is not called.
            log.e(TAG, "caught: " + t, t);
        }
    }

    /**
     * True only when a task exists and cancel succeeds; AsyncTask.cancel returns false for a task
     * that has already completed.
     */
    public boolean cancelGenerateLogTask() {
        if (generateLogTask != null) {
            return generateLogTask.cancel(true);
        }
        return false;
    }

    @Override
    public void logGenerated(@Nullable File file) {
        listener.logGenerated(file);
    }

    @Override
    public void timesUp(int id) {
        // The null report happens only when cancel succeeds, so a log that already completed is
        // not replaced by null.
        if (cancelGenerateLogTask()) {
            generateLogTask.dismiss();
            logGenerated(null);
        }
    }

    public interface UserLogListener {
        void logGenerated(@Nullable File file);
    }
}
