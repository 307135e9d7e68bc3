/*
 * Uploads a file for a persona's greeting, then stores the greeting the server returns locally.
 * run sends the file through the backend. onStringResponse parses the UPLOAD_GREETING reply and
 * saves it with a SaveGreetingTask on the thread pool. That task's onGreetingSaved callback passes
 * the status to onGreetingUploaded. No dialog is shown, and errors go to the base routine's
 * handling because onErrorResponse is not overridden here.
 */
package flyp.android.volley.routines.greeting;

import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.models.Greetings;
import flyp.android.pojo.greeting.Greeting;
import flyp.android.storage.GreetingDAO;
import flyp.android.tasks.greeting.SaveGreetingTask;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

import java.io.File;

public class UploadGreetingRoutine extends StringRoutine implements SaveGreetingTask.SaveGreetingTaskListener {
    private static final String TAG = "UploadGreetingRoutine";

    private UploadGreetingListener listener;
    private VolleyBackend backend;

    private GreetingDAO greetingDAO;
    private Greetings greetings;
    private String personaId;
    private Greeting greeting;
    /**
     * The file sent along with the greeting; this routine only hands it to the backend upload
     * call.
     */
    private File file;

    private Log log;

    public UploadGreetingRoutine(UploadGreetingListener listener, VolleyBackend backend,
                                 String personaId, GreetingDAO greetingDAO, Greeting greeting, Greetings greetings, File file) {
        super(listener);
        this.listener = listener;
        this.backend = backend;

        this.personaId = personaId;
        this.greetingDAO = greetingDAO;
        this.greeting = greeting;
        this.greetings = greetings;
        this.file = file;

        log = Log.getInstance();
    }

    @Override
    public void run() {
        backend.uploadGreeting(this, personaId, greeting, file);
    }

    @Override
    public void onStringResponse(Call call, String response) {
        if (call == Call.UPLOAD_GREETING) {
            log.d(TAG, response);
            // The local variable shadows the greeting field, so the field keeps the greeting that
            // was sent while the parsed reply is what gets saved.
            Greeting greeting = JsonParser.getGreeting(response);
            new SaveGreetingTask(greeting, greetings, greetingDAO, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onGreetingSaved(int statusCode) {
        // Only the save status reaches the listener; the saved greeting itself is not passed on.
        listener.onGreetingUploaded(statusCode);
    }

    public interface UploadGreetingListener extends RoutineListener {
        void onGreetingUploaded(int statusCode);
    }

}
