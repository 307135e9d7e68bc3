/*
 * Decides where a returning user goes after startup, running a short series of backend checks
 * first. run() is re-entered after each reply and picks the next step from flags. It fetches SKUs
 * if needed, then checks whether a resync is required, then either finishes with the stored
 * personas or fetches fresh ones. Fetched personas are parsed and saved on background tasks, and
 * finish() picks the listener's target, with extra checks on Solo builds.
 */
package flyp.android.volley.routines.startup;

import android.os.AsyncTask;

import flyp.android.config.Build;
import flyp.android.logging.Log;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.GreetingDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.storage.PlanDAO;
import flyp.android.storage.PreferenceManager;
import flyp.android.tasks.persona.ParsePersonasTask;
import flyp.android.tasks.persona.SavePersonasTask;
import flyp.android.util.feature.SkuUtil;
import flyp.android.util.file.FileUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

import java.util.ArrayList;
import java.util.List;

public class ExistingUserRoutine extends StringRoutine implements SavePersonasTask.SavePersonasListener, ParsePersonasTask.ParsePersonasListener {

    private static final String TAG = "ExistingUserRoutine";
    private VolleyBackend backend;
    private PreferenceManager prefs;
    private PersonaDAO personaDAO;
    private GreetingDAO greetingDAO;
    private ContactDAO contactDAO;
    private PlanDAO planDAO;
    private FileUtil fileUtil;
    private ExistingUserListener listener;
    private Log log;
    private List<Persona> personaList = new ArrayList<>();
    /**
     * Starts from the RUN_REFRESH preference; true forces a persona fetch even when some are
     * stored.
     */
    private boolean refreshPersonas = false;
    /**
     * This flag and checkedResync are set before run() is re-entered, so run() moves past a check
     * once its reply has arrived.
     */
    private boolean checkedSkus = false;
    private boolean checkedResync = false;
    private SkuUtil skuUtil;

    public ExistingUserRoutine(VolleyBackend backend,
                               PreferenceManager prefs,
                               PersonaDAO personaDAO,
                               GreetingDAO greetingDAO,
                               ContactDAO contactDAO,
                               PlanDAO planDAO,
                               FileUtil fileUtil,
                               ExistingUserListener listener,
                               Log log) {
        super(listener);
        this.backend = backend;
        this.prefs = prefs;
        this.personaDAO = personaDAO;
        this.greetingDAO = greetingDAO;
        this.contactDAO = contactDAO;
        this.planDAO = planDAO;
        this.fileUtil = fileUtil;
        this.listener = listener;
        this.log = log;
        this.skuUtil = SkuUtil.getInstance(prefs);
        refreshPersonas = prefs.getBoolean("RUN_REFRESH", false);
    }

    @Override
    public void run() {

        log.d(TAG, "running existing user routine");
        // SKUs are fetched only on non-Solo builds, only when no MONTHLY_PRICE is cached, and only
        // before the first SKU reply; a cached price skips straight to the resync check.
        if (!Build.isSolo() && (!checkedSkus && skuUtil.getPriceInfo("MONTHLY_PRICE") == null)) {
            log.d(TAG, "checking skus");
            backend.getSkus(this);
        } else if (!checkedResync) {
            log.d(TAG, "checking resync");
            backend.checkResyncUser(this);
        } else if (personaDAO.getAllPersonas().size() >= 1 && !refreshPersonas) {
            finish();
        } else {
            log.d(TAG, "refreshing personas");
            backend.fetchPersonas(this);
        }
    }

    @Override
    public void onStringResponse(Call call, String response) {

        switch (call) {

            case GET_SKUS:
                checkedSkus = true;
                skuUtil.setSkus(JsonParser.getSkus(response));
                run();
                break;

            case CHECK_RESYNC_USER:
                checkedResync = true;
                // A resync starts only when the server asks for one; otherwise run() moves on to
                // the persona decision.
                if (JsonParser.getIsResync(response)) {
                    log.d(TAG, "resyncing user");
                    backend.resyncUser(this);
                } else {
                    run();
                }
                break;

            case RESYNC_USER:
                // A successful resync refetches personas directly, bypassing the stored-persona
                // shortcut in run(); on failure run() decides as usual.
                if (JsonParser.resyncSuccess(response)) {
                    log.d(TAG, "refreshing personas");
                    backend.fetchPersonas(this);
                } else {
                    run();
                }
                break;

            case FETCH_PERSONAS:
                // Cleared before parsing, so a later run() does not refetch.
                refreshPersonas = false;
                new ParsePersonasTask(response, planDAO, fileUtil, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

        }

    }

    @Override
    public void onPersonasParsed(Integer result, List<Persona> personaList) {
        this.personaList = personaList;
        if (this.personaList != null && this.personaList.size() > 0) {
            // save all personas
            new SavePersonasTask(personaDAO, greetingDAO, contactDAO, this.personaList, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // no personas parsed because none exist
            if (!Build.isSolo()) {
                // On non-Solo builds an account with no personas goes to number selection instead
                // of finish().
                listener.startSelectNumber();
            } else {
                finish();
            }
        }

    }

    @Override
    public void onPersonasSaved(int result) {
        if (result == 1) {
            prefs.putBoolean("RUN_REFRESH", false);
        }
        finish();
    }

    /**
     * On Solo builds, no stored personas opens system plans, and exactly one inactive persona
     * opens the purchase for it. Anything else, such as two personas or one active persona, falls
     * through to the main screen. Other builds always go to main.
     */
    private void finish() {
        if (Build.isSolo()) {
            List<Persona> table = personaDAO.getAllPersonas();
            if (table.size() == 0) {
                listener.startSystemPlans();
                return;
            } else if (table.size() == 1) {
                Persona persona = table.get(0);
                if (persona.isInactive()) {
                    listener.startStripePurchase(persona.getId());
                    return;
                }
            }
        }
        listener.startMain();
    }

    public interface ExistingUserListener extends RoutineListener {
        void startSelectNumber();

        void startMain();

        void startSystemPlans();

        void startStripePurchase(String personaId);

    }


}
