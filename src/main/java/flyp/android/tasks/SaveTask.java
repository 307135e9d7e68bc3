package flyp.android.tasks;

import android.os.AsyncTask;

/**
 * Base of the tasks that write to local storage in the background. doInBackground returns 1 on
 * success and -1 on failure, and onPostExecute hands that result to the task's listener.
 */
public abstract class SaveTask extends AsyncTask<Void, Integer, Integer> {
}
