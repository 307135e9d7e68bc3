package flyp.android.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.ContextThemeWrapper;

import flyp.android.R;
import flyp.android.logging.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * Writes a log file for a feedback e-mail to the app's external cache directory: a short header
 * (date, app and Android version, device) and the device log (logcat), with a spinner shown while
 * it runs. The listener gets the file, or null when it could not be written. A cancelled task
 * reports nothing; its caller closes the spinner with dismiss.
 */
public class GenerateLogTask extends AsyncTask<Void, Integer, Integer> {

    private static final String TAG = "GenerateLogTask";
    private static final String LOG_FILE_NAME = "user_log.txt";

    private Context ctx;
    private GenerateLogListener listener;
    private ProgressDialog progressDialog;

    private File logFile;

    private Log log;

    public GenerateLogTask(Context ctx, GenerateLogListener listener) {
        this.ctx = ctx;
        this.listener = listener;

        log = Log.getInstance();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // A failure to show the spinner does not stop the log.
        try {
            Context contextThemeWrapper = new ContextThemeWrapper(ctx, R.style.CustomDialogTheme);
            progressDialog = new ProgressDialog(contextThemeWrapper);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(ctx.getString(R.string.please_wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        } catch (Throwable e) {
            log.e(TAG, "caught: " + e, e);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // The external cache is readable by the mail app the file is handed to. Without
            // shared storage the internal cache is used.
            File dir = ctx.getExternalCacheDir();
            if (dir == null) {
                dir = ctx.getCacheDir();
            }
            File file = new File(dir, LOG_FILE_NAME);

            FileWriter writer = new FileWriter(file, false);
            try {
                writer.write("DATE: " + new Date() + "\n");
                writer.write("APP VERSION: " + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName + "\n");
                writer.write("ANDROID VERSION: " + Build.VERSION.SDK_INT + "\n");
                writer.write("DEVICE: " + Build.MANUFACTURER + " " + Build.MODEL + "\n\n");
                writeLogcat(writer);
            } finally {
                writer.close();
            }

            logFile = file;
            log.d(TAG, "log written: " + file.getAbsolutePath() + " bytes: " + file.length());
        } catch (Throwable e) {
            log.e(TAG, "caught: " + e, e);
            logFile = null;
            return -1;
        }

        return 1;
    }

    /**
     * Appends the logcat dump. Where logcat cannot be run, the file says so and keeps its header.
     */
    private void writeLogcat(FileWriter writer) throws IOException {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "time"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while (!isCancelled() && (line = reader.readLine()) != null) {
                    writer.write(line);
                    writer.write('\n');
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            log.e(TAG, "caught: " + e, e);
            writer.write("logcat unavailable: " + e.getMessage() + "\n");
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        dismiss();
        listener.logGenerated(logFile);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismiss();
    }

    /**
     * Closes the spinner. Safe from any thread, and when it is already closed.
     */
    public void dismiss() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Throwable e) {
            log.e(TAG, "caught: " + e, e);
        }
    }

    public interface GenerateLogListener {
        void logGenerated(File file);
    }
}
