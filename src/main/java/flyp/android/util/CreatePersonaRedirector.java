/*
 * Chooses the next screen of persona setup from the client's user id, the chosen plan id and the
 * numberSelection flag. The chosen screen's Intent goes to a RedirectorListener and is not started
 * here. Once all checks pass, it runs CreatePersonaRoutine with itself as the callback. A created
 * persona sends a confirmation-screen Intent through the same listener. Either error clears the
 * stored "sys_id" preference and shows an alert.
 */
package flyp.android.util;

import android.content.Intent;

import flyp.android.R;
import flyp.android.activities.FlypActivity;
import flyp.android.activities.NumberSelectorActivity;
import flyp.android.activities.PersonaCompleteActivity;
import flyp.android.activities.SetupActivity;
import flyp.android.activities.SystemPlanListActivity;
import flyp.android.logging.Log;
import flyp.android.pojo.Client;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.GreetingDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.storage.PlanDAO;
import flyp.android.storage.PreferenceManager;
import flyp.android.util.dialog.AlertDialogUtil;
import flyp.android.util.file.FileUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.persona.CreatePersonaRoutine;

/**
 * This class redirects the user to the next step in the Flyp creating process.
 *
 * It handles every step of the process preceding CreatePersonaRoutine's create
 * call to the backend, and once all data is present, runs CreatePersonaRoutine
 * with the chosen number.
 */
public class CreatePersonaRedirector implements CreatePersonaRoutine.CreatePersonaListener {

    private static final String TAG = "CreatePersonaRedirector";
    /**
     * Taken from the shared logger when each instance is created.
     */
    private Log log = Log.getInstance();

    private RedirectorListener listener;

    private GreetingDAO         greetingDAO;
    private PlanDAO             planDAO;
    private PersonaDAO          personaDAO;
    private PreferenceManager   prefs;
    private AlertDialogUtil     alertDialogUtil;
    private VolleyBackend       backend;

    private FlypActivity        activity;
    private Client              client;
    /**
     * Number handed to CreatePersonaRoutine; when numberSelection is true the user is sent to
     * choose one instead.
     */
    private String              number;
    private boolean             numberSelection;
    /**
     * Null means no plan has been picked yet, which sends the user to the plan list.
     */
    private String              systemPlanId;

    public CreatePersonaRedirector(FlypActivity activity,
                                   Client client,
                                   String number,
                                   boolean numberSelection,
                                   String systemPlanId,
                                   VolleyBackend backend,
                                   GreetingDAO greetingDAO,
                                   PlanDAO planDAO,
                                   PersonaDAO personaDAO,
                                   AlertDialogUtil alertDialogUtil,
                                   PreferenceManager prefs,
                                   RedirectorListener listener) {

        this.activity           = activity;
        this.client             = client;
        this.number             = number;
        this.numberSelection    = numberSelection;
        this.systemPlanId       = systemPlanId;
        this.backend            = backend;
        this.greetingDAO        = greetingDAO;
        this.planDAO            = planDAO;
        this.personaDAO         = personaDAO;
        this.alertDialogUtil    = alertDialogUtil;
        this.prefs              = prefs;
        this.listener           = listener;

        log.d(TAG, "systemPlanId: " + systemPlanId + " numberSelection: " + numberSelection);
    }

    /**
     * The checks run in a fixed order, and the first missing piece decides the screen. A client
     * without a user id goes to setup even when a plan and number are set. A client with a user id
     * and plan but numberSelection true goes to the number selector.
     */
    public void redirect() {
        if(client.getUserId() == null) {

            // No user id yet: go through setup first.
            Intent setupActivity = new Intent(activity, SetupActivity.class);
            listener.onCreatePersonaRedirect(setupActivity);

        } else if(systemPlanId == null) {

            // User without a selected plan.
            Intent planSelectionActivity = new Intent(activity, SystemPlanListActivity.class);
            listener.onCreatePersonaRedirect(planSelectionActivity);

        } else if(numberSelection) {

            // User with a plan, but a number still has to be chosen.
            Intent numberSelector = new Intent(activity, NumberSelectorActivity.class);
            listener.onCreatePersonaRedirect(numberSelector);

        } else {

            // Plan and number are known: create the persona.
            runCreatePersonaRoutine();

        }
    }

    /**
     * Builds a new routine on each call from the values given to the constructor, passing this
     * object so the result returns to personaCreated or one of the error methods. Being public, it
     * can be called without redirect's checks.
     */
    public void runCreatePersonaRoutine() {

        CreatePersonaRoutine createPersonaRoutine = new CreatePersonaRoutine(
                number,
                systemPlanId,
                this.activity,
                this.backend,
                this.personaDAO,
                this.greetingDAO,
                this.planDAO,
                FileUtil.getInstance(),
                this
                );

        createPersonaRoutine.run();
    }

    /**
     * Clears the stored "sys_id" preference before alerting; passes true as the last alert
     * argument where connectionError passes false.
     */
    @Override
    public void createPersonaError(Call call) {
        // no more free numbers
        prefs.putString("sys_id", null);

        this.alertDialogUtil.showAlert(
                this.activity,
                activity.getString(R.string.no_available_numbers_title),
                activity.getString(R.string.we_are_out_of_numbers),
                true
        );
    }

    @Override
    public void personaCreated(Persona persona) {
        Intent confirmationScreen = new Intent(activity, PersonaCompleteActivity.class);

        // The Intent is handed back through the listener with these extras, so the caller decides
        // how to launch the confirmation screen.
        confirmationScreen.putExtra("PERSONA_NAME", persona.getName());
        confirmationScreen.putExtra("PERSONA_NUMBER", persona.getNumber());
        confirmationScreen.putExtra("PERSONA_ID", persona.getId());

        confirmationScreen.putExtra("PERSONA_TYPE", persona.getName());
        confirmationScreen.putExtra("countryCode", persona.getCountryCode());

        listener.onCreatePersonaRedirect(confirmationScreen);
    }

    @Override
    public void connectionError(Call call, String errorString) {

        prefs.putString("sys_id", null);

        // The routine's error text is appended directly to the localized message, with no
        // separator added here.
        this.alertDialogUtil.showAlert(
                this.activity,
                activity.getString(R.string.server_error),
                activity.getString(R.string.error_getting_flyp) + errorString,
                false
        );

    }

    /**
     * Implemented by the caller, which receives every Intent this class builds: setup, plan list,
     * number selector and confirmation screen.
     */
    public interface RedirectorListener {
        void onCreatePersonaRedirect(Intent nextActivityIntent);
    }

}
