/*
 * Downloads the full details of all personas and stores them. The FETCH_PERSONAS reply is parsed
 * into a list on the thread pool, and SavePersonasTask then writes the list using the persona,
 * greeting and contact DAOs. The listener gets a single boolean saying whether the whole chain
 * finished, and each step is started from the previous step's callback.
 */
package flyp.android.volley.routines.persona;

import android.os.AsyncTask;

import flyp.android.pojo.persona.Persona;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.GreetingDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.storage.PlanDAO;
import flyp.android.tasks.persona.ParsePersonasTask;
import flyp.android.tasks.persona.SavePersonasTask;
import flyp.android.util.file.FileUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

import java.util.List;

public class FetchPersonasRoutine extends StringRoutine
        implements ParsePersonasTask.ParsePersonasListener, SavePersonasTask.SavePersonasListener {

    private static final String TAG = "FetchPersonasRoutine";

    private VolleyBackend backend;
    private PersonaDAO personaDAO;
    private PlanDAO planDAO;
    private GreetingDAO greetingDAO;
    private ContactDAO contactDAO;
    private FileUtil fileUtil;
    /**
     * Holds the typed listener so onPersonasFetched can be called; the same object is also passed
     * to the base class.
     */
    private FetchPersonaListener listener;

    public FetchPersonasRoutine(VolleyBackend backend, PlanDAO planDAO, PersonaDAO personaDAO, GreetingDAO greetingDAO, ContactDAO contactDAO, FileUtil fileUtil, FetchPersonaListener listener) {
        super(listener);
        this.backend = backend;
        this.planDAO = planDAO;
        this.personaDAO = personaDAO;
        this.greetingDAO = greetingDAO;
        this.contactDAO = contactDAO;
        this.fileUtil = fileUtil;
        this.listener = listener;
    }

    /**
     * Fetches all users personas.
     */
    @Override
    public void run() {
        backend.fetchPersonas(this);
    }

    /**
     *
     * @param call the backend call type
     * @param responseString the raw string response
     */
    @Override
    public void onStringResponse(Call call, String responseString) {
        switch (call) {
            case FETCH_PERSONAS:
                // parse response from given call
                new ParsePersonasTask(responseString, planDAO, fileUtil, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    /**
     * Personas Parsed from string.
     * @param responseCode
     * @param personas
     */
    @Override
    public void onPersonasParsed(Integer responseCode, List<Persona> personas) {
        // The parse result code is not checked here. Any non-null list, including an empty one,
        // goes to the save task, and only a null list reports failure.
        if (personas != null) {
            new SavePersonasTask(personaDAO, greetingDAO, contactDAO, personas, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            listener.onPersonasFetched(false);
        }
    }

    /**
     * Callback interface to return to the calling class.
     */
    public interface FetchPersonaListener extends StringRoutine.RoutineListener {
        public void onPersonasFetched(boolean complete);
    }

    /**
     * All personas saved.
     * @param responseCode
     */
    @Override
    public void onPersonasSaved(int responseCode) {
        // The listener receives true only when the save task reports code 1; any other code
        // becomes false.
        listener.onPersonasFetched(responseCode == 1);
    }
}
