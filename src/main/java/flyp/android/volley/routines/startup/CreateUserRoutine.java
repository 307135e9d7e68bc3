/*
 * Registers a new user on the backend and prepares local data before telling the listener the user
 * exists. run() is re-entered as a small state machine. It first sends the create-user request.
 * Once userCreated is set, it either fetches SKUs (Flyp and Izzi builds) or finishes directly. The
 * CREATE_USER reply stores the user id and auth token on the Client and submits any saved email.
 * It then saves the returned personas on a background task behind a progress dialog before calling
 * run() again.
 */
package flyp.android.volley.routines.startup;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;

import flyp.android.R;
import flyp.android.activities.FlypActivity;
import flyp.android.config.Build;
import flyp.android.logging.Log;
import flyp.android.pojo.Client;
import flyp.android.pojo.User;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.ClientDAO;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.GreetingDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.storage.PreferenceManager;
import flyp.android.tasks.persona.SavePersonasTask;
import flyp.android.util.Prefs;
import flyp.android.util.feature.SkuUtil;
import flyp.android.util.persona.PersonaUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

import java.util.List;

public class CreateUserRoutine extends StringRoutine implements SavePersonasTask.SavePersonasListener {

    private static final String TAG = "CreateUserRoutine";
    private String pin;
    private Client client;
    /**
     * Picks run()'s branch: false sends the create request, true moves on to SKUs or completion.
     */
    private boolean userCreated = false;
    private CreateUserListener listener;
    private VolleyBackend backend;
    private FlypActivity activity;
    private Resources resources;
    private PersonaDAO personaDAO;
    private ContactDAO contactDAO;
    private GreetingDAO greetingDAO;
    private PreferenceManager prefs;
    /**
     * Non-null only while personas are being saved; reset on dismiss so a second stop does
     * nothing.
     */
    private ProgressDialog progressDialog;
    private MDNUtil mdnUtil;
    private SkuUtil skuUtil;
    private ClientDAO clientDAO;
    private Log log;
    private Prefs preferences;

    public CreateUserRoutine(FlypActivity activity,
                             CreateUserListener listener,
                             VolleyBackend backend,
                             PersonaDAO personaDAO,
                             ContactDAO contactDAO,
                             GreetingDAO greetingDAO,
                             PreferenceManager prefs,
                             String pin,
                             Client client,
                             MDNUtil mdnUtil) {

        super(listener);
        this.activity = activity;
        this.resources = activity.getResources();
        this.listener = listener;
        this.backend = backend;
        this.personaDAO = personaDAO;
        this.contactDAO = contactDAO;
        this.greetingDAO = greetingDAO;
        this.prefs = prefs;
        this.pin = pin;
        this.client = client;
        this.mdnUtil = mdnUtil;
        this.skuUtil = SkuUtil.getInstance(prefs);
        this.clientDAO = new ClientDAO();
        this.log = Log.getInstance();
        this.preferences = new Prefs(activity);
    }

    @Override
    public void run() {
        if (!userCreated) {
            // create user
            backend.createUser(
                    this,
                    pin,
                    client.getValidationCode(),
                    mdnUtil.toE164(client.getIpCountryCode(), prefs.getString("MDN", "")),
                    client.getIpCountryCode(),
                    client.getNumberCountryCode(),
                    preferences.getFcmToken()
            );
        } else if (Build.isFlyp() || Build.isIzzi()) {
            log.d(TAG, "getting skus");
            backend.getSkus(this);
        } else {
            listener.userCreated();
        }
    }

    @Override
    public void onStringResponse(Call call, String response) {
        log.d(TAG, "onStringResponse: " + response);

        if (call.equals(Call.CREATE_USER)) {
            User user = JsonParser.getUser(response);
            if (user == null) {
                log.d(TAG, "CREATE USER response could not be parsed");
                // An unparseable reply leaves userCreated false and returns without calling the
                // listener, so the routine stops here.
                return;
            }
            // Set before the run() calls below so that they move on to the next stage instead of
            // creating the user again.
            userCreated = true;
            log.d(TAG, "call was CREATE USER:");
            setUser(user);
            String email = prefs.getString("emailAddress", null);
            // The email is sent only when one is stored and non-empty; its reply is not awaited
            // before continuing.
            if (email != null && email.length() > 0) {
                backend.submitEmail(email, false, this);
            }
            List<Persona> table = user.getPersonas();
            if (table.size() > 0) {
                showProgressBar();
                // Personas are written in the order PersonaUtil.sortPersonas leaves them.
                PersonaUtil.sortPersonas(table);
                new SavePersonasTask(personaDAO, greetingDAO, contactDAO, table, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // With no personas there is nothing to save, so run() is called straight away to
                // reach the next stage.
                run();
            }
        } else if (call.equals(Call.GET_SKUS)) {
            // On Flyp and Izzi builds the listener fires only here, after the SKUs are stored.
            skuUtil.setSkus(JsonParser.getSkus(response));
            listener.userCreated();
        } else if (call.equals(Call.UPDATE_USER)) {
            log.d(TAG, "user updated - response: " + response);
        }

    }

    @Override
    public void onPersonasSaved(int result) {
        stopProgressBar();
        log.d(TAG, "personas saved: " + result);
        // A result of 1 clears RUN_REFRESH, the flag ExistingUserRoutine reads to force a persona
        // fetch.
        if (result == 1) {
            prefs.putBoolean("RUN_REFRESH", false);
        }
        // userCreated is already true, so this advances to SKUs or completion whatever the save
        // result was.
        run();
    }

    private void setUser(User user) {
        if (user != null) {
            // Copies the new id and auth token onto the shared Client and persists it through
            // ClientDAO.
            client.setUserId(user.getId());
            client.setAuthToken(user.getAuthToken());
            clientDAO.updateClient(client);
        }
    }

    private void showProgressBar() {
        progressDialog = ProgressDialog.show(activity, resources.getString(R.string.loading_all_contacts), resources.getString(R.string.please_wait));
        progressDialog.setIcon(R.mipmap.ic_launcher);
    }

    private void stopProgressBar() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public interface CreateUserListener extends RoutineListener {
        void userCreated();

    }


}
