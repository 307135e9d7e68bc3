/*
 * Pushes a list of persona changes to the backend one at a time, optionally behind a modal
 * progress dialog. The counter field indexes the current persona. Each update reply is parsed on
 * the thread pool and saved by SavePersonaLiteTask, and only then is the next persona sent, so the
 * requests run strictly in sequence. The run ends when the list is done, when a parse does not
 * succeed, or when an error response arrives; the first two cases report a code to the listener.
 */
package flyp.android.volley.routines.persona;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import flyp.android.R;
import flyp.android.logging.Log;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.PersonaDAO;
import flyp.android.storage.PlanDAO;
import flyp.android.tasks.persona.ParsePersonaTask;
import flyp.android.tasks.persona.SavePersonaLiteTask;
import flyp.android.util.file.FileUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

import java.util.List;

public class UpdatePersonaRoutine extends StringRoutine
        implements
        SavePersonaLiteTask.SavePersonaLiteListener,
        ParsePersonaTask.ParsePersonaListener {

    private static final String TAG = "UpdatePersonaRoutine";

    // variables
    private Context ctx;
    private Resources resources;
    private VolleyBackend backend;
    private PersonaDAO personaDAO;
    private PlanDAO planDAO;
    private FileUtil fileUtil;
    private PersonaListener listener;
    private boolean displayProgress;

    /**
     * Must hold at least one persona, because run sends personas.get(0) without checking the size.
     */
    private List<Persona> personas;
    /**
     * Index of the persona currently in flight; it only moves forward, after a save completes.
     */
    private int counter = 0;

    // progress dialog
    private ProgressDialog progressDialog;

    // logging
    private Log log;

    public UpdatePersonaRoutine(Context ctx, VolleyBackend backend, PersonaDAO personaDAO, List<Persona> personas, PlanDAO planDAO, FileUtil fileUtil, boolean displayProgress, PersonaListener listener) {
        super(listener);
        this.ctx = ctx;
        this.resources = ctx.getResources();
        this.backend = backend;
        this.personaDAO = personaDAO;
        this.personas = personas;
        this.planDAO = planDAO;
        this.fileUtil = fileUtil;
        this.displayProgress = displayProgress;
        this.listener = listener;
        this.log = Log.getInstance();

    }

    @Override
    public void run() {
        log.d(TAG, "running");
        // The dialog is dismissed after the last persona is saved, or when a request fails.
        if (displayProgress) {
            showProgressBar();
        }
        updatePersona();
    }

    private void updatePersona() {
        backend.updatePersona(this, personas.get(counter));
    }

    private void showProgressBar() {
        // The dialog reference is kept so the completion, parse-failure and error paths can
        // dismiss it and reset it to null. Resetting to null turns any later dismissal into a
        // no-op.
        progressDialog = ProgressDialog.show(ctx, resources.getString(R.string.uploading), resources.getString(R.string.please_wait));
    }

    @Override
    public void onStringResponse(Call call, String responseString) {
        if (call == Call.UPDATE_PERSONA) {
            // parse response from given call
            new ParsePersonaTask(responseString, planDAO, fileUtil, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onPersonaParsed(Integer result, Persona persona) {
        // Any result other than SUCCESS stops the sequence: the remaining personas are not sent,
        // and the failing result code goes to the listener.
        if (result == ParsePersonaTask.SUCCESS) {
            // save persona details lite
            new SavePersonaLiteTask(personaDAO, persona, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            log.d(TAG, "persona update stopped, status: " + result);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            listener.onPersonaUpdated(result);
        }
    }

    @Override
    public void onPersonaSaved(Integer responseCode) {
        log.d(TAG, "persona updated and saved");
        // The pre-increment moves to the next index before comparing. With three personas, the
        // first two saves see counter 1 and 2 and send the next request, and the third save makes
        // it 3, which ends the run and reports that save's code.
        if (++counter < personas.size()) {
            updatePersona();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // calling class is notified routine is complete
            listener.onPersonaUpdated(responseCode);
        }
    }

    @Override
    public void onErrorResponse(Call call, String error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The dialog is dismissed before delegating, so it is closed whatever the base class then
        // does with the error.
        super.onErrorResponse(call, error);
    }

    public interface PersonaListener extends StringRoutine.RoutineListener {
        void onPersonaUpdated(int responseCode);
    }
}
