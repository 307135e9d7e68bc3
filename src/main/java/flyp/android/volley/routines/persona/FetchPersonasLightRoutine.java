/*
 * Refreshes the light details of every persona. run issues a single fetch, and the
 * FETCH_PERSONAS_LIGHT reply is parsed into a list on the thread pool. A non-empty list is then
 * written by one SavePersonasLiteTask, whose result code goes to the listener. Each step is
 * started only from the previous step's callback.
 */
package flyp.android.volley.routines.persona;

import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.PersonaDAO;
import flyp.android.storage.PlanDAO;
import flyp.android.tasks.persona.ParsePersonasTask;
import flyp.android.tasks.persona.SavePersonasLiteTask;
import flyp.android.util.file.FileUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

import java.util.List;

public class FetchPersonasLightRoutine extends StringRoutine
        implements ParsePersonasTask.ParsePersonasListener, SavePersonasLiteTask.SavePersonasLiteListener {

    private static final String TAG = "FetchPersonasLightRoutine";

    private VolleyBackend backend;
    private PersonaDAO personaDAO;
    private PlanDAO planDAO;
    private FileUtil fileUtil;
    private FetchPersonasListener listener;

    // logging
    private Log log;

    public FetchPersonasLightRoutine(VolleyBackend backend, PersonaDAO personaDAO, PlanDAO planDAO, FileUtil fileUtil, FetchPersonasListener listener) {
        super(listener);
        this.backend = backend;
        this.personaDAO = personaDAO;
        this.planDAO = planDAO;
        this.fileUtil = fileUtil;
        this.listener = listener;

        this.log = Log.getInstance();
    }

    /**
     * Fetches lite details of all personas.
     */
    @Override
    public void run() {
        log.d(TAG, "running");
        backend.fetchPersonasLight(this);
    }

    /**
     *
     * @param call the backend call type
     * @param responseString the raw string response
     */
    @Override
    public void onStringResponse(Call call, String responseString) {
        // Replies to other call types are dropped without parsing.
        if (call == Call.FETCH_PERSONAS_LIGHT) {
            // parse response from given call
            log.d(TAG, "parsing");
            new ParsePersonasTask(responseString, planDAO, fileUtil, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Personas parsed from response.
     * @param planId
     * @param personas
     */
    @Override
    public void onPersonasParsed(Integer planId, List<Persona> personas) {
        // The first argument is a result code despite its name. The save runs only when that code
        // equals 1 and the list holds at least one persona. A code of 1 with an empty list, a null
        // list or any other code only logs and ends, and the listener is not notified.
        if (planId == 1 && personas != null && personas.size() > 0) {
            // save persona details lite
            new SavePersonasLiteTask(personas, personaDAO, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            log.d(TAG, "completed");
        }
    }

    /**
     * Personas saved in storage.
     * @param responseCode
     */
    @Override
    public void onPersonasLiteSaved(int responseCode) {
        log.d(TAG, "completed: " + responseCode);
        // The save task's code is passed through unchanged, so the caller decides what counts as
        // success.
        listener.onPersonasLightFetched(responseCode);
    }

    /**
     * Callback interface to return to the calling class.
     */
    public interface FetchPersonasListener extends StringRoutine.RoutineListener {
        public void onPersonasLightFetched(int responseCode);
    }
}
