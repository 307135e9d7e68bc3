/*
 * Creates a new persona on the backend and stores it locally through a chain of three steps. run
 * sends the create request, and onStringResponse hands the raw reply to a background
 * ParsePersonaTask. onPersonaParsed then starts a CreatePersonaTask that writes the persona
 * through the persona and greeting DAOs. Each step is started from the previous step's callback,
 * so the listener finally hears either createPersonaError or personaCreated.
 */
package flyp.android.volley.routines.persona;

import android.content.Context;
import android.os.AsyncTask;

import flyp.android.R;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.GreetingDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.storage.PlanDAO;
import flyp.android.tasks.persona.CreatePersonaTask;
import flyp.android.tasks.persona.ParsePersonaTask;
import flyp.android.util.file.FileUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

public class CreatePersonaRoutine extends StringRoutine
        implements CreatePersonaTask.CreatePersonaListener, ParsePersonaTask.ParsePersonaListener {

    private static final String TAG = "CreatePersonaRoutine";

    private Context ctx;
    private VolleyBackend backend;
    private PersonaDAO personaDAO;
    private GreetingDAO greetingDAO;
    private PlanDAO planDAO;
    private FileUtil fileUtil;
    /**
     * Kept alongside the instance given to super so the routine can call the create-specific
     * callbacks, which the base RoutineListener type does not declare.
     */
    private CreatePersonaListener listener;

    // local
    private String number;
    private String planId;

    public CreatePersonaRoutine(String number, String planId, Context ctx, VolleyBackend backend, PersonaDAO personaDAO, GreetingDAO greetingDAO, PlanDAO planDAO, FileUtil fileUtil, CreatePersonaListener listener) {
        super(listener);
        this.ctx = ctx;
        this.number = number;
        this.planId = planId;
        this.backend = backend;
        this.personaDAO = personaDAO;
        this.greetingDAO = greetingDAO;
        this.planDAO = planDAO;
        this.fileUtil = fileUtil;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The persona's name is taken from the my_flyp string resource, so the new persona gets
        // that default label together with the chosen number and plan id.
        backend.createPersona(ctx.getResources().getString(R.string.my_flyp), number, planId, this);
    }

    /**
     *
     * @param call
     * @param responseString the full string response from the relevant backend call
     */
    @Override
    public void onStringResponse(Call call, String responseString) {
        // Responses for any other call type are ignored: nothing is parsed and no listener method
        // fires.
        if (call.equals(Call.CREATE_PERSONA)) {
            // parse response from given call
            new ParsePersonaTask(responseString, planDAO, fileUtil, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Parsing persona complete. If successful, attempt to create the persona record in database.
     * @param planId
     * @param persona
     */
    @Override
    public void onPersonaParsed(Integer result, Persona persona) {
        // A null persona means the reply could not be parsed, and the error is reported against
        // CREATE_PERSONA because that is the only call this routine issues.
        if (persona != null) {
            new CreatePersonaTask(ctx, personaDAO, greetingDAO, persona, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            listener.createPersonaError(Call.CREATE_PERSONA);
        }
    }

    @Override
    public void onPersonaCreated(Persona persona, int responseCode) {
        // The response code from the create task is not inspected; the persona is forwarded
        // whatever code is reported.
        listener.personaCreated(persona);
    }

    /**
     * Callback interface
     */
    public interface CreatePersonaListener extends StringRoutine.RoutineListener {
        void createPersonaError(Call call);

        void personaCreated(Persona persona);
    }
}
