/*
 * Asks the backend to delete a persona's greeting, then saves the greeting the server returns into
 * local storage. run shows a progress dialog and sends the delete request. onStringResponse parses
 * the reply and runs a SaveGreetingTask on the thread pool. Its onGreetingSaved callback closes
 * the dialog and reports the status through onGreetingDeleted. On a failed request,
 * onErrorResponse closes the dialog and passes the error to the base routine.
 */
package flyp.android.volley.routines.greeting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import flyp.android.R;
import flyp.android.models.Greetings;
import flyp.android.pojo.greeting.Greeting;
import flyp.android.storage.GreetingDAO;
import flyp.android.tasks.greeting.SaveGreetingTask;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

public class DeleteGreetingRoutine extends StringRoutine implements SaveGreetingTask.SaveGreetingTaskListener {
    private ProgressDialog progressDialog;

    /**
     * ctx is used both to host the progress dialog and to look up its strings.
     */
    private Context ctx;
    private Resources resources;
    private DeleteGreetingListener listener;
    private VolleyBackend backend;
    private GreetingDAO greetingDAO;
    private Greetings greetings;

    private String personaId;

    public DeleteGreetingRoutine(Context ctx, DeleteGreetingListener listener,
                                 VolleyBackend backend, GreetingDAO greetingDAO, Greetings greetings, String personaId) {
        super(listener);
        this.ctx = ctx;
        resources = ctx.getResources();

        this.backend = backend;
        this.greetingDAO = greetingDAO;

        this.personaId = personaId;
        this.greetings = greetings;
        this.listener = listener;
    }

    @Override
    public void run() {
        showProgressBar();
        backend.deleteGreeting(this, personaId);
    }

    private void showProgressBar() {
        progressDialog = ProgressDialog.show(
                ctx,
                resources.getString(R.string.please_wait),
                resources.getString(R.string.please_wait)
        );
    }

    @Override
    public void onStringResponse(Call call, String response) {
        if (call == Call.DELETE_GREETING) {
            // The reply body is parsed as a greeting and saved with the same task the other
            // greeting routines use, so the local greeting store takes whatever the server
            // returned after the delete.
            Greeting greeting = JsonParser.getGreeting(response);
            new SaveGreetingTask(greeting, greetings, greetingDAO, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onGreetingSaved(int statusCode) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The dialog is dismissed before the listener is told, so no dialog is left open when the
        // caller reacts.
        listener.onGreetingDeleted(statusCode);
    }

    @Override
    public void onErrorResponse(Call call, String error) {
        // The null check and reset keep this path and onGreetingSaved from dismissing the same
        // dialog twice.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onErrorResponse(call, error);
    }

    public interface DeleteGreetingListener extends RoutineListener {
        void onGreetingDeleted(int statusCode);
    }
}
