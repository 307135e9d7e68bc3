package flyp.android;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import flyp.android.logging.Log;
import flyp.android.pojo.Client;
import flyp.android.pojo.persona.Persona;
import flyp.android.services.FlypJobService;
import flyp.android.storage.ClientDAO;
import flyp.android.storage.CommContactDAO;
import flyp.android.storage.CommGlobalDAO;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.GreetingDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.storage.PlanDAO;
import flyp.android.storage.PreferenceManager;
import flyp.android.util.analytics.StatTracker;
import flyp.android.util.feature.UpdateManager;

import io.reactivex.plugins.RxJavaPlugins;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The application: holds the process-wide context, analytics, DAOs and the selected number, and
 * runs the start-up work before any screen or service.
 */
public class FlypApp extends Application {

    private static FlypApp instance;
    private static StatTracker statTracker;
    /**
     * The number the screens show; null is "All Numbers".
     */
    private static Persona selectedPersona;

    private PersonaDAO personaDAO;
    private ContactDAO contactDAO;
    private CommContactDAO commContactDAO;
    private CommGlobalDAO commGlobalDAO;
    private GreetingDAO greetingDAO;
    private PlanDAO planDAO;

    public static FlypApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static StatTracker getStatTracker() {
        return statTracker;
    }

    public static Persona getSelectedPersona() {
        return selectedPersona;
    }

    public static void setSelectedPersona(Persona persona) {
        selectedPersona = persona;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // The database library first: every DAO opens the database when built.
        SQLiteDatabase.loadLibs(this);
        Log.getInstance().init(this);
        // A check that fails after another has already failed (the start-up's zip) has no one
        // left to tell; logged, it must not end the process.
        RxJavaPlugins.setErrorHandler(t -> Log.getInstance().e("FlypApp", "undeliverable: " + t, t));
        // Library manifests are not merged, so the Facebook SDK is started here, as its docs say.
        FacebookSdk.sdkInitialize(this);
        // Before the first DAO and Client.setUserId, which both use it.
        statTracker = StatTracker.getInstance(FirebaseAnalytics.getInstance(this));

        planDAO = new PlanDAO();
        personaDAO = new PersonaDAO(planDAO);
        contactDAO = new ContactDAO();
        commContactDAO = new CommContactDAO();
        commGlobalDAO = new CommGlobalDAO();
        greetingDAO = new GreetingDAO();

        // A returning user's id and token reach memory here alone.
        Client client = Client.getInstance();
        ClientDAO clientDAO = new ClientDAO();
        clientDAO.loadClient(client);
        new UpdateManager(this, PreferenceManager.getInstance(), client, clientDAO).runUpdates();
        FlypJobService.Companion.syncFCM(this);
    }

    public PersonaDAO getPersonaDAO() {
        return personaDAO;
    }

    public ContactDAO getContactDAO() {
        return contactDAO;
    }

    public CommContactDAO getCommContactDAO() {
        return commContactDAO;
    }

    public CommGlobalDAO getCommGlobalDAO() {
        return commGlobalDAO;
    }

    public GreetingDAO getGreetingDAO() {
        return greetingDAO;
    }

    public PlanDAO getPlanDAO() {
        return planDAO;
    }
}
