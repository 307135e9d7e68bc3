/*
 * Base for the app's fragments. Shared singletons such as the app, client and logger are set once,
 * in static fields, when the class loads. Each onCreate fills the static DAO and stat tracker
 * fields from the app, plus the per-instance application context. Subclasses must call
 * super.onCreate before they use ctx or any DAO field.
 */
package flyp.android.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import flyp.android.FlypApp;
import flyp.android.logging.Log;
import flyp.android.pojo.Client;
import flyp.android.storage.CommDAO;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.GreetingDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.storage.PlanDAO;
import flyp.android.util.analytics.StatTracker;

abstract public class FlypFragment extends Fragment {

    protected static String TAG = "FlypFragment";

    protected static FlypApp app;
    protected static Log log;
    protected static Client client;

    protected static CommDAO commContactDAO;
    protected static CommDAO commGlobalDAO;
    protected static ContactDAO contactDAO;
    protected static GreetingDAO greetingDAO;
    protected static PersonaDAO personaDAO;
    protected static PlanDAO planDAO;
    protected static StatTracker statTracker;

    protected Context ctx;

    static {
        app = FlypApp.getInstance();
        client = Client.getInstance();
        log = Log.getInstance();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context, not the hosting activity, so ctx stays usable after the
        // fragment is detached.
        this.ctx = FlypApp.getInstance().getApplicationContext();
        // These static fields are written again on every fragment creation and are shared by all
        // subclasses.
        contactDAO = app.getContactDAO();
        greetingDAO = app.getGreetingDAO();
        personaDAO = app.getPersonaDAO();
        commGlobalDAO = app.getCommGlobalDAO();
        commContactDAO = app.getCommContactDAO();
        planDAO = app.getPlanDAO();
        statTracker = FlypApp.getStatTracker();
    }
}
