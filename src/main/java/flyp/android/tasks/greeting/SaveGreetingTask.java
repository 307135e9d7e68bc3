/*
 * Saves an edited greeting on a background thread, first into the in-memory Greetings model and
 * then through the DAO, and reports 1 or -1 to a listener on the UI thread.
 */
package flyp.android.tasks.greeting;

import flyp.android.logging.Log;
import flyp.android.models.Greetings;
import flyp.android.pojo.greeting.Greeting;
import flyp.android.storage.GreetingDAO;
import flyp.android.tasks.SaveTask;

public class SaveGreetingTask extends SaveTask {

    private static final String TAG = "SaveGreetingTask";

    private Greetings mGreetings;
    private Greeting greeting;
    private GreetingDAO greetingDAO;
    private SaveGreetingTaskListener listener;

    private Log log;

    public SaveGreetingTask(Greeting greeting, Greetings greetings, GreetingDAO greetingDAO,
                            SaveGreetingTaskListener listener) {
        this.greeting = greeting;
        mGreetings = greetings;
        this.greetingDAO = greetingDAO;
        this.listener = listener;

        log = Log.getInstance();
    }

    protected Integer doInBackground(Void... params) {
        try {
            // The model is updated before the database, so if the DAO update throws, the model
            // change stays in place while the listener receives -1.
            mGreetings.updateGreeting(greeting);
            greetingDAO.update(greeting);
        } catch (Throwable e) {
            // Failures are logged at debug level with only the exception message, not the stack
            // trace.
            log.d(TAG, "exception: " + e.getMessage());
            return -1;
        }

        return 1;
    }

    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.onGreetingSaved(result);
    }

    public interface SaveGreetingTaskListener {
        void onGreetingSaved(int result);
    }
}
