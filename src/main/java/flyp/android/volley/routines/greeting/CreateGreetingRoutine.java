/*
 * Creates a greeting for a persona's slot on the backend, then stores the server's copy locally
 * before reporting back. run shows a blocking progress dialog and starts the request. The JSON
 * reply arrives in onJsonObjectResponse, which parses it and hands it to a SaveGreetingTask on the
 * thread pool. That task calls onGreetingSaved, which closes the dialog and passes the save status
 * to the listener. A failed request ends in onErrorResponse instead, which also closes the dialog.
 */
package flyp.android.volley.routines.greeting;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;

import flyp.android.R;
import flyp.android.activities.FlypActivity;
import flyp.android.logging.Log;
import flyp.android.models.Greetings;
import flyp.android.pojo.greeting.Greeting;
import flyp.android.storage.GreetingDAO;
import flyp.android.tasks.greeting.SaveGreetingTask;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.ObjectRoutine;

import org.json.JSONObject;

public class CreateGreetingRoutine extends ObjectRoutine implements SaveGreetingTask.SaveGreetingTaskListener {
    private static final String TAG = "CreateGreetingRoutine";

    private FlypActivity activity;
    private Resources resources;

    /**
     * The listener is kept here as well as passed to super so the routine can call
     * onGreetingCreated, which CreateGreetingListener adds on top of RoutineListener.
     */
    private CreateGreetingListener listener;
    private VolleyBackend backend;
    private Greetings mGreetings;
    private GreetingDAO greetingDAO;
    private ProgressDialog progressDialog;

    private String personaId;
    private String slotId;
    /**
     * Holds the greeting to send; after a successful create it is replaced with the parsed server
     * version.
     */
    private Greeting greeting;

    private Log log;

    public CreateGreetingRoutine(FlypActivity activity, CreateGreetingListener listener, VolleyBackend backend, Greetings mGreetings,
                                 GreetingDAO greetingDAO, String personaId, String slotId, Greeting greeting) {
        super(listener);
        this.activity = activity;
        this.resources = activity.getResources();

        this.listener = listener;
        this.backend = backend;
        this.mGreetings = mGreetings;
        this.greetingDAO = greetingDAO;

        this.personaId = personaId;
        this.slotId = slotId;
        this.greeting = greeting;

        log = Log.getInstance();
    }

    @Override
    public void run() {
        // The dialog goes up before the request and is dismissed in onGreetingSaved, so it covers
        // both the network call and the local save, or in onErrorResponse when the call fails.
        showProgressBar();
        backend.createGreeting(this, personaId, slotId, greeting);
    }

    /**
     * The dialog is built on the activity and kept in progressDialog so that either completion
     * path can dismiss it.
     */
    private void showProgressBar() {
        progressDialog = ProgressDialog.show(
                activity,
                resources.getString(R.string.saving_greeting),
                resources.getString(R.string.please_wait)
        );
    }

    @Override
    public void onJsonObjectResponse(Call call, JSONObject response) {
        log.d(TAG, "object response: "+response);
        if (call == Call.CREATE_GREETING) {
            // Only a CREATE_GREETING reply is acted on, and the parsed greeting, not the one
            // passed in, is what gets saved locally.
            greeting = JsonParser.getGreeting(response);
            SaveGreetingTask task = new SaveGreetingTask(greeting, mGreetings, greetingDAO, this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onGreetingSaved(int statusCode) {
        // Clearing the field after dismissing keeps a later completion callback from dismissing
        // the same dialog again.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        listener.onGreetingCreated(statusCode);
    }

    @Override
    public void onErrorResponse(Call call, String error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The dialog is closed first, then the base routine's error handling runs with the same
        // call and message.
        super.onErrorResponse(call, error);
    }

    public interface CreateGreetingListener extends RoutineListener {
        void onGreetingCreated(int statusCode);
    }
}
