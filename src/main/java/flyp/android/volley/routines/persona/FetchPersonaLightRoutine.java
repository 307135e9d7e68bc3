/*
 * Fetches one persona by id in its light form and saves it locally. run requests it, the
 * FETCH_PERSONA_LIGHT reply is parsed on the thread pool, and a parsed persona is written by
 * SavePersonaLiteTask before the listener receives it. The persona field carries the parsed object
 * from the parse callback to the save callback, so onPersonaSaved relies on onPersonaParsed having
 * run first on the same instance.
 */
package flyp.android.volley.routines.persona;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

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

public class FetchPersonaLightRoutine extends StringRoutine
        implements ParsePersonaTask.ParsePersonaListener,
                   SavePersonaLiteTask.SavePersonaLiteListener {

    private static final String TAG = "FetchPersonaLightRoutine";

    private VolleyBackend backend;
    private PersonaDAO personaDAO;
    private PlanDAO planDAO;
    private FileUtil fileUtil;
    private FetchPersonaListener listener;
    /**
     * Set in onPersonaParsed and read in onPersonaSaved, because the save callback reports only a
     * code and not the persona.
     */
    private Persona persona; // local reference of fetched persona
    private String personaId;

    // logging
    private Log log;

    public FetchPersonaLightRoutine(VolleyBackend backend, String personaId, PersonaDAO personaDAO, PlanDAO planDAO, FileUtil fileUtil, FetchPersonaListener listener) {
        super(listener);
        this.backend = backend;
        this.personaId = personaId;
        this.personaDAO = personaDAO;
        this.planDAO = planDAO;
        this.fileUtil = fileUtil;
        this.listener = listener;

        this.log = Log.getInstance();
    }

    /**
     * Fetches persona details for a given personaId.
     */
    @Override
    public void run() {
        log.d(TAG, "running");
        backend.fetchPersonaLight(personaId, this);
    }

    /**
     *
     * @param call the backend call type
     * @param responseString the raw string response
     */
    @Override
    public void onStringResponse(Call call, String responseString) {
        // Only FETCH_PERSONA_LIGHT is handled; any other call type passes through the switch with
        // no effect.
        switch (call) {
            case FETCH_PERSONA_LIGHT:
                // parse response from given call
                new ParsePersonaTask(responseString, planDAO, fileUtil, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    /**
     * Persona parsed from response.
     * @param planId
     * @param persona
     */
    @Override
    public void onPersonaParsed(Integer result, Persona persona) {
        this.persona = persona;
        if (persona != null) {
            // save persona details lite
            new SavePersonaLiteTask(personaDAO, persona, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // A failed parse is reported as a null persona, which the listener interface marks as
            // nullable, and the save step is skipped.
            listener.onPersonaFetched(null);
        }
    }

    /**
     * Persona saved in storage.
     * @param responseCode
     */
    @Override
    public void onPersonaSaved(Integer responseCode) {
        // Only a response code of 1 forwards the stored persona; for any other code no listener
        // method is called at all.
        if (responseCode == 1) {
            listener.onPersonaFetched(persona);
        }
    }

    /**
     * Callback interface to return to the calling class.
     */
    public interface FetchPersonaListener extends StringRoutine.RoutineListener {
        void onPersonaFetched(@Nullable Persona persona);
    }
}
