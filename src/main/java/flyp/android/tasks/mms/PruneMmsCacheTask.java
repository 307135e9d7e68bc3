/*
 * Deletes cached MMS files through FileManager.pruneCache on a background thread, using the
 * timestamp given at construction. It then reports a result code and the number of files deleted
 * to a listener on the UI thread.
 */
package flyp.android.tasks.mms;

import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.util.file.FileManager;

public class PruneMmsCacheTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "PruneMmsCacheTask";

    public static final int SUCCESS = 1;
    public static final int FAILURE = -1;

    private FileManager fileManager;
    private long timestamp;
    private DeleteAllMmsListener listener;

    /**
     * Holds the count returned by pruneCache; it stays 0 when pruning throws, so FAILURE is always
     * reported with a count of 0.
     */
    private int numDeleted;

    private Log log;

    public PruneMmsCacheTask(FileManager fileManager, long timestamp, DeleteAllMmsListener listener) {
        this.fileManager = fileManager;
        this.timestamp = timestamp;
        this.listener = listener;

        log = Log.getInstance();

        log.d(TAG, "created");
    }

    protected Integer doInBackground(Void... params) {
        log.d(TAG, "running");
        try {
            numDeleted = fileManager.pruneCache(timestamp);
        } catch (Throwable e) {
            log.e(e);
            return FAILURE;
        }

        return SUCCESS;
    }

    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        log.d(TAG, "delete all MMS Task complete - result: " + result);
        listener.onMmsCacheDeleted(result, numDeleted);
    }

    public interface DeleteAllMmsListener {
        void onMmsCacheDeleted(int result, int numDeleted);
    }
}
